/*
 * Tests the manager's travel-approval flow against the stub server's two seeded trips. openTrips
 * opens the list through the dashboard tile under an ActivityController. That lets openRow pause
 * the list while a trip's detail screen is open, and lets the test resume it afterwards to read
 * the updated count. Approve and reject are checked both in the server's stored trip state and in
 * that count. Two further tests cover a session the server has forgotten and a trip description
 * with no purpose.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.MANAGER;
import static com.dalvelio.ess.vibe.Jobs.MANAGER_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.dialogMessage;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {

    @Test
    public void theManagerApprovesOneTripAndRejectsTheOther() throws Exception {
        ActivityController<TravelActivity> trips = openTrips(Jobs.signIn(MANAGER, MANAGER_PASSWORD));
        // The error view doubles as the record count: "Total records: 2", then the singular "Total
        // record: 1", then "Total records: 0".
        TextView count = trips.get().findViewById(R.id.travel_list_error);
        ListView list = trips.get().findViewById(R.id.travel_list_listview);
        assertEquals("Sara Malik", text(list.getChildAt(0), R.id.leave_list_item_text_name));
        assertEquals("7001", text(list.getChildAt(0), R.id.leave_list_item_text_trip));
        assertEquals("7002", text(list.getChildAt(1), R.id.leave_list_item_text_trip));

        Activity_Travel_Detail detail = openRow(trips, list, 0);
        // The detail ids hold other content than their names say. The name field shows the trip
        // number, the epi field the employee number, days the route and purpose, start date the
        // amount and designation the date.
        assertEquals("7001", text(detail, R.id.leave_detail_text_name));
        assertEquals("10001234", text(detail, R.id.leave_detail_text_epi));
        assertEquals("From Islamabad to Karachi \n annual audit", text(detail, R.id.leave_detail_text_days));
        assertEquals("Rs. 18500", text(detail, R.id.leave_detail_text_start_date));
        assertEquals("04 Dec 2026", text(detail, R.id.leave_detail_text_designation));
        detail.findViewById(R.id.leave_detail_btn_approve).performClick();
        // The screen finishing marks the end of the approve call, after which the server's trip 0
        // reads approved.
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("approved", trip(0).getString("state"));
        // The count is read after the paused list is resumed, and one trip is left.
        trips.resume();
        assertEquals("Total record: 1", count.getText().toString());

        // The refreshed list needs another layout pass before its first child, now trip 7002,
        // exists.
        layOut();
        detail = openRow(trips, list, 0);
        assertEquals("7002", text(detail, R.id.leave_detail_text_name));
        detail.findViewById(R.id.leave_detail_btn_reject).performClick();
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("rejected", trip(1).getString("state"));
        trips.resume();
        assertEquals("Total records: 0", count.getText().toString());
    }

    @Test
    public void anApproverTheServerNoLongerKnowsGetsTheSessionExpiredDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(MANAGER, MANAGER_PASSWORD);
        // Jobs.forget runs after sign-in, so the tile still opens the list and the server then
        // refuses its request.
        Jobs.forget(MANAGER);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.approve_travel));
        TravelActivity trips = Jobs.open(Jobs.next(dashboard), TravelActivity.class);
        Jobs.waitUntil(() -> trips.getString(R.string.session_expired_message).equals(dialogMessage()));
        assertEquals(trips.getString(R.string.no_record_found), text(trips, R.id.travel_list_error));
    }

    @Test
    public void aTripWithoutAPurposeOpensWithItsRouteAlone() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(MANAGER, MANAGER_PASSWORD);
        // This seeded description has double spaces and no purpose, so the detail shows the route
        // without the second line the first test sees.
        trip(0).put("description", "Trip to  Islamabad  - Karachi");
        ActivityController<TravelActivity> trips = openTrips(dashboard);
        ListView list = trips.get().findViewById(R.id.travel_list_listview);
        assertEquals("From Islamabad to Karachi", text(openRow(trips, list, 0), R.id.leave_detail_text_days));
    }

    /** The manager's trip list, opened by the dashboard's tile, with both seeded trips loaded and laid out. */
    private static ActivityController<TravelActivity> openTrips(DashBoardActivityReplica dashboard) throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.approve_travel));
        ActivityController<TravelActivity> trips =
                Robolectric.buildActivity(TravelActivity.class, Jobs.next(dashboard)).setup();
        TextView count = trips.get().findViewById(R.id.travel_list_error);
        // Both trips being counted shows the fetch is done.
        Jobs.waitUntil(() -> count.getText().toString().equals("Total records: 2"));
        layOut();
        return trips;
    }

    /** Lets the view's pending layout pass run, as the next frame would. */
    static void layOut() {
        // ListView creates its child rows only during layout, so getChildAt returns null until
        // this runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Activity_Travel_Detail openRow(ActivityController<TravelActivity> trips, ListView list, int row)
            throws Exception {
        // Clicks the row's list_item_main view rather than the row itself.
        list.getChildAt(row).findViewById(R.id.list_item_main).performClick();
        Activity_Travel_Detail detail = Jobs.open(Jobs.next(trips.get()), Activity_Travel_Detail.class);
        // Pausing the list once the detail opens follows the usual lifecycle and pairs with the
        // test's later resume().
        trips.pause();
        return detail;
    }

    private static JSONObject trip(int index) throws Exception {
        // The index follows the seeded order: 0 is trip 7001 and 1 is trip 7002.
        return StubServer.state().getJSONObject("travel").getJSONArray("trips").getJSONObject(index);
    }
}
