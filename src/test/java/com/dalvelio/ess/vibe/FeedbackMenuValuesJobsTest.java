/*
 * Robolectric tests of four kinds of screen reached from the staff dashboard. The feedback form
 * mails the remarks to the feedback address, refuses empty remarks, shows the session-expired
 * dialog when the server no longer knows the user, and keeps the text when offline. Today's menu
 * has a timed slideshow that stops when the screen is destroyed, and a menu list. The corporate
 * values screen has tabs and a two-page pager. Two web screens load given URLs. statements and
 * shownPage read the pager by selecting each page and finding the child view scrolled into place.
 */
package com.dalvelio.ess.vibe;

import static com.dalvelio.ess.vibe.Jobs.STAFF;
import static com.dalvelio.ess.vibe.Jobs.STAFF_PASSWORD;
import static com.dalvelio.ess.vibe.Jobs.dialogMessage;
import static com.dalvelio.ess.vibe.Jobs.text;
import static com.dalvelio.ess.vibe.TravelJobsTest.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMenuValuesJobsTest {

    private DashBoardActivityReplica dashboard;

    @Before
    public void signIn() throws Exception {
        dashboard = Jobs.signIn(STAFF, STAFF_PASSWORD);
    }

    /**
     * Clicks the dashboard button with this label, then launches the intent it started as the
     * given screen type.
     */
    private <T extends Activity> T open(int label, Class<T> type) throws Exception {
        Jobs.clickButton(dashboard, label);
        return Jobs.open(Jobs.next(dashboard), type);
    }

    @Test
    public void feedbackMailsTheRemarksToTheFeedbackAddressAndCloses() throws Exception {
        FeedbackActivity feedback = open(R.string.feedback, FeedbackActivity.class);
        RadioButton upset = feedback.findViewById(R.id.radioUpset), happy = feedback.findViewById(R.id.radioHappy);
        // Clicking one face and then the other checks that the radio buttons exclude each other
        // and that the hint follows the last choice.
        upset.performClick();
        happy.performClick();
        assertTrue(happy.isChecked());
        assertFalse(upset.isChecked());
        EditText remarks = feedback.findViewById(R.id.leave_feedback_edittext_subject);
        assertEquals(feedback.getString(R.string.happy_remarks_text), remarks.getHint().toString());
        remarks.setText("The new canteen menu is great.");
        feedback.findViewById(R.id.leave_createleave_btn_submit).performClick();
        Jobs.waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.thanks_for_the_feedback), ShadowToast.getTextOfLatestToast());
        // The outbox is keyed by recipient. Each message is "From <sender address>:" followed by a
        // newline and the remarks.
        assertEquals(Arrays.asList("From sara.malik@ess.example:\nThe new canteen menu is great."),
                StubServer.outbox("feedback@mail.example"));
    }

    @Test
    public void feedbackRefusesEmptyRemarksAndASenderTheServerNoLongerKnowsGetsTheSessionExpiredDialog() throws Exception {
        FeedbackActivity feedback = open(R.string.feedback, FeedbackActivity.class);
        feedback.findViewById(R.id.leave_createleave_btn_submit).performClick();
        assertEquals(feedback.getString(R.string.please_enter_feedback), ShadowToast.getTextOfLatestToast());
        // That name is missing from the server's request log, so the empty form sent nothing.
        assertFalse(StubServer.requests().contains("pmnNA9yawYv$2FlKVK5HAY3w=="));

        // After this the server no longer knows the user, so the next submit is answered with an
        // expired session.
        Jobs.forget(STAFF);
        ((EditText) feedback.findViewById(R.id.leave_feedback_edittext_subject)).setText("Hello");
        feedback.findViewById(R.id.leave_createleave_btn_submit).performClick();
        Jobs.waitUntil(() -> feedback.getString(R.string.session_expired_message).equals(dialogMessage()));
        assertFalse(feedback.isFinishing());
        assertTrue(StubServer.outbox("feedback@mail.example").isEmpty());
    }

    @Test
    public void feedbackThatCannotBeSentKeepsTheScreenOpenAndSaysSo() throws Exception {
        FeedbackActivity feedback = open(R.string.feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.leave_feedback_edittext_subject)).setText("Hello");
        // The network goes down: the stand-in stops (the next test's sign-in starts it again).
        StubServer.stop();
        feedback.findViewById(R.id.leave_createleave_btn_submit).performClick();
        String notSent = feedback.getString(R.string.please_check_your_internet_connection);
        Jobs.waitUntil(() -> notSent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        // The typed remarks survive, so the user can send again.
        assertEquals("Hello", text(feedback, R.id.leave_feedback_edittext_subject));
    }

    @Test
    public void todaysMenuListsBothMealsAndTheSlideshowMovesOn() throws Exception {
        TodaysMenuActivity menu = open(R.string.todays_menu, TodaysMenuActivity.class);
        ImageView first = menu.findViewById(R.id.slide_1), second = menu.findViewById(R.id.slide_2);
        assertEquals(R.drawable.curry, shadowOf(first.getDrawable()).getCreatedFromResId());
        // Eight seconds of main-looper time bring the second slide in. One more second clears the
        // first slide's drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(R.drawable.sweet1, shadowOf(second.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(first.getDrawable());

        RecyclerView list = menu.findViewById(R.id.rvTodayMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Each position is scrolled to and laid out because RecyclerView binds only the rows
            // it has placed.
            layOut();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // There are two kinds of row: a heading with type and price, and a dish row with
            // foodDetail.
            rows.add(row.findViewById(R.id.foodDetail) != null ? text(row, R.id.foodDetail)
                    : text(row, R.id.tvFoodType) + " " + text(row, R.id.tvFoodPrice));
        }
        // Eleven rows: the Buffet heading and its six dishes, then the Platter heading and its
        // three dishes.
        assertEquals(Arrays.asList("Buffet Rs. 140/-", "Rice", "Live Bar.B.Q", "MixDaal", "Salad", "Raita", "Keer",
                "Platter Rs. 50/-", "MixDaal", "Salad", "Raita"), rows);
    }

    @Test
    public void theSlideshowStopsWhenTheMenuCloses() throws Exception {
        Jobs.clickButton(dashboard, R.string.todays_menu);
        ActivityController<TodaysMenuActivity> menu =
                Robolectric.buildActivity(TodaysMenuActivity.class, Jobs.next(dashboard)).setup();
        ImageView second = menu.get().findViewById(R.id.slide_2);
        // The screen is destroyed before the 8 seconds pass. The second slide never gets a
        // drawable afterwards.
        menu.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(second.getDrawable());
    }

    @Test
    public void theValuesComeBackAfterTheScreenIsRecreated() throws Exception {
        Jobs.clickButton(dashboard, R.string.corporate_values);
        ActivityController<PtclValuesActivity> values =
                Robolectric.buildActivity(PtclValuesActivity.class, Jobs.next(dashboard)).setup();
        values.recreate();
        // Each half reads size, index and text. "6 1. We respect everyone" means six rows, and the
        // first row's index is "1.".
        assertEquals("6 1. We respect everyone | 6 1. Avoiding responsibility", statements(values.get()));
    }

    @Test
    public void eachValueTabShowsItsDesirableAndUndesirableStatements() throws Exception {
        PtclValuesActivity values = open(R.string.corporate_values, PtclValuesActivity.class);
        // The first title is the values string. After each tab click the title becomes the tab's
        // name.
        assertEquals(values.getString(R.string.ptcl_values), values.getTitle().toString());
        assertEquals("6 1. We respect everyone | 6 1. Avoiding responsibility", statements(values));
        // The last tab, We Care, shows the same lists the screen shows when it first opens.
        int[] tabs = {R.id.navigation_customer_first, R.id.navigation_embrace_changes, R.id.navigation_work_as_team,
                R.id.navigation_we_care};
        String[] shown = {
            "Customer First: 6 1. We look at everything through the eyes of the customer"
                    + " | 6 1. Ignoring customer perspective in everyday work",
            "Embrace Changes: 6 1. We pursue excellence"
                    + " | 5 1. Thinking within the constraints of current systems & environment",
            "Work As Team: 6 1. We trust each other | 7 1. Working in Silos and prefer Individual accomplishments",
            "We Care: 6 1. We respect everyone | 6 1. Avoiding responsibility"};
        for (int i = 0; i < tabs.length; i++) {
            values.findViewById(tabs[i]).performClick();
            assertEquals(shown[i], values.getTitle() + ": " + statements(values));
        }

        // Built without an intent. Its first page view holds the values_we_care text.
        CorporateValuesActivity corporate = Robolectric.buildActivity(CorporateValuesActivity.class).setup().get();
        assertEquals("Acme Corporate Values", corporate.getTitle().toString());
        // The content frame's first child is the root of the inflated layout.
        ViewGroup page = (ViewGroup) ((ViewGroup) corporate.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(corporate.getString(R.string.values_we_care), ((TextView) page.getChildAt(0)).getText().toString());
    }

    @Test
    public void codeOfConductAndInsightLoadTheirPages() throws Exception {
        Jobs.clickTile(dashboard, dashboard.getString(R.string.code_of_conduct));
        CodeOfConductActivity conduct = Jobs.open(Jobs.next(dashboard), CodeOfConductActivity.class);
        // The policy PDF is loaded through the Google Docs viewer in embedded mode.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=https://smartservices.example:442/COC/COCPolicy.pdf",
                shadowOf((WebView) conduct.findViewById(R.id.mWebview)).getLastLoadedUrl());
        InsightActivity insight = open(R.string.insight, InsightActivity.class);
        assertEquals("https://www.portal.example/Insight",
                shadowOf((WebView) insight.findViewById(R.id.webInsight)).getLastLoadedUrl());
    }

    /** The pager's two pages as the user swipes through them: each list's size and first row. */
    private static String statements(PtclValuesActivity values) {
        ViewPager pager = values.findViewById(R.id.view_pager);
        // Passing false skips the smooth scroll, so scrollX jumps to the page straight away.
        pager.setCurrentItem(0, false);
        String desirable = shownPage(pager);
        pager.setCurrentItem(1, false);
        return desirable + " | " + shownPage(pager);
    }

    private static String shownPage(ViewPager pager) {
        // The layout pass brings child positions and scrollX up to date.
        layOut();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children, offset by the page width. The
            // visible page is the child whose left edge equals scrollX. For example, page 1 of
            // width W has left W and is visible when scrollX is W.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.rvPtclValues);
                View row = list.findViewHolderForAdapterPosition(0).itemView;
                return list.getAdapter().getItemCount() + " " + text(row, R.id.tvPtclValueIndex) + " "
                        + text(row, R.id.tvPtclValue);
            }
        }
        // Reached when no child lines up with the scroll position.
        throw new AssertionError("no page shown");
    }
}
