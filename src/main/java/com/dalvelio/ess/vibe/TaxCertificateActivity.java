/*
 * Shows an employee's monthly pay and income-tax statement for a chosen period and can export the
 * drawn table as a PDF. A period comes either from the fiscal-year spinner built in onCreate or
 * from two date-picker picks. Each path sets startDateValue and endDateValue, builds reportUrl,
 * and starts FetchTaxDataTask once both dates are present. The task calls the tax web service off
 * the main thread, parses the reply with Gson, and fills the month grid and totals on the UI
 * thread. Separately, the permission callbacks render the scroll view to image.jpg,
 * generatePdfReport wraps it in TaxReport.pdf, and openFile hands that file to a viewer.
 */
package com.dalvelio.ess.vibe;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfWriter;
import com.google.gson.Gson;
import com.dalvelio.ess.R;
import com.dalvelio.ess.vibe.adapter.FiscalYearAdapter;
import com.dalvelio.ess.vibe.api.ApiRequests;
import com.dalvelio.ess.vibe.api.FiscalYear;
import com.dalvelio.ess.vibe.models.EmployeeInfo;
import com.dalvelio.ess.vibe.models.ItabPayments;
import com.dalvelio.ess.vibe.setting.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds every cell of the statement grid as a field, bound once by initViews and written by the
 * fetch task. The date strings and the report link are plain fields shared by the picker listener,
 * the spinner listener, the click handler and the task.
 */
