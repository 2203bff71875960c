/*
 * Checks that the adapter joins the work items of the flagged leaves, each passed through
 * Utils.encodeString, into one string with a fixed separator.
 */
package com.dalvelio.ess.vibe.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.dalvelio.ess.vibe.api.TicketForm;
import com.dalvelio.ess.vibe.setting.Utils;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveSelectionAdapterTest {

    @Test
    public void approveSelectedSendsEachSelectedLeaveOnceWithSeparatorsBetween() {
        ArrayList<TicketForm> leaves = new ArrayList<>();
        for (String workitem : new String[] {"w1", "w2", "w3", "w4"}) {
            leaves.add(new TicketForm("1", "Annual", "Ali", "IT", "HQ", "A", workitem, "0001", "", "", "", "", "",
                    "", "", "", "", "", "", ""));
        }
        // Flags the second and fourth leaves (w2, w4). w1 and w3 stay unflagged, so the expected
        // string proves unflagged leaves are skipped.
        leaves.get(1).setSubmitted(true);
        leaves.get(3).setSubmitted(true);
        LeaveSelectionAdapter adapter = new LeaveSelectionAdapter(Robolectric.setupActivity(Activity.class), leaves);

        // With two flagged leaves the separator appears exactly once, between them, not before the
        // first or after the last. The items keep list order.
        assertEquals(Utils.encodeString("w2") + "EmployeeSelfService" + Utils.encodeString("w4"),
                adapter.joinAllSelectedNames());
    }
}
