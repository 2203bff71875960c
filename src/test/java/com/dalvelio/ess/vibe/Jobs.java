package com.dalvelio.ess.vibe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvelio.ess.R;
import com.dalvelio.ess.stub.StubServer;
import com.dalvelio.ess.vibe.adapter.OptionListAdapter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** What the job tests share: the seeded people, the sign-in, waiting for the app, and reading and clicking its screens. */
public final class Jobs {

    /** The seeded staff member and the line manager who approves their requests (stubs/server/data.json). */
    public static final String STAFF = "10001234", STAFF_PASSWORD = "staff-pass";
    public static final String MANAGER = "10005678", MANAGER_PASSWORD = "manager-pass";

    private Jobs() {
    }

    /** Starts the server stand-in with its seeded state. */
    public static void serverWithSeededState() {
        // Resets after starting, so each sign-in begins from the seeded state whatever an earlier
        // test changed.
        StubServer.start();
        StubServer.reset();
    }

    /** Something the test waits to see. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the main looper and the app's background tasks run until the condition holds (15 s at most). */
    public static void waitUntil(Condition condition) throws Exception {
        // The deadline is on the wall clock, 15000 ms ahead.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work, including results that background tasks post back, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            // Gives background threads time to run between passes.
            Thread.sleep(10);
        }
        // fail throws an AssertionError, which ends the test.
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
        // Every sign-in resets the server's state, so tests that use it share no changes.
        serverWithSeededState();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndSignIn(login, id, password);
        Intent dashboard = next(login);
        assertEquals(DashBoardActivityReplica.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard is built from the intent the login started, so that intent's extras reach
        // it.
        return Robolectric.buildActivity(DashBoardActivityReplica.class, dashboard).setup().get();
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent next(Activity activity) throws Exception {
        // peek leaves the intent queued and get then takes it, so the next call waits for a newly
        // started one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity that the intent names, as Android would. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails if the intent names another class, instead of starting the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stand-in no longer knows that employee (as when their session has ended on the server). */
    public static void forget(String id) throws Exception {
        JSONArray employees = StubServer.state().getJSONArray("employees");
        // Walks backwards so that removing an entry does not skip the one after it. Every matching
        // entry is removed.
        for (int i = employees.length() - 1; i >= 0; i--) {
            if (employees.getJSONObject(i).getString("id").equals(id)) {
                employees.remove(i);
            }
        }
    }

    /** Clicks the dashboard's tile with that label, once the list is scrolled to it and laid out, as the user does. */
    public static void clickTile(DashBoardActivityReplica dashboard, String label) {
        RecyclerView options = dashboard.findViewById(R.id.rvOption);
        OptionListAdapter tiles = (OptionListAdapter) options.getAdapter();
        for (int i = 0; i < tiles.getItemCount(); i++) {
            if (tiles.getItem(i).getLabel().equals(label)) {
                // The scroll takes effect only at the next layout. Measuring at the current size
                // and laying out binds the row; otherwise findViewHolderForAdapterPosition gives
                // null for a position that was off screen.
                options.scrollToPosition(i);
                options.measure(View.MeasureSpec.makeMeasureSpec(options.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(options.getHeight(), View.MeasureSpec.EXACTLY));
                options.layout(options.getLeft(), options.getTop(), options.getRight(), options.getBottom());
                options.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Clicks the button with that label (the dashboard binds its buttons by android:onClick). */
    public static void clickButton(Activity activity, int label) {
        // The label is a string resource id, resolved so the match follows the app's own
        // resources.
        String text = activity.getString(label);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by containment, so the loop keeps only
        // a Button whose text is exactly equal.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The text of the TextView of that id in the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView of that id in the view (a row, a dialog). */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until an AlertDialog is the latest dialog and shows, and returns it. */
    public static AlertDialog alert() throws Exception {
        // The cast below relies on the latest dialog being an androidx AlertDialog that is
        // showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message that the dialog shows. */
    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The message of the dialog shown last (the app's dialogs are androidx AlertDialogs), or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, or when the last one has no message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks the attach view and answers the ACTION_GET_CONTENT pick it starts with a new file of that size. */
    public static void pickAFile(Activity activity, int attachId, int bytes) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        // Only the size matters: the tests compare it with the stored photoSize.
        Files.write(file.toPath(), new byte[bytes]);
        activity.findViewById(attachId).performClick();
        // The click must have started the pick; otherwise this is null.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the pick with RESULT_OK and the file's Uri as data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
