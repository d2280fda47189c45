/*
 * Reads the app id and module from the launching intent, falling back to the build's application
 * id and an empty module, and initialises the global session with them. On a sign-in tap it asks
 * the server connection to check the user code and password. A zero status stores the session and
 * opens the main menu; any other status shows the reply's message.
 */
package com.solrinix.genstocktake;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Objects;

/**
 * The start screen: signs the user in against the server and opens the menu. The screens come back
 * here on sign-out with the MODULE and APPID extras.
 */
public class SplashActivity extends MyAppActivity {

    private TextInputEditText txtUserCode, txtPassword;
    private String APPID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Binding((Class<?>) null);

        Intent intent = getIntent();
        APPID = Objects.toString(intent.getStringExtra("APPID"), BuildConfig.APPLICATION_ID);
        GLOBAL_SESSION.CURRENT_MODULE = Objects.toString(intent.getStringExtra("MODULE"), "");
        GLOBAL_SESSION.ini(this, APPID);

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("<b>" + getString(R.string.app_name) + "</b> V: " + BuildConfig.VERSION_NAME));
        txtUserCode = findViewById(R.id.txtUserCode);
        txtPassword = findViewById(R.id.txtPassword);
        Button btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(v -> SignIn());
    }

    private void SignIn() {
        // The user code is trimmed, but the password is kept exactly as typed.
        String userCode = Objects.requireNonNull(txtUserCode.getText()).toString().trim();
        String password = Objects.requireNonNull(txtPassword.getText()).toString();
        SparseArray<String> OUT = GLOBAL_SESSION.connection.SignIn(userCode, password);
        // Slot 0 of the reply holds the status and slot 1 holds the error text.
        if (!Utils.Number_Map_String(OUT, 0).equals("0")) {
            ErrorDialog(Utils.Number_Map_String(OUT, 1));
            return;
        }
        GLOBAL_SESSION.SignIn(this, APPID, userCode, OUT);
        // Finishing here keeps the sign-in screen off the back stack behind the menu.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
