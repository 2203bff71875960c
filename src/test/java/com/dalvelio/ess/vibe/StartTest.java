/*
 * Checks that the splash screen goes on to the login screen in each case: no update offered, a
 * failed update check, only the flexible flow allowed, or an update flow that fails to start. The
 * AppUpdateManager test hooks set the outcome before the splash is built, and noUpdate clears them
 * after each test.
 */
package com.dalvelio.ess.vibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Looper;
import android.widget.Button;
import com.dalvelio.ess.R;
import com.google.android.play.core.appupdate.AppUpdateManager;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void noUpdate() {
        // The hooks are set through static calls, so without this reset an outcome set by one test
        // would leak into the next.
        AppUpdateManager.resetForTest();
    }

    @Test
    public void launcherReachesTheLoginScreenWithItsFields() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three simulated seconds let the splash's timer fire before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The login is built from the intent the splash started, so it receives that intent's
        // extras as it would in the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.leave_home_edittext_username).isShown());
        assertTrue(login.findViewById(R.id.leave_home_edittext_password).isShown());
        Button signIn = login.findViewById(R.id.leave_home_btn_sigin);
        assertTrue(signIn.isShown());
        // A non-empty label shows that the sign-in button's text was resolved.
        assertTrue(signIn.getText().length() > 0);
    }

    @Test
    public void aFailedUpdateCheckStillLeadsToTheLogin() {
        AppUpdateManager.setUpdateCheckFailureForTest(new Exception("the Play Store can't be reached"));
        assertTheSplashLeadsToTheLogin();
    }

    @Test
    public void anUpdateThatAllowsOnlyTheFlexibleFlowStillLeadsToTheLogin() {
        AppUpdateManager.setUpdateAvailabilityForTest(2);
        AppUpdateManager.setAllowedUpdateTypesForTest(0);
        assertTheSplashLeadsToTheLogin();
    }

    @Test
    public void anUpdateFlowThatCannotStartStillLeadsToTheLogin() {
        AppUpdateManager.setUpdateAvailabilityForTest(2);
        AppUpdateManager.setUpdateFlowFailureForTest(new IntentSender.SendIntentException("no update screen"));
        assertTheSplashLeadsToTheLogin();
    }

    /** Launches the splash, lets its timer run, and checks that it started the login. */
    private static void assertTheSplashLeadsToTheLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // A message here gives a clearer failure than the null dereference on the next line.
        assertNotNull("the splash started nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