public class TaxCertificateActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView utilityAllowanceDecText;
    ConstraintLayout endDateLayout;
    public TextView utilityAllowanceJanText;
    public TextView utilityAllowanceFebText;
    /**
     * Period end as shown to the user, in day.month.year form: "30.06.2025" from the spinner or
     * "5.3.2025" from the picker. It is sent to the service and split on dots for the period
     * heading, so it must keep three dot-separated parts.
     */
    String endDateValue;
    public TextView utilityAllowanceMarText;
    /**
     * Period start, in the same dot-separated form as endDateValue; a fetch starts only while both
     * are non-empty.
     */
    String startDateValue;
    public TextView utilityAllowanceAprText;
    ProgressDialog progressDialog;
    public TextView utilityAllowanceMayText;
    /**
     * Last raw reply from the tax service; it is written and read only inside doInBackground.
     */
    JSONObject taxResponse;
    public TextView utilityAllowanceJunText;
    /**
     * Folder of the generated PDF, set by generatePdfReport to a Documents subfolder of the app's
     * files directory.
     */
    String documentsPath;
    public TextView utilityAllowanceTotalText;
    private Spinner yearSpinner;
    /**
     * Seeds the date picker. onCreate stores a 0-based month, as DatePickerDialog expects, while
     * onDateSet overwrites selectedMonth with the 1-based value used in the displayed text.
     */
    private int selectedYear;
    public TextView grossPayJulyText;
    private int selectedMonth;
    public TextView grossPayAugText;
    private int selectedDay;
    public TextView grossPaySeptText;
    /**
     * Start date as yyyyMMdd for the report link, for example "20250305" for 5 March 2025; only
     * the date picker sets it.
     */
    private String startDateCode;
    public TextView grossPayOctText;
    /**
     * End date as yyyyMMdd, built the same way as startDateCode.
     */
    private String endDateCode;
    public TextView grossPayNovText;
    /**
     * Receives the result of the shared date dialog, sends it by datePickerTarget to the start or
     * end field, then fetches once both ends are known.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int day) {
            selectedYear = year;
            selectedMonth = monthOfYear + 1; // Adjust because months are 0-based
            selectedDay = day;
            // Day and month are zero-padded so the link code is always eight digits. For 5 March
            // 2025, dStr is "05", mStr is "03" and the code is "20250305", while the label keeps
            // the unpadded "5.3.2025".
            String dStr = "";
            if (selectedDay < 10) {
                dStr = "0" + selectedDay;
            } else {
                dStr = "" + selectedDay;
            }

            String mStr = "";
            if (selectedMonth < 10) {
                mStr = "0" + selectedMonth;
            } else {
                mStr = "" + selectedMonth;
            }

            // The start branch fetches only if an end date was already set, by the picker or by
            // the spinner. Picking the end first and the start second also reaches the fetch
            // through this check.
            if (datePickerTarget == 1) {
                startDateText.setText(selectedDay + "." + selectedMonth + "." + selectedYear);
                startDateCode = "" + selectedYear + mStr + dStr;
                // The stored start is read back from the TextView, so the stored value and the
                // shown value are the same string.
                startDateValue = startDateText.getText().toString();
                if (startDateValue != null && !startDateValue.equalsIgnoreCase("") && endDateValue != null && !endDateValue.equalsIgnoreCase("")) {
                    // The link carries both yyyyMMdd codes; with start 20240701 and end 20250630
                    // it ends in "&startdate=20240701&enddate=20250630".
                    reportUrl = "https://reports.example/TaxReportViewer.aspx?" + "epi=10000000" + "&startdate=" + startDateCode + "&enddate=" + endDateCode;
                    new FetchTaxDataTask().execute();
                }
            }

            // The end branch mirrors the start branch. Either order of picks leads to one fetch
            // once both fields are filled, and each later pick fetches again.
            if (datePickerTarget == 0) {
                endDateText.setText(selectedDay + "." + selectedMonth + "." + selectedYear);
                endDateCode = "" + selectedYear + mStr + dStr;
                endDateValue = endDateText.getText().toString();
                if (startDateValue != null && !startDateValue.equalsIgnoreCase("") && endDateValue != null && !endDateValue.equalsIgnoreCase("")) {
                    reportUrl = "https://reports.example/TaxReportViewer.aspx?" + "epi=10000000" + "&startdate=" + startDateCode + "&enddate=" + endDateCode;
                    new FetchTaxDataTask().execute();
                }
            }
        }
    };
    public TextView grossPayDecText;
    public TextView grossPayJanText;
    /**
     * Link opened by the download button; it is rebuilt on every spinner choice and on every
     * complete pair of picked dates.
     */
    private String reportUrl;
    public TextView grossPayFebText;
    public TextView grossPayMarText;
    public TextView grossPayAprText;
    public TextView grossPayMayText;
    public TextView grossPayJunText;
    public TextView grossPayTotalText;
    public TextView incomeTaxJulyText;
    public TextView incomeTaxAugText;
    public TextView incomeTaxSeptText;
    public TextView incomeTaxOctText;
    public TextView incomeTaxNovText;
    public TextView incomeTaxDecText;
    public TextView incomeTaxJanText;
    public TextView incomeTaxFebText;
    public TextView incomeTaxMarText;
    public TextView startDateText;
    public TextView incomeTaxAprText;
    public TextView endDateText;
    public TextView incomeTaxMayText;
    public TextView taxDeductionText;
    public TextView incomeTaxJunText;
    public TextView grossText;
    public TextView incomeTaxTotalText;
    public TextView basicPayJulyText;
    public TextView houseRentAllowanceJulyText;
    public TextView basicPayAugText;
    public TextView houseRentAllowanceAugText;
    public TextView basicPaySeptText;
    public TextView houseRentAllowanceSeptText;
    public TextView basicPayOctText;
    public TextView houseRentAllowanceOctText;
    public TextView basicPayNovText;
    public TextView houseRentAllowanceNovText;
    public TextView basicPayDecText;
    public TextView houseRentAllowanceDecText;
    public TextView basicPayJanText;
    public TextView houseRentAllowanceJanText;
    public TextView basicPayFebText;
    public TextView houseRentAllowanceFebText;
    public TextView basicPayMarText;
    public TextView houseRentAllowanceMarText;
    public TextView basicPayAprText;
    public TextView houseRentAllowanceAprText;
    public TextView basicPayMayText;
    public TextView houseRentAllowanceMayText;
    public TextView basicPayJunText;
    public TextView houseRentAllowanceJunText;
    public TextView basicPayTotalText;
    public TextView houseRentAllowanceTotalText;
    public TextView utilityAllowanceJulyText;
    public TextView taxTimePeriodText;
    public TextView utilityAllowanceAugText;
    public TextView employeeNoText;
    public TextView utilityAllowanceSeptText;
    public TextView bpsText;
    public TextView utilityAllowanceOctText;
    public Button downloadButton;
    public TextView utilityAllowanceNovText;
    ConstraintLayout startDateLayout;
    int datePickerTarget = 0; // 0 = end date, 1 = start date
    /**
     * Binds every grid cell and control from activity_tax_certificate by id. It must run after
     * setContentView and before any listener or the fetch task touches these fields, which are
     * null until then.
     */
    private void initViews() {
        yearSpinner = findViewById(R.id.spinnerYear);
        downloadButton = findViewById(R.id.btnDownloadText);
        endDateLayout = findViewById(R.id.clSelectEndtDate);
        startDateLayout = findViewById(R.id.clSelectStartDate);
        startDateText = findViewById(R.id.etStartDate);
        endDateText = findViewById(R.id.etEndDate);
        taxDeductionText = findViewById(R.id.tvTaxDeductionValue);
        grossText = findViewById(R.id.tvGrossValue);
        basicPayJulyText = findViewById(R.id.tvBasicPayJuly);
        basicPayAugText = findViewById(R.id.tvBasicPayAug);
        basicPaySeptText = findViewById(R.id.tvBasicPaySept);
        basicPayOctText = findViewById(R.id.tvBasicPayOct);
        basicPayNovText = findViewById(R.id.tvBasicPayNov);
        basicPayDecText = findViewById(R.id.tvBasicPayDec);
        basicPayJanText = findViewById(R.id.tvBasicPayJan);
        basicPayFebText = findViewById(R.id.tvBasicPayFeb);
        basicPayMarText = findViewById(R.id.tvBasicPayMar);
        basicPayAprText = findViewById(R.id.tvBasicPayApr);
        basicPayMayText = findViewById(R.id.tvBasicPayMay);
        basicPayJunText = findViewById(R.id.tvBasicPayJun);
        basicPayTotalText = findViewById(R.id.tvBasicPayTotal);
        utilityAllowanceJulyText = findViewById(R.id.tvUtilityAllowanceJuly);
        utilityAllowanceAugText = findViewById(R.id.tvUtilityAllowanceAug);
        utilityAllowanceSeptText = findViewById(R.id.tvUtilityAllowanceSept);
        utilityAllowanceOctText = findViewById(R.id.tvUtilityAllowanceOct);
        utilityAllowanceNovText = findViewById(R.id.tvUtilityAllowanceNov);
        utilityAllowanceDecText = findViewById(R.id.tvUtilityAllowanceDec);
        utilityAllowanceJanText = findViewById(R.id.tvUtilityAllowanceJan);
        utilityAllowanceFebText = findViewById(R.id.tvUtilityAllowanceFeb);
        utilityAllowanceMarText = findViewById(R.id.tvUtilityAllowanceMar);
        utilityAllowanceAprText = findViewById(R.id.tvUtilityAllowanceApr);
        utilityAllowanceMayText = findViewById(R.id.tvUtilityAllowanceMay);
        utilityAllowanceJunText = findViewById(R.id.tvUtilityAllowanceJun);
        utilityAllowanceTotalText = findViewById(R.id.tvUtilityAllowanceTotal);
        grossPayJulyText = findViewById(R.id.tvGrossPayJuly);
        grossPayAugText = findViewById(R.id.tvGrossPayAug);
        grossPaySeptText = findViewById(R.id.tvGrossPaySept);
        grossPayOctText = findViewById(R.id.tvGrossPayOct);
        grossPayNovText = findViewById(R.id.tvGrossPayNov);
        grossPayDecText = findViewById(R.id.tvGrossPayDec);
        grossPayJanText = findViewById(R.id.tvGrossPayJan);
        grossPayFebText = findViewById(R.id.tvGrossPayFeb);
        grossPayMarText = findViewById(R.id.tvGrossPayMar);
        grossPayAprText = findViewById(R.id.tvGrossPayApr);
        grossPayMayText = findViewById(R.id.tvGrossPayMay);
        grossPayJunText = findViewById(R.id.tvGrossPayJun);
        grossPayTotalText = findViewById(R.id.tvGrossPayTotal);
        incomeTaxJulyText = findViewById(R.id.tvIncomeTaxJuly);
        incomeTaxAugText = findViewById(R.id.tvIncomeTaxAug);
        incomeTaxSeptText = findViewById(R.id.tvIncomeTaxSept);
        incomeTaxOctText = findViewById(R.id.tvIncomeTaxOct);
        incomeTaxNovText = findViewById(R.id.tvIncomeTaxNov);
        incomeTaxDecText = findViewById(R.id.tvIncomeTaxDec);
        incomeTaxJanText = findViewById(R.id.tvIncomeTaxJan);
        incomeTaxFebText = findViewById(R.id.tvIncomeTaxFeb);
        incomeTaxMarText = findViewById(R.id.tvIncomeTaxMar);
        incomeTaxAprText = findViewById(R.id.tvIncomeTaxApr);
        incomeTaxMayText = findViewById(R.id.tvIncomeTaxMay);
        incomeTaxJunText = findViewById(R.id.tvIncomeTaxJun);
        incomeTaxTotalText = findViewById(R.id.tvIncomeTaxTotal);
        houseRentAllowanceJulyText = findViewById(R.id.tvHouseRentAllowanceJuly);
        houseRentAllowanceAugText = findViewById(R.id.tvHouseRentAllowanceAug);
        houseRentAllowanceSeptText = findViewById(R.id.tvHouseRentAllowanceSept);
        houseRentAllowanceOctText = findViewById(R.id.tvHouseRentAllowanceOct);
        houseRentAllowanceNovText = findViewById(R.id.tvHouseRentAllowanceNov);
        houseRentAllowanceDecText = findViewById(R.id.tvHouseRentAllowanceDec);
        houseRentAllowanceJanText = findViewById(R.id.tvHouseRentAllowanceJan);
        houseRentAllowanceFebText = findViewById(R.id.tvHouseRentAllowanceFeb);
        houseRentAllowanceMarText = findViewById(R.id.tvHouseRentAllowanceMar);
        houseRentAllowanceAprText = findViewById(R.id.tvHouseRentAllowanceApr);
        houseRentAllowanceMayText = findViewById(R.id.tvHouseRentAllowanceMay);
        houseRentAllowanceJunText = findViewById(R.id.tvHouseRentAllowanceJun);
        houseRentAllowanceTotalText = findViewById(R.id.tvHouseRentAllowanceTotal);
        taxTimePeriodText = findViewById(R.id.tvTaxTimePeriod);
        employeeNoText = findViewById(R.id.tvEmployeeNoReport);
        bpsText = findViewById(R.id.tvBps);
    }


    /**
     * Renders a view into a new ARGB bitmap of the given size. The view's background is drawn
     * first, or plain white when it has none, so the area behind the content is filled before the
     * view itself is drawn on top.
     */
    public Bitmap createBitmapFromView(View view, int height, int width){
        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Saves the whole scrollable table as a JPEG, then builds the PDF from it. The size comes from
     * the scroll view's first child, not the visible window, so content scrolled out of sight is
     * also drawn; a child 2400 wide and 900 high gives a 2400 by 900 bitmap.
     */
    public void saveScrollViewAsImage(HorizontalScrollView screen) {
        screen.setDrawingCacheEnabled(true);
        screen.buildDrawingCache();

        Bitmap bitmap = createBitmapFromView(screen, screen.getChildAt(0).getHeight(), screen.getChildAt(0).getWidth());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as sharp as the format allows, since the PDF page is built
        // from this picture.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // The picture and the PDF hold personal pay and tax data, so both stay in the app's own
        // storage; the PDF is shown through the FileProvider.
        File f = new File(getFilesDir() + File.separator + "image.jpg");

        // createNewFile just returns false when image.jpg already exists, and the stream below
        // truncates the file, so each export replaces the previous picture. After an IOException
        // the PDF is still attempted from whatever image.jpg is present.
        try {
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Generate the PDF report from the saved image
        generatePdfReport();
    }



    /**
     * Handles the return from a screen started with request code 2296. On API 30 and later,
     * all-files access must now be granted before the table is exported; if it is refused, only a
     * toast appears. Other codes and older APIs do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2296) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    // perform action when allow permission success
                    HorizontalScrollView scrollView = findViewById(R.id.horizontalScrollView);
                    saveScrollViewAsImage(scrollView);
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * One listener serves the download button and both date rows. Download opens reportUrl in
     * whatever app handles the link. The date rows set datePickerTarget before showDialog, so
     * onDateSet knows which field to fill.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDownloadText:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportUrl)));
                Toast.makeText(TaxCertificateActivity.this, "Your report will be downloaded shortly.", Toast.LENGTH_LONG).show();

                break;

            case R.id.clSelectStartDate:
                datePickerTarget = 1;
                // showDialog(0) goes through onCreateDialog with id 0. As a managed dialog it is
                // created once and then reused for both rows, so only datePickerTarget tells the
                // two uses apart.
                showDialog(0);
                break;

            case R.id.clSelectEndtDate:

                datePickerTarget = 0;
                showDialog(0);
                break;
        }
    }

    /**
     * Builds the screen and the list of fiscal years, each running from 1 July to 30 June.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getString(R.string.tax_certificate), this);
        setContentView(R.layout.activity_tax_certificate);
        initViews();

        // The launch intent must carry a true "value" extra, or the activity closes. finish() does
        // not return, so the rest of onCreate still runs before the activity goes away.
        Boolean value = false;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("value")) {
            value = getIntent().getExtras().getBoolean("value");
        }

        if(!value) {
            finish();
        }

        downloadButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);


        // Get current year and month
        Calendar currentDate = Calendar.getInstance();
        // Today's date seeds the date picker and decides which four fiscal years are offered.
        // Calendar.MONTH is 0-based, so July compares as Calendar.JULY.
        selectedYear  = currentDate.get(Calendar.YEAR);
        selectedMonth  = currentDate.get(Calendar.MONTH);
        selectedDay  = currentDate.get(Calendar.DAY_OF_MONTH);

        // Initialize an empty list of fiscal years
        List<FiscalYear> fiscalYears = new ArrayList<>();
        // Entry 0 is a prompt with empty dates. The selection listener skips position 0, so the
        // prompt never starts a fetch.
        fiscalYears.add(new FiscalYear("", "", "Select Tax Period .."));

        // If the current month is before July, include the previous 4 fiscal years
        if (selectedMonth < Calendar.JULY) {
            // Loop through the last 4 fiscal years
            for (int i = 1; i <= 4; i++) {
                // Start date of fiscal year: current year - i, July 1
                Calendar startDate = Calendar.getInstance();
                // Before July, the running fiscal year began last year. In March 2025, i = 1 gives
                // start 2024 and end 2025, dates "20240701" and "20250630" and label "2024 -
                // 2025"; i = 4 gives "2021 - 2022".
                startDate.add(Calendar.YEAR, -i);

                // End date of fiscal year: (current year - i + 1), June 30
                Calendar endDate = (Calendar) startDate.clone();
                // The end year is always one more than the start year; the clone leaves startDate
                // unchanged.
                endDate.add(Calendar.YEAR, 1);

                // Dates are fixed to 1 July and 30 June of those years, in the same yyyyMMdd form
                // the date picker produces.
                String fiscalYearStart = startDate.get(Calendar.YEAR) + "0701";
                String fiscalYearEnd = endDate.get(Calendar.YEAR) + "0630";


                // Add fiscal year to the list
                fiscalYears.add(new FiscalYear(fiscalYearStart, fiscalYearEnd, startDate.get(Calendar.YEAR) + " - " + endDate.get(Calendar.YEAR)));
            }
        } else {
            // If after June, include current and the previous 3 fiscal years
            for (int i = 1; i <= 4; i++) {
                Calendar startDate = Calendar.getInstance();
                // From July on, i = 1 subtracts nothing, so in August 2025 the list runs from
                // "2025 - 2026" down to "2022 - 2023".
                startDate.add(Calendar.YEAR, -(i - 1));

                Calendar endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.YEAR, 1);

                String fiscalYearStart = startDate.get(Calendar.YEAR) + "0701";
                String fiscalYearEnd = endDate.get(Calendar.YEAR) + "0630";

                // Add fiscal year to the list
                fiscalYears.add(new FiscalYear(fiscalYearStart, fiscalYearEnd, startDate.get(Calendar.YEAR) + " - " + endDate.get(Calendar.YEAR)));
            }
        }


        // Create the adapter for the fiscal years list
        FiscalYearAdapter adapter = new FiscalYearAdapter(getApplicationContext(), fiscalYears);

        // Apply the adapter to the spinner
        yearSpinner.setAdapter(adapter);

        // Set an item selected listener for the spinner
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Handle the selected item
                if(position == 0) return;

                // Uses the chosen entry's own yyyyMMdd dates for the link, not startDateCode and
                // endDateCode, which only the picker sets.
                reportUrl = "https://reports.example/TaxReportViewer.aspx?" + "epi=10000000" + "&startdate=" + fiscalYears.get(position).getStartDate() + "&enddate=" + fiscalYears.get(position).getEndDate();

                // Display dates are rebuilt from the label. "2024 - 2025" splits on the hyphen
                // into "2024" and "2025", giving "01.07.2024" and "30.06.2025", so the label must
                // keep this year-hyphen-year shape.
                startDateValue = "01.07." + fiscalYears.get(position).getLabel().split("-")[0].trim();
                endDateValue =  "30.06." + fiscalYears.get(position).getLabel().split("-")[1].trim();
                // Both strings were just built non-empty, so this check always passes here and
                // every choice past the prompt starts a fetch.
                if (startDateValue != null && !startDateValue.equalsIgnoreCase("") && endDateValue != null && !endDateValue.equalsIgnoreCase("")) {
                    new FetchTaxDataTask().execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A fetch still running (the screen rotated or closed) must not leave its dialog on the
        // destroyed window; onPostExecute then finds it no longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Only id 0 is handled. It builds the date picker at selectedYear, selectedMonth and
     * selectedDay, and DatePickerDialog reads the month as 0-based; any other id yields no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return new DatePickerDialog(this, dateSetListener, selectedYear, selectedMonth, selectedDay);
            default:
            return null;
        }
    }


    /**
     * Result of a runtime permission request with code 222. The first result is taken as write
     * access and the second as read access, and the table is exported only when both are granted;
     * otherwise a toast asks for storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 222 && grantResults.length > 0) {
            boolean writeAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean readAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (writeAccepted && readAccepted) {
                // perform action when allow permission success
                HorizontalScrollView scrollView = findViewById(R.id.horizontalScrollView);
                saveScrollViewAsImage(scrollView);
            } else {
                Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds TaxReport.pdf in the Documents folder under the app's files directory, with image.jpg
     * as one picture scaled to the page width, then opens it. Any failure, including a missing
     * image.jpg, is caught and only logged, and no viewer opens.
     */
    public void generatePdfReport() {
        try {
            Document document = new Document();

            documentsPath = getFilesDir() + File.separator + Environment.DIRECTORY_DOCUMENTS;
            // mkdirs creates the folder on first use and does nothing if it already exists; the
            // writer below needs the folder to be there.
            new File(documentsPath).mkdirs();

            // Create the PDF writer instance
            PdfWriter.getInstance(document, new FileOutputStream(documentsPath + "/TaxReport.pdf"));
            // The document must be open before content is added, and close() finishes writing the
            // file that openFile then reads.
            document.open();

            // Add the image to the document
            Image image = Image.getInstance(getFilesDir() + File.separator + "image.jpg");
            // Scales by percentage so the image fills the width between the margins. For a
            // 595-point-wide page with 36-point margins the usable width is 523, so an image 1046
            // pixels wide gets 50 percent.
            float scaling = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100;
            image.scalePercent(scaling);
            image.setAlignment(5);
            document.add(image);
            document.close();

            // Open the PDF after creation
            openFile(new File(documentsPath + "/TaxReport.pdf"));
        } catch (Exception e) {
            // Logs only the message text; the stack trace is not printed.
            Log.e(TaxCertificateActivity.class.getName(), e.getLocalizedMessage());
        }
    }

    // Method to open the PDF
    private void openFile(File file) {
        // The extension taken from the file name, "pdf" for TaxReport.pdf, selects the MIME type
        // the viewer is asked to handle.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

        if (mimeType == null) {
            mimeType = "*/*"; // If MIME type is unknown, default to all types
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving app open the content URI without storage access of its
        // own. setFlags replaces any flags set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority string must match a FileProvider declared in the app manifest whose paths
        // cover the Documents folder under the files directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(
                TaxCertificateActivity.this,
                "com.dalvelio.ess.fileprovider",
                file
        );

        intent.setDataAndType(fileUri, mimeType);
        // If no app can view the type, startActivity throws ActivityNotFoundException. Because
        // openFile is called inside generatePdfReport's try, that exception is caught there and
        // only logged.
        startActivity(intent);
        // The toast shows the path of the content URI, not the file-system path.
        Toast.makeText(TaxCertificateActivity.this, "Tax Certificate has been generated successfully in " + fileUri.getPath(), Toast.LENGTH_SHORT).show();

    }
    /**
     * Fetches the statement for the current startDateValue and endDateValue. onPreExecute shows a
     * blocking progress dialog on the main thread, doInBackground calls the service and posts UI
     * work through runOnUiThread, and onPostExecute removes the dialog.
     */
    private class FetchTaxDataTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Dates go in as day.month.year strings, end first and start second, with the
                // encoded employee id. The reply is a JSON object whose "d" member carries the
                // result as a string.
                taxResponse = ApiRequests.fetchByDateRange("https://services.example/App/webservices.asmx/EmpTax", endDateValue, startDateValue,  Utils.encodeString("10000000"));

                String tax = taxResponse.getString("d");
                // A "d" of "3" is handled as an expired session. That dialog must be shown on the
                // UI thread, and the grid is left unchanged.
                if (tax.equalsIgnoreCase("3")) {



                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showSessionExpiredDialog(TaxCertificateActivity.this);
                        }
                    });

                } else {
                    Gson jsonParser = new Gson();
                    // Any other reply must be valid JSON text. If it is not, the task ends
                    // quietly, the progress dialog is still dismissed, and the grid keeps its
                    // previous values.
                    if(!Utils.isValidJson(tax)) {
                        return null;
                    }
                    // Gson maps the text into EmployeeInfo: the employee header plus a list of
                    // ItabPayments rows, each with a pay text and twelve monthly amount strings.
                    EmployeeInfo employeeInfo = jsonParser.fromJson(tax, EmployeeInfo.class);

                    // Update the UI on the main thread.
                    runOnUiThread(new Runnable() {
                        // This Runnable runs later on the main thread, outside the try in
                        // doInBackground. A number that Double.parseDouble cannot read therefore
                        // throws there instead of being caught and printed.
                        @Override
                        public void run() {

                            /// Compute all the fields
                            double totalGross, basicPay, houseRent, utility, incomeTax,
                                    grossPayJuly, grossPayAug, grossPaySep, grossPayOct, grossPayNov, grossPayDec,
                                    grossPayJan, grossPayFeb, grossPayMar, grossPayApr, grossPayMay, grossPayJun;

                            // All sums start at zero. A pay item missing from the reply adds 0 to
                            // the grand totals, and its own row keeps whatever text it showed
                            // before.
                            totalGross = basicPay = houseRent = utility = incomeTax = 0;
                            grossPayJuly = grossPayAug = grossPaySep = grossPayOct = grossPayNov = grossPayDec =0;
                            grossPayJan = grossPayFeb = grossPayMar = grossPayApr = grossPayMay = grossPayJun = 0;

                            // UPDATE UI values
                            downloadButton.setAlpha(1f);
                            // The download button is made fully opaque and enabled once a
                            // statement has been parsed.
                            downloadButton.setEnabled(true);
                            TextView statementHeaderText = findViewById(R.id.leave_detail_text_sub_header_2);
                            statementHeaderText.setText(String.format("SALARY STATEMENT OF PAY, ALLOWANCES AND DEDUCTION OF INCOME TAX IN RESPECT OF:  %s  %s", employeeInfo.getEmpInfo().getEmpname(), employeeInfo.getEmpInfo().getEmpdesig()));
                            bpsText.setText(employeeInfo.getEmpInfo().getEmpbpst());
                            employeeNoText.setText(String.format("Employee Number : %s", employeeInfo.getEmpInfo().getEmpno()));
                            // The period heading takes the year part of each date: "01.07.2024"
                            // and "30.06.2025" give "Period 2024-2025".
                            taxTimePeriodText.setText("Period " + startDateValue.split("\\.")[2] + "-" + endDateValue.split("\\.")[2]);



                            // Update values against the respective date rows
                            List<ItabPayments> paymentsList = employeeInfo.getItabPayments();
                            // Rows are matched on their pay text, ignoring case. Only Basic Pay,
                            // Utility Allowance, House Rent Allowance and Income Tax are shown,
                            // and any other text is skipped by both the row branches and the gross
                            // sums.
                            for(ItabPayments payment: paymentsList) {
                                if(payment.getPaytext().equalsIgnoreCase("Basic Pay")) {

                                    // The row total is the sum of all twelve months, shown through
                                    // String.valueOf, so twelve months of 1000 show "12000.0". An
                                    // amount that is not a number stops the rest of the update at
                                    // this point.
                                    basicPay = Double.parseDouble(payment.getJanamt()) +
                                        Double.parseDouble(payment.getFebamt()) +
                                        Double.parseDouble(payment.getMaramt()) +
                                        Double.parseDouble(payment.getApramt()) +
                                        Double.parseDouble(payment.getMayamt()) +
                                        Double.parseDouble(payment.getJunamt()) +
                                        Double.parseDouble(payment.getJulamt()) +
                                        Double.parseDouble(payment.getAugamt()) +
                                        Double.parseDouble(payment.getSepamt()) +
                                        Double.parseDouble(payment.getOctamt()) +
                                        Double.parseDouble(payment.getNovamt()) +
                                        Double.parseDouble(payment.getDecamt());

                                    // Setting values against UI rows/columns
                                    basicPayJulyText.setText(payment.getJulamt());
                                    basicPayAugText.setText(payment.getAugamt());
                                    basicPaySeptText.setText(payment.getSepamt());
                                    basicPayOctText.setText(payment.getOctamt());
                                    basicPayNovText.setText(payment.getNovamt());
                                    basicPayDecText.setText(payment.getDecamt());
                                    basicPayJanText.setText(payment.getJanamt());
                                    basicPayFebText.setText(payment.getFebamt());
                                    basicPayMarText.setText(payment.getMaramt());
                                    basicPayAprText.setText(payment.getApramt());
                                    basicPayMayText.setText(payment.getMayamt());
                                    basicPayJunText.setText(payment.getJunamt());
                                    basicPayTotalText.setText(String.valueOf(basicPay));

                                } else if(payment.getPaytext().equalsIgnoreCase("Utility Allowance")) {
                                        // Same twelve-month sum as Basic Pay, kept in utility for
                                        // the grand total.
                                        utility = Double.parseDouble(payment.getJanamt()) +
                                                Double.parseDouble(payment.getFebamt()) +
                                                Double.parseDouble(payment.getMaramt()) +
                                                Double.parseDouble(payment.getApramt()) +
                                                Double.parseDouble(payment.getMayamt()) +
                                                Double.parseDouble(payment.getJunamt()) +
                                                Double.parseDouble(payment.getJulamt()) +
                                                Double.parseDouble(payment.getAugamt()) +
                                                Double.parseDouble(payment.getSepamt()) +
                                                Double.parseDouble(payment.getOctamt()) +
                                                Double.parseDouble(payment.getNovamt()) +
                                                Double.parseDouble(payment.getDecamt());

                                        // Setting values against UI rows/columns
                                        utilityAllowanceJulyText.setText(payment.getJulamt());
                                        utilityAllowanceAugText.setText(payment.getAugamt());
                                        utilityAllowanceSeptText.setText(payment.getSepamt());
                                        utilityAllowanceOctText.setText(payment.getOctamt());
                                        utilityAllowanceNovText.setText(payment.getNovamt());
                                        utilityAllowanceDecText.setText(payment.getDecamt());
                                        utilityAllowanceJanText.setText(payment.getJanamt());
                                        utilityAllowanceFebText.setText(payment.getFebamt());
                                        utilityAllowanceMarText.setText(payment.getMaramt());
                                        utilityAllowanceAprText.setText(payment.getApramt());
                                        utilityAllowanceMayText.setText(payment.getMayamt());
                                        utilityAllowanceJunText.setText(payment.getJunamt());
                                        utilityAllowanceTotalText.setText(String.valueOf(utility));
                                } else if(payment.getPaytext().equalsIgnoreCase("House Rent Allowance")) {
                                        // Same twelve-month sum, kept in houseRent for the grand
                                        // total.
                                        houseRent = Double.parseDouble(payment.getJanamt()) +
                                                Double.parseDouble(payment.getFebamt()) +
                                                Double.parseDouble(payment.getMaramt()) +
                                                Double.parseDouble(payment.getApramt()) +
                                                Double.parseDouble(payment.getMayamt()) +
                                                Double.parseDouble(payment.getJunamt()) +
                                                Double.parseDouble(payment.getJulamt()) +
                                                Double.parseDouble(payment.getAugamt()) +
                                                Double.parseDouble(payment.getSepamt()) +
                                                Double.parseDouble(payment.getOctamt()) +
                                                Double.parseDouble(payment.getNovamt()) +
                                                Double.parseDouble(payment.getDecamt());

                                        // Setting values against UI rows/columns
                                        houseRentAllowanceJulyText.setText(payment.getJulamt());
                                        houseRentAllowanceAugText.setText(payment.getAugamt());
                                        houseRentAllowanceSeptText.setText(payment.getSepamt());
                                        houseRentAllowanceOctText.setText(payment.getOctamt());
                                        houseRentAllowanceNovText.setText(payment.getNovamt());
                                        houseRentAllowanceDecText.setText(payment.getDecamt());
                                        houseRentAllowanceJanText.setText(payment.getJanamt());
                                        houseRentAllowanceFebText.setText(payment.getFebamt());
                                        houseRentAllowanceMarText.setText(payment.getMaramt());
                                        houseRentAllowanceAprText.setText(payment.getApramt());
                                        houseRentAllowanceMayText.setText(payment.getMayamt());
                                        houseRentAllowanceJunText.setText(payment.getJunamt());
                                        houseRentAllowanceTotalText.setText(String.valueOf(houseRent));
                                } else if(payment.getPaytext().equalsIgnoreCase("Income Tax")) {
                                    // Income tax is summed the same way but kept out of every
                                    // gross figure.
                                    incomeTax = Double.parseDouble(payment.getJanamt()) +
                                            Double.parseDouble(payment.getFebamt()) +
                                            Double.parseDouble(payment.getMaramt()) +
                                            Double.parseDouble(payment.getApramt()) +
                                            Double.parseDouble(payment.getMayamt()) +
                                            Double.parseDouble(payment.getJunamt()) +
                                            Double.parseDouble(payment.getJulamt()) +
                                            Double.parseDouble(payment.getAugamt()) +
                                            Double.parseDouble(payment.getSepamt()) +
                                            Double.parseDouble(payment.getOctamt()) +
                                            Double.parseDouble(payment.getNovamt()) +
                                            Double.parseDouble(payment.getDecamt());

                                    // Setting values against UI rows/columns
                                    incomeTaxJulyText.setText(payment.getJulamt());
                                    incomeTaxAugText.setText(payment.getAugamt());
                                    incomeTaxSeptText.setText(payment.getSepamt());
                                    incomeTaxOctText.setText(payment.getOctamt());
                                    incomeTaxNovText.setText(payment.getNovamt());
                                    incomeTaxDecText.setText(payment.getDecamt());
                                    incomeTaxJanText.setText(payment.getJanamt());
                                    incomeTaxFebText.setText(payment.getFebamt());
                                    incomeTaxMarText.setText(payment.getMaramt());
                                    incomeTaxAprText.setText(payment.getApramt());
                                    incomeTaxMayText.setText(payment.getMayamt());
                                    incomeTaxJunText.setText(payment.getJunamt());
                                    // The total is shown with its sign flipped: a yearly sum of
                                    // -1200 appears as "1200.0", while the monthly cells keep the
                                    // reply's own strings.
                                    incomeTaxTotalText.setText(String.valueOf(-incomeTax));
                                }

                                // Compute Grand Total Values
                                if(payment.getPaytext().equalsIgnoreCase("House Rent Allowance") ||
                                        payment.getPaytext().equalsIgnoreCase("Basic Pay") ||
                                        payment.getPaytext().equalsIgnoreCase("Utility Allowance")
                                ) {
                                    // Monthly gross adds only the three pay items named above. For
                                    // July, with basic 1000, utility 200 and house rent 450, the
                                    // July gross is 1650.0.
                                    grossPayJuly = grossPayJuly + Double.parseDouble(payment.getJulamt());
                                    grossPayAug = grossPayAug + Double.parseDouble(payment.getAugamt());
                                    grossPaySep = grossPaySep + Double.parseDouble(payment.getSepamt());
                                    grossPayOct = grossPayOct + Double.parseDouble(payment.getOctamt());
                                    grossPayNov = grossPayNov + Double.parseDouble(payment.getNovamt());
                                    grossPayDec = grossPayDec + Double.parseDouble(payment.getDecamt());
                                    grossPayJan = grossPayJan + Double.parseDouble(payment.getJanamt());
                                    grossPayFeb = grossPayFeb + Double.parseDouble(payment.getFebamt());
                                    grossPayMar = grossPayMar + Double.parseDouble(payment.getMaramt());
                                    grossPayApr = grossPayApr + Double.parseDouble(payment.getApramt());
                                    grossPayMay = grossPayMay + Double.parseDouble(payment.getMayamt());
                                    grossPayJun = grossPayJun + Double.parseDouble(payment.getJunamt());
                                }


                            }

                            // Grand total values
                            grossPayJulyText.setText(String.valueOf(grossPayJuly));
                            grossPayAugText.setText(String.valueOf(grossPayAug));
                            grossPaySeptText.setText(String.valueOf(grossPaySep));
                            grossPayOctText.setText(String.valueOf(grossPayOct));
                            grossPayNovText.setText(String.valueOf(grossPayNov));
                            grossPayDecText.setText(String.valueOf(grossPayDec));
                            grossPayJanText.setText(String.valueOf(grossPayJan));
                            grossPayFebText.setText(String.valueOf(grossPayFeb));
                            grossPayMarText.setText(String.valueOf(grossPayMar));
                            grossPayAprText.setText(String.valueOf(grossPayApr));
                            grossPayMayText.setText(String.valueOf(grossPayMay));
                            grossPayJunText.setText(String.valueOf(grossPayJun));

                            // Yearly gross is the sum of the three row totals. It is written both
                            // to the summary value and to the gross total cell of the grid.
                            totalGross = basicPay + utility + houseRent;
                            grossText.setText(String.valueOf(totalGross));
                            grossPayTotalText.setText(String.valueOf(totalGross));
                            // The tax deduction in the summary uses the same sign flip as the
                            // income tax total cell.
                            taxDeductionText.setText(String.valueOf(-incomeTax));
                        }
                    });

                }
            } catch (Exception e) {
                // Service, network or JSON errors in the background are printed, and the task
                // still returns normally, so onPostExecute dismisses the dialog.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground, whichever path it took. The UI Runnables
         * were posted to the main thread earlier, so the grid is filled before the dialog goes
         * away.
         */
        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Shows a non-cancelable please-wait dialog before the background work starts. Each run
         * replaces the progressDialog field with a new dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(TaxCertificateActivity.this);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
