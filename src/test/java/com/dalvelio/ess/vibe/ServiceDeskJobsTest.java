/*
 * Drives the incident-request screen from a staff sign-in and the dashboard tile through three
 * spinners, where each choice filters the next. It then fills in a description, optionally picks a
 * file and posts. Results are read back from the stub server's state, where tickets are kept per
 * staff number under desk.tickets, and from its request log and the latest toast. select advances
 * the simulated clock and also sleeps, so work outside the main looper gets real time to finish.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceDeskJobsTest {

    private CreateServiceRequestActivity desk;
    private Spinner domain, subDomain, serviceType;

    /** Signs in, clicks the dashboard's incident-request tile and waits for the lookups. */
    @Before
    public void openTheServiceDesk() throws Exception {
        DashBoardActivityReplica dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
        Jobs.clickTile(dashboard, dashboard.getString(R.string.incident_request));
        desk = Jobs.open(Jobs.next(dashboard), CreateServiceRequestActivity.class);
        domain = desk.findViewById(R.id.spinnerDomain);
        subDomain = desk.findViewById(R.id.spinnerSubDomain);
        serviceType = desk.findViewById(R.id.spinnerServiceType);
        // Only the domain and service-type adapters are awaited here. The sub-domain list is
        // checked after a domain is chosen.
        Jobs.waitUntil(() -> domain.getAdapter() != null && serviceType.getAdapter() != null);
    }

    private static List<String> rows(Spinner spinner) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The prompt row at position 0 is included, as the lists asserted in fillTheForm
            // expect.
            rows.add(spinner.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** Selects a row and lets the cascade (its filters and the 300 ms delay) run. */
    private static void select(Spinner spinner, int row) {
        spinner.setSelection(row);
        // Five rounds give 2 s of simulated time in 400 ms steps, each long enough for a 300 ms
        // delayed post, plus 250 ms of real sleep in total.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so the helper needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /** Picks IT Services, Hardware, Printer Fault (the spinners showing only what belongs) and types a description. */
    private void fillTheForm() {
        // Each list is checked before anything is chosen from it, so a cascade that filters
        // wrongly fails at the spinner where it shows. Rows 1, 1 and 2 are IT Services, Hardware
        // and Printer Fault.
        assertEquals(Arrays.asList("Select Domain", "IT Services", "Facilities"), rows(domain));
        select(domain, 1);
        assertEquals(Arrays.asList("Select Sub-Domain", "Hardware", "Accounts and Access"), rows(subDomain));
        select(subDomain, 1);
        assertEquals(Arrays.asList("Select Service Type", "Laptop Repair", "Printer Fault"), rows(serviceType));
        select(serviceType, 2);
        ((EditText) desk.findViewById(R.id.etDescription)).setText("The printer on floor 3 jams.");
    }

    private JSONArray tickets() throws Exception {
        // optJSONArray gives null while the staff number has no tickets, and the tests read that
        // as nothing raised.
        return StubServer.state().getJSONObject("desk").getJSONObject("tickets").optJSONArray(STAFF);
    }

    private void postAndSeeTheTicketRaised() throws Exception {
        desk.findViewById(R.id.postbutton).performClick();
        Jobs.waitUntil(() -> tickets() != null);
        Jobs.waitUntil(() -> "Your service request has been raised.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open when the toast appears and is finishing after two more simulated
        // seconds, so it closes on a delay.
        assertFalse(desk.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(desk.isFinishing());
    }

    @Test
    public void aTicketIsRaisedWithTheCascadedChoices() throws Exception {
        fillTheForm();
        postAndSeeTheTicketRaised();
        JSONObject ticket = tickets().getJSONObject(0);
        // serviceTypeId and pocEpi are the values the server stored for the chosen service type.
        // No photoSize key is sent without a picked file.
        assertEquals("112", ticket.getString("serviceTypeId"));
        assertEquals("10007001", ticket.getString("pocEpi"));
        assertEquals("The printer on floor 3 jams.", ticket.getString("description"));
        assertFalse(ticket.has("photoSize"));
    }

    @Test
    public void aTicketWithAPickedFileCarriesThePhoto() throws Exception {
        // The file is picked before the form is filled, and its size, 1234, comes back as the
        // ticket's photoSize.
        Jobs.pickAFile(desk, R.id.attachDoc, 1234);
        fillTheForm();
        postAndSeeTheTicketRaised();
        assertEquals(1234, tickets().getJSONObject(0).getInt("photoSize"));
    }

    @Test
    public void anEmptyDescriptionAsksForOneAndSendsNothing() throws Exception {
        fillTheForm();
        ((EditText) desk.findViewById(R.id.etDescription)).setText("");
        desk.findViewById(R.id.postbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        // The request log shows the empty description was stopped before any ticket call.
        assertFalse(StubServer.requests().contains("TicketingSystemRequest"));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsInTheLoginScreen() throws Exception {
        // Replacing sessions with an empty object drops every session after sign-in.
        StubServer.state().put("sessions", new JSONObject());
        fillTheForm();
        desk.findViewById(R.id.postbutton).performClick();
        Jobs.waitUntil(() -> ShadowToast.showedToast(desk.getString(R.string.session_expired_message)));
        // The login is read from the application's queue of started activities rather than from
        // the screen's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // No ticket list was created for the staff number.
        assertTrue(tickets() == null);
    }
}
