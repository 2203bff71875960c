/*
 * Exercises the sign-in screen under Robolectric. Before each test StubServer gets its seeded
 * state and a fresh LoginActivity is built, and each test then types, clicks and reads that
 * activity or the screen it starts. The checks cover the dashboard and push token after a good
 * sign-in, the server's and the screen's error texts, the password eye toggle, the privacy link,
 * and a fingerprint sign-in that uses credentials kept from an earlier typed sign-in.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import com.dalvelio.ess.vibe.setting.Utils;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private LoginActivity login;

    @Before
    public void openLogin() throws Exception {
        // The stub is seeded before the activity is built, since every test works against that
        // state.
        Jobs.serverWithSeededState();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signInOpensTheDashboardWithTheNameAndRegistersThePushToken() throws Exception {
        Jobs.typeAndSignIn(login, STAFF, STAFF_PASSWORD);
        DashBoardActivityReplica dashboard = Jobs.open(Jobs.next(login), DashBoardActivityReplica.class);
        assertEquals("Sara Malik", ((TextView) dashboard.findViewById(R.id.leave_salary_name)).getText().toString());
        // The device entry may appear after the dashboard opens, so the test waits for it before
        // comparing the token.
        Jobs.waitUntil(() -> StubServer.state().getJSONObject("devices").has(STAFF));
        assertEquals(Utils.getFirebaseToken(dashboard), StubServer.state().getJSONObject("devices").getString(STAFF));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Jobs.typeAndSignIn(login, STAFF, "not-the-password");
        TextView error = login.findViewById(R.id.leave_home_text_error);
        // The error text is filled from the server's answer, so the test waits until it is
        // non-empty.
        Jobs.waitUntil(() -> error.getText().length() > 0);
        assertEquals("The password is wrong.", error.getText().toString());
        // No started activity and no finishing mean the user is still on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldAsksForBothAndSendsNothing() throws Exception {
        Jobs.typeAndSignIn(login, STAFF, "");
        assertEquals(login.getString(R.string.please_enter_username_and_pwd),
                ((TextView) login.findViewById(R.id.leave_home_text_error)).getText().toString());
        // The empty username case is tried after the empty password case, and the request log must
        // stay empty after both.
        Jobs.typeAndSignIn(login, "", STAFF_PASSWORD);
        // Idling first lets any posted work run, so an empty request log means nothing was sent.
        ShadowLooper.idleMainLooper();
        assertTrue(StubServer.requests().isEmpty());
    }

    @Test
    public void theEyeIconShowsAndHidesThePassword() throws Exception {
        EditText password = login.findViewById(R.id.leave_home_edittext_password);
        ImageView eye = login.findViewById(R.id.iv_show_hide);
        // Each click flips the state: the first shows the password with the visibility-off icon,
        // and the second masks it again with the visibility icon.
        eye.performClick();
        assertFalse(isMasked(password));
        assertEquals(R.drawable.ic_visibility_off_black_24dp, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(isMasked(password));
        assertEquals(R.drawable.ic_visibility_black_24dp, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    private static boolean isMasked(EditText field) {
        // Compares only the class and variation bits, so other flags do not matter. The text class
        // with the password variation counts as masked, and anything else counts as shown.
        return (field.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION))
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Test
    public void thePrivacyLinkOpensThePolicy() throws Exception {
        login.findViewById(R.id.txtPrivacyPolicy).performClick();
        PrivacyPolicyActivity policy = Jobs.open(Jobs.next(login), PrivacyPolicyActivity.class);
        // Takes the first child of the content view's first child, which must be a TextView. More
        // than 100 characters shows the policy text was set.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(text.isShown());
        assertTrue(text.getText().length() > 100);
    }

    @Test
    public void aFingerSignsInWithTheKeptCredentialsAfterOneSignIn() throws Exception {
        AndroidKeyStoreStandIn.install();
        enrolAFinger(login);

        // before any sign-in: the first click sets the sensor up, the next asks for a sign-in first
        login.findViewById(R.id.btnSignInFaceIdorTouchId).performClick();
        login.findViewById(R.id.btnSignInFaceIdorTouchId).performClick();
        assertEquals("Please login at least once in order to use fingerprint", ShadowToast.getTextOfLatestToast());

        Jobs.typeAndSignIn(login, STAFF, STAFF_PASSWORD);
        Jobs.next(login);

        // A second LoginActivity plays the user returning later and must find the credentials kept
        // by the typed sign-in above.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowFingerprintManager fingerprints = enrolAFinger(again);
        again.findViewById(R.id.btnSignInFaceIdorTouchId).performClick();
        // Two clicks as before; now that a sign-in has been done, the second click shows the
        // fragment tagged myFragment instead of the toast.
        again.findViewById(R.id.btnSignInFaceIdorTouchId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(again.getFragmentManager().findFragmentByTag("myFragment"));
        fingerprints.authenticationSucceeds();
        // Looper time moves on two seconds so any delayed sign-in work runs before the next intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent dashboard = Jobs.next(again);
        assertEquals(DashBoardActivityReplica.class.getName(), dashboard.getComponent().getClassName());
        // The sessions object must hold two entries after the typed sign-in and the finger
        // sign-in.
        assertEquals(2, StubServer.state().getJSONObject("sessions").length());
    }

    /** A secure keyguard and an enrolled finger, as the phone's settings would give the activity. */
    private static ShadowFingerprintManager enrolAFinger(LoginActivity activity) {
        shadowOf(activity.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // One enrolled finger on detected hardware. The shadow is returned so the test can report
        // a successful scan.
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }
}
