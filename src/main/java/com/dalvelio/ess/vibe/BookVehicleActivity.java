/*
 * Collects an official vehicle booking: purpose, place, passenger count, a vehicle type from a
 * radio group, and start and end dates and times. Tapping a date area sets pickerMode to mark the
 * start or end field and opens the date picker. Choosing a date writes it and opens a half-hour
 * time picker, whose result goes to the start or end time field named by the same mode. Submit
 * checks the network and that no text field is blank, then SubmitBookingTask posts the form with
 * the logged-in employee id and confirms success in a dialog that closes the screen. The status
 * button opens BookVehicleStatusActivity.
 */
package com.dalvelio.ess.vibe;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.setting.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookVehicleActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText purposeOfVisit;
    private EditText placeOfVisit;
    private EditText passengerCount;
    public RadioGroup radioGroup;
    public TextView startDateText;
    public TextView endDateText;
    public TextView endTimeText;
    public TextView startTimeText;
    public Button submitButton;
    public Button bookingStatusButton;
    ConstraintLayout startDateLayout;
    ConstraintLayout endDateLayout;
    String endDate;
    String startDate;
    ProgressDialog progressDialog;
    JSONObject response;
    /**
     * Seeded from the current date and hour in onCreate; after a date is chosen, month holds the
     * 1-based month from the picker.
     */
    private int year, month, day,hour;

    /**
     * Shared by both picker listeners: 1 targets the start date and time fields, 0 the end fields.
     */
    int pickerMode=0;

    private void bindViews()
    {
        submitButton = findViewById(R.id.btnSubmit);
        bookingStatusButton = findViewById(R.id.btnBookingStatus);
        endDateLayout = findViewById(R.id.clSelectEndtDate);
        startDateLayout = findViewById(R.id.clSelectStartDate);
        startDateText = findViewById(R.id.etVisitStartDate);
        endDateText = findViewById(R.id.etVisitEndDate);
        startTimeText = findViewById(R.id.etVisitStartTime);
        endTimeText = findViewById(R.id.etVisitEndTime);

        purposeOfVisit = findViewById(R.id.etPurposeOfVisit);
        placeOfVisit = findViewById(R.id.etPlaceOfVisit);
        passengerCount = findViewById(R.id.etNoOfPassenger);
        radioGroup = findViewById(R.id.radio_group);

        // Only submit is wired here; onCreate wires the date areas and the status button after
        // bindViews.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // Cases that break fall through to the toast at the end with this message; cases that
        // return show nothing.
        int messageId = R.string.please_check_your_internet_connection;
        switch (id) {
            case R.id.clSelectStartDate:
                pickerMode =1;
                // Dialog 0 is the date picker; its listener then opens dialog 1, the time picker,
                // so a date pick always leads to a time pick.
                showDialog(0);
                return;
            case R.id.clSelectEndtDate:
                pickerMode =0;
                showDialog(0);
                return;
            case R.id.btnBookingStatus:
                if (!Utils.isNetworkAvailable()) {
                    break;
                }
                Intent intent = new Intent(this, BookVehicleStatusActivity.class);
                startActivity(intent);
                return;
            case R.id.btnSubmit:
                if(!Utils.isNetworkAvailable()) {
                    break;
                }
                // Any blank text field swaps the message for the required-information prompt, and
                // nothing is submitted.
                if (startDateText.getText().toString().length() <= 0 || endDateText.getText().toString().length() <= 0
                        || startTimeText.getText().toString().length() <= 0 || endTimeText.getText().toString().length() <= 0
                        || startDateText.getText().toString().length() <= 0 || purposeOfVisit.getText().toString().length() <= 0
                        || placeOfVisit.getText().toString().length() <= 0 || passengerCount.getText().toString().length() <= 0)
                {
                    messageId =R.string.please_enter_requird_information;
                    break;
                }
                new SubmitBookingTask().execute();
                return;

            default:
                return;
        }
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Utils.setActionBarTitle(getString(R.string.book_vehicle),this);
        setContentView(R.layout.activity_vehicle_booking);
        bindViews();
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        bookingStatusButton.setOnClickListener(this);

        // These seed the pickers; because showDialog reuses a dialog once created, they only set
        // the values it first shows.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                DatePickerDialog dialog = new DatePickerDialog(this, this.dateSetListener, year, month, day);
                // Dates before now cannot be picked.
                dialog.getDatePicker().setMinDate(java.util.Calendar.getInstance().getTimeInMillis());
                return dialog;
            case 1:
                // Opens at the current hour with minute slot 0 in 12-hour mode.
                return new HalfHourTimePickerDialog(this, timeSetListener, hour, 0, false);
        }
        return null;
    }
    /**
     * Formats the chosen time as h:mm AM/PM, e.g. hourOfDay 13 and minute 30 give "1:30 PM", while
     * hourOfDay 0 gives Calendar.HOUR 0 and is shown as "12:00 AM"; minute 0 is written "00".
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
        {
            String AM_PM = "";
            if(pickerMode==1) {

                Calendar datetime = Calendar.getInstance();
                datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                datetime.set(Calendar.MINUTE, minute);
                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                    AM_PM = "AM";
                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                    AM_PM = "PM";
                String hourStr = "";
                if (datetime.get(Calendar.HOUR) == 0) {
                    hourStr = "12";
                } else {
                    hourStr = datetime.get(Calendar.HOUR) + "";
                }
                String minuteStr = (minute == 0) ? "00" : minute + "";
                startTimeText.setText(String.format("%s:%s %s", hourStr, minuteStr, AM_PM));
            }
            // Builds the same format as the start branch but writes to the end time field.
            if(pickerMode==0) {
                AM_PM = null;
                Calendar datetime = Calendar.getInstance();
                datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                datetime.set(Calendar.MINUTE, minute);
                if (datetime.get(Calendar.AM_PM) == Calendar.AM)
                    AM_PM = "AM";
                else if (datetime.get(Calendar.AM_PM) == Calendar.PM)
                    AM_PM = "PM";
                String hourStr = "12";
                if (datetime.get(Calendar.HOUR) != 0) {
                    hourStr = datetime.get(Calendar.HOUR) + "";
                }
                String minuteStr = minute == 0 ? "00" : minute + "";
                endTimeText.setText(String.format("%s:%s %s", hourStr, minuteStr, AM_PM));
            }
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            BookVehicleActivity.this.year = year;
            // The picker's month is 0-based, e.g. January arrives as 0 and is stored as 1; month
            // and day are not zero-padded in the text.
            BookVehicleActivity.this.month = (monthOfYear + 1);
            BookVehicleActivity.this.day = dayOfMonth;
            if (pickerMode==1) {
                BookVehicleActivity.this.startDateText.setText(BookVehicleActivity.this.year + "-" + BookVehicleActivity.this.month + "-" + BookVehicleActivity.this.day);




                // The typed text is kept as the start date string that SubmitBookingTask sends.
                startDate = startDateText.getText().toString();
                showDialog(1);
            }
            if (pickerMode==0) {
                BookVehicleActivity.this.endDateText.setText(year + "-" + month + "-" + dayOfMonth);

                // The typed text is kept as the end date string that SubmitBookingTask sends.
                endDate = endDateText.getText().toString();
                showDialog(1);
            }
        }

    };

    // Time picker whose minute spinner only offers 00 and 30.
    public class HalfHourTimePickerDialog extends TimePickerDialog {


        /**
         * Kept here because the superclass gets a null listener; onClick forwards the result with
         * minutes converted from the half-hour slot.
         */
        private final TimePickerDialog.OnTimeSetListener listener;


        private TimePicker timePicker;


        public HalfHourTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {


            // The minute argument becomes a slot index because the minute spinner is remapped to
            // two slots, e.g. 30 becomes 1 and 0 becomes 0.
            super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / 30, is24HourView);


            this.listener = listener;


        }


        @Override


        public void onAttachedToWindow () {


            super.onAttachedToWindow();


            try {


                // Looks up the platform's time picker and its minute spinner by resource name; if
                // a lookup fails, the exception is printed and the spinner keeps its normal minute
                // range.
                timePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));


                NumberPicker minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));


                // Restricts the spinner to two values, 0 and 1, labelled by the loop below.
                minutePicker.setMinValue(0);


                minutePicker.setMaxValue(1);


                List<String> displayedValues = new ArrayList<String>();


                // The loop runs for i = 0 and i = 30, giving the labels "00" and "30".
                for (int i = 0; i < 60; i += 30) {


                    displayedValues.add(String.format("%02d", i));


                }


                minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));


            } catch (Exception e) {


                e.printStackTrace();


            }


        }


        @Override


        public void onClick(DialogInterface dialog, int which) {


            // The slot index is multiplied back to minutes, e.g. slot 1 gives 30.
            if (which == DialogInterface.BUTTON_POSITIVE)


                if (listener != null)


                    listener.onTimeSet(timePicker, timePicker.getCurrentHour(),timePicker.getCurrentMinute()*30);


            if (which == DialogInterface.BUTTON_NEGATIVE){


                cancel();
            }


        }


        @Override


        public void updateTime(int hourOfDay, int minutes) {


            // Minutes are converted to a slot by integer division, e.g. 45 becomes slot 1 and 29
            // becomes slot 0.
            timePicker.setCurrentHour(hourOfDay);


            timePicker.setCurrentMinute(minutes / 30);


        }


    }



    private class SubmitBookingTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... args) {
            try {

                // Sends the employee id, a fixed "Official" type, the checked radio button's
                // label, the stored date strings, both time texts and the three form fields, plus
                // two empty strings. If no radio button is checked, no view is found for its id,
                // the call throws, and the catch below swallows it, so nothing is sent.
                response = ApiRequests.submitOfficialTravelRequest("https://vehicles.example/fms/CFMSWebServices.asmx/VehicleRequest",
                        LoginActivity.employeeId,
                        "Official",
                        ((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString(),
                        startDate,
                        endDate,
                        startTimeText.getText().toString(),
                        endTimeText.getText().toString(),
                        passengerCount.getText().toString(),
                        placeOfVisit.getText().toString(),
                        purposeOfVisit.getText().toString(),"","");

                // The payload comes back as a JSON string under "d" and is parsed a second time.
                String result = response.getString("d");
                final JSONObject reply = new JSONObject(result);

                // Only responseCode "0" gives feedback; any other code or a missing key just
                // closes the progress dialog.
                if (reply.has("responseCode")) {
                    if (reply.getString("responseCode").equalsIgnoreCase("0"))
                    {
                        // The dialog is built on the UI thread; its OK button shows the server's
                        // responseMessage, then dismisses the dialog and closes the screen.
                        runOnUiThread(new Runnable() {
                            public void run()
                            {
                                try
                                {
                                    AlertDialog.Builder builder;
                                    builder = new AlertDialog.Builder(BookVehicleActivity.this);
                                    builder.setTitle("Submitted");
                                    builder.setMessage(reply.getString("responseMessage"));
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });
                                    builder.show();
                                    return;
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        });
                    }
                }
            }

            catch (Exception e) {
                // Failures are only printed; the user sees no error message.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Without a network the task is cancelled here, so no progress dialog is created and
            // onPostExecute is not called.
            if (!Utils.isNetworkAvailable()) {
                Toast.makeText(BookVehicleActivity.this, R.string.please_check_your_internet_connection, Toast.LENGTH_LONG).show();

                cancel(true);

                return;
            }

            progressDialog = new ProgressDialog(BookVehicleActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            // Not cancelable, so the form cannot be changed or resubmitted while the request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
