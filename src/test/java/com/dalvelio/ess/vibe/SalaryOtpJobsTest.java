/*
 * Tests the OTP gate in front of the salary statement. The staff member signs in and clicks the
 * dashboard's salary tile, and the stub server texts a code into an outbox kept per cell number.
 * verify types a code into VerifyOTPActivity, and code reads the texts back, so the tests check
 * what the server sent against what the screen accepts. Two tests first delete the server's record
 * of the session, then check that a tile click or a resend ends on the login screen.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import com.dalvelio.ess.vibe.config.AppState;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SalaryOtpJobsTest {

    /** The staff member's cell number (stubs/server/data.json), where the stand-in texts the codes. */
    private static final String CELL = "+923001234567";

    private DashBoardActivityReplica dashboard;

    @Before
    public void signIn() throws Exception {
        // AppState.salaryOtpVerified is a static field, so a value set by an earlier test in the
        // same class loader would otherwise carry into this one.
        AppState.salaryOtpVerified = false; // a fresh start: no salary code typed yet
        dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
    }

    @Test
    public void theSalaryTileTextsACodeAndTypingItOpensTheSalaryStatement() throws Exception {
        VerifyOTPActivity otp = Jobs.open(clickSalaryTile(), VerifyOTPActivity.class);
        Intent salary = verify(otp, code(0));
        assertEquals(Salary_Activity.class.getName(), salary.getComponent().getClassName());
        assertTrue(salary.getBooleanExtra("value", false));
        assertTrue(otp.isFinishing());
    }

    @Test
    public void anEmptyOrWrongCodeIsRefusedAndOnlyTheResentCodeOpensTheStatement() throws Exception {
        VerifyOTPActivity otp = Jobs.open(clickSalaryTile(), VerifyOTPActivity.class);
        EditText field = otp.findViewById(R.id.leave_home_edittext_otp);
        assertNull(verify(otp, ""));
        assertEquals("Please enter an otp", field.getError().toString());
        // The wrong code is picked against the real one: "1111" when the texted code is "0000",
        // and "0000" for anything else, so it can never match by chance.
        assertNull(verify(otp, code(0).equals("0000") ? "1111" : "0000"));
        assertEquals("Wrong OTP entered.", field.getError().toString());

        // Resend starts disabled. Advancing the main looper's clock by five minutes before
        // clicking it lets any timer the screen posted run.
        assertFalse(otp.findViewById(R.id.btn_resend).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        otp.findViewById(R.id.btn_resend).performClick();
        Jobs.waitUntil(() -> "OTP has been resent.".equals(ShadowToast.getTextOfLatestToast()));
        // The resent code may equal the first one, so the first is checked as refused only when
        // the two differ.
        String first = code(0), second = code(1);
        if (!first.equals(second)) {
            assertNull(verify(otp, first));
        }
        assertEquals(Salary_Activity.class.getName(), verify(otp, second).getComponent().getClassName());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserToTheLogin() throws Exception {
        JSONObject sessions = StubServer.state().getJSONObject("sessions");
        // Removing the first session key makes the server forget the sign-in. keys().next() needs
        // the sign-in in signIn to have left at least one session.
        sessions.remove(sessions.keys().next());
        assertEquals(LoginActivity.class.getName(), clickSalaryTile().getComponent().getClassName());
        assertEquals(dashboard.getString(R.string.session_expired_message), ShadowToast.getTextOfLatestToast());
        // An empty outbox shows that the refused click texted no code.
        assertTrue(StubServer.outbox(CELL).isEmpty());
    }

    @Test
    public void aResendAfterTheSessionIsGoneSendsTheUserToTheLogin() throws Exception {
        VerifyOTPActivity otp = Jobs.open(clickSalaryTile(), VerifyOTPActivity.class);
        JSONObject sessions = StubServer.state().getJSONObject("sessions");
        sessions.remove(sessions.keys().next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        otp.findViewById(R.id.btn_resend).performClick();
        assertEquals(LoginActivity.class.getName(), Jobs.next(otp).getComponent().getClassName());
        assertEquals(otp.getString(R.string.session_expired_message), ShadowToast.getTextOfLatestToast());
        // There is exactly one text, the code sent when the screen opened, and none for the
        // refused resend.
        assertEquals(1, StubServer.outbox(CELL).size());
    }

    private Intent clickSalaryTile() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.salary_statement));
        return Jobs.next(dashboard);
    }

    /** The code in the n-th text that the stand-in sent to the staff member's phone. */
    private static String code(int n) throws Exception {
        // Keeps only the digits, so a text such as "Your code is 4821" yields "4821". get(n) fails
        // if fewer than n + 1 texts were sent.
        return StubServer.outbox(CELL).get(n).replaceAll("\\D", "");
    }

    /** Types the code, clicks Verify, and returns the activity that this starts, if any. */
    private static Intent verify(VerifyOTPActivity otp, String code) {
        ((EditText) otp.findViewById(R.id.leave_home_edittext_otp)).setText(code);
        otp.findViewById(R.id.leave_home_btn_verify).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns and gives null when
        // nothing was started, and the refusal checks rely on that.
        return shadowOf(otp).getNextStartedActivity();
    }
}
