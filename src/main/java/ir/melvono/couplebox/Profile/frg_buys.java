/*
 * Shows the user's purchases as a paged list that switches between books and projects by a radio
 * tab. init wires the views, builds one WebService whose listener turns each reply into list rows
 * or a message on the load layout, and starts the first request through jobs.Load. Paging is
 * driven by the adapters: their load asks for 20 more rows at an offset equal to the rows already
 * held, and a reply marked offset appends to the shared array instead of replacing it. The tab
 * sets Type, which picks the request kind and is also sent as a key, then reloads from offset 0.
 */
package ir.melvono.couplebox.Profile;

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

import ir.melvono.couplebox.Book.BookAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.Project.ProjectAdaptor;
import ir.melvono.couplebox.R;

import java.util.ArrayList;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

/**
 * Both the on-screen back button and the hardware back key end in DoBack, which finishes the
 * activity held in mContext.
 */
public class frg_buys extends Fragment {

    public LinearLayout Back;
    public String LastSearch;
    public TextView Title;

    private RadioGroup Tab;
    private boolean doubleBackToExitPressedOnce;
    private Context MContext;
    private View rootView;
    private LayoutInflater inflater;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;
    private WebService WS;
    private ProjectAdaptor ProjectAdp;
    private BookAdaptor BookAdp;
    private ArrayList<ItemsClass.Project> Project_Array = new ArrayList<>();
    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private Context context;
    /**
     * Purchase kind sent under the Type key and read by jobs.Load to pick the request: 3 and 4
     * request books, 5 requests projects. It starts at 3 to match tab R2, which init checks.
     */
    private int Type = 3;

    private Context mContext;

    /**
     * The context kept here is the one DoBack casts to Activity and finishes; it is separate from
     * the context field that onCreateView fills from getContext.
     */
    public frg_buys(Context context) {
        this.mContext = context;
    }

