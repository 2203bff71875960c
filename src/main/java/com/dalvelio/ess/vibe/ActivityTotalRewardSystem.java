/*
 * Shows an employee's total reward package as a sectioned list with a grand total, and opens the
 * benefits screen for the employee's scale. onCreate sets up the list and, when a network is
 * available, starts FetchRewardsTask, which sends the employee id and email held in LoginActivity
 * to a remote endpoint. The reply's Pay, Allowances, VariablePay and Retirale arrays each become a
 * header row plus one row per wage. Their amounts are summed into a BigDecimal, and EmpSubgroup is
 * kept as the employee scale. The list, header and total are applied on the UI thread, and the
 * scale is later passed to ActivityBenefits as the EMPLOYEE_SCALE extra.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.WageAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.RewardItem;
import com.dalvelio.ess.vibe.setting.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityTotalRewardSystem extends AppCompatActivity {

    /**
     * Created only in onPreExecute, so it stays null when no fetch starts or the task is cancelled
     * there; onDestroy checks for that.
     */
    ProgressDialog progressDialog;
    JSONObject response;
    String resultJson;
    WageAdapter adapter;
    RecyclerView rewardsList;
    private Button benefitsButton;
    /**
     * Written on the task's worker thread and read by the button's click handler on the UI thread;
     * it stays null until a reply with a non-empty EmpSubgroup arrives.
     */
    private String employeeScale;

    /**
     * Built by the task in display order: each section's header row, then that section's wage
     * rows.
     */
    ArrayList<RewardItem> rewardItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.total_reward_system), ActivityTotalRewardSystem.this);
        setContentView(R.layout.activity_total_rewards);

        benefitsButton = findViewById(R.id.btnBenefits);
        rewardsList = findViewById(R.id.rvTotalRewards);

        // With no network the Wi-Fi picker and a toast are shown and nothing is fetched, so the
        // wage header and total stay hidden.
        if (!Utils.isNetworkAvailable()) {
            startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else {
            // The task starts before the adapter is created; the adapter is used only inside a
            // runnable posted to the UI thread, which runs after onCreate returns.
            new FetchRewardsTask().execute();
        }

        adapter = new WageAdapter();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL);
        rewardsList.addItemDecoration(itemDecoration);

        rewardsList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rewardsList.setLayoutManager(llm);

        rewardsList.setAdapter(adapter);

        benefitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityTotalRewardSystem.this, ActivityBenefits.class);
                // Until the fetch has set employeeScale this extra carries null, and hasExtra in
                // ActivityBenefits still reports the key as present.
                intent.putExtra("EMPLOYEE_SCALE", employeeScale);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A fetch still running (the screen rotated or closed) must not leave its dialog on the
        // destroyed window; onPostExecute then finds it no longer showing.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * A new instance is made for each fetch, so totalReward starts at zero every time.
     */
    private class FetchRewardsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Sum of the Amount of every row shown across all four sections, shown as the total
         * package. An amount may have a decimal part.
         */
        BigDecimal totalReward = BigDecimal.ZERO;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(ActivityTotalRewardSystem.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                // After this cancel, AsyncTask calls onCancelled instead of doInBackground and
                // onPostExecute, so onPostExecute never touches a dialog that was not created.
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(ActivityTotalRewardSystem.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reset so a failed request leaves an empty string instead of an earlier reply's text.
            resultJson = "";

            try {
                // The endpoint address joins two strings returned by Utils.decryptString; the
                // employee id and email each go through Utils.encodeString before the request.
                String url = new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("C2EgiI8d$2FLVflrm$2FJv6gem$2FJ6qFhqHLbWNzh8oU5kOWS8RSTudYZLJk2mnkzu0$2BW");
                response = ApiRequests.checkPnoEmail(url, Utils.encodeString(LoginActivity.employeeId), Utils.encodeString(LoginActivity.email));

                // The payload is a JSON object carried as a string in the reply's "d" field; a
                // missing "d", or text that is not an object, throws into the catch below.
                resultJson = response.getString("d");
                rewardItems.clear();

                Log.d("Result", resultJson);

                JSONObject jsonObject = new JSONObject(resultJson);

                Log.d("Result", "" + jsonObject);

                // The scale is kept only when EmpSubgroup is present and Utils.isNonEmpty accepts
                // it; otherwise the earlier value, possibly null, stays.
                if (jsonObject.has("EmpSubgroup") && Utils.isNonEmpty(jsonObject.getString("EmpSubgroup"))) {
                    employeeScale = jsonObject.getString("EmpSubgroup");
                }

                // Each of the four sections works alike. If its key is present a header row is
                // added, even for an empty array. Then each element carrying both WageName and
                // Amount adds a row and adds its amount to totalReward, while elements missing
                // either key are skipped. For example, a Pay section alone with Amounts "1500.50"
                // and "200" gives three rows and a total of 1700.50. An Amount that BigDecimal
                // cannot parse, or a section that is not an array, throws into the catch.
                if (jsonObject.has("Pay") && jsonObject.get("Pay") != null) {
                    rewardItems.add(new RewardItem(true, "Pay"));
                    JSONArray payJsonArray = jsonObject.getJSONArray("Pay");
                    for (int i = 0; i < payJsonArray.length(); i++) {
                        if (payJsonArray.getJSONObject(i) != null) {
                            if (payJsonArray.getJSONObject(i).has("WageName") && payJsonArray.getJSONObject(i).get("WageName") != null &&
                                    payJsonArray.getJSONObject(i).has("Amount") && payJsonArray.getJSONObject(i).get("Amount") != null) {
                                rewardItems.add(new RewardItem(false, "", payJsonArray.getJSONObject(i).getString("WageName"), payJsonArray.getJSONObject(i).getString("Amount")));
                                // Only a row that is shown is summed, and its amount may have
                                // a decimal part.
                                totalReward = totalReward.add(new BigDecimal(payJsonArray.getJSONObject(i).getString("Amount")));
                            }
                        }
                    }
                }

                // Allowances follow Pay in the list and add to the same running total.
                if (jsonObject.has("Allowances") && jsonObject.get("Allowances") != null) {
                    rewardItems.add(new RewardItem(true, "Allowances"));
                    JSONArray allowancesJsonArray = jsonObject.getJSONArray("Allowances");
                    for (int i = 0; i < allowancesJsonArray.length(); i++) {
                        if (allowancesJsonArray.getJSONObject(i) != null) {
                            if (allowancesJsonArray.getJSONObject(i).has("WageName") && allowancesJsonArray.getJSONObject(i).get("WageName") != null &&
                                    allowancesJsonArray.getJSONObject(i).has("Amount") && allowancesJsonArray.getJSONObject(i).get("Amount") != null) {
                                rewardItems.add(new RewardItem(false, "", allowancesJsonArray.getJSONObject(i).getString("WageName"), allowancesJsonArray.getJSONObject(i).getString("Amount")));
                                totalReward = totalReward.add(new BigDecimal(allowancesJsonArray.getJSONObject(i).getString("Amount")));
                            }
                        }
                    }
                }

                // The reply key is "VariablePay", but its header row reads "Variable Pay".
                if (jsonObject.has("VariablePay") && jsonObject.get("VariablePay") != null) {
                    rewardItems.add(new RewardItem(true, "Variable Pay"));
                    JSONArray variablePayJsonArray = jsonObject.getJSONArray("VariablePay");
                    for (int i = 0; i < variablePayJsonArray.length(); i++) {
                        if (variablePayJsonArray.getJSONObject(i) != null) {
                            if (variablePayJsonArray.getJSONObject(i).has("WageName") && variablePayJsonArray.getJSONObject(i).get("WageName") != null &&
                                    variablePayJsonArray.getJSONObject(i).has("Amount") && variablePayJsonArray.getJSONObject(i).get("Amount") != null) {
                                rewardItems.add(new RewardItem(false, "", variablePayJsonArray.getJSONObject(i).getString("WageName"), variablePayJsonArray.getJSONObject(i).getString("Amount")));
                                totalReward = totalReward.add(new BigDecimal(variablePayJsonArray.getJSONObject(i).getString("Amount")));
                            }
                        }
                    }
                }

                // Retirale rows come last; all four sections feed the one totalReward.
                if (jsonObject.has("Retirale") && jsonObject.get("Retirale") != null) {
                    rewardItems.add(new RewardItem(true, "Retirale"));
                    JSONArray retiraleJsonArray = jsonObject.getJSONArray("Retirale");
                    for (int i = 0; i < retiraleJsonArray.length(); i++) {
                        if (retiraleJsonArray.getJSONObject(i) != null) {
                            if (retiraleJsonArray.getJSONObject(i).has("WageName") && retiraleJsonArray.getJSONObject(i).get("WageName") != null &&
                                    retiraleJsonArray.getJSONObject(i).has("Amount") && retiraleJsonArray.getJSONObject(i).get("Amount") != null) {
                                rewardItems.add(new RewardItem(false, "", retiraleJsonArray.getJSONObject(i).getString("WageName"), retiraleJsonArray.getJSONObject(i).getString("Amount")));
                                totalReward = totalReward.add(new BigDecimal(retiraleJsonArray.getJSONObject(i).getString("Amount")));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A reply that fails partway shows no rows and no total, rather than a partial
                // list and sum as the whole package.
                rewardItems.clear();
                e.printStackTrace();
            }

            // The adapter and views may only be touched on the UI thread, so the results are
            // posted there from the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The wage header and total stay hidden unless at least one row, header rows
                    // included, was collected, and a destroyed screen is left as it is.
                    if (rewardItems.size() > 0 && !isDestroyed()) {
                        adapter.addItems(rewardItems);

                        // The total is printed with toPlainString, which never uses exponent
                        // notation, so a sum of 1700.50 shows as 1700.50 with its scale kept.
                        findViewById(R.id.tvWageHeader).setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_total_reward).setVisibility(View.VISIBLE);

                        ((TextView) findViewById(R.id.tvTotalRewardPackageAmount)).setText(totalReward.toPlainString());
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
