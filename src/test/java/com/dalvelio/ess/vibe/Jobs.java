package com.dalvelio.ess.vibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import org.robolectric.Robolectric;

/** What the job tests share: the seeded people, a sign-in through the login screen, and waiting for the app. */
public final class Jobs {

    /** The seeded staff member and the line manager who approves their requests (stubs/server/data.json). */
    public static final String STAFF = "10001234", STAFF_PASSWORD = "staff-pass";
    public static final String MANAGER = "10005678", MANAGER_PASSWORD = "manager-pass";

    private Jobs() {
    }

    /** Starts the server stand-in with its seeded state. */
    public static void serverWithSeededState() {
        StubServer.start();
        StubServer.reset();
    }

    /** Something the test waits to see. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (15 s at most). */
    public static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the app did not get there in 15 s");
    }

    /** Types the id and password into the login screen and clicks Sign in. */
    public static void typeAndSignIn(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.leave_home_edittext_username)).setText(id);
        ((EditText) login.findViewById(R.id.leave_home_edittext_password)).setText(password);
        login.findViewById(R.id.leave_home_btn_sigin).performClick();
    }

    /** Signs in through the login screen and returns the dashboard that it opens. */
    public static DashBoardActivityReplica signIn(String id, String password) throws Exception {
        serverWithSeededState();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndSignIn(login, id, password);
        Intent dashboard = next(login);
        assertEquals(DashBoardActivityReplica.class.getName(), dashboard.getComponent().getClassName());
        return Robolectric.buildActivity(DashBoardActivityReplica.class, dashboard).setup().get();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent next(Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as Android would. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
