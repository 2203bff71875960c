/*
 * Robolectric tests of the attendance screen that opens from the dashboard. Before each test the
 * manager signs in, and the app gets the fine-location permission and an enabled GPS provider.
 * Each test sets a GPS fix first, then opens the screen and clicks check-in or check-out. It reads
 * the outcome from toasts and from the server's stored marks under desk.attendance for the
 * manager. The last test checks that the screen drops its GPS listener on pause and registers it
 * again on resume.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.MANAGER;
import static com.dalvelio.ess.vibe.Jobs.MANAGER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {

    private DashBoardActivityReplica dashboard;

    /** Signs the manager in, with the location permission granted and the GPS on. */
    @Before
    public void signInTheManager() throws Exception {
        dashboard = Jobs.signIn(MANAGER, MANAGER_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted up front so the screen can ask for GPS updates without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static void gpsFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix gets an accuracy and a timestamp, as a real GPS fix would carry.
        fix.setAccuracy(5F);
        fix.setTime(System.currentTimeMillis());
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Passes the fix to the GPS listeners already registered and records it as the provider's
        // last known location.
        shadowOf(gps).simulateLocation(fix);
    }

    /** Clicks the dashboard's Attendance view: GetUserDetails, then the attendance screen with the site, its fix taken. */
    private MarkAttendanceActivity openAttendance() throws Exception {
        Jobs.clickButton(dashboard, R.string.mark_attendance);
        // Jobs.next gives the intent the dashboard started. Jobs.open launches it as the
        // attendance screen.
        MarkAttendanceActivity attendance = Jobs.open(Jobs.next(dashboard), MarkAttendanceActivity.class);
        // The toast shows that the screen has started listening. Idling the main looper then runs
        // queued work, so the fix is handled before any click.
        Jobs.waitUntil(() -> "Started location updates!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        return attendance;
    }

    private static JSONArray marks() throws Exception {
        // optJSONArray gives null until the manager has a mark. The first test's wait relies on
        // that.
        return StubServer.state().getJSONObject("desk").getJSONObject("attendance").optJSONArray(MANAGER);
    }

    @Test
    public void checkInAndCheckOutInsideTheStationAreRecorded() throws Exception {
        // This point is inside the station. The server stores it as "33.701" and "73.051", with
        // the trailing zeros gone.
        gpsFix(33.7010, 73.0510);
        MarkAttendanceActivity attendance = openAttendance();

        attendance.findViewById(R.id.ivCheckIn).performClick();
        // The request finishes in the background, so the test waits for both the stored mark and
        // the toast.
        Jobs.waitUntil(() -> marks() != null && ShadowToast.getTextOfLatestToast().startsWith("Checked in"));
        JSONObject in = marks().getJSONObject(0);
        assertEquals("Checked in at " + in.getString("time"), ShadowToast.getTextOfLatestToast());
        assertEquals("in", in.getString("type"));
        assertEquals("33.701", in.getString("latitude"));
        assertEquals("73.051", in.getString("longitude"));

        attendance.findViewById(R.id.tvCheckOut).performClick();
        Jobs.waitUntil(() -> marks().length() == 2 && ShadowToast.getTextOfLatestToast().startsWith("Checked out"));
        assertEquals("Checked out at " + marks().getJSONObject(1).getString("time"), ShadowToast.getTextOfLatestToast());
        assertEquals("out", marks().getJSONObject(1).getString("type"));
    }

    @Test
    public void aFixOutsideTheStationIsRefusedAndNothingIsSent() throws Exception {
        // About 0.009 degrees away on each axis from the point used in the other tests, which puts
        // it outside the station.
        gpsFix(33.7100, 73.0600);
        MarkAttendanceActivity attendance = openAttendance();
        attendance.findViewById(R.id.ivCheckIn).performClick();
        // The refusal toast appears at once, with no wait.
        assertEquals("Your are out of the station", ShadowToast.getTextOfLatestToast());
        // Idling first means a queued request would already have reached the server before the log
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StubServer.requests().contains("MarkAttendance"));
    }

    @Test
    public void aCheckOutBeforeAnyCheckInShowsTheServersMessage() throws Exception {
        gpsFix(33.7010, 73.0510);
        openAttendance().findViewById(R.id.tvCheckOut).performClick();
        Jobs.waitUntil(() -> "You have not checked in.".equals(ShadowToast.getTextOfLatestToast()));
        // The server holds an empty array here, not null, so length() is safe.
        assertEquals(0, marks().length());
    }

    @Test
    public void theGpsIsLeftAloneWhileTheScreenIsAwayAndFollowedAgainOnReturn() throws Exception {
        gpsFix(33.7010, 73.0510);
        Jobs.clickButton(dashboard, R.string.mark_attendance);
        // A controller is built directly, rather than through Jobs.open, so the test can pause and
        // resume the screen.
        ActivityController<MarkAttendanceActivity> screen = Robolectric.buildActivity(MarkAttendanceActivity.class, Jobs.next(dashboard)).setup();
        Jobs.waitUntil(() -> "Started location updates!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLocationManager gps = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        screen.pause();
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        screen.resume();
        // The listener comes back after resume without blocking the call, hence the wait for
        // exactly one.
        Jobs.waitUntil(() -> gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 1);
    }
}
