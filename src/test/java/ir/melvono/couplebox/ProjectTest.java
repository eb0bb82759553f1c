/*
 * Runs the project flows from the phone under test: creating a project through category and talent
 * pickers, a cover upload and a storage file chooser, editing an owned project from its detail
 * screen, listing my requests and my projects, and opening a project from a hashtag in a chat. The
 * other users, their projects and their offers are set up first through ProjectSteps' SOAP calls,
 * and then the user signs up on this phone. Results are checked on the screens and on the records
 * in the shared store, with frg_manager.project holding the project that screens last opened.
 */
package ir.melvono.couplebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import omid.code.item.frg_manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.Store;

/** Create and edit a project, my projects and requests, a project from a #hashtag. */
public class ProjectTest extends ProjectSteps {

    /** From the form: open a picker (the form goes to the background), tap a row, Next. */
    void pick(ActivityController<frg_manager> form, int button, int row) throws Exception {
        // The form starts the picker itself, and host.started() gives back its intent, which the
        // picker is launched with.
        form.get().findViewById(button).performClick();
        Intent intent = host.started();
        // Only paused, not stopped, and later resumed so the form takes up the picked row.
        form.pause();
        frg_manager picker = AppHost.launch(frg_manager.class, intent);
        row(picker.findViewById(R.id.mainList), row).performClick();
        picker.findViewById(R.id.Next).performClick();
        assertTrue(picker.isFinishing());
        form.resume();
    }

    @Test
    public void createAProject() throws Exception {
        // The user is signed up on another phone first, so signing up here logs in as that user
        // with a name already set.
        Store.User me = user("09120000001", "مالک");
        MainActivity main = host.signUp("09120000001");
        ActivityController<frg_manager> form = Robolectric.buildActivity(frg_manager.class,
                profileRow(main, R.id.CreateProject)).setup();
        frg_manager f = form.get();

        // A category comes first, for Next and for the talent picker.
        f.findViewById(R.id.Next).performClick();
        // Next without a category gives the Field_Cat toast.
        host.toast(R.string.Field_Cat);
        f.findViewById(R.id.AddTalent).performClick();
        // With no category yet, the talent button starts no screen at all.
        assertNull(shadowOf(host.app).getNextStartedActivity());

        pick(form, R.id.AddCat, 0);
        // The first row picked shows its Name in the form's category label.
        assertEquals(frg_manager.project.categories.get(0).Name, ((TextView) f.findViewById(R.id.category)).getText().toString());
        pick(form, R.id.AddTalent, 0);
        assertEquals(frg_manager.project.talents.get(0).Name, ((TextView) f.findViewById(R.id.talent)).getText().toString());

        // The cover, picked after the pickers: the form's own uploader takes the result.
        Uri cover = Uri.parse("content://media/external/images/media/7");
        // The cover's bytes are registered under its URI before the screen asks for a file.
        shadowOf(host.app.getContentResolver()).registerInputStream(cover, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        f.findViewById(R.id.AddImage).performClick();
        ShadowActivity.IntentForResult request = shadowOf(f).getNextStartedActivityForResult();
        assertNotNull(request);
        shadowOf(f).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(cover));
        // The cover's upload is the store's first, and its URL becomes the project's Logo.
        AppHost.until(() -> store.uploads.size() == 1 && store.uploads.get(0).url.equals(frg_manager.project.Logo));

        // An attachment chosen from the phone's storage.
        File dir = Environment.getExternalStorageDirectory();
        // The attachment is written to the emulated external storage, which the AddFile chooser
        // lists.
        dir.mkdirs();
        Files.write(new File(dir, "proposal.pdf").toPath(), "%PDF-1.4".getBytes());
        f.findViewById(R.id.AddFile).performClick();
        ListView files = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int at = 0;
        while (!"proposal.pdf".equals(files.getAdapter().getItem(at))) at++;
        files.performItemClick(null, at, at);
        // The chosen file is uploaded and a "DONE" toast confirms it before the file list shows
        // its row.
        AppHost.expect(ShadowToast::getTextOfLatestToast, "DONE");
        assertTrue(AppHost.texts(row(f.findViewById(R.id.FileList), 0)).contains("proposal.pdf"));

        ((TextView) f.findViewById(R.id.Title)).setText("اپلیکیشن رستوران");
        ((TextView) f.findViewById(R.id.Time)).setText("20");
        ((TextView) f.findViewById(R.id.Description)).setText("سفارش آنلاین غذا");
        f.findViewById(R.id.Next).performClick();
        host.toast(R.string.Done_CreateProject);
        assertTrue(f.isFinishing());
        Store.Project p = store.projects.get(0);
        assertEquals("اپلیکیشن رستوران", p.name);
        assertEquals(me.id, p.userId);
        // The Time field text "20" is stored as the number 20.
        assertEquals(20, p.time);
        assertEquals(List.of(62), p.categorys);
        assertEquals(List.of(1), p.talents);
        assertEquals(store.uploads.get(0).url, p.logo);
        assertEquals("proposal.pdf", p.files.get(0).name);
        // The attachment is the second upload, after the cover.
        assertEquals(store.uploads.get(1).url, p.files.get(0).url);
    }

