/*
 * Tests the chats tab and the chat screen for a freshly signed-up user, with a second user, sara,
 * registered before each test with a push id so pushes to her can be matched. Incoming messages
 * are put in the store with host.say, and chatsTab forces a fresh list by visiting tab 4 and then
 * tab 0 before waiting for the single conversation row. The first test follows a conversation's
 * unread colour through opening it, a new incoming message and the user's own reply. The second
 * checks message order, the hashtag span, sending and its push, and the failure path once the
 * service is stopped.
 */
package ir.melvono.couplebox;

import static ir.melvono.couplebox.AppHost.text;
import static ir.melvono.couplebox.AppHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.function.Predicate;

import omid.code.item.frg_manager;

import org.junit.Before;
import org.junit.Test;

import replacement.Store;

/** My conversations and the chat with a user. */
public class ChatTest extends WithHost {

    /**
     * The other side of every conversation here; her name is set on her store record after
     * registration.
     */
    Store.User sara;

    @Before
    public void saraSignsUp() throws Exception {
        sara = host.otherUser("09125550001", "sara-push-id");
        sara.name = "سارا";
    }

    /**
     * The chats tab as the user comes back to it from the profile tab (a fresh ChatList); its
     * only row once it shows and cond holds for it.
     */
    static View chatsTab(MainActivity main, Predicate<View> cond) throws Exception {
        // Leaving for tab 4 and coming back to tab 0 makes the chats list load again, so a changed
        // last message or read state shows.
        AppHost.page(main, 4);
        AppHost.page(main, 0);
        // The wait ends only once exactly one row is laid out and the predicate holds for it,
        // which lets callers wait for a particular last message.
        until(() -> row(main) != null && cond.test(row(main)));
        return row(main);
    }

    static View row(MainActivity main) {
        RecyclerView l = main.pages.get(0).fragment.getView().findViewById(R.id.mainList);
        // Returns null unless exactly one child is laid out, so an empty list or one with extra
        // rows keeps chatsTab waiting.
        return l.getChildCount() == 1 ? l.getChildAt(0) : null;
    }

    /** The text of the message at that position, if its row shows. */
    static TextView shown(RecyclerView messages, int position) {
        // Returns null while that position is not bound, for example before it loads, which
        // callers use as a wait condition.
        RecyclerView.ViewHolder h = messages.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView.findViewById(R.id.Name);
    }

    /**
     * The colour of the row's description line carries read state: BLUE for unread and GRAY for
     * read in these tests.
     */
    static int colour(View row) {
        return ((TextView) row.findViewById(R.id.Description)).getCurrentTextColor();
    }

    @Test
    public void aConversationIsUnreadUntilOpenedAndAgainOnANewMessage() throws Exception {
        MainActivity main = host.signUp("09121234567");
        View page = main.pages.get(0).fragment.getView();
        // Waiting for the empty-list message ensures the tab has loaded before any message exists.
        until(() -> AppHost.texts(page).contains(main.getString(R.string.Empty_books_list)));

        host.say(sara, MainActivity.Me.Id, "سلام، وقت دارید؟");
        View row = chatsTab(main, r -> true);
        // The shown name carries a trailing space.
        assertEquals("سارا ", text(row, R.id.Name));
        assertEquals("سلام، وقت دارید؟", text(row, R.id.Description));
        // Sara's message has not been opened yet, so the row is blue.
        assertEquals(Color.BLUE, colour(row));

        row.performClick();
        frg_manager chat = host.follow(frg_manager.class, 10000);
        RecyclerView messages = chat.findViewById(R.id.mainList);
        // Opening the chat and waiting until its first message is bound is enough to mark the
        // conversation read.
        until(() -> shown(messages, 0) != null);
        chat.findViewById(R.id.Back).performClick();
        assertTrue(chat.isFinishing());
        // After Back, the fresh list shows the conversation gray.
        assertEquals(Color.GRAY, colour(chatsTab(main, r -> true)));

        host.say(sara, MainActivity.Me.Id, "پیام تازه");
        // The predicate waits until the row shows the new text; a new incoming message makes the
        // conversation unread again.
        assertEquals(Color.BLUE, colour(chatsTab(main, r -> text(r, R.id.Description).equals("پیام تازه"))));

        // My own reply is the last message: the conversation stays read.
        chatsTab(main, r -> true).performClick();
        frg_manager again = host.follow(frg_manager.class, 10000);
        // SendCom showing means the compose area is ready for typing.
        until(() -> again.findViewById(R.id.SendCom).isShown());
        AppHost.type(again, R.id.Description, "بله");
        again.findViewById(R.id.Send).performClick();
        // The push to sara shows the reply went through; the conversation row then shows it and
        // stays gray.
        until(() -> host.service.pushes().size() == 1);
        again.findViewById(R.id.Back).performClick();
        assertEquals(Color.GRAY, colour(chatsTab(main, r -> text(r, R.id.Description).equals("بله"))));
    }

