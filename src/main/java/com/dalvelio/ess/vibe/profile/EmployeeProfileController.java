/*
 * Runs the employee profile screen: it toggles four collapsible sections, fills the editable
 * contact fields and the marital, region and city spinners from a background profile request, and
 * fills the read-only views through displayProfile. initViews must run first: it finds the views,
 * builds the eighteen city adapters and cityIndexes, then starts loadPersonalDetails, and
 * setupListeners relies on fields it sets. onItemSelected turns spinner positions into
 * maritalStatusCode and cityCode, which UpdateProfileTask later posts with the edit fields. Every
 * task shares the one progressDialog, and suppressRegionSelection carries a one-shot signal from
 * loadPersonalDetails to onItemSelected.
 */
package com.dalvelio.ess.vibe.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.EditProfileActivity;
import com.dalvelio.ess.vibe.LoginActivity;
import com.dalvelio.ess.vibe.adapter.EducationAdapter;
import com.dalvelio.ess.vibe.adapter.QualificationAdapter;
import com.dalvelio.ess.vibe.api.DeviceUtils;
import com.dalvelio.ess.vibe.api.EducationEntry;
import com.dalvelio.ess.vibe.api.JsonHttpClient;
import com.dalvelio.ess.vibe.api.LabelValue;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.setting.Utils;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for the EmployeeProfile page that manages the UI interactions
 * for different tab's elements and fields. Also connects data fetching from server with UI
 */

