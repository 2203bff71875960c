/*
 * Drives the profile screen end to end under Robolectric. Each test signs in through Jobs, opens
 * the profile, and waits on the main looper until the asynchronous loads fill the views. It then
 * clicks and types as a user would and checks the views, toasts and dialogs, and the profile that
 * StubServer keeps. Shared helpers open the screen, fill fields, pick spinner rows and read list
 * rows, so each test compares plain strings. The real-spinner property is set before each test and
 * cleared after it, so spinners report a selection only from a layout pass, which select drives by
 * idling the looper.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Entry that the update request leaves in StubServer.requests(); the validation test checks
     * that it is absent after input the form refuses.
     */
    static final String UPDATE = "qCb2X2eXDRe5XIlEuOT3dg==";

    /**
     * A phone reports a spinner's selection once, when it lays the spinner out; Robolectric's default also reports
     * it at once from setSelection, which the profile's region and city spinners (a flag consumed by the next
     * region event) can't take.
     */
    @Before
    public void spinnersReportAsOnAPhone() {
        // Set in @Before so it is in place before any test builds the profile and its spinners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersBackToTheDefault() {
        // System properties are JVM-wide, so clearing it after each test keeps it from reaching
        // other tests run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Clicks the dashboard's profile tile and starts the screen it asks for. */
    static ActivityController<ProfileInformationActivity> openProfile(DashBoardActivityReplica dashboard) throws Exception {
        // The tile click only starts an intent; Jobs.next hands it back so the test can check its
        // target class and then build the screen itself.
        Jobs.clickTile(dashboard, dashboard.getString(R.string.profile));
        Intent intent = Jobs.next(dashboard);
        assertEquals(ProfileInformationActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist on return.
        return Robolectric.buildActivity(ProfileInformationActivity.class, intent).setup();
    }

    /**
     * Sets the text directly; no key events or focus changes are simulated.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a spinner row and lets the layout pass that reports it run. */
    static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // With the real-spinner property on, setSelection alone reports nothing. Running the main
        // looper for 100 ms lets the pending layout pass deliver the selection before the caller
        // reads dependent views, such as the city rows after a region pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The rows that a spinner offers. */
    static List<String> rows(Spinner spinner) {
        // Reads each adapter item through toString, so a row is whatever the adapter holds, such
        // as a city name.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            rows.add(spinner.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** The texts of a list's rows, as shown: first and second column, then the majors when shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so no row is
            // reused and the list need not be laid out.
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.textViewColumnTwo)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.textViewColumnThree)).getText();
            // Majors are appended only when their layout is VISIBLE: the first qualification ends
            // with its two majors, while the second stops after the university.
            if (row.findViewById(R.id.linearLayoutMajor).getVisibility() == View.VISIBLE) {
                text += " | " + ((TextView) row.findViewById(R.id.textViewMajor)).getText();
            }
            rows.add(text);
        }
        return rows;
    }

    static JSONObject storedDetails() throws Exception {
        // Walks the stored state from profile to profiles to the staff id to details;
        // getJSONObject throws JSONException if any step is missing.
        return StubServer.state().getJSONObject("profile").getJSONObject("profiles").getJSONObject(STAFF).getJSONObject("details");
    }

    /** Opens the profile, waits for both loads, and opens the contact section with its update form. */
    private static ProfileInformationActivity openTheUpdateForm() throws Exception {
        ProfileInformationActivity profile = openProfile(Jobs.signIn(STAFF, STAFF_PASSWORD)).get();
        // The name view and the address edit text are each filled by one of the two loads, so both
        // must be non-empty before the form is used.
        Jobs.waitUntil(() -> text(profile, R.id.textViewName).length() > 0
                && text(profile, R.id.editTextCurrentAddress).length() > 0);
        profile.findViewById(R.id.contactInformationTop).performClick();
        // Idling lets anything the header click posted run before the caller reads the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return profile;
    }

    @Test
    public void theProfileTileShowsTheProfileWithSectionsThatOpenAndClose() throws Exception {
        ProfileInformationActivity profile = openProfile(Jobs.signIn(STAFF, STAFF_PASSWORD)).get();
        ListView family = profile.findViewById(R.id.listViewFamilyRelations);
        // The adapter may still be null before the load arrives, so it is checked first; a
        // non-empty family list marks the record as shown.
        Jobs.waitUntil(() -> family.getAdapter() != null && family.getAdapter().getCount() > 0);
        assertEquals("Sara Malik", text(profile, R.id.leave_salary_name));
        assertEquals("Assistant Manager", text(profile, R.id.leave_salary_designation));
        // Same order as the expected list below, so a mismatch points at its field by position.
        int[] fields = {R.id.textViewName, R.id.textViewEPI, R.id.textViewDesignation, R.id.textViewDateOfBirth,
                R.id.textViewDateOfJoining, R.id.textViewCNIC, R.id.textViewMaritalStatus, R.id.textViewEmployeeGroup,
                R.id.textViewLineManager, R.id.textViewAddress, R.id.textViewEmail, R.id.textViewPhoneNumber,
                R.id.textViewCity, R.id.textViewResCity};
        List<String> shown = new ArrayList<>();
        for (int id : fields) {
            shown.add(text(profile, id));
        }
        assertEquals(Arrays.asList("Sara Malik", "10001234", "Assistant Manager", "14 Mar 1990", "01 Jul 2015",
                "35202-1234567-8", "Married", "Permanent", "Omar Farooq", "House 12, Street 4, F-8, Islamabad",
                "sara.malik@mail.example", "03001234567", "FTR City 2", "Islamabad"), shown);
        assertEquals(Arrays.asList("MBA | Quaid-i-Azam University | - Finance\n- Accounting",
                "BSc | Punjab University"), rows((ListView) profile.findViewById(R.id.listViewQualification)));
        assertEquals(Arrays.asList("Spouse | Bilal Malik", "Son | Ali Malik"), rows(family));

        // Each entry is header id, body id and the body's visibility when the screen opens.
        int[][] sections = {{R.id.personalInformationTop, R.id.layPersonalInformation, View.VISIBLE},
                {R.id.contactInformationTop, R.id.layContactInformation, View.GONE},
                {R.id.qualificationTop, R.id.linerlayout_education_details, View.VISIBLE},
                {R.id.familyInformationTop, R.id.linerlayout_family_details, View.VISIBLE}};
        for (int[] section : sections) {
            View body = profile.findViewById(section[1]);
            assertEquals(section[2], body.getVisibility());
            profile.findViewById(section[0]).performClick();
            // VISIBLE is 0 and GONE is 8, so VISIBLE + GONE - s gives the other state: 0 + 8 - 0 =
            // 8 (GONE) and 0 + 8 - 8 = 0 (VISIBLE). The first click flips the body, and the second
            // flips it back.
            assertEquals(View.VISIBLE + View.GONE - section[2], body.getVisibility());
            profile.findViewById(section[0]).performClick();
            assertEquals(section[2], body.getVisibility());
        }
    }

    @Test
    public void theUpdateFormStoresTheChangeAndTheScreenShowsIt() throws Exception {
        ProfileInformationActivity profile = openTheUpdateForm();
        Spinner cities = profile.findViewById(R.id.spinnerCities);
        // The form shows the loaded id with a leading space and the mobile number without its
        // leading 0, which the stored MOBILE below still has.
        assertEquals(" 10001234", text(profile, R.id.editTextemp_epi));
        assertEquals("3001234567", text(profile, R.id.editTextMobileNumber));
        assertEquals("sara.malik@mail.example", text(profile, R.id.editTextPersonalEmail));
        // Both spinners start on row 1 and the city spinner on the saved city, read after
        // openTheUpdateForm has idled the looper.
        assertEquals(1, ((Spinner) profile.findViewById(R.id.spinnerMaritalStatus)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) profile.findViewById(R.id.spinnerRegion)).getSelectedItemPosition());
        assertEquals("FTR City 2", cities.getSelectedItem());

        type(profile, R.id.editTextCurrentAddress, "Flat 3, Block B, Gulberg, Lahore");
        type(profile, R.id.editTextPersonalEmail, "sara.m@home.example");
        select(profile, R.id.spinnerMaritalStatus, 4);
        // Picking region row 6 replaces the city rows with that region's three cities, so city row
        // 2 is the third, ITR City 3.
        select(profile, R.id.spinnerRegion, 6);
        assertEquals(Arrays.asList("ITR City 1", "ITR City 2", "ITR City 3"), rows(cities));
        select(profile, R.id.spinnerCities, 2);
        profile.findViewById(R.id.postbutton).performClick();

        // The wait covers the update's round trip and the screen showing the new city.
        Jobs.waitUntil(() -> text(profile, R.id.textViewCity).equals("ITR City 3"));
        assertEquals(profile.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        JSONObject stored = storedDetails();
        // As stored, marital row 4 is saved as "5" and shown as Separated, city row 2 of region 6
        // becomes CITY_CODE "76", and the mobile keeps its leading 0.
        assertEquals(Arrays.asList("Flat 3, Block B, Gulberg, Lahore", "sara.m@home.example", "5", "76", "03001234567"),
                Arrays.asList(stored.getString("ADDRESS"), stored.getString("PERSONAL_EMAIL"), stored.getString("MARITAL"),
                        stored.getString("CITY_CODE"), stored.getString("MOBILE")));
        assertEquals("Flat 3, Block B, Gulberg, Lahore", text(profile, R.id.textViewAddress));
        assertEquals("sara.m@home.example", text(profile, R.id.textViewEmail));
        assertEquals("Separated", text(profile, R.id.textViewMaritalStatus));
    }

    @Test
    public void anEmptyAddressOrAnInvalidEmailShowsItsMessageAndSendsNothing() throws Exception {
        ProfileInformationActivity profile = openTheUpdateForm();
        // The empty address is checked first and raises its own toast; the address is then
        // refilled so the next click reaches the email check.
        type(profile, R.id.editTextCurrentAddress, "");
        profile.findViewById(R.id.postbutton).performClick();
        assertEquals(profile.getString(R.string.please_enter_requird_information), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.editTextCurrentAddress, "Flat 3, Block B, Gulberg, Lahore");
        type(profile, R.id.editTextPersonalEmail, "sara.m@home");
        profile.findViewById(R.id.postbutton).performClick();
        assertEquals(profile.getString(R.string.please_enter_a_valid_email), ShadowToast.getTextOfLatestToast());
        // Idles 500 ms so any request the clicks had queued would reach StubServer before its
        // request log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(StubServer.requests().contains(UPDATE));
    }

    @Test
    public void anUpdateTheServerRefusesShowsFailedToUpdate() throws Exception {
        ProfileInformationActivity profile = openTheUpdateForm();
        // Jobs.forget runs after the form is open, so only the update meets a server that no
        // longer knows the employee.
        Jobs.forget(STAFF);
        profile.findViewById(R.id.postbutton).performClick();
        Jobs.waitUntil(() -> profile.getString(R.string.failed_to_update).equals(ShadowToast.getTextOfLatestToast()));
        // The stored address is still the loaded one, so the refused update changed nothing.
        assertEquals("House 12, Street 4, F-8, Islamabad", storedDetails().getString("ADDRESS"));
    }

    @Test
    public void theLoadedRecordGoesToNoLog() throws Exception {
        ProfileInformationActivity profile = openProfile(Jobs.signIn(STAFF, STAFF_PASSWORD)).get();
        ListView family = profile.findViewById(R.id.listViewFamilyRelations);
        // The wait ends once the family list has rows, after the record has been parsed and shown.
        Jobs.waitUntil(() -> family.getAdapter() != null && family.getAdapter().getCount() > 0);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Neither the textViewCNIC value nor a family member's name may appear in any
            // ShadowLog message; String.valueOf handles a null message.
            assertFalse(String.valueOf(item.msg).contains("35202-1234567-8") || String.valueOf(item.msg).contains("Bilal"));
        }
    }

    @Test
    public void aRefreshAfterTheSessionEndedKeepsTheProfileShown() throws Exception {
        ProfileInformationActivity profile = openTheUpdateForm();
        Jobs.forget(STAFF);
        profile.findViewById(R.id.imageViewRefresh).performClick();
        // Keeping this dialog lets the wait end when the refresh's own dialog closes, not a later
        // one.
        Dialog loading = ShadowDialog.getLatestDialog();
        Jobs.waitUntil(() -> !loading.isShowing());
        // The name shown before the refresh is still there after the failed reload.
        assertEquals("Sara Malik", text(profile, R.id.textViewName));
    }

    @Test
    public void leavingAndComingBackWhileTheProfileLoadsLeavesNoLoadingDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        ActivityController<ProfileInformationActivity> profile;
        synchronized (StubServer.class) { // the stand-in answers once the user is back
            profile = openProfile(dashboard);
            // A full leave-and-return cycle while the load is still unanswered.
            profile.pause().stop().restart().resume();
        }
        Jobs.waitUntil(() -> text(profile.get(), R.id.textViewName).length() > 0);
        // Every dialog shown during the test is checked, so a ProgressDialog left showing by
        // either the first or the resumed start fails it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void aSavedCityInTheFirstRegionLetsTheUserChangeTheRegion() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Sets the saved city before the profile opens, so the load starts from a city in the
        // first region.
        storedDetails().put("CITY_CODE", "2");
        ProfileInformationActivity profile;
        synchronized (StubServer.class) { // the user opens the contact section before the profile arrives
            profile = openProfile(dashboard).get();
            profile.findViewById(R.id.contactInformationTop).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Spinner cities = profile.findViewById(R.id.spinnerCities);
        Jobs.waitUntil(() -> "CTR City 2".equals(cities.getSelectedItem()));
        // The user's own region pick must still refill the cities: the list must hold row 6's
        // three cities, not those of the first region.
        select(profile, R.id.spinnerRegion, 6);
        assertEquals(Arrays.asList("ITR City 1", "ITR City 2", "ITR City 3"), rows(cities));
    }

    @Test
    public void anEmployeeTheServerNoLongerKnowsGetsTheSessionExpiredDialog() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        // Forgetting the employee before the screen opens makes its first load fail, which the
        // screen answers with the session-expired AlertDialog.
        Jobs.forget(STAFF);
        ProfileInformationActivity profile = openProfile(dashboard).get();
        Jobs.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Reads the text from android.R.id.message, the message view of a standard AlertDialog.
        assertEquals(profile.getString(R.string.session_expired_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
