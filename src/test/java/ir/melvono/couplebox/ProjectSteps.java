package ir.melvono.couplebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ir.melvono.couplebox.Profile.frg_Profile;
import ir.melvono.couplebox.Project.frg_Project;

import omid.code.item.frg_manager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/**
 * What the project and offer tests share: the phone under test (AppHost), the other users' phones
 * (SOAP calls to the service, as the app's WebService sends them) and the steps a user takes to
 * reach a project.
 */
@RunWith(RobolectricTestRunner.class)
abstract class ProjectSteps {

    AppHost host;
    Store store;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.service.store();
    }

    @After
    public void stop() {
        host.stop();
    }

    // ---- other phones

    String soap(String method, Object... kv) throws Exception {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + method
                + " xmlns=\"http://service.example/\">");
        for (int i = 0; i < kv.length; i += 2)
            b.append('<').append(kv[i]).append('>').append(String.valueOf(kv[i + 1]).replace("&", "&amp;")
                    .replace("<", "&lt;")).append("</").append(kv[i]).append('>');
        b.append("</").append(method).append("></soap:Body></soap:Envelope>");
        HttpURLConnection c = (HttpURLConnection) new URL(host.service.serviceUrl()).openConnection();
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

    /** A user who has signed up on another phone (Confirm), with a name and a push id. */
    Store.User user(String phone, String name) throws Exception {
        int id = new JSONObject(soap("Confirm", "Phone", phone, "Key", "", "Perm", 0, "Pass", ""))
                .getJSONArray("User").getJSONObject(0).getInt("Id");
        Store.User u = store.user(id);
        u.name = name;
        u.key = "push-" + phone;
        return u;
    }

    /** The same user with a complete profile (name, family, e-mail), as sending an offer needs. */
    Store.User profiled(String phone, String name) throws Exception {
        Store.User u = user(phone, name);
        u.family = "کریمی";
        u.email = phone + "@mail.example";
        return u;
    }

    Store.Project project(Store.User owner, String name, String categorys, String talents) throws Exception {
        int id = new JSONArray(soap("CreateProject", "Name", name, "Logo", "", "Price", "توافقی", "Time", 10,
                "Person", 0, "UserId", owner.id, "Id", 0, "Active", 1, "Description", "شرح " + name,
                "categorys", categorys, "talents", talents, "files", "[]")).getJSONObject(0).getInt("Id");
        return store.project(id);
    }

    Store.Offer offer(Store.User author, Store.Project p, String price) throws Exception {
        soap("CreateOffer", "Price", price, "Time", 5, "DayUnit", 0, "UserId", author.id, "ProjectId", p.id,
                "Description", "پیشنهاد " + author.name);
        return offerOf(author, p);
    }

    Store.Offer offerOf(Store.User author, Store.Project p) {
        for (Store.Offer o : store.offers)
            if (o.userId == author.id && o.projectId == p.id) return o;
        return null;
    }

    // ---- the phone under test

    /** Lets time run (16 ms at a time, so layout passes and animations happen) until cond holds. */
    static void waitFor(BooleanSupplier cond) throws Exception {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            AppHost.idleFor(16);
            if (cond.getAsBoolean()) return;
            if (System.nanoTime() > deadline) throw new TimeoutException("not done after 20 s");
            Thread.sleep(5);
        }
    }

    void waitForToast(int text) throws Exception {
        waitFor(() -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the app starts (recorded, not launched). */
    Intent started() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Fragment> T page(MainActivity main, int position, Class<T> cls) {
        MainActivity.pager.setCurrentItem(position);
        AppHost.frames(main, 600);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    /** The n-th row of a list, once the list shows it. */
    static View row(RecyclerView list, int n) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(n) != null);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Projects tab: search by name, tap the first result; returns the project's detail screen. */
    frg_manager openProject(MainActivity main, String name) throws Exception {
        View tab = page(main, 2, frg_Project.class).getView();
        MainActivity.SearchEditTextPro.setText(name);
        MainActivity.SearchPro.performClick();
        RecyclerView list = tab.findViewById(R.id.mainList);
        waitFor(() -> list.getAdapter() instanceof ir.melvono.couplebox.Project.ProjectAdaptor);
        row(list, 0).performClick();
        return host.follow(frg_manager.class, 20000);
    }

    /** Profile tab: tap one of its rows; returns the intent of the screen it opens. */
    Intent profileRow(MainActivity main, int row) throws Exception {
        page(main, 4, frg_Profile.class).getView().findViewById(row).performClick();
        return started();
    }

    static String texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView()).toString();
    }
}
