/*
 * Shows the benefits for one employee scale as a list. onCreate builds the RecyclerView and, when
 * a network is available and the launching Intent carries EMPLOYEE_SCALE, starts FetchBenefitsTask
 * with that scale. The task shows a blocking progress dialog and posts the scale to a remote
 * endpoint on a worker thread. It turns the fields of the first object in the reply into
 * label/value pairs in the shared benefits list, then hands that list to the adapter on the UI
 * thread. onPostExecute or onDestroy, whichever runs first, closes the dialog.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.BenefitAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.LabelValue;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBenefits extends AppCompatActivity {

    /**
     * Created only in onPreExecute when a network is available, so it stays null when no fetch
     * starts or the task is cancelled there; onDestroy checks for that.
     */
    ProgressDialog progressDialog;

    JSONObject response;
    String resultJson;
    BenefitAdapter adapter;
    RecyclerView benefitsList;
    /**
     * Filled on the worker thread and then passed to the adapter from the UI thread; it is cleared
     * only after a reply's "d" field has been read.
     */
    ArrayList<LabelValue> benefits = new ArrayList<>();

    /**
     * With no network it opens the system Wi-Fi picker and shows a toast, and no fetch is started.
     * Without the EMPLOYEE_SCALE extra nothing is fetched either, and the list stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.benefits), ActivityBenefits.this);
        setContentView(R.layout.activity_benefits);

        benefitsList = findViewById(R.id.rvBenefits);

        if (!Utils.isNetworkAvailable()) {
            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else if (getIntent() != null && getIntent().hasExtra("EMPLOYEE_SCALE")) {
            // The task starts before the adapter exists, which works because its list update is
            // posted to the UI thread and runs only after onCreate returns.
            new FetchBenefitsTask().execute(getIntent().getStringExtra("EMPLOYEE_SCALE"));
        }

        adapter = new BenefitAdapter();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL);
        benefitsList.addItemDecoration(itemDecoration);

        benefitsList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        benefitsList.setLayoutManager(llm);

        benefitsList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // A fetch still running (the screen rotated or closed) must not leave its dialog on the
        // destroyed window; onPostExecute then finds it no longer showing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    private class FetchBenefitsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(ActivityBenefits.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                // After this cancel, AsyncTask calls onCancelled instead of doInBackground and
                // onPostExecute, so onPostExecute never meets a dialog that was not created.
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(ActivityBenefits.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                // The dialog cannot be dismissed by the user; onPostExecute or onDestroy closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Reset so a failed request leaves an empty string rather than the text of an earlier
            // reply.
            resultJson = "";

            try {
                // The endpoint address joins two strings returned by Utils.decryptString, and the
                // first task parameter, the employee scale, goes through Utils.encodeString before
                // it is sent.
                response = ApiRequests.submitBpsScale(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("C2EgiI8d$2FLVflrm$2FJv6gepgwsQgZUbAbTLMoPRZlBlkDXV4OsRizts8l5$2FrnuZlG"), Utils.encodeString(strings[0]));

                // The payload is a JSON array carried as a string in the reply's "d" field; a
                // missing "d" or text that is not an array throws into the catch below, and the
                // adapter gets nothing.
                resultJson = response.getString("d");
                benefits.clear();

                Log.d("Result", resultJson);

                JSONArray jsonArray = new JSONArray(resultJson);

                Log.d("Result", "" + jsonArray);

                // Only the first element is read; an empty array makes getJSONObject throw, which
                // the catch absorbs, leaving the list empty.
                for (int i = 0; i < 1; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each known key that is present becomes one labelled row in this fixed order,
                    // whatever the key order in the reply; absent keys are skipped. For example, a
                    // first element holding only "medical" and "gym_available" yields two rows,
                    // Medical then Gym Available.
                    if (jsonObject.has("leave_fare_assistance") && jsonObject.get("leave_fare_assistance") != null)
                        benefits.add(new LabelValue("Leave Fare Assistance", jsonObject.getString("leave_fare_assistance")));
                    if (jsonObject.has("medical") && jsonObject.get("medical") != null)
                        benefits.add(new LabelValue("Medical", jsonObject.getString("medical")));
                    if (jsonObject.has("mobile_handset") && jsonObject.get("mobile_handset") != null)
                        benefits.add(new LabelValue("Mobile Handset", jsonObject.getString("mobile_handset")));
                    if (jsonObject.has("mobile_phone_ceiling") && jsonObject.get("mobile_phone_ceiling") != null)
                        benefits.add(new LabelValue("Mobile Phone Ceiling", jsonObject.getString("mobile_phone_ceiling")));
                    if (jsonObject.has("group_life_insurance") && jsonObject.get("group_life_insurance") != null)
                        benefits.add(new LabelValue("Group Life Insurance", jsonObject.getString("group_life_insurance")));
                    if (jsonObject.has("free_products_and_services") && jsonObject.get("free_products_and_services") != null)
                        benefits.add(new LabelValue("Free Products and Services", jsonObject.getString("free_products_and_services")));
                    if (jsonObject.has("travel_boarding_and_lodging") && jsonObject.get("travel_boarding_and_lodging") != null)
                        benefits.add(new LabelValue("Travel", jsonObject.getString("travel_boarding_and_lodging")));
                    if (jsonObject.has("annual_leaves") && jsonObject.get("annual_leaves") != null)
                        benefits.add(new LabelValue("Annual Leaves", jsonObject.getString("annual_leaves")));
                    if (jsonObject.has("casual_leaves") && jsonObject.get("casual_leaves") != null)
                        benefits.add(new LabelValue("Casual Leaves", jsonObject.getString("casual_leaves")));
                    if (jsonObject.has("sick_leaves") && jsonObject.get("sick_leaves") != null)
                        benefits.add(new LabelValue("Sick Leaves", jsonObject.getString("sick_leaves")));
                    if (jsonObject.has("maternity_leaves") && jsonObject.get("maternity_leaves") != null)
                        benefits.add(new LabelValue("Maternity Leaves", jsonObject.getString("maternity_leaves")));
                    if (jsonObject.has("paternity_leaves") && jsonObject.get("paternity_leaves") != null)
                        benefits.add(new LabelValue("Paternity Leaves", jsonObject.getString("paternity_leaves")));
                    if (jsonObject.has("loan_facility") && jsonObject.get("loan_facility") != null)
                        benefits.add(new LabelValue("Loan Facility", jsonObject.getString("loan_facility")));
                    if (jsonObject.has("gym_available") && jsonObject.get("gym_available") != null)
                        benefits.add(new LabelValue("Gym Available", jsonObject.getString("gym_available")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs off the main thread, so the adapter is updated through runOnUiThread; an empty
            // list leaves the adapter untouched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (benefits.size() > 0) {
                        adapter.addBenefits(benefits);
                    }
                }
            });

            return null;
        }

        /**
         * Reached only when the task was not cancelled, so the dialog from onPreExecute exists; if
         * onDestroy already dismissed it, isShowing is false and nothing more happens.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
