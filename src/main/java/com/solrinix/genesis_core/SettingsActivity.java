/*
 * Shows the signed-in user, company and branch as read from the stored session, and can also reset
 * the current stock take batch and counter. The reset button appears only when the launching
 * intent carries SHOW_RESET true. Pressing it writes the batch and counter keys back to the same
 * defaults LOCAL_SESSION uses when they are absent, then closes with a result asking the caller to
 * refresh.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genstocktake.R;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        LOCAL_SESSION session = new LOCAL_SESSION(this);
        TextView txtSession = findViewById(R.id.txtSession);
        txtSession.setText(Utils.fromHtml("USER: <b>" + session.USERNAME + " [" + session.USERCODE + "]</b><br>COMPANY: <b>"
                + session.CO + "</b><br>BRANCH: <b>" + session.BRANCH + "</b>"));
        View btnReset = findViewById(R.id.btnReset);
        // Hidden by default; GONE also frees the button's space in the layout.
        btnReset.setVisibility(getIntent().getBooleanExtra("SHOW_RESET", false) ? View.VISIBLE : View.GONE);
        btnReset.setOnClickListener(v -> {
            LOCAL_SESSION.prefs(this).edit()
                    .putString("CURRENT_COUNTERNAME", "").putString("CURRENT_BATCHNO", "")
                    .putString("CURRENT_LOCALNO", "").putString("CURRENT_EXTRACT_SELECTION", "A")
                    .putInt("CURRENT_COUNTER_ID", 0).apply();
            setResult(RESULT_OK, new Intent().putExtra("Status", "0")
                    .putExtra("Message", "Batch And Counter Cleared!!").putExtra("REFRESH", true));
            finish();
        });
    }
}
