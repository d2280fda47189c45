/*
 * Reads the signed-in user and the current stock take batch and counter from the app's private
 * shared preferences into final fields. The values are a snapshot taken at construction, so a new
 * instance is needed to see later edits.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genstocktake.R;

public class LOCAL_SESSION {
    public final String USERCODE, USERNAME, CO, BRANCH, APP_ID, VATINDICATOR;
    public final String CURRENT_BATCHNO, CURRENT_LOCALNO, CURRENT_EXTRACT_SELECTION, CURRENT_COUNTERNAME;
    public final int CURRENT_COUNTER_ID;

    public LOCAL_SESSION(Context context) {
        SharedPreferences p = prefs(context);
        USERCODE = p.getString("USERCODE", "");
        USERNAME = p.getString("USERNAME", "");
        CO = p.getString("CO", "");
        BRANCH = p.getString("BRANCH", "");
        APP_ID = p.getString("APP_ID", "");
        VATINDICATOR = p.getString("VATINDICATOR", "");
        CURRENT_BATCHNO = p.getString("CURRENT_BATCHNO", "");
        CURRENT_LOCALNO = p.getString("CURRENT_LOCALNO", "");
        // Absent keys read as "" or 0, except the extract selection, which defaults to "A", the
        // value SettingsActivity's reset also writes.
        CURRENT_EXTRACT_SELECTION = p.getString("CURRENT_EXTRACT_SELECTION", "A");
        CURRENT_COUNTERNAME = p.getString("CURRENT_COUNTERNAME", "");
        CURRENT_COUNTER_ID = p.getInt("CURRENT_COUNTER_ID", 0);
    }

    public static SharedPreferences prefs(Context context) {
        // The file is named after the app_name string, so every caller of prefs shares one file.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
