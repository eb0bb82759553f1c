/*
 * Drives the projects page end to end under Robolectric against the host's SOAP service, with a
 * recording proxy between the app and the service. Each test seeds the shared store with users,
 * projects, files and offers through user, project, file and offer, then opens the page with
 * projectsPage. It taps rows, scrolls, pulls and presses back, and checks both what the list shows
 * and which calls the Wire saw with which parameters. The Wire is built before each test, the
 * service property is pointed at it, and it is stopped after the test. Setting Wire.down makes it
 * answer 500 so failure paths can be driven.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.expectRows;
import static ir.melvono.couplebox.AppHost.tap;
import static ir.melvono.couplebox.AppHost.titles;
import static ir.melvono.couplebox.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import omid.code.item.frg_manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.Store;

/** The projects page (pager page 2, frg_Project) and the screens it opens; leaving the app by pressing back twice. */
@Config(qualifiers = "w411dp-h891dp")
public class ProjectsTest extends WithHost {

    /**
     * Phone the tests sign up with; the mail check also expects the mail body to end with it.
     */
    static final String ME = "09121234567";
    /**
     * A fresh proxy for each test; its recorded calls are what most assertions inspect.
     */
    Wire wire;
    /**
     * Owner of most seeded projects, created in every test so that there are projects of another
     * user.
     */
    Store.User sara;

    @Before
    public void wire() throws Exception {
        // The Wire forwards to the host service's real URL, so it has to exist before the property
        // below redirects the app to it.
        wire = new Wire(host.service.serviceUrl());
        // Same path as the service, only the port is the Wire's, so the app's requests arrive
        // unchanged and are recorded on the way.
        System.setProperty("couplebox.service", "http://127.0.0.1:" + wire.server.getAddress().getPort() + "/CoupleBox/BuyApp.asmx");
        sara = user(101, "سارا", "کریمی");
    }

    @After
    public void unwire() {
        // Delay 0 stops the server at once instead of waiting for open exchanges.
        wire.server.stop(0);
    }

    @Test
    public void browseCategoriesPagesRefreshesAndRetries() throws Exception {
        // Site 01 is created 1 minute ago and site 25 is created 25 minutes ago, so newest-first
        // order puts site 01 at the top; the design project is for the failure part at the end.
        for (int i = 1; i <= 25; i++) project(100 + i, sara, String.format("سایت %02d", i), 62, i);
        project(200, sara, "لوگو کافه", 65, 30);
        MainActivity main = projectsPage();
        RecyclerView list = list(main);
        // The top level holds four local entries, the suggested one first.
        assertEquals(List.of("پیشنهاد شده", "برنامه‌نویسی", "طراحی", "ترجمه و محتوا"), titles(list));

        tap(list, "برنامه‌نویسی");
        expectRows(list, "وب‌سایت", "اپلیکیشن موبایل", "نرم‌افزار دسکتاپ");
        // Opening a parent category only lists its subcategories; no Projects call is sent yet.
        assertEquals(0, wire.calls("Projects").size());
        tap(list, "وب‌سایت");
        // 25 projects match but the first page holds 20, which the offset check below depends on.
        rows(list, 20);
        assertEquals("وب‌سایت", text(main, R.id.Title));
        assertEquals(View.VISIBLE, page(main).findViewById(R.id.Tab).getVisibility());
        assertEquals("سایت 01", titles(list).get(0));

        // The end of a full page asks for the next one from offset 20; the short page that comes
        // back asks for nothing more.
        list.scrollToPosition(19);
        // Reaching row 19 of a full page asks for offset 20, which returns the other 5: 20 + 5 =
        // 25 rows.
        rows(list, 25);
        // Reaching the end of a 5-row page, shorter than 20, must not start a third request; the
        // two offsets below prove it.
        list.scrollToPosition(24);
        AppHost.frames(500);
        assertEquals("سایت 25", last(titles(list)));
        assertEquals(List.of("0", "20"), wire.values("Projects", "Offset"));
        // Both pages carry the subcategory's id, not its parent's.
        assertEquals(List.of("62", "62"), wire.values("Projects", "CategoryId"));

        // Another phone adds a project; pulling the list down starts over from offset 0.
        project(130, sara, "سایت تازه", 62, 0);
        // Back at the top so the drag is taken by the SwipeRefreshLayout instead of scrolling the
        // list.
        list.scrollToPosition(0);
        AppHost.frames(300);
        pull(page(main).findViewById(R.id.refresh_layout));
        // The third Projects call is the refresh; it restarts at offset 0, so the list drops back
        // to a single page of 20.
        until(() -> wire.calls("Projects").size() == 3);
        rows(list, 20);
        assertEquals("0", wire.values("Projects", "Offset").get(2));
        assertFalse(((SwipeRefreshLayout) page(main).findViewById(R.id.refresh_layout)).isRefreshing());
        assertEquals("سایت تازه", titles(list).get(0));

        // The service is down when a category opens: the Load view says so; a tap on it retries.
        page(main).findViewById(R.id.Back).performClick();
        AppHost.frames(300);
        tap(list, "طراحی");
        // Set before the tap, so the very first request of the category fails with 500.
        wire.down = true;
        tap(list, "لوگو و هویت بصری");
        View load = page(main).findViewById(R.id.Load);
        until(() -> load.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.texts(load).contains(main.getString(R.string.Failed_Connect)));
        wire.down = false;
        // The tap on the Load view retries with the service up; the view hides and the single
        // design project shows.
        load.performClick();
        rows(list, 1);
        assertEquals(View.GONE, load.getVisibility());
        assertEquals(List.of("لوگو کافه"), titles(list));
    }

