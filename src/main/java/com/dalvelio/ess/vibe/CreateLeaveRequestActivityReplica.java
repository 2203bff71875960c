/*
 * Runs a leave request screen for the signed-in employee. onCreate closes the screen unless the
 * launching intent carries a true "value" extra. Otherwise it routes every click to onClick and
 * starts LoadLeaveQuotaTask, which fills the annual, sick and casual quota panels and collects
 * pending leaves. The user picks a leave type, which sets leaveTypeCode, and a start and an end
 * date through one shared date dialog; dateTarget decides which date a pick fills. Submit runs
 * ConfirmSubmitTask, which fetches the employee record and may show a confirmation or CMA warning
 * before SubmitLeaveTask posts the request. Each task overwrites the shared response and
 * progressDialog fields, and each onPostExecute dismisses whichever dialog the field holds at that
 * moment.
 */
package com.dalvelio.ess.vibe;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.PendingLeave;
import com.dalvelio.ess.vibe.setting.DateUtils;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the submit button, both date rows and all seven radio
 * buttons; onClick tells them apart by view id.
 */
public class CreateLeaveRequestActivityReplica extends AppCompatActivity implements View.OnClickListener {
    /**
     * initViews hides these three panels, and only LoadLeaveQuotaTask makes one visible, when a
     * quota entry of that type arrives.
     */
    public LinearLayout sickLeaveLayout, annualLeaveLayout, casualLeaveLayout;
    LinearLayoutCompat casualLeaveRequestLayout;

    /**
     * startDate and endDate are written only by dateSetListener and hold the same "day.month.year"
     * text shown in the date fields. Submit requires both fields to be non-empty, so both are set
     * before any task reads them.
     */
    String responseResult, endDate, startDate;
    /**
     * Shared by all three tasks: each onPreExecute replaces it, and each onPostExecute dismisses
     * the dialog it holds at that point.
     */
    ProgressDialog progressDialog;
    /**
     * Last parsed server reply, written on worker threads by every task. ConfirmSubmitTask reads
     * it again on the UI thread, so a reply left over from an earlier task can be read there if a
     * later fetch throws.
     */
    JSONObject response;
    JSONArray responseArray;
    private Animation shakeAnimation, shakeTextAnimation;

    private TextView casualLeaveAvailableText, annualLeaveAvailableText, sickLeaveAvailableText;

    RadioButton annualRadio, hajjRadio, idaatRadio,
            sickRadio, casualRadio, maternityRadio, paternityRadio;
    public TextView startDateText, endDateText, reasonText, sickLeaveText, sickLeaveQuotaText, sickLeaveDeductionText, annualLeaveText,
            annualLeaveQuotaText, annualLeaveDeductionText, casualLeaveText, casualLeaveQuotaText, casualLeaveDeductionText;
    public Button submitButton;
    ConstraintLayout startDateLayout, endDateLayout;
    /**
     * Filled on the worker thread by LoadLeaveQuotaTask from the pending-leave reply. It is
     * cleared before each refill.
     */
    ArrayList<PendingLeave> pendingLeaves = new ArrayList<>();
    /**
     * Seeds the date picker. onCreate sets them to today with a zero-based month. After a pick,
     * selectedMonth holds the one-based month number, so picker index 2 is stored as 3.
     */
    private int selectedYear, selectedMonth, selectedDay;
    /**
     * 1 sends the next picked date to the start field and 0 sends it to the end field. Starts at
     * 0, so the end field is the target until a row is tapped.
     */
    int dateTarget = 0;
    /**
     * The initial code equals the one the casual radio case sets, so a submit with no radio tapped
     * sends that code.
     */
    String leaveTypeCode = "9036";
    /**
     * Once any casual quota entry is seen, this stays true for the rest of the screen's life and
     * drives the annual label renaming in LoadLeaveQuotaTask.
     */
    private boolean casualSelected = false;

