/*
 * Shows leave requests for the employee id held by LoginActivity in two tabs: one lists them, the
 * other lets several be approved at once. On each resume LoadLeavesTask fetches the rows in the
 * background, parses the JSON array into TicketForm objects and swaps them into the shared leaves
 * list on the UI thread, where LeaveListAdapter and LeaveSelectionAdapter both read it. The two
 * bulk buttons start ApproveLeavesTask, which posts the chosen names and, on a completed reply,
 * removes the submitted rows from that same list. Both tasks share the progress dialog field, the
 * response fields and a network check in onPreExecute, and a reply code of "3" brings up the
 * session-expired dialog.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.LeaveListAdapter;
import com.dalvelio.ess.vibe.adapter.LeaveSelectionAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.TicketForm;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveApprovalTabActivity extends AppCompatActivity implements View.OnClickListener {

    public TabHost tabHost;
    TabHost.TabSpec tabSpec;

    ProgressDialog progressDialog;
    /**
     * The one list both adapters show. It is only cleared, refilled or trimmed in place, never
     * reassigned, so adapters built on it see its changes once notifyDataSetChanged is called.
     */
    ArrayList<TicketForm> leaves = new ArrayList<>();
    JSONArray leaveArray;
    JSONObject responseJson;
    String responseText;
    /**
     * Counts reloads started after an empty result. It is reset only in onCreate, so it carries
     * over between the loads started by later resumes.
     */
    int retryCount = 0;
    /**
     * Static, so the last approval reply's values outlive this activity instance; they are written
     * only by ApproveLeavesTask.
     */
    public static String approvalStatus, returnCode;
    /**
     * Set by LoadLeavesTask when its request or parsing threw; onPostExecute uses it to choose
     * between a connection message and a no-records message.
     */
    Exception lastException;

    TextView errorText;
    ListView individualListView, bulkListView;
    LeaveListAdapter individualAdapter;
    LeaveSelectionAdapter bulkAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_bulk_btn_btn_approve_all:
                // Every row is marked as submitted before the selection is checked. If the check
                // fails, the flags are cleared again, so that no later approval takes the rows.
                for (TicketForm t : leaves) {
                    t.setSubmitted(true);
                }

                if (bulkAdapter == null || bulkAdapter.joinSelectedNames().isEmpty()) {
                    for (TicketForm t : leaves) {
                        t.setSubmitted(false);
                    }
                    // show error
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LeaveApprovalTabActivity.this);
                    alertDialog.setTitle("Required");
                    alertDialog.setMessage("No record selected for approval");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
                }

                // true makes ApproveLeavesTask send joinSelectedNames; the submitted flags set
                // above decide which rows are removed after a completed reply.
                new ApproveLeavesTask().execute(true);
                break;
            case R.id.leave_bulk_btn_approve_selected:
                // This path does not touch the submitted flags, so after a completed reply only
                // rows already flagged submitted are removed.
                if (bulkAdapter == null || bulkAdapter.joinAllSelectedNames().isEmpty()) {
                    // show error
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LeaveApprovalTabActivity.this);
                    alertDialog.setTitle("Required");
                    alertDialog.setMessage("Please select at least one record");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    break;
                }

                // false makes ApproveLeavesTask send joinAllSelectedNames instead.
                new ApproveLeavesTask().execute(false);
                break;

            case R.id.test:
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle("Approve Leaves", this);
        setContentView(R.layout.activity_leave_approval_tab);

        // Must run before the tab widget is used at the end of this method, which reads the second
        // tab added there.
        setupTabs();
        retryCount = 0;

        findViewById(R.id.leave_bulk_btn_btn_approve_all).setOnClickListener(LeaveApprovalTabActivity.this);
        findViewById(R.id.leave_bulk_btn_approve_selected).setOnClickListener(LeaveApprovalTabActivity.this);

        errorText = (TextView) findViewById(R.id.leave_list_error);
        individualListView = (ListView) findViewById(R.id.leaves_approval_listview);
        bulkListView = (ListView) findViewById(R.id.bulk_leaves_approval_listview);
        // The list is still empty here; building the adapter now means onTabChanged and the empty
        // branch of LoadLeavesTask always find a non-null individualAdapter.
        individualAdapter = new LeaveListAdapter(this, leaves);
        individualListView.setAdapter(individualAdapter);

        // Index 1 is the Bulk tab, added second in setupTabs. This marks only that tab's view as
        // selected and does not switch the current tab.
        tabHost.getTabWidget().getChildTabViewAt(1).setSelected(true);
        Utils.dimUnselectedTabs(tabHost);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each resume reloads from the server and replaces the rows shown before.
            new LoadLeavesTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoadLeavesTask extends AsyncTask<Void, Void, Void> {
        /**
         * This run's rows, null until a response is read. They replace the shared list's contents
         * on the UI thread, where the adapters read it.
         */
        ArrayList<TicketForm> rows;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset first so that onPostExecute sees an empty string and no error, and not stale
            // earlier values, when the request throws before "d" is read.
            responseText = "";
            lastException = null;
            try {
                // The base address is decrypted by Utils and the employee id encoded before the
                // request; the reply carries its payload as a string under "d".
                responseJson = ApiRequests.fetchEmployee(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + "/LeaveCheck", Utils.encodeString(LoginActivity.employeeId));
                responseText = responseJson.getString("d");
                // The list is replaced only after a response has been parsed. A failed request
                // therefore keeps the earlier rows on screen.
                rows = new ArrayList<>();
                Log.d("Result", responseText);
                if (responseText.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(LeaveApprovalTabActivity.this);
                        }
                    });
                } else {
                    leaveArray = new JSONArray(responseText);

                    // Only the first element is checked for an errorCode of "3". The dialog is
                    // posted, but parsing still goes on below.
                    if (leaveArray.getJSONObject(0).has("errorCode") &&
                            leaveArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showSessionExpiredDialog(LeaveApprovalTabActivity.this);
                            }
                        });
                    }
                }

                // For a "d" of "3", or a plain message such as "Request object response is null.",
                // this parse throws. The catch then records lastException while rows is already an
                // empty list, so the list on screen is cleared.
                leaveArray = new JSONArray(responseText);

                Log.d("Result", "" + leaveArray);
                for (int i = 0; i < leaveArray.length(); i++) {
                    JSONObject jsonData = leaveArray.getJSONObject(i);
                    // Every key read here must be present; one missing key throws and ends the
                    // loop, and rows then holds only the elements read before it, which still
                    // replace the list.
                    rows.add(new TicketForm(
                            jsonData.getString("name"),
                            jsonData.getString("emp_no"),
                            jsonData.getString("wtext"),
                            jsonData.getString("ltype"),
                            jsonData.getString("wcd"),
                            jsonData.getString("edate"),
                            jsonData.getString("wid"),
                            jsonData.getString("approver"),
                            jsonData.getString("designation"),
                            jsonData.getString("cal"),
                            jsonData.getString("sdate"),
                            jsonData.getString("leave1"),
                            "",
                            "",
                            jsonData.getString("leave2"),
                            "",
                            "",
                            jsonData.getString("leave3"),
                            "",
                            ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
                lastException = e;
            }
            // Posted before doInBackground returns, so on the main thread it runs ahead of
            // onPostExecute, which then sees the updated leaves.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rows != null) {
                        leaves.clear();
                        leaves.addAll(rows);
                    }
                    // Each non-empty load builds fresh adapters and shows the bulk controls, so
                    // bulkAdapter stays null until the first load that returns rows.
                    if (leaves.size() > 0) {
                        Log.d("Data", leaves.size() + "");
                        individualAdapter = new LeaveListAdapter(LeaveApprovalTabActivity.this, leaves);
                        individualListView.setAdapter(individualAdapter);
                        // Example: 1 row gives "Total record: 1", 3 rows give "Total records: 3".
                        errorText.setText((leaves.size() == 1 ? "Total record: " : "Total records: ") + leaves.size());

                        bulkAdapter = new LeaveSelectionAdapter(LeaveApprovalTabActivity.this, leaves);
                        bulkListView.setAdapter(bulkAdapter);
                        View bulkApprovalChild = findViewById(R.id.rlBulkApprovalChild);
                        bulkApprovalChild.setVisibility(View.VISIBLE);
                    } else {
                        View bulkApprovalChild = findViewById(R.id.rlBulkApprovalChild);
                        // When nothing is pending, the bulk buttons are hidden. The earlier
                        // adapters stay in place and are told that the list is now empty.
                        bulkApprovalChild.setVisibility(View.GONE);
                        individualAdapter.notifyDataSetChanged();
                        if (bulkAdapter != null)
                            bulkAdapter.notifyDataSetChanged();
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A task cancelled in onPreExecute gets onCancelled instead of this method, so the
            // dialog created there exists here.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The session-expired dialog was already posted, so no other message is shown.
            if (responseText.equalsIgnoreCase("3"))
                return;
            if (responseText.equalsIgnoreCase("Request object response is null.")) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                errorText.setText(R.string.no_record_found);
            } else if (leaves.size() == 0 && retryCount <= 1) {
                retryCount += 1;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                new LoadLeavesTask().execute();
                // Set after the reload starts, this text stays until the new task's result
                // replaces it.
                errorText.setText(getString(R.string.please_wait));
            } else if (leaves.size() == 0) {
                // The last try found nothing either.
                errorText.setText(lastException != null ? R.string.please_check_your_internet_connection : R.string.no_record_found);
            } else if (lastException != null) {
                // The load failed after some rows, which stay listed.
                Toast.makeText(LeaveApprovalTabActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a network the task is cancelled before doInBackground runs, so no request is
            // made and the list stays as it was.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(LeaveApprovalTabActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(LeaveApprovalTabActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    private class ApproveLeavesTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            // params[0] comes from onClick: true for approve-all, false for approve-selected.
            final boolean approveAll = params[0];
            // Cleared so that a request that fails does not leave the previous status in this
            // static field.
            approvalStatus = null;
            try {
                if (approveAll) {
                    // The approver comes from the first row, so leaves must hold at least one row
                    // when this runs.
                    responseJson = ApiRequests.submitBulkDecision(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + "/leaveApproveBulk", bulkAdapter.joinSelectedNames(), Utils.encodeString(leaves.get(0).approver), Utils.encodeString("0001"));
                } else {
                    responseJson = ApiRequests.submitBulkDecision(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + "/leaveApproveBulk", bulkAdapter.joinAllSelectedNames(), Utils.encodeString(leaves.get(0).approver), Utils.encodeString("0001"));
                }
                // The "d" string is itself a JSON object with status and return_code; a reply that
                // is not JSON throws here and is only logged.
                final String response = responseJson.getString("d");
                responseJson = new JSONObject(response);
                approvalStatus = responseJson.getString("status");
                returnCode = responseJson.getString("return_code");
                if (returnCode.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(LeaveApprovalTabActivity.this);
                        }
                    });
                }
                // Only return_code "0" together with status "COMPLETED" counts as success, and
                // then every row flagged submitted is removed.
                if (returnCode.equalsIgnoreCase("0") && approvalStatus.equalsIgnoreCase("COMPLETED")) {
                    final ArrayList<TicketForm> dataToBeRemoved = new ArrayList<>();
                    for (TicketForm t : leaves) {
                        if (t.submitted)
                            dataToBeRemoved.add(t);
                    }
                    // The list is modified on the UI thread, where both adapters read it, and both
                    // are notified.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            leaves.removeAll(dataToBeRemoved);
                            individualAdapter.notifyDataSetChanged();
                            bulkAdapter.notifyDataSetChanged();
                            errorText.setText((leaves.size() == 1 ? "Total record: " : "Total records: ") + leaves.size());
                            Toast.makeText(LeaveApprovalTabActivity.this, R.string.approved_successfully, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (response != null && !response.equalsIgnoreCase("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LeaveApprovalTabActivity.this, response, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                Log.d("Result", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An exception in doInBackground is only logged, so on such a failure the dialog
            // closes with no message.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(LeaveApprovalTabActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(LeaveApprovalTabActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    public void setupTabs() {
        // Looks up the TabHost from the content view, so setContentView must come first; setup()
        // is required before tabs are added when the host is not inside a TabActivity.
        tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setup();
        tabHost.getTabWidget().setBackgroundColor(Color.parseColor("#5F7C8A"));

        // The tags "Individual" and "Bulk" are the strings matched by the switch in onTabChanged.
        tabSpec = tabHost.newTabSpec("Individual");
        tabSpec.setContent(R.id.rlLeavesForApproval);
        tabSpec.setIndicator("Individual");
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("Bulk");
        tabSpec.setContent(R.id.rlBulkLeavesApproval);
        tabSpec.setIndicator("Bulk");
        tabHost.addTab(tabSpec);

        // Styles each tab's title view, which relies on the default indicator layout holding
        // android.R.id.title.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#ffffff"));
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.default_light_green));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);
            tv.setGravity(Gravity.CENTER);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // individualAdapter is set in onCreate, so only the Bulk case can start a load
                // here, and only until a load has built bulkAdapter.
                switch (tabId) {
                    case "Individual":
                        if (individualAdapter == null)
                            new LoadLeavesTask().execute();

                        if (leaves.size() > 0) {
                            errorText.setText((leaves.size() == 1 ? "Total record: " : "Total records: ") + leaves.size());
                        }
                        break;
                    case "Bulk":
                        if (bulkAdapter == null)
                            new LoadLeavesTask().execute();

                        if (leaves.size() > 0) {
                            errorText.setText((leaves.size() == 1 ? "Total record: " : "Total records: ") + leaves.size());
                        }
                        break;
                }
                // Runs after every tab change so that the dimming follows the newly selected tab.
                Utils.dimUnselectedTabs(tabHost);
            }
        });
    }
}
