/*
 * Shows a paged, searchable list of stock-take batch heads for the session's company and branch,
 * and hands the one the user taps back to the calling screen. onCreate reads the launch extras and
 * session, finds the header, empty-state, footer and list controls, then starts the first load.
 * RefreshMethod checks sign-in age, queries GLOBAL_SESSION.connection on an IO thread, and on the
 * main thread rebuilds the pager buttons, footer text and list adapter. Every sub-screen is opened
 * through launchActivity, whose callback reloads last_page on return. Between onResume and onPause
 * a broadcast receiver swaps the cloud icon as NetworkCheckService reports server reachability.
 */
package com.solrinix.genstocktake.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.ActionListenerCallback;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.view.widget.RecyclerBatchSelAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BatchSelectActivity extends MyAppActivity {
    /**
     * Replaced by a new instance on each completed load, so it always wraps the rows currently on
     * screen.
     */
    private RecyclerBatchSelAdapter objAdapter;
    private TextInputEditText edtWords;
    private LinearLayout vwPager;
    /**
     * Set to this in onCreate before any control is loaded; listeners and callbacks use it as the
     * Context and to call finish.
     */
    private MyAppActivity curActivity = null;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LOCAL_SESSION session;
    /**
     * Asks how to leave the screen. Both choices finish with RESULT_OK and differ only in the
     * "Status" extra, which the caller reads to decide what to do next.
     */
    void Out(){
        // One-element array so the click lambdas can assign the result code; a plain local would
        // have to be effectively final.
        final int[] nSelection = new int[1];
        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        TextView txtTitle = dialog.findViewById(R.id.title);
        TextView txtMessage = dialog.findViewById(R.id.message);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog.dismiss());
        Button btnYes = dialog.findViewById(R.id.btnYes);
        Button btnNo = dialog.findViewById(R.id.btnNo);
        // "[Close]" returns Status "x"; the same value makes launchActivity's callback finish, so
        // a chain of screens can close one after another.
        btnNo.setOnClickListener(view -> {
            dialog.dismiss();
            Intent returnIntent = new Intent();
            nSelection[0] = RESULT_OK;
            returnIntent.putExtra("Status", "x");
            setResult(nSelection[0], returnIntent);
            finish();
        });
        // "[Logout]" returns Status "xx", a value the switch in launchActivity's callback has no
        // case for, so there it only triggers a reload.
        btnYes.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            nSelection[0] = RESULT_OK;
            returnIntent.putExtra("Status", "xx");
            setResult(nSelection[0], returnIntent);
            finish();
            dialog.dismiss();
        });
        btnNo.setText("[Close]");
        btnYes.setText("[Logout]");
        txtTitle.setText(Utils.fromHtml("Closing"));
        txtMessage.setText(Utils.fromHtml("Select Closing Method:"));
        dialog.show();
    }
    //<editor-fold desc="LOCAL VARIABLES">

    private boolean SELECTABLE = true;
    /**
     * Search text sent to GetAllStockHead; starts empty unless the "WORD" extra sets it, and is
     * replaced by the trimmed field text when a search key is pressed.
     */
    private String query = "";
    /**
     * Page of the latest load request, kept so swipe-to-refresh and returns from sub-screens
     * reload the same page instead of page 1.
     */
    private int last_page = 1;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. All launched screens (settings, history, server page) come
     * back here.
     */
    protected ActivityResultLauncher<Intent> launchActivity =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The session is rebuilt because a launched screen, such as settings, may have
                    // changed the stored values it reads.
                    session = new LOCAL_SESSION(curActivity);
                    if (result.getResultCode() == RESULT_OK) {
                        final Intent data = result.getData();
                        if(data!=null) {
                            Bundle extras = data.getExtras();
                            // Both default to empty; if the extras carry both "Message" and "MSG",
                            // "MSG" is read last and wins.
                            String Status = "", MSG = "";
                            if (extras != null) {
                                if (extras.containsKey("Status")) {
                                    Status = extras.getString("Status");
                                }
                                if (extras.containsKey("Message")) {
                                    MSG = extras.getString("Message");
                                }
                                if (extras.containsKey("MSG")) {
                                    MSG = extras.getString("MSG");
                                }
                            }
                            // Status "0" shows a success message, "x" closes this screen too, "1"
                            // shows a fatal error; any other value, or an empty message for "0"
                            // and "1", does nothing here.
                            switch (Objects.requireNonNull(Status).toLowerCase()) {
                                case "0":
                                    if (!Objects.requireNonNull(MSG).isEmpty()) {
                                        SuccessDialog(MSG);
                                    }
                                    break;
                                case "x":
                                    finish();
                                    break;
                                case "1":
                                    if (!Objects.requireNonNull(MSG).isEmpty()) {
                                        FatalError("SUB_FORM", MSG, true);
                                    }
                                    break;
                            }
                        }
                    }
                    // Runs for every return, including a cancel or non-OK result, so the list
                    // always reflects changes the sub-screen may have made.
                    RefreshMethod(last_page);
                }
            });

    //</editor-fold>

    //<editor-fold desc="DB INITIALISE">
    private void DB_INI() {
        // Reads the launch extras: "WORD" presets the search and "SELECTABLE" decides whether the
        // header says Select or View. Missing extras keep the defaults "" and true.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("SELECTABLE")) {
                SELECTABLE = extras.getBoolean("SELECTABLE");
            }
        }
        // Depends on session having been created first, as onCreate does before calling this; the
        // global state is reloaded from the session's APP_ID and USERCODE.
        if (GLOBAL_SESSION.NeedsRestart()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }
    //</editor-fold>

    //<editor-fold desc="UI COMPONENTS">
    TextView txtFooter;

    /**
     * txtFooter shows "page/total" for paged results or a plain record count otherwise.
     */
    private void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    private ImageView imgLogo;

    /**
     * Needs SELECTABLE and session.BRANCH already set, which is why DB_INI runs first in onCreate.
     */
    private void loadHeader_Controls() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml((SELECTABLE ? "Select" : "View") + " Count Batch for Branch[" + session.BRANCH + "]"));
        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(view -> Out());
        imgLogo = findViewById(R.id.imgLogo);
        // Only the starting icon; later changes arrive through networkStatusReceiver once onResume
        // has registered it.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable((R.drawable.cloud)));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable((R.drawable.cloud_cross)));
        }
        imgLogo.setOnClickListener(view -> Utils.OpenAbout(curActivity, ""));
    }

    private View EmptyView;
    private TextView MessageEmpty;

    private void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }
    /**
     * Swaps the list and the empty-state view; with Available false the list is hidden and "No
     * Record Found!!" is shown.
     */
    private void ShowRecords(boolean Available){
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(Available) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Must run last in onCreate: it ends by calling RefreshMethod(1), whose callbacks use
     * txtFooter, EmptyView and MessageEmpty, which the earlier loaders set.
     */
    private void loadMain_Controls() {
        vwPager = findViewById(R.id.pagePager);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        final FloatingActionButton btnHistory = findViewById(R.id.btnHistory);
        FloatingActionButton btnSettings = findViewById(R.id.btnSettings);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Launched through launchActivity, so closing settings rebuilds the session and reloads
        // the current page.
        btnSettings.setOnClickListener(view -> {
            final Intent settingsActivity = new Intent(curActivity, SettingsActivity.class);
            settingsActivity.putExtra("SHOW_RESET", true);
            launchActivity.launch(settingsActivity);
        });
        // History is opened with SELECTABLE false; its result goes through the same callback as
        // every other launch.
        btnHistory.setOnClickListener(view -> {
            final Intent myIntent = new Intent(curActivity, HistoryActivity.class);
            myIntent.putExtra("SELECTABLE", false);
            launchActivity.launch(myIntent);
        });
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is turned off at once and the reload keeps last_page, so the user
        // stays on the page being viewed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
        });
        // Only ACTION_DOWN is handled, so the matching key-up does not start a second load.
        // Returning true consumes the key so the field does not insert a newline.
        edtWords.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new search starts at page 1 because the earlier page count no longer
                    // applies.
                    RefreshMethod(1);
                    return true;
                }
            }
            return false;
        });
        // Shows any "WORD" preset in the field, then loads page 1 with it.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();
    }
    //</editor-fold>

    //<editor-fold desc="SUPER METHODS">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_select);
        // Any exception during setup is shown with ErrorDialog instead of crashing, and it leaves
        // later controls unset.
        try {
            Binding(SplashActivity.class);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception exception) {
            exception.fillInStackTrace();
            ErrorDialog(exception.getMessage());
        }
    }
    private static final String TAG = "BatchSelectActivity";
    /**
     * Tracks registration so the receiver is never registered twice or unregistered when absent;
     * unregistering an unknown receiver throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Holds the running load's subscription so a newer load or onDestroy can dispose it before its
     * results reach the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Listens for the "network_status" broadcast and switches the logo between the cloud and
     * crossed-cloud drawables.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) return;
                if (!intent.getAction().equalsIgnoreCase("network_status")) return;
                // A broadcast without "server_reachable" counts as unreachable and shows the
                // crossed cloud.
                final boolean reachable = intent.getBooleanExtra("server_reachable", false);
                try {
                    if (reachable) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable((R.drawable.cloud)));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable((R.drawable.cloud_cross)));
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!receiverRegistered) {
                final IntentFilter filter = new IntentFilter("network_status");
                // From API 33 (TIRAMISU) the overload with an export flag is used;
                // RECEIVER_EXPORTED lets broadcasts from outside this app reach the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                receiverRegistered = true;
            }
            // The check service runs only while the screen is in the foreground: started here and
            // stopped in onPause.
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e(TAG, "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering here pairs with the registration in onResume, so no broadcast reaches
            // the screen while it is paused.
            if (receiverRegistered) {
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            Log.e(TAG, "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the running load stops onNext from touching views of a destroyed activity.
        disposables.clear();
        if (receiverRegistered) {
            try {
                unregisterReceiver(networkStatusReceiver);
            } catch (Exception ignored) { }
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The closing-choice dialog is shown after the default back handling has run.
        Out();
    }

    //</editor-fold>

    //<editor-fold desc="SESSION METHODS">
    boolean ProcessSignInTimer(){
        try {
            // Reads the value at index 2 of the sign-in duration list; a value above 24, or an
            // empty SIGNIN_TIME, forces a sign-out. For example, 25 signs out and 24 does not.
            final long tDiff = GLOBAL_SESSION.getSignInDuration().get(2);
            if (GLOBAL_SESSION.SIGNIN_TIME.isEmpty() || tDiff > 24) {
                // Both callbacks do the same thing, so the splash screen opens with the current
                // module and app id whether or not sign-out succeeded.
                GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> output) {
                        final Intent loginActivity = new Intent(curActivity, SplashActivity.class);
                        loginActivity.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        loginActivity.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(loginActivity);
                        curActivity.finish();
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        final Intent loginActivity = new Intent(curActivity, SplashActivity.class);
                        loginActivity.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                        loginActivity.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                        startActivity(loginActivity);
                        curActivity.finish();
                    }
                });
                // false tells RefreshMethod to skip the load because this screen is being replaced
                // by the splash screen.
                return false;
            }
        }catch (Exception exception){
            // If the duration cannot be read, the user is signed out the same way rather than kept
            // on the screen.
            exception.fillInStackTrace();
            GLOBAL_SESSION.SignOut(curActivity, GLOBAL_SESSION.CURRENT_APPID, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> output) {
                    final Intent loginActivity = new Intent(curActivity, SplashActivity.class);
                    loginActivity.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    loginActivity.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(loginActivity);
                    curActivity.finish();
                }

                @Override
                public void onActionError(Throwable throwable) {
                    final Intent loginActivity = new Intent(curActivity, SplashActivity.class);
                    loginActivity.putExtra("MODULE", GLOBAL_SESSION.CURRENT_MODULE);
                    loginActivity.putExtra("APPID", GLOBAL_SESSION.CURRENT_APPID);
                    startActivity(loginActivity);
                    curActivity.finish();
                }
            });
            return false;
        }
        return true;
    }

    //</editor-fold>

    //<editor-fold desc="DATA SOURCE">
    private void RefreshMethod(int page) {
        // last_page is stored before the sign-in check, so even a skipped load remembers the
        // requested page.
        last_page = page;
        if (!ProcessSignInTimer()) return;
        // A load still running is dropped, so an earlier query never replaces a later one's rows.
        disposables.clear();
        StatusView(true, "Loading Records...");
        // The query runs on an IO thread via subscribeOn; its result is delivered on the main
        // thread by observeOn, where views may be changed.
        Observable.fromCallable(() -> {
            List<STKTakeHead> list = new ArrayList<>();
            try {
                list = GLOBAL_SESSION.connection.GetAllStockHead(session.CO, session.BRANCH, query, "O", page, pagemax, true);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKTakeHead>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to disposables so the next RefreshMethod call or onDestroy can cancel this
                // load.
                disposables.add(d);
            }

            @Override
            public void onNext(final List<STKTakeHead> BatchList) {
                // Hides the loading status before the results are drawn, including when drawing
                // later fails.
                StatusView(false, "");
                try {
                    // TOTAL_PAGES, PAGE_NUM and ErrorMessage are fields on the shared connection,
                    // set by the query above and read here on the main thread. With TOTAL_PAGES at
                    // 0 the footer shows a record count and the pager is emptied.
                    if(GLOBAL_SESSION.connection.TOTAL_PAGES >0){
                        txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));
                        vwPager.removeAllViews();
                        // Every pager button gets a fixed width of 200 and small margins.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(10, 5, 10, 5);
                        // Pager buttons: first, previous, current, next two, last
                        if ((GLOBAL_SESSION.connection.TOTAL_PAGES > 0) && (GLOBAL_SESSION.connection.TOTAL_PAGES != 1)) {
                            // A requested page above TOTAL_PAGES gets no buttons at all. Example:
                            // page 3 of 5 produces <<, 2, 3, 4, >>.
                            if (page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                int nextPagesEnd = page + 2;
                                // Pages after the first get a "<<" button to page 1 and a button
                                // for the page just before the current one.
                                if (page > 1) {
                                    Button btm0 = new Button(curActivity);
                                    btm0.setLayoutParams(params);
                                    btm0.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                    // Each button keeps its target page in its tag, which the
                                    // shared click lambda reads back to call RefreshMethod.
                                    btm0.setTag(1);
                                    btm0.setText("<<");
                                    btm0.setHint("First Page");
                                    btm0.setOnClickListener(view -> {
                                        final int nPage = (int) view.getTag();
                                        RefreshMethod(nPage);
                                    });
                                    vwPager.addView(btm0);
                                    // Runs once, with i = page - 1; the i > 0 guard can only fail
                                    // when page is 1, which this branch already excludes.
                                    for (int i = page - 1; i < page; i++) {
                                        if (i > 0) {
                                            Button btm = new Button(curActivity);
                                            btm.setLayoutParams(params);
                                            btm.setBackground(curActivity.getResources().getDrawable((R.drawable.button_white)));
                                            btm.setTag(i);
                                            btm.setText(String.valueOf(i));
                                            btm.setHint("Page " + i);
                                            btm.setOnClickListener(view -> {
                                                final int nPage = (int) view.getTag();
                                                RefreshMethod(nPage);
                                            });
                                            vwPager.addView(btm);
                                        }
                                    }
                                    // The current page is drawn with button_normal and gets no
                                    // click listener, so tapping it does not reload.
                                    if (page == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btm = new Button(curActivity);
                                        btm.setLayoutParams(params);
                                        btm.setBackground(curActivity.getResources().getDrawable((R.drawable.button_normal)));
                                        btm.setTag(page);
                                        btm.setText(String.valueOf(page));
                                        btm.setHint("Page " + page);
                                        vwPager.addView(btm);
                                    } else {
                                        Button btm = new Button(curActivity);
                                        btm.setLayoutParams(params);
                                        btm.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                        btm.setTag(page);
                                        btm.setText(String.valueOf(page));
                                        btm.setHint("Page " + page);
                                        vwPager.addView(btm);
                                    }
                                } else {
                                    // On page 1 only the current page button is drawn before the
                                    // following pages.
                                    Button btm = new Button(curActivity);
                                    btm.setLayoutParams(params);
                                    btm.setBackground(curActivity.getResources().getDrawable((R.drawable.button_normal)));
                                    btm.setTag(page);
                                    btm.setText(String.valueOf(page));
                                    btm.setHint("Page " + page);
                                    vwPager.addView(btm);
                                }
                                // nextPagesEnd is page + 2, so this adds the single following page
                                // when it exists; on page 5 of 5 it adds none.
                                for (int i = page + 1; i < nextPagesEnd; i++) {
                                    if (i <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        Button btm = new Button(curActivity);
                                        btm.setLayoutParams(params);
                                        btm.setBackground(curActivity.getResources().getDrawable((R.drawable.button_white)));
                                        btm.setTag(i);
                                        btm.setText(String.valueOf(i));
                                        btm.setHint("Page " + i);
                                        btm.setOnClickListener(view -> {
                                            final int nPage = (int) view.getTag();
                                            RefreshMethod(nPage);
                                        });
                                        vwPager.addView(btm);
                                    }
                                }
                                // The ">>" button carries TOTAL_PAGES as its tag and is left out
                                // on the last page.
                                if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                    Button btm9 = new Button(curActivity);
                                    btm9.setLayoutParams(params);
                                    btm9.setBackground(curActivity.getResources().getDrawable((R.drawable.button_white)));
                                    btm9.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                    btm9.setText(">>");
                                    btm9.setHint("Last Page");
                                    btm9.setOnClickListener(view -> {
                                        final int nPage = (int) view.getTag();
                                        RefreshMethod(nPage);
                                    });
                                    vwPager.addView(btm9);
                                }
                            }
                        }
                    }else{
                        // TOTAL_PAGES of 0 means no paging data, so the footer shows the number of
                        // rows this load returned instead.
                        vwPager.removeAllViews();
                        txtFooter.setText(Utils.fromHtml("Records <b>" + BatchList.size() + "</b>"));
                    }
                    // A new adapter is built on every load. The click handlers use this load's
                    // BatchList, so positions always refer to the list shown.
                    objAdapter = new RecyclerBatchSelAdapter(BatchList);
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListner(new RecyclerBatchSelAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            // Reads from this load's BatchList by adapter position. A batch with a
                            // non-empty BatchNo is returned to the caller; otherwise an error
                            // dialog is shown.
                            final STKTakeHead stkFound = BatchList.get(pos);
                            try {
                                if(stkFound!=null){
                                    if(!stkFound.BatchNo.isEmpty()){
                                        Intent returnIntent = new Intent();
                                        final int nSelection = RESULT_OK;
                                        // Status "0" plus the STKTAKEHEAD extra carries the chosen
                                        // batch back with RESULT_OK.
                                        returnIntent.putExtra("Status", "0");
                                        returnIntent.putExtra("STKTAKEHEAD", stkFound);
                                        setResult(nSelection, returnIntent);
                                        curActivity.finish();
                                    }else{
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", "Invalid Batch!!", 1).show();
                                    }
                                }else{
                                    StatusView(false, "");
                                    Utils.MessageDialog(curActivity, "Error", "Invalid Batch!!", 1).show();
                                }
                            }catch (Exception exception){
                                StatusView(false, "");
                                Utils.MessageDialog(curActivity, "Error", exception.getMessage(), 1).show();
                            }
                        }

                        @Override
                        public void onServerClick(View view, int pos) {
                            final STKTakeHead stkFound = BatchList.get(pos);
                            try {
                                if(stkFound!=null){
                                    if(!stkFound.BatchNo.isEmpty()){
                                        Intent i = new Intent(curActivity, ServerPageActivity.class);
                                        i.putExtra("STKTAKEHEAD", stkFound);
                                        launchActivity.launch(i);
                                    }else{
                                        StatusView(false, "");
                                        Utils.MessageDialog(curActivity, "Error", "Invalid Batch!!", 1).show();
                                    }
                                }else{
                                    StatusView(false, "");
                                    Utils.MessageDialog(curActivity, "Error", "Invalid Batch!!", 1).show();
                                }
                            }catch (Exception exception){
                                StatusView(false, "");
                                Utils.MessageDialog(curActivity, "Error", exception.getMessage(), 1).show();
                            }
                        }
                    });
                    // Runs after the adapter swap so the empty state matches the rows just loaded.
                    ShowRecords(!BatchList.isEmpty());
                    // A non-empty ErrorMessage from the connection is shown as a fatal error even
                    // when rows were loaded.
                    if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                        FatalError(GLOBAL_SESSION.connection.ErrorMessage.toString(), true);
                    }
                } catch (Exception exception) {
                    // A drawing failure hides the list, shows the empty state and reports the
                    // exception under code X-0013.
                    ShowRecords(false);
                    StatusView(false, "");
                    FatalError("X-0013", exception.getMessage(), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached only if the chain itself fails, since the callable catches query
                // exceptions and returns an empty list.
                FatalError(e.getMessage(), true);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Rows per page requested from GetAllStockHead; it also sets how many pages TOTAL_PAGES comes
     * to.
     */
    private final int pagemax = 12;
    //</editor-fold>

}