    public frg_buys() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be set before init, which uses context for strings, colors, the WebService and
        // starting activities.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_buy, container, false);
        init();
        return rootView;
    }

    void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        Title = rootView.findViewById(R.id.Title);
        Title.setText(MTC.StringValue(context,R.string.Buys));
        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });
        // One WebService serves first loads and next pages alike, so the single listener below
        // tells them apart by MyReq and by the request's offset flag.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            int firstVisibleItem, visibleItemCount, totalItemCount;
            // Scroll position saved by an adapter's load right after it sends a page request, and
            // restored once that page is appended so the list does not jump.
            Parcelable recyclerViewState;

            @Override
            public void failed() {

            }

            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                // Which kind of request this reply answers; the inner switches use it to choose
                // between project and book handling.
                ItemsClass.Requests MyReq = result.MyReq.MyReq;

                switch (result.result) {
                    case ERROR_Failed:
                        // A failed page request leaves the current list untouched; only a first
                        // load shows the load layout with the connection message, and tapping that
                        // layout retries through the listener set in init.
                        if(result.MyReq.offset)return;

                        switch (MyReq){
                            case Projects:

                                break;
                            case Books:

                                break;
                        }

                        result.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Failed_Connect));

                        break;
                    case ERROR_Empty:
                        // An empty next page ends paging quietly; only an empty first load shows
                        // the empty-list text.
                        if(result.MyReq.offset)return;

                        switch (MyReq){
                            case Projects:

                                break;
                            case Books:

                                break;
                        }

                        result.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Empty_books_list));
                        break;

                    case ERROR_Result:
                        if(result.MyReq.offset)return;

                        switch (MyReq){
                            // For projects the first result object is shown as the message text;
                            // books show nothing here.
                            case Projects:
                                result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText((String) result.resultObjects.get(0));
                                break;
                            case Books:

                                break;
                        }

                        break;
                    case Succsess:

                        MTC.CloseKeyboard(context);

                        switch (MyReq) {
                            case Projects:
                                // A first load starts a fresh array, while a page reply appends:
                                // 20 rows held plus a reply of 20 gives 40, so the next load asks
                                // for Offset 40.
                                if(!result.MyReq.offset)Project_Array = new ArrayList<>();
                                for (Object o : result.resultObjects) Project_Array.add((ItemsClass.Project) o);
                                // For a page reply the old adapter is told of the new rows and the
                                // saved scroll state is restored, before a new adapter replaces it
                                // below.
                                if(result.MyReq.offset) {
                                    ProjectAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }
                                // A new adapter is built on every successful reply, page replies
                                // included, so its asked flag starts false again and the new last
                                // row can ask for the following page.
                                MainList.setAdapter(ProjectAdp = new ProjectAdaptor(Project_Array,context,0) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // only request another page while the last one came back full
                                        if (asked || frg_buys.this.Project_Array.size()%20!=0)return;
                                        asked = true;
                                        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.None);
                                        // MainActivity.Me.Id goes under CategoryId, Name is empty
                                        // and Type is the current tab, the same keys jobs.Load
                                        // sends, so each page continues the first load's query.
                                        Req.AddKey("CategoryId", MainActivity.Me.Id);
                                        Req.AddKey("Name", "");
                                        Req.AddKey("Type",frg_buys.this.Type);
                                        Req.AddKey("Limit",20);
                                        // Offset is the count already held, so with 40 projects
                                        // this asks for rows 40 to 59.
                                        Req.AddKey("Offset",frg_buys.this.Project_Array.size());
                                        Req.offset = true;
                                        frg_buys.this.WS.ReadFromWebService(Req);
                                        // Saved after the request is sent; done restores it once
                                        // the appended page has been applied.
                                        recyclerViewState = frg_buys.this.MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });

                                ProjectAdp.addListener(new ProjectAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Project project) {
                                        // The chosen project is handed to frg_manager through its
                                        // static fields, since the intent carries only the task
                                        // name.
                                        frg_manager.project = project;
                                        frg_manager.category = new ItemsClass.Category();
                                        Intent myIntent = new Intent(context, frg_manager.class);
                                        myIntent.putExtra("task", "project_Detail");
                                        context.startActivity(myIntent);
                                    }
                                });

                                break;
                            case Books:
                                // Books follow the same replace-or-append steps as projects, with
                                // BookAdaptor also given the current Type.
                                if(!result.MyReq.offset)Book_Array = new ArrayList<>();
                                for (Object o : result.resultObjects) Book_Array.add((ItemsClass.Book) o);

                                if(result.MyReq.offset) {
                                    BookAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }

                                MainList.setAdapter(BookAdp = new BookAdaptor(Book_Array,context,Type) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // only request another page while the last one came back full
                                        if (asked || frg_buys.this.Book_Array.size()%20!=0)return;
                                        asked = true;
                                        ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.Books, ItemsClass.CreateRequest.LoadType.None);
                                        Req.AddKey("CategoryId", MainActivity.Me.Id);
                                        Req.AddKey("Name", "");
                                        Req.AddKey("Type",frg_buys.this.Type);
                                        Req.AddKey("Limit",20);
                                        // With 20 books held this asks for rows 20 to 39; a page
                                        // shorter than 20 leaves the size off a multiple of 20, so
                                        // load stops asking.
                                        Req.AddKey("Offset",frg_buys.this.Book_Array.size());
                                        Req.offset = true;
                                        frg_buys.this.WS.ReadFromWebService(Req);
                                        recyclerViewState = frg_buys.this.MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });

                                BookAdp.addListener(new BookAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Book book) {
                                        // Same hand-off as for projects, with the book_Detail
                                        // task.
                                        frg_manager.book = book;
                                        frg_manager.category = new ItemsClass.Category();
                                        Intent myIntent = new Intent(context, frg_manager.class);
                                        myIntent.putExtra("task", "book_Detail");
                                        context.startActivity(myIntent);
                                    }
                                });

                                break;
                        }

                        break;
                }
            }
        });

        // The first load runs at once with Type 3, matching the books tab checked further down.
        new jobs().Load(false);

        // Tapping the load layout, shown after a failed or empty first load, retries the first
        // page.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new jobs().Load(false);
            }
        });

        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads from offset 0 with the request flagged as a swipe
                // refresh.
                new jobs().Load(true);
            }
        });

        Backing();

        Tab = rootView.findViewById(R.id.Tab);

        // R2 is checked before the change listener is attached, so this does not start a second
        // load on top of the one above.
        Tab.check(R.id.R2);

        ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
        ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
        ((RadioButton) rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
        ((RadioButton)rootView.findViewById(R.id.R1)).setText(context.getResources().getString(R.string.MyProject));
        // With R1 hidden, the user picks between R2 (Type 3) and R3 (Type 4), both of which
        // request books.
        rootView.findViewById(R.id.R1).setVisibility(View.GONE);
        ((RadioButton) rootView.findViewById(R.id.R2)).setText(context.getResources().getString(R.string.Text_Book));
        ((RadioButton) rootView.findViewById(R.id.R3)).setText(context.getResources().getString(R.string.Text_Book1));

        Tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Type = 3;
                // The checked id picks both the highlight colors and Type: R1 gives 5, R2 gives 3,
                // and any other id gives 4.
                if (group.getCheckedRadioButtonId() == R.id.R1) {
                    ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton)rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type = 5;
                }
                else if (group.getCheckedRadioButtonId() == R.id.R2) {
                    ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton)rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type = 3;
                }
                else {
                    ((RadioButton)rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton)rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton)rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    Type = 4;
                }

                // Each tab change reloads from offset 0; the reply replaces the array for the new
                // kind.
                new jobs().Load(false);
            }
        });

    }

    /**
     * Finishes the activity passed to the one-argument constructor rather than popping the
     * fragment.
     */
    public void DoBack(){
        ((Activity) mContext).finish();
    }

    private void Backing() {
        // The root view must be focusable and focused to receive key events at all.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed, so the activity is finished once and the
                // key-up passes on unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    DoBack();
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * Builds first-page requests; it holds no state, so each caller makes a fresh instance.
     */
    class jobs {

        /**
         * Reads Type at call time, so a tab change takes effect on the next call; Limit 20 matches
         * the multiple of 20 the adapters check before asking for more pages.
         */
        void Load(boolean swipe) {
            // types below 5 are books, 5 is projects
            ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(Type < 5 ? ItemsClass.Requests.Books : ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.Loading);
            Req.AddKey("CategoryId", MainActivity.Me.Id);
            Req.AddKey("Name", "");
            Req.AddKey("Type",Type);
            Req.AddKey("Limit",20);
            Req.AddKey("Offset",0);
            // Distinguishes pull-to-refresh from tab changes and retries, which pass false.
            Req.IsSwipRefresh = swipe;
            WS.ReadFromWebService(Req);
        }
    }
}