    @Test
    public void suggestedEntryListsOthersProjectsMatchingMyTags() throws Exception {
        // The UserId check at the end shows that this record, with phone ME, is the signed-in
        // user, so its tags drive the query.
        Store.User me = user(102, "", "");
        me.phone = ME;
        // Pipe-separated tags; each one is sent as its own Name object in the categorys parameter.
        me.tags = "اندروید|فلاتر";
        // One project matches by name, one by description only, one matches nothing, and the
        // user's own matching project must be left out.
        project(301, sara, "اپ اندروید فروشگاه", 63, 2);
        project(302, sara, "اپ آموزشی", 63, 1).description = "با فلاتر";
        project(303, sara, "لوگو کافه", 65, 3);
        project(304, me, "اندروید شخصی", 63, 4);
        MainActivity main = projectsPage();
        RecyclerView list = list(main);
        tap(list, "پیشنهاد شده");
        rows(list, 2);
        // Newest first: the 1-minute project comes before the 2-minute one.
        assertEquals(List.of("اپ آموزشی", "اپ اندروید فروشگاه"), titles(list));
        assertEquals("پیشنهاد شده", text(main, R.id.Title));
        Map<String, String> call = wire.calls("RelProjects").get(0);
        assertEquals("[{\"Name\":\"اندروید\"},{\"Name\":\"فلاتر\"}]", call.get("categorys"));
        assertEquals(String.valueOf(me.id), call.get("UserId"));
    }

