/*
 * Shows the server's stock-take counts for one batch, passed in as the STKTakeHead extra, twelve
 * rows per page with a row of page buttons. A search term can come from the text field, a barcode
 * scan or an RFID read. Each of these sets query and reloads page 1 through RefreshMethod, which
 * fetches on an io thread and rebuilds the list, footer and pager on the main thread. While
 * resumed, the screen listens for "network_status" broadcasts from NetworkCheckService to swap the
 * cloud icon, and it takes over the RFID reader's listener; onPause undoes both. onCreate must run
 * DB_INI before the load methods, because they read HEADER and session.
 */
package com.solrinix.genstocktake.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.STKTakeHead;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.control.RfidScannerFactory;
import com.solrinix.genstocktake.view.widget.RecyclerTakeCountsAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServerPageActivity extends MyAppActivity {
    /**
     * Number of rows requested per page in every GetTakeCounts call.
     */
    private final int pagemax = 12;
    private MyAppActivity curActivity = null;

    /**
     * Search term sent with every fetch; the text field, scans and RFID reads each set it before
     * reloading page 1.
     */
    private String query = "";
    /**
     * Page of the last request, so a swipe refresh reloads the page being viewed rather than page
     * 1.
     */
    private int last_page = 1;

    /**
     * Stock-take batch passed in by the caller; its BatchNo scopes every fetch and is shown in the
     * header.
     */
    private STKTakeHead HEADER;

    private RecyclerView listDoc;
    private LinearLayout vwPager;
    private ImageView imgLogo;
    private TextInputEditText edtStockcode;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LOCAL_SESSION session;

    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;

    /**
     * Tracks registration so the receiver is registered once and unregistered at most once across
     * onResume, onPause and onDestroy.
     */
    private boolean receiverRegistered = false;
    /**
     * Holds the subscription of the running fetch so that RefreshMethod and onDestroy can cancel
     * it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the "network_status" action is handled; server_reachable defaults to false,
                // so a broadcast without that extra shows the crossed cloud.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                    if (serverReachable) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    void Out() {
        curActivity.finish();
    }

    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("STKTAKEHEAD"))
                HEADER = (STKTakeHead) extras.get("STKTAKEHEAD");
        }
        // Without a batch header there is nothing to query, so the activity finishes.
        if (HEADER == null)
            Out();

        // When the global session reports it needs a restart, it is set up again for this app and
        // the user's local parameters are reloaded before any fetch uses
        // GLOBAL_SESSION.connection.
        if (GLOBAL_SESSION.NeedsRestart()) {
            // reload
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadFooter_Controls() {
        txtFooter = findViewById(R.id.txtFooter);
    }

    void loadHeader_Controls() {
        TextView lblTitle = findViewById(R.id.txtHeader);
        TextView txtBatchNo = findViewById(R.id.txtBatchNo);
        lblTitle.setText(Utils.fromHtml("<b>Server Counts</b>"));
        txtBatchNo.setText(Utils.fromHtml("Batch No: <b>" + HEADER.BatchNo + "</b>"));

        ImageButton btn_out = findViewById(R.id.btnPower);
        btn_out.setOnClickListener(v -> Out());
        imgLogo = findViewById(R.id.imgLogo);
        // The icon starts from the device's own connectivity; later broadcasts from
        // NetworkCheckService replace it with server reachability.
        if (Utils.isNetworkConnected(curActivity))
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        else
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = findViewById(R.id.imgEmpty);
    }

    /**
     * Switches between the list and the empty form; afterwards exactly one of the two is visible.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void loadMain_Controls() {
        vwPager = findViewById(R.id.pagePager);
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        FloatingActionButton fabRfidScan = findViewById(R.id.fabRfidScan);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // Barcode scans replace the search term and reload from page 1; empty scans are ignored.
        curActivity.setOnScanListner((barcode, s) -> {
            if (!barcode.isEmpty()) {
                query = barcode;
                if (!query.isEmpty())
                    RefreshMethod(1);
            }
        });
        // The button only starts a read on a connected reader; the tag arrives through the
        // listener set in onResume, which runs the search.
        fabRfidScan.setOnClickListener(v -> {
            if (RfidScannerFactory.getInstance().isConnected()) {
                RfidScannerFactory.getInstance().triggerScan();
            } else {
                Toast.makeText(curActivity, "No RFID reader connected", Toast.LENGTH_SHORT).show();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is hidden at once because RefreshMethod shows its own status view;
            // the refresh repeats last_page with the current query.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Enter or search key runs the search
        edtStockcode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                            || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                // The field's text is trimmed before use, so leading and trailing spaces never
                // reach the server query.
                query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                RefreshMethod(1);
                return true;
            }
            return false;
        });

        // Shows the current term in the field and loads page 1 when the screen opens.
        edtStockcode.setText(query);
        RefreshMethod(1);
        edtStockcode.requestFocus();
    }

    // Methods Override
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_page);

        try {
            Binding(SplashActivity.class);
            curActivity = this;
            // session must exist before DB_INI, which reads APP_ID and USERCODE from it, and
            // DB_INI sets HEADER before loadHeader_Controls reads BatchNo.
            session = new LOCAL_SESSION(this);
            DB_INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadFooter_Controls();
            // Runs last because it starts the first fetch, whose result uses the footer and empty
            // views found by the earlier load methods.
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The guard keeps a return from pause from registering the same receiver twice.
            if (!receiverRegistered) {
                IntentFilter filter = new IntentFilter("network_status");
                // From API 33 the call with a flag is used and the receiver is registered as
                // exported; older releases use the two-argument call.
                if (Build.VERSION.SDK_INT >= 33)
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                else
                    registerReceiver(networkStatusReceiver, filter);
                receiverRegistered = true;
            }
            // The network check service runs only while this screen is resumed and is stopped
            // again in onPause.
            Intent intent = new Intent(this, NetworkCheckService.class);
            startService(intent);
            RfidScannerFactory.getInstance().connect(curActivity);
            // An RFID read replaces the search term and reloads page 1, like a barcode scan;
            // RfidScanActivity sets its own listener in its onResume.
            RfidScannerFactory.getInstance().setListener((code, value) -> {
                if (code != null && !code.isEmpty()) {
                    query = code;
                    RefreshMethod(1);
                }
            });
        } catch (Exception e) {
            android.util.Log.e("ServerPageActivity", "onResume", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered) {
                unregisterReceiver(networkStatusReceiver);
                receiverRegistered = false;
            }
            Intent intent = new Intent(this, NetworkCheckService.class);
            stopService(intent);
            // Clearing the listener keeps reads made during the pause from changing query; the
            // reader connection itself is left open.
            RfidScannerFactory.getInstance().clearListener();
        } catch (Exception e) {
            android.util.Log.e("ServerPageActivity", "onPause", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still in flight so its callback does not update the views of a destroyed
        // activity.
        disposables.clear();
        // If unregistering in onPause threw, the flag is still set, so a second attempt is made
        // here and any error is ignored.
        if (receiverRegistered) {
            try {
                unregisterReceiver(networkStatusReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }


    /**
     * The page is recorded before loading so a refresh repeats it. Exceptions from the fetch are
     * swallowed and yield an empty list. That case shows "No Record Found" plus any ErrorMessage
     * the connection kept. A load still running is dropped first, so an earlier query never
     * replaces a later one's rows.
     */
    private void RefreshMethod(final int page) {
        last_page = page;
        disposables.clear();
        StatusView(true, "Loading Records...");
        Observable.fromCallable(() -> {
                    List<STKTakeCounts> result = new ArrayList<>();
                    try {
                        // Fetches one page for session.CO, session.BRANCH and this batch's
                        // BatchNo, filtered by query; publishStatus receives progress from the
                        // connection while the fetch runs.
                        result = GLOBAL_SESSION.connection.GetTakeCounts(session.CO, session.BRANCH,
                                HEADER.BatchNo, query, page, pagemax, true, curActivity::publishStatus);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io()) // "work" on io thread
                .observeOn(AndroidSchedulers.mainThread()) // "listen" on UIThread
                .subscribe(new Observer<List<STKTakeCounts>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the subscription lets the next RefreshMethod or onDestroy
                        // dispose this load before its result arrives.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<STKTakeCounts> resultList) {
                        StatusView(false, "");
                        int totalPages = 0;
                        try {
                            // Page totals are read from the shared connection after the fetch; if
                            // reading them throws, the empty view and an error dialog are shown
                            // instead.
                            totalPages = GLOBAL_SESSION.connection.TOTAL_PAGES;
                        } catch (Exception e) {
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                            return;
                        }
                        try {
                            // With a page count, the footer shows PAGE_NUM/TOTAL_PAGES (for
                            // example 3/5) and a pager is built; otherwise the footer shows the
                            // row count and the pager is emptied.
                            if (totalPages > 0) {
                                txtFooter.setText(Utils.fromHtml("<b>" + GLOBAL_SESSION.connection.PAGE_NUM + "/" + GLOBAL_SESSION.connection.TOTAL_PAGES + "</b>"));

                                vwPager.removeAllViews();
                                // Each page button is 200 px wide, with 10 px side margins and 5
                                // px top and bottom margins.
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
                                int space = 10;
                                lp.setMargins(space, 5, space, 5);

                                // A single page needs no pager, so buttons are built only for two
                                // or more pages and only when the requested page is within range.
                                if (GLOBAL_SESSION.connection.TOTAL_PAGES > 0 && GLOBAL_SESSION.connection.TOTAL_PAGES != 1) {
                                    if (page <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                        final int spage = page;
                                        // The window shows at most one page on each side of the
                                        // current one; for example, page 3 of 5 gives <<, 2, 3, 4,
                                        // >>, where << goes to page 1 and >> to page 5.
                                        final int epage = page + 2;
                                        if (page > 1) {
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            // Each button stores its target page in its tag, and
                                            // its click handler reloads the page read back from
                                            // that tag.
                                            btn.setTag(1);
                                            btn.setText("<<");
                                            btn.setHint("First Page");
                                            btn.setOnClickListener(v -> {
                                                int tag = (int) v.getTag();
                                                RefreshMethod(tag);
                                            });
                                            vwPager.addView(btn);
                                            // Runs once, adding the button for page - 1, which is
                                            // at least 1 here because page > 1.
                                            for (int i = (page - 1); i < spage; i++) {
                                                if (i > 0) {
                                                    btn = new Button(curActivity);
                                                    btn.setLayoutParams(lp);
                                                    btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                    btn.setTag(i);
                                                    btn.setText(String.valueOf(i));
                                                    btn.setHint("Page " + i);
                                                    btn.setOnClickListener(v -> {
                                                        int tag = (int) v.getTag();
                                                        RefreshMethod(tag);
                                                    });
                                                    vwPager.addView(btn);
                                                }
                                            }
                                            // The current page is drawn with button_normal and has
                                            // no click listener, so it reads as selected and
                                            // tapping it does nothing.
                                            if (spage == GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                btn.setTag(page);
                                                btn.setText(String.valueOf(page));
                                                btn.setHint("Page " + page);
                                                vwPager.addView(btn);

                                            } else {
                                                btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                                btn.setTag(page);
                                                btn.setText(String.valueOf(page));
                                                btn.setHint("Page " + page);
                                                vwPager.addView(btn);

                                            }
                                        } else {
                                            // On page 1 there is no << or previous button; the
                                            // pager starts with the current page.
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_normal));
                                            btn.setTag(page);
                                            btn.setText(String.valueOf(page));
                                            btn.setHint("Page " + page);
                                            vwPager.addView(btn);

                                        }
                                        // Adds page + 1 when it exists; for example, page 5 of 5
                                        // adds nothing here.
                                        for (int j = (page + 1); j < epage; j++) {
                                            if (j <= GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                                Button btn = new Button(curActivity);
                                                btn.setLayoutParams(lp);
                                                btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                                btn.setTag(j);
                                                btn.setText(String.valueOf(j));
                                                btn.setHint("Page " + j);
                                                btn.setOnClickListener(v -> {
                                                    int tag = (int) v.getTag();
                                                    RefreshMethod(tag);
                                                });
                                                vwPager.addView(btn);

                                            }
                                        }
                                        // >> appears only before the last page and jumps to
                                        // TOTAL_PAGES.
                                        if (page < GLOBAL_SESSION.connection.TOTAL_PAGES) {
                                            Button btn = new Button(curActivity);
                                            btn.setLayoutParams(lp);
                                            btn.setBackground(curActivity.getResources().getDrawable(R.drawable.button_white));
                                            btn.setTag(GLOBAL_SESSION.connection.TOTAL_PAGES);
                                            btn.setText(">>");
                                            btn.setHint("Last Page");
                                            btn.setOnClickListener(v -> {
                                                int tag = (int) v.getTag();
                                                RefreshMethod(tag);
                                            });
                                            vwPager.addView(btn);

                                        }
                                    }

                                }
                            } else {
                                vwPager.removeAllViews();
                                txtFooter.setText(Utils.fromHtml("Records <b>" + resultList.size() + "</b>"));
                            }

                            // A new adapter is built for each result, so the previous page's rows
                            // are replaced rather than appended to.
                            RecyclerTakeCountsAdapter recycleAdapter = new RecyclerTakeCountsAdapter(curActivity, resultList);
                            listDoc.setAdapter(recycleAdapter);
                            ShowRecords(!resultList.isEmpty());
                            // The connection's ErrorMessage is shown whenever it is non-empty,
                            // even when rows came back, after the list has been updated.
                            if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
                                ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                        } catch (Exception e) {
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions inside the callable are caught there, so this handles
                        // failures raised elsewhere in the stream.
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
