/*
 * First step of company creation: the user picks one or more categories for frg_manager.company.
 * The list is a CategoryAdapterVer over filtered MainActivity.Category_Array, and it is given the
 * same company.categories list that each tap toggles. Next refuses to continue until at least one
 * category is selected. It then sets frg_manager.Type to 1, launches frg_manager with task
 * "CreateCompany" and finishes the host activity. Page tracks the step: 0 is the category list,
 * and Back from page 1 returns to 0, otherwise it finishes. finish is called through mContext cast
 * to Activity, so the instance must come from the Context constructor with an Activity.
 */
package ir.melvono.couplebox.Company;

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

import omid.code.item.CategoryAdapterVer;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_create_company1 extends Fragment {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private Context MContext;
    private SwipeRefreshLayout MainSwipe;
    private WebService WS;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    public TextView Title, Header;


    public String LastSearch;
    public LinearLayout Back;
    private RadioGroup Tab;
    private int Type;

    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private BookAdaptor BookAdp;
    private CategoryAdapterVer CategoryAdp;
    private RecyclerView MainList;
    private ItemsClass.Category Cat = new ItemsClass.Category();

    /**
     * 0 is the category step, the only value for which jobs.Load draws anything. DoBack resets 1
     * to 0.
     */
    public int Page = 0;
    private Context mContext;

    public frg_create_company1() {
    }


    public frg_create_company1(Context _mContext) {
        mContext = _mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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
        // The Line view is sized to half the screen width, for example 540 px on a 1080 px screen.
        rootView.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth / 2;

        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });
        Title = rootView.findViewById(R.id.Title);
        Header = rootView.findViewById(R.id.Header);
        Header.setText(MTC.StringValue(context, R.string.CC_Header));
        Title.setText(MTC.StringValue(context, R.string.CC_Title));

        // The first load only builds the local category list; no request is sent to the web
        // service from this screen.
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

                new jobs().Load(true);
            }
        });


        Backing();

        rootView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no category selected, a toast is shown and nothing else happens.
                if (  frg_manager.company.categories.size()==0)  {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                    return;
                }
                frg_manager.Type=1;
                // When the current user already has a company (Id not 0), that object replaces
                // frg_manager.company. The category check above was made on the object used before
                // this replacement.
                if (MainActivity.Me.company.Id!=0)
                    frg_manager.company=MainActivity.Me.company;
                Intent i = new Intent(context, frg_manager.class);
                i.putExtra("task","CreateCompany");
                // The new screen is started before this activity is finished, so the company state
                // kept in frg_manager's static fields carries over.
                context.startActivity(i);
                ((Activity) mContext).finish();
            }
        });
    }


    class jobs {
        void Load(boolean Refresh_Data) {

            // On page 0, progress and load views are hidden, the swipe spinner is stopped and the
            // list is shown directly. Refresh_Data is not read, so a swipe just rebuilds the list.
            if (Page == 0) {

                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);

                // The adapter is given frg_manager.company.categories itself. Selections made
                // through the listener below are therefore the ones the adapter receives.
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(MTC.SetFilter(MainActivity.Category_Array, 0), context, 3,  frg_manager.company.categories));
                CategoryAdp.addListener(new CategoryAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Category category) {
                        // A tap toggles membership: first tap adds, second tap removes. contains
                        // and remove depend on how ItemsClass.Category defines equality.
                        if ( frg_manager.company.categories.contains(category))
                             frg_manager.company.categories.remove(category);
                        else
                             frg_manager.company.categories.add(category);

                    }

                    @Override
                    public void failed() {

                    }
                });


            }


        }
    }


    /**
     * SelectCategory stores the chosen category in Cat and then rebuilds the list through
     * jobs.Load.
     */
    private void SelectCategory(ItemsClass.Category Cat) {
        this.Cat = Cat;
        new jobs().Load(false);
    }

    /**
     * From page 1, Back returns to page 0, sets the title from entry 3 of the titles array and
     * rebuilds the list. From page 0, it finishes the host activity.
     */
    public void DoBack() {
        if (Page == 1) {
            Page = 0;
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            new jobs().Load(false);
        } else
            ((Activity) mContext).finish();
    }


    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Back is captured as in the chat fragments, but here it steps between pages or closes the
        // activity instead of moving the pager.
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

}
