package cn.sydatro.tortoise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The host's part of starting the app (the README's start command): starts the replacement server,
 * launches the activity the manifest marks LAUNCHER, follows each activity started from there, and
 * writes a PNG of each screen it shows to target/screens/. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            android.app.Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Follows the chain of started screens and ends when a screen starts none; n numbers
            // the files in that order.
            for (int n = 1; intent != null; n++) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                // Settled before drawing, so data loaded from the server is in the picture.
                settle();
                View decor = activity.getWindow().getDecorView();
                // A frame's drawing time, as a device's frame has, so running animations are drawn.
                Field attach = View.class.getDeclaredField("mAttachInfo");
                attach.setAccessible(true);
                Object frame = attach.get(decor);
                Field time = frame.getClass().getDeclaredField("mDrawingTime");
                time.setAccessible(true);
                time.setLong(frame, SystemClock.uptimeMillis());
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File(dir, n + "-" + cls.getSimpleName() + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screen: " + png);
                // Takes the oldest started intent not yet taken; null ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            // The server is stopped even when a screen fails.
            server.stop();
        }
    }

    /** Lets worker threads answer and runs what they post to the main looper, its clock running. */
    private static void settle() throws InterruptedException {
        // 20 rounds: about 2 s of looper clock and 2 s of wall time; the sleep lets worker threads
        // run between idles.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