    /**
     * Must run after setContentView, because each findViewById looks up the inflated layout. The
     * three quota panels start hidden so that leave types missing from the quota reply never show.
     */
    private void initViews() {
        reasonText = findViewById(R.id.etReason);
        submitButton = findViewById(R.id.btnSubmit);

        endDateLayout = findViewById(R.id.clSelectEndtDate);
        startDateLayout = findViewById(R.id.clSelectStartDate);

        startDateText = findViewById(R.id.etStartDate);
        endDateText = findViewById(R.id.etEndDate);

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        annualRadio = findViewById(R.id.radioAnual);
        casualRadio = findViewById(R.id.radioCasual);
        hajjRadio = findViewById(R.id.radioHajj);
        idaatRadio = findViewById(R.id.radioIdaat);
        sickRadio = findViewById(R.id.radioSick);
        maternityRadio = findViewById(R.id.radioMaternity);
        paternityRadio = findViewById(R.id.radioPaternity);

        sickLeaveLayout = findViewById(R.id.main_sick);
        sickLeaveLayout.setVisibility(View.GONE);
        annualLeaveLayout = findViewById(R.id.main_annual);
        annualLeaveLayout.setVisibility(View.GONE);
        casualLeaveLayout = findViewById(R.id.main_casual);
        casualLeaveRequestLayout = findViewById(R.id.linLayoutLeaveRequestCasual);
        LinearLayoutCompat sickLeaveRequest = findViewById(R.id.linLayoutSickLeaveRequest);
        casualLeaveLayout.setVisibility(View.GONE);

        sickLeaveText = findViewById(R.id.leave_viewquota_text_sickleave);
        sickLeaveQuotaText = findViewById(R.id.leave_viewquota_text_sickleavequota);
        sickLeaveDeductionText = findViewById(R.id.leave_viewquota_text_sickleavededuction);
        sickLeaveAvailableText = findViewById(R.id.leave_viewquota_text_sickleave_available);

        annualLeaveText = findViewById(R.id.leave_viewquota_text_annualleave);
        annualLeaveQuotaText = findViewById(R.id.leave_viewquota_text_annualleavequota);
        annualLeaveDeductionText = findViewById(R.id.leave_viewquota_text_annualleavededuction);
        annualLeaveAvailableText = findViewById(R.id.leave_viewquota_text_anualleave_available);

        casualLeaveText = findViewById(R.id.leave_viewquota_text_casualleave);
        casualLeaveQuotaText = findViewById(R.id.leave_viewquota_text_casualleavequota);
        casualLeaveDeductionText = findViewById(R.id.leave_viewquota_text_casualleavededuction);
        casualLeaveAvailableText = findViewById(R.id.leave_viewquota_text_casualleave_available);

    }

