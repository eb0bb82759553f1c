/*
 * Shows a selectable list of categories and keeps the user's picks in the shared
 * frg_manager.project.categories list, which lives outside this fragment. onCreateView inflates
 * the layout and calls init, which binds the views, wires the Back, Load, refresh and Next
 * controls, and runs jobs.Load to build the list. Each tap in the adapter toggles a category in
 * the shared list. Next refuses to go on until at least one category is chosen, then sets
 * frg_manager.Type to 2 and finishes the host activity. Back, from the button or the hardware key,
 * goes through DoBack.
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
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class frg_create_project1 extends Fragment {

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
    /**
     * First fully visible row, saved after each toggle; Load scrolls back to it when it rebuilds
     * the adapter, so the list does not jump to the top.
     */
    private int lastFirstVisiblePosition;


    private CategoryAdapterVer CategoryAdp;
    private BookAdaptor BookAdp;
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();

    private ItemsClass.Category Cat = new ItemsClass.Category();

    /**
     * Load draws something only while Page is 0; DoBack treats 1 as a nested view to return from
     * and any other value as leaving the screen.
     */
    public int Page = 0;
    private Context mContext;
    private Context MContext;
    private Context context;
    private int Type;
    public frg_create_project1() {
    }
    /**
     * mContext is assigned only here; DoBack and the Next handler cast it to Activity to finish
     * the screen.
     */
    public frg_create_project1(Context context) {
       mContext=context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, taken from the fragment's own host, is used for resources and toasts,
        // separately from mContext.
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
        // Sizes the Line view to one sixth of the screen width: 1080 px gives 180, and integer
        // division drops any remainder. The talent step uses two sixths.
        rootView.findViewById(R.id.Line).getLayoutParams().width=MainActivity.ScreenWidth/6;



        Back= rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });
        // Builds the list only after every view it touches has been bound above.
        new jobs().Load(false);

        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new jobs().Load(false);
            }
        });
        // Pull-to-refresh calls Load(true), and Load clears the refreshing spinner itself.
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
                // With no category in the shared selection, the toast shows and the screen stays
                // open.
                if(frg_manager.project.categories.size()==0){
                    MTC.Toast_Print(context,MTC.StringValue(context,R.string.Field_Cat));
                    return;
                }
                // The shared Type is set before the activity closes, so the new value is already
                // in place when finish runs.
                frg_manager.Type=2;
                ((Activity) mContext).finish();
            }
        });
    }


    private void SelectCategory(ItemsClass.Category category) {
        Cat = category;
        new jobs().Load(false);
    }



    public void DoBack() {
        // Resets Page to 0 before reloading, because Load draws nothing while Page is 1.
        if (Page == 1) {
            Page=0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        }else {
            ((Activity) mContext).finish();
        }
    }

    private void Backing() {
        // The root must be focusable and hold focus, or its key listener never receives the
        // hardware Back key.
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
                // Other keys and every key-up pass on unhandled; only the Back key-down is
                // consumed.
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
             // Joins the categories that MTC.SetFilter returns for 59, 60 and 61 from
             // MainActivity.Category_Array, in that order, by appending to the list the first call
             // returns.
             List<ItemsClass.Category> list=MTC.SetFilter(MainActivity.Category_Array,59);
             list.addAll(MTC.SetFilter(MainActivity.Category_Array,60));
             list.addAll(MTC.SetFilter(MainActivity.Category_Array,61));
             // The adapter gets the shared selection list along with the rows, and each Load
             // replaces the adapter together with its listener.
             MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(list, context,3,frg_manager.project.categories));
             ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
             CategoryAdp.addListener(new CategoryAdapterVer.SelectListener() {
                 @Override
                 public void done(ItemsClass.Category c) {
                     // Toggle: remove the category if already selected, otherwise add it
                     boolean WasPicked=false;
                     // Matches by Id, not by object identity, so a different instance with the
                     // same Id is still found. The break right after remove stops the loop before
                     // the iterator steps over the changed list.
                     for(ItemsClass.Category item:frg_manager.project.categories){
                         if(item.Id==c.Id){
                             WasPicked=true;
                             frg_manager.project.categories.remove(item);
                             break;
                         }
                     }
                     // A category is added only when no Id matched, so the shared list never holds
                     // two entries with one Id.
                     if(!WasPicked)frg_manager.project.categories.add(c);
                     // Saving the position here lets the next Load restore it.
                     lastFirstVisiblePosition = ((LinearLayoutManager) MainList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                 }

                 @Override
                 public void failed() {

                 }
             });
          }

        }


    }
}
