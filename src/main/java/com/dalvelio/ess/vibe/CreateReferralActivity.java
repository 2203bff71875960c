/*
 * Builds and submits a hospital referral for the employee or a dependent. Each resume chains two
 * background lookups: the first, keyed by employee id and the cell number parsed in onCreate,
 * fills the patient, region and city spinners, and its onPostExecute starts the second, which
 * fills the speciality, ailment and hospital spinners. Choosing a region filters the cities, and
 * choosing a city filters the hospitals. The post button refuses to submit while any of the seven
 * spinners shows its placeholder text. The three tasks share the progress dialog, the response
 * fields and runningTask, which onResume checks before starting anew.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.CityAdapter;
import com.dalvelio.ess.vibe.adapter.DependentAdapter;
import com.dalvelio.ess.vibe.adapter.HospitalFilterAdapter;
import com.dalvelio.ess.vibe.adapter.MedicalAilmentAdapter;
import com.dalvelio.ess.vibe.adapter.MedicalSpecialistSpinnerAdapter;
import com.dalvelio.ess.vibe.adapter.RegionSpinnerAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.models.City;
import com.dalvelio.ess.vibe.models.Dependent;
import com.dalvelio.ess.vibe.models.Hospital;
import com.dalvelio.ess.vibe.models.MedicalAilments;
import com.dalvelio.ess.vibe.models.MedicalLookUpsGeneralResponse;
import com.dalvelio.ess.vibe.models.MedicalLookupResponse;
import com.dalvelio.ess.vibe.models.MedicalSpecialists;
import com.dalvelio.ess.vibe.models.Region;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateReferralActivity extends AppCompatActivity {

    /**
     * Backs the patient spinner. The first lookup fills this list in place, while the other two
     * tasks point the field at a fresh list, so the adapter keeps the filled one and only the next
     * resume binds the new list.
     */
    ArrayList<Dependent> dependents = new ArrayList<>();

    DependentAdapter dependentAdapter;

    Spinner patientSpinner;
    ProgressDialog progressDialog;
    /**
     * Scratch fields written by whichever task runs: resultString holds the "d" payload and
     * jsonResponse the object wrapped around it.
     */
    String resultString;
    JSONObject jsonResponse;
    JSONArray jsonArray;
    /**
     * Parsed first lookup; the zone listener reads its city list to decide whether filtering
     * applies.
     */
    private MedicalLookupResponse lookupResponse;
    /**
     * Parsed second lookup; the city listener and the submit task's spinner rebuild read it.
     */
    private MedicalLookUpsGeneralResponse generalLookupResponse;
    Spinner zoneSpinner;
    Spinner citySpinner;
    Spinner specialitySpinner;
    Spinner ailmentSpinner;
    private CityAdapter cityAdapter;
    private RegionSpinnerAdapter zoneAdapter;
    /**
     * National digits of the cell number, sent as "0" plus these digits; stays 0 when parsing
     * fails, so "00" is sent.
     */
    private long nationalNumber = 0L;
    Spinner hospitalSpinner;
    private HospitalFilterAdapter hospitalAdapter;
    Spinner referralTypeSpinner;
    private String submitMessage;
    Button postButton;
    /**
     * Last task started; onResume skips a new lookup while it is unfinished. The chained general
     * lookup and a submit both replace it.
     */
    private AsyncTask<Void, Void, Void> runningTask;
    /**
     * Set once the Wi-Fi picker has been opened while offline, cleared on the next resume that
     * finds a connection.
     */
    private boolean wifiPickerShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setToolbarTitle(getString(R.string.generate_referral_letter), this);
        setContentView(R.layout.activity_create_referral);


        // Parsing with an empty default region only succeeds for numbers written with a leading
        // "+" and country code: "+15551234567" gives country code 1 and national number
        // 5551234567, later sent as "05551234567". Any other form throws, and nationalNumber keeps
        // 0.
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(ProfileCache.getInstance().getCellNumber(), "");
            int code = phoneNumber.getCountryCode();
            nationalNumber = phoneNumber.getNationalNumber();
            Log.i("code", "code " + code);
            Log.i("code", "national number " + nationalNumber);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }

        postButton = findViewById(R.id.postbutton);
        patientSpinner = findViewById(R.id.spinnerPatientName);
        zoneSpinner = findViewById(R.id.spinnerZone);
        citySpinner = findViewById(R.id.spinnerCity);
        specialitySpinner = findViewById(R.id.spinnerSpeciality);
        ailmentSpinner = findViewById(R.id.spinnerAilmentType);
        hospitalSpinner = findViewById(R.id.spinnerHospital);
        referralTypeSpinner = findViewById(R.id.spinnerReferralType);

        // Referral types come from a string array resource; the submit task sends "OPD" as "1" and
        // every other type as "2", and the post button treats "Select referral type" as not
        // chosen.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_dependent, R.id.textViewDependents, getResources().getStringArray(R.array.referral_type));
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_item_dependent);
        referralTypeSpinner.setAdapter(stringArrayAdapter);

        // Picking a city filters the hospitals, but only once the general lookup has delivered a
        // non-empty hospital list and built its adapter.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (generalLookupResponse != null) {
                    if (generalLookupResponse.getHospital() != null && !generalLookupResponse.getHospital().isEmpty()) {
                        if (hospitalAdapter != null) {
                            // Narrows the hospitals to the chosen city's id. The placeholder city
                            // carries id "-1", which no hospital has, so only "Select hospital"
                            // shows.
                            hospitalAdapter.getFilter().filter(((City) parent.getItemAtPosition(position)).getCityCode());
                            hospitalAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Picking a region filters the cities by the region code, moves the city spinner to its
        // first entry, then filters the hospitals again for the city selected by then.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (lookupResponse != null) {
                    if (lookupResponse.getCity() != null && !lookupResponse.getCity().isEmpty()) {
                        if (cityAdapter != null) {
                            cityAdapter.getFilter().filter(((Region) parent.getItemAtPosition(position)).getRegCode());
                            cityAdapter.notifyDataSetChanged();
                            citySpinner.setSelection(0);

                            // The first lookup can finish before the general lookup has built the
                            // hospital adapter; then only the cities are filtered.
                            if (hospitalAdapter == null) {
                                return;
                            }

                            // Filter does its work on a worker thread and publishes later, so
                            // right after filter() the city list may still be the old one; the 300
                            // ms delay gives it time before the selected city's code is read.
                            new Handler().postDelayed(() -> hospitalAdapter.getFilter().filter(((City) citySpinner.getSelectedItem()).getCityCode()), 300);

                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks the spinners in form order (patient, referral type, region, city, hospital,
        // speciality, ailment) and toasts for the first one that is null or on its placeholder.
        // Placeholders are recognised by display text, compared case-insensitively, so each
        // placeholder's text and its check here must match.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patientSpinner != null && patientSpinner.getSelectedItem() != null
                        && !((Dependent) patientSpinner.getSelectedItem()).getZzname().equalsIgnoreCase("Select dependent")) {

                    if (referralTypeSpinner != null && referralTypeSpinner.getSelectedItem() != null
                            && !((String) referralTypeSpinner.getSelectedItem()).equalsIgnoreCase("Select referral type")) {

                        if (zoneSpinner != null && zoneSpinner.getSelectedItem() != null
                                && !((Region) zoneSpinner.getSelectedItem()).getRegName().equalsIgnoreCase("Select region")) {


                            if (citySpinner != null && citySpinner.getSelectedItem() != null
                                    && !((City) citySpinner.getSelectedItem()).getCityName().equalsIgnoreCase("Select city")) {

                                if (hospitalSpinner != null && hospitalSpinner.getSelectedItem() != null
                                        && !((Hospital) hospitalSpinner.getSelectedItem()).getHospName().equalsIgnoreCase("Select hospital")) {

                                    if (specialitySpinner != null && specialitySpinner.getSelectedItem() != null
                                            && !((MedicalSpecialists) specialitySpinner.getSelectedItem()).getSpName().equalsIgnoreCase("Select speciality")) {

                                        if (ailmentSpinner != null && ailmentSpinner.getSelectedItem() != null
                                                && !((MedicalAilments) ailmentSpinner.getSelectedItem()).getAiName().equalsIgnoreCase("Select ailment type")) {

                                            // The submit task reads these same selections from its
                                            // background thread, so they must still hold when it
                                            // runs.
                                            runningTask = new SubmitReferralTask().execute();
                                            return;

                                        } else
                                            Toast.makeText(CreateReferralActivity.this, "Please select ailment type", Toast.LENGTH_LONG).show();
                                    } else
                                        Toast.makeText(CreateReferralActivity.this, "Please select speciality", Toast.LENGTH_LONG).show();
                                } else
                                    Toast.makeText(CreateReferralActivity.this, "Please select hospital", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(CreateReferralActivity.this, "Please select city", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(CreateReferralActivity.this, "Please select region", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(CreateReferralActivity.this, "Please select referral type", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(CreateReferralActivity.this, "Please select Dependent", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * First lookup: the employee id and cell number bring back dependents, regions and cities.
     * When the task is not cancelled, onPostExecute chains the general lookup.
     */
    private class MedicalLookupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            resultString = "";
            try {

                jsonResponse = ApiRequests.submitMobileNumber("https://services.example/MobileApp/VibeWebServices.asmx/MedicalLookup", Utils.encode(LoginActivity.employeeId), "0" + nationalNumber);

                resultString = jsonResponse.getString("d");

                // "3" marks an invalid session. The handler runs on the UI thread, and because "3"
                // is not a JSON object the parse below throws and the rest of the try block is
                // skipped.
                if (resultString.equalsIgnoreCase("3"))
                    runOnUiThread(() -> Utils.handleInvalidSession(CreateReferralActivity.this));

                Log.d("Result", resultString);

                // Parsing here checks that the payload is a JSON object before Gson reads it; a
                // malformed one throws into the catch.
                JSONObject jsonObject = new JSONObject(resultString);
                Gson gson = new Gson();
                lookupResponse = gson.fromJson(resultString, MedicalLookupResponse.class);
                if (lookupResponse != null) {
                    if (lookupResponse.getDependent() != null && !lookupResponse.getDependent().isEmpty()) {
                        // The placeholder goes in at index 0, ahead of the real dependents, so a
                        // reply with two dependents gives three rows with "Select dependent"
                        // first. Nothing is added when the reply lists none.
                        dependents.add(0, new Dependent("-1", "Select dependent", "Select dependent"));
                        dependents.addAll(lookupResponse.getDependent());
                    }

                }

                Log.d("Result", "" + jsonObject);


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Adapter work must run on the UI thread. Because it is posted, it also runs only
            // after onResume has returned and assigned dependentAdapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dependentAdapter.notifyDataSetChanged();

                    if (lookupResponse != null) {
                        if (lookupResponse.getRegion() != null && !lookupResponse.getRegion().isEmpty()) {
                            lookupResponse.getRegion().add(0, new Region("-1", "Select region"));
                            zoneAdapter = new RegionSpinnerAdapter(getApplicationContext(), lookupResponse.getRegion());
                            zoneSpinner.setAdapter(zoneAdapter);
                        }

                        if (lookupResponse.getCity() != null && !lookupResponse.getCity().isEmpty()) {

                            cityAdapter = new CityAdapter(getApplicationContext(), (ArrayList<City>) lookupResponse.getCity());
                            citySpinner.setAdapter(cityAdapter);
                        }

                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Called only when the task was not cancelled, so a start while offline never chains
            // the general lookup.
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Chaining keeps the second dialog from stacking on the first and updates runningTask,
            // so onResume still sees work in progress.
            runningTask = new GeneralLookupTask().execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(CreateReferralActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
                return;
            }
            progressDialog = new ProgressDialog(CreateReferralActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Second lookup: the employee id alone fetches the specialities, ailments and hospitals for
     * the remaining spinners.
     */
    private class GeneralLookupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            resultString = "";
            try {

                jsonResponse = ApiRequests.fetchEpiInfo(ApiEndpoints.medicalLookUpsUrl, Utils.encode(LoginActivity.employeeId));
                // Points dependents at a fresh list. The patient adapter keeps the list the first
                // lookup filled, and the next resume binds this empty one before the first lookup
                // fills it.
                dependents = new ArrayList<>();

                resultString = jsonResponse.getString("d");

                if (resultString.equalsIgnoreCase("3"))
                    runOnUiThread(() -> Utils.handleInvalidSession(CreateReferralActivity.this));

                Log.d("Medical General Result", resultString);

                JSONObject jsonObject = new JSONObject(resultString);
                Log.d("Medical General Result", "" + jsonArray);

                Gson gson = new Gson();
                // A successful parse replaces generalLookupResponse with fresh lists, so each
                // placeholder below is added to them once.
                generalLookupResponse = gson.fromJson(resultString, MedicalLookUpsGeneralResponse.class);

            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(() -> {

                if (generalLookupResponse != null) {
                    if (generalLookupResponse.getMedicalSpecialistsList() != null && !generalLookupResponse.getMedicalSpecialistsList().isEmpty()) {

                        // Placeholder at index 0; setting a new adapter puts the spinner back at
                        // position 0, so the placeholder shows first.
                        generalLookupResponse.getMedicalSpecialistsList().add(0, new MedicalSpecialists("-1", "Select speciality"));


                        MedicalSpecialistSpinnerAdapter specialitySpinnerAdapter = new MedicalSpecialistSpinnerAdapter(getApplicationContext(), generalLookupResponse.getMedicalSpecialistsList());
                        specialitySpinner.setAdapter(specialitySpinnerAdapter);
                    }

                    if (generalLookupResponse.getMedicalAilmentsList() != null && !generalLookupResponse.getMedicalAilmentsList().isEmpty()) {

                        generalLookupResponse.getMedicalAilmentsList().add(0, new MedicalAilments("-1", "Select ailment type"));
                        MedicalAilmentAdapter ailmentAdapter = new MedicalAilmentAdapter(getApplicationContext(), generalLookupResponse.getMedicalAilmentsList());
                        ailmentSpinner.setAdapter(ailmentAdapter);
                    }

                    if (generalLookupResponse.getHospital() != null && !generalLookupResponse.getHospital().isEmpty()) {
                        // The hospital placeholder fills every id and text field with "-1" or "-";
                        // it shows until the first filter, which puts its own in its place.
                        generalLookupResponse.getHospital().add(0, new Hospital("-1", "-1", "-1", "Select hospital", "-", "-"));

                        hospitalAdapter = new HospitalFilterAdapter(getApplicationContext(), (ArrayList<Hospital>) generalLookupResponse.getHospital());
                        hospitalSpinner.setAdapter(hospitalAdapter);
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(CreateReferralActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
                return;
            }
            progressDialog = new ProgressDialog(CreateReferralActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Sends the referral built from the selected codes and, on a valid reply, keeps the server's
     * message for onPostExecute.
     */
    private class SubmitReferralTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            resultString = "";
            try {

                // Each code comes from the current spinner selection, and the non-cancelable
                // dialog keeps the selections from changing meanwhile. A referral type equal to
                // "OPD", ignoring case, is sent as "1", and any other as "2".
                jsonResponse = ApiRequests.submitHospitalRequest(ApiEndpoints.medicalRequestUrl, Utils.encode(LoginActivity.employeeId), "0" + nationalNumber, ((Dependent) patientSpinner.getSelectedItem()).getZzcode(), ((Hospital) hospitalSpinner.getSelectedItem()).getHospCode(), ((MedicalSpecialists) specialitySpinner.getSelectedItem()).getSpCode(), ((MedicalAilments) ailmentSpinner.getSelectedItem()).getAiCode(), referralTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("OPD") ? "1" : "2");
                // As in the general lookup, this only reassigns the field; the patient spinner
                // keeps its list until the next resume.
                dependents = new ArrayList<>();

                resultString = jsonResponse.getString("d");

                if (resultString.equalsIgnoreCase("3"))
                    runOnUiThread(() -> Utils.handleInvalidSession(CreateReferralActivity.this));

                // An invalid reply returns at once, skipping the spinner rebuild below.
                // onPostExecute still runs and shows submitMessage as it then stands.
                if (!Utils.isValidResponse(resultString))
                    return null;

                // The payload's "RETURN" value is a JSON array encoded as a string, so it is
                // parsed a second time; only the first element's "MESSAGE" is used.
                JSONObject jsonObject = new JSONObject(resultString);
                JSONArray arrayResponse = new JSONArray(jsonObject.getString("RETURN"));
                JSONObject objectResponse = arrayResponse.getJSONObject(0);

                submitMessage = objectResponse.getString("MESSAGE");


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Rebuilding the speciality and ailment adapters puts both spinners back on their
            // placeholders after a submit, while patient, region, city and hospital keep their
            // choices.
            runOnUiThread(() -> {

                if (generalLookupResponse != null) {
                    if (generalLookupResponse.getMedicalSpecialistsList() != null && !generalLookupResponse.getMedicalSpecialistsList().isEmpty()) {

                        // The list already holds the placeholder from the general lookup, so one
                        // is inserted only when index 0 is not it; repeated submits therefore
                        // never stack placeholders.
                        if (!generalLookupResponse.getMedicalSpecialistsList().get(0).getSpName().equalsIgnoreCase("Select speciality"))
                            generalLookupResponse.getMedicalSpecialistsList().add(0, new MedicalSpecialists("-1", "Select speciality"));


                        MedicalSpecialistSpinnerAdapter specialitySpinnerAdapter = new MedicalSpecialistSpinnerAdapter(getApplicationContext(), generalLookupResponse.getMedicalSpecialistsList());
                        specialitySpinner.setAdapter(specialitySpinnerAdapter);
                    }

                    if (generalLookupResponse.getMedicalAilmentsList() != null && !generalLookupResponse.getMedicalAilmentsList().isEmpty()) {
                        if (!generalLookupResponse.getMedicalAilmentsList().get(0).getAiName().equalsIgnoreCase("Select ailment type"))
                            generalLookupResponse.getMedicalAilmentsList().add(0, new MedicalAilments("-1", "Select ailment type"));

                        MedicalAilmentAdapter ailmentAdapter = new MedicalAilmentAdapter(getApplicationContext(), generalLookupResponse.getMedicalAilmentsList());
                        ailmentSpinner.setAdapter(ailmentAdapter);
                    }

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Shows whatever submitMessage holds, which after a valid reply is the server's
            // message.
            Toast.makeText(getApplicationContext(), submitMessage, Toast.LENGTH_LONG).show();

            // The two accepted texts differ only in spelling. On either one the screen closes 2000
            // ms later, while the long toast is still showing.
            if (submitMessage != null && (submitMessage.equalsIgnoreCase("You request is succesfully submitted, please check your email") || submitMessage.equalsIgnoreCase("You request is successfully submitted, please check your email")))
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(CreateReferralActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
                return;
            }
            progressDialog = new ProgressDialog(CreateReferralActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While a lookup or a submit still runs, it fills the form; a new lookup would put its
        // dialog over that task's one, which would then never be dismissed.
        if (runningTask != null && runningTask.getStatus() != AsyncTask.Status.FINISHED)
            return;

        // onResume runs on every other return to the foreground, so the medical lookup, and
        // through it the general lookup, is fetched again each time.
        if (!Utils.isNetworkAvailable()) {
            // No connection: let the user pick a Wi-Fi network, once; coming back from the
            // picker still offline only shows the toast.
            if (!wifiPickerShown) {
                wifiPickerShown = true;
                startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
            }
            Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else {
            wifiPickerShown = false;
            // Stored so that a later resume sees the lookup, and then its chained successor, as
            // still running.
            runningTask = new MedicalLookupTask().execute();
        }

        // The adapter is rebuilt on every such resume, around whatever list the dependents field
        // holds at that moment.
        dependentAdapter = new DependentAdapter(getApplicationContext(), dependents);
        // Bound after execute() but before the task's adapter refresh, which is posted and so runs
        // once onResume returns.
        patientSpinner.setAdapter(dependentAdapter);
    }

}
