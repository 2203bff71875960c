/*
 * Runs the medical features under Robolectric against StubServer after a fresh sign-in in @Before:
 * medical reports, OPD slips for dependents, and referral letters, each opened from its dashboard
 * tile. Tests act through views and dialogs, then check on-screen text, started intents, toasts,
 * and the JSON state and request log the stub keeps. RecyclerView reads go through rows and row,
 * which wait for layout and scrolling. Spinner choices go through pick and items, which read each
 * drop-down row's textViewDependents text. Lifecycle tests drive an ActivityController to pause,
 * resume or restart a screen, and one holds AsyncTask work back until after a resume.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.alert;
import static com.dalvelio.ess.vibe.Jobs.message;
import static com.dalvelio.ess.vibe.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Medical reports, OPD slips for dependents and referral letters, each from its dashboard tile. */
@RunWith(RobolectricTestRunner.class)
public class MedicalJobsTest {

    private DashBoardActivityReplica dashboard;

    @Before
    public void signIn() throws Exception {
        dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
    }

    // Medical reports

    @Test
    public void reportsListNewestFirstAndARowOpensTheReport() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.medical_report));
        MedicalReportsActivity reports = Jobs.open(Jobs.next(dashboard), MedicalReportsActivity.class);
        RecyclerView list = reports.findViewById(R.id.rvMedicalReports);
        // rows returns 0 until the list has laid out children, so this waits for both items to be
        // drawn, not just loaded.
        Jobs.waitUntil(() -> rows(list) == 2);
        assertEquals("Total records: 2", text(reports, R.id.tvTotalReport));
        View row = row(list, 0);
        // The first row holds Sara Malik's slip OPD-6988 dated 03.11.2026, and Ali Bilal's report
        // follows it.
        assertEquals(Arrays.asList("Sara Malik", "OPD-6988", "03.11.2026"),
                Arrays.asList(text(row, R.id.patientName), text(row, R.id.tvSlipNo), text(row, R.id.reportDate)));
        assertEquals("Ali Bilal", text(row(list, 1), R.id.patientName));

        // A tap starts a view intent for the report and shows a download toast.
        row.performClick();
        Intent view = Jobs.next(reports);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The query carries the EPI, the patient name with its space encoded as %20, the report
        // date, the slip number and the EN value.
        assertEquals("https://medical.example/emedical/ReportViewer.aspx?EPI=10001234&PN=Sara%20Malik&RD=03.11.2026"
                + "&SN=OPD-6988&EN=Sara%20Malik", view.getData().toString());
        assertEquals("Your report will be downloaded shortly.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsForAnEmployeeTheServerNoLongerKnowsShowTheSessionExpiredDialog() throws Exception {
        // The employee is forgotten before the tile is clicked, so the reports screen's first load
        // meets it.
        Jobs.forget(STAFF);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.medical_report));
        Jobs.open(Jobs.next(dashboard), MedicalReportsActivity.class);
        assertSessionExpired();
    }

    // OPD slips

    @Test
    public void slipForADependentWithoutOneIsGeneratedAndShowsOnTheList() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.opd_slip));
        ActivityController<DependentsActivity> screen =
                Robolectric.buildActivity(DependentsActivity.class, Jobs.next(dashboard)).setup();
        DependentsActivity dependents = screen.get();
        RecyclerView list = dependents.findViewById(R.id.rvDependents);
        Jobs.waitUntil(() -> rows(list) == 4);
        assertEquals("Total records: 4", text(dependents, R.id.tvTotalDependents));
        View hina = row(list, 0);
        View ali = row(list, 1);
        assertEquals(Arrays.asList("Hina Bilal", "Daughter"), Arrays.asList(text(hina, R.id.patientName), text(hina, R.id.relation)));
        // Hina's row hides the slip line because she has no slip yet, while Ali's row shows his
        // existing one.
        assertEquals(View.GONE, hina.findViewById(R.id.tvSlipAlreadyGenerated).getVisibility());
        assertEquals("Slip No. OPD-7001", text(ali, R.id.tvSlipAlreadyGenerated));

        ali.performClick();
        // A dependent who already has a slip gets a notice, closed with its neutral button, and no
        // new slip.
        assertEquals("Ali Bilal! Your OPD slip is already generated. Slip No. is OPD-7001", dialogMessage());
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        hina.performClick();
        assertEquals("Are you sure you want to generate OPD slip for Hina Bilal?", dialogMessage());
        // Confirming for Hina starts the slip screen.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No GenerateOPDSlip request is logged when the confirmation returns; the new slip appears
        // only after OPDSlipActivity opens.
        assertFalse(StubServer.requests().contains("GenerateOPDSlip"));
        OPDSlipActivity slip = Jobs.open(Jobs.next(dependents), OPDSlipActivity.class);
        // The list screen is paused and stopped, as it would be when covered by the slip screen,
        // so it can be restarted below.
        screen.pause().stop();
        RecyclerView slipRows = slip.findViewById(R.id.rvOPDSlip);
        Jobs.waitUntil(() -> rows(slipRows) > 0);
        // The first slip row pairs the Slip Number label with the new OPD-7002, and the second row
        // holds the patient.
        assertEquals(Arrays.asList("Slip Number", "OPD-7002"),
                Arrays.asList(text(row(slipRows, 0), R.id.tvLabel), text(row(slipRows, 0), R.id.tvValue)));
        assertEquals("Hina Bilal", text(row(slipRows, 1), R.id.tvValue));
        // The stub now stores OPD-7002 on dependent 04, which is Hina's entry.
        assertEquals("OPD-7002", dependent("04").getString("SLIP_NO"));

        slip.finish();
        // Restarting the list screen makes it load again, and Hina's row now shows her slip.
        screen.restart().start().resume();
        Jobs.waitUntil(() -> rows(list) == 4);
        assertEquals("Slip No. OPD-7002", text(row(list, 0), R.id.tvSlipAlreadyGenerated));
    }

    @Test
    public void dependentsResumedWhileTheyLoadShowOnceWithNoWaitDialogLeft() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.opd_slip));
        Intent opd = Jobs.next(dashboard);
        List<Runnable> loads = new ArrayList<>();
        // Each AsyncTask is collected in loads instead of running, so the resume below happens
        // while the first load is still pending.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<DependentsActivity> screen = Robolectric.buildActivity(DependentsActivity.class, opd).setup();
        // A pause and resume while the load is held must neither list the dependents twice nor
        // leave the wait dialog up.
        screen.pause().resume();
        // The held tasks run now, in order, on the serial executor.
        loads.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        RecyclerView list = screen.get().findViewById(R.id.rvDependents);
        // Waits for four rows with no dialog still showing, and the total of 4 checked next shows
        // the rows were not added twice.
        Jobs.waitUntil(() -> rows(list) == 4 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals("Total records: 4", text(screen.get(), R.id.tvTotalDependents));
    }

    @Test
    public void dependentsOfflineOpenTheWifiPickerOnceNotOnTheReturnFromIt() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.opd_slip));
        Intent opd = Jobs.next(dashboard);
        // With no active network the screen starts as if offline.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<DependentsActivity> screen = Robolectric.buildActivity(DependentsActivity.class, opd).setup();
        // getNextStartedActivity removes the intent it returns, so the later check sees only
        // activities started after this one.
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(screen.get()).getNextStartedActivity().getAction());
        // The full stop-and-return cycle matches coming back from the Wi-Fi picker, and it must
        // not open the picker again.
        screen.pause().stop().restart().start().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void dependentsForAnEmployeeTheServerNoLongerKnowsShowTheSessionExpiredDialog() throws Exception {
        Jobs.forget(STAFF);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.opd_slip));
        Jobs.open(Jobs.next(dashboard), DependentsActivity.class);
        assertSessionExpired();
    }

    @Test
    public void slipAskedAfterTheServerForgotTheEmployeeShowsTheSessionExpiredDialog() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.opd_slip));
        DependentsActivity dependents = Jobs.open(Jobs.next(dashboard), DependentsActivity.class);
        RecyclerView list = dependents.findViewById(R.id.rvDependents);
        Jobs.waitUntil(() -> rows(list) == 4);
        // The employee is forgotten only after the list has loaded, so the slip screen is the
        // first to meet it.
        Jobs.forget(STAFF);
        row(list, 0).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.open(Jobs.next(dependents), OPDSlipActivity.class);
        assertSessionExpired();
    }

    // Referral letter

    @Test
    public void referralWithEveryChoiceIsStoredAndTheScreenCloses() throws Exception {
        CreateReferralActivity referral = openReferral();
        pick(referral, R.id.spinnerPatientName, "Hina Bilal");
        pick(referral, R.id.spinnerReferralType, "OPD");
        pick(referral, R.id.spinnerZone, "North");
        // After a zone is chosen, the hospital spinner drops back to its placeholder while the
        // city spinner refills with its placeholder and the zone's cities.
        Spinner city = referral.findViewById(R.id.spinnerCity);
        Spinner hospital = referral.findViewById(R.id.spinnerHospital);
        Jobs.waitUntil(() -> hospital.getCount() == 1);
        assertEquals(Arrays.asList("Select hospital"), items(hospital));
        Jobs.waitUntil(() -> city.getCount() > 0 && items(city).get(0).equals("Select city"));
        assertEquals(Arrays.asList("Select city", "Abbottabad", "Islamabad"), items(city));
        pick(referral, R.id.spinnerCity, "Islamabad");
        // Choosing a city loads its hospitals, so the test waits until one of them is listed.
        Jobs.waitUntil(() -> items(hospital).contains("Capital Care Hospital"));
        assertEquals(Arrays.asList("Select hospital", "Capital Care Hospital", "Margalla Heart Centre"), items(hospital));
        pick(referral, R.id.spinnerHospital, "Margalla Heart Centre");
        pick(referral, R.id.spinnerSpeciality, "Cardiology");
        pick(referral, R.id.spinnerAilmentType, "Chest pain");

        referral.findViewById(R.id.postbutton).performClick();
        // Success shows only as this toast, so the test waits for its exact text.
        Jobs.waitUntil(() -> "You request is successfully submitted, please check your email".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray referrals = StubServer.state().getJSONObject("medical").getJSONArray("referrals");
        JSONObject stored = referrals.getJSONObject(referrals.length() - 1);
        // The newest stored referral's fields are joined into one string: EPI 10001234, dependent
        // 04 for Hina, the hospital, speciality and ailment codes, request type 1 and the mobile
        // number.
        assertEquals("10001234 04 H-1012 SP-01 AI-01 1 03001234567", stored.getString("epi") + " " + stored.getString("depCode") + " "
                + stored.getString("hospCode") + " " + stored.getString("spCode") + " " + stored.getString("aiCode")
                + " " + stored.getString("reqType") + " " + stored.getString("mobileNumber"));
        // The stub's outbox for the employee's address holds exactly this one message, naming the
        // patient and the hospital.
        assertEquals(Arrays.asList("Your referral request for Hina Bilal to Margalla Heart Centre is in process."),
                StubServer.outbox("sara.malik@ess.example"));
        // Two seconds of looper time pass before the check, letting any delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(referral.isFinishing());
    }

    @Test
    public void referralWithASpinnerOnItsPlaceholderAsksForItAndSendsNothing() throws Exception {
        CreateReferralActivity referral = openReferral();
        pick(referral, R.id.spinnerPatientName, "Hina Bilal");
        // With IPD chosen and the zone still on its placeholder, submit stops at the region toast
        // before any MedicalRequest is logged.
        pick(referral, R.id.spinnerReferralType, "IPD");
        referral.findViewById(R.id.postbutton).performClick();
        assertEquals("Please select region", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.requests().contains("MedicalRequest"));
    }

    @Test
    public void referralForAPatientWithOneInProcessShowsWhyNotAndStays() throws Exception {
        CreateReferralActivity referral = openReferral();
        pick(referral, R.id.spinnerPatientName, "Ali Bilal");
        pick(referral, R.id.spinnerReferralType, "OPD");
        pick(referral, R.id.spinnerZone, "Central");
        pick(referral, R.id.spinnerCity, "Lahore");
        Spinner hospital = referral.findViewById(R.id.spinnerHospital);
        Jobs.waitUntil(() -> items(hospital).contains("Services Hospital"));
        pick(referral, R.id.spinnerHospital, "Services Hospital");
        pick(referral, R.id.spinnerSpeciality, "Paediatrics");
        pick(referral, R.id.spinnerAilmentType, "Fever");
        referral.findViewById(R.id.postbutton).performClick();
        Jobs.waitUntil(() -> "A referral request for Ali Bilal is already in process.".equals(ShadowToast.getTextOfLatestToast()));
        // The same two seconds as after a successful submit pass, yet this screen must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(referral.isFinishing());
        // The referrals array still holds one entry, so the refused request was not stored.
        assertEquals(1, StubServer.state().getJSONObject("medical").getJSONArray("referrals").length());
    }

    @Test
    public void referralForAnEmployeeTheServerNoLongerKnowsShowsTheSessionExpiredDialog() throws Exception {
        Jobs.forget(STAFF);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.generate_referral_letter));
        Jobs.open(Jobs.next(dashboard), CreateReferralActivity.class);
        assertSessionExpired();
    }

    // helpers

    /** The referral screen from its tile, once both lookups have filled its spinners. */
    private CreateReferralActivity openReferral() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.generate_referral_letter));
        CreateReferralActivity referral = Jobs.open(Jobs.next(dashboard), CreateReferralActivity.class);
        Spinner patient = referral.findViewById(R.id.spinnerPatientName);
        Spinner ailment = referral.findViewById(R.id.spinnerAilmentType);
        // Five patient entries and an ailment adapter mark both lookups as finished, and the tests
        // pick from these spinners at once.
        Jobs.waitUntil(() -> patient.getCount() == 5 && ailment.getAdapter() != null);
        return referral;
    }

    /** Chooses the item with that text, as a user's tap in the drop-down does, and lets the screen react. */
    private static void pick(Activity activity, int spinnerId, String text) throws Exception {
        Spinner spinner = activity.findViewById(spinnerId);
        int position = items(spinner).indexOf(text);
        // Fails with the visible choices when the text is missing, instead of selecting position
        // -1.
        if (position < 0) {
            fail(text + " is not among " + items(spinner));
        }
        spinner.setSelection(position);
        // 400 ms of looper time let the selection listener and any delayed refills run, as after a
        // real tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Jobs.waitUntil(() -> spinner.getSelectedItemPosition() == position);
    }

    /** The texts that a spinner's drop-down shows. */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        SpinnerAdapter adapter = spinner.getAdapter();
        // A null adapter gives an empty list. Each item is read from a fresh drop-down view by
        // textViewDependents, so every spinner's rows must carry that id.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(text(adapter.getDropDownView(i, null, spinner), R.id.textViewDependents));
        }
        return items;
    }

    /** The number of rows once they are laid out. */
    private static int rows(RecyclerView list) {
        // The adapter count is used only once children are laid out, and 0 is returned before
        // that, which keeps waits from passing on data not yet drawn.
        return list.getChildCount() > 0 ? list.getAdapter().getItemCount() : 0;
    }

    /** The row at that position, scrolled into view as the user would. */
    private static View row(RecyclerView list, int position) throws Exception {
        // The view holder exists only once the list has laid out that position after the scroll,
        // so the test waits for it.
        list.scrollToPosition(position);
        Jobs.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is no longer showing, and the cast fails if it is not an
        // AlertDialog.
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The message of the latest dialog, which must be a showing AlertDialog. */
    private static String dialogMessage() {
        return message(latestDialog());
    }

    private static void assertSessionExpired() throws Exception {
        // alert() from Jobs is called first, then the latest dialog's message is compared with the
        // literal expected text.
        alert();
        assertEquals("Your session has expired. Please log in again.", dialogMessage());
    }

    private static JSONObject dependent(String objectId) throws Exception {
        // Searches the staff member's dependents in the stub by OBJECT_ID, and the test fails when
        // none matches.
        JSONArray dependents = StubServer.state().getJSONObject("medical").getJSONObject(STAFF).getJSONArray("dependents");
        for (int i = 0; i < dependents.length(); i++) {
            if (dependents.getJSONObject(i).getString("OBJECT_ID").equals(objectId)) {
                return dependents.getJSONObject(i);
            }
        }
        throw new AssertionError("no dependent " + objectId);
    }
}
