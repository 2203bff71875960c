/*
 * Collects an incident report and submits it in the background: type, category, region, location,
 * description, a date and time, and an optional attached file. The date field opens a date picker,
 * and its result opens a time picker through dateTextWatcher; the time picker appends the time.
 * Both picker fragments read the field and the watcher from this activity. A picked file is copied
 * into a temporary file held in attachedFile, which decides which ApiRequests call
 * SubmitRequestTask makes. extractXmlText unwraps the reply from XML, and the text is then read as
 * a JSON result, a session code or a fixed success text.
 */
package com.dalvelio.ess.vibe;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.config.ApiEndpoints;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.setting.Utils;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncidentRequestActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressDialog progressDialog;
    Spinner incidentTypeSpinner, incidentCategorySpinner, regionSpinner;
    EditText locationEditText, descriptionEditText, dateEditText;
    Button postButton;
    ConstraintLayout attachLayout;
    ImageView attachImageView;
    String responseText;

    /**
     * Opens the time picker when the date text changes. It is added on each tap of the date field,
     * and TimePickerFragment removes it before writing.
     */
    private TextWatcher dateTextWatcher;
    /**
     * Null until a file is picked and copied. When set, the request is sent with the file.
     */
    private File attachedFile = null;

    /**
     * The extension comes from the content type without a dot, e.g. "jpg" for image/jpeg. It is
     * null when the type is unknown.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(contentResolver.getType(uri));
    }

    /**
     * Returns the text of the last TEXT event in the document, which for a single string element
     * is its body. On a parse error it returns whatever was read so far, which may be "". A null
     * input, as from a failed request, gives "".
     */
    public static String extractXmlText(String xmlString) {
        String content = "";
        if (xmlString == null) {
            return content;
        }
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8));

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for TEXT events and is only used for END_TAG, where it is set.
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // Each TEXT event overwrites content, so "<string>[{...}]</string>" yields
                        // "[{...}]".
                        content = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Only logs; the loop goes on, so the last text read wins.
                        if (tagName.equalsIgnoreCase("string")) {
                            System.out.println("Content: " + content);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    private void copyStreamToFile(InputStream in, File dst) {
        try {
            FileOutputStream fos = new FileOutputStream(dst, false);
            // Reads up to 2 MiB (2 * 1024 * 1024 bytes) per pass until read returns -1. The false
            // flag truncates the file instead of appending to it.
            final int BUFFER_SIZE = 2 * 1024 * 1024;
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            return;
        } catch (IOException e) {
            // Errors are logged and not rethrown to the caller.
            Log.e("Failed to load file: ", e.getMessage());
        }
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        // Any MIME type is accepted. The result goes to pickFileLauncher's callback set up in
        // onCreate.
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        pickFileLauncher.launch(intent);
    }

    /**
     * Registered in onCreate, because the activity result API requires registration before the
     * activity is started. openFilePicker uses it afterwards.
     */
    private ActivityResultLauncher<Intent> pickFileLauncher;

    private void initViews() {

        postButton = findViewById(R.id.postbutton);
        attachLayout = findViewById(R.id.attachDoc);
        incidentTypeSpinner = findViewById(R.id.spinnerIncidentType);
        incidentCategorySpinner = findViewById(R.id.spinnerIncidentCategory);
        regionSpinner = findViewById(R.id.spinnerIncidentRegion);
        locationEditText = findViewById(R.id.etLocation);
        descriptionEditText = findViewById(R.id.etDescription);
        // Each spinner is filled from a string-array resource with the same item layout. The post
        // button treats an item equal, ignoring case, to "Please select ..." as no selection.
        String[] incidentTypes = getResources().getStringArray(R.array.incident_types);
        ArrayAdapter<String> incidentTypesAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_dependent, R.id.textViewDependents, incidentTypes);
        incidentTypesAdapter.setDropDownViewResource(R.layout.spinner_item_dependent);
        incidentTypeSpinner.setAdapter(incidentTypesAdapter);

        String[] incidentCat = getResources().getStringArray(R.array.incident_category);
        ArrayAdapter<String> incidentCatAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_dependent, R.id.textViewDependents, incidentCat);
        incidentCatAdapter.setDropDownViewResource(R.layout.spinner_item_dependent);
        incidentCategorySpinner.setAdapter(incidentCatAdapter);

        String[] regions = getResources().getStringArray(R.array.RegionNamesSelect);
        ArrayAdapter<String> regionAdapter= new ArrayAdapter<>(this, R.layout.spinner_item_dependent, R.id.textViewDependents, regions);
        regionAdapter.setDropDownViewResource(R.layout.spinner_item_dependent);
        regionSpinner.setAdapter(regionAdapter);

        dateEditText = findViewById(R.id.editTextDate);
    }


    @Override
    public void onClick(View v) {
        // Only the date field is routed here. The post button and the attach area have their own
        // listeners.
        if (v.getId() == R.id.editTextDate) {
            // The watcher is added before the date picker opens. Setting the date text then
            // triggers the time picker, and TimePickerFragment removes the watcher before it
            // appends the time. A picker that was cancelled left it added, so it is removed first
            // to keep one copy.
            dateEditText.removeTextChangedListener(dateTextWatcher);
            dateEditText.addTextChangedListener(dateTextWatcher);
            showDatePickerDialog(dateEditText);
        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle("Service Desk", this);
        setContentView(R.layout.activity_incident_reporting);

        attachImageView = findViewById(R.id.imageView4);

        // Shows the attach icon until a picked file replaces it in the result callback.
        Glide.with(this).load(R.drawable.ic_attached).centerCrop().into(attachImageView);

        initViews();
        dateEditText.setOnClickListener(this);
        // Any text change while the watcher is attached opens the time picker. Writing the date is
        // the change that does so.
        dateTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                showTimePickerDialog(dateEditText);
            }
        };

        postButton.setOnClickListener((view) -> {
            // Checks run in order and stop at the first failure, so only one toast shows per tap.
            // The task starts only when all six pass.
            if (incidentTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Please select Incident Type")) {
                Toast.makeText(IncidentRequestActivity.this, "Please select Incident Type", Toast.LENGTH_LONG).show();
            } else if (incidentCategorySpinner.getSelectedItem().toString().equalsIgnoreCase("Please select Incident Category")) {
                Toast.makeText(IncidentRequestActivity.this, "Please select Incident Category", Toast.LENGTH_LONG).show();
            }
            else if (regionSpinner.getSelectedItem().toString().equalsIgnoreCase("Please select Region")) {
                Toast.makeText(IncidentRequestActivity.this, "Please select Region", Toast.LENGTH_LONG).show();
            }
            else if (!Utils.isNonEmpty(locationEditText.getText().toString())) {
                Toast.makeText(IncidentRequestActivity.this, "Please enter Incident Location", Toast.LENGTH_LONG).show();
            } else if (!Utils.isNonEmpty(descriptionEditText.getText().toString())) {
                Toast.makeText(IncidentRequestActivity.this, "Please enter Incident Description", Toast.LENGTH_LONG).show();
            } else if (!Utils.isNonEmpty(dateEditText.getText().toString())) {
                Toast.makeText(IncidentRequestActivity.this, "Please select date and time", Toast.LENGTH_LONG).show();
            } else {
                new SubmitRequestTask().execute();

            }
        });
        // Runs when the picker returns. A cancelled pick (not RESULT_OK) or empty data keeps any
        // earlier attachment.
        pickFileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            Uri fileUri = data.getData();
                            Glide.with(this).load(fileUri).fitCenter().into(attachImageView);
                            String extension = getFileExtension(fileUri);
                            // Cleared first so that, if createTempFile throws, no earlier file
                            // stays attached.
                            attachedFile = null;
                            try {
                                // createTempFile puts a generated number after "vid" and uses the
                                // extension as the suffix, e.g. "vid123jpg". A null extension
                                // gives the default ".tmp".
                                attachedFile = File.createTempFile("vid", extension);
                                InputStream inputStream = getContentResolver().openInputStream(fileUri);
                                copyStreamToFile(inputStream, attachedFile);
                                MediaType mediaType = MediaType.parse("/*");
                                MultipartBody.Builder builder = new MultipartBody.Builder();
                                builder.setType(MultipartBody.FORM);
                                builder.addFormDataPart("uploaded_file", attachedFile.getName(), RequestBody.create(mediaType, attachedFile));
                                builder.build();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
        );
        // Tapping the attach area opens the picker, and picking again replaces the attached file.
        attachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle persistentState) {
        super.onSaveInstanceState(outState, persistentState);
    }


    /**
     * The fragment reads dateEditText from this activity when it builds its dialog.
     */
    public void showDatePickerDialog(View view) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    public void showTimePickerDialog(View view) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }


    /**
     * Second step of the date entry: dateTextWatcher opens it after a date is written, and it
     * appends the time to that text.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        EditText timeEditText;
        private TextWatcher timeTextWatcher;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The field and its watcher are read from the host activity, since the framework
            // recreates this fragment with no arguments, for example after a rotation.
            IncidentRequestActivity activity = (IncidentRequestActivity) requireActivity();
            timeEditText = activity.dateEditText;
            timeTextWatcher = activity.dateTextWatcher;

            final Calendar c = Calendar.getInstance();
            // Defaults to the current time, shown in 12- or 24-hour form according to the device
            // setting.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Removing the watcher first keeps this setText from opening another time picker.
            timeEditText.removeTextChangedListener(timeTextWatcher);
            String sec = "00";
            // Values are not zero-padded: 9 hours and 5 minutes append " 9:5:00" after the date,
            // and the seconds are always "00".
            timeEditText.setText(String.format("%s %d:%d:%s", timeEditText.getText(), hourOfDay, minute, sec));

        }
    }

    /**
     * First step of the date entry. Writing the date triggers the time picker through the
     * activity's watcher.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


        EditText dateEditText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the host activity, since the framework recreates this fragment with no
            // arguments, for example after a rotation.
            dateEditText = ((IncidentRequestActivity) requireActivity()).dateEditText;

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dateDialog = new DatePickerDialog(requireContext(), this, year, month, day);
            // Dates after today cannot be chosen, and the default is today.
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dateDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // DatePicker months run 0 to 11, hence the +1. There is no padding, so month index 2
            // and day 7 give "-3-7" after the year.
            dateEditText.setText(year + "-" + (month + 1) + "-" + day);
        }
    }


    /**
     * Posts the form and returns the raw reply text. onPreExecute may cancel it when offline.
     */
    private class SubmitRequestTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            // Returns null on any exception, as ApiRequests does for a failed request;
            // extractXmlText in onPostExecute reads null as "".
            responseText = "";

            try {
                // With a file attached, the photo variant also uploads it. Both calls use the same
                // endpoint and the same encoded fields in the same order.
                if (attachedFile != null) {
                    return ApiRequests.submitIncidentWithPhoto(ApiEndpoints.insertFieldForceIncidentUrl,
                            Utils.encodeString(LoginActivity.employeeId), Utils.encodeString(incidentTypeSpinner.getSelectedItem().toString()),
                            Utils.encodeString(incidentCategorySpinner.getSelectedItem().toString()),Utils.encodeString(regionSpinner.getSelectedItem().toString()), Utils.encodeString(locationEditText.getText().toString()),
                            Utils.encodeString(descriptionEditText.getText().toString()),
                            Utils.encodeString(dateEditText.getText().toString()),
                            attachedFile);
                } else {
                    return ApiRequests.submitIncident(ApiEndpoints.insertFieldForceIncidentUrl,
                            Utils.encodeString(LoginActivity.employeeId), Utils.encodeString(incidentTypeSpinner.getSelectedItem().toString()),
                            Utils.encodeString(incidentCategorySpinner.getSelectedItem().toString()), Utils.encodeString(regionSpinner.getSelectedItem().toString()), Utils.encodeString(locationEditText.getText().toString()),
                            Utils.encodeString(descriptionEditText.getText().toString()),
                            Utils.encodeString(dateEditText.getText().toString())

                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // A task cancelled in onPreExecute never reaches onPostExecute, so progressDialog is
            // always set when this runs.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            // A null reply becomes "". None of the branches below match it, so the form stays open
            // with no message.
            String xmlText = extractXmlText(response);
            // Code "3" shows the session-expired dialog, and the checks below still run on the
            // same text.
            if(xmlText.equalsIgnoreCase("3")){
                Utils.showSessionExpiredDialog(getApplicationContext());
            }
            // A JSON reply closes the screen after showing ReturnDesc. A reply that fails to parse
            // shows the error and leaves the form open.
            if(Utils.isValidJson(xmlText)){
                // Keys are read exactly as "isError", "ReturnCode" and "ReturnDesc", and a missing
                // key throws into the catch. Example:
                // [{"isError":"0","ReturnCode":"1","ReturnDesc":"Saved"}] toasts "Saved" and
                // closes, whatever isError holds.
                try {
                    JSONArray resultArray = new JSONArray(xmlText);
                    JSONObject obj = resultArray.getJSONObject(0);
                    String  isError = obj.getString("isError");
                    String returnCode = obj.getString("ReturnCode");
                    String returnDesc = obj.getString("ReturnDesc");
                    Toast.makeText(getApplicationContext(), returnDesc, Toast.LENGTH_LONG).show();
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
            // A plain success text closes the screen after 2000 ms with no toast. The Handler is
            // created on the main thread here, so finish runs there.
            if (xmlText.equalsIgnoreCase("Your service request has been raised.")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);


            }
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When offline, cancel(true) keeps doInBackground and onPostExecute from running, so
            // no dialog is created and nothing is sent.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(IncidentRequestActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();
                cancel(true);
            } else {
                progressDialog = new ProgressDialog(IncidentRequestActivity.this);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

}
