/*
 * Drives the staff member's leave screens end to end under Robolectric against StubServer: every
 * test signs in, opens a screen from a dashboard tile through the Jobs helpers, acts on it as a
 * user would, and then checks toasts, dialogs, shown text and the JSON state the stub keeps. The
 * request tests share openRequest, pick and fill. Together these set a start and end date in March
 * 2027 and a reason, then press submit, leaving the dialog that follows to each test. Several
 * tests change StubServer.state() or call Jobs.forget after signing in, so the screen meets the
 * changed data on its next server call.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.alert;
import static com.dalvelio.ess.vibe.Jobs.message;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The staff member's leave: a new request, the quota and the history. */
@RunWith(RobolectricTestRunner.class)
public class LeaveRequestJobsTest {

    /** The text of the view of that id in a row of the list. */
    static String cell(ListView list, int row, int id) {
        // Asks the adapter for a fresh row view and passes no view to reuse, so the row does not
        // have to be on screen. The cast assumes the view with that id is a TextView.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private CreateLeaveRequestActivityReplica openRequest() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.clickTile(dashboard, "#MyTime");
        CreateLeaveRequestActivityReplica screen = Jobs.open(Jobs.next(dashboard), CreateLeaveRequestActivityReplica.class);
        // Returns only once main_casual is visible, because every request test starts filling the
        // form straight away and needs the screen in that state.
        Jobs.waitUntil(() -> screen.findViewById(R.id.main_casual).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Picks the date (month from 0) through the screen's date picker for that row. */
    private static void pick(CreateLeaveRequestActivityReplica screen, int row, int year, int month, int day) {
        screen.findViewById(row).performClick();
        // The click must have opened a DatePickerDialog as the latest dialog, or the cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month counts from 0 as in DatePicker, so (2027, 2, 1) is 1 March 2027, which the
        // stored request shows as 01.03.2027.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener run and update the row before the next
        // step reads or submits it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(CreateLeaveRequestActivityReplica screen, int firstDay, int lastDay, String reason) {
        // Dates always fall in March 2027. For example, fill(screen, 1, 3, ...) sets 1 to 3 March,
        // which the stub records as 3 days. The start date is set before the end date, as a user
        // would set them.
        pick(screen, R.id.clSelectStartDate, 2027, 2, firstDay);
        pick(screen, R.id.clSelectEndtDate, 2027, 2, lastDay);
        ((TextView) screen.findViewById(R.id.etReason)).setText(reason);
        // Pressing submit does not confirm anything. The caller handles what follows: the
        // confirmation dialog, the session dialog or the validation toast.
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void aNewRequestIsConfirmedAndHeldAsPendingForTheManager() throws Exception {
        CreateLeaveRequestActivityReplica screen = openRequest();
        // Picks annual leave. The over-quota test skips this click, and its refusal speaks of
        // Casual Leave.
        screen.findViewById(R.id.radioAnual).performClick();
        fill(screen, 1, 3, "Family wedding");
        AlertDialog confirm = alert();
        assertEquals("Are you sure you want to submit?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the screen to close before reading the toast and the stub's state, so both
        // reflect the finished submission.
        Jobs.waitUntil(screen::isFinishing);
        assertEquals("Leave Processed.", ShadowToast.getTextOfLatestToast());
        // The newest request is the last entry in the stub's leave requests array.
        JSONArray requests = StubServer.state().getJSONObject("leave").getJSONArray("requests");
        JSONObject request = requests.getJSONObject(requests.length() - 1);
        // The fields are joined with spaces so one assertion checks them all: the employee, type
        // code 9035, both dates in dd.MM.yyyy, 3 days for 1 to 3 March counted inclusively, the
        // reason and the pending state.
        assertEquals(STAFF + " 9035 01.03.2027 03.03.2027 3 Family wedding pending",
                String.join(" ", request.getString("employee"), request.getString("type"), request.getString("start"),
                        request.getString("end"), request.getString("days"), request.getString("reason"),
                        request.getString("state")));
    }

    @Test
    public void emptyFieldsShowTheCodesMessageAndSendNothing() throws Exception {
        CreateLeaveRequestActivityReplica screen = openRequest();
        // Only the start date is set and the end date and reason stay empty, so submit stops at
        // the required-fields toast.
        pick(screen, R.id.clSelectStartDate, 2027, 2, 1);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(screen.getString(R.string.please_enter_requird_information), ShadowToast.getTextOfLatestToast());
        // Neither logged-request string may appear after the rejected submit; the test name reads
        // this as nothing sent.
        assertFalse(StubServer.requests().contains("EmployeeInformation"));
        assertFalse(StubServer.requests().contains("iyJ3WXUvw7WCpz25sZ6dYg=="));
    }

    @Test
    public void moreDaysThanAvailableShowsTheServersMessageAndStays() throws Exception {
        CreateLeaveRequestActivityReplica screen = openRequest();
        // Days 1 to 10 make a 10-day request against the 8 casual days left (quota 10 less 2
        // taken, as the quota test shows), and the server refuses it.
        fill(screen, 1, 10, "Long trip");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal arrives as a toast after the server call, so the test waits for its opening
        // words before comparing the whole text.
        Jobs.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("You have"));
        assertEquals("You have 8 day(s) of Casual Leave available; this request is for 10.",
                ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open so the user can change the dates.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmployeeRecordWithoutASubgroupNumberGetsThePlainConfirmation() throws Exception {
        CreateLeaveRequestActivityReplica screen = openRequest();
        // The subgroup is blanked in the stub only after the screen has loaded, so the submit path
        // meets the empty value, and the confirmation must still match the first test's wording.
        StubServer.state().getJSONObject("leave").getJSONObject("records").getJSONObject(STAFF).put("SUBGROUP", "");
        fill(screen, 1, 2, "Errand");
        assertEquals("Are you sure you want to submit?", message(alert()));
    }

    @Test
    public void anEmployeeTheServerNoLongerKnowsGetsTheSessionExpiredDialog() throws Exception {
        CreateLeaveRequestActivityReplica screen = openRequest();
        // The employee is forgotten after the screen has loaded, so the submit is the first step
        // that meets the forgotten employee.
        Jobs.forget(STAFF);
        fill(screen, 1, 2, "Errand");
        assertEquals(screen.getString(R.string.session_expired_message), message(alert()));
        // The session-expired dialog appears instead of the confirmation, and the string checked
        // in the empty-form test stays absent here too.
        assertFalse(StubServer.requests().contains("iyJ3WXUvw7WCpz25sZ6dYg=="));
    }

    @Test
    public void theQuotaShowsTheCardsAndThePendingRequests() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.leave_qouta));
        Activity_Leave_ViewQuota quota = Jobs.open(Jobs.next(dashboard), Activity_Leave_ViewQuota.class);
        ListView pending = quota.findViewById(R.id.leave_viewquota_listview);
        // Both the pending list and the cards fill from server answers, so the test waits for two
        // pending rows and for the casual card to read 8 before asserting.
        Jobs.waitUntil(() -> pending.getAdapter().getCount() == 2 && text(quota, R.id.leave_viewquota_text_casualleave_available).equals("8"));
        // Each card reads name, quota, deduction and available. Annual gives 20 less 5 = 15, and
        // the next two lines give sick 10 - 0 = 10 and casual 10 - 2 = 8.
        assertEquals("#MyAnnual Leave 20 5 15", String.join(" ", text(quota, R.id.leave_viewquota_text_annualleave),
                text(quota, R.id.leave_viewquota_text_annualleavequota), text(quota, R.id.leave_viewquota_text_annualleavededuction),
                text(quota, R.id.leave_viewquota_text_anualleave_available)));
        assertEquals("10 0 10", String.join(" ", text(quota, R.id.leave_viewquota_text_sickleavequota),
                text(quota, R.id.leave_viewquota_text_sickleavededuction), text(quota, R.id.leave_viewquota_text_sickleave_available)));
        assertEquals("10 2 8", String.join(" ", text(quota, R.id.leave_viewquota_text_casualleavequota),
                text(quota, R.id.leave_viewquota_text_casualleavededuction), text(quota, R.id.leave_viewquota_text_casualleave_available)));
        // Pending rows show dates as dd MMM yyyy, not the dd.MM.yyyy format the stored request
        // uses.
        assertEquals("Annual Leave 11 Jan 2027 13 Jan 2027", String.join(" ", cell(pending, 0, R.id.Pendingleave_list_item_ltype),
                cell(pending, 0, R.id.Pendingleave_list_item_sdate), cell(pending, 0, R.id.Pendingleave_list_item_edate)));
        assertEquals("Casual Leave", cell(pending, 1, R.id.Pendingleave_list_item_ltype));
    }

    @Test
    public void aPreviousYearsLeaveShowsOnItsOwnCard() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        JSONObject leave = StubServer.state().getJSONObject("leave");
        // The stub gets type 9040 named Previous Year Leave and a 4-day quota for it before the
        // quota screen opens, so the screen's first load includes them.
        leave.getJSONObject("types").put("9040", "Previous Year Leave");
        leave.getJSONObject("quotas").getJSONArray(STAFF).put(new JSONObject().put("type", "9040").put("days", 4));
        Jobs.clickTile(dashboard, dashboard.getString(R.string.leave_qouta));
        Activity_Leave_ViewQuota quota = Jobs.open(Jobs.next(dashboard), Activity_Leave_ViewQuota.class);
        Jobs.waitUntil(() -> text(quota, R.id.leave_viewquota_text_previousleavequota).equals("4"));
        // The extra type's card must be visible once its quota reads 4.
        assertEquals(View.VISIBLE, quota.findViewById(R.id.main_previous).getVisibility());
    }

    @Test
    public void theQuotaOpenedWithoutTheSessionFlagClosesWithoutLoading() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Counts the dialogs shown so far, so the check below proves the quota screen added none.
        int shown = ShadowDialog.getShownDialogs().size();
        // Launched directly with the value extra set to false, instead of from the tile.
        Activity_Leave_ViewQuota quota = Jobs.open(new Intent(dashboard, Activity_Leave_ViewQuota.class).putExtra("value", false),
                Activity_Leave_ViewQuota.class);
        // With that flag the screen finishes during setup and shows no dialog.
        assertTrue(quota.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @Config(shadows = {LeaveApprovalJobsTest.RealTabHost.class, LeaveApprovalJobsTest.RealTabSpec.class})
    public void theHistoryListsTheApprovedThenThePendingLeaves() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.leave_history));
        Activity_Leave_ViewHistoryTabs history = Jobs.open(Jobs.next(dashboard), Activity_Leave_ViewHistoryTabs.class);
        ListView approved = history.findViewById(R.id.approved_listview);
        // The approved list has no adapter until its data arrives, so a non-null adapter marks the
        // load as done.
        Jobs.waitUntil(() -> approved.getAdapter() != null);
        // leave_list_error serves both tabs and shows the record count of the tab in view.
        assertEquals("Total records: 2", text(history, R.id.leave_list_error));
        assertEquals("Annual Leave 01 Sep 2026 05 Sep 2026", String.join(" ", cell(approved, 0, R.id.Pendingleave_list_item_ltype),
                cell(approved, 0, R.id.Pendingleave_list_item_sdate), cell(approved, 0, R.id.Pendingleave_list_item_edate)));
        assertEquals("Casual Leave", cell(approved, 1, R.id.Pendingleave_list_item_ltype));

