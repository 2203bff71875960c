/*
 * Robolectric tests of the dashboard after the staff user signs in. They cover the header, which
 * screen each tile and button starts, both logout paths, the attendance lookup that fills the
 * notification badge and list, that lookup with the server down, and how notification rows render.
 * Most tests check only the intent the dashboard started, through Jobs.next. They open the target
 * screen only when they go on to inspect it.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import com.dalvelio.ess.vibe.api.UserSession;
import com.dalvelio.ess.vibe.config.AppState;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private DashBoardActivityReplica dashboard;

    @Before
    public void signIn() throws Exception {
        // The static flag would otherwise carry over from an earlier test in the same JVM.
        AppState.salaryOtpVerified = false; // a fresh start: no salary code typed yet
        dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
    }

    @Test
    public void theHeaderShowsWhoSignedInAndEachTileOpensItsScreen() throws Exception {
        assertEquals("Sara Malik", text(dashboard, R.id.leave_salary_name));
        assertEquals("Assistant Manager", text(dashboard, R.id.leave_salary_designation));
        // Listed in adapter order, positions 0 to 11. The item-count assertion makes sure there
        // are no extra tiles.
        Class<?>[] screens = {CreateLeaveRequestActivityReplica.class, VerifyOTPActivity.class,
                ProfileInformationActivity.class, TravelActivity.class, CreateServiceRequestActivity.class,
                CreateReferralActivity.class, DependentsActivity.class, MedicalReportsActivity.class,
                LeaveApprovalTabActivity.class, CodeOfConductActivity.class, Activity_Leave_ViewHistoryTabs.class,
                Activity_Leave_ViewQuota.class};
        RecyclerView tiles = dashboard.findViewById(R.id.rvOption);
        assertEquals(screens.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // RecyclerView binds only the holders it has laid out, and
            // findViewHolderForAdapterPosition gives null for any other position. So each position
            // is scrolled to, and the looper idled, first.
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(), Jobs.next(dashboard).getComponent().getClassName());
        }
        // Parallel arrays: buttons[i] should start more[i]. Bulk approval starts the same screen
        // as one of the tiles.
        int[] buttons = {R.string.todays_menu, R.string.total_rewards, R.string.bulk_approval, R.string.corporate_values};
        Class<?>[] more = {TodaysMenuActivity.class, ActivityTotalRewardSystem.class, LeaveApprovalTabActivity.class,
                PtclValuesActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            Jobs.clickButton(dashboard, buttons[i]);
            assertEquals(more[i].getName(), Jobs.next(dashboard).getComponent().getClassName());
        }
    }

    @Test
    public void logoutAndTheMenusLogoutOpenTheLogin() throws Exception {
        dashboard.findViewById(R.id.tvLogout).performClick();
        assertEquals(LoginActivity.class.getName(), Jobs.next(dashboard).getComponent().getClassName());
        // Logging out also finishes the dashboard.
        assertTrue(dashboard.isFinishing());

        // A second dashboard is built from the same intent because the first one is already
        // finishing.
        DashBoardActivityReplica again = Robolectric.buildActivity(DashBoardActivityReplica.class,
                dashboard.getIntent()).setup().get();
        shadowOf(again).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), Jobs.next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theAttendanceLookupFillsTheNotificationsAndARowOpensItsText() throws Exception {
        Jobs.clickButton(dashboard, R.string.mark_attendance);
        // The server has no site for this user, so the lookup ends with this toast, but the badge
        // is filled all the same.
        Jobs.waitUntil(() -> "No attendance site is set for you.".equals(ShadowToast.getTextOfLatestToast()));
        TextView badge = dashboard.findViewById(R.id.tvNotificationBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        Jobs.clickButton(dashboard, R.string.notifications);
        NotificationListActivity list = Jobs.open(Jobs.next(dashboard), NotificationListActivity.class);
        ListView rows = list.findViewById(R.id.lvNotifications);
        // getChildCount counts the row views that were laid out, so all three rows must be on
        // screen.
        assertEquals(3, rows.getChildCount());
        View row = rows.getChildAt(1);
        assertEquals("Salary slip", text(row, R.id.tvNotificationText));
        // The click goes to the list_item_main view inside the row, not to the row itself.
        row.findViewById(R.id.list_item_main).performClick();
        NotificationDetailActivity detail = Jobs.open(Jobs.next(list), NotificationDetailActivity.class);
        assertEquals("Salary slip", text(detail, R.id.tvNotificationTitle));
        assertEquals("Your salary slip for November is ready.", text(detail, R.id.tvNotificationMessage));
    }

    @Test
    public void anAttendanceLookupThatCannotReachTheServerClosesItsWaitAndStays() throws Exception {
        // The server is started again in finally, so later tests can sign in.
        StubServer.stop();
        try {
            Jobs.clickButton(dashboard, R.string.mark_attendance);
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown); // runs once the lookup's background work is done
            done.await();
            // Runs the main-thread work the failed lookup posted, which closes its progress
            // dialog.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(dashboard.isFinishing());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aReusedRowShowsNoBodyForANotificationWithoutOne() throws Exception {
        ArrayList<UserSession> items = new ArrayList<>();
        // The constructor arguments are positional. Going by the assertions below, the first is
        // the body and the eighth is the title.
        items.add(new UserSession("Your salary slip for November is ready.", "12/05/2026 02:15:00 PM", "", STAFF, "",
                "0", "Success", "Salary slip", "502", false));
        items.add(new UserSession("", "12/10/2026 11:00:00 AM", "", STAFF, "", "0", "Success", "Town hall", "503", false));
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTIFICATION_LIST", items);
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class,
                new Intent().putExtra("NOTIFICATION_LIST", bundle)).setup().get();
        ListView rows = list.findViewById(R.id.lvNotifications);
        // Position 0's view is passed in as convertView for position 1. This checks that tvBody is
        // cleared, not left showing the earlier row's salary-slip text.
        View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        assertEquals("Town hall", text(row, R.id.tvNotificationText));
        assertEquals("", text(row, R.id.tvBody));
    }

    @Test
    public void withNoNotificationsTheListShowsItsEmptyView() throws Exception {
        Jobs.clickButton(dashboard, R.string.notifications);
        NotificationListActivity list = Jobs.open(Jobs.next(dashboard), NotificationListActivity.class);
        // No attendance lookup runs before the list opens here, and the list receives no rows.
        assertEquals(0, ((ListView) list.findViewById(R.id.lvNotifications)).getCount());
        assertTrue(list.findViewById(R.id.tvNoNotification).isShown());
    }
}
