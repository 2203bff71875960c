/*
 * Shows one employee's salary statement at a time and lets the user step between statements with
 * Previous and Next. Each step changes sequenceNo and starts a new SalaryFetchTask. The task sends
 * the employee id and that number from a background thread and stores the JSON reply in the shared
 * response field. onPostExecute then parses the reply on the main thread, fills the header views
 * and rebuilds salaryItems for the PaymentAdapter. The number in the reply overwrites sequenceNo,
 * and the first reply also sets lastSequence, which caps how far Next can go.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.PaymentAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.LabelValue;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.setting.Utils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Salary_Activity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Starts as an empty object, so if the first fetch fails, onPostExecute finds no "d" key.
     * getString then throws a JSONException, which is caught, and nothing is displayed.
     */
    JSONObject response = new JSONObject();
    List<LabelValue> salaryItems;
    public TextView nameView, designationView, employeeGroupView, employeeSubgroupView, monthView, yearView, monthYearView;
    private Button previousButton, nextButton;
    private ImageView profileImage;
    private RecyclerView salarySlipList;
    private PaymentAdapter paymentAdapter;
    ProgressDialog progressDialog;
    /**
     * sequenceNo is the statement to request and stays 0 until the first reply sets it.
     * lastSequence also stays 0 until then and afterwards holds that first reply's number, the
     * highest Next will request. For example, a first reply of 12 lets Next go up to 12 and
     * Previous go down to 1.
     */
    private int sequenceNo, lastSequence;
    String designation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.salaryItems = new ArrayList<>();
        Utils.setScreenTitle(getString(R.string.salary_statement), this);
        setContentView(R.layout.activity_salaryslip);
        this.bindViews();
        this.registerListeners();
        this.initDefaults();
        // The launching intent must carry extras; a false or absent "value" flag asks the activity
        // to finish.
        if (!getIntent().getExtras().getBoolean("value")) {
            finish();
        }
        // The first fetch sends sequenceNo 0, and the number in its reply becomes both the current
        // and the last statement, so the screen opens on the statement it treats as the newest.
        new SalaryFetchTask().execute();
        // The photo is shown only if the shared profile cache already holds one; otherwise the
        // image view is left as inflated.
        if (ProfileCache.getInstance().getPhoto() != null) {
            profileImage.setImageBitmap(ProfileCache.getInstance().getPhoto());
        }
    }

    @Override
    protected void onDestroy() {
        // A fetch still running (the screen rotated or closed) must not leave its dialog on the
        // destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void registerListeners() {
        this.nextButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
    }

    private void bindViews() {
        this.salarySlipList = findViewById(R.id.rvSalarySlip);
        this.paymentAdapter = new PaymentAdapter();
        this.salaryItems = new ArrayList<>();
        this.salarySlipList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.salarySlipList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.salarySlipList.setLayoutManager(linearLayoutManager);
        this.salarySlipList.setAdapter(this.paymentAdapter);
        this.nameView = findViewById(R.id.leave_salary_name);
        this.designationView = findViewById(R.id.leave_salary_designation);
        this.employeeGroupView = findViewById(R.id.leave_salary_emp);
        this.employeeSubgroupView = findViewById(R.id.leave_salary_empsubgroup);
        this.monthView = findViewById(R.id.leave_salary_Date);
        this.yearView = findViewById(R.id.leave_salary_year);
        this.monthYearView = findViewById(R.id.leave_salary_Date_bottom);
        this.previousButton = findViewById(R.id.ivPrevious);
        this.nextButton = findViewById(R.id.ivNext);
        this.profileImage = findViewById(R.id.ivProfile);
    }

    private void initDefaults() {    }

    public void onClick(View view) {
        AlertDialog.Builder builder;
        switch (view.getId()) {
            case R.id.ivNext:
                // Next raises the counter first and fetches only if it does not pass lastSequence.
                // Otherwise the counter is set back to lastSequence and a dialog says this is the
                // last statement, with no request made.
                this.sequenceNo++;
                if (this.sequenceNo <= this.lastSequence) {
                    new SalaryFetchTask().execute();
                    return;
                }
                this.sequenceNo = this.lastSequence;
                builder = new AlertDialog.Builder(this);
                builder.setMessage("This is the last salary statement.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            case R.id.ivPrevious:
                // Previous works like Next with 1 as the lower bound: from 1 the counter drops to
                // 0, is reset to 1, and the first-statement dialog is shown instead of a fetch.
                this.sequenceNo--;
                if (this.sequenceNo >= 1) {
                    new SalaryFetchTask().execute();
                    return;
                }
                this.sequenceNo = 1;
                builder = new AlertDialog.Builder(this);
                builder.setMessage("This is the first salary statement.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            default:
                return;
        }
    }

    /**
     * A new instance is created for every fetch. onPreExecute and onPostExecute run on the main
     * thread before and after doInBackground and write the outer activity's fields directly.
     */
    private class SalaryFetchTask extends AsyncTask<Void, Void, Void> {
        /**
         * The reply goes into the outer field. On an exception that field keeps its previous
         * value, or the empty object on the first run, and onPostExecute still reads it.
         */
        protected Void doInBackground(Void... voids) {
            try {
                // The first argument is built at run time from two decrypted strings, and the
                // employee id comes from the static field on LoginActivity. sequenceNo is read
                // here on the background thread, so the request uses the value set just before
                // execute().
                response = ApiRequests.fetchBySequence(new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("qn1vrt6dGMHEX1631wgXnU80iJ1hOE0cZdZT3dwxjWs9NKvBiGImGAgH$2BmG4rNc8"),
                        Utils.encodeString(LoginActivity.employeeId),
                        Utils.encodeString(String.valueOf(sequenceNo)));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isConnected()) {
                Toast.makeText(Salary_Activity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
                // a cancelled task never reaches onPostExecute, so no progress dialog is shown
                return;
            }
            // Each fetch creates its own dialog and replaces the field. setCancelable(false) keeps
            // Back from closing it while the request runs.
            progressDialog = new ProgressDialog(Salary_Activity.this);
            progressDialog.setMessage(Salary_Activity.this.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A reply that comes after the screen was destroyed is dropped; onDestroy closed the
            // dialog.
            if (isDestroyed()) {
                return;
            }
            // Cleared before parsing, so rows from the previous statement are never mixed into the
            // new one.
            salaryItems.clear();
            try {
                // The reply holds a second JSON document as a string under "d", so that string is
                // parsed again here. A missing "d" key or malformed text throws a JSONException,
                // which skips straight to closing the dialog.
                JSONObject jsonObject = new JSONObject(response.getString("d"));
                if (jsonObject.has("PNo")) {
                    // A PNo of "3" is passed to Utils.handlePNoStatus, and parsing still continues
                    // afterwards.
                    if (jsonObject.getString("PNo").equalsIgnoreCase("3")) {
                        Utils.handlePNoStatus(Salary_Activity.this);
                    }
                }

                JSONArray salaryDetail = jsonObject.getJSONArray("SalaryDetail");
                // With no usable SequenceNo (missing, empty or the text "null"), this branch does
                // nothing and the views keep the previous statement.
                if (!jsonObject.has("SequenceNo") || !Utils.isNotEmpty(jsonObject.getString("SequenceNo")) || jsonObject.getString("SequenceNo").equalsIgnoreCase("null")) {
                } else {
                    nameView.setText(DeviceUtils.toTitleCase(jsonObject.getString("Name")));
                    designationView.setText(DeviceUtils.addEllipsis(jsonObject.getString("Designation")));
                    // The number the server returns replaces the requested one, so Previous and
                    // Next step on from the statement actually shown.
                    sequenceNo = Integer.parseInt(jsonObject.getString("SequenceNo"));
                    if (lastSequence == 0) {
                        lastSequence = sequenceNo;
                    }

                    // Without a non-empty CostCenter, only the name and designation change; no
                    // rows, month or year are shown.
                    if (jsonObject.has("CostCenter")
                            && Utils.isNotEmpty(jsonObject.getString("CostCenter"))) {
                        designation = jsonObject.getString("Designation");
                        // A designation containing "EVP", or an empty SalaryDetail, shows a dialog
                        // whose Ok button closes the whole screen instead of showing a statement.
                        if (designation.contains("EVP") || salaryDetail.length() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Salary_Activity.this);

                            builder.setMessage(R.string.your_salary_statement_does_not_exist_in_the_system);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Salary_Activity.this.finish();
                                }
                            });
                            builder.show();
                        } else {
                            employeeGroupView.setText(String.format("Emp Group: %s Employee", jsonObject.getString("EmpGroup")));
                            employeeSubgroupView.setText(String.format("Emp Subgroup: %s", jsonObject.getString("EmpSubgroup")));


                            // Holds the amount of the last entry whose wage type contains "GPF";
                            // it is added as a separate "GPF balance" row after the other rows.
                            String gpfAmount = null;

                            for (int i = 0; i < salaryDetail.length(); i++) {
                                JSONObject item = salaryDetail.getJSONObject(i);
                                String wageType = item.getString("WageType");
                                // Entries with wage types 101, 110 or 559 get no row from this
                                // loop.
                                if (!wageType.equalsIgnoreCase("101") && !wageType.equalsIgnoreCase("110") && !wageType.equalsIgnoreCase("559")) {
                                    if ((wageType.contains("GPF"))) {
                                        gpfAmount = item.getString("Amount");
                                    } else {
                                        // The check below compares the full "wageType DetailText"
                                        // label, ignoring case, against the listed texts, and the
                                        // wage type alone against the listed codes. For example,
                                        // wage type "6903" with text "Tax Paid" builds "6903 Tax
                                        // Paid", which is dropped.
                                        String detailText = wageType + " " + item.get("DetailText");

                                        if (!detailText.equalsIgnoreCase("9325 Total Taxable Income") &&
                                                !detailText.equalsIgnoreCase("9325 Tax Liability") &&
                                                !detailText.equalsIgnoreCase("9325 Less: Paid to Date") &&
                                                !detailText.equalsIgnoreCase("9325 Balance Payable") &&
                                                !wageType.equalsIgnoreCase("M002") && !wageType.equalsIgnoreCase("M004") &&
                                                !wageType.equalsIgnoreCase("M005") &&
                                                !wageType.equalsIgnoreCase("M003") &&

                                                !detailText.equalsIgnoreCase("6900 Taxable Income") &&
                                                !detailText.equalsIgnoreCase("6902 Tax Liability") &&
                                                !detailText.equalsIgnoreCase("6903 Tax Paid") &&
                                                !detailText.equalsIgnoreCase("6906 Tax Payable") &&
                                                !wageType.equalsIgnoreCase("BNKA") &&
                                                !wageType.equalsIgnoreCase("0009")) {
                                            salaryItems.add(new LabelValue(item.get("WageType") + " " + item.getString("DetailText"), item.getString("Amount")));
                                        }
                                    }

                                }
                            }
                            // The first three SalaryDetail entries are added after the filtered
                            // rows, labelled by their detail text alone without the wage type.
                            // With fewer than three entries, getJSONObject throws a JSONException,
                            // and the month, year and adapter are left unchanged.
                            salaryItems.add(new LabelValue(salaryDetail.getJSONObject(0).getString("DetailText"), salaryDetail.getJSONObject(0).getString("Amount")));
                            salaryItems.add(new LabelValue(salaryDetail.getJSONObject(1).getString("DetailText"), salaryDetail.getJSONObject(1).getString("Amount")));
                            salaryItems.add(new LabelValue(salaryDetail.getJSONObject(2).getString("DetailText"), salaryDetail.getJSONObject(2).getString("Amount")));

                            if (gpfAmount != null && !gpfAmount.equals("")) {
                                salaryItems.add(new LabelValue("GPF balance", gpfAmount));
                            }

                            // PayDate is split on "-", with the year in the first part and the
                            // month number in the second. A second part of "04" gives monthNum 4,
                            // and months[3] gives the fourth month's name in the default locale,
                            // so the month part must be from 1 to 12.
                            String payDate = salaryDetail.getJSONObject(0).getString("PayDate");
                            String[] dateParts = payDate.split("-");
                            String month = dateParts[1];
                            String year = dateParts[0];
                            int monthNum = Integer.parseInt(month);
                            DateFormatSymbols dfs = new DateFormatSymbols();
                            String[] months = dfs.getMonths();
                            String monthName = months[monthNum - 1];
                            monthView.setText(monthName);
                            yearView.setText(String.format(" %s", year));
                            monthYearView.setText(monthName + " " + year);

                            // Attaching the same adapter again makes the RecyclerView drop its
                            // current item views and lay out again from the new rows.
                            paymentAdapter.setItems(salaryItems);
                            salarySlipList.setAdapter(paymentAdapter);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached whether the reply was displayed, skipped or failed to parse, so in each of
            // those cases the dialog from onPreExecute is closed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
