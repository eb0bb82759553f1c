package ir.melvono.couplebox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import omid.code.item.frg_manager;

import org.json.JSONArray;

import replacement.Store;

/**
 * What the project and offer tests share: the other users (their phones' SOAP calls to the
 * service, through AppHost) and the steps a user takes to reach a project.
 */
abstract class ProjectSteps extends WithHost {

    // ---- other phones

    /** A user who has signed up on another phone (Confirm), with a name and a push id. */
    Store.User user(String phone, String name) throws Exception {
        Store.User u = host.otherUser(phone, "push-" + phone);
        u.name = name;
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
        int id = new JSONArray(host.soap("CreateProject", "Name", name, "Logo", "", "Price", "توافقی", "Time", 10,
                "Person", 0, "UserId", owner.id, "Id", 0, "Active", 1, "Description", "شرح " + name,
                "categorys", categorys, "talents", talents, "files", "[]")).getJSONObject(0).getInt("Id");
        return store.project(id);
    }

    Store.Offer offer(Store.User author, Store.Project p, String price) throws Exception {
        host.soap("CreateOffer", "Price", price, "Time", 5, "DayUnit", 0, "UserId", author.id, "ProjectId", p.id,
                "Description", "پیشنهاد " + author.name);
        return offerOf(author, p);
    }

    Store.Offer offerOf(Store.User author, Store.Project p) {
        for (Store.Offer o : store.offers)
            if (o.userId == author.id && o.projectId == p.id) return o;
        return null;
    }

    // ---- the phone under test

    /** The n-th row of a list, once the list shows it. */
    static View row(RecyclerView list, int n) throws Exception {
        AppHost.until(() -> list.findViewHolderForAdapterPosition(n) != null);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    /** Projects tab: search by name, tap the first result; returns the project's detail screen. */
    frg_manager openProject(MainActivity main, String name) throws Exception {
        View tab = AppHost.page(main, 2);
        MainActivity.SearchEditTextPro.setText(name);
        MainActivity.SearchPro.performClick();
        RecyclerView list = tab.findViewById(R.id.mainList);
        AppHost.until(() -> list.getAdapter() instanceof ir.melvono.couplebox.Project.ProjectAdaptor);
        row(list, 0).performClick();
        return host.follow(frg_manager.class, 20000);
    }

    /** Profile tab: tap one of its rows; returns the intent of the screen it opens. */
    Intent profileRow(MainActivity main, int row) throws Exception {
        AppHost.page(main, 4).findViewById(row).performClick();
        return host.started();
    }

    static String texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView()).toString();
    }
}
