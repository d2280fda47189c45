/*
 * Shows the primary database name from GLOBAL_SESSION.CurrentProfile for editing. On save it
 * stores the trimmed text and closes with RESULT_OK, Status "0" and REFRESH true, so the caller
 * can reload.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genstocktake.R;

public class ConnectionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        EditText edtDbName = findViewById(R.id.edtDbName);
        edtDbName.setText(GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME);
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME = edtDbName.getText().toString().trim();
            // The preferences copy is what GLOBAL_SESSION.ini reads back into the profile on the
            // next start; apply writes it in the background.
            LOCAL_SESSION.prefs(this).edit()
                    .putString("PRIMARY_DB_NAME", GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME).apply();
            setResult(RESULT_OK, new Intent().putExtra("Status", "0")
                    .putExtra("Message", "Connection Saved!!").putExtra("REFRESH", true));
            finish();
        });
    }
}
