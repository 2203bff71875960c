/*
 * Shows the profile of the employee whose id is in LoginActivity.employeeId, and fetches it from
 * the server again each time the screen resumes. onCreate builds the views through
 * EmployeeProfileController, then onResume starts LoadProfileTask. The task checks connectivity
 * and shows a progress dialog in onPreExecute, posts the encoded id in doInBackground, and parses
 * the reply in onPostExecute, handing fields and lists back to the same controller. The
 * onCreate-then-onResume order makes sure initViews has run before any bind or populate call. The
 * progressDialog field is shared between the task's first and last steps.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.EducationEntry;
import com.dalvelio.ess.vibe.api.JsonHttpClient;
import com.dalvelio.ess.vibe.api.LabelValue;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.profile.EmployeeProfileController;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInformationActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute; it stays null until a task
     * first passes the network check.
     */
    ProgressDialog progressDialog;
    /**
     * Created once in onCreate and reused by every load, so its views are rebound rather than
     * rebuilt.
     */
    EmployeeProfileController profileController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.employee_profile), this);
        setContentView(R.layout.activity_personal_information_replica);
        // set contact info closed at first.
        Utils.collapse(findViewById(R.id.layContactInformation));

        // Keeps the keyboard hidden when the window gets focus, even if a text field would
        // otherwise request it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        profileController = new EmployeeProfileController();
        profileController.initViews(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started in onResume rather than onCreate so that coming back from another screen fetches
        // the profile again; a new task object is needed each time because an AsyncTask can
        // execute only once.
        new LoadProfileTask().execute();
    }

    /**
     * Task to load the data from network
     */
    private class LoadProfileTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            Log.e("Testing", "Processing");
            ArrayList<NameValuePair> parameters = new ArrayList<>();
            // The server expects the employee id under the key "epi", passed through
            // Utils.encodeString rather than sent raw.
            parameters.add(new BasicNameValuePair("epi", Utils.encodeString(LoginActivity.employeeId)));
            // Runs off the main thread; the result, which may be null, is handed to onPostExecute.
            return JsonHttpClient.postJsonRequest(parameters, ApiEndpoints.profileUrl);
        }

        @Override
        protected void onPostExecute(JSONObject jsonResponse) {
            super.onPostExecute(jsonResponse);

            // Dismissed first so the dialog closes on every path below, including the early return
            // and both parse failures.
            progressDialog.dismiss();

            // A null reply, or an empty object whose toString is "{}", is treated as no
            // connection: all fields and both lists are cleared with nulls, and listeners are
            // still attached.
            if (jsonResponse == null || jsonResponse.toString().equals("{}")) {
                Toast.makeText(ProfileInformationActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                profileController.bindTextViews(ProfileInformationActivity.this,
                        null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null
                );
                profileController.populateLists(ProfileInformationActivity.this, null, null);
                profileController.setupListeners(ProfileInformationActivity.this);
                return;
            }
            try {
                String d = jsonResponse.getString("d");
                // A "d" of "3" marks an expired session; the dialog is shown but parsing goes on,
                // "3" fails to parse as an object, so the fields are cleared and populateLists is
                // never reached.
                if (d.equalsIgnoreCase("3")) {
                    Utils.showSessionExpiredDialog(ProfileInformationActivity.this);
                }
                String empName="", epi="", position_text="", dob="", marital_status="",
                        date_of_joining="", cnic="", emp_type="", line_manager="", address="", mobile="",
                        personal_email="", city="", res_city = "";
                // Only the first element of EMP_DETAILS is read; a missing key, an empty array or
                // a malformed "d" falls to the catch, which blanks every field at once rather than
                // showing part of a profile.
                try {
                    JSONObject jsonObjects = new JSONObject(d);
                    String empDetails = jsonObjects.getString("EMP_DETAILS");

                    JSONArray jsonArray = new JSONArray(empDetails);
                    empName = new JSONObject(jsonArray.get(0).toString()).getString("EMP_NAME");
                    epi = new JSONObject(jsonArray.get(0).toString()).getString("EPI");
                    String post = new JSONObject(jsonArray.get(0).toString()).getString("POST");
                    position_text = new JSONObject(jsonArray.get(0).toString()).getString("POSITION_TEXT");
                    dob = new JSONObject(jsonArray.get(0).toString()).getString("DOB");
                    String marital = new JSONObject(jsonArray.get(0).toString()).getString("MARITAL");
                    marital_status = new JSONObject(jsonArray.get(0).toString()).getString("MARITAL_STATUS");
                    date_of_joining = new JSONObject(jsonArray.get(0).toString()).getString("DATEOF_JOINING");
                    cnic = new JSONObject(jsonArray.get(0).toString()).getString("CNIC");
                    String employeeGroup = new JSONObject(jsonArray.get(0).toString()).getString("EMP_G");
                    emp_type = new JSONObject(jsonArray.get(0).toString()).getString("EMP_TYPE");
                    line_manager = new JSONObject(jsonArray.get(0).toString()).getString("LINE_MANGER");
                    address = new JSONObject(jsonArray.get(0).toString()).getString("ADDRESS");
                    mobile = new JSONObject(jsonArray.get(0).toString()).getString("MOBILE");
                    personal_email = new JSONObject(jsonArray.get(0).toString()).getString("PERSONAL_EMAIL");
                    String city_code = new JSONObject(jsonArray.get(0).toString()).getString("CITY_CODE");
                    city = new JSONObject(jsonArray.get(0).toString()).getString("CITY_NAME");
                    res_city = new JSONObject(jsonArray.get(0).toString()).getString("RES_CITY");
                    // Argument order must match bindTextViews: name, address, personal email,
                    // city, residence city, mobile, line manager, epi, marital status, position,
                    // birth date, joining date, cnic, employee type, and a last slot passed as
                    // null.
                    profileController.bindTextViews(ProfileInformationActivity.this,
                            empName, address, personal_email, city, res_city, mobile,
                            line_manager, epi, marital_status, position_text, dob, date_of_joining,
                            cnic, emp_type, null
                    );
                } catch (Exception e) {
                    profileController.bindTextViews(ProfileInformationActivity.this,
                            null, null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null
                    );
                }

                // "d" is parsed again outside the inner try, so if it is not an object the
                // JSONException reaches the outer catch and neither list is populated.
                JSONObject jsonObjectsEduVal = new JSONObject(d);
                // Both lists are built only when EMP_EDUCATION is present; without it
                // populateLists is not called on this load.
                if (jsonObjectsEduVal.has("EMP_EDUCATION")) {
                    String empEducation = jsonObjectsEduVal.getString("EMP_EDUCATION");
                    JSONArray jsonArrayForm = new JSONArray(empEducation);

                    ArrayList<EducationEntry> lstEducation = new ArrayList<>();
                    for(int i = 0 ; i < jsonArrayForm.length() ; i++){
                        lstEducation.add(new EducationEntry(
                                new JSONObject(jsonArrayForm.get(i).toString()).getString("INSITUTE_TYPE"),
                                new JSONObject(jsonArrayForm.get(i).toString()).getString("INSITUTE_NAME"),
                                new JSONObject(jsonArrayForm.get(i).toString()).getString("MAJOR1"),
                                new JSONObject(jsonArrayForm.get(i).toString()).getString("MAJOR2")

                        ));
                    }
                    Log.e("Testing", lstEducation.toString());
                    // EMP_FAMILY is read without a has check, so a reply with education but no
                    // family throws and skips populateLists for both lists.
                    String empFamily = new JSONObject(d).getString("EMP_FAMILY");
                    JSONArray jsonArrayFamily = new JSONArray(empFamily);

                    ArrayList<LabelValue> lstFamily = new ArrayList<>();
                    for(int i = 0 ; i < jsonArrayFamily.length() ; i++){
                        // Each family row pairs SUBTYPE as label with first and last name joined
                        // by one space, e.g. FIRSTNAME "A" and LASTNAME "B" give "A B".
                        lstFamily.add(new LabelValue(new JSONObject(jsonArrayFamily.get(i).toString()).getString("SUBTYPE"),
                                new JSONObject(jsonArrayFamily.get(i).toString()).getString("FIRSTNAME") + " " + new JSONObject(jsonArrayFamily.get(i).toString()).getString("LASTNAME")
                        ));
                    }
                    profileController.populateLists(ProfileInformationActivity.this, lstEducation, lstFamily);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success and after any JSONException, so listeners are attached on
            // every path through this method.
            profileController.setupListeners(ProfileInformationActivity.this);
            Log.e("Testing", "Finished");
        }

        @Override
        protected void onPreExecute() {
            if (!Utils.isNetworkConnected(ProfileInformationActivity.this)) {
                Toast.makeText(ProfileInformationActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                // A task cancelled here never runs doInBackground, and AsyncTask calls onCancelled
                // instead of onPostExecute, so no dialog is created or dismissed for this attempt.
                cancel(true);
                return;
            }
            // A dialog still showing from an earlier load (the user left and came back while it ran)
            // is reused, so the field never loses a dialog that is showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            }
            progressDialog = new ProgressDialog(ProfileInformationActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
