/*
 * Drives the profile tab end to end under Robolectric, through a host that signs up the phone
 * under test and holds a shared in-memory store of users, uploads, companies, purchases and
 * redemptions. Each test builds the profile page with profile(), taps one of its rows, then works
 * the screen that row opens: the edit-profile and company forms (through pickers and file
 * choosers), the top-up dialog and gateway, the gift-code dialog, sharing, and the about and rules
 * web pages. Assertions read back both the views and the store records the app wrote, so the tap
 * order inside a test matters.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.text;
import static ir.melvono.couplebox.AppHost.type;
import static ir.melvono.couplebox.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zarinpal.ewallets.purchase.Billing;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import omid.code.item.frg_manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** The profile tab, its header and what its rows open. */
public class ProfileTest extends WithHost {

    /**
     * The same number in Persian digits, as the header's Title shows it.
     */
    static final String PHONE = "09121234567", PHONE_SHOWN = "۰۹۱۲۱۲۳۴۵۶۷";

    Store.User me() {
        return store.user(MainActivity.Me.Id);
    }

    MainActivity main;

    /** Signs up and opens the profile tab; its view. */
    View profile() throws Exception {
        // Kept in a field because some tests later pause and resume this activity, or ask it for
        // strings.
        main = host.signUp(PHONE);
        // Page 4 of the main screen is the profile tab.
        return AppHost.page(main, 4);
    }

    /** The frg_manager screen the app asked for, kept under the test's hand for its lifecycle. */
    ActivityController<frg_manager> opened() throws Exception {
        // Builds the screen from the intent the host reports the app started and runs it through
        // setup, so the test can pause, stop and restart it itself.
        return Robolectric.buildActivity(frg_manager.class, host.started(10000)).setup();
    }

    /** A picker (another frg_manager) over the form: tick the row, Next, back on the form. */
    void pick(ActivityController<frg_manager> form, String row) throws Exception {
        // The form is stopped before the picker takes over, and restart() and resume() later rerun
        // its lifecycle so it shows the choice made in the picker.
        form.pause().stop();
        frg_manager picker = host.follow(frg_manager.class, 10000);
        RecyclerView list = picker.findViewById(R.id.mainList);
        // The list fills its rows asynchronously, so rowWith is polled until the row exists.
        until(() -> rowWith(list, row) != null);
        rowWith(list, row).performClick();
        picker.findViewById(R.id.Next).performClick();
        // Next on the picker must close it; otherwise the form would never get the pick back.
        assertTrue(picker.isFinishing());
        form.restart().resume();
    }

