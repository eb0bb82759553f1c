/*
 * Tests the job ads tab (page 1) and the screens for the user's own ads reached from the profile's
 * CreateJob row. The tests seed Store.Job records through ad before or after sign-up and read the
 * store back to check what the app wrote. Browsing covers category lists, searches scoped to a
 * category or to all of them with paging, and Back returning to the categories even when a list's
 * reply arrives late. The other tests open one ad's detail, post an ad through the category step
 * and a form with logo upload and popup pickers, and renew and delete the user's own ads.
 * BooksTest also uses title.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.expect;
import static ir.melvono.couplebox.AppHost.expectRows;
import static ir.melvono.couplebox.AppHost.tap;
import static ir.melvono.couplebox.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.frg_manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Job ads: tab 1 (browse, search, open one) and Profile's CreateJob row (post, renew, delete). */
@Config(qualifiers = "w411dp-h891dp")
public class JobsTest extends WithHost {

    /**
     * The job category rows, in the order the tab lists them; by the ads below and the checks in
     * openJobAd, TECH is category 20 and OFFICE is category 21.
     */
    static final String TECH = "فنی و مهندسی", OFFICE = "اداری و مالی", SALES = "فروش و بازاریابی";

    /**
     * The signed-up user's main activity, set by each test.
     */
    MainActivity main;

