/*
 * Tests vehicle booking for the staff member. The booking screen is started directly with its
 * "value" extra, and dates and times are set through the date dialog and the time dialog that
 * follows it. Submit sends the request to the stub server, and the stored request, the
 * confirmation dialog and the booking-status list are checked together. That ties each field shown
 * on screen to the value the server kept. A second test leaves fields empty and checks that the
 * request log records no vehicle request.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.dialogMessage;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {

    private DashBoardActivityReplica dashboard;

    @Before
    public void signIn() throws Exception {
        dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
    }

    /** The booking screen as the dashboard's openBookVehicle starts it. */
    private BookVehicleActivity openBooking() {
        // Built directly rather than through the dashboard tile, with the same extra.
        Intent intent = new Intent(dashboard, BookVehicleActivity.class).putExtra("value", true);
        return Robolectric.buildActivity(BookVehicleActivity.class, intent).setup().get();
    }

    @Test
    public void aSubmittedBookingIsStoredAndListedInTheBookingStatus() throws Exception {
        BookVehicleActivity booking = openBooking();
        // Dates are relative to today, three and four days ahead, so the test does not depend on
        // the calendar date it runs on.
        LocalDate start = LocalDate.now().plusDays(3), end = start.plusDays(1);
        pick(booking, R.id.clSelectStartDate, start, 9, 30);
        pick(booking, R.id.clSelectEndtDate, end, 17, 0);
        // The expected text is year-month-day with no zero padding, so a single-digit month prints
        // as one digit.
        String startText = start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth();
        String endText = end.getYear() + "-" + end.getMonthValue() + "-" + end.getDayOfMonth();
        assertEquals(startText, text(booking, R.id.etVisitStartDate));
        // Times show in 12-hour form: 9 and 30 give 9:30 AM, and 17 and 0 give 5:00 PM.
        assertEquals("9:30 AM", text(booking, R.id.etVisitStartTime));
        assertEquals("5:00 PM", text(booking, R.id.etVisitEndTime));
        booking.findViewById(R.id.radioDutyOutstation).performClick();
        ((EditText) booking.findViewById(R.id.etNoOfPassenger)).setText("3");
        ((EditText) booking.findViewById(R.id.etPlaceOfVisit)).setText("Murree");
        ((EditText) booking.findViewById(R.id.etPurposeOfVisit)).setText("Site survey");
        booking.findViewById(R.id.btnSubmit).performClick();

        // Waiting for both an AlertDialog and its message avoids reading a dialog that is not yet
        // filled in.
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage() != null);
        AlertDialog submitted = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Submitted", text(submitted.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // VR-3002 follows the seeded VR-3001.
        assertEquals("Your vehicle request VR-3002 has been sent for approval.", dialogMessage());
        // Index 1 is used because the seeded request sits at index 0. Start and end are kept as
        // separate date and time strings, in the same forms the screen shows.
        JSONObject stored = StubServer.state().getJSONObject("travel").getJSONArray("vehicleRequests").getJSONObject(1);
        assertEquals(STAFF, stored.getString("emp_id"));
        assertEquals("Outstation", stored.getString("natureOfDuty"));
        assertEquals(startText + " 9:30 AM", stored.getString("startDate") + " " + stored.getString("startTime"));
        assertEquals(endText + " 5:00 PM", stored.getString("endDate") + " " + stored.getString("endTime"));
        assertEquals("3 Murree Site survey", stored.getString("noOfPassengers") + " "
                + stored.getString("placeOfVisit") + " " + stored.getString("purposeOfVisit"));
        // OK on the dialog finishes the booking screen, which is checked after the looper idles.
        submitted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(booking.isFinishing());

        // A new booking screen is opened to reach the status list through its button.
        BookVehicleActivity again = openBooking();
        again.findViewById(R.id.btnBookingStatus).performClick();
        BookVehicleStatusActivity status = Jobs.open(Jobs.next(again), BookVehicleStatusActivity.class);
        RecyclerView list = status.findViewById(R.id.recyclerViewBookingStatus);
        // Two items means both the seeded and the new booking are loaded. layOut then gives the
        // RecyclerView the layout pass its view holders need.
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        TravelJobsTest.layOut();
        assertEquals("VR-3001 Completed 2026-11-25 2026-11-25", row(list, 0));
        // The new booking shows In Process with the picked dates.
        assertEquals("VR-3002 In Process " + startText + " " + endText, row(list, 1));
    }

    @Test
    public void anEmptyFieldShowsItsMessageAndSendsNothing() throws Exception {
        BookVehicleActivity booking = openBooking();
        // Only the duty and the passenger count are filled in, while dates, times, place and
        // purpose stay empty.
        booking.findViewById(R.id.radioDutyLocal).performClick();
        ((EditText) booking.findViewById(R.id.etNoOfPassenger)).setText("2");
        booking.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(booking.getString(R.string.please_enter_requird_information), ShadowToast.getTextOfLatestToast());
        // No VehicleRequest in the request log shows that validation stopped the submit before any
        // call.
        assertFalse(StubServer.requests().contains("VehicleRequest"));
    }

    /** Picks a date, then a time on the half-hour picker that follows it. */
    private static void pick(BookVehicleActivity booking, int field, LocalDate date, int hour, int minute) {
        booking.findViewById(field).performClick();
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // LocalDate months run from 1 to 12 while the dialog's run from 0 to 11, hence the minus
        // one.
        dates.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date's OK opens the time dialog, which is now the latest dialog.
        TimePickerDialog times = (TimePickerDialog) ShadowDialog.getLatestDialog();
        times.updateTime(hour, minute);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the time's OK update the fields before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reference, the state and the dates one row shows. */
    private static String row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, which is
        // why the caller runs layOut first.
        android.view.View row = list.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.referenceNumber) + " " + text(row, R.id.tvBookingStatus) + " "
                + text(row, R.id.visitStartDate) + " " + text(row, R.id.visitEndDate);
    }
}
