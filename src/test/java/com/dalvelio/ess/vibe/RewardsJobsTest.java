/*
 * Exercises the total-rewards screen and the benefits screen it leads to, under Robolectric. Tests
 * sign in, open a screen from the dashboard button or directly, and wait for the asynchronous
 * fetch to show the total. They then compare RecyclerView rows read through SalaryJobsTest.rows.
 * One test edits the reward data StubServer keeps before the screen opens. Two hold the StubServer
 * class lock while recreating a screen, then check that the old loading dialog is closed and that
 * the new screen gets the data.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    @Test
    public void theTileShowsThePackageAndBenefitsListTheScalesBenefits() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.clickButton(dashboard, R.string.total_rewards);
        ActivityTotalRewardSystem rewards = Jobs.open(Jobs.next(dashboard), ActivityTotalRewardSystem.class);
        TextView total = rewards.findViewById(R.id.tvTotalRewardPackageAmount);
        Jobs.waitUntil(() -> total.isShown());
        // The total is the sum of the six amounts: 1020000 + 459000 + 102000 + 170000 + 85000 +
        // 51000 = 1887000. Section names such as Pay are rows of their own with no amount.
        assertEquals("1887000", total.getText().toString());
        assertEquals(Arrays.asList("Pay", "Basic Pay 1020000", "Allowances", "House Rent Allowance 459000",
                "Utility Allowance 102000", "Variable Pay", "Performance Bonus 170000", "Retirale", "Gratuity 85000",
                "Provident Fund 51000"), SalaryJobsTest.rows(rewards.findViewById(R.id.rvTotalRewards)));

        rewards.findViewById(R.id.btnBenefits).performClick();
        Intent intent = Jobs.next(rewards);
        // The benefits screen gets the scale only through the EMPLOYEE_SCALE extra.
        assertEquals("BPS-17", intent.getStringExtra("EMPLOYEE_SCALE"));
        ActivityBenefits benefits = Jobs.open(intent, ActivityBenefits.class);
        RecyclerView list = benefits.findViewById(R.id.rvBenefits);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Besides the count, only rows 0, 1, 4 and 13 are checked, and 13 is the last row.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Leave Fare Assistance One basic pay a year",
                "Medical Self, spouse and children, at actuals"), SalaryJobsTest.rows(list).subList(0, 2));
        assertEquals("Group Life Insurance 24 basic pays", SalaryJobsTest.rows(list).get(4));
        assertEquals("Gym Available Yes", SalaryJobsTest.rows(list).get(13));
    }

    @Test
    public void anAmountWithADecimalPartCountsInTheTotalAndTheSectionsAfterItStillShow() throws Exception {
        Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Adds a third allowance with a decimal amount to the stored package after sign-in and
        // before the screen is built, so the fetch returns it.
        StubServer.state().getJSONObject("pay").getJSONObject("rewards").getJSONObject(STAFF)
                .getJSONArray("Allowances").put(new JSONArray().put("Conveyance Allowance").put("3500.50"));
        ActivityTotalRewardSystem rewards = Robolectric.buildActivity(ActivityTotalRewardSystem.class).setup().get();
        TextView total = rewards.findViewById(R.id.tvTotalRewardPackageAmount);
        Jobs.waitUntil(() -> total.isShown());
        // 1887000 + 3500.50 = 1890500.50, so the decimal part is kept in the sum and shown with
        // two places.
        assertEquals("1890500.50", total.getText().toString());
        List<String> rows = SalaryJobsTest.rows(rewards.findViewById(R.id.rvTotalRewards));
        // Rows 0 to 4 are Pay, Basic Pay, Allowances and the two earlier allowances, so the new
        // row is 5 and Variable Pay is 6; the last row shows that every later section is still
        // listed.
        assertEquals(Arrays.asList("Conveyance Allowance 3500.50", "Variable Pay"), rows.subList(5, 7));
        assertEquals("Provident Fund 51000", rows.get(rows.size() - 1));
    }

    @Test
    public void turningThePhoneDuringTheFetchClosesTheOldDialogAndTheNewScreenShowsThePackage() throws Exception {
        Jobs.signIn(STAFF, STAFF_PASSWORD);
        ActivityController<ActivityTotalRewardSystem> screen;
        ActivityTotalRewardSystem old;
        synchronized (StubServer.class) { // the stand-in answers once the phone has turned
            screen = Robolectric.buildActivity(ActivityTotalRewardSystem.class).setup();
            old = screen.get();
            Dialog loading = ShadowDialog.getLatestDialog();
            screen.recreate();
            // The first screen's loading dialog must be closed as soon as the screen is recreated,
            // before any answer arrives.
            assertFalse(loading.isShowing());
        }
        TextView total = screen.get().findViewById(R.id.tvTotalRewardPackageAmount);
        Jobs.waitUntil(() -> total.isShown());
        assertEquals("1887000", total.getText().toString());
        // The old screen's list stays empty, so the answer reached only the new screen.
        assertEquals(0, ((RecyclerView) old.findViewById(R.id.rvTotalRewards)).getAdapter().getItemCount());
    }

    @Test
    public void turningThePhoneWhileBenefitsLoadClosesTheOldDialogAndTheNewScreenListsThem() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Builds by hand the extra the rewards screen passes, since this test opens benefits
        // directly.
        Intent intent = new Intent(dashboard, ActivityBenefits.class).putExtra("EMPLOYEE_SCALE", "BPS-17");
        ActivityController<ActivityBenefits> screen;
        synchronized (StubServer.class) { // the stand-in answers once the phone has turned
            screen = Robolectric.buildActivity(ActivityBenefits.class, intent).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            screen.recreate();
            assertFalse(loading.isShowing());
        }
        RecyclerView list = screen.get().findViewById(R.id.rvBenefits);
        // Waits until the recreated screen's list holds all 14 benefits.
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() == 14);
    }
}
