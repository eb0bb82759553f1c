/*
 * Tests offers made from a project's detail screen, using ProjectSteps helpers to put users,
 * projects and offers in the store and to open a project by its name. The tests cover making,
 * updating and withdrawing one's own offer, accepting an offer when the owner's balance covers it
 * and when a payment must come first, contacting an offer's author, and notifying related
 * freelancers. Payments go through the gateway intent and PayEnd and fail until
 * Billing.paid(true). Pushes are checked by the recipient's key at element 0.
 */
package ir.melvono.couplebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zarinpal.ewallets.purchase.Billing;

import omid.code.item.frg_manager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Offers on a project, from the project's detail screen. */
public class OfferTest extends ProjectSteps {

    /** The detail's Done, then Send offer in its dialog: the offer sheet. */
    static void openOfferSheet(frg_manager detail) throws Exception {
        // Done opens a dialog whose neutral button opens the offer sheet; the sheet is the static
        // MainActivity.DialogP, waited for until it shows.
        detail.findViewById(R.id.Done).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.until(() -> MainActivity.DialogP != null && MainActivity.DialogP.isShowing());
    }

    static TextView sheet(int id) {
        // Finds a view in the current offer sheet, so it only works while DialogP is the sheet
        // just opened.
        return (TextView) MainActivity.DialogP.findViewById(id);
    }

    @Test
    public void makeUpdateAndWithdrawAnOffer() throws Exception {
        Store.User owner = user("09120000001", "مالک");
        Store.Project p = project(owner, "فروشگاه آنلاین", "[{Id:62}]", "[]");
        Store.User other = user("09120000003", "رضا");
        offer(other, p, "900,000");
        // The signed-up user already has a profile and has no offer yet, so row 0 is the other
        // user's offer and row 1 will be this user's.
        Store.User me = profiled("09120000002", "سارا");
        MainActivity main = host.signUp("09120000002");

        frg_manager detail = openProject(main, "فروشگاه");
        RecyclerView offers = detail.findViewById(R.id.mainList);
        assertTrue(texts(detail).contains("فروشگاه آنلاین"));
        // Without the permission (Perm 0) there is no notify button and a tap on an offer does nothing.
        assertFalse(detail.findViewById(R.id.Notif).isShown());
        assertFalse(row(offers, 0).findViewById(R.id.icon).isShown());
        row(offers, 0).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // Make: the time is required.
        openOfferSheet(detail);
        sheet(R.id.Price).setText("1500000");
        sheet(R.id.Description).setText("در ده روز تحویل می‌دهم");
        // With an empty time, Next sets an error on Time and the sheet stays open.
        sheet(R.id.Time).setText("");
        sheet(R.id.Next).performClick();
        assertNotNull(sheet(R.id.Time).getError());
        sheet(R.id.Time).setText("10");
        sheet(R.id.Next).performClick();
        // Success answers with Done_CreateOffer and closes the sheet, and the typed 1500000 is
        // stored as "1,500,000" with time 10.
        host.toast(R.string.Done_CreateOffer);
        AppHost.until(() -> !MainActivity.DialogP.isShowing());
        Store.Offer mine = offerOf(me, p);
        assertEquals("1,500,000", mine.price);
        assertEquals(10, mine.time);
        assertEquals("در ده روز تحویل می‌دهم", mine.description);
        assertTrue(AppHost.texts(row(offers, 1)).toString().contains("1,500,000"));
        AppHost.until(() -> !host.service.pushes().isEmpty());
        // The owner is pushed about the new offer.
        assertEquals(owner.key, host.service.pushes().get(0)[0]);

        // Update: the sheet shows my offer; Next replaces it.
        openOfferSheet(detail);
        // The sheet opens filled with this user's offer, formatted.
        assertEquals("1,500,000", sheet(R.id.Price).getText().toString());
        sheet(R.id.Price).setText("1200000");
        sheet(R.id.Next).performClick();
        AppHost.until(() -> AppHost.texts(offers).toString().contains("1,200,000"));
        // Next replaces the offer in place: still 2 rows and 2 stored offers, with the same id and
        // the new price.
        assertEquals(2, offers.getAdapter().getItemCount());
        assertEquals(2, store.offers.size());
        assertEquals(mine.id, offerOf(me, p).id);
        assertEquals("1,200,000", offerOf(me, p).price);

        // Withdraw: only my own offer has the delete icon.
        View icon = row(offers, 1).findViewById(R.id.icon);
        assertTrue(icon.isShown());
        icon.performClick();
        // Withdrawing answers with Done_DeleteOffer, and the offer leaves both the store and the
        // list.
        host.toast(R.string.Done_DeleteOffer);
        assertNull(offerOf(me, p));
        assertEquals(1, store.offers.size());
        assertEquals(1, offers.getAdapter().getItemCount());
    }