    @Test
    public void browseJobAdsByCategoryAndSearch() throws Exception {
        // Category 20 gets 2 ads and category 21 gets 21 ads: one senior ad 2 days old and 20
        // branch ads 6 to 25 days old, so the senior ad is the newest match for the later search.
        ad(101, 900, "برنامه‌نویس اندروید", 20, 3);
        ad(102, 900, "طراح وب", 20, 1);
        ad(103, 900, "حسابدار ارشد", 21, 2);
        for (int i = 1; i <= 20; i++) ad(110 + i, 900, "حسابدار شعبه " + i, 21, 5 + i);
        main = host.signUp("09120000026");
        View jobs = AppHost.page(main, 1);
        expectRows(jobs, TECH, OFFICE, SALES);

        tap(jobs, TECH);
        // Ads are listed newest first: the 1-day-old ad comes before the 3-day-old one.
        expectRows(jobs, "طراح وب", "برنامه‌نویس اندروید");
        assertEquals(TECH, title(jobs));
        // a search on a category's ads stays in that category
        MainActivity.SearchEditText.setText("اندروید");
        MainActivity.Search.performClick();
        // Only the matching ad of the open category is left.
        expectRows(jobs, "برنامه‌نویس اندروید");

        jobs.findViewById(R.id.Back).performClick();
        expectRows(jobs, TECH, OFFICE, SALES);
        // from the categories a search (the keyboard's search key) looks in every category; its
        // next page keeps the search
        MainActivity.SearchEditText.setText("حسابدار");
        // The keyboard's search action on the field starts the same search as the Search button.
        MainActivity.SearchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = jobs.findViewById(R.id.mainList);
        AppHost.until(() -> list.getAdapter().getItemCount() == 20);
        // The search matches 21 ads: the first page holds 20, and the senior ad, at 2 days old, is
        // the newest and comes first.
        assertEquals("حسابدار ارشد", AppHost.titles(jobs).get(0));
        assertEquals(host.app.getString(R.string.ResultSearch), title(jobs));
        // Scrolling to the last row of the first page loads the next one with the same search
        // term, adding the single remaining match for 21.
        list.scrollToPosition(19);
        AppHost.until(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(21, list.getAdapter().getItemCount());
        MainActivity.SearchEditText.setText("خلبان");
        MainActivity.Search.performClick();
        // With no match, the second child of the Load view shows the empty-list message.
        expect(() -> ((TextView) ((ViewGroup) jobs.findViewById(R.id.Load)).getChildAt(1)).getText().toString(),
                host.app.getString(R.string.Empty_books_list));

        // the category opened before that search is still itself
        jobs.findViewById(R.id.Back).performClick();
        expectRows(jobs, TECH, OFFICE, SALES);
        // a category's list that comes after Back leaves the categories showing
        MainActivity.SearchEditText.setText("");
        // While the lock is held, the office list cannot be answered until after Back, so its late
        // reply must not replace the categories; the 1000 frames let it arrive before the check.
        synchronized (store) {
            tap(jobs, OFFICE);
            jobs.findViewById(R.id.Back).performClick();
        }
        AppHost.frames(1000);
        expectRows(jobs, TECH, OFFICE, SALES);
    }

    @Test
    public void backTwiceOnTheJobsTabLeaves() throws Exception {
        main = host.signUp("09120000025");
        AppHost.page(main, 1);
        MainActivity.SearchEditText.requestFocus(); // from the search field
        // The first Back only shows the PM_Exit toast even with focus in the search field; the
        // second finishes the activity.
        ProjectsTest.back(main);
        assertEquals(host.app.getString(R.string.PM_Exit), ShadowToast.getTextOfLatestToast());
        ProjectsTest.back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void openJobAd() throws Exception {
        Store.Job j = ad(101, 900, "برنامه‌نویس اندروید", 20, 1);
        // The ad lies in categories 20 and 21, for women (gender 1), for 3 people; the detail
        // shows the category names joined by a comma, and email and phone under their labels after
        // a newline.
        j.categorys = List.of(20, 21);
        j.gender = 1;
        j.person = 3;
        j.berif = "دو سال سابقه";
        j.description = "کار تمام وقت در تهران";
        j.email = "jobs@example.com";
        j.phone = "02188776655";
        main = host.signUp("09120000027");
        View jobs = AppHost.page(main, 1);
        tap(jobs, TECH);
        tap(jobs, j.name);
        frg_manager detail = host.follow(frg_manager.class, 20000);
        View d = detail.getWindow().getDecorView();
        // The check is retried until every expected text is on the detail's decor view.
        expect(() -> AppHost.texts(d).containsAll(List.of(j.name, TECH, TECH + "," + OFFICE, "3 نفر خانم",
                j.berif, j.description, "ایمیل : \n" + j.email, "تلفن : \n" + j.phone)), true);

        detail.findViewById(R.id.Alert).performClick();
        // The Alert button answers with the Done_Alert toast.
        assertEquals(host.app.getString(R.string.Done_Alert), ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.Back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void postJobAd() throws Exception {
        main = host.signUp("09120000028");
        // A company owned by the user; the posted ad is expected to carry its id 50 as companyId.
        Store.Company company = new Store.Company();
        company.id = 50;
        company.userId = MainActivity.Me.Id;
        store.companies.add(company);
        AppHost.page(main, 4).findViewById(R.id.CreateJob).performClick();
        // The own-ads activity is built from the intent CreateJob started; keeping its controller
        // lets the test stop it later and resume it to see the new ad.
        ActivityController<frg_manager> myJobs = Robolectric.buildActivity(frg_manager.class, host.started()).setup();
        View mine = myJobs.get().getWindow().getDecorView();
        // The user has no ads yet, so the empty-list message shows.
        expect(() -> ((TextView) ((ViewGroup) mine.findViewById(R.id.Load)).getChildAt(1)).getText().toString(),
                host.app.getString(R.string.Empty_books_list));

        mine.findViewById(R.id.fab).performClick();
        Intent toCategories = host.started();
        // The own-ads screen is paused and stopped while the category step covers it.
        myJobs.pause().stop();
        frg_manager step1 = AppHost.launch(frg_manager.class, toCategories);
        View s1 = step1.getWindow().getDecorView();
        expectRows(s1, TECH, OFFICE, SALES);
        step1.findViewById(R.id.Next).performClick();
        // Next with no category picked answers with the Field_Cat toast.
        assertEquals(host.app.getString(R.string.Field_Cat), ShadowToast.getTextOfLatestToast());
        // TECH is picked and SALES is picked and unpicked, so only category 20 is stored.
        tap(s1, TECH);
        tap(s1, SALES);
        tap(s1, SALES); // a second tap takes it off again
        step1.findViewById(R.id.Next).performClick();
        // Next opens the form and finishes the category step.
        frg_manager form = host.follow(frg_manager.class, 20000);
        assertTrue(step1.isFinishing());

        form.findViewById(R.id.Next).performClick();
        // Next on the empty form sets an error on Title and stores no job.
        assertNotNull(((EditText) form.findViewById(R.id.Title)).getError());
        assertTrue(store.jobs.isEmpty());

        // the logo: the picked image comes back as the picker's result and is uploaded
        form.findViewById(R.id.Logo).performClick();
        // The logo button asks for ACTION_GET_CONTENT for a result. A 321-byte stream is
        // registered under a content Uri and returned as the result, and job.Logo becoming
        // non-empty shows the upload finished.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        byte[] logo = new byte[321];
        shadowOf(host.app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(logo));
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(image));
        expect(() -> frg_manager.job.Logo.isEmpty(), false);

        form.findViewById(R.id.Gender).performClick();
        // Popup row 1 of the gender list is Woman, stored as gender 1; row 2 of the city list is
        // stored as cityId 3.
        popup(1);
        form.findViewById(R.id.City).performClick();
        popup(2);
        assertEquals(host.app.getString(R.string.Woman), ((TextView) form.findViewById(R.id.Gender)).getText().toString());
        assertEquals("شیراز", ((TextView) form.findViewById(R.id.City)).getText().toString());
        type(form, R.id.Title, "کارشناس فروش");
        type(form, R.id.Email, "hr@example.com");
        type(form, R.id.Person, "2");
        type(form, R.id.Phone, "02122334455");
        type(form, R.id.Berif, "آشنا با بازار");
        type(form, R.id.Description, "نیمه وقت");
        form.findViewById(R.id.Next).performClick();
        // Saving answers with the Done_CreateJob toast and closes the form.
        host.toast(R.string.Done_CreateJob);
        assertTrue(form.isFinishing());

        assertEquals(1, store.jobs.size());
        Store.Job j = store.jobs.get(0);
        Store.Upload upload = store.uploads.get(0);
        // The upload record has the 321 bytes and the Job image type, and the job's logo is that
        // upload's url.
        assertEquals(List.of(321, ItemsClass.ImageType.Job.type), List.of(upload.size, upload.imageType));
        assertEquals(List.of("کارشناس فروش", "hr@example.com", "02122334455", "آشنا با بازار", "نیمه وقت", upload.url),
                List.of(j.name, j.email, j.phone, j.berif, j.description, j.logo));
        // The person count typed as "2" is stored as the number 2, next to the user, company,
        // gender and city ids.
        assertEquals(List.of(MainActivity.Me.Id, company.id, 2, 1, 3), List.of(j.userId, j.companyId, j.person, j.gender, j.cityId));
        assertEquals(List.of(20), j.categorys);
        assertEquals(List.of(), j.talents);
        // back on my job ads, the new one is listed
        myJobs.resume();
        expectRows(mine, "کارشناس فروش");
    }

    @Test
    public void manageMyJobAds() throws Exception {
        main = host.signUp("09120000029");
        // Two ads belong to the user: an inactive one 10 days old and an active one 1 day old. Ad
        // 203 belongs to user 900 and is not listed, so the newer own ad comes first.
        Store.Job old = ad(201, MainActivity.Me.Id, "نگهبان شب", 21, 10);
        old.active = 0;
        Store.Job recent = ad(202, MainActivity.Me.Id, "منشی", 21, 1);
        ad(203, 900, "راننده", 21, 0);
        AppHost.page(main, 4).findViewById(R.id.CreateJob).performClick();
        ActivityController<frg_manager> myJobs = Robolectric.buildActivity(frg_manager.class, host.started()).setup();
        View mine = myJobs.get().getWindow().getDecorView();
        expectRows(mine, "منشی", "نگهبان شب");

        // paying again renews the ad: it is active and the newest again
        tap(mine, "نگهبان شب");
        // The dialog's negative button renews the ad, making it active with a date newer than the
        // other ad, so the order flips.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        expectRows(mine, "نگهبان شب", "منشی");
        assertEquals(host.app.getString(R.string.Done_ChangeJob), ShadowToast.getTextOfLatestToast());
        assertEquals(1, old.active);
        assertTrue(old.date.isAfter(recent.date));

        // delete: the screen closes at once, its reply comes after; the job leaves
        // the service and the list
        RecyclerView list = mine.findViewById(R.id.mainList);
        tap(mine, "منشی");
        // The toast count before the delete is kept so the late reply's toast can be told apart.
        int toasts = ShadowToast.shownToastCount();
        synchronized (store) { // the service answers only once the screen is gone
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.idleFor(0); // the dialog hands the tap on through the main looper
            assertTrue(myJobs.get().isFinishing());
            // The screen is destroyed while the lock is still held, so the reply reaches an
            // activity that is already gone.
            myJobs.pause().stop().destroy();
        }
        // Once the lock is released the reply arrives: the list still held by the test shows 1 ad,
        // and the store keeps the renewed ad and ad 203.
        AppHost.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(host.app.getString(R.string.Done_ChangeJob), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(store.jobs.contains(recent));
        assertEquals(2, store.jobs.size());
    }

    /** A job ad posted by someone (user id) in one category, daysAgo old. */
    Store.Job ad(int id, int user, String name, int category, int daysAgo) {
        // Builds a job with only id, owner, name, one category and a date daysAgo days before now,
        // and adds it to the store; callers set any other fields on the returned object.
        Store.Job j = new Store.Job();
        j.id = id;
        j.userId = user;
        j.name = name;
        j.categorys = List.of(category);
        j.date = LocalDateTime.now().minusDays(daysAgo);
        store.jobs.add(j);
        return j;
    }

    /**
     * Text of the Title view under the given root, used for list headers here and in BooksTest.
     */
    static String title(View root) {
        return ((TextView) root.findViewById(R.id.Title)).getText().toString();
    }

    /** Picks row n of the popup list that shows last. */
    static void popup(int n) {
        // The last window view is the popup shown most recently; its list is clicked at position n
        // with id n and no view.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = windows.get(windows.size() - 1).findViewById(R.id.item_list);
        list.performItemClick(null, n, n);
    }
}
