package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.SalaryAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.LabelValue;
import com.dalvelio.ess.vibe.api.SlipRecord;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Asks for the OPD slip of the dependent confirmed in DependentsActivity (extras RelCode and
 * RelText) and shows the slip that comes back as label and value rows. The request is made once,
 * on creation, so returning to the screen does not ask for a second slip.
 */
public class OPDSlipActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    JSONObject response;
    String data;
    /**
     * Filled in doInBackground and handed to the adapter in onPostExecute; AsyncTask runs these in
     * that order, so the adapter sees every row added.
     */
    ArrayList<LabelValue> rows = new ArrayList<>();
    RecyclerView recyclerView;
    SalaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenTitle(getString(R.string.generate_opd_slip), OPDSlipActivity.this);

        setContentView(R.layout.activity_opd_slip);

        recyclerView = findViewById(R.id.rvOPDSlip);
        adapter = new SalaryAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // With no network the Wi-Fi picker opens and no request is made; the slip list stays empty
        // and is not retried on return.
        if (!Utils.isNetworkAvailable()) {
            startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            Toast.makeText(OPDSlipActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else {
            new GenerateSlipTask().execute();
        }
    }

    /**
     * onPreExecute shows a blocking dialog, doInBackground posts the request and builds rows, and
     * onPostExecute closes the dialog and shows them.
     */
    private class GenerateSlipTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here means AsyncTask calls onCancelled instead of onPostExecute, so the
            // dialog, never created on this branch, is never touched.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(OPDSlipActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                this.cancel(true);
            } else {
                progressDialog = new ProgressDialog(OPDSlipActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                // The user cannot dismiss the dialog; only onPostExecute closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset so the log below shows "" when no answer was read.
            data = "";
            try {
                // submitRelation encodes the employee id itself (PNo).
                response = ApiRequests.submitRelation(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" + "$2BrHGICOn9Q==") + "/GenerateOPDSlip",
                        LoginActivity.employeeId, getIntent().getStringExtra("RelCode"), getIntent().getStringExtra("RelText"));

                // An answer without "d" throws here, which skips every row and leaves the list
                // empty.
                data = response.getString("d");

                // "3" is the server's session error code; the parse below then fails and is caught.
                if (data.equalsIgnoreCase("3")) {
                    // Posted to the main thread, since this runs in the background task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleErrorResponse(OPDSlipActivity.this);
                        }
                    });
                }
                Log.d("Result", data);

                // An empty "d" parses to null and the first getter throws, caught below. Any parse
                // failure happens before the first add, so parsing gives all ten rows or none.
                SlipRecord slip = new Gson().fromJson(data, SlipRecord.class);
                rows.add(new LabelValue("Slip Number", slip.getSlipNo()));
                rows.add(new LabelValue("Patient Name", slip.getDepName()));
                rows.add(new LabelValue("Relation", slip.getDepType()));
                rows.add(new LabelValue("Patient Age", slip.getDepAge()));
                rows.add(new LabelValue("Employee Name", slip.getName()));
                rows.add(new LabelValue("Employee Age", slip.getAge()));
                rows.add(new LabelValue("Type", slip.getType()));
                rows.add(new LabelValue("Dispensary", slip.getMorDespNameSlip()));
                rows.add(new LabelValue("Time", slip.getTime()));
                rows.add(new LabelValue("Message", slip.getMessage()));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog exists here because onPostExecute runs only when onPreExecute did not
            // cancel the task.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // With no rows the list is left blank, with no message.
            adapter.setItems(rows);
        }

    }

}
