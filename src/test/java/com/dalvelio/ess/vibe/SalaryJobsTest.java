/*
 * Checks the salary statement screen under Robolectric. openStatement builds Salary_Activity
 * directly with the intent it gets after code verification, so tests skip that step. rows binds
 * every RecyclerView row off-screen and joins its texts, and the rewards tests reuse it. Tests
 * wait for the fetch and compare the header fields and rows, page back through the statements, and
 * check the dialogs for an employee with no statement and for one the server no longer knows.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.MANAGER;
import static com.dalvelio.ess.vibe.Jobs.MANAGER_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.message;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SalaryJobsTest {

    /** Starts the statement with the intent that VerifyOTPActivity builds once the code is right. */
    private static Salary_Activity openStatement(DashBoardActivityReplica dashboard) {
        Intent intent = new Intent(dashboard.getApplicationContext(), Salary_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("value", true);
        return Robolectric.buildActivity(Salary_Activity.class, intent).setup().get();
    }

    /** Each row of the list as the adapter binds it: the texts of its text views, joined by a space. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // createViewHolder and bindViewHolder make and fill a holder for each position without
            // laying the list out, so every row is read, not only those on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // Trim drops the space that texts leaves after the last TextView.
            rows.add(texts(holder.itemView).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        // A TextView gives its text plus one space. A ViewGroup gives its children's texts in
        // depth-first order, and any other view gives an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void theNewestStatementShowsAndPreviousPagesBackToTheFirst() throws Exception {
        Salary_Activity salary = openStatement(Jobs.signIn(STAFF, STAFF_PASSWORD));
        RecyclerView list = salary.findViewById(R.id.rvSalarySlip);
        Jobs.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Sara Malik", text(salary, R.id.leave_salary_name));
        assertEquals("Assistant Manager", text(salary, R.id.leave_salary_designation));
        assertEquals("Emp Subgroup: BPS-17", text(salary, R.id.leave_salary_empsubgroup));
        assertEquals("November 2026", text(salary, R.id.leave_salary_Date_bottom));
        // Gross pay is 85000 + 38250 + 8500 + 6000 = 137750, deductions are -4250 - 5200 = -9450,
        // and the total is 137750 - 9450 = 128300. The GPF balance is a separate row.
        assertEquals(Arrays.asList("1001 Basic Pay 85000.00", "1210 House Rent Allowance 38250.00",
                "1300 Utility Allowance 8500.00", "1500 Overtime 6000.00", "3010 GPF Subscription -4250.00",
                "5100 Income Tax -5200.00", "Gross Pay 137750.00", "Deductions -9450.00", "Total payment 128300.00",
                "GPF balance 152000.00"), rows(list));

        // Previous fetches the older statement; the wait ends when its period is shown.
        salary.findViewById(R.id.ivPrevious).performClick();
        Jobs.waitUntil(() -> text(salary, R.id.leave_salary_Date_bottom).equals("October 2026"));
        assertTrue(rows(list).contains("Total payment 122300.00"));
        assertTrue(rows(list).contains("GPF balance 147750.00"));

        // Counting requests before the second back step proves the first-statement message is
        // shown without asking the server.
        int asked = StubServer.requests().size();
        salary.findViewById(R.id.ivPrevious).performClick();
        assertEquals("This is the first salary statement.", message(ShadowDialog.getLatestDialog()));
        assertEquals(asked, StubServer.requests().size());
    }

    @Test
    public void noStatementSaysSoAndOkClosesTheScreen() throws Exception {
        // The manager account has no statement, so the fetch ends in the no-statement dialog.
        Salary_Activity salary = openStatement(Jobs.signIn(MANAGER, MANAGER_PASSWORD));
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(salary.getString(R.string.your_salary_statement_does_not_exist_in_the_system), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's effects run on the main looper, so it is idled before checking that the
        // screen is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(salary.isFinishing());
    }

    @Test
    public void anEmployeeTheServerNoLongerKnowsGetsTheSessionExpiredDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Forgetting the employee after sign-in makes the statement fetch fail as for an ended
        // session.
        Jobs.forget(STAFF);
        Salary_Activity salary = openStatement(dashboard);
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(salary.getString(R.string.session_expired_message), message(ShadowDialog.getLatestDialog()));
    }
}