    @Test
    public void chatShowsTheConversationInOrderWithHashtagsAndSends() throws Exception {
        MainActivity main = host.signUp("09121234567");
        int me = MainActivity.Me.Id;
        host.say(sara, me, "سلام");
        host.say(sara, me, "پروژه #web12 را ببینید");
        chatsTab(main, r -> true).performClick();
        frg_manager chat = host.follow(frg_manager.class, 10000);
        RecyclerView messages = chat.findViewById(R.id.mainList);
        // Both incoming messages must be bound, the older one at position 0.
        until(() -> shown(messages, 0) != null && shown(messages, 1) != null);
        assertEquals("سارا ", ((TextView) chat.findViewById(R.id.Name)).getText().toString());
        assertEquals("سلام", shown(messages, 0).getText().toString());

        CharSequence tagged = shown(messages, 1).getText();
        assertEquals("پروژه #web12 را ببینید", tagged.toString());
        Spanned spanned = (Spanned) tagged;
        // Exactly one clickable span must cover just the hashtag. Its colour is read by drawing it
        // into a fresh TextPaint, and it must be Color_A.
        ClickableSpan[] spans = spanned.getSpans(0, tagged.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("#web12", tagged.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertEquals(chat.getResources().getColor(R.color.Color_A), paint.getColor());

        TextView message = chat.findViewById(R.id.Description);
        // Send stays disabled while the message field is empty.
        assertFalse(chat.findViewById(R.id.Send).isEnabled());
        message.setText("ممنون، نگاه می‌کنم");
        chat.findViewById(R.id.Send).performClick();
        // The sent message is added as the third item and must be bound before it is read.
        until(() -> messages.getAdapter().getItemCount() == 3 && shown(messages, 2) != null);
        List<Store.Chat> stored = store.chats;
        assertEquals(3, stored.size());
        // The third stored row goes from me to sara with the typed text, and the field is cleared
        // after sending.
        assertEquals(me, stored.get(2).userId);
        assertEquals(sara.id, stored.get(2).friendId);
        assertEquals("ممنون، نگاه می‌کنم", stored.get(2).description);
        assertEquals("ممنون، نگاه می‌کنم", shown(messages, 2).getText().toString());
        assertEquals("", message.getText().toString());
        until(() -> host.service.pushes().size() == 1);
        // The push goes to sara's push id, and element 2 of the push holds the message text.
        assertEquals("sara-push-id", host.service.pushes().get(0)[0]);
        assertEquals("ممنون، نگاه می‌کنم", host.service.pushes().get(0)[2]);

        // The service cannot be reached: the user is told, and nothing is added.
        host.service.stop();
        message.setText("هستید؟");
        chat.findViewById(R.id.Send).performClick();
        // The Failed_SetChat toast appears, and both the list and the store keep their 3 messages.
        host.toast(R.string.Failed_SetChat);
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals(3, stored.size());
    }
}
