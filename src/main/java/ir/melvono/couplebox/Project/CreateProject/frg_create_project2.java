/*
 * Lists talents filtered against the categories already held in frg_manager.project.categories,
 * and keeps the picks in the shared frg_manager.project.talents list. It reuses the frg_cp1 layout
 * and sets its own title, but otherwise runs the same sequence as the category screen. init binds
 * the views and controls, and jobs.Load builds the list. Each tap toggles a talent, and Next
 * requires at least one talent before setting frg_manager.Type to 2 and finishing the host
 * activity.
 */
package ir.melvono.couplebox.Project.CreateProject;

import android.app.Activity;
import android.content.Context;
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

public class frg_create_project2 extends Fragment {

    private LayoutInflater inflater;
    private View rootView;

    private WebService WS;
    private LinearLayout   LoadLayout;

    private SwipeRefreshLayout MainSwipe;
    private LinearLayout linlaHeaderProgress;
    private RecyclerView MainList;
    public LinearLayout Back;
    public TextView Title;

    private RadioGroup Tab;
    public String LastSearch;


    private TalentAdapterVer TalentAdp;
    private BookAdaptor BookAdp;
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();

    private ItemsClass.Talent Cat = new ItemsClass.Talent();

    /**
     * Load draws something only while Page is 0; DoBack returns from 1 and otherwise finishes the
     * activity.
     */
    public int Page = 0;
    private Context mContext;
    private Context MContext;
    private Context context;
    private int Type;
    public frg_create_project2() {
    }
    /**
     * mContext is assigned only here; DoBack and the Next handler cast it to Activity to close the
     * screen.
     */
    public frg_create_project2(Context context) {
       mContext=context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater=inflater;
        rootView = this.inflater.inflate(R.layout.frg_cp1, container, false);
        init();
        return rootView;
    }
    void init(){
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout= rootView.findViewById(R.id.Load);
        MainSwipe= rootView.findViewById(R.id.refresh_layout);
        MainList= rootView.findViewById(R.id.mainList);
        // Multiplies before dividing, so rounding happens only once: a 1000 px screen gives 333,
        // where dividing first would give 332. 1080 px gives 360, a third of the width.
        rootView.findViewById(R.id.Line).getLayoutParams().width=MainActivity.ScreenWidth*2/6;



        Back= rootView.findViewById(R.id.Back);
        // Title is bound here and set before DoBack can overwrite it with entry 3 of the titles
        // array.
        Title= rootView.findViewById(R.id.Title) ;
        Title.setText(MTC.StringValue(context,R.string.CR2_Title));
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });
        // Runs only after the views it touches are bound.
        new jobs().Load(false);

        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new jobs().Load(false);
            }
        });
        // Load(true) also stops the refresh spinner.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new jobs().Load(true);
            }
        });

        Backing();
        rootView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selected talent, a toast shows and the screen stays open.
                if(frg_manager.project.talents.size()==0){
                    MTC.Toast_Print(context,MTC.StringValue(context,R.string.Field_Talent));
                    return;
                }
                // The shared Type is set before finish, so the new value is already in place when
                // the activity closes.
                frg_manager.Type=2;
                ((Activity) mContext).finish();
            }
        });
    }


    private void SelectTalent(ItemsClass.Talent category) {
        Cat = category;
        new jobs().Load(false);
    }



    public void DoBack() {
        // Resets Page to 0 first, because Load draws nothing while Page is 1.
        if (Page == 1) {
            Page=0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        }else {
            ((Activity) mContext).finish();
        }
    }

    private void Backing() {
        // Focus on the root is what routes the hardware Back key to the listener below.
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
                // Only the Back key-down is consumed; everything else passes on.
                return false;
            }
        });
    }


    class jobs {
        void Load(boolean Full) {
          if (Page == 0) {
             linlaHeaderProgress.setVisibility(View.GONE);
             LoadLayout.setVisibility(View.GONE);
             MainList.setVisibility(View.VISIBLE);
             MainSwipe.setRefreshing(false);
              // The rows come from MTC.SetFilter applied to MainActivity.Talent_Array with the
              // selected categories, so they depend on what was picked on the category screen. The
              // adapter also gets the shared talent selection. Unlike the category list, no scroll
              // position is restored after the rebuild.
              MainList.setAdapter(TalentAdp = new TalentAdapterVer(MTC.SetFilter(MainActivity.Talent_Array,frg_manager.project.categories), context,3,frg_manager.project.talents));
              TalentAdp.addListener(new TalentAdapterVer.SelectListener() {
                  @Override
                  public void done(ItemsClass.Talent c) {
                      // Toggle: remove the talent if already selected, otherwise add it
                      boolean WasPicked=false;
                      // Finds a selected talent by Id and removes it; the break stops iteration
                      // right after the list changes.
                      for(ItemsClass.Talent item:frg_manager.project.talents){
                          if(item.Id==c.Id){
                              WasPicked=true;
                              frg_manager.project.talents.remove(item);
                              break;
                          }
                      }
                      // A talent is added only when no Id matched, which keeps the Ids in the
                      // shared list unique.
                      if(!WasPicked)frg_manager.project.talents.add(c);
                  }

                  @Override
                  public void failed() {

                  }
              });
          }

        }


    }
}
