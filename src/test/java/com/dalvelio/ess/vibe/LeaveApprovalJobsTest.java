/*
 * These tests sign in as the seeded line manager, open the approvals from the dashboard tile or
 * directly, and approve or reject the staff member's pending leave requests. They cover the
 * individual tab, the bulk tab and the older LeaveApprovalActivity. Outcomes are read from the
 * stub server's leave requests by wid and from the list's status text. The Config shadows let the
 * real TabHost build tab views that the tests can click. Detail screens are built by hand from the
 * intent the list starts, and the list controller is paused and resumed around a decision; the
 * tests expect the counts the list shows to change only after the resume.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.MANAGER;
import static com.dalvelio.ess.vibe.Jobs.MANAGER_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.alert;
import static com.dalvelio.ess.vibe.Jobs.message;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** The line manager's approvals of the staff member's pending requests (000400103 Annual, 000400104 Casual). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LeaveApprovalJobsTest.RealTabHost.class, LeaveApprovalJobsTest.RealTabSpec.class})
public class LeaveApprovalJobsTest {

    /** Calls through to the real TabHost, whose tabs have views (Robolectric's ShadowTabHost adds none). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** Calls through to the real TabSpec, so that the real TabHost gets its indicator and content. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // The dashboard opened by signing in; every test starts from it.
    private DashBoardActivityReplica dashboard;

    @Before
    public void signInAsTheManager() throws Exception {
        dashboard = Jobs.signIn(MANAGER, MANAGER_PASSWORD);
    }

    private ActivityController<LeaveApprovalTabActivity> openApprovals() throws Exception {
        // The tile is found by its string resource label; Jobs.next waits until the tile has
        // started an activity and returns that intent.
        Jobs.clickTile(dashboard, dashboard.getString(R.string.approves_leaves_new));
        return Robolectric.buildActivity(LeaveApprovalTabActivity.class, Jobs.next(dashboard)).setup();
    }

    /** Opens the approvals on the Bulk tab, once its list holds both pending requests. */
    private LeaveApprovalTabActivity openBulkTab() throws Exception {
        LeaveApprovalTabActivity approvals = openApprovals().get();
        // Tab 1 is the bulk tab; its list only loads once the tab is clicked.
        approvals.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        ListView list = approvals.findViewById(R.id.bulk_leaves_approval_listview);
        // Waits for the background load of both seeded pending requests.
        Jobs.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return approvals;
    }

    // Returns the state string ("pending", "approved", "rejected") of the request with that wid,
    // or null when no request has it.
    private static String state(String wid) throws Exception {
        JSONArray requests = StubServer.state().getJSONObject("leave").getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("wid").equals(wid)) {
                return requests.getJSONObject(i).getString("state");
            }
        }
        return null;
    }

    /** Clicks the row and opens the detail screen that it starts. */
    private static Activity_List_Detail openRow(android.app.Activity screen, ListView list, int row) throws Exception {
        // populateItems creates the row views, so getChildAt returns rows without a real layout
        // pass.
        shadowOf(list).populateItems();
        // The click goes to the row's list_item_main view, not to the ListView item itself.
        list.getChildAt(row).findViewById(R.id.list_item_main).performClick();
        return Jobs.open(Jobs.next(screen), Activity_List_Detail.class);
    }

    /** The resource that the row's leave type icon was made from. */
    private static int icon(ListView list, int row) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons compare
        // as resource ids.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.imageViewLeaveType)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theIndividualTabOpensEachRequestToApproveOrReject() throws Exception {
        ActivityController<LeaveApprovalTabActivity> controller = openApprovals();
        LeaveApprovalTabActivity approvals = controller.get();
        ListView list = approvals.findViewById(R.id.leaves_approval_listview);
        // The status text depends on the count: 2 gives "Total records: 2", 1 gives "Total record:
        // 1" (singular), and 0 gives the no_record_found string.
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total records: 2"));
        shadowOf(list).populateItems();
        // Row 0 is the Annual request (000400103) and row 1 the Casual one (000400104).
        assertEquals(Arrays.asList(R.drawable.annualleave, R.drawable.casualleave), Arrays.asList(icon(list, 0), icon(list, 1)));

        Activity_List_Detail detail = openRow(approvals, list, 0);
        assertEquals("Sara Malik 10001234 Annual Leave 3 11 Jan 2027 to 13 Jan 2027 15 Annual Leave Balance",
                String.join(" ", text(detail, R.id.leave_detail_text_name), text(detail, R.id.leave_detail_text_epi),
                        text(detail, R.id.leave_detail_text_days), text(detail, R.id.leave_detail_text_start_date),
                        text(detail, R.id.leave_detail_text_designation), text(detail, R.id.leave_detail_text_Leave1),
                        text(detail, R.id.leave_detail_text_Leave1_label)));
        // The list is paused before the decision so that the resume afterwards makes it reload.
        controller.pause();
        detail.findViewById(R.id.leave_detail_btn_approve).performClick();
        // The approval is checked on the server state rather than on the detail closing.
        Jobs.waitUntil(() -> "approved".equals(state("000400103")));
        controller.resume();
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total record: 1"));

        // After the approval, row 0 is the Casual request 000400104.
        detail = openRow(approvals, list, 0);
        controller.pause();
        detail.findViewById(R.id.leave_detail_btn_reject).performClick();
        // Here the detail finishing comes first, then the server state is checked as already
        // rejected.
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("rejected", state("000400104"));
        controller.resume();
        // With no requests left, the individual tab shows no_record_found and its adapter is
        // empty.
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals(approvals.getString(R.string.no_record_found)));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anApprovalTheServerRefusesLeavesTheDetailOpen() throws Exception {
        LeaveApprovalTabActivity approvals = openApprovals().get();
        ListView list = approvals.findViewById(R.id.leaves_approval_listview);
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total records: 2"));
        Activity_List_Detail first = openRow(approvals, list, 0);
        // Two detail screens for the same request: once the first approves it, the second approves
        // a request that is no longer pending.
        Activity_List_Detail again = openRow(approvals, list, 0);
        first.findViewById(R.id.leave_detail_btn_approve).performClick();
        Jobs.waitUntil(first::isFinishing);
        again.findViewById(R.id.leave_detail_btn_approve).performClick();
        // The detail's progressDialog field is read directly; its closing marks the end of the
        // refused request.
        Jobs.waitUntil(() -> !again.progressDialog.isShowing());
        assertFalse(again.isFinishing());
    }

    @Test
    public void theBulkTabApprovesTheSelectedRowThenAllTheRest() throws Exception {
        LeaveApprovalTabActivity approvals = openBulkTab();
        ListView list = approvals.findViewById(R.id.bulk_leaves_approval_listview);

        // With nothing ticked, an alert appears instead of a request.
        approvals.findViewById(R.id.leave_bulk_btn_approve_selected).performClick();
        assertEquals("Please select at least one record", message(alert()));
        // alert() waits again and returns the same latest dialog, which is dismissed before the
        // next step.
        alert().dismiss();

        shadowOf(list).populateItems();
        // Ticks row 0, the Annual request 000400103.
        list.getChildAt(0).findViewById(R.id.cbLeaveSelection).performClick();
        approvals.findViewById(R.id.leave_bulk_btn_approve_selected).performClick();
        Jobs.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(approvals.getString(R.string.approved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("approved", state("000400103"));
        // The bulk list shrinks to the one remaining request, the Casual one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("pending", state("000400104"));
        shadowOf(list).populateItems();
        // The tick does not carry over to the row that now sits at position 0.
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cbLeaveSelection)).isChecked());
        approvals.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        // 100 ms of looper time lets the individual tab's list refresh after the switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((ListView) approvals.findViewById(R.id.leaves_approval_listview)).getChildCount());
        // Returns to the bulk tab so its Approve All button is reachable.
        approvals.tabHost.getTabWidget().getChildTabViewAt(1).performClick();

        approvals.findViewById(R.id.leave_bulk_btn_btn_approve_all).performClick();
        // Unlike the individual tab, the bulk tab shows "Total records: 0" when empty.
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total records: 0"));
        assertEquals("approved", state("000400104"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void anApproverTheServerNoLongerKnowsGetsTheSessionExpiredDialogOnTheDetailAndTheList() throws Exception {
        ActivityController<LeaveApprovalTabActivity> controller = openApprovals();
        ListView list = controller.get().findViewById(R.id.leaves_approval_listview);
        Jobs.waitUntil(() -> text(controller.get(), R.id.leave_list_error).equals("Total records: 2"));
        Activity_List_Detail detail = openRow(controller.get(), list, 0);
        // Removing the manager from the server's employees makes the next request fail as an
        // expired session.
        Jobs.forget(MANAGER);
        detail.findViewById(R.id.leave_detail_btn_reject).performClick();
        assertEquals(detail.getString(R.string.session_expired_message), message(alert()));
        // The refused rejection leaves the request pending on the server.
        assertEquals("pending", state("000400103"));
        alert().dismiss();
        // Resuming the list reloads it, and the reload hits the same expired session and shows the
        // same dialog.
        controller.pause().resume();
        assertEquals(detail.getString(R.string.session_expired_message), message(alert()));
    }

    @Test
    public void leavingTheDetailWithoutADecisionKeepsTheRequestOnTheOlderList() throws Exception {
        // The older screen needs the "value" extra set to true; with false it closes at once.
        ActivityController<LeaveApprovalActivity> controller = Robolectric.buildActivity(LeaveApprovalActivity.class,
                new Intent(dashboard, LeaveApprovalActivity.class).putExtra("value", true)).setup();
        LeaveApprovalActivity approvals = controller.get();
        ListView list = approvals.findViewById(R.id.leave_list_listview);
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total records: 2"));
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.list_item_main).performClick();
        controller.pause();
        // The detail is created and paused without approving or rejecting.
        Robolectric.buildActivity(Activity_List_Detail.class, Jobs.next(approvals)).setup().pause();
        controller.resume();
        // No decision was made, so the list still shows both requests after its resume.
        assertEquals("Total records: 2", text(approvals, R.id.leave_list_error));
    }

    @Test
    public void aRequestTickedInTheBulkTabThenLeftOnItsDetailStaysOpenAndUndecided() throws Exception {
        LeaveApprovalTabActivity approvals = openBulkTab();
        ListView bulk = approvals.findViewById(R.id.bulk_leaves_approval_listview);
        shadowOf(bulk).populateItems();
        // Ticks the Annual request in the bulk tab before switching to the individual tab.
        bulk.getChildAt(0).findViewById(R.id.cbLeaveSelection).performClick();
        approvals.tabHost.getTabWidget().getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ListView individual = approvals.findViewById(R.id.leaves_approval_listview);
        shadowOf(individual).populateItems();
        individual.getChildAt(0).findViewById(R.id.list_item_main).performClick();
        // Opening the same request's detail from the individual tab and pausing it must not act on
        // the bulk tick.
        ActivityController<Activity_List_Detail> detail =
                Robolectric.buildActivity(Activity_List_Detail.class, Jobs.next(approvals)).setup().pause();
        assertFalse(detail.get().isFinishing());
        // actionStatus is a static field, so it shows whether any detail instance recorded a
        // decision; null means none did.
        assertEquals(null, Activity_List_Detail.actionStatus);
        assertEquals("pending", state("000400103"));
    }

    @Test
    public void theOlderApprovalListOpenedWithoutTheSessionFlagClosesWithoutLoading() throws Exception {
        // The dialogs shown so far are counted, so an unchanged count proves no loading dialog
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();
        LeaveApprovalActivity approvals = Jobs.open(new Intent(dashboard, LeaveApprovalActivity.class).putExtra("value", false),
                LeaveApprovalActivity.class);
        assertTrue(approvals.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theOlderApprovalListOpensTheSameDetail() throws Exception {
        LeaveApprovalActivity approvals = Jobs.open(new Intent(dashboard, LeaveApprovalActivity.class).putExtra("value", true),
                LeaveApprovalActivity.class);
        ListView list = approvals.findViewById(R.id.leave_list_listview);
        Jobs.waitUntil(() -> text(approvals, R.id.leave_list_error).equals("Total records: 2"));
        // Row 1 opens the Casual request; the older list starts the same detail screen as the tab
        // list.
        Activity_List_Detail detail = openRow(approvals, list, 1);
        assertEquals("Sara Malik Casual Leave 2", String.join(" ", text(detail, R.id.leave_detail_text_name),
                text(detail, R.id.leave_detail_text_days), text(detail, R.id.leave_detail_text_start_date)));
    }
}
