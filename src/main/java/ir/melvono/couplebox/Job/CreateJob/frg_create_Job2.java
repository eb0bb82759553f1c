/*
 * Runs the talent step of job creation, with the same layout and flow as the category step, but
 * the picks are kept in frg_manager.job.talents. onCreateView inflates the layout and calls init,
 * which binds views, sets the titles and wires back, retry, refresh and Next. Those handlers all
 * lead to jobs.Load or DoBack. Load builds a talent list only while Page is 0, and its listener
 * toggles each tapped talent in the shared list. Next needs at least one talent picked before it
 * starts frg_manager with task "CreateJob" and closes the host activity.
 */
package ir.melvono.couplebox.Job.CreateJob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class frg_create_Job2 extends Fragment {
    private Context context, MContext;
    private View rootView;
    private TalentAdapterVer TalentAdp;
    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private BookAdaptor BookAdp;
    private WebService WS;
    public String LastSearch;
    private LayoutInflater inflater;
    public LinearLayout Back;
    public TextView Title;
    private Context mContext;

    private ItemsClass.Talent Cat = new ItemsClass.Talent();

    private RadioGroup Tab;
    /**
     * Page 0 is the talent list; DoBack treats 1 as a nested page and goes back to 0 from it.
     */
    public int Page = 0;
    private int Type;

    public frg_create_Job2() {
    }

    /**
     * mContext must be the host Activity, because DoBack and the Next handler cast it to Activity
     * to call finish; the no-argument constructor leaves it unset.
     */
    public frg_create_Job2(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is read here, before init, because init and the listeners use it for strings and
        // the adapter.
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
        // Multiplying before dividing truncates only once: a 1001 px screen gives 2002/3 = 667,
        // while dividing first would give 333*2 = 666.
        rootView.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth*2/3;
        Back = rootView.findViewById(R.id.Back);
        Title = rootView.findViewById(R.id.Title);
        Title.setText(MTC.StringValue(context, R.string.CR2_Title));
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });
        ((TextView) rootView.findViewById(R.id.Header)).setText(MTC.StringValue(context, R.string.CJ_Header));
        // Page starts at 0, so this first call fills the list during init.
        new jobs().Load(false);
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new jobs().Load(false);
            }
        });
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load stops the refreshing indicator itself, so the swipe gesture ends as soon as
                // the list is rebuilt.
                new jobs().Load(true);
            }
        });
        // Called once the views exist, so the root view can take focus and catch the hardware back
        // key.
        Backing();
        rootView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard: with no talent picked, the Field_Talent toast shows and the screen stays
                // open.
                if (frg_manager.job.talents.size()==0){
                    MTC.Toast_Print(context,MTC.StringValue(context,R.string.Field_Talent));
                    return;
                }
                // Type is set on the static frg_manager before the activity starts, so the new
                // instance reads the updated value.
                frg_manager.Type = 2;
                Intent i = new Intent(context, frg_manager.class);
                i.putExtra("task", "CreateJob");
                context.startActivity(i);
                ((Activity) mContext).finish();
            }
        });
    }

    private void SelectTalent(ItemsClass.Talent item) {
        this.Cat = item;
        new jobs().Load(false);
    }

    /**
     * On page 1 this resets to page 0, restores the fourth title from R.array.titles and reloads;
     * on any other page it finishes the host activity.
     */
    public void DoBack() {
        if (Page == 1) {
            Page = 0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        } else
            ((Activity) mContext).finish();
    }

    /**
     * Focus in touch mode is needed for the root view's OnKeyListener to receive keys; only BACK
     * on ACTION_DOWN is consumed and sent to DoBack.
     */
    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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

    /**
     * A non-static inner class that reads the fragment's Page and views; each caller makes a new
     * instance, so no state is carried between loads.
     */
    class jobs {
        void Load(boolean reload) {
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);
                // Each Load builds a new adapter over the filtered talents and passes it the
                // shared talents list, so earlier picks show as selected.
                MainList.setAdapter(TalentAdp = new TalentAdapterVer(MTC.SetFilter(MainActivity.Talent_Array, MainActivity.Me.categories), context, 3,frg_manager.job.talents));
                TalentAdp.addListener(new TalentAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Talent item) {
                        // Toggle: remove the talent if already selected, otherwise add it
                        boolean find = false;
                        // Talents are compared by Id, and the loop breaks right after remove so
                        // iteration does not continue over the changed list. Example: picks [Id 2,
                        // Id 5]; tapping 5 leaves [2], tapping 8 gives [2, 8].
                        for (ItemsClass.Talent c : frg_manager.job.talents) {
                            if (c.Id == item.Id) {
                                find = true;
                                frg_manager.job.talents.remove(c);
                                break;
                            }
                        }
                        if (!find) {
                            frg_manager.job.talents.add(item);
                        }
                    }

                    @Override
                    public void failed() {

                    }
                });
            }
        }
    }
}