    @Test
    public void editMyProject() throws Exception {
        Store.User me = user("09120000001", "مالک");
        // The project is created through SOAP before sign-up, so the search can find it.
        Store.Project p = project(me, "سایت شخصی", "[{Id:62}]", "[{Id:1}]");
        MainActivity main = host.signUp("09120000001");
        frg_manager detail = openProject(main, "سایت شخصی");

        detail.findViewById(R.id.Edit).performClick();
        // Tapping Edit closes the detail screen and starts the form.
        assertTrue(detail.isFinishing());
        frg_manager form = AppHost.launch(frg_manager.class, host.started());
        TextView title = form.findViewById(R.id.Title);
        assertEquals("سایت شخصی", title.getText().toString());
        title.setText("سایت شخصی و وبلاگ");
        form.findViewById(R.id.Next).performClick();
        host.toast(R.string.Done_CreateProject);
        // Saving edits the existing project in place: still one project, and the same record p now
        // has the new name.
        assertEquals(1, store.projects.size());
        assertEquals("سایت شخصی و وبلاگ", p.name);
        // The categories and talents given at creation survive the edit unchanged.
        assertEquals(List.of(62), p.categorys);
        assertEquals(List.of(1), p.talents);
    }

    @Test
    public void myProjectsAndMyRequests() throws Exception {
        Store.User me = user("09120000001", "مالک");
        Store.Project mine = project(me, "پروژه من", "[{Id:62}]", "[]");
        Store.Project asked = project(user("09120000002", "کارفرما"), "پروژه دیگری", "[{Id:65}]", "[]");
        // An offer from me on another user's project, which makes it one of my requests.
        offer(me, asked, "500,000");
        MainActivity main = host.signUp("09120000001");
        frg_manager screen = AppHost.launch(frg_manager.class, profileRow(main, R.id.MyProject));
        RecyclerView rows = screen.findViewById(R.id.mainList);

        // First tab, my requests: the projects I made an offer on.
        AppHost.until(() -> texts(screen).contains("پروژه دیگری"));
        assertEquals(1, rows.getAdapter().getItemCount());
        // Second tab: the projects I own.
        screen.findViewById(R.id.R2).performClick();
        AppHost.until(() -> texts(screen).contains("پروژه من"));
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        assertEquals("project_Detail", host.started().getStringExtra("task"));
        // Opening a row sets the static frg_manager.project to that project before the detail
        // screen starts.
        assertEquals(mine.id, frg_manager.project.Id);
    }

    @Test
    public void openAProjectFromAHashtagInAChat() throws Exception {
        Store.User owner = user("09120000001", "مالک");
        Store.Project p = project(owner, "اپ رزرو", "[{Id:62}]", "[]");
        Store.User me = user("09120000002", "سارا");
        // The first message tags the real project by its code; the second tags a code no project
        // has.
        host.say(owner, me.id, "پروژه #" + p.code + " را ببین");
        host.say(owner, me.id, "این یکی #Z999");
        MainActivity main = host.signUp("09120000002");
        // Page 0 is the contacts list; its first row is the chat with the owner.
        RecyclerView contacts = AppHost.page(main, 0).findViewById(R.id.mainList);
        row(contacts, 0).performClick();
        frg_manager chat = AppHost.launch(frg_manager.class, host.started());
        RecyclerView messages = chat.findViewById(R.id.mainList);

        // Each tap on the tag opens the project once.
        TextView text = row(messages, 0).findViewById(R.id.Name);
        // The tag in the message text is a ClickableSpan, so it is clicked through the span.
        ClickableSpan tag = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0];
        Intent detail = null;
        for (int tap = 0; tap < 2; tap++) {
            tag.onClick(text);
            detail = host.started();
            assertEquals("project_Detail", detail.getStringExtra("task"));
            // Each tap starts exactly one screen; a second start would show up here.
            assertNull(shadowOf(host.app).getNextStartedActivity());
        }
        assertEquals(p.id, frg_manager.project.Id);
        frg_manager screen = AppHost.launch(frg_manager.class, detail);
        assertTrue(texts(screen).contains("اپ رزرو"));
        // Sending an offer needs a complete profile.
        screen.findViewById(R.id.Done).performClick();
        // The user signed up with only a name, so offering from the detail screen gives
        // Empty_Profile through the alert's neutral button and opens no offer dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.toast(R.string.Empty_Profile);
        assertFalse(MainActivity.DialogP != null && MainActivity.DialogP.isShowing());

        // A tag that names no project.
        TextView unknown = row(messages, 1).findViewById(R.id.Name);
        ((Spanned) unknown.getText()).getSpans(0, unknown.length(), ClickableSpan.class)[0].onClick(unknown);
        // An unknown tag gives Failed_Connect and starts no screen.
        host.toast(R.string.Failed_Connect);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