public class EmployeeProfileController implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Read-only profile views, found in bindTextViews and written by displayProfile; they stay
     * null until bindTextViews has run, so a non-null name must not reach displayProfile before
     * that.
     */
    public TextView nameText, epiText, addressText, emailText, phoneText, cnicText;
    public TextView residenceCityText, designationText, dateOfBirthText;
    public TextView cityText, joiningDateText, lineManagerText, maritalStatusText;
    public TextView employeeGroupText, salaryNameText, salaryDesignationText;
    /**
     * Both spinners report to this controller. Their positions are not the stored codes;
     * onItemSelected translates them, and the city position also needs regionIndex to become a
     * code.
     */
    public Spinner maritalStatusSpinner, citiesSpinner;
    /**
     * One dialog shared by loadPersonalDetails, refreshProfile and UpdateProfileTask. Each
     * onPreExecute makes a new one only if none is showing, and the first task to finish dismisses
     * it for all of them.
     */
    ProgressDialog progressDialog;
    /**
     * Codes that UpdateProfileTask posts. They are set only in onItemSelected, so they hold
     * whatever the spinners last reported.
     */
    int maritalStatusCode, cityCode;
    /**
     * Its position picks the cities adapter and, through regionIndex, the base index of the city
     * code lookup.
     */
    private Spinner regionSpinner;
    /**
     * One adapter per region, in the order both region switches use: position i picks the i-th
     * adapter here, from ctrAdapter at 0 to strAdapter at 17.
     */
    private ArrayAdapter<String> ctrAdapter;
    private ArrayAdapter<String> ftrAdapter;
    private ArrayAdapter<String> gtrAdapter;
    private ArrayAdapter<String> hqsAdapter;
    private ArrayAdapter<String> htrAdapter;
    private ArrayAdapter<String> hytrAdapter;
    private ArrayAdapter<String> itrAdapter;
    private ArrayAdapter<String> ktr1Adapter;
    private ArrayAdapter<String> ktr2Adapter;
    private ArrayAdapter<String> ktr3Adapter;
    private ArrayAdapter<String> ltrNAdapter;
    private ArrayAdapter<String> ltrSAdapter;
    private ArrayAdapter<String> mtrAdapter;
    private ArrayAdapter<String> ntr1Adapter;
    private ArrayAdapter<String> ntr2Adapter;
    private ArrayAdapter<String> qtrAdapter;
    private ArrayAdapter<String> rtrAdapter;
    private ArrayAdapter<String> strAdapter;
    private RelativeLayout regionLayout;
    /**
     * City codes for all regions laid end to end in region order, loaded from R.array.citiesIndex.
     * A city's position in this array is the global index that regionOffsets splits into a region
     * and a position within it.
     */
    private int[] cityIndexes;
    private ImageView postButton;
    private RelativeLayout maritalStatusLayout;
    private ImageView citiesArrow;
    /**
     * Set by loadPersonalDetails just before it moves the region spinner, so the region report
     * that follows keeps the cities adapter and selection already chosen instead of resetting to
     * the first city. onItemSelected clears it after skipping once, and UpdateProfileTask clears
     * it after a successful update.
     */
    boolean suppressRegionSelection = false;
    private ImageView contactInfoArrow, familyInfoArrow, qualificationArrow, personalInfoArrow;
    private ConstraintLayout contactInfoLayout, personalInfoLayout;
    private LinearLayout familyDetailsLayout, educationDetailsLayout;
    private ConstraintLayout familyInfoHeader, qualificationHeader, contactInfoHeader, personalInfoHeader;
    TextView personalInfoTitle, contactInfoTitle, qualificationTitle, familyInfoTitle;

    /**
     * Raw reply of the last update request, written by UpdateProfileTask in the background and
     * parsed in its onPostExecute.
     */
    String responseJson;

    /**
     * Editable contact fields, filled by loadPersonalDetails, checked by validateForm and read by
     * UpdateProfileTask when it is built.
     */
    EditText mobileEdit, addressEdit, personalEmailEdit;
    private TextView epiTextView;
    private ImageView profileImage;
    private LinearLayout tabLayout;
    private ImageView editButton, refreshButton;
    View editView;
    /**
     * 0 until a first mobile character other than a lone "0" has been accepted; onTextChanged sets
     * it to 1 after that and back to 0 whenever an edit starts at position 0.
     */
    private int leadingZeroFlag;
    private Activity activity;
    /**
     * Used with String.matches, so the whole text must fit: a local part of letters, digits, dots,
     * underscores or hyphens, then @, a letters-only domain, one or more dots and a letters-only
     * ending.
     */
    private String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z]+\\.+[a-zA-Z]+";

    /**
     * Last region spinner position; the cities branch of onItemSelected uses it to choose the base
     * index into cityIndexes.
     */
    private int regionIndex = 0;
    /**
     * Inclusive upper bound of each region's block in cityIndexes: region i covers indexes above
     * regionOffsets[i] up to regionOffsets[i+1], and region 0 also includes 0. So region 0 spans 0
     * to 13, region 1 spans 14 to 37, and region 3 holds only index 56. The bases in
     * onItemSelected are each bound plus one and must change together with these values.
     */
    private int regionOffset1 = 13, regionOffset2 = 37, regionOffset3 = 55, regionOffset4 = 56, regionOffset5 = 67, regionOffset6 = 72, regionOffset7 = 110, regionOffset8 = 122, regionOffset9 = 135, regionOffset10 = 145, regionOffset11 = 156, regionOffset12 = 171, regionOffset13 = 190, regionOffset14 = 219, regionOffset15 = 227, regionOffset16 = 231, regionOffset17 = 251, regionOffset18 = 260;
    /**
     * Nineteen bounds for eighteen regions; the leading 0 is the start of region 0.
     */
    private int[] regionOffsets = {0, regionOffset1, regionOffset2, regionOffset3, regionOffset4, regionOffset5, regionOffset6, regionOffset7, regionOffset8, regionOffset9, regionOffset10, regionOffset11, regionOffset12, regionOffset13, regionOffset14, regionOffset15, regionOffset16, regionOffset17, regionOffset18};


    /**
     * Checks address, mobile and email for emptiness in that order, then the mobile length, then
     * the email format. The first failing check shows one toast and focuses that field; true is
     * returned only when every check passes.
     */
    final Boolean validateForm(Activity activity) {
        EditText requesterEditText = null;
        Boolean isValid = false;
        // The address is checked first, so with several fields empty only the address is reported
        // and focused.
        if (!addressEdit.getText().toString().equals("")) {
            if (!mobileEdit.getText().toString().equals("")) {
                if (!personalEmailEdit.getText().toString().equals("")) {
                    // At least 7 characters; the upper limit of 10 comes from the filter set in
                    // setupListeners.
                    if (mobileEdit.getText().toString().length() >= 7) {
                        if (!personalEmailEdit.getText().toString().matches(emailPattern)) {
                            Toast.makeText(activity, R.string.please_enter_a_valid_email, Toast.LENGTH_LONG).show();
                            isValid = false;
                            requesterEditText = personalEmailEdit;
                        } else {
                            // Returns at once on success, skipping the focus call below.
                            return true;
                        }
                    } else {
                        Toast.makeText(activity, R.string.please_enter_a_valid_mobile_number, Toast.LENGTH_LONG).show();
                        isValid = false;
                        requesterEditText = mobileEdit;
                    }
                } else {
                    Toast.makeText(activity, R.string.please_enter_requird_information, Toast.LENGTH_LONG).show();
                    isValid = false;
                    requesterEditText = personalEmailEdit;
                }
            } else {
                Toast.makeText(activity, R.string.please_enter_requird_information, Toast.LENGTH_LONG).show();
                isValid = false;
                requesterEditText = mobileEdit;
            }
        } else {
            Toast.makeText(activity, R.string.please_enter_requird_information, Toast.LENGTH_LONG).show();
            isValid = false;
            requesterEditText = addressEdit;
        }

        // Every false branch sets requesterEditText, so this call always has a field to focus.
        requesterEditText.requestFocus();
        return isValid;
    }


    /**
     * Fetches the employee record and pre-fills the editable part of the form: marital spinner,
     * address, mobile, personal email and the region and city spinners. It reads the adapters and
     * cityIndexes, so it must start after initViews has built them.
     */
    public void loadPersonalDetails() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                Log.e("Testing", "Processing");
                ArrayList<NameValuePair> parameterPairs = new ArrayList<NameValuePair>();

                // The employee id comes from LoginActivity.employeeId and is encoded with
                // Utils.encodeString; refreshProfile sends the same request.
                parameterPairs.add(new BasicNameValuePair("epi", Utils.encodeString(LoginActivity.employeeId)));

                // JsonHttpClient.postJsonRequest posts the pairs to the profile endpoint;
                // onPostExecute then reads its "d" value on the UI thread.
                return JsonHttpClient.postJsonRequest(parameterPairs, ApiEndpoints.profileUrl);
            }

            @Override
            protected void onPostExecute(JSONObject jObj) {
                super.onPostExecute(jObj);
                String epi = "";
                String maritalStatus;
                String marital = "";
                String address = "";
                String cel = "";
                String personalEmail = "";
                String rawCityCode = "";
                String cityCode = "";

                // Dismissed before parsing, so the dialog closes even when the reply is unusable.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String response = null;
                try {
                    // A reply without "d", such as an empty object, ends the task here with every
                    // field unchanged.
                    response = jObj.getString("d");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Testing", "Finished");
                    return;
                }

                try {
                    // "d" is a string holding JSON whose EMP_DETAILS is again a string holding a
                    // JSON array; only its first record is read, reparsed for each key.
                    JSONObject data = new JSONObject(response);
                    String resultsList = data.getString("EMP_DETAILS");
                    JSONArray jsArray = new JSONArray(resultsList);

                    epi = new JSONObject(jsArray.get(0).toString()).getString("EPI");
                    marital = new JSONObject(jsArray.get(0).toString()).getString("MARITAL");
                    // Server code 5 maps to spinner position 4, and other codes use their own
                    // number as the position; onItemSelected maps position 4 back to 5. For
                    // example code 2 selects position 2 and code 5 selects position 4.
                    int maritalStatusResp = Integer.parseInt(marital);
                    if (maritalStatusResp == 5) {
                        maritalStatusSpinner.setSelection(maritalStatusResp - 1);
                    } else {
                        maritalStatusSpinner.setSelection(maritalStatusResp);
                    }

                    maritalStatus = new JSONObject(jsArray.get(0).toString()).getString("MARITAL_STATUS");

                    address = new JSONObject(jsArray.get(0).toString()).getString("ADDRESS");
                    if (!address.equals("")) {
                        addressEdit.setText(address);
                        // The cursor stays hidden until the field is tapped; the click listeners
                        // set in initViews show it again.
                        addressEdit.setCursorVisible(false);
                    }

                    cel = new JSONObject(jsArray.get(0).toString()).getString("MOBILE");
                    if (!cel.equals("")) {
                        // Shows the stored number without its first character, so a one-character
                        // value leaves the field empty.
                        mobileEdit.setText(cel.substring(1));
                        mobileEdit.setCursorVisible(false);
                    }

                    personalEmail = new JSONObject(jsArray.get(0).toString()).getString("PERSONAL_EMAIL");
                    if (!personalEmail.equals("")) {
                        personalEmailEdit.setText(personalEmail);
                        personalEmailEdit.setCursorVisible(false);
                    }

                    // Any JSON or number error from here on jumps to the catch below, leaving the
                    // region and city spinners as they were while the fields set above keep their
                    // new values.
                    rawCityCode = new JSONObject(jsArray.get(0).toString()).getString("CITY_CODE");


                    // Whitespace anywhere is removed before parsing, so " 12 " parses as 12.
                    cityCode = rawCityCode.replaceAll("\\s+", "");

                    // The local String cityCode shadows the int field; the field itself is set
                    // only in onItemSelected.
                    int cityIndex = Integer.parseInt(cityCode);
                    // The cities row becomes visible only after the code has parsed.
                    activity.findViewById(R.id.cities_linearlayout).setVisibility(View.VISIBLE);
                    // Replaces the server code with its position in cityIndexes, taking the first
                    // match.
                    for (int i = 0; i < cityIndexes.length; i++) {
                        if (cityIndexes[i] == cityIndex) {
                            cityIndex = i;
                            break;
                        }
                    }
                    // This finds the region block that contains the index and shows that region's
                    // cities. For example, index 20 falls in region 1 because 13 < 20 <= 37.
                    // Region 1 uses ftrAdapter and gets selection 20 - 13 - 1 = 6. onItemSelected
                    // then maps it back as cityIndexes[14 + 6] = cityIndexes[20]. Region 0 also
                    // holds index 0.
                    for (int i = 0; i < regionOffsets.length - 1; i++) {
                        // The ranges do not overlap, so at most one region matches on each pass.
                        if ((cityIndex > regionOffsets[i] || (i == 0 && cityIndex == 0)) && cityIndex <= regionOffsets[i + 1]) {
                            switch (i) {
                                case 0:
                                    citiesSpinner.setAdapter(ctrAdapter);
                                    break;
                                case 1:
                                    citiesSpinner.setAdapter(ftrAdapter);
                                    break;
                                case 2:
                                    citiesSpinner.setAdapter(gtrAdapter);
                                    break;
                                case 3:
                                    citiesSpinner.setAdapter(hqsAdapter);
                                    break;
                                case 4:
                                    citiesSpinner.setAdapter(htrAdapter);
                                    break;
                                case 5:
                                    citiesSpinner.setAdapter(hytrAdapter);
                                    break;
                                case 6:
                                    citiesSpinner.setAdapter(itrAdapter);
                                    break;
                                case 7:
                                    citiesSpinner.setAdapter(ktr1Adapter);
                                    break;
                                case 8:
                                    citiesSpinner.setAdapter(ktr2Adapter);
                                    break;
                                case 9:
                                    citiesSpinner.setAdapter(ktr3Adapter);
                                    break;
                                case 10:
                                    citiesSpinner.setAdapter(ltrNAdapter);
                                    break;
                                case 11:
                                    citiesSpinner.setAdapter(ltrSAdapter);
                                    break;
                                case 12:
                                    citiesSpinner.setAdapter(mtrAdapter);
                                    break;
                                case 13:
                                    citiesSpinner.setAdapter(ntr1Adapter);
                                    break;
                                case 14:
                                    citiesSpinner.setAdapter(ntr2Adapter);
                                    break;
                                case 15:
                                    citiesSpinner.setAdapter(qtrAdapter);
                                    break;
                                case 16:
                                    citiesSpinner.setAdapter(rtrAdapter);
                                    break;
                                case 17:
                                    citiesSpinner.setAdapter(strAdapter);
                                    break;
                            }
                            // Region 0 starts at index 0, so its position is the index itself;
                            // later regions start one above their bound, hence the extra 1. For
                            // example index 5 selects position 5 and maps back as cityIndexes[0 +
                            // 5].
                            if (i == 0) {
                                citiesSpinner.setSelection(cityIndex - regionOffsets[i]);
                            } else {
                                citiesSpinner.setSelection((cityIndex - regionOffsets[i]) - 1);
                            }
                            // Must be set before setSelection below, so that the region report it
                            // triggers skips resetting the cities adapter and the selection chosen
                            // above.
                            suppressRegionSelection = true;
                            // A spinner already laid out at this region reports no new selection,
                            // so the flag is cleared once any report already posted has run.
                            if (regionSpinner.isLaidOut() && regionSpinner.getSelectedItemPosition() == i) {
                                regionSpinner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        suppressRegionSelection = false;
                                    }
                                });
                            }
                            regionSpinner.setSelection(i);
                        }
                    }

                } catch (Exception e) {

                }


                Log.e("Testing", "Finished");
            }

            @Override
            protected void onPreExecute() {

                // Reuses a dialog another task is already showing, so overlapping tasks share one
                // and no second dialog is stacked on it.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Finds the views, wires the section headers, edit fields and spinners, builds the city
     * adapters and cityIndexes, then starts loadPersonalDetails. It keeps the activity for later
     * dialogs, fonts and view lookups, and must run before setupListeners; hideKeyboard does
     * nothing until it has.
     */
    public void initViews(Activity activity) {
        this.activity = activity;
        familyDetailsLayout = activity.findViewById(R.id.linerlayout_family_details);
        educationDetailsLayout = activity.findViewById(R.id.linerlayout_education_details);
        familyInfoHeader = activity.findViewById(R.id.familyInformationTop);
        qualificationHeader = activity.findViewById(R.id.qualificationTop);
        contactInfoHeader = activity.findViewById(R.id.contactInformationTop);
        personalInfoHeader = activity.findViewById(R.id.personalInformationTop);
        contactInfoLayout = activity.findViewById(R.id.layContactInformation);
        personalInfoLayout = activity.findViewById(R.id.layPersonalInformation);
        personalInfoArrow = activity.findViewById(R.id.imageViewPersonalInfoEnd);
        familyInfoArrow = activity.findViewById(R.id.imageViewFamilyInformationEnd);
        qualificationArrow = activity.findViewById(R.id.imageViewQualificationEnd);
        contactInfoArrow = activity.findViewById(R.id.imageViewContactInformationEnd);

        personalInfoTitle = activity.findViewById(R.id.leave_viewquota_text_Pending_Leave);
        familyInfoTitle = activity.findViewById(R.id.familyInformation);
        qualificationTitle = activity.findViewById(R.id.qualification);
        contactInfoTitle = activity.findViewById(R.id.contactInformation);

        // Each section header toggles on its arrow's tag: "down_arrow" means collapsed, so a tap
        // expands the section, flips the arrow and bolds the title; any other tag collapses it,
        // turns the title white and sets the light font. The tag must be set in the layout,
        // because getTag().toString() is called on the first tap.
        personalInfoHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (personalInfoArrow.getTag().toString().equalsIgnoreCase("down_arrow")) {
                    Utils.expand(personalInfoLayout);
                    personalInfoArrow.setImageResource(R.drawable.up_arrow);
                    personalInfoArrow.setTag("up_arrow");
                    // The font is loaded from the assets on every tap; expanding changes only font
                    // and style, while collapsing also sets the title colour.
                    personalInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);

                } else {
                    Utils.collapse(personalInfoLayout);
                    personalInfoArrow.setImageResource(R.drawable.down_arrow_icon);
                    personalInfoArrow.setTag("down_arrow");
                    personalInfoTitle.setTextColor(Color.WHITE);
                    personalInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_light.ttf"), Typeface.NORMAL);
                }

            }
        });

        // Same toggle as the personal section; the four handlers differ only in the views they
        // touch.
        familyInfoHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (familyInfoArrow.getTag().toString().equalsIgnoreCase("down_arrow")) {
                    Utils.expand(familyDetailsLayout);
                    familyInfoArrow.setImageResource(R.drawable.up_arrow);
                    familyInfoArrow.setTag("up_arrow");
                    familyInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);
                } else {
                    Utils.collapse(familyDetailsLayout);
                    familyInfoArrow.setImageResource(R.drawable.down_arrow_icon);
                    familyInfoArrow.setTag("down_arrow");
                    familyInfoTitle.setTextColor(Color.WHITE);
                    familyInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_light.ttf"), Typeface.NORMAL);
                }
            }
        });

        qualificationHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (qualificationArrow.getTag().toString().equalsIgnoreCase("down_arrow")) {
                    Utils.expand(educationDetailsLayout);
                    qualificationArrow.setImageResource(R.drawable.up_arrow);
                    qualificationArrow.setTag("up_arrow");
                    qualificationTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);
                } else {
                    Utils.collapse(educationDetailsLayout);
                    qualificationArrow.setImageResource(R.drawable.down_arrow_icon);
                    qualificationArrow.setTag("down_arrow");
                    qualificationTitle.setTextColor(Color.WHITE);
                    qualificationTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_light.ttf"), Typeface.NORMAL);
                }
            }
        });

        contactInfoHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contactInfoArrow.getTag().toString().equalsIgnoreCase("down_arrow")) {
                    Utils.expand(contactInfoLayout);
                    contactInfoArrow.setImageResource(R.drawable.up_arrow);
                    contactInfoArrow.setTag("up_arrow");
                    contactInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_regular.ttf"), Typeface.BOLD);
                } else {
                    Utils.collapse(contactInfoLayout);
                    contactInfoArrow.setImageResource(R.drawable.down_arrow_icon);
                    contactInfoArrow.setTag("down_arrow");
                    contactInfoTitle.setTextColor(Color.WHITE);
                    contactInfoTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/cocon_light.ttf"), Typeface.NORMAL);
                }
            }
        });


        //EPI
        epiTextView = activity.findViewById(R.id.editTextemp_epi);

        //Address,Email,Ph number
        addressEdit = activity.findViewById(R.id.editTextCurrentAddress);
        // Tapping a contact field brings back the cursor that loadPersonalDetails hides after
        // filling it.
        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressEdit.setCursorVisible(true);
            }
        });
        mobileEdit = activity.findViewById(R.id.editTextMobileNumber);
        mobileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobileEdit.setCursorVisible(true);
            }
        });
        personalEmailEdit = activity.findViewById(R.id.editTextPersonalEmail);
        personalEmailEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                personalEmailEdit.setCursorVisible(true);
            }
        });


        //Saving
        postButton = activity.findViewById(R.id.postbutton);

        maritalStatusSpinner = activity.findViewById(R.id.spinnerMaritalStatus);
        profileImage = activity.findViewById(R.id.ivProfile);
        citiesSpinner = activity.findViewById(R.id.spinnerCities);
        regionSpinner = activity.findViewById(R.id.spinnerRegion);
        ImageView maritalStatusArrow = activity.findViewById(R.id.ivMaritalStatusSpinner);
        citiesArrow = activity.findViewById(R.id.ivSpinnerCities);
        maritalStatusLayout = activity.findViewById(R.id.rlMaritalStatus);
        regionLayout = activity.findViewById(R.id.rlRegionSpinner);
        // The surrounding layout or arrow forwards taps to its spinner, so the whole row opens the
        // dropdown.
        maritalStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maritalStatusSpinner.performClick();
            }
        });

        citiesArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citiesSpinner.performClick();
            }
        });

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionSpinner.performClick();
            }
        });

        // All three spinners share this controller's onItemSelected, which tells them apart by
        // view id.
        maritalStatusSpinner.setOnItemSelectedListener(this);
        citiesSpinner.setOnItemSelectedListener(this);
        regionSpinner.setOnItemSelectedListener(this);
        tabLayout= activity.findViewById(R.id.tab3);
        // Tapping the tab container hides the soft keyboard.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
            }
        });
        // The eighteen adapters are built on the application context over the region string
        // arrays. Their lengths must match the block sizes implied by regionOffsets, for example
        // 14 cities for the first region and 24 for the second, or selections and code lookups
        // drift apart.
        ctrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_CTR));
        ftrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_FTR));
        gtrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_GTR));
        hqsAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_HQs));
        htrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_HTR));
        hytrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_HyTR));
        itrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_ITR));
        ktr1Adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_KTR_1));
        ktr2Adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_KTR_2));
        ktr3Adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_KTR_3));
        ltrNAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_LTR_N));
        ltrSAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_LTR_S));
        mtrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_MTR));
        ntr1Adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_NTR_1));
        ntr2Adapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_NTR_2));
        qtrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_QTR));
        rtrAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_RTR));
        strAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.spinner_style, activity.getResources().getStringArray(R.array.cities_region_STR));
        // Global city codes that both loadPersonalDetails and onItemSelected index into.
        cityIndexes = activity.getResources().getIntArray(R.array.citiesIndex);


        // Started last, since its onPostExecute reads the adapters, cityIndexes and spinners set
        // above.
        loadPersonalDetails();
        // Shows a cached photo only when one exists; otherwise the layout's image stays.
        if (ProfileCache.getInstance().getPhoto() != null) {
            profileImage.setImageBitmap(ProfileCache.getInstance().getPhoto());
        }
    }

    /**
     * Finds the read-only views, wires the edit and refresh controls, and shows the given values.
     * The values are shown only when both name and address are non-null, and resCity and spare are
     * passed on in displayProfile's own argument order.
     */
    public void bindTextViews(Activity activity, String name, String address, String email, String city, String resCity, String phone, String lineManager,String epi, String maritalStatus,
                              String designation, String dateOfBirth, String dateOfJoining, String cnic, String employeeGroup,String spare) {
        nameText = activity.findViewById(R.id.textViewName);
        residenceCityText = activity.findViewById(R.id.textViewResCity);
        epiText = activity.findViewById(R.id.textViewEPI);
        maritalStatusText = activity.findViewById(R.id.textViewMaritalStatus);
        designationText = activity.findViewById(R.id.textViewDesignation);
        dateOfBirthText = activity.findViewById(R.id.textViewDateOfBirth);
        joiningDateText = activity.findViewById(R.id.textViewDateOfJoining);
        cnicText = activity.findViewById(R.id.textViewCNIC);
        employeeGroupText = activity.findViewById(R.id.textViewEmployeeGroup);

        addressText = activity.findViewById(R.id.textViewAddress);
        emailText = activity.findViewById(R.id.textViewEmail);
        phoneText = activity.findViewById(R.id.textViewPhoneNumber);
        editButton = activity.findViewById(R.id.ivEdit);
        editView = activity.findViewById(R.id.view16);
        salaryNameText = activity.findViewById(R.id.leave_salary_name);
        salaryDesignationText = activity.findViewById(R.id.leave_salary_designation);
        // Both the edit icon and the view beside it open EditProfileActivity through onClick.
        editButton.setOnClickListener(this);
        editView.setOnClickListener(this);
        cityText = activity.findViewById(R.id.textViewCity);
        lineManagerText = activity.findViewById(R.id.textViewLineManager);

        if (name != null && address != null) {
            displayProfile(name, address, email, city, phone, lineManager, epi, maritalStatus, designation, dateOfBirth, dateOfJoining, cnic, employeeGroup,spare,resCity);
        }
        // Refresh reruns the profile request and refills only the read-only views.
        refreshButton = activity.findViewById(R.id.imageViewRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshProfile();
            }
        });
    }

    /**
     * Attaches the education list and the family list, the latter through QualificationAdapter,
     * then calls DeviceUtils.fitListViewHeight on each once its adapter is set.
     */
    public void populateLists(Activity activity, ArrayList<EducationEntry> educationList, ArrayList<LabelValue> relations) {
        ListView listViewEducation = activity.findViewById(R.id.listViewQualification);
        listViewEducation.setAdapter(new EducationAdapter(activity, educationList));
        ListView listViewFamily = activity.findViewById(R.id.listViewFamilyRelations);
        listViewFamily.setAdapter(new QualificationAdapter(activity, relations));
        //call the method to calculate total Height
        DeviceUtils.fitListViewHeight(listViewFamily);
        DeviceUtils.fitListViewHeight(listViewEducation);
    }

    /**
     * Does nothing before initViews has stored the activity.
     */
    public void hideKeyboard(View view){
        if (activity==null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Fills the read-only profile views. Most fields are left unchanged when their value is empty.
     * A null name, as after a failed refresh, leaves every view unchanged; otherwise the values
     * other than resCity must not be null, because equals is called on them directly.
     */
    public void displayProfile(String name, String address, String email, String city, String phone, String lineManager,String epi, String maritalStatus,
                               String designation, String dateOfBirth, String dateOfJoining, String cnic, String employeeGroup,String spare,String resCity) {
        if (name == null) {
            return;
        }
        // The name goes title-cased into both the profile header and the salary header.
        if (!name.equals("")) {
            nameText.setText(DeviceUtils.toTitleCase(name));
            salaryNameText.setText(DeviceUtils.toTitleCase(name));
        }
        if (!epi.equals("")) {
            epiText.setText(epi);
        }
        // Set even when empty, like city and employee group below, so an empty value clears these
        // views.
        maritalStatusText.setText(maritalStatus);
        if (!designation.equals("")) {
            designationText.setText(designation);
            // The salary view gets the designation through DeviceUtils.addEllipsis, the profile
            // view gets it as it is.
            salaryDesignationText.setText(DeviceUtils.addEllipsis(designation));
        }

        // The birth date is formatted without an empty check; if Utils.formatDate throws
        // ParseException the view keeps its previous text.
        try {
            dateOfBirthText.setText(Utils.formatDate(dateOfBirth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The joining date is formatted only when non-empty; a ParseException is printed and the
        // view keeps its text.
        if (!dateOfJoining.equals("")) {
            try {
                joiningDateText.setText((Utils.formatDate(dateOfJoining)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!cnic.equals("")){
            cnicText.setText(cnic);
        }
        if (!email.equals("")) {
            emailText.setText(email);
        }

        if (!phone.equals("")) {
            phoneText.setText(phone);
        }

        if (!address.equals("")) {
            addressText.setText(address);
        }
        if (resCity!=null && !resCity.equalsIgnoreCase("")){
            residenceCityText.setText(resCity);
        }
        cityText.setText(city);
        if (!lineManager.equals("")) {
            lineManagerText.setText(lineManager);
        }
        employeeGroupText.setText(employeeGroup);
    }

    /**
     * Runs the same profile request as loadPersonalDetails but refills only the read-only views
     * through displayProfile; the form fields and spinners are left alone.
     */
    public void refreshProfile() {
        new AsyncTask<Void, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Void... params) {
                Log.e("Testing", "Processing");
                ArrayList<NameValuePair> parameterPairs = new ArrayList<NameValuePair>();

                parameterPairs.add(new BasicNameValuePair("epi", Utils.encodeString(LoginActivity.employeeId)));

                return JsonHttpClient.postJsonRequest(parameterPairs, ApiEndpoints.profileUrl);
            }

            @Override
            protected void onPostExecute(JSONObject jObj) {
                super.onPostExecute(jObj);
                String name = "";
                String epi = "";
                String designation = "";
                String dateOfBirth = "";
                String marital = "";
                String maritalStatus = "";
                String dateOfJoining = "";
                String CNIC = "";
                String EMP_G = "";
                String EMP_TYPE = "";
                String lineManager = "";
                String address = "";
                String cel = "";
                String personalEmail = "";
                String cityCode = "";
                String cityText = "";

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                String response = null;
                try {
                    // Same early exit as loadPersonalDetails when "d" is missing, with no view
                    // changed.
                    response = jObj.getString("d");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Testing", "Finished");
                    return;
                }

                try {
                    JSONObject data = new JSONObject(response);
                    String resultsList = data.getString("EMP_DETAILS");
                    JSONArray jsArray = new JSONArray(resultsList);


                    // Any key missing from the first record throws and jumps to the catch, so none
                    // of the views change.
                    name = new JSONObject(jsArray.get(0).toString()).getString("EMP_NAME");

                    epi = new JSONObject(jsArray.get(0).toString()).getString("EPI");
                    String Post = new JSONObject(jsArray.get(0).toString()).getString("POST");
                    designation = new JSONObject(jsArray.get(0).toString()).getString("POSITION_TEXT");
                    dateOfBirth = new JSONObject(jsArray.get(0).toString()).getString("DOB");
                    marital = new JSONObject(jsArray.get(0).toString()).getString("MARITAL");
                    maritalStatus = new JSONObject(jsArray.get(0).toString()).getString("MARITAL_STATUS");
                    dateOfJoining = new JSONObject(jsArray.get(0).toString()).getString("DATEOF_JOINING");
                    CNIC = new JSONObject(jsArray.get(0).toString()).getString("CNIC");
                    EMP_G = new JSONObject(jsArray.get(0).toString()).getString("EMP_G");
                    EMP_TYPE = new JSONObject(jsArray.get(0).toString()).getString("EMP_TYPE");


                    lineManager = new JSONObject(jsArray.get(0).toString()).getString("LINE_MANGER");

                    address = new JSONObject(jsArray.get(0).toString()).getString("ADDRESS");
                    cel = new JSONObject(jsArray.get(0).toString()).getString("MOBILE");
                    personalEmail = new JSONObject(jsArray.get(0).toString()).getString("PERSONAL_EMAIL");
                    cityCode = new JSONObject(jsArray.get(0).toString()).getString("CITY_CODE");
                    cityText = new JSONObject(jsArray.get(0).toString()).getString("CITY_NAME");

                    // personalEmail fills the email view, cel the phone view and EMP_TYPE the
                    // employee group; spare and resCity are null, so the residence city keeps its
                    // text.
                    displayProfile(name, address, personalEmail, cityText, cel, lineManager, epi, maritalStatus, designation, dateOfBirth, dateOfJoining, CNIC, EMP_TYPE,null,null);
                } catch (Exception jsone) {
                    // If parsing fails, displayProfile is called with nulls and leaves the views as
                    // they are.
                    displayProfile(null, null, null, null, null, null, null, null, null, null, null, null,null,null,null);
                }

                Log.e("Testing", "Finished");
            }

            @Override
            protected void onPreExecute() {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }.execute();
    }

    /**
     * Shows the employee id, limits and watches the mobile field, and gives the post button an
     * UpdateClickListener. It uses epiTextView, mobileEdit and postButton, so initViews must have
     * run first.
     */
    public void setupListeners(final Activity activity) {
        String epi = LoginActivity.employeeId;
        epiTextView.setText(" " + epi);
        InputFilter[] lengthFilters = new InputFilter[1];
        // Mobile input is capped at 10 characters.
        lengthFilters[0] = new InputFilter.LengthFilter(10);
        mobileEdit.setFilters(lengthFilters);
        mobileEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An edit starting at 0 means the first character was replaced or the field was
                // cleared, so the lone-zero check applies again.
                if (start == 0) {
                    leadingZeroFlag = 0;
                }

                if (s.length() > 0) {
                    // Only a text that is exactly "0" while the flag is 0 is cleared with a toast;
                    // for example typing 3 sets the flag, and a later 0 is accepted. The setText
                    // call fires this watcher again with empty text, which changes nothing.
                    if (leadingZeroFlag == 0 && s.toString().equalsIgnoreCase("0")) {
                        mobileEdit.setText("");
                        Toast.makeText(activity, "Please don't start with 0", Toast.LENGTH_LONG).show();
                    } else {
                        leadingZeroFlag = 1;
                    }
                }
            }
        });
        // The listener captures this controller, the activity and the id shown above.
        postButton.setOnClickListener(new UpdateClickListener(this, activity, epi));
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Opens the edit screen for either edit control; other ids are ignored.
        if (id == R.id.ivEdit || id == R.id.view16) {
            Intent intent = new Intent(activity, EditProfileActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Translates spinner positions into the codes UpdateProfileTask posts. A region change
        // swaps the cities adapter and then drops into the cities branch with position 0, so
        // cityCode follows the first city of the new region.
        switch (parent.getId()) {
            case R.id.spinnerMaritalStatus:
                // Inverse of the mapping in loadPersonalDetails: position 4 becomes code 5 and
                // other positions are their own code.
                if (position == 4) {
                    maritalStatusCode = 5;
                } else {
                    maritalStatusCode = position;
                }
                break;
            case R.id.spinnerRegion:
                // Stored before the suppression check, so later city reports use the new region
                // even when this report is skipped.
                regionIndex = position;
                // The one-shot skip requested by loadPersonalDetails keeps the adapter and city it
                // set; clearing the flag lets the next region change be handled normally.
                if (suppressRegionSelection) {
                    suppressRegionSelection = false;
                    break;
                }
                switch (regionIndex) {
                    case 0:
                        citiesSpinner.setAdapter(ctrAdapter);
                        break;
                    case 1:
                        citiesSpinner.setAdapter(ftrAdapter);
                        break;
                    case 2:
                        citiesSpinner.setAdapter(gtrAdapter);
                        break;
                    case 3:
                        citiesSpinner.setAdapter(hqsAdapter);
                        break;
                    case 4:
                        citiesSpinner.setAdapter(htrAdapter);
                        break;
                    case 5:
                        citiesSpinner.setAdapter(hytrAdapter);
                        break;
                    case 6:
                        citiesSpinner.setAdapter(itrAdapter);
                        break;
                    case 7:
                        citiesSpinner.setAdapter(ktr1Adapter);
                        break;
                    case 8:
                        citiesSpinner.setAdapter(ktr2Adapter);
                        break;
                    case 9:
                        citiesSpinner.setAdapter(ktr3Adapter);
                        break;
                    case 10:
                        citiesSpinner.setAdapter(ltrNAdapter);
                        break;
                    case 11:
                        citiesSpinner.setAdapter(ltrSAdapter);
                        break;
                    case 12:
                        citiesSpinner.setAdapter(mtrAdapter);
                        break;
                    case 13:
                        citiesSpinner.setAdapter(ntr1Adapter);
                        break;
                    case 14:
                        citiesSpinner.setAdapter(ntr2Adapter);
                        break;
                    case 15:
                        citiesSpinner.setAdapter(qtrAdapter);
                        break;
                    case 16:
                        citiesSpinner.setAdapter(rtrAdapter);
                        break;
                    case 17:
                        citiesSpinner.setAdapter(strAdapter);
                        break;

                }
                // a newly chosen region starts with its first city
                position = 0;
                // fall through
            case R.id.spinnerCities:
                // The base for region i is regionOffsets[i] + 1, or 0 for region 0. For example
                // region 2 at city position 3 gives cityIndexes[38 + 3], global index 41.
                int cityCodeIndex = position;
                switch (regionIndex) {
                    case 0:
                        cityCode = cityIndexes[cityCodeIndex];
                        break;
                    case 1:
                        cityCode = cityIndexes[14 + cityCodeIndex];
                        break;
                    case 2:
                        cityCode = cityIndexes[38 + cityCodeIndex];
                        break;
                    case 3:
                        cityCode = cityIndexes[56 + cityCodeIndex];
                        break;
                    case 4:
                        cityCode = cityIndexes[57 + cityCodeIndex];
                        break;
                    case 5:
                        cityCode = cityIndexes[68 + cityCodeIndex];
                        break;
                    case 6:
                        cityCode = cityIndexes[73 + cityCodeIndex];
                        break;
                    case 7:
                        cityCode = cityIndexes[111 + cityCodeIndex];
                        break;
                    case 8:
                        cityCode = cityIndexes[123 + cityCodeIndex];
                        break;
                    case 9:
                        cityCode = cityIndexes[136 + cityCodeIndex];
                        break;
                    case 10:
                        cityCode = cityIndexes[146 + cityCodeIndex];
                        break;
                    case 11:
                        cityCode = cityIndexes[157 + cityCodeIndex];
                        break;
                    case 12:
                        cityCode = cityIndexes[172 + cityCodeIndex];
                        break;
                    case 13:
                        cityCode = cityIndexes[191 + cityCodeIndex];
                        break;
                    case 14:
                        cityCode = cityIndexes[220 + cityCodeIndex];
                        break;
                    case 15:
                        cityCode = cityIndexes[228 + cityCodeIndex];
                        break;
                    case 16:
                        cityCode = cityIndexes[232 + cityCodeIndex];
                        break;
                    case 17:
                        cityCode = cityIndexes[252 + cityCodeIndex];
                        break;
                }
                break;
        }
    }


    /**
     * Nothing selected leaves both codes at their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
