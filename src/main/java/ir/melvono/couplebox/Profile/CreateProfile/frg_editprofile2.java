/*
 * Second profile step: lets the user pick talents, offering only those that match the categories
 * already stored in MainActivity.Me.categories. The picks go directly into the shared list
 * MainActivity.Me.talents. onCreateView inflates the same layout as the category step, and init
 * wires the header, the progress line, back handling and the Next button, then calls jobs.Load to
 * fill the list. Adapter taps reach a listener that toggles each talent in or out of the shared
 * list. Next goes on only when at least one talent is chosen.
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

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.TalentAdapterVer;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_editprofile2 extends Fragment {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private SwipeRefreshLayout MainSwipe;
    private TalentAdapterVer TalentAdp;
    private BookAdaptor BookAdp;
    private RadioGroup Tab;
    private LinearLayout LoadLayout, linlaHeaderProgress;
    private WebService WS;
    private int Type;
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private ItemsClass.Talent Cat = new ItemsClass.Talent();
    /**
     * Page 0 is the only state in which Load draws the list. Page 1 makes DoBack step back to 0
     * instead of closing.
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

    public frg_editprofile2() {

    }

    public frg_editprofile2(Context context) {
        mContext = context;
    }

    private RecyclerView MainList;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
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
        // The multiply runs before the divide, so a width of 1080 gives 2160 / 3 = 720 and 1000
        // gives 2000 / 3 = 666.
        line.getLayoutParams().width = MainActivity.ScreenWidth * 2 / 3;
        line.startAnimation(AnimationUtils.loadAnimation(context, R.anim.lines));
        Back = rootView.findViewById(R.id.Back);
        Title = rootView.findViewById(R.id.Title);
        Title.setText(MTC.StringValue(context, R.string.CR2_Title));
        Back.setOnClickListener(v -> DoBack());
        TextView header = rootView.findViewById(R.id.Header);
        TextView title = rootView.findViewById(R.id.Title);
        header.setText(MTC.StringValue(context, R.string.CE_Header));
        title.setText(MTC.StringValue(context, R.string.CE_Title2));
        new jobs().Load(false);
        LoadLayout.setOnClickListener(view -> new jobs().Load(false));
        MainSwipe.setOnRefreshListener(() -> new jobs().Load(true));
        Backing();
        TextView next = rootView.findViewById(R.id.Next);
        next.setOnClickListener(view -> {
            // With no talent chosen, a toast is shown and the screen stays open.
            if (MainActivity.Me.talents.size() == 0) {
                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Talent));
                return;
            }
            // frg_manager.Type is set to 0 before the host activity is finished.
            frg_manager.Type = 0;
            ((Activity) mContext).finish();
        });
    }

    class jobs {
        void Load(boolean Refresh) {
            // Only page 0 loads. The talents come from MainActivity.Talent_Array in memory, so the
            // progress and retry views are hidden and the swipe spinner is stopped immediately.
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);
                // The talent list is filtered by the categories chosen so far, and the adapter
                // gets Me.talents, the same list the listener edits.
                MainList.setAdapter(TalentAdp = new TalentAdapterVer(MTC.SetFilter(MainActivity.Talent_Array, MainActivity.Me.categories), context, 3, MainActivity.Me.talents));
                TalentAdp.addListener(new TalentAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Talent talent) {
                        // Toggle by Id: a talent not yet in Me.talents is appended, and one
                        // already there is removed.
                        boolean finded = false;
                        for (ItemsClass.Talent item : MainActivity.Me.talents) {
                            if (item.Id == talent.Id) {
                                finded = true;
                                // The break must follow remove, because going on with the enhanced
                                // for loop over a standard list after removing would throw
                                // ConcurrentModificationException.
                                MainActivity.Me.talents.remove(item);
                                break;
                            }
                        }
                        if (!finded) MainActivity.Me.talents.add(talent);
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        }

    }

    /**
     * Stores the talent in Cat and redraws through Load.
     */
    private void SelectTalent(ItemsClass.Talent talent) {
        Cat = talent;
        new jobs().Load(false);
    }


    public void DoBack() {
        // Page 1 returns to page 0 with the title from index 3 of R.array.titles and reloads. Any
        // other page closes the host activity.
        if (Page == 1) {
            Page = 0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        } else {
            ((Activity) mContext).finish();
        }
    }

    private void Backing() {
        // Focus on the root view is needed for its key listener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is taken and consumed, so DoBack runs once per press.
                // Other keys and actions return false and pass on.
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
