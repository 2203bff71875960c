/*
 * Shows an employee's leave records in two tabs, approved and pending, each filled by its own
 * AsyncTask that fetches a JSON array from ApiRequests and binds it to a ListView. onCreate builds
 * the tabs and starts the approved loader. The pending loader starts when its tab is opened while
 * its adapter is still null. Both loaders share the activity's response fields and one progress
 * dialog, and both write into the same leave_list_error TextView. A reply of "3", or an errorCode
 * of "3" in the first array entry, is passed to Utils.handleSessionExpired on the UI thread.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.LeaveHistoryAdapter;
import com.dalvelio.ess.vibe.adapter.PendingLeaveAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.ApprovedLeave;
import com.dalvelio.ess.vibe.api.PendingLeave;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Activity_Leave_ViewHistoryTabs extends AppCompatActivity {

	//Tab in activity
	public TabHost tabHost;
	/**
	 * Reused for both tabs in setupTabs, so after setup it holds only the last spec built.
	 */
	TabHost.TabSpec tabSpec;

	// listView details
	ProgressDialog progressDialog;
	/**
	 * Both list views are looked up inside the loaders' UI runnables, not in onCreate.
	 */
	ListView approvedListView;
	ListView pendingListView;


	// api
	JSONObject response;
	/**
	 * Shared by both loaders and overwritten by whichever doInBackground runs.
	 */
	JSONArray responseArray;
	String responseText;


	// adapter details
	LeaveHistoryAdapter approvedAdapter;
	/**
	 * An adapter stays null until its loader finds at least one record, and the tab listener uses
	 * that null to decide whether to load. An empty result therefore triggers a new load on the
	 * next visit to that tab.
	 */
	PendingLeaveAdapter pendingAdapter;

	// lists of data

	ArrayList<ApprovedLeave> approvedLeaves = new ArrayList<>();
	/**
	 * Each loader clears and refills its list, and the same list object is handed to its adapter.
	 */
	ArrayList<PendingLeave> pendingLeaves = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*Show Toolbar*/
		Utils.setupToolbar(getString(R.string.leave_history), this);
		/*Set layouts*/
		setContentView(R.layout.activity_leave_viewhistory_tab);
		// Must follow setContentView, because setupTabs finds the TabHost in that layout.
		setupTabs();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Only approved leaves are fetched up front. Pending leaves wait for their tab.
		new ApprovedLeaveLoader().execute();
		// Flags the indicator at index 1, the pending tab, as selected before
		// Utils.updateTabColors restyles the tabs.
		tabHost.getTabWidget().getChildTabViewAt(1).setSelected(true);
		Utils.updateTabColors(tabHost);
	}

	public void setupTabs() {
		tabHost = findViewById(R.id.tabHost);
		// A TabHost found by id needs setup() before addTab can be called.
		tabHost.setup();

		tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.default_light_green));

		// The tag string is also the tabId matched in the listener's switch, so renaming one means
		// renaming the other.
		tabSpec = tabHost.newTabSpec("Approved Leaves");
		tabSpec.setContent(R.id.relLayoutApprovedLeaves);
		tabSpec.setIndicator("Approved Leaves");
		tabHost.addTab(tabSpec);

		tabSpec = tabHost.newTabSpec("Pending for Approval");
		tabSpec.setContent(R.id.relLayoutPendingForApproval);
		tabSpec.setIndicator("Pending for Approval");
		tabHost.addTab(tabSpec);

		// Gives every tab title white 14sp bold text in the asset font, centred, and tints the
		// indicator background white with SRC_ATOP.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(Color.parseColor("#ffffff"));
			tabHost.getTabWidget().getChildAt(i).getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);
			tv.setGravity(Gravity.CENTER);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				// Refreshes the count text for the chosen tab. For example, 1 record gives "Total
				// record: 1" and 3 give "Total records: 3". An empty list leaves the text as it
				// was.
				switch (tabId) {
					case "Approved Leaves":
						if (approvedAdapter == null) new ApprovedLeaveLoader().execute();
						if (approvedLeaves.size() > 0) {
							TextView noRecord = findViewById(R.id.leave_list_error);
							noRecord.setText(approvedLeaves.size() != 1 ? "Total records: " + approvedLeaves.size() : "Total record: " + approvedLeaves.size());
						}
						break;
					case "Pending for Approval":
						if (pendingAdapter == null) new PendingLeaveLoader().execute();
						if (pendingLeaves.size() > 0) {

							TextView noRecord = findViewById(R.id.leave_list_error);
							noRecord.setText(pendingLeaves.size() != 1 ? "Total records: " + pendingLeaves.size() : "Total record: " + pendingLeaves.size());

						}
						break;
				}
				Utils.updateTabColors(tabHost);
			}
		});
	}

	/**
	 * Loads approved leaves, shows them in approved_listview and sets the count text.
	 */
	private class ApprovedLeaveLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, cancelling before doInBackground makes AsyncTask call onCancelled
			// instead of onPostExecute, so no dialog is created on this path.
			if (!Utils.isNetworkAvailable()) {
				Toast.makeText(Activity_Leave_ViewHistoryTabs.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
				this.cancel(true);
			} else {
				progressDialog = new ProgressDialog(Activity_Leave_ViewHistoryTabs.this);
				progressDialog.setMessage(getString(R.string.please_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			responseText = "";
			try {
				// Joins two decrypted strings as the request target, the second differing from the
				// pending loader's, and sends the encrypted employee id.
				response = ApiRequests.fetchEmployee(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("6Y54Xrq5WjOtjZwoiYdAXG5svwgJ$2Fn0V1LAjNfhTv08="), Utils.encrypt(LoginActivity.employeeId));
				// The payload arrives as text in the "d" field, either "3" or a JSON array.
				responseText = response.getString("d");
				// error code "3" is handled by Utils on the UI thread
				if (responseText.equalsIgnoreCase("3")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.handleSessionExpired(Activity_Leave_ViewHistoryTabs.this);
						}
					});
				} else {
					responseArray = new JSONArray(responseText);
					if (responseArray.getJSONObject(0).has("errorCode") && responseArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.handleSessionExpired(Activity_Leave_ViewHistoryTabs.this);
							}
						});
					}
				}
				// Clearing first keeps repeated runs from duplicating entries.
				approvedLeaves.clear();
				Log.d("Result", responseText);

				// When responseText was "3", this parse throws and the catch skips the loop,
				// leaving the cleared list empty.
				responseArray = new JSONArray(responseText);
				Log.d("Result", responseArray + "");
				for (int i = 0; i < responseArray.length(); i++) {
					JSONObject jsonObject = responseArray.getJSONObject(i);
					// Each element must carry all four keys. A missing key throws at that element,
					// and the entries added before it are kept.
					approvedLeaves.add(new ApprovedLeave(
							jsonObject.getString("sbType"),
							jsonObject.getString("startDate"),
							jsonObject.getString("endDate"),
							jsonObject.getString("errorCode")

					));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Views may only be touched on the main thread, so binding is posted there. An adapter
			// is built only when there are records.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView noRecord = findViewById(R.id.leave_list_error);
					if (approvedLeaves.size() > 0) {
						Log.d("Data", approvedLeaves.size() + "");
						approvedListView = findViewById(R.id.approved_listview);
						approvedAdapter = new LeaveHistoryAdapter(Activity_Leave_ViewHistoryTabs.this, approvedLeaves);
						approvedListView.setAdapter(approvedAdapter);
						noRecord.setText(approvedLeaves.size() == 1 ?
								"Total record: " + approvedLeaves.size() :
								"Total records: " + approvedLeaves.size()
						);
					} else noRecord.setText(R.string.no_record_found);
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the shared dialog. The UI runnable posted from doInBackground may run
			// before or after this.
			if (progressDialog.isShowing()) progressDialog.dismiss();
		}
	}

	/**
	 * Mirrors ApprovedLeaveLoader with a different request suffix, JSON keys, list and adapter.
	 */
	private class PendingLeaveLoader extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!Utils.isNetworkAvailable()) {
				Toast.makeText(Activity_Leave_ViewHistoryTabs.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
				this.cancel(true);
			} else {
				progressDialog = new ProgressDialog(Activity_Leave_ViewHistoryTabs.this);
				progressDialog.setMessage(getString(R.string.please_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			responseText = "";
			try {
				response = ApiRequests.fetchEmployee(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("5EqMAkF5Ty0jyZPBb5xP0A=="), Utils.encrypt(LoginActivity.employeeId));
				responseText = response.getString("d");
				// error code "3" is handled by Utils on the UI thread
				if (responseText.equalsIgnoreCase("3")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.handleSessionExpired(Activity_Leave_ViewHistoryTabs.this);
						}
					});
				} else {
					responseArray = new JSONArray(responseText);
					if (responseArray.getJSONObject(0).has("errorCode") && responseArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Utils.handleSessionExpired(Activity_Leave_ViewHistoryTabs.this);
							}
						});
					}
				}
				pendingLeaves.clear();

				Log.d("Result", responseText);

				responseArray = new JSONArray(responseText);
				Log.d("Result", responseArray + "");
				for (int i = 0; i < responseArray.length(); i++) {
					JSONObject jsonObject = responseArray.getJSONObject(i);
					// The keys are passed positionally to PendingLeave in the order pendingSbType,
					// pendingedate, pendingsdate.
					PendingLeave pendingLeave = new PendingLeave(
							jsonObject.getString("pendingSbType"),
							jsonObject.getString("pendingedate"),
							jsonObject.getString("pendingsdate")

					);
					pendingLeaves.add(pendingLeave);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The same empty-or-count logic as the approved loader, but bound to
			// pending_for_approval_listview.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TextView noRecord = findViewById(R.id.leave_list_error);
					if (pendingLeaves.size() > 0) {
						Log.d("Data", approvedLeaves.size() + "");
						pendingAdapter = new PendingLeaveAdapter(Activity_Leave_ViewHistoryTabs.this, pendingLeaves);
						pendingListView = findViewById(R.id.pending_for_approval_listview);
						pendingListView.setAdapter(pendingAdapter);
						noRecord.setText(pendingLeaves.size() == 1 ?
								"Total record: " + pendingLeaves.size() :
								"Total records: " + pendingLeaves.size()
						);
					} else noRecord.setText(R.string.no_record_found);
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the dialog created in this task's onPreExecute, which has replaced the shared
			// field if another loader set it earlier.
			if (progressDialog.isShowing()) progressDialog.dismiss();
		}
	}
}