    @Test
    public void searchBarOfTheProjectsPageFindsByName() throws Exception {
        project(401, sara, "لوگو کافه", 65, 1);
        project(402, sara, "سایت شرکت", 62, 2).description = "با لوگو جدید";
        project(403, sara, "ترجمه کتاب", 68, 3);
        for (int i = 1; i <= 19; i++) project(410 + i, sara, "طراحی لوگو " + i, 65, 10 + i);
        MainActivity main = host.signUp(ME);
        // The parents of the two fields are the search bars; only the plain one shows outside page
        // 2.
        View plain = (View) main.findViewById(R.id.SearchEditText).getParent();
        View pro = (View) main.findViewById(R.id.SearchEditTextPro).getParent();
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(View.GONE, pro.getVisibility());
        assertEquals(5, ((TabLayout) main.findViewById(R.id.TabHost)).getTabCount());
        AppHost.page(main, 2);
        assertEquals(View.GONE, plain.getVisibility());
        assertEquals(View.VISIBLE, pro.getVisibility());
        // The page title is the third entry of the titles array.
        assertEquals(main.getResources().getStringArray(R.array.titles)[2], text(main, R.id.Title));

        RecyclerView list = list(main);
        tap(list, "ترجمه و محتوا");
        tap(list, "ویراستاری");
        // A category list is opened and a request sent before the search, so the end of the test
        // can check that the search did not take over that category.
        until(() -> wire.calls("Projects").size() == 1);
        page(main).findViewById(R.id.Back).performClick();
        // The field and button are static members of MainActivity, reached without the activity
        // instance.
        MainActivity.SearchEditTextPro.setText("لوگو");
        MainActivity.SearchPro.performClick();
        rows(list, 20);
        // The second row matches only through its description; both rows are newer than the 19
        // others (11 to 29 minutes old).
        assertEquals(List.of("لوگو کافه", "سایت شرکت"), titles(list).subList(0, 2));
        assertEquals(main.getString(R.string.ResultSearch), text(main, R.id.Title));
        // Call 0 was the category list; the search is call 1, with category 0 and the typed Name.
        assertEquals("0", wire.values("Projects", "CategoryId").get(1));
        assertEquals("لوگو", wire.values("Projects", "Name").get(1));
        // The next page keeps the search.
        list.scrollToPosition(19);
        // 21 matches: a full page of 20 plus the one left.
        rows(list, 21);
        assertEquals("لوگو", wire.values("Projects", "Name").get(2));

        // From the keyboard on the result list: nothing matches, the Load view says so.
        EditText field = MainActivity.SearchEditTextPro;
        field.setText("ویدیو");
        // The keyboard's search action triggers the same request as the button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View load = page(main).findViewById(R.id.Load);
        until(() -> load.getVisibility() == View.VISIBLE);
        // An empty result shows the empty-list text in the Load view.
        assertTrue(AppHost.texts(load).contains(main.getString(R.string.Empty_books_list)));
        assertEquals("ویدیو", wire.values("Projects", "Name").get(3));

        // The category opened before the search is still itself.
        page(main).findViewById(R.id.Back).performClick();
        // The category opened before the search is reached again through the same two taps.
        tap(list, "ترجمه و محتوا");
        tap(list, "ویراستاری");
    }