        // Clicking the second tab switches to the pending list, which fills separately, so the
        // test waits again.
        history.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ListView pending = history.findViewById(R.id.pending_for_approval_listview);
        Jobs.waitUntil(() -> pending.getAdapter() != null);
        assertTrue(pending.isShown());
        assertEquals("Total records: 2", text(history, R.id.leave_list_error));
        assertEquals("Annual Leave 11 Jan 2027 13 Jan 2027", String.join(" ", cell(pending, 0, R.id.Pendingleave_list_item_ltype),
                cell(pending, 0, R.id.Pendingleave_list_item_sdate), cell(pending, 0, R.id.Pendingleave_list_item_edate)));
    }

    @Test
    public void theQuotaOfAnEmployeeTheServerNoLongerKnowsShowsTheSessionExpiredDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // The employee is forgotten before the tile is clicked, so the quota screen's first load
        // meets it.
        Jobs.forget(STAFF);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.leave_qouta));
        Jobs.open(Jobs.next(dashboard), Activity_Leave_ViewQuota.class);
        assertEquals(dashboard.getString(R.string.session_expired_message), message(alert()));
    }

    @Test
    @Config(shadows = {LeaveApprovalJobsTest.RealTabHost.class, LeaveApprovalJobsTest.RealTabSpec.class})
    public void theHistoryOfAnEmployeeTheServerNoLongerKnowsShowsTheSessionExpiredDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.forget(STAFF);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.leave_history));
        Jobs.open(Jobs.next(dashboard), Activity_Leave_ViewHistoryTabs.class);
        assertEquals(dashboard.getString(R.string.session_expired_message), message(alert()));
    }
}
