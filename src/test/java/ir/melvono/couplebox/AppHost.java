package ir.melvono.couplebox;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementService;

/**
 * The phone's part, for the tests and for RunApp: starts the replacement service and points the
 * app at it (mend M7's settings), answers the permission dialogs as granted, launches activities
 * the way the system does when the app starts one, and waits while the main looper and the app's
 * background requests run. The app's own classes do everything else.
 */
public class AppHost {

    public final ReplacementService service;
    public final Application app;

    public AppHost() throws Exception {
        service = ReplacementService.start(Integer.getInteger("couplebox.port", 0));
        System.setProperty("couplebox.service", service.serviceUrl());
        System.setProperty("couplebox.sms", service.smsUrl());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.CALL_PHONE);
    }

    public void stop() {
        service.stop();
    }

    /** Runs the main looper, with real time for background requests, until cond holds. */
    public static void idleMainUntil(BooleanSupplier cond, long timeoutMs) throws Exception {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new TimeoutException("not done after " + timeoutMs + " ms");
            Thread.sleep(5);
        }
    }

    /** Lets delayed posts (Splash's second, Login's 300 ms) run. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts an activity the way the system does: created, started, resumed and shown. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the app asks to start an activity, then launches it. */
    public Activity follow(long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        idleMainUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return launch(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
    }

    public <T extends Activity> T follow(Class<T> expected, long timeoutMs) throws Exception {
        return expected.cast(follow(timeoutMs));
    }

    /** The texts of the text views that show, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the activity's window into a PNG (NATIVE graphics mode draws real pixels). */
    public static void screenshot(Activity activity, String path) throws Exception {
        View d = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
