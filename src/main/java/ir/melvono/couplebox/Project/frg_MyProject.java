/*
 * Lists the current user's projects under two tabs and loads them from a web service in pages of
 * 20. init() wires the views and registers a single WebService listener, then jobs.Load sends a
 * first-page request for the current Type. On success the listener rebuilds or extends
 * Project_Array and sets a new ProjectAdaptor. That adapter's load() asks for the next page, by
 * offset, once its last row is bound. Type (5 for tab R1, 3 for tab R2) is shared state: every
 * request sends it, and it selects the adapter's row mode. Picking a project stores it in
 * frg_manager.project and opens frg_manager with a task extra.
 */
package ir.melvono.couplebox.Project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_MyProject extends Fragment {

    private LinearLayout linlaHeaderProgress;
    private Context context; private LinearLayout LoadLayout;private View rootView; private LayoutInflater inflater;
    private RecyclerView MainList; private SwipeRefreshLayout MainSwipe; private WebService WS;
    /**
     * A first-page response replaces this list and a next-page response appends to it. The adapter
     * built in the success branch reads this same list.
     */
    private ArrayList<ItemsClass.Project> Project_Array = new ArrayList<>();private RadioGroup Tab;
    private ProjectAdaptor ProjectAdp;public LinearLayout Back;public TextView Title;
    public String LastSearch;
    private Context mContext;
    public frg_MyProject() {}
    /**
     * mContext is read only by DoBack, which casts it to an Activity.
     */
    public frg_MyProject(Context context) {this.mContext = context;}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every other step uses this context from getContext, not mContext.
        context = getContext(); this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_myproject, container, false);
        init();
        return rootView;
    }
    /**
     * 5 while tab R1 is checked and 3 while any other tab is checked. It is sent as the "Type"
     * key, and Type == 3 makes the adapter use mode -1.
     */
    private int Type=5;
    void init(){
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList= rootView.findViewById(R.id.mainList);
        Title = rootView.findViewById(R.id.Title);
        // The title is the third entry of the titles string array.
        Title.setText(context.getResources().getStringArray(R.array.titles)[2]);
        Back= rootView.findViewById(R.id.Back);Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        WS = new WebService(context,linlaHeaderProgress,LoadLayout,MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            // These fields live as long as the listener and are shared by all responses.
            // recyclerViewState is saved by load() and restored when the next page arrives.
            int visibleItemCount,totalItemCount,firstVisibleItem;private int previousTotal = 0;private boolean loading = true;private int visibleThreshold = 5;
            Parcelable recyclerViewState;
            @SuppressLint("NotifyDataSetChanged")
            @Override public void done(ItemsClass.ResultReadDataBase Res) {
                ItemsClass.Requests Options=Res.MyReq.MyReq;
                switch (Res.result) {
                    case ERROR_Failed:
                        // An error on a next-page request returns at once, so the rows already
                        // shown stay visible. Only first-page errors show the load layout.
                        if(Res.MyReq.offset) return;
                        switch(Res.MyReq.MyReq){
                            // The message is written to the load layout's child at index 1, which
                            // must be a TextView.
                            default: Res.ProLoadLayout.setVisibility (View.VISIBLE);
                                ((TextView)LoadLayout.getChildAt(1)).setText(MTC.StringValue(context,R.string.Failed_Connect));  break;
                        }
                        break;
                    case ERROR_Result:
                        if(Res.MyReq.offset) return;
                        switch(Res.MyReq.MyReq){
                            // For a Projects request the first result object is cast to String and
                            // shown as the message.
                            case Projects: Res.ProLoadLayout.setVisibility (View.VISIBLE); ((TextView)LoadLayout.getChildAt(1)).setText((String)Res.resultObjects.get(0)); break;
                        }
                        break;
                    case ERROR_Empty: if(Res.MyReq.offset)return;
                        switch(Res.MyReq.MyReq){
                            default: Res.ProLoadLayout.setVisibility (View.VISIBLE); ((TextView)LoadLayout.getChildAt(1)).setText(MTC.StringValue(context,R.string.Empty_books_list)); break;
                        }
                        break;
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch(Res.MyReq.MyReq){
                            case Projects:
                                // A first page starts a fresh list, while a next page appends to
                                // it. After 20 rows, a full second page makes 40.
                                if(!Res.MyReq.offset) Project_Array = new ArrayList<>();
                                for(Object obj:Res.resultObjects){
                                    Project_Array.add((ItemsClass.Project)obj);
                                }
                                /* Offset Lists */if(Res.MyReq.offset){ ProjectAdp.notifyDataSetChanged(); MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);} /* --- */

                                // A new adapter is set after every successful page, each with its
                                // own asked flag, so each page can trigger at most one further
                                // request.
                                MainList.setAdapter(ProjectAdp=new ProjectAdaptor(Project_Array, context,Type==3?-1:0) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // A size divisible by 20 means the last page was full.
                                        // With 40 rows it asks for Offset 40; with 35 rows it asks
                                        // for nothing more.
                                        if(!asked && Project_Array.size()%20==0){
                                            asked = true;
                                            //Send Request to Server for recive Next 20 Record
                                            ItemsClass.CreateRequest request=new ItemsClass.CreateRequest(ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.None);
                                            request.AddKey("CategoryId", MainActivity.Me.Id);
                                            request.AddKey("Name","");
                                            request.AddKey("Type", Type);
                                            request.AddKey("Limit", 20);
                                            request.AddKey("Offset", Project_Array.size());
                                            // Setting offset makes the listener append this page
                                            // and ignore its errors.
                                            request.offset=true;WS.ReadFromWebService(request);
                                            // The scroll state is captured right after the request
                                            // is sent, so it can be restored when the page
                                            // arrives.
                                            recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                        }
                                    }
                                });
                                // The project goes into the static frg_manager.project before the
                                // activity starts with task "project_Detail".
                                ProjectAdp.addListener(new ProjectAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Project project) {
                                        frg_manager.project=project;
                                        Intent DetailProject_activity = new Intent(context, frg_manager.class);
                                        DetailProject_activity.putExtra("task","project_Detail");
                                        context.startActivity(DetailProject_activity);
                                    }
                                });
                                break;
                        }
                        break;
                }
            }
            @Override
            public void failed() {}
        });
        // The first load runs with the initial Type of 5, matching tab R1, which is checked below.
        new jobs().Load(false);
        // Tapping the load layout, which shows error messages, retries the first page.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new jobs().Load(false);
            }
        });
        // A swipe also reloads only the first page, with IsSwip set to true.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { @Override public void onRefresh() { new jobs().Load(true); } });
        Backing();
        Tab = rootView.findViewById(R.id.Tab);
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // R1 is checked before the change listener is attached below, so this does not trigger a
        // second load.
        Tab.check(R.id.R1);Tab.setVisibility(View.VISIBLE);
        ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
        ((RadioButton)rootView.findViewById(R.id.R2)).setText(MTC.StringValue(context,R.string.MyProject));
        ((RadioButton)rootView.findViewById(R.id.R1)).setText(MTC.StringValue(context,R.string.MyRequests));
        rootView.findViewById(R.id.R2).setBackground(context.getResources().getDrawable(R.drawable.selectors_left));
        // R3 is hidden, leaving only the R1 and R2 tabs.
        rootView.findViewById(R.id.R3).setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a project sets the static frg_manager.Type to 2 and passes an empty
                // Project with task "CreateProject".
                frg_manager.Type=2;
                frg_manager.project=new ItemsClass.Project();
                Intent MakeProject_activity = new Intent(context, frg_manager.class);
                MakeProject_activity.putExtra("task","CreateProject");
                context.startActivity(MakeProject_activity);
            }
        });
        ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
        Tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than R1 is treated as the R2 tab.
                Type=5;
                if (group.getCheckedRadioButtonId() == R.id.R1 ){
                    ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type=5;fab.setVisibility(View.GONE);
                }
                else {
                    ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    Type=3;fab.setVisibility(View.VISIBLE);
                }
                // Every tab change reloads the first page with the new Type, which replaces the
                // list.
                new jobs().Load(false);
            }
        });
    }
    /**
     * Finishes the activity given to the one-argument constructor.
     */
    public void DoBack(){
        ((Activity)mContext).finish();
    }
    private void Backing(){
        // The root view must be focusable and hold focus to receive key events.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is consumed; every other key event returns false
                // and is passed on.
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
     * Holds no state; each Load call builds and sends a new first-page request.
     */
    class jobs {
        void Load(boolean IsSwip) {
            ItemsClass.CreateRequest request = null;
                // Load the first page of projects
                request = new ItemsClass.CreateRequest(ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.Loading);
                request.AddKey("CategoryId", MainActivity.Me.Id);
                request.AddKey("Name", "");
                request.AddKey("Type", Type);
                request.AddKey("Limit", 20);
                // Limit 20 is the page size that the adapter's load() tests with % 20.
                request.AddKey("Offset", 0);
                // The swipe flag is passed through to WebService on the request.
                request.IsSwipRefresh = IsSwip;
                WS.ReadFromWebService(request);
        }
}


}
