package ir.melvono.couplebox;

import static org.junit.Assert.assertEquals;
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
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import omid.code.item.ConnectToSQL;
import omid.code.item.ItemsClass;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementService;
import replacement.Store;

/**
 * The phone's part, for the tests and for RunApp: starts the replacement service and points the
 * app at it (the service and SMS settings), answers the permission dialogs as granted, launches activities
 * the way the system does when the app starts one, and waits while the main looper and the app's
 * background requests run; for the tests also the steps they share (tabs, lists, toasts) and other
 * users' phones (SOAP to the service). The app's own classes do everything else.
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

    /**
     * Lets the app run as on a phone until cond holds: 16 ms frames (see frames) with real time
     * between them for the app's requests. Fails after timeoutMs, with the texts that show.
     */
    public static void until(BooleanSupplier cond, long timeoutMs) throws Exception {
        if (!ran(cond, timeoutMs))
            throw new TimeoutException("not so after " + timeoutMs + " ms; the screen shows " + shown());
    }

    public static void until(BooleanSupplier cond) throws Exception {
        until(cond, 20000);
    }

    /** until what the app shows (actual) is expected; else fails with both. */
    public static <T> void expect(Supplier<T> actual, T expected) throws Exception {
        ran(() -> Objects.equals(actual.get(), expected), 20000);
        assertEquals(expected, actual.get());
    }

    private static boolean ran(BooleanSupplier cond, long timeoutMs) throws Exception {
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            frames(16);
            if (cond.getAsBoolean()) return true;
            if (System.nanoTime() > deadline) return false;
            Thread.sleep(5);
        }
    }

    /** Lets delayed posts (Splash's second, Login's 300 ms) run. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The screen's part for ms milliseconds: time moves in 16 ms frames and each frame draws the
     * windows that show, which is what runs scroll animations (a smooth ViewPager page change) to
     * their end.
     */
    public static void frames(long ms) {
        for (long t = 0; t < ms; t += 16) {
            idleFor(16);
            for (View d : windows())
                d.draw(new Canvas(Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    static List<View> windows() {
        List<View> out = new ArrayList<>();
        for (View d : WindowManagerGlobal.getInstance().getWindowViews()) if (d.isShown()) out.add(d);
        return out;
    }

    static List<String> shown() {
        List<String> out = new ArrayList<>();
        for (View d : windows()) collect(d, out);
        return out;
    }

    /** Starts an activity the way the system does: created, started, resumed and shown. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the app asks for (Robolectric records it; nothing is launched). */
    public Intent started(long timeoutMs) throws Exception {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    public Intent started() throws Exception {
        return started(20000);
    }

    /** Waits until the app asks to start an activity, then launches it. */
    public Activity follow(long timeoutMs) throws Exception {
        Intent next = started(timeoutMs);
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    public <T extends Activity> T follow(Class<T> expected, long timeoutMs) throws Exception {
        return expected.cast(follow(timeoutMs));
    }

    /**
     * A new install signs up: Splash, the three Intro pages, Login with the phone, the code read
     * from the SMS the service was asked to send; returns the MainActivity it opens.
     */
    public MainActivity signUp(String phone) throws Exception {
        return logIn(toLogin(5000), phone);
    }

    /** Splash -> Intro's three pages -> Login. */
    public Login toLogin(long timeoutMs) throws Exception {
        launch(Splash.class, null);
        idleFor(1100);
        Intro intro = follow(Intro.class, timeoutMs);
        for (int i = 0; i < 3; i++) {
            intro.findViewById(R.id.Skip).performClick();
            frames(1000);
        }
        return follow(Login.class, timeoutMs);
    }

    /** On the Login screen: phone, Done, the SMS code, Done. */
    public MainActivity logIn(Login login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.Phone)).setText(phone);
        int before = service.sms().size();
        login.findViewById(R.id.Done).performClick();
        until(() -> service.sms().size() > before, 5000);
        String text = service.sms().get(service.sms().size() - 1)[1];
        ((TextView) login.findViewById(R.id.Phone)).setText(text.replaceAll("[^0-9]", ""));
        login.findViewById(R.id.Done).performClick();
        until(() -> MainActivity.Me.Id != 0, 5000);
        idleFor(300);
        return follow(MainActivity.class, 5000);
    }

    /** A tap on MainActivity's tab n (the pager scrolls there); the page's view. */
    public static View page(MainActivity main, int n) {
        MainActivity.pager.setCurrentItem(n);
        frames(1000);
        return main.pages.get(n).fragment.getView();
    }

    /** Waits for the toast with that text. */
    public void toast(int text) throws Exception {
        expect(ShadowToast::getTextOfLatestToast, app.getString(text));
    }

    /** The titles of the rows the screen's list (R.id.mainList) shows, top to bottom. */
    public static List<String> titles(View root) {
        RecyclerView list = root.findViewById(R.id.mainList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.Title)).getText().toString());
        return out;
    }

    public static void expectRows(View root, String... titles) throws Exception {
        expect(() -> titles(root), List.of(titles));
    }

    /** Taps the row of that title once it shows. */
    public static void tap(View root, String title) throws Exception {
        until(() -> titles(root).contains(title));
        RecyclerView list = root.findViewById(R.id.mainList);
        list.getChildAt(titles(root).indexOf(title)).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the text view id in an activity or a view. */
    public static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    // ---- other users' phones

    /** One SOAP call to the service, as the app's WebService sends it; the Result's text. */
    public String soap(String method, Object... kv) throws Exception {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method
                + " xmlns=\"http://service.example/\">");
        for (int i = 0; i < kv.length; i += 2)
            b.append('<').append(kv[i]).append('>').append(String.valueOf(kv[i + 1]).replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</").append(kv[i]).append('>');
        b.append("</").append(method).append("></soap:Body></soap:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL(service.serviceUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        c.setRequestProperty("SOAPAction", "http://service.example/" + method);
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("Result>(.*)</" + method + "Result>", Pattern.DOTALL).matcher(reply);
        m.find();
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** A user who signs up (Confirm) on another phone, with its push id; as the service stores them. */
    public Store.User otherUser(String phone, String pushId) throws Exception {
        int id = new JSONObject(soap("Confirm", "Phone", phone, "Key", pushId, "Perm", 0, "Pass", ""))
                .getJSONArray("User").getJSONObject(0).getInt("Id");
        return service.store().user(id);
    }

    /** That user writes a chat message to the user with id to. */
    public void say(Store.User from, int to, String text) throws Exception {
        soap("SetChat", "Description", text, "Active", 1, "UserId", from.id, "FriendId", to);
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
