/*
 * Drives the app's account flows end to end under Robolectric, each test starting at Splash or
 * Login through the inherited host and acting only by clicks and typed text on real views. After
 * each step it checks what the screens and toasts show, the SMS log and user store of the service
 * the host runs, and the USER entry the app keeps in shared preferences. Each logged SMS is an
 * array of phone then text, and lastCode takes the code from the newest one. Waits go through
 * AppHost.until, idleFor and frames, so background requests and delayed posts finish before
 * anything is asserted.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pushpole.sdk.PushPole;

import java.net.InetAddress;
import java.net.ServerSocket;

import omid.code.item.ItemsClass;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Account tasks, each from the app's start as the user goes. */
public class AccountTest extends WithHost {

    /** No stored user (and the support call from Login) -> Intro, three pages, Next then Skip -> Login. */
    @Test
    public void introPagesLeadToLogin() throws Exception {
        // Splash moves on from a delayed post, and idling 1100 ms of looper time lets that post
        // run.
        AppHost.launch(Splash.class, null);
        AppHost.idleFor(1100);
        // follow waits for the app to ask for an activity, then launches it as the system would.
        Intro intro = host.follow(Intro.class, 10000);
        ViewPager pages = intro.findViewById(R.id.container);
        TextView skip = intro.findViewById(R.id.Skip);
        assertEquals(3, pages.getAdapter().getCount());
        // Only the first two pages are checked here: on each the button reads Next, and a click
        // turns the pager without asking for any activity.
        for (int page = 0; page < 2; page++) {
            assertEquals(page, pages.getCurrentItem());
            assertEquals(intro.getString(R.string.Next), skip.getText().toString());
            skip.performClick();
            // frames draws the windows every 16 ms, which runs the smooth page scroll to its end
            // before the next check.
            AppHost.frames(1000);
            // peek leaves any pending intent in place for a later follow; null means no activity
            // was requested yet.
            assertNull(shadowOf(host.app).peekNextStartedActivity());
        }
        // On the third page the same button reads Skip and now leaves for Login.
        assertEquals(2, pages.getCurrentItem());
        assertEquals(intro.getString(R.string.Skip), skip.getText().toString());
        skip.performClick();
        Login login = host.follow(Login.class, 10000);
        assertEquals(login.getString(R.string.Text_Login_Phone), text(login, R.id.Description));
        assertEquals(login.getString(R.string.Button_CodeLogin), text(login, R.id.Done));
        login.findViewById(R.id.Call).performClick();
        // The helper consumes the call intent, so a later follow cannot pick it up.
        assertCalledSupport();
        // Visiting the screens stores no user on the service.
        assertTrue(store.users.isEmpty());
    }

