/*
 * Shows one leave request, whose details arrive as intent extras, and lets the approver approve or
 * reject it. onCreate fills the views from the extras and shows up to three balance rows, after
 * the "value" extra check passes. Each button press stores the approver and work id with an action
 * type and runs LeaveActionTask. The task posts the decision and writes the public static
 * completionCode, actionStatus and completedWid. A successful result closes the screen in
 * onPostExecute, and onPause then publishes the record's workitemId through completedWid.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.TicketForm;
import com.dalvelio.ess.vibe.setting.Utils;

import java.text.ParseException;

import org.json.JSONObject;

public class Activity_List_Detail extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    public TextView nameView, epiView, designationView, leaveTypeView, dateRangeView, leaveDaysView;
    public TextView leave1ValueView, leave2ValueView, leave3ValueView, leave1LabelView, leave3LabelView, leave2LabelView;
    public Button approveButton,rejectButton;

    private void setClickListeners() {

        approveButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    /**
     * Optional record read from the "LEAVE_DATA" extra; its submitted flag is set after a
     * successful decision.
     */
    private TicketForm leaveRecord;

    ProgressDialog progressDialog;

    /**
     * The dialog is created lazily by showProgress, so it may still be null here.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fields and ids do not match by name: designationView is bound to ..._text_type and
     * dateRangeView to ..._text_designation, and onCreate fills them by field.
     */
    private void bindViews() {

        nameView = (TextView) findViewById(R.id.leave_detail_text_name);
        epiView = (TextView) findViewById(R.id.leave_detail_text_epi);
        designationView = (TextView) findViewById(R.id.leave_detail_text_type);
        leaveTypeView = (TextView) findViewById(R.id.leave_detail_text_days);
        leaveDaysView = (TextView) findViewById(R.id.leave_detail_text_start_date);
        TextView endDateView = (TextView) findViewById(R.id.leave_detail_text_end_date);
        approveButton = (Button) findViewById(R.id.leave_detail_btn_approve);
        rejectButton  =(Button) findViewById(R.id.leave_detail_btn_reject);
        dateRangeView = (TextView) findViewById(R.id.leave_detail_text_designation);
        TextView historyView = (TextView) findViewById(R.id.leave_detail_text_History);
        leave1ValueView = (TextView) findViewById(R.id.leave_detail_text_Leave1);
        leave2ValueView = (TextView) findViewById(R.id.leave_detail_text_Leave2);
        leave3ValueView = (TextView) findViewById(R.id.leave_detail_text_Leave3);
        TextView headerView =(TextView) findViewById(R.id.leave_detail_text_Header);
        leave1LabelView = (TextView) findViewById(R.id.leave_detail_text_Leave1_label);
        leave2LabelView = (TextView) findViewById(R.id.leave_detail_text_Leave2_label);
        leave3LabelView = (TextView) findViewById(R.id.leave_detail_text_Leave3_label);

    }

    private void initState() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Utils.setActionBarTitle("Approve Leaves", this);

        setContentView(R.layout.activity_leave_detail);

        bindViews();
        setClickListeners();
        initState();

        Bundle bundle = getIntent().getExtras();
        // A missing "value" extra reads as false and also closes the screen.
        Boolean sessionCheck = bundle.getBoolean("value");
        if(!sessionCheck) {
            finish();
            return;
        }

        // Clearing actionStatus keeps onPause from publishing a completion left by an earlier
        // instance, because its check needs actionStatus to be COMPLETED; completionCode keeps its
        // old value until a request starts.
        actionStatus = null;
        completedWid = null;

        if( getIntent().getExtras() != null && getIntent().getExtras().getSerializable("LEAVE_DATA") != null)
            leaveRecord = (TicketForm) getIntent().getExtras().getSerializable("LEAVE_DATA");

        nameView.setText(Html.fromHtml(getIntent().getExtras().getString("name")));
        epiView.setText(Html.fromHtml(getIntent().getExtras().getString("epi")));
        designationView.setText(Html.fromHtml(DeviceUtils.addEllipsis(getIntent().getExtras().getString("designation"))));
        // Removes "PTCL" and "(All)" from the leave type before showing it.
        leaveTypeView.setText(Html.fromHtml(getIntent().getExtras().getString("ltype").replace("PTCL","").replace("(All)","").trim()));
        leaveDaysView.setText(Html.fromHtml(getIntent().getExtras().getString("cal")));
        try {
            // If either date fails to parse, the range view keeps its layout text.
            dateRangeView.setText(Utils.formatDate(getIntent().getExtras().getString("sdate"))+" to "+
                    Utils.formatDate(getIntent().getExtras().getString("edate")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each "leaveN" extra is read as a value and a label separated by three spaces, e.g. "12
        // Annual" shows "12" and "Annual"; two or fewer characters hide the row.
        if(getIntent().getExtras().getString("leave1").length() > 2)
        {
            leave1ValueView.setVisibility(View.VISIBLE);
            leave1LabelView.setVisibility(View.VISIBLE);
            leave1ValueView.setText(getIntent().getExtras().getString("leave1").split("   ")[0].trim());
            leave1LabelView.setText(getIntent().getExtras().getString("leave1").split("   ")[1].trim());
        }
        else
        {
            leave1ValueView.setVisibility(View.GONE);
            leave1LabelView.setVisibility(View.GONE);
            leave1ValueView.setText("");
        }

        if(getIntent().getExtras().getString("leave2").length() > 2)
        {
            leave2ValueView.setVisibility(View.VISIBLE);
            leave2LabelView.setVisibility(View.VISIBLE);
            leave2ValueView.setText(getIntent().getExtras().getString("leave2").split("   ")[0].trim());
            leave2LabelView.setText(getIntent().getExtras().getString("leave2").split("   ")[1].trim());
        }
        else
        {
            leave2ValueView.setVisibility(View.GONE);
            leave2LabelView.setVisibility(View.GONE);
            leave2ValueView.setText("");
        }

        if(getIntent().getExtras().getString("leave3").length() > 2)
        {
            leave3ValueView.setVisibility(View.VISIBLE);
            leave3LabelView.setVisibility(View.VISIBLE);
            leave3ValueView.setText(getIntent().getExtras().getString("leave3").split("   ")[0].trim());
            leave3LabelView.setText(getIntent().getExtras().getString("leave3").split("   ")[1].trim());

        }
        else
        {
            leave3ValueView.setVisibility(View.GONE);
            leave3LabelView.setVisibility(View.GONE);
            leave3ValueView.setText("");
        }

    }


    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog does not outlive the activity's window.
        dismissProgress();
        super.onDestroy();
    }
    private void showProgress() {

        // One dialog is created and then reused by every later press.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(this);

            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();

    }
    JSONObject responseObject;
    /**
     * Public static, so the values outlive this instance: completionCode is the reply's
     * return_code, actionStatus its status, completedWid the published work item id.
     */
    public static String completionCode, actionStatus, completedWid;
    /**
     * Read from the extras on each press, not in onCreate.
     */
    String approver = null, workId = null;
    int actionType = 0;

    @Override
    public void onClick(View v) {


        // The two buttons differ only in actionType, which picks the decision code sent by the
        // task.
        switch (v.getId())
        {

            case R.id.leave_detail_btn_approve:

                approver = getIntent().getExtras().getString("approver");
                workId = getIntent().getExtras().getString("wid");
                actionType = 1;
                // A new task for each press; the non-cancelable dialog covers the screen while it
                // runs.
                new LeaveActionTask().execute();
                break;


            case R.id.leave_detail_btn_reject:

                approver = getIntent().getExtras().getString("approver");
                workId = getIntent().getExtras().getString("wid");
                actionType = 2;
                new LeaveActionTask().execute();
                break;

                default:
                    break;
        }

    }
    /**
     * Leaving the screen after the server completed this screen's decision publishes the record's
     * workitemId as completedWid; otherwise nothing is published. The record's submitted flag is not
     * read here, because the Bulk tab's tick sets it too.
     */
    @Override
    protected void onPause() {
        // Also runs when onPostExecute's finish() closes the screen, so the success path publishes
        // here too.
        super.onPause();

        if (leaveRecord != null && "0".equals(completionCode) && "COMPLETED".equalsIgnoreCase(actionStatus)) {
            // Normalizes the case, e.g. "Completed" becomes "COMPLETED".
            actionStatus = "COMPLETED";
            // Replaces the workId the task stored with the record's own workitemId.
            completedWid = leaveRecord.workitemId;
            finish();
        }
    }
    private class LeaveActionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here means onPostExecute does not run and no dialog is shown.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(Activity_List_Detail.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                this.cancel(true);
            } else {

                showProgress();

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Cleared first, so a request that throws leaves all three values null.
            completionCode = null;
            actionStatus = null;
            completedWid = null;

            // "0001" approves the request, "0002" rejects it
            if (actionType == 1) {
                try {
                    // The endpoint comes from two decrypted parts; the work id, the approver and
                    // the decision code are each sent encrypted.
                    responseObject = ApiRequests.submitWorkitemDecision(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("GWP9JdPqUTBattjqHfMfQA=="), Utils.encrypt(workId), Utils.encrypt(approver), Utils.encrypt("0001"));
                    final String responseData = responseObject.getString("d");
                    // "d" holds the text of a JSON object carrying status and return_code.
                    responseObject = new JSONObject(responseData);
                    // Read before return_code, so a non-null completionCode implies a non-null
                    // actionStatus.
                    actionStatus = responseObject.getString("status");
                    completionCode = responseObject.getString("return_code");

                    // "3" means the session expired; the handler is posted and the steps below
                    // still run.
                    if (completionCode.equalsIgnoreCase("3")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.handleSessionExpired(Activity_List_Detail.this);
                            }
                        });
                    }

                    // Set whenever the reply parsed, successful or not; onPause publishes only on
                    // success.
                    completedWid = workId;

                    // Written from the background thread on the record object passed in through
                    // the intent.
                    if(completionCode.equalsIgnoreCase("0") && actionStatus.equalsIgnoreCase("COMPLETED") && leaveRecord !=null)
                        leaveRecord.submitted = true;

                    Log.d("Result", responseData);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (actionType == 2) {

                try {

                    // Same request as the approve branch except the decision code.
                    responseObject = ApiRequests.submitWorkitemDecision(new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("GWP9JdPqUTBattjqHfMfQA=="), Utils.encrypt(workId), Utils.encrypt(approver), Utils.encrypt("0002"));
                    final String responseData = responseObject.getString("d");
                    responseObject = new JSONObject(responseData);
                    actionStatus = responseObject.getString("status");
                    completionCode = responseObject.getString("return_code");

                    if (completionCode.equalsIgnoreCase("3")) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.handleSessionExpired(Activity_List_Detail.this);
                            }
                        });
                    }
                    completedWid = workId;

                    if(completionCode.equalsIgnoreCase("0") && actionStatus.equalsIgnoreCase("COMPLETED") && leaveRecord !=null)
                        leaveRecord.submitted = true;

                    Log.d("Result", responseData);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();

            // The null check covers a request that threw before completionCode was set. The screen
            // closes only on a successful result.
            if (completionCode != null && completionCode.equalsIgnoreCase("0") && actionStatus.equalsIgnoreCase("COMPLETED")) {

                finish();
            }
        }

    }
}
