/*
 * Loads and shows the signed-in employee's leave balances and pending leave requests. onCreate
 * binds the views with all four balance sections hidden and finishes at once unless the intent's
 * "value" extra is true. Offline, it opens the Wi-Fi picker; otherwise it starts LoadQuotaTask.
 * The task sends two requests in sequence from doInBackground. Each balance entry is posted to the
 * UI thread and fills whichever sections its LeaveText matches, and the pending entries become
 * PendingLeave items for a new list adapter. A reply of "3" means the session expired and is
 * handed to Utils.handleSessionExpired on the UI thread.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.PendingLeaveSimpleAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.PendingLeave;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Leave_ViewQuota extends  androidx.appcompat.app.AppCompatActivity {

    /**
     * Titles, quotas ("Number") and deductions for the four sections, written only by the
     * UI-thread runnables that the quota loop posts.
     */
    public TextView sickLeaveTitle, sickLeaveQuota,sickLeaveDeduction,annualLeaveTitle,annualLeaveQuota,
            annualLeaveDeduction,casualLeaveTitle,casualLeaveQuota,casualLeaveDeduction,previousLeaveTitle,
            previousLeaveQuota,previousLeaveDeduction;

    /**
     * Hidden in bindViews; a section becomes visible only when the quota reply holds an entry
     * whose LeaveText matches it.
     */
    public LinearLayout sickLayout,annualLayout,casualLayout,previousLayout;

    /**
     * Reused by both requests in doInBackground, so after the task it holds the second reply.
     */
    JSONObject responseObject;
    JSONArray pendingArray;
    String responseData;

    ProgressDialog progressDialog;
    ListView leaveListView;
    PendingLeaveSimpleAdapter leaveAdapter;

    /**
     * Starts empty and is handed to the first adapter in onCreate.
     */
    ArrayList<PendingLeave> pendingLeaves = new ArrayList<PendingLeave>();

    private void initState() {
    }

    /**
     * Show quota minus deduction after each is cut to an int, e.g. "20.0" and "5.5" become 20 - 5
     * = 15.
     */
    private TextView sickAvailableView,casualAvailableView, annualAvailableView;
    /**
     * Set only on the UI thread, when a Casual entry is handled, and never reset; once true, each
     * later runnable renames the annual title.
     */
    private boolean hasCasualLeave = false;

    private void bindViews() {
        TextView header = (TextView) findViewById(R.id.leave_viewquota_text_Header);

        sickLeaveTitle = (TextView) findViewById(R.id.leave_viewquota_text_sickleave);
        sickLeaveQuota = (TextView) findViewById(R.id.leave_viewquota_text_sickleavequota);
        sickLeaveDeduction = (TextView) findViewById(R.id.leave_viewquota_text_sickleavededuction);
        annualLeaveTitle = (TextView) findViewById(R.id.leave_viewquota_text_annualleave);
        annualLeaveQuota = (TextView) findViewById(R.id.leave_viewquota_text_annualleavequota);
        annualLeaveDeduction = (TextView) findViewById(R.id.leave_viewquota_text_annualleavededuction);
        casualLeaveTitle = (TextView) findViewById(R.id.leave_viewquota_text_casualleave);
        casualLeaveQuota = (TextView) findViewById(R.id.leave_viewquota_text_casualleavequota);
        casualLeaveDeduction = (TextView) findViewById(R.id.leave_viewquota_text_casualleavededuction);
        previousLeaveTitle = (TextView) findViewById(R.id.leave_viewquota_text_previousleave);
        previousLeaveQuota = (TextView) findViewById(R.id.leave_viewquota_text_previousleavequota);
        previousLeaveDeduction = (TextView) findViewById(R.id.leave_viewquota_text_previousleavededuction);

        // sections stay hidden until their quota arrives
        sickLayout = (LinearLayout) findViewById(R.id.main_sick);
        sickLayout.setVisibility(View.GONE);
        annualLayout = (LinearLayout) findViewById(R.id.main_annual);
        annualLayout.setVisibility(View.GONE);
        casualLayout = (LinearLayout) findViewById(R.id.main_casual);
        casualLayout.setVisibility(View.GONE);
        previousLayout = (LinearLayout) findViewById(R.id.main_previous);
        previousLayout.setVisibility(View.GONE);

         casualAvailableView = (TextView)findViewById(R.id.leave_viewquota_text_casualleave_available );
         annualAvailableView = (TextView)findViewById(R.id.leave_viewquota_text_anualleave_available);
         sickAvailableView = (TextView)findViewById(R.id.leave_viewquota_text_sickleave_available);
    }

    private void initLayout() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setActionBarTitle(getString(R.string.leave_qouta), this);

        setContentView(R.layout.activity_leave_viewquota_replica);

        bindViews();
        initState();
        initLayout();

        // Callers must pass a boolean "value" extra. When it is false the screen finishes before
        // anything is loaded.
        Bundle bundle = getIntent().getExtras();
        // Bundle.getBoolean returns false for an absent key, so a missing extra also closes the
        // screen.
        Boolean sessionCheck = bundle.getBoolean("value");
        if(!sessionCheck) {
            finish();
            return;
        }

        leaveListView = (ListView) findViewById(R.id.leave_viewquota_listview);

        // Offline, no task runs, so every section stays hidden and the list stays empty.
        if(!Utils.isNetworkAvailable())
        {
            Intent wifiSettingsIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(wifiSettingsIntent);
            Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        }
        else {
            LoadQuotaTask loadQuotaTask = new LoadQuotaTask();
            loadQuotaTask.execute();
        }

        // Runnables the task posts with runOnUiThread queue behind this still-running onCreate, so
        // this adapter is attached before any replacement from the task.
        leaveAdapter = new PendingLeaveSimpleAdapter(this, pendingLeaves);
        leaveListView.setAdapter(leaveAdapter);


    }


    private class LoadQuotaTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A second check at task start; cancelling here makes AsyncTask call onCancelled
            // instead of onPostExecute, so no dialog is shown or dismissed.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(Activity_Leave_ViewQuota.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                this.cancel(true);
            } else {
                progressDialog = new ProgressDialog(Activity_Leave_ViewQuota.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The endpoint is built from two decrypted parts, and the employee id is sent
                // encrypted.
                responseObject = ApiRequests.fetchPnoDetails(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") +
                        new Utils().decrypt("c9B$2FhToB4bHdtBBi5Aadlri3AjAxv$2BvfUytiy$2FYYxps=") ,Utils.encrypt(LoginActivity.employeeId));

                // "d" holds either the session code "3" or the text of a JSON array of balance
                // entries.
                final String leaveResult = responseObject.getString("d");
                JSONArray leaveArray;
                JSONObject leaveObject;
                // On "3", the session handler is posted and execution goes on to the parse below,
                // which throws on "3" and lands in the outer catch, so the loop is skipped.
                if(leaveResult.equalsIgnoreCase("3")){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleSessionExpired(Activity_Leave_ViewQuota.this);
                        }
                    });
                }
                leaveArray = new JSONArray(leaveResult);


                for (int i = 0; i < leaveArray.length(); i++) {
                    // Final so the runnable can capture it; each entry gets its own runnable,
                    // posted in array order.
                    final JSONObject object = leaveArray.getJSONObject(i);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                String leaveType = object.getString("LeaveText").trim();
                                // Parsed as a double and then truncated, e.g. "7.5" gives 7.
                                int totalLeave = (int) Double.parseDouble(object.getString("Number").toString());
                                int deducLeave = (int) Double.parseDouble(object.getString("Deduction").toString());



                                    // The keyword checks are separate, case-sensitive contains
                                    // tests, so a LeaveText holding two keywords fills two
                                    // sections.
                                    if (leaveType.contains("Annual")) {

                                        annualLayout.setVisibility(View.VISIBLE);

                                        annualLeaveTitle.setText("#MyHolidays ");
                                        annualLeaveQuota.setText("" + totalLeave);
                                        annualLeaveDeduction.setText("" + deducLeave);
                                        annualAvailableView.setText(""+(totalLeave - deducLeave));

                                    }
                                    if (leaveType.contains("Sick")) {

                                        sickLayout.setVisibility(View.VISIBLE);

                                        sickLeaveTitle.setText("#MySick Leave        ");
                                        sickLeaveQuota.setText("" + totalLeave);
                                        sickLeaveDeduction.setText("" + deducLeave);
                                        sickAvailableView.setText(""+(totalLeave - deducLeave));

                                    }
                                    if (leaveType.contains("Casual")) {

                                    // Set before the check below, so the Casual entry's own
                                    // runnable already renames the annual title.
                                    hasCasualLeave = true;

                                    casualLayout.setVisibility(View.VISIBLE);

                                    casualLeaveTitle.setText(leaveType+"  ");
                                    casualLeaveQuota.setText("" + (totalLeave ));
                                    casualLeaveDeduction.setText("" + deducLeave);
                                    casualAvailableView.setText(""+(totalLeave - deducLeave));
                                    casualLeaveTitle.setText("#MyCasual Leave");

                                    }
                                    if (leaveType.contains("Previous")) {

                                         previousLayout.setVisibility(View.VISIBLE);
                                        previousLeaveTitle.setText(leaveType);
                                        previousLeaveQuota.setText("" + (totalLeave));
                                        // The deduction is padded by quota width: a quota under
                                        // 100 gets five leading spaces, e.g. 30 and 4 give "
                                        // 4"; a quota of 100 or more gets two.
                                        if(totalLeave<100){
                                            previousLeaveDeduction.setText("     "+ deducLeave);}
                                        else {

                                            previousLeaveDeduction.setText("  "+ deducLeave);
                                        }

                                    }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Runs after each entry's own handling, even after a JSONException. If
                            // any Casual entry exists, an Annual entry handled later is renamed
                            // right after it sets "#MyHolidays ", so the annual title ends as
                            // "#MyAnnual Leave" whatever the order.
                            if(hasCasualLeave)

                            {
                                // This id is the same view as annualLeaveTitle.
                                TextView title =(TextView)findViewById(R.id.leave_viewquota_text_annualleave);
                                title.setText("#MyAnnual Leave");
                            }

                        }
                    });

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }


            // Cleared so a failing second request leaves the field empty, not the first reply's
            // text.
            responseData = "";

            try {

                // The second request fetches pending leave requests, using the same base part and
                // a different suffix.
                responseObject = ApiRequests.fetchEmployee(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("5EqMAkF5Ty0jyZPBb5xP0A==") ,Utils.encrypt(LoginActivity.employeeId));
                responseData = responseObject.getString("d");
                    // A new list, filled here on the worker thread; the adapter from onCreate keeps
                    // the old one, and the new list gets its own adapter on the UI thread below.
                    pendingLeaves = new ArrayList<PendingLeave>();

                    // After "3", execution still reaches the parse below, which throws, so the
                    // list stays empty.
                    if (responseData.equalsIgnoreCase("3")){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.handleSessionExpired(Activity_Leave_ViewQuota.this);
                            }
                        });
                    }
                    else {

                        pendingArray = new JSONArray(responseData);
                        // An empty array makes getJSONObject(0) throw, which lands in the catch
                        // with no pending entries.
                        if (pendingArray.getJSONObject(0).has("errorCode")) {
                            if (pendingArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.handleSessionExpired(Activity_Leave_ViewQuota.this);
                                    }
                                });
                            }
                        }
                    }

                    Log.d("Result", responseData);
                    pendingArray = new JSONArray(responseData);
                    Log.d("Result", "" + pendingArray);

                    JSONObject leaveJSONObject;

                    for (int c = 0; c < pendingArray.length(); c++) {

                        leaveJSONObject = pendingArray.getJSONObject(c);

                        // Arguments go in the order type, end date, start date. A missing key
                        // throws and stops the loop, keeping the entries already added.
                        pendingLeaves.add(new PendingLeave(leaveJSONObject.getString("pendingSbType"), leaveJSONObject.getString("pendingedate"),
                                leaveJSONObject.getString("pendingsdate")));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            // Posted whatever the outcome; only a non-empty list replaces the adapter, so a failed
            // or empty reply leaves onCreate's adapter and its empty list in place.
            runOnUiThread(new Runnable() {
                public void run() {
                        if(pendingLeaves.size() > 0) {
                            Log.d("Data", "" + pendingLeaves.size());
                            leaveAdapter = new PendingLeaveSimpleAdapter(Activity_Leave_ViewQuota.this, pendingLeaves);
                            leaveListView.setAdapter(leaveAdapter);
                        }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Posted to the main thread after every runnable that doInBackground queued, so the
            // dialog closes once the sections and the list are updated.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

}