    /** Sign-up by phone: a bad number and a wrong or fixed code are refused with their toasts; the sent code signs up. */
    @Test
    public void signUpByPhoneAndSmsCode() throws Exception {
        Login login = host.toLogin(10000);
        // This short number is refused in the app before any request, so no SMS is logged.
        type(login, "0912123");
        assertEquals(login.getString(R.string.Field_Phone), ShadowToast.getTextOfLatestToast());
        assertTrue(host.service.sms().isEmpty());

        type(login, "09121234567");
        // The code request runs in the background; this waits up to 15 s for exactly one logged
        // SMS.
        AppHost.until(() -> host.service.sms().size() == 1, 15000);
        assertEquals("09121234567", host.service.sms().get(0)[0]);
        assertEquals(login.getString(R.string.Done_SmsSend), ShadowToast.getTextOfLatestToast());
        assertEquals(login.getString(R.string.Text_Login_Code) + " 09121234567 " + login.getString(R.string.Text_Login_Code1),
                text(login, R.id.Description));
        assertEquals(login.getString(R.string.Button_Login), text(login, R.id.Done));
        assertEquals(login.getString(R.string.Hint_Login_Code), ((TextView) login.findViewById(R.id.Phone)).getHint().toString());
        assertTrue(login.findViewById(R.id.ResendLay).isShown());

        type(login, "1000"); // codes are 1131-9999: never the one sent
        assertEquals(login.getString(R.string.Field_Code), ShadowToast.getTextOfLatestToast());
        // The second refusal shows the same text as the first, so only a rise in the toast count
        // can prove it was shown.
        int toasts = ShadowToast.shownToastCount();
        type(login, "2251"); // nor does a fixed code stand in for it
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // lastCode keeps only the digits of the newest SMS text, e.g. "code: 4821" gives "4821".
        type(login, lastCode());
        // Me.Id turns nonzero once the sign-in reply lands; the 300 ms idle then lets Login's
        // delayed post ask for MainActivity.
        AppHost.until(() -> MainActivity.Me.Id != 0, 15000);
        AppHost.idleFor(300);
        MainActivity main = host.follow(MainActivity.class, 10000);
        assertEquals(1, store.users.size());
        Store.User stored = store.users.get(0);
        assertEquals("09121234567", stored.phone);
        assertEquals(stored.id, MainActivity.Me.Id);
        // The same id must be in the USER JSON saved in preferences, so the app keeps the user
        // across a restart.
        assertEquals(stored.id, storedUser().getInt("Id"));
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains(main.getResources().getStringArray(R.array.titles)[4]));
    }

    /** Resend sends a new SMS with a new code (the old one no longer opens); Change goes back to the phone. */
    @Test
    public void resendTheCodeAndChangeTheNumber() throws Exception {
        Login login = host.toLogin(10000);
        type(login, "09121234567");
        AppHost.until(() -> host.service.sms().size() == 1, 15000);
        String first = lastCode();
        do { // a new random code; the same one again (1 in 8869) is resent once more
            // sent is taken fresh each round so the wait is for exactly one more SMS than before
            // this click.
            int sent = host.service.sms().size();
            login.findViewById(R.id.Resend).performClick();
            AppHost.until(() -> host.service.sms().size() == sent + 1, 15000);
        } while (lastCode().equals(first));
        assertEquals("09121234567", host.service.sms().get(host.service.sms().size() - 1)[0]);
        // The first code is now stale and is refused with the code toast.
        type(login, first);
        assertEquals(login.getString(R.string.Field_Code), ShadowToast.getTextOfLatestToast());

        // Change puts the field back to phone entry: resend row hidden, and the phone text, button
        // and hint restored.
        login.findViewById(R.id.Change).performClick();
        assertFalse(login.findViewById(R.id.ResendLay).isShown());
        assertEquals(login.getString(R.string.Text_Login_Phone), text(login, R.id.Description));
        assertEquals(login.getString(R.string.Button_CodeLogin), text(login, R.id.Done));
        assertEquals(login.getString(R.string.Hint_Login_Phone), ((TextView) login.findViewById(R.id.Phone)).getHint().toString());

        // logIn types the new number and the code from its SMS; the store ends with one user, the
        // second number, since the first one never completed a code.
        host.logIn(login, "09350000001");
        assertEquals("09350000001", host.service.sms().get(host.service.sms().size() - 1)[0]);
        assertEquals(1, store.users.size());
        assertEquals("09350000001", store.users.get(0).phone);
        assertEquals("09350000001", MainActivity.Me.Phone);
    }

    /** Password sign-in: the Pass row sends what is typed as the password; a wrong one shows NotFound. */
    @Test
    public void logInWithPassword() throws Exception {
        // A user with a password, put straight into the service store before the app starts.
        Store.User user = new Store.User();
        user.id = 7;
        user.phone = "09127777777";
        user.pass = "secret7";
        user.name = "Sara";
        store.users.add(user);
        Login login = host.toLogin(10000);
        // Even for a known phone the phone step sends an SMS; the test waits for it before
        // switching to the password row.
        type(login, "09127777777");
        AppHost.until(() -> host.service.sms().size() == 1, 15000);
        // The Pass row turns the field into password entry: the hint changes and the resend row
        // hides.
        login.findViewById(R.id.Pass).performClick();
        assertEquals(login.getString(R.string.locking_hint), ((TextView) login.findViewById(R.id.Phone)).getHint().toString());
        assertFalse(login.findViewById(R.id.ResendLay).isShown());

        type(login, "wrong"); // not the SMS code: with the Pass row it still goes to the service
        AppHost.until(() -> login.getString(R.string.NotFound).equals(ShadowToast.getTextOfLatestToast()), 15000);
        // A refused password leaves the app signed out.
        assertEquals(0, MainActivity.Me.Id);

        type(login, "secret7");
        AppHost.until(() -> MainActivity.Me.Id != 0, 15000);
        AppHost.idleFor(300);
        host.follow(MainActivity.class, 10000);
        assertEquals(7, MainActivity.Me.Id);
        assertEquals("Sara", MainActivity.Me.Name);
        assertEquals(1, store.users.size());
        assertEquals(7, storedUser().getInt("Id"));
    }

    /** Staying signed in (and the support call from Splash): a stored user is confirmed at start; unreachable: Retry and Call, Retry goes on. */
    @Test
    public void staySignedIn() throws Exception {
        // After signUp the user exists in the store and in preferences; the next lines reset the
        // statics as a new process would have them.
        host.signUp("09121234567");
        Store.User stored = store.users.get(0);
        MainActivity.Me = new ItemsClass.User(); // the app starts again, a new process
        MainActivity.Start = false;
        // The service address now points at a closed local port, so Splash's confirm request
        // fails.
        System.setProperty("couplebox.service", "http://127.0.0.1:" + deadPort() + "/CoupleBox/BuyApp.asmx");
        Splash splash = AppHost.launch(Splash.class, null);
        AppHost.idleFor(1100);
        View retry = splash.findViewById(R.id.Done), call = splash.findViewById(R.id.Call);
        // After the failed confirm Splash shows Retry and Call together with the default failure
        // toast.
        AppHost.until(retry::isShown, 15000);
        assertTrue(call.isShown());
        assertEquals(splash.getString(R.string.Failed_Defalt), ShadowToast.getTextOfLatestToast());
        call.performClick();
        assertCalledSupport();

        // With the address back on the running service, the retried request gets through; Retry
        // hides itself while it runs.
        System.setProperty("couplebox.service", host.service.serviceUrl());
        retry.performClick();
        assertFalse(retry.isShown());
        AppHost.idleFor(1100);
        host.follow(MainActivity.class, 15000);
        assertEquals(splash.getString(R.string.Done_Confirm), ShadowToast.getTextOfLatestToast());
        assertEquals(stored.id, MainActivity.Me.Id);
        assertEquals("09121234567", MainActivity.Me.Phone);
        assertEquals(1, store.users.size());
        // The confirm sends the push id, which the service stores as the user's key.
        assertEquals(PushPole.getId(host.app), stored.key);
    }

    /** Log out (and the support call from Profile): Support calls; Exit, yes: the user is cleared, the app starts again at Intro. */
    @Test
    public void logOut() throws Exception {
        MainActivity main = host.signUp("09121234567");
        // Tab 4 holds the profile view with the phone, Support and Exit.
        View profile = AppHost.page(main, 4);
        // The phone shows in Persian digits, e.g. 09121234567 as ۰۹۱۲۱۲۳۴۵۶۷.
        assertTrue(AppHost.texts(profile).contains("۰۹۱۲۱۲۳۴۵۶۷"));
        profile.findViewById(R.id.Support).performClick();
        assertCalledSupport();

        profile.findViewById(R.id.Exit).performClick();
        // Exit asks for confirmation in a dialog, and its yes button clears the stored user so its
        // Id reads 0.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.Shur_TitleExit), ((TextView) dialog.findViewById(R.id.Title)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(0, storedUser().getInt("Id"));
        // The restart asks for the activity with FLAG_ACTIVITY_CLEAR_TOP; peeking leaves the
        // intent for follow, which launches Splash.
        Intent relaunch = shadowOf(host.app).peekNextStartedActivity();
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        host.follow(Splash.class, 5000);
        AppHost.idleFor(1100);
        // With no stored user, Splash leads to Intro again.
        host.follow(Intro.class, 10000);
        assertEquals(0, MainActivity.Me.Id);
        // Logging out clears only the phone's copy; the service still holds the user.
        assertEquals("09121234567", store.users.get(0).phone);
    }

    // ---- the user's steps

    /** Types into Login's one field and presses Done. */
    static void type(Login login, String text) {
        ((TextView) login.findViewById(R.id.Phone)).setText(text);
        // One field takes the phone, the code or the password depending on the step, so one helper
        // serves all three.
        login.findViewById(R.id.Done).performClick();
    }

    /**
     * The newest SMS is the last entry, and index 1 is its text.
     */
    String lastCode() {
        return host.service.sms().get(host.service.sms().size() - 1)[1].replaceAll("[^0-9]", "");
    }

    JSONObject storedUser() throws Exception {
        // The app keeps the user as a JSON string under USER; with no entry, the empty default
        // makes JSONObject throw.
        return new JSONObject(host.app.getSharedPreferences("sharedCoupleBoxApp", Context.MODE_PRIVATE).getString("USER", ""));
    }

    void assertCalledSupport() {
        // This consumes the next started intent, which must be ACTION_CALL to tel: plus the
        // support number.
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + host.app.getString(R.string.Support_Number), call.getDataString());
    }

    /**
     * Port 0 lets the system pick a free port, and try-with-resources closes the socket before
     * returning, so nothing listens there afterwards.
     */
    static int deadPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }
}
