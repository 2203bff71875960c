/*
 * Screen where an employee views and updates profile details. On creation it fetches the current
 * profile from the server and fills the address, mobile and email fields and the marital status,
 * region and city spinners. The post button validates the form, sends the values and closes the
 * screen on success. The region spinner picks which of eighteen city adapters fills the city
 * spinner. A table of region cutoffs turns a position within one region's list into an index in
 * the flat city code array. The spinner callbacks write maritalStatusCode and selectedCityCode,
 * and the submit task reads them; spinnerUpdating lets the profile load set the region without the
 * listener replacing the city list it just chose. initViews must run before loadProfile, because
 * the load uses the adapters and the city code array.
 */
package com.dalvelio.ess.vibe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.JsonHttpClient;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.setting.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private Button postButton;
    private Spinner spinnerMaritalStatus, spinnerCity, spinnerRegion;
    private RelativeLayout maritalStatusLayout, regionLayout;
    private EditText currentAddress, personalEmail;
    private TextView mobileNumber;

    /**
     * Codes sent to the server on submit. Only onItemSelected writes them, so they keep their
     * default of 0 until a spinner reports a selection.
     */
    private int maritalStatusCode, selectedCityCode;
    /**
     * City codes for all regions in one flat array, with region 0 first and then each following
     * region in order. A region's slice starts one past its cutoff, and a city's code is found by
     * its index here.
     */
    private int[] cities;
    /**
     * Raw JSON text of the last submit reply, written on the background thread and read in
     * onPostExecute.
     */
    private String profileResponse;
    /**
     * One dialog shared by the load and submit tasks. Each task creates a new one only when none
     * is showing, so whichever task finishes first dismisses the dialog both are using.
     */
    private ProgressDialog progressDialog;
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z]+\\.+[a-zA-Z]+";
    private ImageView citiesArrow;
    /**
     * One adapter per region, in the same order as the region spinner's positions 0 to 17 and the
     * region slices of cities.
     */
    private ArrayAdapter<String> cityAdapterCtr, cityAdapterFtr, cityAdapterGtr, cityAdapterHqs,
            cityAdapterHtr, cityAdapterHytr, cityAdapterItr, cityAdapterKtr1, cityAdapterKtr2,
            cityAdapterKtr3, cityAdapterLtrN, cityAdapterLtrS, cityAdapterMtr, cityAdapterNtr1,
            cityAdapterNtr2, cityAdapterQtr, cityAdapterRtr, cityAdapterStr;
    /**
     * Set by loadProfile just before it selects a region, so that the next region selection event
     * only clears it instead of swapping the city adapter and losing the city loadProfile
     * selected.
     */
    private boolean spinnerUpdating = false;
    /**
     * Last region position reported by the region spinner, used to pick the offset for a city
     * lookup.
     */
    private int selectedRegion = 0;

    /**
     * Last index in cities of each region, with region 1 ending at 13. Region r (counting from 0)
     * holds indices from regionCutoff(r)+1 up to regionCutoff(r+1). For example, region 1 holds
     * indices 14 to 37.
     */
    private int regionCutoff1 = 13;
    private int regionCutoff2 = 37;
    private int regionCutoff3 = 55;
    private int regionCutoff4 = 56;
    private int regionCutoff5 = 67;
    private int regionCutoff6 = 72;
    private int regionCutoff7 = 110;
    private int regionCutoff8 = 122;
    private int regionCutoff9 = 135;
    private int regionCutoff10 = 145;
    private int regionCutoff11 = 156;
    private int regionCutoff12 = 171;
    private int regionCutoff13 = 190;
    private int regionCutoff14 = 219;
    private int regionCutoff15 = 227;
    private int regionCutoff16 = 231;
    private int regionCutoff17 = 251;
    private int regionCutoff18 = 260;

    /**
     * Leading 0 makes entry i the lower bound of region i and entry i+1 its upper bound. The 19
     * entries give 18 ranges, one per region.
     */
    private int[] regionCutoffIndexes = {0, regionCutoff1, regionCutoff2, regionCutoff3, regionCutoff4,
            regionCutoff5, regionCutoff6, regionCutoff7, regionCutoff8, regionCutoff9, regionCutoff10,
            regionCutoff11, regionCutoff12, regionCutoff13, regionCutoff14, regionCutoff15, regionCutoff16,
            regionCutoff17, regionCutoff18};

    /**
     * Checks address, then email presence, then email format, and stops at the first failure. It
     * shows a toast and moves focus to the failing field, returning true only when all three pass.
     * The mobile number is not checked.
     */
    private Boolean validateInputs(Activity activity) {
        Boolean validate = false;
        if (currentAddress.getText().toString().equals("")) {
            Toast.makeText(activity, R.string.please_enter_requird_information, Toast.LENGTH_LONG).show();
            currentAddress.requestFocus();
        } else if (personalEmail.getText().toString().equals("")) {
            Toast.makeText(activity, R.string.please_enter_requird_information, Toast.LENGTH_LONG).show();
            personalEmail.requestFocus();
        } else if (!personalEmail.getText().toString().matches(emailPattern)) {
            Toast.makeText(activity, R.string.please_enter_a_valid_email, Toast.LENGTH_LONG).show();
            personalEmail.requestFocus();
        } else {
            validate = true;
        }

        return validate;
    }

    /**
     * Looks up the views, makes the marital status and region rows and the city arrow open their
     * spinners, and builds the city adapters and the city code array. Its fields must be set
     * before loadProfile or any spinner callback uses them.
     */
    private void initViews() {

        spinnerMaritalStatus = findViewById(R.id.spinnerMaritalStatus);
        spinnerCity = findViewById(R.id.spinnerCities);
        spinnerRegion = findViewById(R.id.spinnerRegion);
        ImageView spinnerMaritalStatusArrow = findViewById(R.id.ivMaritalStatusSpinner);
        citiesArrow = findViewById(R.id.ivSpinnerCities);
        ImageView spinnerRegionArrow = findViewById(R.id.ivSpinnerRegion);
        regionLayout = findViewById(R.id.rlRegionSpinner);
        maritalStatusLayout = findViewById(R.id.rlMaritalStatus);
        currentAddress = findViewById(R.id.editTextCurrentAddress);
        mobileNumber = findViewById(R.id.editTextMobileNumber);
        personalEmail = findViewById(R.id.editTextPersonalEmail);
        postButton = findViewById(R.id.postbutton);

        maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerMaritalStatus.performClick();
            }
        });

        citiesArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerCity.performClick();
            }
        });

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinnerRegion.performClick();
            }
        });


        // The activity handles all three spinners in one callback and tells them apart by view id.
        spinnerMaritalStatus.setOnItemSelectedListener(this);
        spinnerCity.setOnItemSelectedListener(this);
        spinnerRegion.setOnItemSelectedListener(this);

        // Creating adapter for spinner
        cityAdapterCtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_CTR));
        cityAdapterFtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_FTR));
        cityAdapterGtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_GTR));
        cityAdapterHqs = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_HQs));
        cityAdapterHtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_HTR));
        cityAdapterHytr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_HyTR));
        cityAdapterItr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_ITR));
        cityAdapterKtr1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_KTR_1));
        cityAdapterKtr2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_KTR_2));
        cityAdapterKtr3 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_KTR_3));
        cityAdapterLtrN = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_LTR_N));
        cityAdapterLtrS = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_LTR_S));
        cityAdapterMtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_MTR));
        cityAdapterNtr1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_NTR_1));
        cityAdapterNtr2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_NTR_2));
        cityAdapterQtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_QTR));
        cityAdapterRtr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_RTR));
        cityAdapterStr = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_style, getResources().getStringArray(R.array.cities_region_STR));

        // Entry i is the code of the city at flat index i. onItemSelected reads it forward, and
        // loadProfile searches it backward.
        cities = getResources().getIntArray(R.array.citiesIndex);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_info);

        // Read once when the screen is created and captured by the submit task for every later
        // post.
        final String employeeId = LoginActivity.employeeId;
        Utils.setActionBarTitle("Update Information", EditProfileActivity.this);
        // initViews runs before the click listener and loadProfile, because both rely on the views
        // and adapters it sets up.
        initViews();

        postButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The task is created and started only after validation passes, so a failed check
                // sends nothing.
                if (validateInputs(EditProfileActivity.this)) {
                    new AsyncTask<Void, Void, Void>() {

                        // These initializers run when the task is constructed on the UI thread
                        // inside onClick, so the widget text is read there rather than on the
                        // background thread.
                        String currentAddressText = currentAddress.getText().toString();
                        String mobileNumText = mobileNumber.getText().toString();
                        String emailText = personalEmail.getText().toString();

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // Reuses a dialog already shown by a still-running profile load
                            // instead of stacking a second one.
                            if (progressDialog == null || !progressDialog.isShowing()) {
                                progressDialog = new ProgressDialog(EditProfileActivity.this);
                                progressDialog.setMessage("Loading...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {

                            List<NameValuePair> postParam = new ArrayList<>();
                            postParam.add(new BasicNameValuePair("emp_epi", Utils.encodeString(employeeId)));
                            // maritalStatusCode and selectedCityCode are read from the activity fields
                            // when the request runs. They hold whatever the spinner callbacks last
                            // set.
                            postParam.add(new BasicNameValuePair("martial_status", Utils.encodeString(String.valueOf(maritalStatusCode))));
                            postParam.add(new BasicNameValuePair("current_add", Utils.encodeString(currentAddressText)));
                            // The mobile field is not sent; the literal "NA" always goes in its
                            // place.
                            postParam.add(new BasicNameValuePair("cel", Utils.encodeString("NA")));
                            postParam.add(new BasicNameValuePair("emailadd", Utils.encodeString(emailText)));
                            postParam.add(new BasicNameValuePair("city", Utils.encodeString(String.valueOf(selectedCityCode))));

                            // The endpoint address is built by joining two strings that
                            // Utils.decryptString returns.
                            JSONObject profileJsonObj = JsonHttpClient.postJsonRequest(postParam, new Utils().decryptString("IWWl4S0wK0jOiEWAr6IXhvUSYpwNUdaL50gfCqilkUs0DVvJ7PMc8f8ZrJ4b0bJWpsx$2BjA1J$2FlO3\n$2BrHGICOn9Q==") + new Utils().decryptString("qCb2X2eXDRe5XIlEuOT3dg=="));
                            // Stored as text so onPostExecute can compare it with "{}" and parse
                            // it again on the UI thread.
                            profileResponse = profileJsonObj.toString();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            // An empty JSON object is treated as a connection failure. The parse
                            // below still runs, and the missing "d" key sends it into the catch
                            // block.
                            if (profileResponse.equals("{}")) {
                                Toast.makeText(EditProfileActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                            // The reply holds a "d" string that itself contains JSON with a
                            // returnMessage. Only the two exact messages below get a toast; any
                            // other message just closes the dialog.
                            try {
                                JSONObject jsonObj = null;
                                jsonObj = new JSONObject(profileResponse);
                                String dataJson = jsonObj.getString("d");
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(dataJson);
                                String returnMessage = jsonObject.getString("returnMessage");

                                if (returnMessage.equals("updated sucssesfully")) {
                                    Toast.makeText(EditProfileActivity.this, R.string.updated_successfully, Toast.LENGTH_LONG).show();
                                    spinnerUpdating = false;
                                    // On success the screen closes. The dialog is still dismissed
                                    // by the check below before onPostExecute returns.
                                    finish();
                                }

                                if (returnMessage.equals("record not updated")) {
                                    Toast.makeText(EditProfileActivity.this, R.string.failed_to_update, Toast.LENGTH_LONG).show();
                                }

                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A reply that does not parse must not leave the dialog blocking the form.
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }

                        }
                    }.execute();
                }
            }
        });

        loadProfile();
    }

    /**
     * Handles selections from all three spinners. Marital status only sets its code. A city or
     * region change recomputes selectedCityCode from the current region and a position within that
     * region's slice.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        int cityIndex = 0;
        int id = adapterView.getId();
        switch (id) {
            case R.id.spinnerMaritalStatus:
                // Position 4 maps to code 5, and every other position is its own code. loadProfile
                // applies the reverse, so code 5 shows at position 4.
                if (position == 4) {
                    maritalStatusCode = 5;
                } else {
                    maritalStatusCode = position;
                }
                // A marital status change never touches the city, so it returns before the
                // selectedCityCode lookup.
                return;

            case R.id.spinnerCities:
                // Position within the current region's adapter; it becomes a flat index only after
                // the region offset is added below.
                cityIndex = position;
                break;

            case R.id.spinnerRegion:
                selectedRegion = position;
                // When loadProfile has just set the region, this selection event only clears the
                // flag and returns. The city adapter and selectedCityCode then stay as loadProfile
                // left them.
                if (!spinnerUpdating) {
                    // Installs the chosen region's adapter. cityIndex stays 0 here, so the code
                    // computed below is that region's first city. For example, picking region 2
                    // sets selectedCityCode to cities[38].
                    switch (selectedRegion) {
                        case 0:
                            spinnerCity.setAdapter(cityAdapterCtr);
                            break;
                        case 1:
                            spinnerCity.setAdapter(cityAdapterFtr);
                            break;
                        case 2:
                            spinnerCity.setAdapter(cityAdapterGtr);
                            break;
                        case 3:
                            spinnerCity.setAdapter(cityAdapterHqs);
                            break;
                        case 4:
                            spinnerCity.setAdapter(cityAdapterHtr);
                            break;
                        case 5:
                            spinnerCity.setAdapter(cityAdapterHytr);
                            break;
                        case 6:
                            spinnerCity.setAdapter(cityAdapterItr);
                            break;
                        case 7:
                            spinnerCity.setAdapter(cityAdapterKtr1);
                            break;
                        case 8:
                            spinnerCity.setAdapter(cityAdapterKtr2);
                            break;
                        case 9:
                            spinnerCity.setAdapter(cityAdapterKtr3);
                            break;
                        case 10:
                            spinnerCity.setAdapter(cityAdapterLtrN);
                            break;
                        case 11:
                            spinnerCity.setAdapter(cityAdapterLtrS);
                            break;
                        case 12:
                            spinnerCity.setAdapter(cityAdapterMtr);
                            break;
                        case 13:
                            spinnerCity.setAdapter(cityAdapterNtr1);
                            break;
                        case 14:
                            spinnerCity.setAdapter(cityAdapterNtr2);
                            break;
                        case 15:
                            spinnerCity.setAdapter(cityAdapterQtr);
                            break;
                        case 16:
                            spinnerCity.setAdapter(cityAdapterRtr);
                            break;
                        case 17:
                            spinnerCity.setAdapter(cityAdapterStr);
                            break;
                    }
                } else {
                    spinnerUpdating = false;
                    return;
                }
                break;

            // Selections from any other view leave both codes unchanged.
            default:
                return;
        }

        // each region's cities start one past its cutoff in the cities index array
        if (selectedRegion == 0) {
            // Each offset equals that region's lower cutoff plus one. For example, region 1 uses
            // 13 + 1 = 14, so its position 3 reads cities[17]. Region 0 has no offset because its
            // slice starts at index 0.
            selectedCityCode = cities[cityIndex];
        } else if (selectedRegion == 1) {
            selectedCityCode = cities[cityIndex + 14];
        } else if (selectedRegion == 2) {
            selectedCityCode = cities[cityIndex + 38];
        } else if (selectedRegion == 3) {
            selectedCityCode = cities[cityIndex + 56];
        } else if (selectedRegion == 4) {
            selectedCityCode = cities[cityIndex + 57];
        } else if (selectedRegion == 5) {
            selectedCityCode = cities[cityIndex + 68];
        } else if (selectedRegion == 6) {
            selectedCityCode = cities[cityIndex + 73];
        } else if (selectedRegion == 7) {
            selectedCityCode = cities[cityIndex + 111];
        } else if (selectedRegion == 8) {
            selectedCityCode = cities[cityIndex + 123];
        } else if (selectedRegion == 9) {
            selectedCityCode = cities[cityIndex + 136];
        } else if (selectedRegion == 10) {
            selectedCityCode = cities[cityIndex + 146];
        } else if (selectedRegion == 11) {
            selectedCityCode = cities[cityIndex + 157];
        } else if (selectedRegion == 12) {
            selectedCityCode = cities[cityIndex + 172];
        } else if (selectedRegion == 13) {
            selectedCityCode = cities[cityIndex + 191];
        } else if (selectedRegion == 14) {
            selectedCityCode = cities[cityIndex + 220];
        } else if (selectedRegion == 15) {
            selectedCityCode = cities[cityIndex + 228];
        } else if (selectedRegion == 16) {
            selectedCityCode = cities[cityIndex + 232];
        } else if (selectedRegion == 17) {
            selectedCityCode = cities[cityIndex + 252];
        }
    }

    /**
     * Nothing is cleared when a spinner loses its selection, so the previous codes stay in effect.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Fetches the signed-in employee's profile in the background and fills the form from its first
     * EMP_DETAILS record on the UI thread. The response fields are used in this order: marital
     * status, address, mobile, email, then city and region.
     */
    public void loadProfile() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected void onPreExecute() {
                // Same check as in the submit task; the dialog is non-cancelable, so it blocks the
                // form until a task dismisses it.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(EditProfileActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected JSONObject doInBackground(Void... voids) {
                Log.e("Testing", "Processing");
                List<NameValuePair> listPostParam = new ArrayList<>();
                listPostParam.add(new BasicNameValuePair("epi",
                        Utils.encodeString(LoginActivity.employeeId)));

                // The request carries only the encoded employee id, under the key "epi".
                return JsonHttpClient.postJsonRequest(listPostParam, ApiEndpoints.profileUrl);
            }

            @Override
            protected void onPostExecute(JSONObject jsonObj) {
                super.onPostExecute(jsonObj);
                // The dialog is dismissed before parsing, so a parse failure further down never
                // leaves it showing.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                String jsonResponse;
                try {
                    // A reply without "d" stops here and leaves the form empty.
                    jsonResponse = jsonObj.getString("d");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Testing", "Finished");
                    return;
                }
                try {
                    // "d" and EMP_DETAILS are each JSON encoded as strings, so each is parsed a
                    // second time. The first array element is re-parsed for every field read
                    // below.
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    JSONArray empDetailsJsonArray = new JSONArray(jsonObject.getString("EMP_DETAILS"));
                    String epiNo = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("EPI");
                    int maritalStatusFromResponse = Integer.parseInt(new JSONObject(empDetailsJsonArray.get(0).toString()).getString("MARITAL"));

                    // A stored code of 5 shows at position 4, which undoes the mapping in
                    // onItemSelected. Setting the selection also fires that callback, which sets
                    // maritalStatusCode.
                    if (maritalStatusFromResponse == 5)
                        spinnerMaritalStatus.setSelection(maritalStatusFromResponse - 1);
                    else
                        spinnerMaritalStatus.setSelection(maritalStatusFromResponse);

                    String maritalStatus = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("MARITAL_STATUS");

                    // Empty values leave the field as it is. A filled field has its cursor hidden.
                    String currentAddressFromResponse = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("ADDRESS");
                    if (!currentAddressFromResponse.equals("")) {
                        currentAddress.setText(currentAddressFromResponse);
                        currentAddress.setCursorVisible(false);
                    }

                    String mobileNoFromResponse = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("MOBILE");
                    if (!mobileNoFromResponse.equals("")) {
                        // The first character of the stored mobile number is dropped before it is
                        // shown. For example, "0501234567" displays as "501234567".
                        mobileNoFromResponse = mobileNoFromResponse.substring(1);
                        mobileNumber.setText(mobileNoFromResponse);
                        mobileNumber.setCursorVisible(false);
                    }

                    String personalEmailFromResponse = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("PERSONAL_EMAIL");
                    if (!personalEmailFromResponse.equals("")) {
                        personalEmail.setText(personalEmailFromResponse);
                        personalEmail.setCursorVisible(false);
                    }

                    String cityCodeText = new JSONObject(empDetailsJsonArray.get(0).toString()).getString("CITY_CODE");
                    // Whitespace is stripped before parsing, so a value like " 123 " parses. A
                    // value with other text throws, and the empty catch block below skips the city
                    // and region setup.
                    cityCodeText = cityCodeText.replaceAll("\\s+", "");
                    int cityCode = Integer.parseInt(cityCodeText);
                    // The city row is shown only once a city code has parsed.
                    findViewById(R.id.cities_linearlayout).setVisibility(View.VISIBLE);

                    // If the code is not found in cities, its own value is used as the index. That
                    // value may fall outside every region range, in which case no region or city
                    // is set.
                    int citiesSpinnerIndex = cityCode;
                    for (int i = 0; i < cities.length; i++) {
                        if (cities[i] == cityCode) {
                            citiesSpinnerIndex = i;
                            break;
                        }
                    }

                    // pick the region whose cutoff range holds the city's index
                    for (int i = 0; i < regionCutoffIndexes.length - 1; i++) {
                        // A city index belongs to region i when it lies in
                        // (regionCutoffIndexes[i], regionCutoffIndexes[i+1]], and region 0 also
                        // holds index 0. For example, index 40 falls in (37, 55], so region 2 is
                        // chosen.
                        if ((citiesSpinnerIndex > regionCutoffIndexes[i] || (i == 0 && citiesSpinnerIndex == 0)) && citiesSpinnerIndex <= regionCutoffIndexes[i+1]) {
                            // The ranges do not overlap, so this body runs for at most one region
                            // even though the loop does not break.
                            switch (i) {
                                case 0:
                                    spinnerCity.setAdapter(cityAdapterCtr);
                                    break;
                                case 1:
                                    spinnerCity.setAdapter(cityAdapterFtr);
                                    break;
                                case 2:
                                    spinnerCity.setAdapter(cityAdapterGtr);
                                    break;
                                case 3:
                                    spinnerCity.setAdapter(cityAdapterHqs);
                                    break;
                                case 4:
                                    spinnerCity.setAdapter(cityAdapterHtr);
                                    break;
                                case 5:
                                    spinnerCity.setAdapter(cityAdapterHytr);
                                    break;
                                case 6:
                                    spinnerCity.setAdapter(cityAdapterItr);
                                    break;
                                case 7:
                                    spinnerCity.setAdapter(cityAdapterKtr1);
                                    break;
                                case 8:
                                    spinnerCity.setAdapter(cityAdapterKtr2);
                                    break;
                                case 9:
                                    spinnerCity.setAdapter(cityAdapterKtr3);
                                    break;
                                case 10:
                                    spinnerCity.setAdapter(cityAdapterLtrN);
                                    break;
                                case 11:
                                    spinnerCity.setAdapter(cityAdapterLtrS);
                                    break;
                                case 12:
                                    spinnerCity.setAdapter(cityAdapterMtr);
                                    break;
                                case 13:
                                    spinnerCity.setAdapter(cityAdapterNtr1);
                                    break;
                                case 14:
                                    spinnerCity.setAdapter(cityAdapterNtr2);
                                    break;
                                case 15:
                                    spinnerCity.setAdapter(cityAdapterQtr);
                                    break;
                                case 16:
                                    spinnerCity.setAdapter(cityAdapterRtr);
                                    break;
                                case 17:
                                    spinnerCity.setAdapter(cityAdapterStr);
                                    break;
                            }

                            // Turns the flat index into a position within the region's adapter.
                            // For example, index 40 in region 2 gives 40 − 37 − 1 = 2. Region 0
                            // starts at index 0 and so needs no extra −1.
                            if (i == 0)
                                spinnerCity.setSelection(citiesSpinnerIndex - regionCutoffIndexes[i]);
                            else
                                spinnerCity.setSelection(citiesSpinnerIndex - regionCutoffIndexes[i] - 1);

                            // The flag must be set before setSelection, so that the region
                            // callback it triggers keeps the adapter and city position set just
                            // above.
                            spinnerUpdating = true;
                            // A spinner already laid out at this region reports no new selection,
                            // so the flag is cleared once any report already posted has run.
                            if (spinnerRegion.isLaidOut() && spinnerRegion.getSelectedItemPosition() == i) {
                                spinnerRegion.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        spinnerUpdating = false;
                                    }
                                });
                            }
                            // Moves the region spinner to the found region. Its selection callback
                            // clears spinnerUpdating instead of resetting the city list.
                            spinnerRegion.setSelection(i);
                        }
                    }
                } catch (Exception e) {
                }
                Log.e("Testing", "Finished");
            }
        }.execute();
    }
}
