/*
 * Holds process-wide session state in static fields: the database and cloud connection objects,
 * the current profile, company and branch, sign-in time and system folder. ini must run before
 * myDB or connection is used, and NeedsRestart reports when they are missing. SignIn and SignOut
 * keep these fields and the shared preferences read by LOCAL_SESSION in step. LoadLocalParameters
 * restores company and branch from those preferences for the stored user.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.SYSBRSHARE;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class GLOBAL_SESSION {
    public static class Profile {
        public String Primary_DB_NAME = "";
    }

    public static GenesisDB myDB;
    public static CloudConnection connection;
    public static Profile CurrentProfile = new Profile();
    public static String CURRENT_APPID = "", CURRENT_MODULE = "", SIGNIN_TIME = "";
    public static String ACCOUNT_COMPANY = "", ACCOUNT_BRANCH = "", SYSTEM_DIR = "";
    public static SYSBRSHARE SHARE_BRANCH;
    public static SparseArray<String> CO_Param = new SparseArray<>();

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * True when the static objects are gone, as when the process has been recreated and ini has
     * not yet run again.
     */
    public static boolean NeedsRestart() {
        return myDB == null || connection == null;
    }

    /**
     * Creates the database and connection only once, but rereads the database name and sign-in
     * time from preferences on every call; SYSTEM_DIR falls back to internal storage when external
     * app storage is unavailable.
     */
    public static void ini(Context context, String appId) {
        if (myDB == null) myDB = new GenesisDB(context.getApplicationContext());
        if (connection == null) connection = new CloudConnection();
        SharedPreferences p = LOCAL_SESSION.prefs(context);
        CURRENT_APPID = appId;
        CurrentProfile.Primary_DB_NAME = p.getString("PRIMARY_DB_NAME", "");
        SIGNIN_TIME = p.getString("SIGNIN_TIME", "");
        File dir = context.getExternalFilesDir(null);
        SYSTEM_DIR = (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static SparseArray<String> LoadLocalParameters(Context context, String userCode) {
        SparseArray<String> out = new SparseArray<>();
        LOCAL_SESSION session = new LOCAL_SESSION(context);
        // A null, empty or different user code gives {0: "1", 1: message} and leaves the static
        // fields as they were.
        if (userCode == null || userCode.isEmpty() || !userCode.equals(session.USERCODE)) {
            out.put(0, "1");
            out.put(1, "No Signed-In User!!");
            return out;
        }
        ACCOUNT_COMPANY = session.CO;
        ACCOUNT_BRANCH = session.BRANCH;
        CO_Param.put(3, session.CO);
        out.put(0, "0");
        out.put(1, "Parameters Loaded");
        return out;
    }

    /** Stores a successful CloudConnection.SignIn result: {2: CO, 3: BRANCH, 4: USERNAME, 5: VATINDICATOR}. */
    public static void SignIn(Context context, String appId, String userCode, SparseArray<String> signInResult) {
        // Written in local time with US digits, in the same pattern getSignInDuration parses.
        SIGNIN_TIME = new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date());
        CURRENT_APPID = appId;
        ACCOUNT_COMPANY = signInResult.get(2, "");
        ACCOUNT_BRANCH = signInResult.get(3, "");
        // Any share record held for the previous company and branch is dropped.
        SHARE_BRANCH = null;
        LOCAL_SESSION.prefs(context).edit().putString("USERCODE", userCode).putString("APP_ID", appId)
                .putString("CO", ACCOUNT_COMPANY).putString("BRANCH", ACCOUNT_BRANCH)
                .putString("USERNAME", signInResult.get(4, "")).putString("VATINDICATOR", signInResult.get(5, ""))
                .putString("SIGNIN_TIME", SIGNIN_TIME).apply();
    }

    public static void SignOut(Context context, String appId, ActionListenerCallback callback) {
        SharedPreferences p = LOCAL_SESSION.prefs(context);
        // Read before the keys are removed, since the server call below still needs it; APP_ID,
        // PRIMARY_DB_NAME and the CURRENT_ keys stay.
        String userCode = p.getString("USERCODE", "");
        p.edit().remove("USERCODE").remove("USERNAME").remove("CO").remove("BRANCH").remove("VATINDICATOR")
                .remove("SIGNIN_TIME").apply();
        SIGNIN_TIME = ACCOUNT_COMPANY = ACCOUNT_BRANCH = "";
        SHARE_BRANCH = null;
        CO_Param.clear();
        // Copying to a local makes the background call use the connection present at sign-out
        // time.
        CloudConnection server = connection;
        // The server call runs on an io thread and the callback on the main thread; local state is
        // already cleared whether the call succeeds or fails.
        Observable.fromCallable(() -> server.SignOut(userCode))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onActionComplete, callback::onActionError);
    }

    /** Time since SIGNIN_TIME: {0: seconds, 1: minutes, 2: hours}, each whole and in total. */
    public static SparseArray<Long> getSignInDuration() {
        try {
            // Example: a sign-in 2 h 5 min 30 s ago gives 7530 seconds, 125 minutes and 2 hours.
            long seconds = (System.currentTimeMillis()
                    - new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(SIGNIN_TIME).getTime()) / 1000;
            SparseArray<Long> out = new SparseArray<>();
            out.put(0, seconds);
            out.put(1, seconds / 60);
            out.put(2, seconds / 3600);
            return out;
        } catch (ParseException e) {
            // Reached when SIGNIN_TIME is empty, as after SignOut, or is not in the stored format.
            throw new IllegalStateException("No Valid Sign-In Time!!", e);
        }
    }
}
