/*
 * Builds and submits a service-desk request form. On start, a background task fetches lookup data
 * and turns its three lists into cascading spinners for domain, sub-domain and service type; the
 * user can also attach a file through the system chooser. Choosing a domain filters the sub-domain
 * adapter by the domain id, and choosing a sub-domain filters the service-type adapter by the
 * sub-domain id, so nothing is filtered until LookupTask has created the adapters. The post button
 * checks that each spinner is past its placeholder and the description is non-empty, then
 * SubmitRequestTask sends the fields, plus the copied file if there is one, and shows the text
 * parsed from the XML reply. Both tasks share the progressDialog and lookupResult fields.
 */
package com.dalvelio.ess.vibe;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.CategoryFilterAdapter;
import com.dalvelio.ess.vibe.adapter.ServiceCategoryAdapter;
import com.dalvelio.ess.vibe.adapter.ServiceTypeSpinnerAdapter;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.models.Categories;
import com.dalvelio.ess.vibe.models.GeneralSystemLooksupResponse;
import com.dalvelio.ess.vibe.models.ServiceCategories;
import com.dalvelio.ess.vibe.models.ServiceTypes;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.ProfileCache;
import com.dalvelio.ess.vibe.setting.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreateServiceRequestActivity extends AppCompatActivity {

    ConstraintLayout attachDocLayout;

    EditText descriptionEditText;

    ImageView attachImageView;
    Spinner subDomainSpinner, domainSpinner, serviceTypeSpinner;
    Button postButton;
    String lookupResult;
    JSONArray resultArray;
    JSONObject lookupResponseJson;
    ProgressDialog progressDialog;
    /**
     * Last position reported by each spinner's listener. onSaveInstanceState writes these values
     * and onRestoreInstanceState applies them again.
     */
    private int selectedDomainPosition, selectedSubDomainPosition, selectedServiceTypePosition;

    /**
     * Null until LookupTask parses a reply, and both filtering listeners skip their work while it
     * is null. LookupTask puts a placeholder at index 0 of each of its lists, and those same list
     * objects then back the adapters.
     */
    private GeneralSystemLooksupResponse lookupResponse;
    private CategoryFilterAdapter domainAdapter;
    private ServiceCategoryAdapter subDomainAdapter;
    private ServiceTypeSpinnerAdapter serviceTypeAdapter;
    private ActivityResultLauncher<Intent> attachLauncher;
    /**
     * Filled from the profile cell number in onCreate and only logged in this class.
     */
    private long nationalNumber = 0;

    /**
     * Temporary copy of the picked content. When it is non-null, SubmitRequestTask uses the
     * upload-with-file call instead of the plain submit.
     */
    private File attachedFile = null;

    /**
     * Asks the content resolver for the URI's MIME type and maps it to an extension without a dot,
     * for example image/png gives "png". An unknown or missing type gives null.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    // Returns the last text node found in the XML response.
    public static String parseXmlText(String xmlString) {
        XmlPullParser xmlPullParser;

        // Each TEXT event overwrites this value, so the result is the last text seen, for example
        // "<string>Done</string>" yields "Done". A null input, or a document with no text, returns
        // the empty string.
        String parsedData = "";

        if (xmlString == null) {
            return parsedData;
        }

        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));

            xmlPullParser = Xml.newPullParser();
            // With namespaces off, getName returns the raw tag name, including any prefix, which
            // is what the "string" comparison below sees.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);

            // A null encoding lets the parser take the charset from the XML declaration.
            xmlPullParser.setInput(inputStream, null);

            int eventType = xmlPullParser.getEventType();
            String tagName;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                tagName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        parsedData = xmlPullParser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        // Closing a "string" tag only prints the text collected so far. The loop
                        // keeps going to the end of the document.
                        if (tagName.equalsIgnoreCase("string")) {
                            System.out.println("Content: " + parsedData);
                        }

                        break;

                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return parsedData;
    }

    /**
     * Overwrites outputFile (append is false) by copying the stream in chunks until read returns
     * -1. An IOException is logged and not rethrown, so the caller cannot tell that the copy
     * failed.
     */
    private void copyStreamToFile(InputStream in, File outputFile) {

        FileOutputStream out = null;
        // 2 * 1024 * 1024 = 2,097,152 bytes per read.
        byte[] buffer = new byte[2 * 1024 * 1024];
        int bytesRead;
        try {
            out = new FileOutputStream(outputFile, false);

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            out.close();
            out = null;
        } catch (IOException e) {
            Log.e("Failed to load file: ", e.getMessage());
        }
    }

    /**
     * Allows any MIME type. The result arrives in the attachLauncher callback, so this must run
     * only after onCreate has registered that launcher.
     */
    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        attachLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivityTitle("Service Desk", this);
        setContentView(R.layout.activity_service_request);

        attachImageView = findViewById(R.id.imageView4);
        // Shows the default attachment icon until a picked file replaces it.
        Glide.with(this).load(R.drawable.ic_attached).centerCrop().into(attachImageView);

        // If parsing throws, nationalNumber stays 0.
        try {
            // phone must begin with '+'
            PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(ProfileCache.getInstance().getCellNumber(), "");
            // The country code is parsed but only logged.
            int countryCode = numberProto.getCountryCode();
            nationalNumber = numberProto.getNationalNumber();
            Log.i("code", "code " + countryCode);
            Log.i("code", "national number " + nationalNumber);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        postButton = findViewById(R.id.postbutton);
        attachDocLayout = findViewById(R.id.attachDoc);
        domainSpinner = findViewById(R.id.spinnerDomain);
        subDomainSpinner = findViewById(R.id.spinnerSubDomain);
        serviceTypeSpinner = findViewById(R.id.spinnerServiceType);


        descriptionEditText = findViewById(R.id.etDescription);

        // Filters sub-domains by the chosen domain's id and resets the sub-domain spinner to its
        // first row. After 300 ms it filters service types by whatever sub-domain is selected at
        // that moment. Filter.filter works asynchronously, so this later read happens well after
        // the sub-domain filter call.
        AdapterView.OnItemSelectedListener domainOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (lookupResponse != null && lookupResponse.getCategoriesList() != null && !lookupResponse.getCategoriesList().isEmpty()
                        && subDomainAdapter != null) {
                    subDomainAdapter.getFilter().filter(((Categories) parent.getItemAtPosition(pos)).getId().toString());
                    subDomainAdapter.notifyDataSetChanged();
                    subDomainSpinner.setSelection(0);
                    // Returning here also skips recording selectedDomainPosition below.
                    if (serviceTypeAdapter == null)
                        return;

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            serviceTypeAdapter.getFilter().filter(((ServiceCategories) subDomainSpinner.getSelectedItem()).getId().toString());
                        }
                    }, 300);
                }

                // The position is recorded even when lookup data is missing and no filtering took
                // place.
                selectedDomainPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        domainSpinner.setOnItemSelectedListener(domainOnItemSelectedListener);

        // Mirrors the domain listener one level down: it filters service types by the chosen
        // sub-domain's id and moves that spinner back to its first row.
        AdapterView.OnItemSelectedListener subDomainOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (lookupResponse != null && lookupResponse.getServiceTypesList() != null && !lookupResponse.getServiceTypesList().isEmpty()
                        && serviceTypeAdapter != null) {
                    serviceTypeAdapter.getFilter().filter(((ServiceCategories) parent.getItemAtPosition(pos)).getId().toString());
                    serviceTypeAdapter.notifyDataSetChanged();
                    serviceTypeSpinner.setSelection(0);
                }
                selectedSubDomainPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        subDomainSpinner.setOnItemSelectedListener(subDomainOnItemSelectedListener);

        AdapterView.OnItemSelectedListener serviceTypeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedServiceTypePosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        serviceTypeSpinner.setOnItemSelectedListener(serviceTypeOnItemSelectedListener);

        // The checks run in order and only the first failure is shown. With no adapters set, for
        // example after the offline branch below, getSelectedItem returns null and the user sees
        // "Please select domain".
        postButton.setOnClickListener(view -> {
            String msg = "";
            // The comparison ignores case, so the "Select Domain" placeholder that LookupTask
            // inserts matches "select domain".
            if (domainSpinner == null || domainSpinner.getSelectedItem() == null || ((Categories) domainSpinner.getSelectedItem()).getName().equalsIgnoreCase("select domain")) {
                msg = "Please select domain";
            }
            else if (subDomainSpinner == null || subDomainSpinner.getSelectedItem() == null || ((ServiceCategories) subDomainSpinner.getSelectedItem()).getName().equalsIgnoreCase("Select Sub-Domain")) {
                msg = "Please select Sub-Domain";
            }
            else if (serviceTypeSpinner == null || serviceTypeSpinner.getSelectedItem() == null || ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getName().equalsIgnoreCase("Select Service Type")) {
                msg = "Please select Service Type";
            }
            else if (descriptionEditText.getText().toString().equals("")) {
                msg = "Please enter description";
            } else {
                new SubmitRequestTask().execute();
                // Returning skips the toast, because msg is still empty on this path.
                return;
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        });


       // Registered during onCreate, as the Activity Result API requires registration before the
       // activity starts.
       attachLauncher  = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();

                if (data != null) {
                    Uri uri = data.getData();

                    // Shows a preview of the picked content in place of the icon.
                    Glide.with(this).load(uri).fitCenter().into(attachImageView);
                    String extension = getFileExtension(uri);
                    // Cleared first, so if temp-file creation throws below, no stale attachment
                    // carries over from an earlier pick.
                    attachedFile = null;


                    try {
                        // A null extension makes createTempFile use its default ".tmp" suffix.
                        attachedFile = File.createTempFile("vid", extension);
                        copyStreamToFile(getContentResolver().openInputStream(uri), attachedFile);
                        new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("uploaded_file", attachedFile.getName(), RequestBody.create(MediaType.parse("/*"), attachedFile))
                                .build();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        attachDocLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
            }
        });

        // When offline, this opens the Wi-Fi picker and skips the lookup, so the spinners stay
        // without adapters for the rest of this activity instance.
        if (!Utils.isInternetAvailable()) {
            Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            startActivity(intent);
            Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_LONG).show();
        } else {
            new LookupTask().execute();
        }

    }

    /**
     * Reads the keys written by onSaveInstanceState. A missing key gives 0, the placeholder row.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        domainSpinner.setSelection(savedInstanceState.getInt("selectedDomainSpinnerPosition"));
        subDomainSpinner.setSelection(savedInstanceState.getInt("selectedSubDomainSpinnerPosition"));
        serviceTypeSpinner.setSelection(savedInstanceState.getInt("selectedServiceTypeSpinnerPosition"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stores the three recorded positions under the keys that onRestoreInstanceState reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("selectedDomainSpinnerPosition", selectedDomainPosition);
        outState.putInt("selectedSubDomainSpinnerPosition", selectedSubDomainPosition);
        outState.putInt("selectedServiceTypeSpinnerPosition", selectedServiceTypePosition);
    }

    /**
     * Fetches the lookup lists off the UI thread, then builds the three adapters on the UI thread,
     * with a progress dialog showing in between.
     */
    private class LookupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isInternetAvailable()) {
                Toast.makeText(CreateServiceRequestActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                // A task cancelled here goes to onCancelled instead of onPostExecute, so that path
                // never reads progressDialog.
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(CreateServiceRequestActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            lookupResult = "";
            try {
                // The "d" field of the reply holds a string: either a JSON document or a bare
                // status code.
                lookupResponseJson = ApiRequests.fetchEpiDetail(ApiEndpoints.ticketingLookUpsUrl, Utils.encodeParameter(LoginActivity.employeeId), "");
                lookupResult = lookupResponseJson.getString("d");

                // A "3" reply calls handleInvalidSession on the UI thread. Parsing still
                // continues, and new JSONObject("3") throws, so lookupResponse stays null and no
                // adapter is built.
                if (lookupResult.equalsIgnoreCase("3")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.handleInvalidSession(CreateServiceRequestActivity.this);
                        }
                    });
                }
                Log.d("System Looksup Result", lookupResult);
                // The result is unused, but parsing here makes non-object text throw before Gson
                // runs.
                JSONObject jsonObject = new JSONObject(lookupResult);
                Log.d("System Looksup Result", "" + resultArray);
                Gson jsonConverter = new Gson();
                lookupResponse = jsonConverter.fromJson(lookupResult, GeneralSystemLooksupResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each non-empty list gets a placeholder at index 0, with "-1" ids, whose name the
            // post-button check compares against. The casts require each list to be an ArrayList.
            // An empty or null list leaves that spinner without an adapter.
            runOnUiThread(() -> {
                if (lookupResponse == null)
                    return;
                if (lookupResponse.getCategoriesList() != null && !lookupResponse.getCategoriesList().isEmpty()) {
                    lookupResponse.getCategoriesList().add(0, new Categories("-1", "Select Domain", "-1", "-1"));
                    domainAdapter = new CategoryFilterAdapter(getApplicationContext(), (ArrayList<Categories>) lookupResponse.getCategoriesList());
                    domainSpinner.setAdapter(domainAdapter);
                }
                if (lookupResponse.getServiceCategoriesList() != null && !lookupResponse.getServiceCategoriesList().isEmpty()) {
                    lookupResponse.getServiceCategoriesList().add(0, new ServiceCategories("-1", "Select Sub-Domain", "-1", "-1", "-1"));
                    subDomainAdapter = new ServiceCategoryAdapter(getApplicationContext(), (ArrayList<ServiceCategories>) lookupResponse.getServiceCategoriesList());
                    subDomainSpinner.setAdapter(subDomainAdapter);
                }
                if (lookupResponse.getServiceTypesList() != null && !lookupResponse.getServiceTypesList().isEmpty()) {
                    lookupResponse.getServiceTypesList().add(0, new ServiceTypes("-1", "Select Service Type"));
                    serviceTypeAdapter = new ServiceTypeSpinnerAdapter(getApplicationContext(), (ArrayList<ServiceTypes>) lookupResponse.getServiceTypesList());
                    serviceTypeSpinner.setAdapter(serviceTypeAdapter);
                }
            });

            return null;
        }

        /**
         * Runs after doInBackground returns and closes the dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }

    }

    /**
     * Sends the chosen values and description off the UI thread, then shows the parsed reply and
     * closes the screen on success.
     */
    private class SubmitRequestTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isInternetAvailable()) {
                Toast.makeText(CreateServiceRequestActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(CreateServiceRequestActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Resets the lookupResult field it shares with LookupTask. The submit result is
            // returned instead of being stored there.
            lookupResult = "";
            try {
                // Both branches read the selected spinner items from the background thread. The
                // two calls differ only by the trailing attachedFile argument.
                if (attachedFile != null) {
                    return ApiRequests.submitComplaintWithPhoto(ApiEndpoints.ticketingRequestUrl, Utils.encodeParameter(LoginActivity.employeeId),
                            ((Categories) domainSpinner.getSelectedItem()).getId().toString(), ((Categories) domainSpinner.getSelectedItem()).getName(),
                            ((ServiceCategories) subDomainSpinner.getSelectedItem()).getId().toString(), ((ServiceCategories) subDomainSpinner.getSelectedItem()).getName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getId().toString(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocEpi(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocEmail(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getTat(),
                            descriptionEditText.getText().toString(), attachedFile);
                } else {
                    return ApiRequests.submitComplaint(ApiEndpoints.ticketingRequestUrl, Utils.encodeParameter(LoginActivity.employeeId),
                            ((Categories) domainSpinner.getSelectedItem()).getId().toString(), ((Categories) domainSpinner.getSelectedItem()).getName(),
                            ((ServiceCategories) subDomainSpinner.getSelectedItem()).getId().toString(), ((ServiceCategories) subDomainSpinner.getSelectedItem()).getName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getId().toString(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocEpi(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocName(),
                            ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getPocEmail(), ((ServiceTypes) serviceTypeSpinner.getSelectedItem()).getTat(),
                            descriptionEditText.getText().toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also reached after a caught exception, and parseXmlText turns null into "", so a
            // failed submit shows an empty toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            String parsed = parseXmlText(result);
            // Matches the same status code that LookupTask treats as an invalid session. The toast
            // below still runs with "3" as its text.
            if (parsed.equalsIgnoreCase("3")) {
                Utils.handleInvalidSession(getApplicationContext());
            }
            Toast.makeText(getApplicationContext(), parsed, Toast.LENGTH_LONG).show();
            // Only this exact text, ignoring case, counts as success. finish() is delayed by 2000
            // ms, so the form stays on screen while the toast shows.
            if (parsed.equalsIgnoreCase("Your service request has been raised.")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

            }

        }

    }
}
