/*
 * Lets the user pick categories for their profile and keeps the picks directly in the shared list
 * MainActivity.Me.categories. onCreateView inflates the layout, then init wires the header texts,
 * the animated progress line, back handling and the Next button, and calls jobs.Load to fill the
 * list. Each tap in the adapter reaches a listener that adds the category to the shared list, or
 * removes it if it is already there. Next goes on only when at least one category is chosen. The
 * Back button and the hardware back key both go through DoBack.
 */
package ir.melvono.couplebox.Profile.CreateProfile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.Book.BookAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.CategoryAdapterVer;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_editprofile1 extends Fragment {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private SwipeRefreshLayout MainSwipe;
    private CategoryAdapterVer CategoryAdp;
    private BookAdaptor BookAdp;
    private RadioGroup Tab;
    private LinearLayout LoadLayout, linlaHeaderProgress;
    private WebService WS;
    private int Type;
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private ItemsClass.Category Cat = new ItemsClass.Category();
    /**
     * Page decides what Load draws and what DoBack does: only page 0 loads a list, and page 1
     * makes DoBack return to page 0 instead of closing.
     */
    public int Page = 0;
    public LinearLayout Back;
    public TextView Title;
    /**
     * mContext is set only by the one-argument constructor and is cast to Activity when Next or
     * DoBack closes the screen.
     */
    private Context mContext;
    public String LastSearch;

    public frg_editprofile1() {

    }

    public frg_editprofile1(Context context) {
        mContext = context;
    }

    private RecyclerView MainList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // context comes from the attached host and serves resources, animations and toasts, apart
        // from mContext.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_cp1, container, false);
        init();
        return rootView;
    }

    void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        View line = rootView.findViewById(R.id.Line);
        // This is integer division: a width of 1080 gives 360 and 1000 gives 333.
        line.getLayoutParams().width = MainActivity.ScreenWidth / 3;
        line.startAnimation(AnimationUtils.loadAnimation(context, R.anim.lines));
        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(v -> DoBack());
        Title = rootView.findViewById(R.id.Title);
        TextView header = rootView.findViewById(R.id.Header);
        header.setText(MTC.StringValue(context, R.string.CE_Header));
        Title.setText(MTC.StringValue(context, R.string.CE_Title));
        // The first load runs at once, the LoadLayout click reruns it as a retry, and a swipe
        // reruns it with Refresh set to true.
        new jobs().Load(false);
        LoadLayout.setOnClickListener(view -> new jobs().Load(false));
        MainSwipe.setOnRefreshListener(() -> new jobs().Load(true));
        Backing();
        TextView next = rootView.findViewById(R.id.Next);
        next.setOnClickListener(view -> {
            // With no category chosen, a toast is shown and the user stays on this screen.
            if (MainActivity.Me.categories.size() == 0) {
                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                return;
            }
            // frg_manager.Type is set before the host activity is finished, so the new value is
            // already in place once the activity closes.
            frg_manager.Type = 2;
            ((Activity) mContext).finish();
        });
    }

    class jobs {
        void Load(boolean Refresh) {
            // Only page 0 does any work. The data already sits in MainActivity.Category_Array, so
            // the progress and retry views are hidden and any swipe spinner is stopped at once.
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);
                // The three filtered lists are joined in the order 59, 60, 61, so the list shows
                // their items in that order.
                List<ItemsClass.Category> categories = MTC.SetFilter(MainActivity.Category_Array, 59);
                categories.addAll(MTC.SetFilter(MainActivity.Category_Array, 60));
                categories.addAll(MTC.SetFilter(MainActivity.Category_Array, 61));
                // The adapter gets the same Me.categories list that the listener below changes, so
                // it shows the current picks.
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(categories, context, 3, MainActivity.Me.categories));
                CategoryAdp.addListener(new CategoryAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Category category) {
                        // The listener toggles by Id: tapping a category with Id 5 that is not in
                        // the list adds it, and tapping it again removes it.
                        boolean finded = false;
                        for (ItemsClass.Category item : MainActivity.Me.categories) {
                            if (item.Id == category.Id) {
                                finded = true;
                                // The break right after remove is needed. On a standard list,
                                // iterating on after a removal would throw
                                // ConcurrentModificationException.
                                MainActivity.Me.categories.remove(item);
                                break;
                            }
                        }
                        if (!finded) MainActivity.Me.categories.add(category);
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        }

    }

    /**
     * Stores the chosen category in Cat and then redraws through Load.
     */
    private void SelectCategory(ItemsClass.Category category) {
        Cat = category;
        new jobs().Load(false);
    }


    public void DoBack() {
        // On page 1 this goes back to page 0, sets the title to the entry at index 3 of
        // R.array.titles, and reloads. On any other page it closes the host activity.
        if (Page == 1) {
            Page = 0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        } else {
            ((Activity) mContext).finish();
        }
    }

    private void Backing() {
        // The root view must be focusable in touch mode and hold focus, or its key listener never
        // gets the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one back press calls DoBack once and not again
                // on release. Returning true consumes the key so the default back handling does
                // not also run, and every other key returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        DoBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
