/*
 * Fetches the logged-in employee's travel records from a web service and lists them with a record
 * count. onCreate checks the "value" extra, binds an adapter to the shared travels list and starts
 * FetchTravelsTask. The task parses the JSON reply into a local list on a background thread, then
 * posts it to the UI thread, where travels is replaced and the adapter rebuilt. onResume removes a
 * record that Activity_Travel_Detail reports as COMPLETED. The fields responseBody and travels are
 * shared between the task callbacks and the activity.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.TravelListAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.TravelRecord;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    TextView recordCountText;
    ListView travelListView;

    String responseBody;
    Exception lastError = null;
    JSONObject responseObject;

    ArrayList<TravelRecord> travels = new ArrayList<>();
    /**
     * Counts empty results seen by onPostExecute; onCreate resets it to 0.
     */
    int emptyResponseCount = 0;

    TravelListAdapter travelAdapter;
    JSONArray travelsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SetActionBar Title
        Utils.setActionBarTitle(getString(R.string.approve_trips), TravelActivity.this);
        setContentView(R.layout.activity_travel_replica);
        emptyResponseCount = 0;

        // getExtras() must not be null. A missing "value" reads as false through getBoolean's
        // default and finishes the activity.
        Bundle extras = getIntent().getExtras();
        Boolean value = extras.getBoolean("value");
        if (!value) {

            finish();
        }
        recordCountText = findViewById(R.id.travel_list_error);
        travelListView = findViewById(R.id.travel_list_listview);

        // execute() runs onPreExecute right away on this thread, so the dialog or the no-network
        // toast comes first. Results arrive later through the UI thread, after the adapter below
        // is attached.
        new FetchTravelsTask().execute();
        travelAdapter = new TravelListAdapter(this, travels);
        travelListView.setAdapter(travelAdapter);

    }

    @Override
    protected void onResume() {

        super.onResume();
        try {
            // The detail screen's static status and processedWid decide this. Only the first
            // record whose wid matches, ignoring case, is removed. A null status throws inside the
            // try and is only printed.
            if (Activity_Travel_Detail.status.equalsIgnoreCase("COMPLETED")) {
                //remove data from view
                for (int i = 0; i < travels.size(); i++) {
                    if (travels.get(i).wid.equalsIgnoreCase(Activity_Travel_Detail.processedWid)) {
                        travels.remove(i);
                        break;
                    }
                }

                travelAdapter = new TravelListAdapter(this, travels);
                travelListView.setAdapter(travelAdapter);
                // One record gives "Total record: 1", three give "Total records: 3".
                recordCountText.setText(travels.size() == 1 ? ("Total record: " + travels.size()) : ("Total records: " + travels.size()));

            }
            //check if activity finish with complete status
            //if yes then remove item from list and notify adapter
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FetchTravelsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task cancelled here gets onCancelled instead of onPostExecute, so nothing later
            // touches the dialog that was never created.
            if (Utils.isNetworkAvailable()) {
                //show progress
                progressDialog = new ProgressDialog(TravelActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                Toast.makeText(TravelActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                this.cancel(true);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Reset first so that onPostExecute compares a non-null string even when the request
            // throws before responseBody is assigned.
            responseBody = "";
            // Filled here and handed to the list on the UI thread, where the adapter reads it.
            final ArrayList<TravelRecord> fetched = new ArrayList<>();
            try {
                // The service address is made by decrypting two stored strings and joining them.
                String address = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
                        "$2BrHGICOn9Q==") + new Utils().decryptString("mzf28EHBKWH$2Faks$2Bb50jQg==");
                responseObject = ApiRequests.fetchEmployeeNo(address, Utils.encodeString(LoginActivity.employeeId));
                responseBody = responseObject.getString("d");
                // Neither session check stops processing. A body of "3" next fails to parse as a
                // JSON array at the re-parse below and ends in the catch with no records.
                if (responseBody.equalsIgnoreCase("3")) {
                    //session expired
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(TravelActivity.this);
                        }
                    });
                } else {
                    travelsArray = new JSONArray(responseBody);
                    // On an empty array "[]", getJSONObject(0) throws JSONException, so the catch
                    // runs and no records are shown.
                    if (travelsArray.getJSONObject(0).has("errorCode")) {
                        String errorCode = travelsArray.getJSONObject(0).getString("errorCode");
                        if (errorCode.equalsIgnoreCase("3")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.showSessionExpiredDialog(TravelActivity.this);
                                }
                            });
                        }
                    }
                }

                Log.d("Result", responseBody);
                travelsArray = new JSONArray(responseBody);
                Log.d("Result", travelsArray + "");
                // Each element needs all nine keys, with the proponent taken from "ENAME". A
                // missing key throws and ends the loop, but records already added to fetched are
                // kept and still shown.
                for (int i = 0; i < travelsArray.length(); i++) {

                    JSONObject object = travelsArray.getJSONObject(i);
                    String wid = object.getString("wid");
                    String wcd = object.getString("wcd");
                    String trip_number = object.getString("trip_number");
                    String epi = object.getString("epi");
                    String designation = object.getString("designation");
                    String approver = object.getString("approver");
                    String cost = object.getString("cost");
                    String description = object.getString("description");
                    String proponent = object.getString("ENAME");
                    TravelRecord record = new TravelRecord(wid, wcd, trip_number, epi, designation, approver, cost, description, proponent);
                    fetched.add(record);
                }

            } catch (Exception e) {
                e.printStackTrace();
                lastError = e;
            }
            // Runs after both success and failure, so the list is replaced every time. The
            // Runnable is queued on the main thread before onPostExecute, so onPostExecute sees
            // the new travels size.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    travels.clear();
                    travels.addAll(fetched);
                    if (travels.size() > 0) {
                        Log.d("Data", travels.size() + "");
                        recordCountText.setText(travels.size() == 1 ? ("Total record: " + travels.size()) : ("Total records: " + travels.size()));
                        travelAdapter = new TravelListAdapter(TravelActivity.this, travels);
                        travelListView.setAdapter(travelAdapter);
                    } else {
                        recordCountText.setText(R.string.no_record_found);
                    }
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs only for a task that was not cancelled, and onPreExecute always
            // creates the dialog for such a task.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Matches only that exact message text. Such a body also fails the JSON array parse,
            // which leaves travels empty.
            if (responseBody.equalsIgnoreCase("No approveLeavesList found.")) {
                //no record found
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                recordCountText.setText(R.string.no_record_found);
            } else {
                // Passes while the counter is 0 or 1, so after two empty results the counter stops
                // at 2 and this branch no longer runs.
                if (travels.size() == 0 && emptyResponseCount <= 1) {
                    // counts empty responses
                    emptyResponseCount++;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    recordCountText.setText(R.string.no_record_found);
                }
            }

        }
    }
}
