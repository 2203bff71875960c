package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.MANAGER;
import static com.dalvelio.ess.vibe.Jobs.MANAGER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelJobsTest {

    @Test
    public void theManagerApprovesOneTripAndRejectsTheOther() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(MANAGER, MANAGER_PASSWORD);
        clickTile(dashboard, dashboard.getString(R.string.approve_travel));
        ActivityController<TravelActivity> trips =
                Robolectric.buildActivity(TravelActivity.class, Jobs.next(dashboard)).setup();
        TextView count = trips.get().findViewById(R.id.travel_list_error);
        Jobs.waitUntil(() -> count.getText().toString().equals("Total records: 2"));
        ListView list = trips.get().findViewById(R.id.travel_list_listview);
        layOut();
        assertEquals("Sara Malik", text(list.getChildAt(0), R.id.leave_list_item_text_name));
        assertEquals("7001", text(list.getChildAt(0), R.id.leave_list_item_text_trip));
        assertEquals("7002", text(list.getChildAt(1), R.id.leave_list_item_text_trip));

        Activity_Travel_Detail detail = openRow(trips, list, 0);
        assertEquals("7001", text(detail, R.id.leave_detail_text_name));
        assertEquals("10001234", text(detail, R.id.leave_detail_text_epi));
        assertEquals("From Islamabad to Karachi \n annual audit", text(detail, R.id.leave_detail_text_days));
        assertEquals("Rs. 18500", text(detail, R.id.leave_detail_text_start_date));
        assertEquals("04 Dec 2026", text(detail, R.id.leave_detail_text_designation));
        detail.findViewById(R.id.leave_detail_btn_approve).performClick();
        Jobs.waitUntil(detail::isFinishing);
        assertEquals("approved", trip(0).getString("state"));
        trips.resume();
        assertEquals("Total record: 1", count.getText().toString());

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
        forget(MANAGER);
        clickTile(dashboard, dashboard.getString(R.string.approve_travel));
        TravelActivity trips = Jobs.open(Jobs.next(dashboard), TravelActivity.class);
        Jobs.waitUntil(() -> trips.getString(R.string.session_expired_message).equals(dialogMessage()));
        assertEquals(trips.getString(R.string.no_record_found), text(trips, R.id.travel_list_error));
    }

    /** The stand-in no longer knows that employee (as when their session has ended on the server). */
    static void forget(String id) throws Exception {
        JSONArray employees = StubServer.state().getJSONArray("employees");
        for (int i = 0; i < employees.length(); i++) {
            if (employees.getJSONObject(i).getString("id").equals(id)) {
                employees.remove(i);
                return;
            }
        }
    }

    /** Clicks the dashboard's tile with that label, as the user does. */
    static void clickTile(DashBoardActivityReplica dashboard, String label) {
        RecyclerView options = dashboard.findViewById(R.id.rvOption);
        for (int i = 0; i < options.getAdapter().getItemCount(); i++) {
            options.scrollToPosition(i);
            layOut();
            RecyclerView.ViewHolder tile = options.findViewHolderForAdapterPosition(i);
            if (text(tile.itemView, R.id.tvOptionTitle).equals(label)) {
                tile.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Lets the view's pending layout pass run, as the next frame would. */
    static void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The message of the dialog shown last (the app's dialogs are androidx AlertDialogs), or null. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity_Travel_Detail openRow(ActivityController<TravelActivity> trips, ListView list, int row)
            throws Exception {
        list.getChildAt(row).findViewById(R.id.list_item_main).performClick();
        Activity_Travel_Detail detail = Jobs.open(Jobs.next(trips.get()), Activity_Travel_Detail.class);
        trips.pause();
        return detail;
    }

    private static JSONObject trip(int index) throws Exception {
        return StubServer.state().getJSONObject("travel").getJSONArray("trips").getJSONObject(index);
    }
}
