/*
 * Lets a user record and edit stock-take count lines for one count page, whose keys arrive in the
 * launching intent's "PAGE" extra. onCreate sets up the session, reads PAGE and binds the views,
 * and loadMain_Controls ends with DB_Connect. SetupPage then loads parameters on a background
 * thread and calls RefreshMethod, which fills the list from the local database. A typed code, a
 * scan callback or a row picked in StockListActivity leads to a stock lookup. One match goes
 * straight to EditItem's quantity dialog, several open a picker dialog, and confirming the
 * quantity writes the line and reloads the list. A broadcast receiver, registered from onResume to
 * onPause, switches the cloud icon.
 */
package com.solrinix.genstocktake.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.ComboItem;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.STKTakeCounts;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TakeStockFile;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.StockItemAdapter2;
import com.solrinix.genesis_core.view.widget.SpSizesAdapter;
import com.solrinix.genstocktake.R;
import com.solrinix.genstocktake.SplashActivity;
import com.solrinix.genstocktake.view.widget.RecyclerStockTakeCountAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryScannerActivity extends MyAppActivity {

	/**
	 * Page keys come from its subtext fields: subtext1 page number, subtext3 branch, subtext4
	 * batch, subtext5 counter ID and subtext6 local number. subtext2 only goes to the database
	 * queries, as their first key.
	 */
	private ComboItem PAGE;
	private MyAppActivity curActivity = null;
	private LOCAL_SESSION session;
	private ImageView imgLogo;
	private TextInputEditText edtStockcode;
	private TextView txtTotal;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView listDoc;
	private String query = "";
	/**
	 * Rows shown in the list. Adapter click positions index into this list, so it is always
	 * replaced together with the adapter, as RefreshMethod does.
	 */
	private List<STKTakeCounts> resultItems = new ArrayList<>();
	private View EmptyView;
	private TextView MessageEmpty;
	/**
	 * Guards register and unregister so each runs once per pairing; unregistering a receiver that
	 * is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Holds the background subscriptions; onDestroy clears them so no result callback runs against
	 * a destroyed activity.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Created on first use by StockBrowser and reused afterwards; EditItem dismisses it before
	 * opening the quantity dialog.
	 */
	private BoldDialog dialog_browser;
	private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent == null || intent.getAction() == null)
					return;
				if (!intent.getAction().equalsIgnoreCase("network_status"))
					return;
				// A missing extra counts as unreachable, so the crossed cloud is shown.
				boolean isReachable = intent.getBooleanExtra("server_reachable", false);
				try {
					if (isReachable) {
						imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
					} else {
						imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
					}
				} catch (Exception e) {
					e.fillInStackTrace();
				}
			} catch (Exception ex) {
				ex.fillInStackTrace();
			}
		}
	};
	/**
	 * Registered as a field initializer because registerForActivityResult has to be called before
	 * the activity is started. Only RESULT_OK results that carry data are acted on.
	 */
	ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				private void launchedActivity(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						// There are no request codes
						Intent data = result.getData();
						if (data != null) {
							// A fresh LOCAL_SESSION is read before session.CO and session.BRANCH
							// are used below.
							session = new LOCAL_SESSION(curActivity);
							String Status = "";
							String MSG = "";
							Bundle extras = data.getExtras();
							if (extras != null) {
								if (extras.containsKey("Status")) Status = extras.getString("Status");
								if (extras.containsKey("Message")) MSG = extras.getString("Message");
								// When both keys are present, "MSG" wins because it is read last.
								if (extras.containsKey("MSG")) MSG = extras.getString("MSG");
							}
							// Status stays "" unless extras exist, and then no case matches;
							// unknown statuses are ignored.
							switch (Objects.requireNonNull(Status).toLowerCase()) {
								case "xx" -> DB_INI();
								// Passes MSG back to this activity's own caller with Status "0"
								// and closes this screen.
								case "x-1" -> {
									Intent returnIntent = new Intent();
									returnIntent.putExtra("Status", "0");
									returnIntent.putExtra("MSG", MSG);
									setResult(Activity.RESULT_OK, returnIntent);
									curActivity.finish();
								}
								case "x" -> curActivity.finish();
								// Status "0" may carry the stock-file row picked in StockListActivity.
								// Its StkMaster (the one with the row's link code) becomes a new count
								// line with quantity 1 and opens the quantity editor. The list is
								// reloaded either way.
								case "0" -> {
									StkMaster objItem = null;
									// Status can only be "0" when extras were non-null, so this
									// check does not throw here.
									if (Objects.requireNonNull(extras).containsKey("TAKESTOCKFILE")) {
										TakeStockFile file = (TakeStockFile) extras.get("TAKESTOCKFILE");
										// Loads the masters for the file's CODE and keeps the
										// first one whose LinkCode matches the file's LINKCODE.
										for (StkMaster m : GLOBAL_SESSION.myDB.getSTKMasters(file.CODE, session.CO, session.BRANCH))
											if (objItem == null && m.LinkCode.equals(file.LINKCODE)) objItem = m;
									}
									if (objItem != null) {
										String CO = Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3);
										STKTakeCounts newItem = Utils.GetTrolleyItem(objItem, CO, 1);
										newItem.COUNT_QTY = 1;
										EditItem(newItem);
									}
									// EditItem only starts background work and its dialog opens in
									// a later main-thread callback, so this message and the reload
									// run first.
									if (!Objects.requireNonNull(MSG).isEmpty()) SuccessDialog(MSG);
									RefreshMethod();
								}
								case "1" -> {
									if (!Objects.requireNonNull(MSG).isEmpty()) ErrorDialog(MSG);
								}
							}
						}
					}
				}

				@Override
				public void onActivityResult(ActivityResult result) {
					launchedActivity(result);
				}
			});

	void Out() {
		curActivity.finish();
	}

	void DB_Connect() {
		// The busy status shown here is cleared in SetupPage's result handler.
		StatusView(true, "Connecting....");
		SetupPage();
	}

	/**
	 * Relies on session already being set, because the restart branch reads APP_ID and USERCODE
	 * from it. The global session is reinitialised only when NeedsRestart reports it.
	 */
	void DB_INI() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("PAGE")) PAGE = (ComboItem) bundle.get("PAGE");
		}
		if (PAGE == null) Out();
		if (GLOBAL_SESSION.NeedsRestart()) {
			GLOBAL_SESSION.ini(curActivity, session.APP_ID);
			GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
		}
	}

	void loadHeader_Controls() {
		TextView txtHeader = findViewById(R.id.txtHeader);
		TextView txtBatchNo = findViewById(R.id.txtBatchNo);
		TextView txtCounterID = findViewById(R.id.txtCounterID);
		txtHeader.setText(Utils.fromHtml("Page <b>" + PAGE.subtext1 + "</b>"));
		txtBatchNo.setText(Utils.fromHtml("Batch No: <b>" + PAGE.subtext4 + "</b>"));
		txtCounterID.setText(Utils.fromHtml("Counter ID: <b>" + PAGE.subtext5 + "</b>"));
		ImageButton btnPower = findViewById(R.id.btnPower);
		btnPower.setOnClickListener(v -> Out());

		imgLogo = findViewById(R.id.imgLogo);
		// Sets the first icon state from the device connection; later network_status broadcasts
		// replace it.
		boolean isReachable = Utils.isNetworkConnected(curActivity);
		if (isReachable) {
			imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
		} else {
			imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
		}
		imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity, ""));
	}

	void loadFooter_Controls() {
	}

	void loadEmpty_Controls() {
		EmptyView = findViewById(R.id.EmptyForm);
		MessageEmpty = findViewById(R.id.txtEmpty);
		ImageView imgEmpty = findViewById(R.id.imgEmpty);
	}

	/**
	 * Swaps between the list and the empty-state view. The empty message is set on every call,
	 * whichever view ends up visible.
	 */
	private void ShowRecords(boolean _show) {
		MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
		if (_show) {
			listDoc.setVisibility(View.VISIBLE);
			EmptyView.setVisibility(View.GONE);
		} else {
			listDoc.setVisibility(View.GONE);
			EmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the lines and the page total with the same five keys; subtext5 is parsed to an int
	 * counter ID. The total is floored and then rounded to a whole number: 12.7 becomes 12.0 and
	 * is shown as 12.
	 */
	void RefreshMethod() {
		resultItems = GLOBAL_SESSION.myDB.getSTKTakeCounts_Local(PAGE.subtext2, PAGE.subtext3, PAGE.subtext6, Utils.String2Int(PAGE.subtext5), PAGE.subtext1);
		double TotalCounts = GLOBAL_SESSION.myDB.getSTKTakePages_QuantityLocal
				(PAGE.subtext2, PAGE.subtext3, PAGE.subtext6, Utils.String2Int(PAGE.subtext5), PAGE.subtext1);
		double TmpCounts = Math.floor(TotalCounts);
		long iCounts = Math.round(TmpCounts);
		txtTotal.setText(Utils.fromHtml(String.valueOf(iCounts)));
		// A new adapter is built on each refresh, so its click listeners are attached again below.
		RecyclerStockTakeCountAdapter adapter = new RecyclerStockTakeCountAdapter(curActivity, resultItems);
		listDoc.setAdapter(adapter);

		adapter.setOnDeleteClickListner((v, position) -> {
			try {
				STKTakeCounts foundTakeCount = resultItems.get(position);
				// Lines with an empty STOCKCODE are ignored. An out-of-range position throws
				// inside the try and is only recorded.
				if (foundTakeCount != null && !foundTakeCount.STOCKCODE.isEmpty()) {
					deleteItem(foundTakeCount);
				}
			} catch (Exception ex) {
				ex.fillInStackTrace();
			}
		});
		adapter.setOnEditClickListner((v, position) -> {
			try {
				STKTakeCounts foundTakeCount = resultItems.get(position);
				if (foundTakeCount != null && !foundTakeCount.STOCKCODE.isEmpty()) {
					// Lines of stock type "H" (any case) can be deleted but not edited.
					if (!foundTakeCount.STOCKTYPE.equalsIgnoreCase("H")) EditItem(foundTakeCount);
					else ErrorDialog("Item Cannot be Edited!!");
				}
			} catch (Exception ex) {
				ex.fillInStackTrace();
			}
		});

		ShowRecords(!resultItems.isEmpty());
		edtStockcode.requestFocus();
	}

	/**
	 * The background step only clears the shared size list and reports "0". The dialog is built in
	 * onNext on the main thread, after the clear has run. The same method handles both stored
	 * lines and new lines built from a stock master.
	 */
	void EditItem(final STKTakeCounts _TakeCount) {
		List<STKMstSizes> list = new ArrayList<>();
		StatusView(true, "Please Wait...");
		Observable<SparseArray<String>> o = Observable.fromCallable(() -> {
			SparseArray<String> ret = new SparseArray<>();
			try {
				list.clear();
				ret.put(0, "0");
				ret.put(1, "Done!!");
			} catch (Exception e) {
				e.fillInStackTrace();
				ret.put(0, "E-0006");
				ret.put(1, e.getMessage());
			}
			return ret;
		});
		o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
					@Override
					public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
						disposables.add(disposable);
					}

					@Override
					public void onNext(SparseArray<String> result) {
						StatusView(false, "");
						try {
							// Key 0 holds the status and key 1 the message, the same layout
							// SetupPage reads.
							String Status = Utils.Number_Map_String(result, 0);
							String ErrorMsg = Utils.Number_Map_String(result, 1);
							if (!Status.isEmpty()) {
								if (Status.equalsIgnoreCase("0")) {
									if (_TakeCount != null) {
										EditText edtqty;
										if (dialog_browser != null) dialog_browser.dismiss();
										edtStockcode.setText("");
										String _Title = _TakeCount.STOCKCODE;
										// The dialog heading prefers LINKCODE and falls back to
										// STOCKCODE when the link code is null or empty.
										if (_TakeCount.LINKCODE != null && !_TakeCount.LINKCODE.isEmpty())
											_Title = _TakeCount.LINKCODE;
										StringBuilder Title = new StringBuilder();
										Title.append("<b>").append(_TakeCount.DESCRIPTION).append("</b><br>");
										BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
										dialog.setContentView(R.layout.dialog_qty_barcode);
										TextView lbl_title = dialog.findViewById(R.id.title);
										edtqty = dialog.findViewById(R.id.txtQty);
										ImageButton btnQtyAdd, btnQtyMinus;
										btnQtyAdd = dialog.findViewById(R.id.btnQtyAdd);
										btnQtyMinus = dialog.findViewById(R.id.btnQtyMinus);
										final TextInputEditText edtBarcode = dialog.findViewById(R.id.txtBarcode);
										edtBarcode.setText(_TakeCount.BARCODE);
										TextView lblLoose = dialog.findViewById(R.id.lblLoose);
										TextView lbl_message = dialog.findViewById(R.id.message);
										Spinner spinner = dialog.findViewById(R.id.spSizes);
										View vwSizes = dialog.findViewById(R.id.vwSizes);
										// With an empty SIZECODE the size row is hidden. Otherwise
										// the spinner holds just this line's own size, at index 0,
										// and that entry is selected.
										if (_TakeCount.SIZECODE.isEmpty()) vwSizes.setVisibility(View.GONE);
										else {
											vwSizes.setVisibility(View.VISIBLE);
											STKMstSizes item = new STKMstSizes();
											item.StockCode = _TakeCount.STOCKCODE;
											item.LinkCode = _TakeCount.LINKCODE;
											item.SizeCode = _TakeCount.SIZECODE;
											item.CO = _TakeCount.CO;
											item.Branch = _TakeCount.Branch;
											list.add(item);
											int itemPos = list.indexOf(item);
											SpSizesAdapter sizesAdapter = new SpSizesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, list, false);
											spinner.setAdapter(sizesAdapter);
											if (itemPos > -1) spinner.setSelection(itemPos);
										}
										ImageButton btnClose = dialog.findViewById(R.id.btnClose);
										btnClose.setOnClickListener(v -> dialog.dismiss());
										lbl_message.setText(Utils.fromHtml(Title.toString()));
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(edtqty, InputMethodManager.SHOW_IMPLICIT);
										Button btnok = dialog.findViewById(R.id.button);
										lblLoose.setText("Quantity");
										// The field starts with the current quantity, formatted by
										// formatWeight. Gaining focus empties it, so the user
										// types the quantity fresh.
										edtqty.setText(Utils.formatWeight(_TakeCount.COUNT_QTY));
										edtqty.setSelectAllOnFocus(true);
										edtqty.setOnFocusChangeListener((v, hasFocus) -> {
											if (hasFocus) {
												edtqty.setText("");
											}
										});
										lbl_message.setText(Utils.fromHtml(Title.toString()));
										final STKTakeCounts finalItem = _TakeCount;
										// Reads the quantity and barcode, stamps the page keys
										// from PAGE, derives the linked quantity and saves through
										// updateSTKTakeCount, which serves new and existing lines
										// alike. On an exception the dialog closes, but any fields
										// already set on finalItem stay changed in memory.
										btnok.setOnClickListener(v -> {
											try {
												finalItem.COUNT_QTY = Utils.String2Float(Objects.requireNonNull(edtqty.getText()).toString());
												finalItem.BARCODE = Objects.requireNonNull(edtBarcode.getText()).toString().trim();
												// New lines know only the stock item and CO; the page's keys tie them to this page.
												finalItem.Branch = PAGE.subtext3;
												finalItem.BATCHNO = Utils.String2Int(PAGE.subtext4);
												finalItem.CounterID = Utils.String2Int(PAGE.subtext5);
												finalItem.LocalNumber = PAGE.subtext6;
												finalItem.PageNo = PAGE.subtext1;
												STKTakeCounts takeCount = CalculateLineTotal(finalItem);
												// CalculateLineTotal returns the object it was
												// given, so this branch runs whenever no exception
												// occurs.
												if (takeCount != null) {
													GLOBAL_SESSION.myDB.updateSTKTakeCount(takeCount);
													RefreshMethod();
													dialog.dismiss();
												}
											} catch (Exception e) {
												ErrorDialog(e.getMessage());
												dialog.dismiss();
											}

										});


										// Steps the typed value by one and writes back the float's
										// text, so "2" becomes "3.0".
										btnQtyAdd.setOnClickListener(v -> {
											try {
												float Qty = Utils.String2Float(Objects.requireNonNull(edtqty.getText()).toString()) + 1.0f;
												edtqty.setText(String.valueOf(Qty));
											} catch (Exception e) {
												ErrorDialog(e.getMessage());
											}
										});
										btnQtyMinus.setOnClickListener(v -> {
											try {
												float Qty = Utils.String2Float(Objects.requireNonNull(edtqty.getText()).toString()) - 1.0f;
												edtqty.setText(String.valueOf(Qty));
											} catch (Exception e) {
												ErrorDialog(e.getMessage());
											}
										});

										lbl_title.setText(Utils.fromHtml("CODE: " + _Title));
										StatusView(false, "");
										dialog.show();
									} else {
										ErrorDialog("Invalid Stock Selected");
										StatusView(false, "");
									}
								} else ErrorDialog(ErrorMsg);
							} else ErrorDialog(ErrorMsg);
						} catch (Exception e) {
							ErrorDialog(e.getMessage());
						}
					}


					@Override
					public void onError(Throwable e) {
						ErrorDialog(e.getMessage());
					}

					@Override
					public void onComplete() {

					}
				});

	}

	/**
	 * Sets the linked quantity in place, as count times units; for example, 3 counted with UNITS
	 * 12 gives 36. Returns the same object it was given.
	 */
	STKTakeCounts CalculateLineTotal(STKTakeCounts _Take) {
		_Take.COUNT_LINK_QTY = _Take.COUNT_QTY * _Take.UNITS;
		return _Take;
	}

	void deleteItem(STKTakeCounts _STKTakeCounts) {
		try {
			// Deletes by REC_ID and then reloads the list, so the adapter positions match the
			// database again.
			GLOBAL_SESSION.myDB.deleteSTKTakeCount(_STKTakeCounts.REC_ID);
			RefreshMethod();
		} catch (Exception e) {
			ErrorDialog(e.getMessage());
		}
	}

	void loadMain_Controls() {
		ImageButton btnBrowse = findViewById(R.id.btnBrowser);
		edtStockcode = findViewById(R.id.edtStockcode);
		listDoc = findViewById(R.id.lstEvents);
		txtTotal = findViewById(R.id.txtTotal);
		swipeRefreshLayout = findViewById(R.id.swiperefresh);
		// The spinner is stopped at once because RefreshMethod runs its queries on the main thread
		// before returning.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			// Refreshing data...
			swipeRefreshLayout.setRefreshing(false);
			RefreshMethod();
		});
		listDoc.setLayoutManager(new LinearLayoutManager(this));
		listDoc.setItemAnimator(new DefaultItemAnimator());

		// Enter, numpad Enter and Search start a lookup on key-down. These keys are consumed even
		// when the field is empty; key-up and all other keys pass through.
		edtStockcode.setOnKeyListener((view, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_NUMPAD_ENTER:
					case KeyEvent.KEYCODE_SEARCH:
					case KeyEvent.KEYCODE_ENTER:
						query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
						if (!query.isEmpty()) {
							StatusView(true, "Getting Stock..");
							ScanRecords(query);
						}
						return true;
					default:
						break;
				}
			}
			return false;
		});
		// Clears the field and hands its text to StockListActivity as the search word. A selected
		// row comes back through launchActivity's "0" case.
		btnBrowse.setOnClickListener(v -> {
			String query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
			edtStockcode.setText("");
			Intent intent = new Intent(curActivity, StockListActivity.class);
			intent.putExtra("WORD", query);
			intent.putExtra("SELECTABLE", true);
			launchActivity.launch(intent);
		});

		// Scanned codes take the same lookup path as typed ones, but the field text is left as it
		// is.
		curActivity.setOnScanListner((barcode, symbologie) -> {
			if (!barcode.isEmpty()) {
				query = barcode;
				if (!query.isEmpty()) {
					StatusView(true, "Getting Stock..");
					ScanRecords(query);
				}
			}
		});
		// Called last, so the first list load only runs once every view this class uses has been
		// bound.
		DB_Connect();
	}

	/**
	 * Refills the one reused dialog with the matching masters. Picking a row with a stock code
	 * builds a count line with quantity 1 and opens EditItem with it.
	 */
	void StockBrowser(List<StkMaster> ItemList, String Title) {
		try {
			edtStockcode.setText("");
			if (dialog_browser == null) dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
			// setContentView runs on every call, so the views and listeners below are looked up
			// and bound afresh each time.
			dialog_browser.setContentView(R.layout.dialog_list);
			TextView lbl_title = dialog_browser.findViewById(R.id.title);
			ListView lstResults = dialog_browser.findViewById(R.id.lstResults);
			ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(v -> dialog_browser.dismiss());

			StockItemAdapter2 stadpter = new StockItemAdapter2(curActivity, ItemList);
			lstResults.setAdapter(stadpter);
			stadpter.setOnBtnClickListener((v, _position) -> {
				try {
					StkMaster _Item = ItemList.get(_position);
					if (_Item != null && !_Item.StockCode.isEmpty()) {
						String CO = Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3);
						STKTakeCounts _TakeCount = Utils.GetTrolleyItem(_Item, CO, 1);
						_TakeCount.COUNT_QTY = 1;
						dialog_browser.dismiss();
						EditItem(_TakeCount);
					}
				} catch (Exception e) {
					ErrorDialog(e.getMessage());
				}
			});

			lbl_title.setText(Utils.fromHtml("Stocks: <b>" + Title + "</b>"));
			StatusView(false, "");
			dialog_browser.show();
		} catch (Exception e) {
			ErrorDialog(e.getMessage());
			StatusView(false, "");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_scanner);

		// curActivity and session are set before DB_INI, which reads session. The empty-state
		// views are bound before loadMain_Controls, because the refresh it starts calls
		// ShowRecords. Any exception during setup is shown as an error dialog.
		try {
			this.Binding(SplashActivity.class);
			curActivity = this;
			session = new LOCAL_SESSION(this);
			DB_INI();
			loadEmpty_Controls();
			loadHeader_Controls();
			loadFooter_Controls();
			loadMain_Controls();
		} catch (Exception ex) {
			ex.fillInStackTrace();
			ErrorDialog(ex.getMessage());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (!receiverRegistered) {
				IntentFilter filter = new IntentFilter("network_status");
				// Android 13 and later take an explicit export flag when a receiver is registered
				// at runtime.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
				} else {
					registerReceiver(networkStatusReceiver, filter);
				}
				receiverRegistered = true;
			}

			// The network check service is started on every resume and stopped in onPause, so it
			// runs only while the screen is in front.
			startService(new Intent(this, NetworkCheckService.class));

		} catch (Exception ex) {
			android.util.Log.e("HistoryScannerActivity", "onResume", ex);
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
			// Stop service when activity is not visible
			stopService(new Intent(this, NetworkCheckService.class));
		} catch (Exception ex) {
			android.util.Log.e("HistoryScannerActivity", "onPause", ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing pending work here stops its onNext from touching views after destruction.
		disposables.clear();
		// Unregisters in case onPause did not, using the same flag so the receiver is never
		// unregistered twice.
		if (receiverRegistered) {
			try {
				unregisterReceiver(networkStatusReceiver);
			} catch (Exception ignored) {
			}
			receiverRegistered = false;
		}
		if (dialog_browser != null && dialog_browser.isShowing()) dialog_browser.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Out();
	}

	private void SetupPage() {
		StatusView(true, "Please Wait...");
		// On success the callable returns LoadLocalParameters' own result; "E-0006" with the
		// exception's message marks a failure.
		Observable<SparseArray<String>> o = Observable.fromCallable(() -> {
			SparseArray<String> ret = new SparseArray<>();
			try {
				publishStatus("Loading Parameters...");
				return GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
			} catch (Exception e) {
				e.fillInStackTrace();
				ret.put(0, "E-0006");
				ret.put(1, e.getMessage());
			}
			return ret;
		});
		o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.rxjava3.core.Observer<SparseArray<String>>() {
					@Override
					public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
						disposables.add(disposable);
					}

					@Override
					public void onNext(SparseArray<String> result) {
						StatusView(false, "");
						try {
							// A result without key 0 throws on isEmpty and ends in the catch's
							// error dialog.
							String Status = result.get(0);
							String ErrorMsg = result.get(1);
							if (!Status.isEmpty()) {
								if (Status.equalsIgnoreCase("0")) {
									// The page list is loaded only after parameters report status
									// "0".
									RefreshMethod();
								} else ErrorDialog(ErrorMsg);
							} else ErrorDialog(ErrorMsg);
						} catch (Exception e) {
							ErrorDialog(e.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						ErrorDialog(e.getMessage());
					}

					@Override
					public void onComplete() {

					}
				});
	}

	private void ScanRecords(String Word) {
		StatusView(true, "Loading...");
		// Query errors are swallowed and an empty list is returned, so a failed lookup is reported
		// as "no products found".
		Observable<List<StkMaster>> o = Observable.fromCallable(() -> {
			List<StkMaster> list = new ArrayList<>();
			try {
				return GLOBAL_SESSION.myDB.getSTKMasters(Word, session.CO, session.BRANCH);
			} catch (Exception e) {
				e.fillInStackTrace();
			}
			return list;
		});
		o.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new io.reactivex.rxjava3.core.Observer<List<StkMaster>>() {
					@Override
					public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
						disposables.add(disposable);
					}

					@Override
					public void onNext(List<StkMaster> ItemList) {
						StatusView(false, "");
						try {
							if (ItemList == null) {
								ShowRecords(false);
								ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
							} else {
								int itemNos = ItemList.size();
								// One match opens the quantity editor with a new line of quantity
								// 1. More than one opens the picker dialog, and none clears the
								// field and reports the keyword.
								if (ItemList.size() == 1) {
									StkMaster _Item = ItemList.get(0);
									String CO = Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3);
									STKTakeCounts _TakeCount = Utils.GetTrolleyItem(_Item, CO, 1);
									_TakeCount.COUNT_QTY = 1;
									EditItem(_TakeCount);
								} else if (itemNos > 1) {
									StockBrowser(ItemList, Word);
									edtStockcode.requestFocus();
								} else {
									edtStockcode.setText("");
									ErrorDialog("Sorry, No Products Found With Keyword: <b>" + Word + "</b>");
									edtStockcode.requestFocus();
								}
								// Any text in the connection's error buffer is shown as well,
								// after the lookup's own dialog.
								if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty())
									ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
							}
						} catch (Exception e) {
							ErrorDialog(e.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						ErrorDialog(e.getMessage());
					}

					@Override
					public void onComplete() {

					}
				});
	}
}