    @Test
    public void freelancersTabListsThemAndOpensOne() throws Exception {
        Store.User ali = user(111, "علی", "احمدی");
        // Only this user is a freelancer in 66: the next user has no freelanser flag and the third
        // is in category 62.
        ali.freelanser = 1;
        ali.categorys = List.of(66);
        ali.talents = List.of(9, 10);
        ali.description = "طراح رابط کاربری";
        user(112, "نیما", "رضایی").categorys = List.of(66);
        Store.User coder = user(113, "کاوه", "نوری");
        coder.freelanser = 1;
        coder.categorys = List.of(62);
        project(501, sara, "طراحی اپ", 66, 1);
        MainActivity main = projectsPage();
        RecyclerView list = list(main);
        tap(list, "طراحی");
        tap(list, "رابط کاربری");
        rows(list, 1);
        assertEquals(List.of("طراحی اپ"), titles(list));

        // Each tab's list once it shows (the request reaching the service is not yet the list).
        page(main).findViewById(R.id.R3).performClick();
        until(() -> wire.calls("Freelansers").size() == 1);
        expectRows(list, "علی احمدی");
        assertEquals("66", wire.values("Freelansers", "CategoryId").get(0));
        // The freelancer request carries the subcategory's id and Type 2.
        assertEquals("2", wire.values("Freelansers", "Type").get(0));
        // R1 returns to projects and sends a new Projects call.
        page(main).findViewById(R.id.R1).performClick();
        until(() -> wire.calls("Projects").size() == 2);
        expectRows(list, "طراحی اپ");

        page(main).findViewById(R.id.R3).performClick();
        until(() -> wire.calls("Freelansers").size() == 2);
        tap(list, "علی احمدی");
        // Opening a freelancer row starts the frg_manager detail.
        frg_manager detail = host.follow(frg_manager.class, 5000);
        AppHost.frames(300);
        List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("علی احمدی", "فریلنسر", "طراح رابط کاربری")));
        // Talents are given by id; the detail shows their names, one of which is looked for in the
        // joined text.
        assertTrue(shown.toString(), String.join("", shown).contains("فیگما"));
        // The detail keeps the opened user in a static field.
        assertEquals(ali.id, frg_manager.user.Id);

        // A row that showed an online user and shows an offline one next has no online mark.
        for (int i = 0; i < 20; i++) {
            Store.User u = user(130 + i, "کاربر", String.valueOf(i));
            u.freelanser = 1;
            u.categorys = List.of(62);
            if (i >= 10) u.date = LocalDateTime.now().minusDays(10);
        }
        page(main).findViewById(R.id.Back).performClick();
        // The freelancers tab stays selected, so the website category lists these 20 users; no
        // project is seeded in 62 in this test.
        tap(list, "برنامه‌نویسی");
        tap(list, "وب‌سایت");
        rows(list, 20);
        // Small steps make rows recycled from the top be bound again to later users, which is the
        // case under test.
        while (list.getChildAdapterPosition(list.getChildAt(0)) < 10) { // a finger scrolls down
            list.scrollBy(0, 50);
            AppHost.frames(16);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.Title)).getText().toString();
            boolean online = ((ImageView) list.getChildAt(i).findViewById(R.id.Status)).getDrawable() != null;
            // A row's Status must have a drawable exactly when its name is one of users 10 to 19.
            assertEquals(name, name.matches("کاربر 1\\d"), online);
        }
    }

    @Test
    public void projectDetailShowsOffersMailsAndDownloadsItsFiles() throws Exception {
        Store.Project shop = project(601, sara, "اپ فروشگاه", 63, 1);
        shop.code = "P900";
        // Order matters: the first file is the intro and the second the proposal, matching the
        // dialog's positive and negative buttons.
        shop.files.add(file(31, "intro.pdf"));
        shop.files.add(file(32, "proposal.pdf"));
        offer(71, user(121, "رضا", ""), shop, "4500000");
        offer(72, user(122, "مینا", ""), shop, "4800000");
        // A project with only an intro file, for the no-proposal case at the end.
        project(602, sara, "اپ رستوران", 63, 2).files.add(file(33, "menu.pdf"));
        MainActivity main = projectsPage();
        RecyclerView list = list(main);
        tap(list, "برنامه‌نویسی");
        tap(list, "اپلیکیشن موبایل");
        rows(list, 2);
        tap(list, "اپ فروشگاه");
        frg_manager detail = host.follow(frg_manager.class, 5000);
        AppHost.frames(300);
        List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
        // The offer count is shown in Persian digits, and both offer makers are listed.
        assertTrue(shown.toString(), shown.containsAll(List.of("اپ فروشگاه", "P900", "۲", "رضا", "مینا",
                detail.getString(R.string.BuyStarter))));

        detail.findViewById(R.id.SendEmail).performClick();
        // The started activity wraps the mail intent; the inner one is read from EXTRA_INTENT.
        Intent mail = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Decoded so that the subject can be compared as plain text; the body ends with the
        // signed-in phone.
        String to = URLDecoder.decode(mail.getDataString(), StandardCharsets.UTF_8);
        assertTrue(to, to.startsWith("mailto:proposals@mail.example?subject=پروپوزال پروژه اپ فروشگاه :P900&body="));
        assertTrue(to, to.endsWith(ME));

        // Robolectric's shadow of DownloadManager records the enqueued requests instead of
        // downloading.
        DownloadManager dm = (DownloadManager) detail.getSystemService(DownloadManager.class);
        download(detail, DialogInterface.BUTTON_POSITIVE);
        download(detail, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, shadowOf(dm).getRequestCount());
        for (int i = 0; i < 2; i++) {
            DownloadManager.Request r = shadowOf(dm).getRequest(i);
            // Each request fetches the attachment's url and saves it under the attachment's id
            // with .pdf, not under its name.
            assertEquals(shop.files.get(i).url, shadowOf(r).getUri().toString());
            String saved = shadowOf(r).getDestination().toString();
            assertTrue(saved, saved.endsWith("/" + shop.files.get(i).id + ".pdf"));
        }

        // A project with only its intro has no proposal to download.
        detail.findViewById(R.id.Back).performClick();
        tap(list, "اپ رستوران");
        detail = host.follow(frg_manager.class, 5000);
        AppHost.frames(300);
        // The negative button asks for the proposal; with one file there is none, so a NoFile
        // toast appears and the request count stays at 2.
        download(detail, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(detail.getString(R.string.NoFile), ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    @Test
    public void backTwiceAtTheTopLevelLeavesTheApp() throws Exception {
        MainActivity main = projectsPage();
        RecyclerView list = list(main);
        int toasts = ShadowToast.shownToastCount();
        // Back inside a parent category returns to the four top-level entries.
        tap(list, "برنامه‌نویسی");
        back(main);
        AppHost.frames(300);
        assertEquals(4, titles(list).size());
        // Back from a subcategory list that shows the empty text returns to the top as well.
        tap(list, "ترجمه و محتوا");
        tap(list, "ویراستاری");
        until(() -> wire.calls("Projects").size() == 1);
        View load = page(main).findViewById(R.id.Load);
        until(() -> AppHost.texts(load).contains(main.getString(R.string.Empty_books_list)));
        back(main);
        AppHost.frames(300);
        assertEquals(4, titles(list).size());
        // Neither back press below the top level showed a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // System.exit is turned into an exception, so the press that leaves is seen and this JVM lives.
        SecurityManager noExit = new SecurityManager() {
            // Every other check is allowed; without this override, installing the manager would
            // also deny the test's own operations.
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        };
        System.setSecurityManager(noExit);
        try {
            back(main);
            // The first press at the top level only warns with the PM_Exit toast.
            assertEquals(main.getString(R.string.PM_Exit), ShadowToast.getTextOfLatestToast());
            // After 2.1 seconds the earlier press no longer counts, so the next press warns again
            // instead of leaving.
            AppHost.idleFor(2100);
            back(main);
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
            // Nothing was started by the two warning presses.
            assertNull(shadowOf(host.app).getNextStartedActivity());
            try {
                // A press right after a warning exits with status 0, which arrives here as the
                // SecurityException.
                back(main);
                fail("the second press did not leave");
            } catch (SecurityException e) {
                assertEquals("exit 0", e.getMessage());
            }
        } finally {
            // Restored in finally so that exit is not blocked for later tests when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // Before exiting, the app started the home screen.
        Intent home = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    // ---- the user's side

    MainActivity projectsPage() throws Exception {
        MainActivity main = host.signUp(ME);
        AppHost.page(main, 2);
        return main;
    }

    /**
     * Root view of the third pager fragment; the page's widgets are looked up in it, not in the
     * activity.
     */
    static View page(MainActivity main) {
        return main.pages.get(2).fragment.getView();
    }

    static RecyclerView list(MainActivity main) {
        return page(main).findViewById(R.id.mainList);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) page(main).findViewById(id)).getText().toString();
    }

    static String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    /**
     * Waits for the adapter count to equal n exactly, then lets 300 ms of frames pass so the rows
     * are laid out before titles are read or rows tapped.
     */
    static void rows(RecyclerView list, int n) throws Exception {
        until(() -> list.getAdapter().getItemCount() == n);
        AppHost.frames(300);
    }

    /**
     * Both down and up are dispatched, so the activity sees a complete press.
     */
    static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger drags the list down from its top and lets go. */
    static void pull(View swipe) {
        // The press starts at y 20, and ten moves of 50 px each reach 520, where the finger lifts
        // after a 500 px drag.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 50, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 520, 0));
        AppHost.frames(500);
        // The refresh must have started after the release.
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // Robolectric runs the spinner's animation without View.onAnimationEnd, where the layout
        // tells its listener; that end is delivered here.
        ((Animation.AnimationListener) ReflectionHelpers.getField(swipe, "mRefreshListener")).onAnimationEnd(null);
    }

    /** Done on the detail, then one of the dialog's buttons (intro PDF, proposal). */
    static void download(frg_manager detail, int button) {
        // Done opens an AlertDialog; the short idle lets it show before its button is clicked, and
        // the second idle lets the download or the toast follow.
        detail.findViewById(R.id.Done).performClick();
        AppHost.idleFor(100);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        AppHost.idleFor(100);
    }

    // ---- another device's data, in the service's store

    Store.User user(int id, String name, String family) {
        // The phone is 0935 followed by the id, so every seeded user has a different phone.
        Store.User u = new Store.User();
        u.id = id;
        u.name = name;
        u.family = family;
        u.phone = "0935" + id;
        // Added to the store the service answers from, as if another device had created it.
        store.users.add(u);
        return u;
    }

    /** A project of the owner in one category, created minutesAgo. */
    Store.Project project(int id, Store.User owner, String name, int category, int minutesAgo) {
        Store.Project p = new Store.Project();
        p.id = id;
        p.userId = owner.id;
        p.name = name;
        // Price and time are fixed; the date, minutesAgo before now, is what orders the lists
        // newest first.
        p.price = "5000000";
        p.time = 30;
        p.code = "P" + id;
        p.categorys = List.of(category);
        p.date = LocalDateTime.now().minusMinutes(minutesAgo);
        store.projects.add(p);
        return p;
    }

    Store.Attachment file(int id, String name) {
        Store.Attachment f = new Store.Attachment();
        f.id = id;
        f.name = name;
        // Points at the host service's /files path by name; the download checks compare request
        // URIs with it.
        f.url = "http://127.0.0.1:" + host.service.port() + "/files/" + name;
        return f;
    }

    void offer(int id, Store.User from, Store.Project on, String price) {
        Store.Offer o = new Store.Offer();
        o.id = id;
        o.userId = from.id;
        o.projectId = on.id;
        o.price = price;
        o.time = 20;
        store.offers.add(o);
    }

    /**
     * Between the app and the service: records each SOAP call (method and parameters) and, while
     * down, answers as a server that fails.
     */
    static class Wire {
        final HttpServer server;
        /**
         * The server's handler thread adds to the list while the test thread reads it, hence a
         * copy-on-write list.
         */
        final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
        /**
         * Set from the test thread and read on the handler thread, so it is volatile.
         */
        volatile boolean down;

        Wire(String target) throws Exception {
            // Port 0 lets the system pick a free loopback port.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                byte[] body = ex.getRequestBody().readAllBytes();
                String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
                Map<String, String> call = new LinkedHashMap<>();
                // The method is the SOAPAction's last path segment with quotes removed.
                call.put("method", soapAction.replaceAll(".*/|\"", ""));
                // Each element holding only text becomes one parameter, with the backreference
                // pairing open and close tags. For example, an Offset element with 20 inside gives
                // Offset = 20; wrapping elements do not match because their content holds a '<'.
                Matcher m = Pattern.compile("<(\\w+)[^>/]*>([^<]*)</\\1>").matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) call.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&amp;", "&"));
                // Recorded before the down check, so failed calls are counted too.
                calls.add(call);
                ex.getResponseHeaders().set("Connection", "close"); // the app asks for it, as the service does
                if (down) {
                    // -1 means the response has no body.
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return;
                }
                // When up, the body is replayed to the real service with the same Content-Type and
                // SOAPAction, and its status and bytes are passed back.
                HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.setRequestProperty("SOAPAction", soapAction);
                c.getOutputStream().write(body);
                byte[] reply = c.getInputStream().readAllBytes();
                ex.sendResponseHeaders(c.getResponseCode(), reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            server.start();
        }

        /**
         * The calls of one method, in arrival order.
         */
        List<Map<String, String>> calls(String method) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> c : calls) if (c.get("method").equals(method)) out.add(c);
            return out;
        }

        /**
         * One entry per call of the method, null where that call had no such parameter.
         */
        List<String> values(String method, String param) {
            List<String> out = new ArrayList<>();
            for (Map<String, String> c : calls(method)) out.add(c.get(param));
            return out;
        }
    }
}
