/*
 * Drives the main menu screen through a signed-in session. The tests cover expiry of old sign-ins,
 * closing versus logging out, the settings reset and database rename, choosing a batch and
 * registering a counter, the network icon, and sending all counts when a batch is reset. Batch
 * state lives in the app's shared preferences, which each test reads back to check what the menu
 * stored.
 */
package com.solrinix.genstocktake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.ConnectionsActivity;
import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genstocktake.control.SQLliteDB;
import com.solrinix.genstocktake.view.BatchSelectActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivityTest extends AppTest {

    /**
     * The preferences file is named after the app name string; the menu's batch and counter values
     * are read from it.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Signs in, optionally on batch 1001 as counter 1 ("ANN", local number 7), and opens the menu once loaded. */
    private MainActivity menu(boolean onBatch) {
        signIn();
        // The values are stored before the menu starts, so it opens already on that batch.
        if (onBatch) prefs().edit().putString("CURRENT_BATCHNO", "1001").putString("CURRENT_LOCALNO", "7")
                .putString("CURRENT_COUNTERNAME", "ANN").putInt("CURRENT_COUNTER_ID", 1).apply();
        MainActivity menu = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The title stays empty until the menu has loaded, so non-empty title text serves as the
        // readiness signal.
        waitFor(() -> text(menu.findViewById(R.id.txtTitle)).trim().length() > 0);
        return menu;
    }

    /** Starts the screen the menu launched for a result, from the intent the menu sent. */
    private static <T extends Activity> T child(MainActivity menu, Class<T> screen) {
        // The menu must have launched the expected screen for a result; otherwise the assertion
        // fails early.
        Intent started = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return start(screen, started);
    }

    /**
     * Hands the child's result code and data back to the menu as if the child had returned, then
     * lets the menu handle it.
     */
    private static void back(MainActivity menu, Activity child) {
        shadowOf(menu).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    @Test
    public void signInOlderThan24HoursGoesBackToSignIn() {
        signIn();
        // A sign-in time 25 hours old is past the 24-hour limit. The menu therefore finishes,
        // opens sign-in and clears the stored user code.
        GLOBAL_SESSION.SIGNIN_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
        MainActivity menu = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitFor(menu::isFinishing);
        assertTrue(menu.isFinishing());
        assertEquals(SplashActivity.class.getName(), next(menu).getComponent().getClassName());
        assertEquals("", prefs().getString("USERCODE", ""));
    }

    @Test
    public void closeFinishesAndLogoutSignsOutToSplash() {
        MainActivity menu = menu(true);
        menu.findViewById(R.id.btnPower).performClick();
        // Answering No on the power dialog closes the menu without signing out: no next screen is
        // started and the user code remains.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(menu.isFinishing());
        assertNull(next(menu));
        assertEquals("ADMIN", prefs().getString("USERCODE", ""));

        // The module set here must come back as an extra on the sign-in intent after a logout.
        GLOBAL_SESSION.CURRENT_MODULE = "STK";
        MainActivity again = menu(true);
        // Pressing back on the menu asks to log out. Yes finishes the menu, opens sign-in with the
        // module and app id, and clears the user code.
        again.onBackPressed();
        assertTrue(dialogText().contains("[Logout]"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(again::isFinishing);
        Intent splash = next(again);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("STK", splash.getStringExtra("MODULE"));
        assertEquals(BuildConfig.APPLICATION_ID, splash.getStringExtra("APPID"));
        assertEquals("", prefs().getString("USERCODE", ""));
    }

    @Test
    public void settingsResetClearsTheBatchAndConnectionsRenameTheDatabase() {
        MainActivity menu = menu(true);
        menu.findViewById(R.id.btnDB).performClick();
        ConnectionsActivity connections = child(menu, ConnectionsActivity.class);
        ((TextView) connections.findViewById(R.id.edtDbName)).setText("STOCKDB");
        connections.findViewById(R.id.btnSave).performClick();
        back(menu, connections);
        assertTrue(text(menu.findViewById(R.id.txtHeader)).startsWith("[001] STOCKDB // "));

        menu.findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = child(menu, SettingsActivity.class);
        // The menu opens settings with the reset option shown. Resetting clears the counter and
        // batch, hides the scanner button and reopens batch selection.
        assertTrue(settings.getIntent().getBooleanExtra("SHOW_RESET", false));
        settings.findViewById(R.id.btnReset).performClick();
        back(menu, settings);
        assertEquals(0, prefs().getInt("CURRENT_COUNTER_ID", -1));
        assertEquals("", prefs().getString("CURRENT_BATCHNO", null));
        assertEquals(View.GONE, menu.findViewById(R.id.btnScanner).getVisibility());
        assertEquals(BatchSelectActivity.class.getName(),
                shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void chosenBatchAndCounterNameRegisterTheCounter() {
        MainActivity menu = menu(false);
        BatchSelectActivity select = child(menu, BatchSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.lstEvents);
        waitFor(() -> list.getAdapter() != null);
        // Each row is bound by hand so its title can be read; the row for batch 1002 is kept for
        // the click.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder shown = new StringBuilder();
        RecyclerView.ViewHolder row = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(h, i);
            String title = text(h.itemView.findViewById(R.id.txtTitle));
            shown.append(title);
            if (title.startsWith("1002")) row = h;
        }
        // The list shows the three batches in order, each as number and name.
        assertEquals("1001 - Main Store Year End\n1002 - Fabric Room\n1003 - Warehouse Spot Check\n", shown.toString());
        row.itemView.performClick();
        assertTrue(select.isFinishing());
        back(menu, select);

        Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("Fabric Room[1002]"));
        TextView input = name.findViewById(R.id.txtInput);
        // A blank name is rejected with an error and the dialog stays open; the accepted name is
        // trimmed and upper-cased to ANN.
        input.setText("  ");
        name.findViewById(R.id.button).performClick();
        assertEquals("Field can't be empty", String.valueOf(input.getError()));
        assertTrue(name.isShowing());
        input.setText(" ann ");
        name.findViewById(R.id.button).performClick();
        // Registration completes asynchronously, so the test waits until a counter id is stored.
        waitFor(() -> prefs().getInt("CURRENT_COUNTER_ID", 0) > 0);

        assertEquals(1, prefs().getInt("CURRENT_COUNTER_ID", 0));
        assertEquals("ANN", prefs().getString("CURRENT_COUNTERNAME", ""));
        assertEquals("1002", prefs().getString("CURRENT_BATCHNO", ""));
        // Registration stores counter 1, the batch, extract selection S and local number 1. It
        // also shows the scanner button and offers to update the offline stock master.
        assertEquals("S", prefs().getString("CURRENT_EXTRACT_SELECTION", ""));
        assertEquals("1", prefs().getString("CURRENT_LOCALNO", ""));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btnScanner).getVisibility());
        assertTrue(dialogText().contains("Update Offline Stock Master"));
    }

    @Test
    public void networkIconFollowsTheServerStatus() {
        MainActivity menu = menu(true);
        ImageView logo = menu.findViewById(R.id.imgLogo);
        // An unreachable server shows the crossed cloud and a reachable one the plain cloud, each
        // after the broadcast is handled on the main looper.
        for (boolean reachable : new boolean[]{false, true}) {
            app.sendBroadcast(new Intent("network_status").putExtra("server_reachable", reachable));
            idle();
            assertEquals(reachable ? R.drawable.cloud : R.drawable.cloud_cross, shadowOf(logo.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void resetSendsAllCountsInSlicesAndClosesTheBatch() {
        SQLliteDB trolley = new SQLliteDB(app);
        // Two trolley pages get 120 items: items 0 to 69 go on P1 and 70 to 119 on P2, each with
        // quantity 2 and size M.
        for (String p : new String[]{"P1", "P2"}) {
            ComboItem page = new ComboItem();
            page.title = page.subtext1 = p;
            trolley.updateTrolleyGroup(page);
        }
        for (int i = 0; i < 120; i++) {
            TrolleyItem t = new TrolleyItem();
            t.setGroup(i < 70 ? "P1" : "P2");
            t.setStockCode("S" + i);
            t.setQuantity(2);
            t.SizeCode = "M";
            trolley.updateTrolleyItem(t);
        }
        MainActivity menu = menu(true);

        // Counter 1 is not registered on the server yet: the reset fails and nothing is lost.
        menu.findViewById(R.id.fabReset).performClick();
        waitFor(() -> dialogText().contains("Failed To Save Counts"));
        // After the failure, the counter id and all 120 trolley items are kept.
        assertEquals(1, prefs().getInt("CURRENT_COUNTER_ID", 0));
        assertEquals(120, trolley.getGroupTrolleyItems().size());

        // Registering the counter on the server makes the second reset succeed.
        GLOBAL_SESSION.connection.GenerateCounterID("01", "001", "ANN", "1001");
        menu.findViewById(R.id.fabReset).performClick();
        waitFor(() -> prefs().getInt("CURRENT_COUNTER_ID", 1) == 0);
        // All 120 lines reach the server. Locally, page P2 keeps its 50 lines with size M and the
        // head is marked status 9. The batch and local number are cleared, the trolley is emptied
        // and the menu stays open.
        assertEquals(120, GLOBAL_SESSION.connection.GetTakeCounts("01", "001", "1001", "", 0, 0, false, null).size());
        assertEquals(50, GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "7", 1, "P2").size());
        assertEquals("M", GLOBAL_SESSION.myDB.getSTKTakeCounts_Local("01", "001", "7", 1, "P2").get(0).SIZECODE);
        assertEquals("9", GLOBAL_SESSION.myDB.getSTKTakeHeads("01", "001", "1001").get(0).Status);
        assertEquals("", prefs().getString("CURRENT_BATCHNO", null));
        assertEquals("", prefs().getString("CURRENT_LOCALNO", null));
        assertTrue(trolley.getGroupTrolleyItems().isEmpty());
        assertFalse(menu.isFinishing());
        trolley.close();
    }
}