    /**
     * Only checks attached child views, so a row scrolled off screen is not found; returns null
     * when no row holds the text, which is what until() polls on.
     */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** The system's picker answers the screen's request with this file. */
    void picked(Activity a, String name, byte[] content) {
        // Takes the activity's request for a file, and its ACTION_GET_CONTENT intent is asserted
        // below.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // Drains the same start from the application's queue so later getNextStartedActivity calls
        // in the test see only what happens next.
        shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        Uri uri = Uri.parse("content://picker/" + name);
        // The bytes are registered under the content URI before the result is delivered, so the
        // screen can read them when it handles the result.
        shadowOf(host.app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void headerShowsThePhoneAndTheBalance() throws Exception {
        // The user exists before sign-up with a balance of 25000; the last assertion checks
        // sign-up reused that record instead of adding a second user.
        host.otherUser(PHONE, "old-phone").price = 25000;
        View p = profile();
        assertEquals(PHONE_SHOWN, text(p, R.id.Title));
        // 25000 is shown with a thousands separator and in Persian digits, followed by the
        // currency word.
        assertEquals("۲۵,۰۰۰ تومان", text(p, R.id.Talent));
        assertEquals(1, store.users.size());
    }

    @Test
    public void editProfileWithPickersUploadsAndResumeIsStored() throws Exception {
        View p = profile();
        p.findViewById(R.id.EditProfile).performClick();
        ActivityController<frg_manager> form = opened();
        frg_manager f = form.get();
        f.findViewById(R.id.Next).performClick();
        // Next with no category chosen is refused with the Field_Cat toast and the form stays
        // open.
        assertEquals(f.getString(R.string.Field_Cat), ShadowToast.getTextOfLatestToast());

        f.findViewById(R.id.AddCat).performClick();
        pick(form, "وب‌سایت");
        f.findViewById(R.id.AddTalent).performClick();
        pick(form, "PHP");
        assertEquals("وب‌سایت", text(f, R.id.category));
        assertEquals("PHP", text(f, R.id.talent));

        // A live list in the store: the until() checks below see each upload as it lands, and the
        // order (logo, banner, file) fixes indexes 0, 1 and 2.
        List<Store.Upload> uploads = store.uploads;
        f.findViewById(R.id.Logo).performClick();
        picked(f, "face.png", new byte[]{1, 2, 3});
        // Waits until the upload exists and its URL has been copied into MainActivity.Me.Logo.
        until(() -> uploads.size() == 1 && MainActivity.Me.Logo.equals(uploads.get(0).url));
        f.findViewById(R.id.Banner).performClick();
        picked(f, "wide.png", new byte[]{4, 5, 6, 7});
        until(() -> uploads.size() == 2 && MainActivity.Me.Banner.equals(uploads.get(1).url));
        f.findViewById(R.id.AddFile).performClick();
        picked(f, "cv.pdf", "%PDF-1.4 resume".getBytes(StandardCharsets.US_ASCII));
        // The file row shows the picked name only once its upload is done.
        until(() -> text(f, R.id.Resome).endsWith("cv.pdf"));

        type(f, R.id.Name, "علی");
        type(f, R.id.Family, "رضایی");
        type(f, R.id.Email, "ali@example.com");
        type(f, R.id.Description, "برنامه‌نویس اندروید");
        type(f, R.id.Tag1, "android");
        // The password takes digits only, as Login's password row does.
        for (int key : new int[]{KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_5})
            f.findViewById(R.id.Verify).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        // Ticks the check box; the stored user later has freelanser set to 1.
        f.findViewById(R.id.check).performClick();
        // Every required field is now set, so Next saves the profile, toasts Done_CreateProfile
        // and closes the form.
        f.findViewById(R.id.Next).performClick();
        host.toast(R.string.Done_CreateProfile);
        assertTrue(f.isFinishing());

        Store.User u = me();
        assertEquals("علی", u.name);
        assertEquals("رضایی", u.family);
        assertEquals("ali@example.com", u.email);
        assertEquals("برنامه‌نویس اندروید", u.description);
        // The single tag is stored with a trailing separator.
        assertEquals("android|", u.tags);
        // Keys 7, A and 5 reach the field, but the A is dropped, leaving "75".
        assertEquals("75", u.pass);
        assertEquals(1, u.freelanser);
        // The picked category and talent rows are stored as ids, not names.
        assertEquals(List.of(62), u.categorys);
        assertEquals(List.of(1), u.talents);
        assertEquals(uploads.get(0).url, u.logo);
        assertEquals(1, uploads.get(0).imageType);
        assertEquals(uploads.get(1).url, u.banner);
        assertEquals(uploads.get(2).url, u.resome);
        assertEquals(-1, uploads.get(2).imageType);
        // The stored size is the byte length of the resume: "%PDF-1.4 resume" is 15 ASCII bytes.
        assertEquals(15, uploads.get(2).size);

        // Back on the main screen, the header shows the name instead of the phone.
        assertEquals(PHONE_SHOWN, text(p, R.id.Title));
        // Pausing and resuming main makes the header read the user again; without it the Title
        // would still show the phone.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        assertEquals("علی رضایی", text(p, R.id.Title));
    }

    @Test
    public void createCompanyThenItComesBackForEditing() throws Exception {
        View p = profile();
        p.findViewById(R.id.CreateCompany).performClick();
        // Creating a company first opens a category step, its own frg_manager.
        frg_manager step1 = host.follow(frg_manager.class, 10000);
        step1.findViewById(R.id.Next).performClick();
        assertEquals(step1.getString(R.string.Field_Cat), ShadowToast.getTextOfLatestToast());
        RecyclerView list = step1.findViewById(R.id.mainList);
        until(() -> rowWith(list, "برنامه‌نویسی") != null);
        rowWith(list, "برنامه‌نویسی").performClick();
        // With a row ticked, Next closes the step and opens the company form.
        step1.findViewById(R.id.Next).performClick();
        assertTrue(step1.isFinishing());

        frg_manager form = host.follow(frg_manager.class, 10000);
        List<Store.Upload> uploads = store.uploads;
        form.findViewById(R.id.Logo).performClick();
        picked(form, "logo.png", new byte[]{1, 2, 3});
        // Company images are kept on frg_manager.company rather than on MainActivity.Me.
        until(() -> uploads.size() == 1 && frg_manager.company.Logo.equals(uploads.get(0).url));
        form.findViewById(R.id.Banner).performClick();
        picked(form, "banner.png", new byte[]{4, 5});
        until(() -> uploads.size() == 2 && frg_manager.company.Banner.equals(uploads.get(1).url));
        type(form, R.id.Title, "نوآوران");
        type(form, R.id.Address, "تهران، خیابان آزادی");
        type(form, R.id.Email, "info@noavaran.example");
        type(form, R.id.Phone, "02112345678");
        type(form, R.id.Description, "شرکت نرم‌افزاری");
        form.findViewById(R.id.Next).performClick();
        host.toast(R.string.Done_CreateCompany);
        assertTrue(form.isFinishing());

        List<Store.Company> companies = store.companies;
        assertEquals(1, companies.size());
        Store.Company c = companies.get(0);
        assertEquals(MainActivity.Me.Id, c.userId);
        assertEquals("نوآوران", c.name);
        assertEquals("تهران، خیابان آزادی", c.address);
        assertEquals("info@noavaran.example", c.email);
        assertEquals("02112345678", c.phone);
        assertEquals("شرکت نرم‌افزاری", c.description);
        assertEquals(List.of(59), c.categorys);
        assertEquals(uploads.get(0).url, c.logo);
        // The company logo upload is stored with image type 3, while the profile logo used 1.
        assertEquals(3, uploads.get(0).imageType);
        assertEquals(uploads.get(1).url, c.banner);

        // The next start of the app brings the company back with the user: the row edits it.
        AppHost.launch(Splash.class, null);
        // The splash screen is idled past its delay before the main screen is followed.
        AppHost.idleFor(1100);
        main = host.follow(MainActivity.class, 10000);
        // Now that the store returns a company with the user, the same CreateCompany row opens the
        // form filled in for editing.
        AppHost.page(main, 4).findViewById(R.id.CreateCompany).performClick();
        frg_manager edit = host.follow(frg_manager.class, 10000);
        assertEquals("نوآوران", text(edit, R.id.Title));
        assertEquals("02112345678", text(edit, R.id.Phone));
        type(edit, R.id.Title, "نوآوران پارس");
        edit.findViewById(R.id.Next).performClick();
        host.toast(R.string.Done_CreateCompany);
        // Saving the edit updates the existing record in place: still one company, same object c,
        // logo unchanged.
        assertEquals(1, companies.size());
        assertEquals("نوآوران پارس", c.name);
        assertEquals(uploads.get(0).url, c.logo);
    }

    @Test
    public void topUpFailsUnpaidAndRaisesTheBalanceWhenPaid() throws Exception {
        View p = profile();
        p.findViewById(R.id.Credit).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        ((TextView) pay.findViewById(R.id.Pay)).setText("50000");
        assertEquals("۵۰,۰۰۰ تومان", ((TextView) pay.findViewById(R.id.TotalPrice)).getText().toString());

        pay.findViewById(R.id.Done).performClick();
        Intent gateway = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway must come back to the app's payend address; the query string is cut off
        // because it carries the payment's Authority.
        assertEquals("couplebox://payend", gateway.getData().toString().replaceAll("\\?.*", ""));
        AppHost.launch(PayEnd.class, gateway);
        // With Billing left unpaid, PayEnd toasts the Authority followed by " FAILED!" and nothing
        // is credited.
        AppHost.expect(ShadowToast::getTextOfLatestToast, gateway.getData().getQueryParameter("Authority") + " FAILED!");
        assertTrue(store.purchases.isEmpty());
        assertEquals(0, me().price);
        assertEquals("۰ تومان", text(p, R.id.Talent));

        // The next payment through the same dialog is reported as paid.
        Billing.paid(true);
        pay.findViewById(R.id.Done).performClick();
        AppHost.launch(PayEnd.class, shadowOf(host.app).getNextStartedActivity());
        host.toast(R.string.DonePay);
        assertEquals("۵۰,۰۰۰ تومان", text(p, R.id.Talent));
        assertEquals(50000, me().price);
        Store.Purchase topUp = store.purchases.get(0);
        // A top-up purchase is stored with type 10 and the paid amount.
        assertEquals(10, topUp.type);
        assertEquals(50000, topUp.amount);
    }

    @Test
    public void giftCodeOfAnotherUserWorksAndABadOneIsRefused() throws Exception {
        Store.User inviter = host.otherUser("09125550002", "inviter-push-id");
        View p = profile();
        View prod = p.findViewById(R.id.Prod);
        assertTrue(prod.isShown());
        prod.performClick();
        // The gift-code dialog is reached through the static MainActivity.DialogP.
        TextView code = (TextView) MainActivity.DialogP.findViewById(R.id.Code);
        code.setText("NOPE42");
        MainActivity.DialogP.findViewById(R.id.Done).performClick();
        host.toast(R.string.Prod_Error);
        // A code matching no user is refused with Prod_Error and the dialog stays open for another
        // try.
        assertTrue(MainActivity.DialogP.isShowing());
        assertEquals(0, me().prod);

        code.setText(inviter.code);
        MainActivity.DialogP.findViewById(R.id.Done).performClick();
        host.toast(R.string.Done_CreateProd);
        // Once a code is accepted, the Prod row is hidden and the user's prod is set to 1.
        assertEquals(View.GONE, prod.getVisibility());
        assertEquals(1, me().prod);
        assertEquals(inviter.id, store.redemptions.get(0).inviterId);
    }

    @Test
    public void shareCarriesMyInviteCode() throws Exception {
        View p = profile();
        p.findViewById(R.id.Share).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the Share_App title and wraps the ACTION_SEND intent.
        assertEquals(main.getString(R.string.Share_App), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String code = me().code;
        assertFalse(code.isEmpty());
        // The invite code is framed by a space, a newline and a space on each side within the
        // shared text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" \n " + code + " \n "));
    }

    @Test
    public void aboutAndRulesPagesLoadTheirAddresses() throws Exception {
        View p = profile();
        p.findViewById(R.id.About).performClick();
        // Frames are run so the dialog can show and its WebView can start loading.
        AppHost.frames(500);
        assertTrue(MainActivity.DialogP.isShowing());
        WebView web = (WebView) MainActivity.DialogP.findViewById(R.id.web);
        assertEquals("http://pairapp.example/%D8%AF%D8%B1%D8%A8%D8%A7%D8%B1%D9%87-%D9%85%D8%A7/",
                shadowOf(web).getLastLoadedUrl());
        MainActivity.DialogP.findViewById(R.id.Back).performClick();
        // Back closes the dialog once the frames have run.
        AppHost.frames(1000);
        assertFalse(MainActivity.DialogP.isShowing());

        p.findViewById(R.id.Rule).performClick();
        AppHost.frames(500);
        assertTrue(MainActivity.DialogP.isShowing());
        // The same DialogP field now holds the rules dialog, so its WebView is looked up again.
        web = (WebView) MainActivity.DialogP.findViewById(R.id.web);
        assertEquals("http://pairapp.example/rules/", shadowOf(web).getLastLoadedUrl());
    }
}
