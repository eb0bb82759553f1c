/*
 * Drives the books tab of a freshly signed-up user through real views and checks both the screen
 * and the in-memory store the app talks to. Every test starts on the category list that booksTab
 * opens. browseBooks moves through categories, subcategory tabs and Back. nextPageIsAskedOnce
 * checks that a long list is paged exactly once more even when its last row is bound repeatedly.
 * buyAndDownloadBook follows one book from a failed payment to a recorded purchase and then to
 * download requests. A payment finishes by launching PayEnd with the gateway intent the app
 * started, and Billing.paid(true) makes later payments succeed.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.expect;
import static ir.melvono.couplebox.AppHost.expectRows;
import static ir.melvono.couplebox.AppHost.tap;
import static ir.melvono.couplebox.JobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zarinpal.ewallets.purchase.Billing;

import java.util.List;

import omid.code.item.frg_manager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Books: tab 3 (two tabs of categories under parent 1) and buying and downloading one. */
@Config(qualifiers = "w411dp-h891dp")
public class BooksTest extends WithHost {

    /**
     * The category rows of the tab, in the order expectRows checks them; they are matched as exact
     * text.
     */
    static final String PROGRAMMING = "برنامه‌نویسی", DESIGN = "طراحی", BUSINESS = "کسب و کار";

    /**
     * Root view of tab 3, replaced before every test.
     */
    View books;

    @Before
    public void booksTab() throws Exception {
        // A new phone number signs up, and page 3 of the main screen is opened on its category
        // list.
        books = AppHost.page(host.signUp("09120000030"), 3);
    }

    @Test
    public void browseBooks() throws Exception {
        expectRows(books, PROGRAMMING, DESIGN, BUSINESS);
        // Opening the design category replaces the list with that category's books; the header
        // title and a price shown in Persian digits with a thousands separator confirm it.
        tap(books, DESIGN);
        expectRows(books, "طراحی رابط کاربری");
        assertEquals(DESIGN, title(books));
        assertTrue(AppHost.texts(books).contains("۳۰,۰۰۰ تومان"));
        // R2 switches to the second tab, whose list holds a different book.
        books.findViewById(R.id.R2).performClick();
        expectRows(books, "رنگ در طراحی");
        // Back returns to the three categories rather than leaving the tab.
        books.findViewById(R.id.Back).performClick();
        expectRows(books, PROGRAMMING, DESIGN, BUSINESS);
    }

    @Test
    public void nextPageIsAskedOnce() throws Exception {
        // Adds 25 books with ids 501 to 525 to category 11; the final count of 26 means one book
        // was already there, so a first page of 20 leaves exactly 6 for one more page.
        for (int i = 1; i <= 25; i++) {
            Store.Book b = new Store.Book();
            b.id = 500 + i;
            b.categoryId = 11;
            b.name = "طرح " + i;
            b.price = "1000";
            store.books.add(b);
        }
        tap(books, DESIGN);
        RecyclerView list = books.findViewById(R.id.mainList);
        // The first page is complete at 20 rows.
        AppHost.until(() -> list.getAdapter().getItemCount() == 20);
        // the last row is bound again while its next page is on its way
        synchronized (store) {
            list.scrollToPosition(19);
            AppHost.frames(300);
            // Sixty steps, 30 of 100 px up and then 30 down with 16 frames after each, move the
            // last row off and back onto the screen.
            for (int k = -30; k < 30; k++) {
                list.scrollBy(0, k < 0 ? -100 : 100);
                AppHost.frames(16);
            }
        }
        // After the lock is released the reply arrives; the extra 1000 frames give any second
        // request time to land before the exact count is checked.
        AppHost.until(() -> list.getAdapter().getItemCount() > 20);
        AppHost.frames(1000);
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void buyAndDownloadBook() throws Exception {
        // The first stored book, reached through the programming category.
        Store.Book book = store.books.get(0);
        tap(books, PROGRAMMING);
        frg_manager detail = open(book.name);
        TextView pay = detail.findViewById(R.id.Pay);
        // Before any purchase the button reads Pay.
        assertEquals(host.app.getString(R.string.Pay), pay.getText().toString());

        // the billing stand-in answers unpaid: the failure path, nothing recorded
        Uri gateway = pay(pay);
        // A failed payment toasts the gateway's Authority followed by " FAILED!" and records no
        // purchase.
        expect(ShadowToast::getTextOfLatestToast, gateway.getQueryParameter("Authority") + " FAILED!");
        assertEquals(List.of(), store.purchases);

        Billing.paid(true);
        gateway = pay(pay);
        expect(() -> store.purchases.size(), 1);
        Store.Purchase bought = store.purchases.get(0);
        // The purchase holds the buyer's id, the book id, type 1 and active 1, and resId is the
        // Authority from the gateway address.
        assertEquals(List.of(MainActivity.Me.Id, book.id, 1, 1), List.of(bought.userId, bought.itemId, bought.type, bought.active));
        assertEquals(gateway.getQueryParameter("Authority"), bought.resId);
        // the service answers the purchase as bought, so the download starts at once
        host.toast(R.string.DownloadStart);
        // Exactly one request has been queued in the DownloadManager so far.
        assertEquals(1, downloads(detail).getRequestCount());

        // a later open downloads without paying again
        detail.findViewById(R.id.Back).performClick();
        // The reopened detail knows the book is owned from the stored purchase alone.
        assertTrue(detail.isFinishing());
        detail = open(book.name);
        detail.findViewById(R.id.Pay).performClick();
        ShadowDownloadManager dm = downloads(detail);
        expect(dm::getRequestCount, 2);
        // Pay now starts no gateway activity and only queues the second download.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Request index 1 comes from the second open: the book's link, its name as title, and a
        // file named after the book id with .pdf in the public Downloads folder.
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(1));
        assertEquals(Uri.parse(book.link), request.getUri());
        assertEquals(book.name, request.getTitle().toString());
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/" + book.id + ".pdf"));
        // The button label has become Download.
        assertEquals(host.app.getString(R.string.Download), ((TextView) detail.findViewById(R.id.Pay)).getText().toString());
        // Downloading again added no purchase.
        assertEquals(1, store.purchases.size());
    }

    /**
     * Taps the row with this name, then waits, with a limit of 20000, for the frg_manager activity
     * the tap starts.
     */
    frg_manager open(String name) throws Exception {
        tap(books, name);
        return host.follow(frg_manager.class, 20000);
    }

    /** Pay: the gateway page the app opens comes straight back to PayEnd; its address. */
    Uri pay(TextView pay) throws Exception {
        // The click must start an ACTION_VIEW intent. Launching PayEnd with that same intent plays
        // the gateway's return, and its data Uri carries the Authority the tests compare against.
        pay.performClick();
        Intent gateway = host.started();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        AppHost.launch(PayEnd.class, gateway);
        return gateway.getData();
    }

    /**
     * Robolectric shadow of the DownloadManager got through the given context, used to count and
     * inspect queued requests.
     */
    static ShadowDownloadManager downloads(Context c) {
        return shadowOf((DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
