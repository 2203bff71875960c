/*
 * Fetches the logged-in employee's dependents from the API in a background task and shows them as
 * DetailCard rows in a RecyclerView. A resume that finds no load running does one of two things:
 * it opens the Wi-Fi picker when offline, or it starts LoadDependentsTask. Either way it then
 * installs a fresh adapter, and the task's posted UI runnable fills whichever adapter that field
 * holds by then. The fields response, data and dependents are written on the worker thread, and
 * the list reaches the UI thread through runOnUiThread.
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
import com.dalvelio.ess.vibe.adapter.DependentsAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.DetailCard;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the dependents returned for the logged-in employee. The list is reloaded on every resume
 * that finds no load still running, not only on first creation.
 */
public class DependentsActivity extends AppCompatActivity {
    ProgressDialog progressDialog;
    JSONObject response;
    String data;
    ArrayList<DetailCard> dependents = new ArrayList<>();
    RecyclerView recyclerView;
    DependentsAdapter adapter;
    AsyncTask<Void, Void, Void> loadTask;
    /**
     * Set once the Wi-Fi picker has been opened while offline, and cleared by the next resume that
     * finds the network, so a later outage opens the picker again.
     */
    boolean wifiPickerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setScreenTitle(getString(R.string.generate_opd_slip), DependentsActivity.this);

        setContentView(R.layout.activity_dependents);
        recyclerView = findViewById(R.id.rvDependents);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load from an earlier resume still fills the list; a second one would put its dialog
        // over the first one's, which would then never be dismissed, and add the rows again.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        if (!Utils.isNetworkAvailable()) {
            // The picker opens once; coming back from it still offline only shows the toast.
            if (!wifiPickerShown) {
                wifiPickerShown = true;
                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
            Toast.makeText(DependentsActivity.this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else {
            wifiPickerShown = false;
            // The task is kept so the next onResume can see whether it is still running.
            loadTask = new LoadDependentsTask().execute();
        }

        // A new adapter is built on each such resume, so a reload replaces the old rows instead of
        // adding to them. The divider decoration is added once, in onCreate.
        adapter = new DependentsAdapter(getApplicationContext());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs the fetch, turns the returned JSON array into DetailCard objects and hands them to the
     * adapter, with a blocking progress dialog shown meanwhile.
     */
    private class LoadDependentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(DependentsActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
                // dismissal there never runs for this branch, where no dialog was created.
                this.cancel(true);

            } else {
                progressDialog = new ProgressDialog(DependentsActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset before the request so a failed call leaves no text from a previous load.
            data = "";
            try {

                response = ApiRequests.fetchByPno(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n" + "$2BrHGICOn9Q==") + new Utils().decryptString("Gl452JxhzVGNQe6sF6myWA==")
                        , Utils.encryptString(LoginActivity.employeeId));

                // A fresh list for each load, made only after the fetch returned without throwing.
                dependents = new ArrayList<>();

                // The payload is a string under key d, holding either a JSON array of dependents
                // or the code 3, which triggers the shared error handler.
                data = response.getString("d");

                if (data.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleErrorResponse(DependentsActivity.this);
                        }
                    });
                }
                Log.d("Result", data);
                // For the code 3 this constructor throws, because the text is not an array, so the
                // catch below ends parsing and the list stays empty.
                JSONArray jArray = new JSONArray(data);
                Log.d("Result", jArray+"");
                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject object = jArray.getJSONObject(i);
                // A row is kept only if all 17 keys are present; a row missing any of them is
                // skipped without an error.
                if(object.has("EMP_NO")&&object.has("OBJECT_ID")&&object.has("GENDER")&&object.has("DOB")&&object.has("DEP_NAME")&&object.has("AGE")&&object.has("MARITAL_STATUS")&&object.has("EMAIL")&&object.has("ENTITLE")&&object.has("DISPENSARY")&&object.has("CNIC")&&object.has("START_DATE")&&object.has("END_DATE")&&object.has("OTHER_DATA")&&object.has("RELATION_TEXT")&&object.has("RELATION")&&object.has("EMP_NAME")){
                    DetailCard card = new DetailCard(object.getString("EMP_NO"), object.getString("OBJECT_ID"), object.getString("GENDER"), object.getString("DOB"), object.getString("DEP_NAME"), object.getString("AGE"), object.getString("MARITAL_STATUS"), object.getString("EMAIL"), object.getString("ENTITLE"), object.getString("DISPENSARY"), object.getString("CNIC"), object.getString("START_DATE"), object.getString("END_DATE"), object.getString("OTHER_DATA"), object.getString("RELATION_TEXT"), object.getString("RELATION"), object.getString("EMP_NAME"));
                    // SLIP_NO is optional. When it is present, it becomes the card's slip
                    // number.
                    if(object.has("SLIP_NO")&&(object.get("SLIP_NO")!=null)){
                        card.setSlipNo(object.getString("SLIP_NO"));
                    }
                    dependents.add(card);}

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Adapter and view updates must run on the UI thread; the runnable reads the adapter
            // field that onResume assigned right after starting this task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dependents.size() > 0) {
                        // Rows are shown in reverse of response order: a response [A, B, C]
                        // reaches the adapter as [C, B, A].
                        Collections.reverse(dependents);

                       adapter.addDependents(dependents);
                        TextView textView = findViewById(R.id.tvTotalDependents);
                        // One row gives "Total record: 1" and three give "Total records: 3"; with
                        // no rows the text is left as it was.
                        textView.setText(dependents.size() == 1 ? "Total record: " + dependents.size() : "Total records: " + dependents.size());
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Reached only when the task was not cancelled, so the dialog created in onPreExecute
            // exists here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

}
