/*
 * Runs the home dashboard. It shows the cached profile photo, name and designation, and a
 * three-column grid of menu tiles; a tap goes to onOptionClick, which matches the tile label and
 * opens the matching screen, usually only when the network is up. The salary tile may first run
 * SendOtpTask to send an OTP. markAttendance runs LoadUserDetailsTask, which opens the attendance
 * screen and rebuilds the notification list and badge. Both tasks share responseObject,
 * responseArray and progressDialog. Each task's onPreExecute must create progressDialog before its
 * later steps dismiss it.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.OptionListAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.EmployeeRecord;
import com.dalvelio.ess.vibe.api.LookupItem;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.api.UserSession;
import com.dalvelio.ess.vibe.config.AppState;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The grid adapter gets this activity as its OptionClickListener in onCreate, so every tile tap
 * arrives in onOptionClick with the tapped position.
 */
public class DashBoardActivityReplica extends AppCompatActivity implements
        OptionListAdapter.OptionClickListener {

    // UI Elements
    private ImageView profileImage;
    private TextView employeeName;
    private TextView employeeDesignation;
    /**
     * Holds the unread notification count. It is shown or hidden only by updateNotificationBadge.
     */
    private TextView notificationBadge;
    /**
     * Both tasks share this one dialog. Each onPreExecute replaces it with a new instance, and the
     * matching onPostExecute or catch block dismisses it.
     */
    private ProgressDialog progressDialog;
    private OptionListAdapter menuAdapter;

    /**
     * Scratch parse results that both tasks overwrite, on the background thread and on the UI
     * thread. Read them only right after the step that assigned them.
     */
    private JSONArray responseArray;
    private JSONObject responseObject;
    /**
     * Reset to an empty string at the start of every LoadUserDetailsTask run and compared in its
     * onPostExecute.
     */
    private String errorMessage;

    // Data Models
    private ArrayList<UserSession> notifications = new ArrayList<>();

    /**
     * Opens without a connectivity check, unlike most other tile actions.
     */
    private void openCodeOfConduct(View view) {
        startActivity(new Intent(this, CodeOfConductActivity.class));
    }

/**
 * Opens the referral screen only when Utils reports a network, and passes "value" true like the
 * other guarded launches. Otherwise it shows a toast and stays here.
 */
private void openReferral(final View view) {
    if (Utils.isNetworkAvailable())
    {Intent intent = new Intent(this, CreateReferralActivity.class);
        intent.putExtra("value",true);
        startActivity(intent);
        }
    else
    {
        Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
    }
}

/**
 * Reached from the incident_request tile, not from a tile named after service requests.
 */
private void createServiceRequest(View view) {
    if (Utils.isNetworkAvailable())
    {Intent intent = new Intent(this, CreateServiceRequestActivity.class);
        intent.putExtra("value",true);
        startActivity(intent);}
    else
    {
        Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
    }
}

private void openMedicalReports(View view) {
    startActivity(new Intent(this, MedicalReportsActivity.class));
}

/**
 * Reached from the opd_slip tile; that label opens the dependents screen.
 */
private void openDependents(View view) {
    startActivity(new Intent(this, DependentsActivity.class));
}

/**
 * Uses the same pattern: a network check, then the "value" true extra, otherwise a toast.
 */
private void openBookVehicle(View view) {
    if (Utils.isNetworkAvailable())
    {Intent intent = new Intent(this, BookVehicleActivity.class);
        intent.putExtra("value",true);
        startActivity(intent);}
    else
    {
        Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
    }
}

    /**
     * The list order sets each tile's grid position: 12 items make four rows of three. Each label
     * must equal a string tested in onOptionClick, or tapping the tile does nothing. The first
     * label is the literal "#MyTime" rather than a resource, and onOptionClick matches it
     * literally.
     */
    private List<LookupItem> buildMenuOptions() {
        List<LookupItem> data = new ArrayList<>();
        data.add(new LookupItem(R.drawable.clipboard_with_pencil, "#MyTime"));
        data.add(new LookupItem(R.drawable.salary, getString(R.string.salary_statement)));
        data.add(new LookupItem(R.drawable.resume, getString(R.string.profile)));
        data.add(new LookupItem(R.drawable.departures, getString(R.string.approve_travel)));
        data.add(new LookupItem(R.drawable.incident_reporting, getString(R.string.incident_request)));
        data.add(new LookupItem(R.drawable.ic_doctor_consultation, getString(R.string.generate_referral_letter)));
        data.add(new LookupItem(R.drawable.opd, getString(R.string.opd_slip)));
        data.add(new LookupItem(R.drawable.medical_reports, getString(R.string.medical_report)));
        data.add(new LookupItem(R.drawable.approval, getString(R.string.approves_leaves_new)));
        data.add(new LookupItem(R.drawable.code_of_conduct, getString(R.string.code_of_conduct)));
        data.add(new LookupItem(R.drawable.history, getString(R.string.leave_history)));
        data.add(new LookupItem(R.drawable.calculator, getString(R.string.leave_qouta)));

        return data;
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindViews() {
        profileImage = findViewById(R.id.ivProfile);
        employeeName = findViewById(R.id.leave_salary_name);
        employeeDesignation = findViewById(R.id.leave_salary_designation);
        notificationBadge = findViewById(R.id.tvNotificationBadge);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing LoginActivity in the back
     * stack. finish() then closes this dashboard even if it was not above it.
     */
    private void logout() {
        Intent logoutIntent = new Intent(this, LoginActivity.class);
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(logoutIntent);
        finish();
    }

    /**
     * Counts the entries whose isRead() is false. For example, three notifications with one read
     * give 2, so the badge shows "2" and becomes visible.
     */
    private void updateNotificationBadge() {
        int unReadNotificationCount = 0;
        for (UserSession notification : notifications) {
            if (!notification.isRead()) {
                unReadNotificationCount++;
            }
        }

        // Returns early when nothing is unread and the badge is missing or already gone. This also
        // keeps the zero case from touching a null view.
        if (unReadNotificationCount == 0
                && (notificationBadge == null || notificationBadge.getVisibility() == View.GONE)) {
            return;
        }

        if (unReadNotificationCount == 0) {
            // hide badge
            notificationBadge.setVisibility(View.GONE);
            return;
        }
        notificationBadge.setText(String.valueOf(unReadNotificationCount));
        // The text is already updated, so the visibility change is skipped only when it would
        // change nothing.
        if (notificationBadge.getVisibility() == View.VISIBLE) {
            return;
        }
        notificationBadge.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the tapped tile's label and compares it, ignoring case, against each branch in order;
     * the first match wins and a label matching no branch does nothing. Resource strings go
     * through getString, so the comparison uses the same locale as buildMenuOptions. Some
     * branches, such as feedback, insight and book_vehicle, match labels that buildMenuOptions
     * does not add.
     */
    @Override
    public void onOptionClick(View view, int position) {
        if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase("#MyTime")) {
            this.leaveRequest(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.leave_history))) {
            this.leaveHistory(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.approves_leaves_new))) {
            this.approveLeaves(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.approve_travel))) {
            this.approveTrips(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.profile))) {
            this.employeeProfile(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.incident_request))) {
            this.createServiceRequest(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.salary_statement))) {
            this.salaryStatement(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.leave_qouta))) {
            this.leaveQuota(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.generate_referral_letter))) {
            this.openReferral(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.opd_slip))) {
            this.openDependents(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.medical_report))) {
            this.openMedicalReports(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.book_vehicle))) {
            this.openBookVehicle(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.feedback))) {
            this.feedback(view);
        } else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.insight))) {
            this.insight(view);
        }
        else if (menuAdapter.getItem(position).getLabel().equalsIgnoreCase(getString(R.string.code_of_conduct))) {
            this.openCodeOfConduct(view);
        }
    }

    /**
     * Opens leave approval with "value" true when online, otherwise shows the connectivity toast.
     */
    public void approveLeaves(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, LeaveApprovalTabActivity.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void approveTrips(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, TravelActivity.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the same approval screen as approveLeaves, but without the "value" extra.
     */
    public void bulkApproval(View view) {
        if (Utils.isNetworkAvailable()) {
            startActivity(new Intent(this, LeaveApprovalTabActivity.class));
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens without any network check or extras.
     */
    public void corporateValue(View view) {
        Intent intent;
        intent = new Intent(this, PtclValuesActivity.class);
        startActivity(intent);

    }

    public void employeeProfile(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, ProfileInformationActivity.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void feedback(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens without a network check.
     */
    public void insight(View view) {
        Intent intent;
        intent = new Intent(this, InsightActivity.class);
        startActivity(intent);
    }

    public void leaveHistory(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, Activity_Leave_ViewHistoryTabs.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void leaveQuota(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, Activity_Leave_ViewQuota.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reached from the "#MyTime" tile.
     */
    public void leaveRequest(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, CreateLeaveRequestActivityReplica.class);
            intent.putExtra("value", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only starts the task. Its onPreExecute cancels the run when offline, so no request is made.
     */
    public void markAttendance(View view) {
        new DashBoardActivityReplica.LoadUserDetailsTask().execute();
    }

    /**
     * Wraps the current notifications list in a Bundle, which is itself stored under the same key
     * "NOTIFICATION_LIST". The receiver must read the bundle first and then the list. The list is
     * whatever the last LoadUserDetailsTask built, and it is empty before any run.
     */
    public void notification(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            intent = new Intent(this, NotificationListActivity.class);
            Bundle bundleObject = new Bundle();

            // putSerializable takes the ArrayList as a Serializable, so its UserSession elements
            // must be serializable for the launch to succeed.
            bundleObject.putSerializable("NOTIFICATION_LIST", notifications);
            intent.putExtra("NOTIFICATION_LIST", bundleObject);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("CALL_FROM_FIREBASE_SERVICE")) {
                getIntent().getExtras().getBoolean("CALL_FROM_FIREBASE_SERVICE");
            }
        }

        // Hides the action bar before setContentView, so the layout supplies its own header,
        // including the logout view bound below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_dashboard_replica);
        bindViews();
        // Builds the tile data, then a three-column grid with spacing decoration. The adapter is
        // attached last, after the layout manager and decoration are set.
        List<LookupItem> menuOptions = buildMenuOptions();
        RecyclerView optionList = findViewById(R.id.rvOption);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        optionList.setLayoutManager(layoutManager);
        menuAdapter = new OptionListAdapter(this, menuOptions);
        menuAdapter.setListener(this);
        // Converts the dimension resource to whole pixels for SpacingItemDecoration.
        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);
        optionList.addItemDecoration(new SpacingItemDecoration(spacing));
        optionList.setAdapter(menuAdapter);

        // Reads the photo, name and designation from the ProfileCache singleton. Each view is
        // updated only when its field is non-null, so the layout's default content stays
        // otherwise.
        ProfileCache profileCache = ProfileCache.getInstance();
        if (profileCache.getPhoto() != null) {
            this.profileImage.setImageBitmap(ProfileCache.getInstance().getPhoto());
        }
        if (profileCache.getFullName() != null) {
            this.employeeName.setText(profileCache.getFullName());
        }

        if (profileCache.getDesignation() != null) {
            // The designation passes through DeviceUtils.addEllipsis before display.
            this.employeeDesignation.setText(DeviceUtils.addEllipsis(profileCache.getDesignation()));
        }
        findViewById(R.id.tvLogout).setOnClickListener(v -> logout());
        // getBoolean returns false for an absent key, so the dashboard closes at once unless it
        // was launched with the "value" extra set to true.
        if (getIntent().getExtras().getBoolean("value") == false) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu__home, menu);
        return true;
    }

    /**
     * Only action_logout is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id ) {
            case R.id.action_logout:
                logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Request code 123 is answered here. When the first permission is granted, the
            // user-details task runs again; a denial does nothing.
            case 123:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DashBoardActivityReplica.LoadUserDetailsTask().execute();
                }
                return;
            }
        }
    }

    /**
     * When AppState.salaryOtpVerified is already true, the salary screen opens directly. Otherwise
     * SendOtpTask sends a new OTP, and its response decides what happens next.
     */
    public void salaryStatement(View view) {
        Intent intent;

        if (Utils.isNetworkAvailable()) {
            if (AppState.salaryOtpVerified) {
                intent = new Intent(this, Salary_Activity.class);
                intent.putExtra("value", true);
                startActivity(intent);
            } else
                new DashBoardActivityReplica.SendOtpTask().execute();
        } else {
            Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
        }
    }

    public void todayMenu(View view) {
        startActivity(new Intent(this, TodaysMenuActivity.class));
    }

    /**
     * Opens the rewards screen with no "value" extra when online.
     */
    public void totalRewards(View view) {
        if (Utils.isNetworkAvailable()) {
            startActivity(new Intent(this, ActivityTotalRewardSystem.class));
    } else {
        Toast.makeText(this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
    }
}


    /******************** Salary Login **************************************************************/
    private class SendOtpTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on a worker thread, between this task's onPreExecute and onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The OTP is stored in shared AppState before sending, so it is already set when
                // the verification screen opens.
                AppState.generatedOtp = Utils.generateOtp();

                // Sends the URL-encoded cell number, OTP and employee id taken from
                // LoginActivity's static fields. The reply's "d" string holds the result.
                responseObject = ApiRequests.sendOtpSms("https://portal.example/HubApp/MobileWebServices.asmx/SendSMSHub",
                        Utils.encodeString(LoginActivity.cellNumber),
                        Utils.encodeString(AppState.generatedOtp),
                        Utils.encodeString(LoginActivity.employeeId));
                String jsonResult = responseObject.getString("d");

                // A plain "Success" opens verification at once. Any other reply is parsed as a
                // JSON array whose first object carries Message and IsError.
                if (jsonResult.equalsIgnoreCase("Success"))//for only success response
                {
                    Intent intent = new Intent(getApplicationContext(), VerifyOTPActivity.class);
                    startActivity(intent);

                } else {

                    responseArray = new JSONArray(jsonResult);
                    responseObject = responseArray.getJSONObject(0);

                    final String returnMsg = responseObject.getString("Message");
                    final String returnCode = responseObject.getString("IsError");

                    // Runs on the UI thread. IsError "1" shows the server message, "0" opens
                    // verification and "3" shows the session-expired dialog; any other code does
                    // nothing.
                    DashBoardActivityReplica.this.runOnUiThread(() -> {

                        if (returnCode.equalsIgnoreCase("1")) {
                            Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
                        } else if (returnCode.equalsIgnoreCase("0")) {
                            Intent intent = new Intent(getApplicationContext(), VerifyOTPActivity.class);
                            startActivity(intent);
                        } else if (returnCode.equalsIgnoreCase("3")) {
                            Utils.showSessionExpiredDialog(getApplicationContext());
                        }
                    });
                }

            } catch (Exception e) {
                // Network, JSON and launch errors are only printed; onPostExecute still runs and
                // closes the dialog.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses only when the dialog is showing, so the same dismissal is harmless if it
            // already closed.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created and shown on the UI thread before doInBackground starts;
            // setCancelable(false) keeps the back key from closing it mid-request.
            progressDialog = new ProgressDialog(DashBoardActivityReplica.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /******************** Salary Login **************************************************************/

    class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel gap applied around every tile.
         */
        int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Gives each tile spacing on the left and right and three times spacing on top and bottom.
         * Offsets of neighbours add up: with spacing 8, tiles sit 16 px apart across and 48 px
         * apart down.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = this.spacing;
            outRect.right = this.spacing;
            outRect.bottom = this.spacing * 3;
            outRect.top = this.spacing * 3;
        }
    }

    /*********** Async Task to Load Current User Details ***************************************************************/
    private class LoadUserDetailsTask extends AsyncTask<Void, Void, String> {

        /**
         * Sends the device IP, employee id and Firebase token, and returns the raw "d" string for
         * onPostExecute. It returns null when anything throws.
         */
        @Override
        protected String doInBackground(Void... voids) {

            // Clears the shared field so a value from an earlier run is not compared in this run's
            // onPostExecute.
            errorMessage = "";

            try {

                String ipv4 = DeviceUtils.getDeviceIpAddress(getApplicationContext());
                responseObject = ApiRequests.fetchUserDetails("https://portal.example/HubApp/attendancewebservice.asmx/GetUserDetails",
                        ipv4, LoginActivity.employeeId,
                        Utils.getFirebaseToken(DashBoardActivityReplica.this));

                final String response = responseObject.getString("d");

                // A bare "3" means the session expired. Otherwise the reply is a JSON array, and
                // an errorCode of "3" on its first element also shows the session-expired dialog.
                if (response.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(DashBoardActivityReplica.this);
                        }
                    });
                } else {
                    responseArray = new JSONArray(response);
                    if (responseArray.getJSONObject(0).has("errorCode")
                            && responseArray.getJSONObject(0).getString("errorCode").equalsIgnoreCase("3")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showSessionExpiredDialog(DashBoardActivityReplica.this);
                            }
                        });
                    }
                }
                // In the bare "3" case this string is not a JSON array, so parsing it in
                // onPostExecute throws and ends in that method's catch.
                return responseObject.getString("d");
            } catch (Exception e) {
                // Runs on the worker thread; then null is returned and onPostExecute exits early.
                progressDialog.dismiss();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // doInBackground returns null when the call or its parse failed: nothing to read
            if (result == null) {
                return;
            }
            Log.d("Result", result);

            try {
                // Only the first array element decides success: either returnCode or retCode equal
                // to "0" is enough.
                responseArray = new JSONArray(result);
                responseObject = responseArray.getJSONObject(0);
                Log.d("Result", responseObject.toString());
                if ((responseObject != null && responseObject.has("returnCode") && (responseObject.getString("returnCode")).equalsIgnoreCase("0"))
                        || (responseObject != null && responseObject.has("retCode") && (responseObject.getString("retCode")).equalsIgnoreCase("0"))) {
                    progressDialog.dismiss();
                    // Builds an EmployeeRecord from whichever keys are present. A missing key
                    // skips its setter, and the four latitude/longitude pairs are copied as
                    // strings.
                    Intent intent = new Intent(getApplicationContext(), MarkAttendanceActivity.class);
                    EmployeeRecord user = new EmployeeRecord();
                    if (responseObject.has("epi")) {
                        user.setEpi(responseObject.getString("epi"));
                    }

                    if (responseObject.has("userId")) {
                        user.setUserId(responseObject.getString("userId"));
                    }

                    if (responseObject.has("region")) {
                        user.setRegion(responseObject.getString("region"));
                    }

                    if (responseObject.has("latitude1")) {
                        user.setLatitude1(responseObject.getString("latitude1"));
                    }

                    if (responseObject.has("longitude1")) {
                        user.setLongitude1(responseObject.getString("longitude1"));
                    }

                    if (responseObject.has("latitude2")) {
                        user.setLatitude2(responseObject.getString("latitude2"));
                    }

                    if (responseObject.has("longitude2")) {
                        user.setLongitude2(responseObject.getString("longitude2"));
                    }

                    if (responseObject.has("latitude3")) {
                        user.setLatitude3(responseObject.getString("latitude3"));
                    }

                    if (responseObject.has("longitude3")) {
                        user.setLongitude3(responseObject.getString("longitude3"));
                    }

                    if (responseObject.has("latitude4")) {
                        user.setLatitude4(responseObject.getString("latitude4"));
                    }

                    if (responseObject.has("longitude4")) {
                        user.setLongitude4(responseObject.getString("longitude4"));
                    }

                    if (responseObject.has("udId")) {
                        user.setUdId(responseObject.getString("udId"));
                    }

                    // putExtra accepts the record only because EmployeeRecord is Serializable or
                    // Parcelable; MarkAttendanceActivity reads it under this key.
                    intent.putExtra("USER_ATTENDANCE_DETAIL", user);

                    startActivity(intent);
                } else {
                    progressDialog.dismiss();

                    try {

                        progressDialog.dismiss();
                        // This local variable hides the errorMessage field, so the toast does not
                        // change the field. A missing retDescription throws, and the inner catch
                        // handles it.
                        final String errorMessage = responseObject.getString("retDescription");
                        Toast.makeText(DashBoardActivityReplica.this, "" + errorMessage, Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }

            // From here the code runs after both the success path and the failure path, and also
            // after a JSON error caught just above.
            Log.d("Result", "" + responseArray);

            // Rebuilds the list from scratch. If retCode is not "0", every element with a "body"
            // key becomes a notification. A missing retCode throws, and the list stays empty.
            notifications.clear();
            try {
                if ((!responseObject.getString("retCode").equalsIgnoreCase("0"))) {
                    for (int i = 0; i < responseArray.length(); i++) {
                        try {
                            JSONObject object = responseArray.getJSONObject(i);

                            if (object.has("body")) {

                                // Every listed field must be present, or that element is skipped
                                // by the inner catch. The last argument is whether an "is_read"
                                // key exists at all; its value is never read.
                                notifications.add(new UserSession(object.getString("body"),
                                        object.getString("date"), object.getString("device_id"),
                                        object.getString("epi"), object.getString("icon"), object.getString("returnCode"),
                                        object.getString("returnMessage"), object.getString("title"), object.getString("notification_id"),
                                        object.has("is_read")));
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                progressDialog.dismiss();
                e.printStackTrace();
            }


            // Compares errorMessage, which doInBackground set to an empty string at the start of
            // this run.
            if (errorMessage.equalsIgnoreCase("Request object response is null.")) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // The badge is recomputed from the rebuilt list on every run that reaches this point,
            // including failed runs.
            updateNotificationBadge();
        }

        /**
         * Runs on the UI thread. When offline, it shows a toast and calls cancel(true); a
         * cancelled AsyncTask calls onCancelled instead of onPostExecute. The dialog is not
         * created in that branch.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(DashBoardActivityReplica.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(DashBoardActivityReplica.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }
    /*********** Async Task to Load Current User Details ***************************************************************/
}
