/*
 * Robolectric tests of the edit-profile screen. Before each test the staff user signs in and the
 * profile opens through ProfileJobsTest.openProfile. The test waits for the name to load, clicks
 * the edit icon and launches the edit screen, and then pauses and stops the profile as if it were
 * covered. It waits until the form shows its loaded values. Fields are changed with
 * ProfileJobsTest's type and select helpers. The results are read from the server's stored details
 * and from the profile after it is restarted. The spinner system property is set before each test
 * and cleared after it.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.text;
import static com.dalvelio.ess.vibe.ProfileJobsTest.select;
import static com.dalvelio.ess.vibe.ProfileJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileJobsTest {

    /**
     * A controller rather than an activity, so the profile can be stopped and later restarted and
     * resumed, as when the user comes back from editing.
     */
    private ActivityController<ProfileInformationActivity> profile;
    private EditProfileActivity edit;

    /** Opens the profile from the dashboard, clicks its edit icon and waits for the edit screen's current values. */
    @Before
    public void openTheEditScreen() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as ProfileJobsTest says
        profile = ProfileJobsTest.openProfile(Jobs.signIn(STAFF, STAFF_PASSWORD));
        // The profile loads in the background. A non-empty name shows the load has finished, and
        // edit opens only after that.
        Jobs.waitUntil(() -> text(profile.get(), R.id.textViewName).length() > 0);
        profile.get().findViewById(R.id.ivEdit).performClick();
        edit = Jobs.open(Jobs.next(profile.get()), EditProfileActivity.class);
        profile.pause().stop();
        // The cities row turning visible is the sign that the loaded values have filled the form.
        Jobs.waitUntil(() -> edit.findViewById(R.id.cities_linearlayout).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @After
    public void spinnersBackToTheDefault() {
        // System properties are JVM-wide, so the setting is cleared to keep it out of other test
        // classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void theEditScreenLoadsSubmitsAndTheProfileShowsTheChange() throws Exception {
        assertEquals(Arrays.asList("House 12, Street 4, F-8, Islamabad", "3001234567", "sara.malik@mail.example"),
                Arrays.asList(text(edit, R.id.editTextCurrentAddress), text(edit, R.id.editTextMobileNumber),
                        text(edit, R.id.editTextPersonalEmail)));
        assertEquals("Married", ((Spinner) edit.findViewById(R.id.spinnerMaritalStatus)).getSelectedItem());
        assertEquals("FTR", ((Spinner) edit.findViewById(R.id.spinnerRegion)).getSelectedItem());
        assertEquals("FTR City 2", ((Spinner) edit.findViewById(R.id.spinnerCities)).getSelectedItem());

        type(edit, R.id.editTextCurrentAddress, "12 Canal Road, Sialkot");
        type(edit, R.id.editTextPersonalEmail, "sara@family.example");
        select(edit, R.id.spinnerMaritalStatus, 0);
        // Region position 17 gives the three STR cities. Choosing city index 1 then stores
        // CITY_CODE "254", and marital position 0 stores "0", which the profile later shows as
        // "Single".
        select(edit, R.id.spinnerRegion, 17);
        assertEquals(Arrays.asList("STR City 1", "STR City 2", "STR City 3"),
                ProfileJobsTest.rows((Spinner) edit.findViewById(R.id.spinnerCities)));
        select(edit, R.id.spinnerCities, 1);
        edit.findViewById(R.id.postbutton).performClick();

        // The screen finishing is the sign that the update request succeeded.
        Jobs.waitUntil(edit::isFinishing);
        assertEquals(edit.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject stored = ProfileJobsTest.storedDetails();
        assertEquals(Arrays.asList("12 Canal Road, Sialkot", "sara@family.example", "0", "254"),
                Arrays.asList(stored.getString("ADDRESS"), stored.getString("PERSONAL_EMAIL"),
                        stored.getString("MARITAL"), stored.getString("CITY_CODE")));

        profile.restart().resume();
        // The profile reloads in the background after the restart, so the test waits for the new
        // city before checking the other fields.
        Jobs.waitUntil(() -> text(profile.get(), R.id.textViewCity).equals("STR City 2"));
        assertEquals(Arrays.asList("12 Canal Road, Sialkot", "sara@family.example", "Single"),
                Arrays.asList(text(profile.get(), R.id.textViewAddress), text(profile.get(), R.id.textViewEmail),
                        text(profile.get(), R.id.textViewMaritalStatus)));
    }

    @Test
    public void aCityInTheFirstRegionLetsTheUserChangeTheRegion() throws Exception {
        // storedDetails gives the server's live record, so this put changes what the next edit
        // screen loads.
        ProfileJobsTest.storedDetails().put("CITY_CODE", "2");
        // The current edit screen is closed and the profile restarted, so a fresh edit screen
        // reads the changed code.
        edit.finish();
        profile.restart().resume();
        // The new screen is opened and idled while this lock is held, so its empty form is laid
        // out before the reply arrives.
        synchronized (StubServer.class) { // the form shows before its values arrive
            profile.get().findViewById(R.id.ivEdit).performClick();
            edit = Jobs.open(Jobs.next(profile.get()), EditProfileActivity.class);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Spinner cities = edit.findViewById(R.id.spinnerCities);
        Jobs.waitUntil(() -> "CTR City 2".equals(cities.getSelectedItem()));
        // Changing the region afterwards replaces the cities with the three STR cities.
        select(edit, R.id.spinnerRegion, 17);
        assertEquals(Arrays.asList("STR City 1", "STR City 2", "STR City 3"), ProfileJobsTest.rows(cities));
    }

    @Test
    public void anEmptyAddressOrAnInvalidEmailShowsItsMessageAndSendsNothing() throws Exception {
        type(edit, R.id.editTextCurrentAddress, "");
        edit.findViewById(R.id.postbutton).performClick();
        assertEquals(edit.getString(R.string.please_enter_requird_information), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.editTextCurrentAddress, "12 Canal Road, Sialkot");
        // An address is given this time, so the email check is reached. The domain has no dot and
        // is refused.
        type(edit, R.id.editTextPersonalEmail, "sara@family-example");
        edit.findViewById(R.id.postbutton).performClick();
        assertEquals(edit.getString(R.string.please_enter_a_valid_email), ShadowToast.getTextOfLatestToast());
        // Idling 500 ms means a request that had been sent would appear in the server's log before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(StubServer.requests().contains(ProfileJobsTest.UPDATE));
        assertFalse(edit.isFinishing());
    }
}
