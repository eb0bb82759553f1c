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

import omid.code.item.ConnectToSQL;
import omid.code.item.ItemsClass;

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
        // A new process: the app's statics start as they are declared (Robolectric keeps loaded
        // classes from one test to the next).
        ConnectToSQL.database = null;
        MainActivity.Me = new ItemsClass.User();
        MainActivity.Key = "";
        MainActivity.Start = false;
        MainActivity.ProfileView = null;
        MainActivity.DialogP = null;
        MainActivity.payment = null;
        MainActivity.current = 1;
        MainActivity.Adv_Array = new ArrayList<>();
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

    /**
     * The screen's part for ms milliseconds: time moves in 16 ms frames and each frame draws the
     * window, which is what runs scroll animations (a smooth ViewPager page change) to their end.
     */
    public static void frames(Activity activity, long ms) {
        View d = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        for (long t = 0; t < ms; t += 16) {
            idleFor(16);
            d.draw(new Canvas(b));
        }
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

    /**
     * A new install signs up: Splash, the three Intro pages, Login with the phone, the code read
     * from the SMS the service was asked to send; returns the MainActivity it opens.
     */
    public MainActivity signUp(String phone) throws Exception {
        launch(Splash.class, null);
        idleFor(1100);
        Intro intro = follow(Intro.class, 5000);
        for (int i = 0; i < 3; i++) {
            intro.findViewById(R.id.Skip).performClick();
            frames(intro, 1000);
        }
        Login login = follow(Login.class, 5000);
        return logIn(login, phone);
    }

    /** On the Login screen: phone, Done, the SMS code, Done. */
    public MainActivity logIn(Login login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.Phone)).setText(phone);
        int before = service.sms().size();
        login.findViewById(R.id.Done).performClick();
        idleMainUntil(() -> service.sms().size() > before, 5000);
        String text = service.sms().get(service.sms().size() - 1)[1];
        ((TextView) login.findViewById(R.id.Phone)).setText(text.replaceAll("[^0-9]", ""));
        login.findViewById(R.id.Done).performClick();
        idleMainUntil(() -> MainActivity.Me.Id != 0, 5000);
        idleFor(300);
        return follow(MainActivity.class, 5000);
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
