package com.dalvelio.ess.vibe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.dalvelio.ess.stub.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on Robolectric's phone (not a test: run it with the README's start command). It starts the server
 * stand-in (stubs/server), launches the
 * manifest's launcher activity, lets its timers run, follows each started activity to the login screen and writes
 * a PNG of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most five screens are followed, so a chain that never reaches the login still ends. A
        // null intent means the last screen started nothing.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Work posted during setup runs before the snapshot, so the PNG shows the settled
            // screen.
            shadowOf(Looper.getMainLooper()).idle();
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            write(activity.getWindow().getDecorView(), png);
            System.out.println("Start: " + type.getSimpleName() + " -> " + png);
            if (activity instanceof LoginActivity) {
                return;
            }
            // Ten seconds of looper time lets timed launches, such as a splash delay, fire before
            // the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void write(View root, File png) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw. The
        // xhdpi qualifier doubles dp, so the 360x640 dp screen gives a 720x1280 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