    /** An offer's accept icon, then Yes in the dialog it opens. */
    static void accept(RecyclerView offers, int n) throws Exception {
        // Each offer row has an icon, and on one's own project it accepts the offer through a
        // dialog.
        row(offers, n).findViewById(R.id.icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptAnOfferOnMyProject() throws Exception {
        Store.User me = user("09120000001", "مالک");
        // A balance of 1,000,000 covers the 800,000 offer, and accepting it leaves 200,000.
        me.price = 1_000_000;
        Store.Project p = project(me, "طراحی لوگو", "[{Id:65}]", "[]");
        Store.User author = user("09120000002", "سارا");
        offer(author, p, "800,000");
        MainActivity main = host.signUp("09120000001");

        frg_manager detail = openProject(main, "طراحی لوگو");
        accept(detail.findViewById(R.id.mainList), 0);
        host.toast(R.string.Done_SelectOffer);
        // Accepting sets active to 2 on both the project and the offer and pushes the author.
        assertEquals(2, p.active);
        assertEquals(2, offerOf(author, p).active);
        assertEquals(200_000, me.price);
        AppHost.until(() -> !host.service.pushes().isEmpty());
        assertEquals(author.key, host.service.pushes().get(0)[0]);
        // The detail opens again, closed.
        assertTrue(detail.isFinishing());
        // The detail is reopened in its closed state, with Done reading EndProject.
        frg_manager closed = host.follow(frg_manager.class, 20000);
        assertEquals(host.app.getString(R.string.EndProject), ((TextView) closed.findViewById(R.id.Done)).getText().toString());
    }

    @Test
    public void acceptingWithoutEnoughBalanceStartsAPayment() throws Exception {
        Store.User me = user("09120000001", "مالک");
        me.price = 1_000_000;
        Store.Project p = project(me, "طراحی لوگو", "[{Id:65}]", "[]");
        Store.User author = user("09120000002", "سارا");
        // The 1,500,000 offer exceeds the 1,000,000 balance, so accepting starts a payment through
        // a gateway intent with the couplebox scheme.
        offer(author, p, "1,500,000");
        MainActivity main = host.signUp("09120000001");
        frg_manager detail = openProject(main, "طراحی لوگو");
        RecyclerView offers = detail.findViewById(R.id.mainList);

        // Unpaid: the payment fails and nothing is chosen.
        accept(offers, 0);
        Intent gateway = host.started();
        assertEquals("couplebox", gateway.getData().getScheme());
        AppHost.launch(PayEnd.class, gateway);
        AppHost.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("FAILED!"));
        // After the failed payment the project stays active 1, the balance is unchanged and no
        // purchase is stored.
        assertEquals(1, p.active);
        assertEquals(1_000_000, me.price);
        assertTrue(store.purchases.isEmpty());

        // Paid: the top-up is checked with the service and the author's chat opens.
        Billing.paid(true);
        accept(offers, 0);
        gateway = host.started();
        AppHost.launch(PayEnd.class, gateway);
        Intent chat = host.started();
        // After the paid return, PayEnd starts the chat with the task extra "Chats" and
        // frg_manager.user set to the author.
        assertEquals("Chats", chat.getStringExtra("task"));
        assertEquals(author.id, frg_manager.user.Id);
        assertTrue(texts(AppHost.launch(frg_manager.class, chat)).contains("سارا"));
        assertEquals(1, store.purchases.size());
        // The top-up is stored as a type 10 purchase with the gateway's Authority.
        assertEquals(10, store.purchases.get(0).type);
        assertEquals(gateway.getData().getQueryParameter("Authority"), store.purchases.get(0).resId);
    }

    @Test
    public void contactAnOffersAuthor() throws Exception {
        Store.User me = user("09120000001", "مالک");
        // Perm 1 lets the owner contact authors: the 800,000 offer is within the 1,000,000
        // balance, and the 1,500,000 offer is not.
        me.perm = 1;
        me.price = 1_000_000;
        Store.Project p = project(me, "ترجمه کتاب", "[{Id:68}]", "[]");
        Store.User sara = user("09120000002", "سارا");
        offer(sara, p, "800,000");
        offer(user("09120000003", "رضا"), p, "1,500,000");
        MainActivity main = host.signUp("09120000001");
        frg_manager detail = openProject(main, "ترجمه کتاب");
        RecyclerView offers = detail.findViewById(R.id.mainList);

        // Within the balance: the chat with the author opens.
        row(offers, 0).performClick();
        // The tap starts the chat directly, and launching the intent shows the author's name.
        frg_manager chat = AppHost.launch(frg_manager.class, host.started());
        assertTrue(texts(chat).contains("سارا"));
        // A message there is pushed to the author.
        AppHost.until(() -> chat.findViewById(R.id.SendCom).isShown());
        AppHost.type(chat, R.id.Description, "سلام");
        chat.findViewById(R.id.Send).performClick();
        AppHost.until(() -> !host.service.pushes().isEmpty());
        assertEquals(sara.key, host.service.pushes().get(0)[0]);

        // Beyond it: a payment of the difference, which the gateway leaves unpaid.
        row(offers, 1).performClick();
        AppHost.launch(PayEnd.class, host.started());
        AppHost.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("FAILED!"));
        assertTrue(store.purchases.isEmpty());
        // After the failed payment no chat is started.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void notifyRelatedFreelancers() throws Exception {
        Store.User me = user("09120000001", "مالک");
        // Perm 1 shows the Notif button, and the freelancer, marked freelanser 1 with category 62
        // like the project, is the one pushed.
        me.perm = 1;
        project(me, "سایت خبری", "[{Id:62}]", "[{Id:1}]");
        Store.User freelancer = user("09120000005", "فریلنسر");
        freelancer.freelanser = 1;
        freelancer.categorys.add(62);
        MainActivity main = host.signUp("09120000001");
        frg_manager detail = openProject(main, "سایت خبری");

        detail.findViewById(R.id.Notif).performClick();
        host.toast(R.string.Done_RelFreelansers);
        AppHost.until(() -> !host.service.pushes().isEmpty());
        assertEquals(freelancer.key, host.service.pushes().get(0)[0]);
        // The push to the freelancer is titled RelFreelansersTitle.
        assertEquals(host.app.getString(R.string.RelFreelansersTitle), host.service.pushes().get(0)[1]);
    }
}
