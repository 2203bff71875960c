/*
 * Tests the tax-certificate screen against the stub server's salary data for the signed-in staff
 * member. Either a fiscal year chosen in the period spinner or start and end dates picked in two
 * date dialogs fill a month-by-month table with totals. Download then opens the matching report in
 * the browser. A separate test grants the storage permissions by calling the result callback
 * directly, then checks that the PDF is written under the app's own files and opened through a
 * content URI.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Spinner;
import android.widget.TextView;
import com.dalvelio.ess.R;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaxCertificateJobsTest {

    private TaxCertificateActivity tax;

    /** Nothing in the app starts the screen: it is started after a sign-in with the "value" extra it needs. */
    @Before
    public void openTaxCertificate() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Intent intent = new Intent(dashboard, TaxCertificateActivity.class).putExtra("value", true);
        tax = Robolectric.buildActivity(TaxCertificateActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return Jobs.text(tax, id);
    }

    private void pickDate(int field, int year, int month, int day) {
        tax.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so callers pass 0 for January and 2 for March.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK click posted before the caller reads the fields.
        ShadowLooper.idleMainLooper();
    }

    /** Download opens the report of the period in the browser, with the screen's toast. */
    private void downloadOpens(String url) throws Exception {
        tax.findViewById(R.id.btnDownloadText).performClick();
        Intent report = Jobs.next(tax);
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals(url, report.getDataString());
        assertEquals("Your report will be downloaded shortly.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFiscalYearFillsTheTableAndDownloadOpensItsReport() throws Exception {
        Spinner periods = tax.findViewById(R.id.spinnerYear);
        // Row 0 is skipped, and each later row's view is built to read its label. The loop has no
        // bound, so the label must be present in the list.
        int position = 1;
        while (!((TextView) periods.getAdapter().getView(position, null, periods).findViewById(R.id.textViewYear))
                .getText().toString().equals("2025 - 2026")) {
            position++;
        }
        periods.setSelection(position);
        // Totals show one decimal and monthly cells show two. 960000.0 is 12 months of 80000.00
        // basic pay.
        Jobs.waitUntil(() -> text(R.id.tvBasicPayTotal).equals("960000.0"));
        assertEquals("80000.00", text(R.id.tvBasicPayJuly));
        assertEquals("36000.00", text(R.id.tvHouseRentAllowanceJun));
        assertEquals("96000.0", text(R.id.tvUtilityAllowanceTotal));
        assertEquals("124000.0", text(R.id.tvGrossPayJan));
        assertEquals("57600.0", text(R.id.tvIncomeTaxTotal));
        // Gross value 1488000.0 is 12 × 124000, the gross pay of one month, and the tax of 57600.0
        // is 12 × 4800.
        assertEquals("1488000.0", text(R.id.tvGrossValue));
        assertEquals("57600.0", text(R.id.tvTaxDeductionValue));
        assertEquals("Period 2025-2026", text(R.id.tvTaxTimePeriod));
        assertEquals("Employee Number : 10001234", text(R.id.tvEmployeeNoReport));
        assertTrue(text(R.id.leave_detail_text_sub_header_2).endsWith("Sara Malik  Assistant Manager"));
        downloadOpens("https://reports.example/TaxReportViewer.aspx?epi=10000000&startdate=20250701&enddate=20260630");
    }

    @Test
    public void startAndEndDatesFetchThoseMonthsAndDownloadOpensTheirReport() throws Exception {
        // Month 0 and month 2 select January and March of the same year, a three-month range.
        pickDate(R.id.clSelectStartDate, 2026, 0, 1);
        pickDate(R.id.clSelectEndtDate, 2026, 2, 31);
        // The start field shows day.month.year with no zero padding and months counted from one.
        assertEquals("1.1.2026", text(R.id.etStartDate));
        // Three months of data: 240000.0 is 3 × 80000, gross 372000.0 is 3 × 124000 and tax
        // 14400.0 is 3 × 4800. April, outside the range, shows 0.00.
        Jobs.waitUntil(() -> text(R.id.tvBasicPayTotal).equals("240000.0"));
        assertEquals("80000.00", text(R.id.tvBasicPayMar));
        assertEquals("0.00", text(R.id.tvBasicPayApr));
        assertEquals("372000.0", text(R.id.tvGrossValue));
        assertEquals("14400.0", text(R.id.tvTaxDeductionValue));
        downloadOpens("https://reports.example/TaxReportViewer.aspx?epi=10000000&startdate=20260101&enddate=20260331");
    }

    @Test
    public void theCertificateIsWrittenToTheAppsOwnFilesAndOpenedFromThere() throws Exception {
        // The permission callback is invoked directly with both storage permissions granted, in
        // place of the system dialog.
        tax.onRequestPermissionsResult(222, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        Intent pdf = Jobs.next(tax);
        assertEquals("content://com.dalvelio.ess.fileprovider/documents/TaxReport.pdf", pdf.getDataString());
        // The PDF sits in the app's private files directory, and nothing named image.jpg is
        // written to shared external storage.
        assertTrue(new File(tax.getFilesDir(), "Documents/TaxReport.pdf").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "image.jpg").exists());
    }
}