    @Override
    @SuppressWarnings({"unused", "unchecked"})
    public void onClick(View v) {
        // Only the two failing submit paths assign toast; every other case breaks without touching
        // it.
        Toast toast;
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The network check comes first, so an offline tap shows the connection message
                // even when the fields are empty.
                if (!Utils.isNetworkAvailable()) {
                    toast = Toast.makeText(this, R.string.please_check_your_internet_connection,
                            Toast.LENGTH_LONG);
                } else if (startDateText.getText().toString().length() > 0 && endDateText.getText().toString().length() > 0
                        && reasonText.getText().toString().length() > 0) {
                    // The break skips the shared toast.show below, because toast is never assigned
                    // on this path. The three fields are only checked for non-empty text, not for
                    // date order or format.
                    new ConfirmSubmitTask().execute();
                    break;
                } else {
                    toast = Toast.makeText(this, R.string.please_enter_requird_information,
                            Toast.LENGTH_LONG);
                }
                toast.show();
                break;
            // Each radio case follows the same pattern. It checks its own button, shakes the
            // button and its label, sets leaveTypeCode, and unchecks the other six, so exactly one
            // of the seven stays checked after any radio click.
            case R.id.radioAnual:
                annualRadio.setChecked(true);
                annualRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvAnnual).startAnimation(shakeTextAnimation);
                leaveTypeCode = "9035";
                sickRadio.setChecked(false);
                casualRadio.setChecked(false);
                hajjRadio.setChecked(false);
                maternityRadio.setChecked(false);
                paternityRadio.setChecked(false);
                idaatRadio.setChecked(false);
                break;
            case R.id.radioSick:
                sickRadio.setChecked(true);
                sickRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvSick).startAnimation(shakeTextAnimation);
                annualRadio.setChecked(false);
                casualRadio.setChecked(false);
                hajjRadio.setChecked(false);
                maternityRadio.setChecked(false);
                paternityRadio.setChecked(false);
                idaatRadio.setChecked(false);
                leaveTypeCode = "9037";
                break;
            case R.id.radioHajj:
                hajjRadio.setChecked(true);
                hajjRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvHajj).startAnimation(shakeTextAnimation);
                leaveTypeCode = "9039";
                annualRadio.setChecked(false);
                casualRadio.setChecked(false);
                sickRadio.setChecked(false);
                maternityRadio.setChecked(false);
                paternityRadio.setChecked(false);
                idaatRadio.setChecked(false);

                break;
            // Here the code is set before the check and the others are cleared afterwards. The end
            // state matches the other cases.
            case R.id.radioCasual:
                leaveTypeCode = "9036";
                casualRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvCasual).startAnimation(shakeTextAnimation);
                annualRadio.setChecked(false);
                casualRadio.setChecked(true);
                sickRadio.setChecked(false);
                hajjRadio.setChecked(false);
                maternityRadio.setChecked(false);
                paternityRadio.setChecked(false);
                idaatRadio.setChecked(false);
                break;
            case R.id.radioIdaat:
                idaatRadio.setChecked(true);
                idaatRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvIdaat).startAnimation(shakeTextAnimation);
                leaveTypeCode = "9008";
                annualRadio.setChecked(false);
                casualRadio.setChecked(false);
                hajjRadio.setChecked(false);
                maternityRadio.setChecked(false);
                paternityRadio.setChecked(false);
                sickRadio.setChecked(false);
                break;
            case R.id.radioMaternity:
                maternityRadio.setChecked(true);
                maternityRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvMaternity).startAnimation(shakeTextAnimation);
                leaveTypeCode = "9009";
                annualRadio.setChecked(false);
                casualRadio.setChecked(false);
                hajjRadio.setChecked(false);
                sickRadio.setChecked(false);
                paternityRadio.setChecked(false);
                idaatRadio.setChecked(false);
                break;
            case R.id.radioPaternity:
                paternityRadio.setChecked(true);
                paternityRadio.startAnimation(shakeAnimation);
                findViewById(R.id.tvPaternity).startAnimation(shakeTextAnimation);
                leaveTypeCode = "9038";
                annualRadio.setChecked(false);
                casualRadio.setChecked(false);
                hajjRadio.setChecked(false);
                maternityRadio.setChecked(false);
                sickRadio.setChecked(false);
                idaatRadio.setChecked(false);
                break;
            // Both date rows open the same dialog id 0. Only dateTarget, set just before, tells
            // dateSetListener which field to fill.
            case R.id.clSelectStartDate:
                dateTarget = 1;
                showDialog(0);
                break;
            case R.id.clSelectEndtDate:
                dateTarget = 0;
                showDialog(0);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Continues with layout inflation and view lookup before the session check, so finish() is
        // reached with the views already bound.
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle("#MyTime Request", this);
        setContentView(R.layout.activity_create_leave_request_replica);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shaking);
        shakeTextAnimation = AnimationUtils.loadAnimation(this, R.anim.shaking_text);
        initViews();

        boolean sessionCheck = false;
        // Missing extras or a missing "value" key leave sessionCheck false, which closes the
        // screen just like an explicit false.
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("value")) {
                sessionCheck = getIntent().getExtras().getBoolean("value");
            }
        // A closing activity returns here, before the listeners and the quota load below.
        if (sessionCheck)
            ;
        else {
            finish();
            return;
        }

        // Listeners are attached only after the session check passes. A screen that is closing
        // never reacts to clicks and never starts the quota load.
        submitButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        annualRadio.setOnClickListener(this);
        casualRadio.setOnClickListener(this);
        sickRadio.setOnClickListener(this);
        maternityRadio.setOnClickListener(this);
        paternityRadio.setOnClickListener(this);
        hajjRadio.setOnClickListener(this);
        idaatRadio.setOnClickListener(this);

        // Calendar.MONTH is zero-based, the same base DatePickerDialog expects for its initial
        // month.
        Calendar cal = Calendar.getInstance();
        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH);
        selectedDay = cal.get(Calendar.DAY_OF_MONTH);

        // Starts the quota and pending-leave load once per creation of the screen.
        new LoadLeaveQuotaTask().execute();
    }

    @Override
    @SuppressWarnings("deprecated")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
        }
        return null;
    }


    /**
     * Posts the leave request. It is started only from ConfirmSubmitTask, either directly or from
     * a dialog's Submit button.
     */
    private class SubmitLeaveTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The endpoint joins two values returned by Utils.decrypt. The end date, start
                // date, leave type code and employee id are each passed through
                // Utils.encodeString. The reason text goes as typed, and the end date is passed
                // before the start date.
                response = ApiRequests.submitLeaveRequest(
                        new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("iyJ3WXUvw7WCpz25sZ6dYg=="),
                        Utils.encodeString(endDate),
                        Utils.encodeString(startDate),
                        reasonText.getText().toString(),
                        Utils.encodeString(leaveTypeCode),
                        Utils.encodeString(LoginActivity.employeeId));

                // The reply's "d" string is either "3", treated as an expired session, or a
                // message shown to the user.
                final String message = response.getString("d");
                if (message.equalsIgnoreCase("3"))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(CreateLeaveRequestActivityReplica.this);
                        }
                    });
                else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CreateLeaveRequestActivityReplica.this, message, Toast.LENGTH_LONG).show();
                            // Only this exact text, ignoring case, closes the screen. Any other
                            // message leaves the form open for another try.
                            if (message.equalsIgnoreCase("Leave Processed.")) {
                                finish();
                            }
                        }
                    });
            } catch (Exception ex) {
                // A failed call, or a reply without "d", is only logged. No message appears, and
                // onPostExecute still dismisses the dialog.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The isShowing check skips dismissing a dialog that is already gone.
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(CreateLeaveRequestActivityReplica.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Fetches the employee record and decides, on the UI thread, whether to submit at once,
     * confirm or warn. It never sends the request itself; every path that submits starts
     * SubmitLeaveTask.
     */
    private class ConfirmSubmitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Same first endpoint part as the other tasks, joined with the decrypt result of a
                // second string. The result lands in the shared response field.
                response = ApiRequests.fetchEmployeeRecord(
                        new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("/EmployeeInformation"),
                        Utils.encodeString(LoginActivity.employeeId));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before any branch runs, so SubmitLeaveTask's own dialog can
            // replace it.
            if (progressDialog.isShowing()) progressDialog.dismiss();

            try {
                // The response field is written by doInBackground on the worker thread and read
                // here on the UI thread after it finishes. If the fetch threw, the field still
                // holds whatever the last task left in it, which is null when every fetch so far
                // threw; then nothing is shown.
                if (response == null)
                    return;
                // getString throws JSONException when "d" is missing, which the catch below logs
                // with no message to the user.
                String response_result = response.getString("d");
                if (response_result != null && response_result.equalsIgnoreCase("3"))
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(CreateLeaveRequestActivityReplica.this);
                        }
                    });
                else {
                    // Employees above subgroup 18 are warned of the CMA deduction
                    // for annual leave of 30 or more days and Hajj leave of 45 or more days
                    JSONObject EMP_DATA = new JSONObject(response_result).getJSONObject("EMP_DATA");
                    // The subgroup arrives as a string and is parsed as an integer. If the SUBGROUP
                    // key is missing, empty or not a whole number, the plain confirmation is used.
                    if (EMP_DATA.optString("SUBGROUP").matches("\\d+") && Integer.parseInt(EMP_DATA.getString("SUBGROUP")) > 18) {
                        // The annual code set by the annual radio case.
                        if (leaveTypeCode.equalsIgnoreCase("9035")) {
                            Date selectedStartDate = DateUtils.parseDate(startDate, "dd.MM.yyyy");
                            Date selectedEndDate = DateUtils.parseDate(endDate, "dd.MM.yyyy");
                            // Counts whole days from start to end by dividing the millisecond
                            // difference by the milliseconds in a day and truncating. A start on
                            // day 1 and an end on day 30 of the same month give 29, which shows
                            // the warning. An end on day 29 gives 28, which submits at once. An
                            // end before the start gives a negative count and also submits at
                            // once.
                            int allDays = (int) ((selectedEndDate.getTime() - selectedStartDate.getTime()) / (1000L * 60 * 60 * 24));
                            // No confirmation dialog appears here: a span under the limit is
                            // submitted straight away.
                            if (allDays < 29) {
                                new SubmitLeaveTask().execute();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateLeaveRequestActivityReplica.this);
                                        builder.setTitle("Alert!");
                                        builder.setMessage("CMA shall be deducted upon 30 and above calendar days Annual leave");
                                        // Cancel only closes the warning. The form stays filled,
                                        // and submit can be pressed again.
                                        builder.setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setPositiveButton("Submit",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Submit starts the request in spite of the warning.
                                                        new SubmitLeaveTask().execute();
                                                    }
                                                });
                                        builder.show();
                                    }
                                });

                            }
                        } else if (leaveTypeCode.equalsIgnoreCase("9039")) {
                            Date selectedStartDate = DateUtils.parseDate(startDate, "dd.MM.yyyy");
                            Date selectedEndDate = DateUtils.parseDate(endDate, "dd.MM.yyyy");
                            int allDays = (int) ((selectedEndDate.getTime() - selectedStartDate.getTime()) / (1000L * 60 * 60 * 24));
                            // A span of 44 or more counted days shows the warning, for example an
                            // end 44 days after the start. 43 days submits at once.
                            if (allDays < 44) {
                                new SubmitLeaveTask().execute();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateLeaveRequestActivityReplica.this);
                                        builder.setTitle("Alert!");
                                        builder.setMessage("CMA shall be deducted upon 45 and above calendar days Hajj leave");
                                        builder.setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.setPositiveButton("Submit",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        new SubmitLeaveTask().execute();
                                                    }
                                                });
                                        builder.show();
                                    }
                                });
                            }
                        } else {
                            // Any other leave type for a subgroup above 18 gets the plain
                            // confirmation.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CreateLeaveRequestActivityReplica.this);
                            builder.setTitle("Alert!");
                            builder.setMessage("Are you sure you want to submit?");
                            builder.setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setPositiveButton("Submit",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new SubmitLeaveTask().execute();
                                        }
                                    });
                            builder.show();
                        }
                    } else {
                        // Reached when the subgroup is 18 or below, or is not a plain number.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateLeaveRequestActivityReplica.this);
                        builder.setTitle("Alert!");
                        builder.setMessage("Are you sure you want to submit?");
                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton("Submit",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new SubmitLeaveTask().execute();
                                    }
                                });
                        builder.show();
                    }

                }
            } catch (JSONException e) {
                // Only JSON failures are caught here, and they are only logged.
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreateLeaveRequestActivityReplica.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    /**
     * Runs two fetches in sequence on one worker thread: the leave quotas, which update the panels
     * through runOnUiThread, and the pending leaves, which fill pendingLeaves. A failure in the
     * first is logged and does not stop the second.
     */
    private class LoadLeaveQuotaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            JSONArray quotaArray;
            try {
                // The reply overwrites the shared response field.
                response = ApiRequests.fetchPnoDetails(
                        new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("c9B$2FhToB4bHdtBBi5Aadlri3AjAxv$2BvfUytiy$2FYYxps="),
                        Utils.encodeString(LoginActivity.employeeId));

                // This local shadows the responseResult field. The field itself is only written in
                // the pending-leave block below.
                String responseResult = response.getString("d");
                quotaArray = new JSONArray(responseResult);

                // One runnable is posted per quota entry. Entries are applied on the UI thread in
                // reply order, possibly after the loop has finished.
                for (int i = 0; i < quotaArray.length(); i++) {
                    // Captured by the runnable, so it must be final.
                    final JSONObject leaveItem = quotaArray.getJSONObject(i);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String leaveName = leaveItem.getString("LeaveText").trim();
                                // "Number" and "Deduction" are parsed as decimals and truncated
                                // toward zero, so "12.5" shows as 12. A value that is not numeric
                                // throws NumberFormatException, which the JSONException catch does
                                // not catch.
                                int quota = (int) Double.parseDouble(leaveItem.getString("Number").toString());
                                int deduction = (int) Double.parseDouble(leaveItem.getString("Deduction").toString());
                                // The name tests are case-sensitive substring checks and are not
                                // exclusive. A name containing two of the words updates both
                                // panels, and a later entry of the same type overwrites the
                                // earlier one.
                                if (leaveName.contains("Annual")) {
                                    annualLeaveLayout.setVisibility(View.VISIBLE);
                                    annualLeaveText.setText("#MyHolidays");
                                    annualLeaveQuotaText.setText("" + quota);
                                    annualLeaveDeductionText.setText("" + deduction);
                                    // Available equals quota minus deduction, so a quota of 30
                                    // with 12 deducted shows 18. It can go negative.
                                    annualLeaveAvailableText.setText("" + (quota - deduction));
                                }
                                if (leaveName.contains("Sick")) {
                                    sickLeaveLayout.setVisibility(View.VISIBLE);
                                    sickLeaveText.setText("#MySick Leave");
                                    sickLeaveQuotaText.setText("" + quota);
                                    sickLeaveDeductionText.setText("" + deduction);
                                    sickLeaveAvailableText.setText("" + (quota - deduction));
                                }

                                if (leaveName.contains("Casual")) {
                                    // Checking the casual radio here does not set leaveTypeCode.
                                    // The code keeps whatever value it had, which is the casual
                                    // code unless the user has already tapped another radio.
                                    casualSelected = true;
                                    casualLeaveRequestLayout.setVisibility(View.VISIBLE);
                                    casualRadio.setChecked(true);
                                    sickRadio.setChecked(false);
                                    casualLeaveLayout.setVisibility(View.VISIBLE);

                                    casualLeaveText.setText("#MyCasual Leave");
                                    casualLeaveQuotaText.setText("" + quota);
                                    casualLeaveDeductionText.setText("" + deduction);
                                    casualLeaveAvailableText.setText("" + (quota - deduction));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Because casualSelected never resets, this relabelling repeats after
                            // every later entry as well, including entries that failed to parse.
                            if (casualSelected) {
                                ((TextView) findViewById(R.id.tvAnnual)).setText("#MyAnnual Leave");
                                ((TextView) findViewById(R.id.leave_viewquota_text_annualleave)).setText("#MyAnnual Leave");
                            }
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            } catch (Exception ex) {
                // Any failure here, including a reply that is not a JSON array, stops the
                // remaining quota entries but still lets the pending-leave fetch run.
                ex.printStackTrace();
            }

            //Fetch pending leaves
            responseResult = "";
            try {
                response = ApiRequests.fetchEmployee(
                        new Utils().decrypt("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decrypt("5EqMAkF5Ty0jyZPBb5xP0A=="),
                        Utils.encodeString(LoginActivity.employeeId));
                // A missing "d" throws before anything else in this block, leaving pendingLeaves
                // untouched.
                responseResult = response.getString("d");

                // A plain "3" shows the session dialog. Execution still continues to the clear and
                // parse below.
                if (responseResult.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(CreateLeaveRequestActivityReplica.this);
                        }
                    });
                } else {

                    responseArray = new JSONArray(responseResult);
                    // An array whose first element carries errorCode "3" also means an expired
                    // session. An empty array makes getJSONObject(0) throw here, before the clear,
                    // so earlier entries stay in pendingLeaves.
                    if (responseArray.getJSONObject(0).has("errorCode") && responseArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3"))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showSessionExpiredDialog(CreateLeaveRequestActivityReplica.this);
                            }
                        });
                }
                // Cleared only after the session checks. With a plain "3" reply the list is
                // emptied, and then the parse on the next line throws into the catch.
                pendingLeaves.clear();
                Log.d("Result", responseResult);
                responseArray = new JSONArray(responseResult);
                Log.d("Result", responseArray + "");
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject responseObject = responseArray.getJSONObject(i);
                    // Each element must hold all three keys, or the loop stops with the entries
                    // added so far. The constructor receives the type, the end date and then the
                    // start date.
                    pendingLeaves.add(new PendingLeave(responseObject.getString("pendingSbType"),
                            responseObject.getString("pendingedate"),
                            responseObject.getString("pendingsdate")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, the task is cancelled before any dialog is created. AsyncTask then calls
            // onCancelled instead of onPostExecute, so the dismiss below never meets an unset
            // dialog from this task.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(CreateLeaveRequestActivityReplica.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
                return;
            }
            progressDialog = new ProgressDialog(CreateLeaveRequestActivityReplica.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissing here ends the blocking wait. The quota runnables posted earlier may still
            // be queued behind this call.
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }


    }

    /**
     * Fills whichever date field dateTarget names and mirrors its text into startDate or endDate,
     * which the tasks later read.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            selectedYear = year;
            // The picker gives a zero-based month, so one is added to get the calendar month
            // number used in the shown date.
            selectedMonth = monthOfYear + 1;
            selectedDay = dayOfMonth;
            if (dateTarget == 1) {
                // No zero padding: day 5 with picker month index 2 gives "5.3." followed by the
                // year. This text is what DateUtils later parses with the "dd.MM.yyyy" pattern.
                startDateText.setText(selectedDay + "." + (selectedMonth) + "." + selectedYear);
                startDate = startDateText.getText().toString();
            }
            if (dateTarget == 0) {
                endDateText.setText(selectedDay + "." + (selectedMonth) + "." + selectedYear);
                endDate = endDateText.getText().toString();
            }
        }
    };

}
