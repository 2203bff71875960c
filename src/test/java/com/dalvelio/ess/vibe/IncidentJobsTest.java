/*
 * These Robolectric tests drive the incident report screen after signing in as the seeded staff
 * member, which also restarts and resets the stub server. Each test fills the form through its
 * spinners, text fields and the date-then-time pickers, and clicks post. It then checks the
 * incidents the server stored under STAFF, the latest toast, and whether the activity finishes.
 * The pickers are DialogFragments, found by tag once the main looper has run. Further cases cover
 * a missing category, a failing server, a rotation while the date picker is open, and a cancelled
 * date picker.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IncidentJobsTest {

    /**
     * Kept so a test can recreate the activity; after recreate, report must be read again because
     * it is a new instance.
     */
    private ActivityController<IncidentRequestActivity> screen;
    private IncidentRequestActivity report;

    /** Signs in; nothing in the app starts the incident screen, so it is started as the manifest allows. */
    @Before
    public void openTheIncidentReport() throws Exception {
        // signIn resets the server state, so every test starts with no incidents stored for STAFF.
        Jobs.signIn(STAFF, STAFF_PASSWORD);
        screen = Robolectric.buildActivity(IncidentRequestActivity.class).setup();
        report = screen.get();
    }

    /**
     * The fragment shown by a click is only added once the main looper runs, so the looper is
     * idled first. An unknown tag makes the cast chain throw rather than return null.
     */
    private AlertDialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Fire, Safety, CTR, a location, a description, and 5 March 2025 at 9:05 through the two pickers. */
    private void fillTheForm() {
        ((Spinner) report.findViewById(R.id.spinnerIncidentType)).setSelection(3);
        ((Spinner) report.findViewById(R.id.spinnerIncidentCategory)).setSelection(4);
        ((Spinner) report.findViewById(R.id.spinnerIncidentRegion)).setSelection(1);
        ((EditText) report.findViewById(R.id.etLocation)).setText("Store room, block B");
        ((EditText) report.findViewById(R.id.etDescription)).setText("Smoke from the fuse box.");
        // Clicking the field opens the date picker, and confirming a date opens the time picker,
        // so the time fragment is looked up straight after the date button.
        report.findViewById(R.id.editTextDate).performClick();
        DatePickerDialog date = (DatePickerDialog) dialog("datePicker");
        // DatePickerDialog months are zero-based, so 2 here is the third month and appears as 3 in
        // the field text.
        date.updateDate(2025, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog("timePicker");
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Fields are not zero-padded: hour 9 and minute 5 become "9:5", and the seconds are always
        // written as "00".
        assertEquals("2025-3-5 9:5:00", ((EditText) report.findViewById(R.id.editTextDate)).getText().toString());
    }

    /**
     * optJSONArray gives null while nothing has been stored for STAFF; the validation test relies
     * on that null.
     */
    private JSONArray incidents() throws Exception {
        return StubServer.state().getJSONObject("desk").getJSONObject("incidents").optJSONArray(STAFF);
    }

    private JSONObject submitAndSeeItReported() throws Exception {
        report.findViewById(R.id.postbutton).performClick();
        // Posting completes off the main thread; the screen finishing marks success, with a 15 s
        // limit.
        Jobs.waitUntil(() -> report.isFinishing());
        // Index 0 is the incident just sent, because the state was reset at sign-in.
        JSONObject incident = incidents().getJSONObject(0);
        // The toast quotes the number the server assigned, so the expected text is built from the
        // stored record.
        assertEquals("Incident " + incident.getString("number") + " has been reported.", ShadowToast.getTextOfLatestToast());
        assertEquals("Fire", incident.getString("incidentType"));
        assertEquals("Safety", incident.getString("incidentCategory"));
        assertEquals("CTR", incident.getString("region"));
        assertEquals("Store room, block B", incident.getString("location"));
        assertEquals("2025-3-5 9:5:00", incident.getString("incidentTime"));
        return incident;
    }

    @Test
    public void anIncidentIsReported() throws Exception {
        fillTheForm();
        // Without an attachment the stored incident has no photoSize key at all.
        assertFalse(submitAndSeeItReported().has("photoSize"));
    }

    @Test
    public void anIncidentWithAPickedFileCarriesThePhoto() throws Exception {
        // A 2048-byte file is picked before the form is filled; the server records the same 2048
        // as photoSize.
        Jobs.pickAFile(report, R.id.attachDoc, 2048);
        fillTheForm();
        assertEquals(2048, submitAndSeeItReported().getInt("photoSize"));
    }

    @Test
    public void aCategoryLeftUnselectedIsAskedForAndNothingIsSent() throws Exception {
        fillTheForm();
        ((Spinner) report.findViewById(R.id.spinnerIncidentCategory)).setSelection(0);
        report.findViewById(R.id.postbutton).performClick();
        assertEquals("Please select Incident Category", ShadowToast.getTextOfLatestToast());
        // Idling lets any queued work run, so that the checks below would notice a request sent
        // late.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StubServer.requests().contains("InsertFieldForceIncident"));
        assertTrue(incidents() == null);
    }

    @Test
    public void aServerFailureLeavesTheFormOpen() throws Exception {
        fillTheForm();
        // Without its incident store the stand-in fails the request with HTTP 500.
        StubServer.state().getJSONObject("desk").remove("incidents");
        report.findViewById(R.id.postbutton).performClick();
        // The progress dialog closing marks the end of the failed request; the activity must still
        // be open afterwards.
        Jobs.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(StubServer.requests().contains("InsertFieldForceIncident"));
        assertFalse(report.isFinishing());
    }

    @Test
    public void theDatePickerOpenWhileTheScreenRotatesStillSetsTheDate() throws Exception {
        report.findViewById(R.id.editTextDate).performClick();
        dialog("datePicker");
        // The fragment manager restores the open date picker into the new activity, so the lookup
        // below finds the restored dialog.
        report = screen.recreate().get();
        DatePickerDialog date = (DatePickerDialog) dialog("datePicker");
        date.updateDate(2025, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No time is picked here, so the field holds only the date part, with no time appended.
        assertEquals("2025-3-5", ((EditText) report.findViewById(R.id.editTextDate)).getText().toString());
    }

    @Test
    public void aCancelledDatePickerLeavesNoTimePickerBehindTheNextPick() throws Exception {
        report.findViewById(R.id.editTextDate).performClick();
        // Cancelling with the negative button must not go on to the time picker.
        dialog("datePicker").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fillTheForm();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel and a full pick, no time picker fragment may be left behind: the one
        // confirmed in fillTheForm is gone and the cancel added none.
        assertTrue(report.getSupportFragmentManager().findFragmentByTag("timePicker") == null);
    }
}
