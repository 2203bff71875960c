/*
 * Lists the logged-in employee's medical reports. onCreate either opens the Wi-Fi picker when
 * offline or starts FetchReportsTask, then attaches MedicalReportAdapter to the RecyclerView. The
 * task fetches records for the encrypted employee id and keeps the entries that have all five
 * expected keys as ContactInfo objects. On the UI thread it then reverses the list, hands it to
 * the adapter and shows the count. An errorCode of "3" in the first entry is passed to
 * Utils.handleAuthError.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.MedicalReportAdapter;
import com.dalvelio.ess.vibe.setting.Utils;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicalReportsActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    MedicalReportAdapter adapter;

    /**
     * Filled on the background thread and read on the UI thread only through the Runnable posted
     * after the loop ends.
     */
    ArrayList<ContactInfo> reports = new ArrayList<>();

    ProgressDialog progressDialog;
    String resultString;
    JSONObject response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.medical_report),this);

        setContentView(R.layout.activity_medical_reports);

        recyclerView = findViewById(R.id.rvMedicalReports);

        // With no connection the Wi-Fi picker opens and no fetch runs; the adapter is still
        // attached, so the list stays empty.
        if (!Utils.isInternetAvailable()) {

            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));

            Toast.makeText(MedicalReportsActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();


        } else {

            // The task starts before the adapter exists, but results reach the adapter only
            // through a UI-thread Runnable, which cannot run until onCreate has returned.
            new FetchReportsTask().execute();

        }

        adapter = new MedicalReportAdapter(MedicalReportsActivity.this);

        recyclerView.addItemDecoration(new DividerItemDecoration(MedicalReportsActivity.this, LinearLayoutManager.VERTICAL));

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(MedicalReportsActivity.this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
    }

    private class FetchReportsTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Connectivity is checked again because it can change between onCreate and execution;
            // cancelling here skips doInBackground and onPostExecute.
            if (!Utils.isInternetAvailable()) {

                Toast.makeText(MedicalReportsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

                this.cancel(true);

            } else {

                progressDialog = new ProgressDialog(MedicalReportsActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();

            }
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            if (progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Reset so that a failed request leaves an empty string rather than an earlier reply.
            resultString = "";

            try {

                // The address is the concatenation of two strings passed through Utils.decrypt,
                // and the employee id is sent after Utils.encrypt.
                response = ApiRequests.fetchEmployeeRecord(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" +
                        "$2BrHGICOn9Q==") + new Utils().decrypt("1BeIKFcOW79fdmTabiKcQusjR$2FsVi0X3dYunC80tFFQ="),
                        Utils.encrypt(LoginActivity.employeeId));

                resultString = response.getString("d");

                Log.d("Result", resultString);

                JSONArray reportsArray = new JSONArray(resultString);

                // The length check keeps getJSONObject(0) from throwing on an empty array. An auth
                // error triggers handleAuthError, but the loop below still runs.
                if(reportsArray.length() > 0 && reportsArray.getJSONObject(0).has("errorCode") &&
                        reportsArray.getJSONObject(0).getString("errorCode") != null &&
                        reportsArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleAuthError(MedicalReportsActivity.this);
                        }
                    });
                }

                Log.d("Result", "" + reportsArray);

                for (int i = 0; i < reportsArray.length(); i++) {

                    JSONObject object = reportsArray.getJSONObject(i);

                    // Entries missing any of the five keys are skipped without notice; errorCode
                    // is required and stored as the fifth ContactInfo argument.
                    if (object.has("slipNo") && object.has("patName")
                            && object.has("begineDate") && object.has("endDate")
                            && object.has("errorCode")) {

                        ContactInfo report = new ContactInfo(object.getString("slipNo"),
                                object.getString("patName"),
                                object.getString("begineDate"),
                                object.getString("endDate"),
                                object.getString("errorCode"));

                        reports.add(report);
                    }
                }

            } catch (Exception e) {

                // An exception stops the parsing, but the Runnable below still runs and shows
                // whatever reports were added before the failure.
                e.printStackTrace();
            }

            MedicalReportsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // An empty list leaves the adapter and the count text untouched.
                    if (reports.size() > 0) {

                        // newest reports first
                        Collections.reverse(reports);

                        // The label follows the size: one report gives "Total record: 1", and
                        // three give "Total records: 3".
                        adapter.addReports(reports);

                        ((TextView)findViewById(R.id.tvTotalReport)).setText((reports.size() == 1 ? "Total record: " : "Total records: ") + reports.size());
                    }
                }
            });
            return null;
        }
    }
}
