/*
 * Runs a two-level screen whose level is tracked by Page. Page 0 lists categories, and Page 1
 * lists jobs for the chosen category or for a search, fetched from WebService 20 at a time.
 * Choosing a category, tapping Search or pressing the search key on the keyboard moves to Page 1
 * and calls jobs.Load. The Back button or the hardware back key returns to Page 0, or switches the
 * pager when already there. Every reply goes to the single ReadListener added in init, which
 * rebuilds or extends Job_Array and sets up a fresh JobAdaptor whose load() requests the next
 * page. State passes to other screens through static fields of frg_manager and MainActivity.
 */
package ir.melvono.couplebox.Job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;

import omid.code.item.CategoryAdapterVer;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_Jobs extends Fragment {

    private View rootView;
    private Context context;
    private Context MContext;
    private LayoutInflater inflater;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;
    private RadioGroup Tab;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    public LinearLayout Back;
    public TextView Title;

    /**
     * Replaced when a first page arrives and appended to when a later page arrives. Its size is
     * the offset for the next request.
     */
    private ArrayList<ItemsClass.Job> Job_Array = new ArrayList<>();
    private ItemsClass.Category Cat = new ItemsClass.Category();
    private CategoryAdapterVer CategoryAdp;
    private JobAdaptor JobAdp;
    private WebService WS;
    private int Type;

    /**
     * Saved when a category is tapped and scrolled back to when the category list is shown again,
     * so the user returns to the same place.
     */
    private int lastFirstVisiblePosition;

    /**
     * 0 means the category list is showing and 1 means a job list is showing. The listener, the
     * search handlers and Back all branch on it.
     */
    public int Page = 0;
    public String LastSearch;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        inflater = inf;
        rootView = inflater.inflate(R.layout.frg_jobs_bk, container, false);

        init();
        return rootView;
    }

    /**
     * Page is reset to 0 first, so the screen always opens on the category list.
     */
    void init() {

        Page = 0;

        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);

        Title = rootView.findViewById(R.id.Title);

        MainActivity.adver.CheckAdv(rootView, 1.8f, 1);

        TextView AddAdv = rootView.findViewById(R.id.AddAdv);
        AddAdv.setBackground(context.getResources().getDrawable(R.drawable.button_add_adv));
        AddAdv.setText(MTC.StringValue(context, R.string.Add_Adv));


        AddAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the empty job and mode to the next screen through static fields; only the
                // task name goes into the intent.
                frg_manager.Type = 0;
                frg_manager.job = new ItemsClass.Job();

                Intent intent = new Intent(context, frg_manager.class);
                intent.putExtra("task", "CreateJob");
                context.startActivity(intent);
            }
        });

        MainActivity.Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the first search from the category list switches to Page 1, using a
                // category with Id 0 titled ResultSearch. A search made while a category's jobs
                // are showing keeps that category, so its Id goes out with the new Name.
                if (Page == 0) {
                    Page = 1;
                    Cat = new ItemsClass.Category();
                    Cat.Id = 0;
                    Cat.Name = MTC.StringValue(context, R.string.ResultSearch);
                    MainActivity.SetAdv(Page);
                    Back.getChildAt(1).setVisibility(View.VISIBLE);

                    frg_manager.category = Cat;
                    Title.setText(Cat.Name);
                }

                new jobs().Load(false);
            }
        });
        MainActivity.SearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions may come with a null event, hence the null check; a hardware Enter
                // counts only on key down. The branch does the same as the Search button's click.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH

                ) || (actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (Page == 0) {
                        Page = 1;
                        Cat = new ItemsClass.Category();
                        Cat.Id = 0;
                        Cat.Name = MTC.StringValue(context, R.string.ResultSearch);
                        MainActivity.SetAdv(Page);
                        Back.getChildAt(1).setVisibility(View.VISIBLE);

                        frg_manager.category = Cat;
                        Title.setText(Cat.Name);
                    }
                    new jobs().Load(false);
                    return true;
                }
                return false;
            }
        });

        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });
        // Page is always 0 at this point, so the header opens in category mode: Back's second
        // child is hidden and the title comes from the titles array.
        if (Page == 0) {
            Back.getChildAt(1).setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[1]);
        } else
            Title.setText(CategoryAdp.Selected.Name);

        // Every request this screen makes goes through this one WebService and its single
        // listener.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            // Saved when the next page is requested and restored after that page is added, so
            // appending does not jump the list.
            Parcelable recyclerViewState;
            int totalItemCount;
            int visibleItemCount;
            int firstVisibleItem;

            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;

            @Override
            public void done(ItemsClass.ResultReadDataBase Result) {
                // Only the job list (Page 1) asks; a reply that comes after Back is not shown.
                if (Page == 0) return;
                ItemsClass.Requests Req = Result.MyReq.MyReq;
                switch (Result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {
                            case Jobs:
                                // offset is false for a first page, whose reply replaces the list,
                                // and true for a later page, whose reply is appended. For example,
                                // 20 rows plus a later page of 20 gives 40.
                                if (!Result.MyReq.offset)
                                    Job_Array = new ArrayList<>();
                                for (Object Job : Result.resultObjects) {
                                    Job_Array.add((ItemsClass.Job) Job);
                                }
                                // Only on an appended page is the current adapter told to refresh
                                // and the saved scroll state put back.
                                if (Result.MyReq.offset) {
                                    JobAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }

                                // A new adapter is built on every successful reply, each with its
                                // own asked flag, so each page can trigger exactly one request for
                                // the next.
                                MainList.setAdapter(JobAdp = new JobAdaptor(Job_Array, context, Type) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // Request the next page only while every page so far came back full
                                        if (!asked && Job_Array.size() % 20 == 0) {
                                            asked = true;
                                            ItemsClass.CreateRequest CReq = new ItemsClass.CreateRequest(ItemsClass.Requests.Jobs, ItemsClass.CreateRequest.LoadType.None);
                                            CReq.AddKey("CategoryId", Cat.Id);
                                            CReq.AddKey("Name", MTC.getString(MainActivity.SearchEditText));
                                            CReq.AddKey("Type", Type);
                                            CReq.AddKey("Limit", 20);
                                            CReq.AddKey("Offset", Job_Array.size());
                                            CReq.offset = true;
                                            WS.ReadFromWebService(CReq);
                                            recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                        }
                                    }
                                });
                                // A tapped job is stored in frg_manager.job before the detail task
                                // starts.
                                JobAdp.addListener(new JobAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Job Job) {
                                        frg_manager.job = Job;

                                        Intent intent = new Intent(context, frg_manager.class);
                                        intent.putExtra("task", "Job_Detail");
                                        context.startActivity(intent);
                                    }
                                });

                                break;
                        }
                        break;
                    // A failed later page leaves the rows already shown in place. Only a failed
                    // first page shows LoadLayout with a message; tapping LoadLayout retries.
                    case ERROR_Failed:
                        if (Result.MyReq.offset)
                            break;
                        switch (Req) {
                            case Jobs:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Failed_Connect));
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        if (Result.MyReq.offset)
                            break;
                        switch (Req) {
                            case Jobs:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Empty_books_list));
                                break;
                        }
                        break;
                    case ERROR_Result:
                        if (Result.MyReq.offset)
                            break;
                        switch (Req) {
                            case Jobs:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText((String) Result.resultObjects.get(0));
                                break;
                        }
                        break;
                }
            }

            @Override
            public void failed() {
            }
        });
        // Page is 0 here, so this first call only shows the categories and sends no request.
        new jobs().Load(false);
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new jobs().Load(false);
            }
        });
        // On Page 1 this sends a fresh first-page request flagged as a swipe refresh. On Page 0 it
        // rebuilds the category list and stops the spinner.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new jobs().Load(true);
            }
        });


        Backing();

        Tab = rootView.findViewById(R.id.Tab);
        Tab.setVisibility(View.GONE);
    }

    /**
     * On Page 0 Load needs no network: it hides the progress and load views and installs the
     * category adapter over MTC.SetFilter(Category_Array, 2). On Page 1 it requests the first 20
     * jobs at offset 0 with LoadType.Loading, whereas next-page requests use LoadType.None.
     */
    class jobs {
        void Load(boolean isSwipeRefresh) {
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);

                ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);

                MainSwipe.setRefreshing(false);
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(MTC.SetFilter(MainActivity.Category_Array, 2), context, 0));
                CategoryAdp.addListener(new CategoryAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Category Category) {
                        // Cat and Page are set before Load runs, so Load takes the request branch
                        // and sends this category's Id.
                        Cat = Category;
                        Page = 1;

                        lastFirstVisiblePosition = ((LinearLayoutManager) MainList.getLayoutManager())
                                .findFirstCompletelyVisibleItemPosition();

                        MainActivity.SetAdv(Page);
                        Back.getChildAt(1).setVisibility(View.VISIBLE);

                        frg_manager.category = Cat;
                        Title.setText(Category.Name);

                        new jobs().Load(false);
                    }

                    @Override
                    public void failed() {

                    }
                });
            } else {
                ItemsClass.CreateRequest CReq = new ItemsClass.CreateRequest(ItemsClass.Requests.Jobs, ItemsClass.CreateRequest.LoadType.Loading);
                CReq.AddKey("CategoryId", Cat.Id);
                CReq.AddKey("Name", MTC.getString(MainActivity.SearchEditText));
                CReq.AddKey("Type", Type);
                CReq.AddKey("Limit", 20);
                CReq.AddKey("Offset", 0);
                CReq.IsSwipRefresh = isSwipeRefresh;
                WS.ReadFromWebService(CReq);
            }
        }
    }

    /**
     * Leaves Page as it is, so on Page 0 this only rebuilds the category list, and on Page 1 it
     * requests the first page for the new category.
     */
    private void SelectCategory(ItemsClass.Category Category) {
        Cat = Category;
        new jobs().Load(false);
    }


    /**
     * On Page 1 this returns to the category list. Page is set to 0 before the reload, so Load
     * takes the category branch and late job replies are dropped. On Page 0 it switches the pager
     * to item 2.
     */
    public void DoBack() {
        if (Page == 1) {
            Page = 0;
            MainActivity.SetAdv(Page);
            new jobs().Load(false);
            Back.getChildAt(1).setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[1]);
        } else
            MainActivity.pager.setCurrentItem(2);
    }

    /**
     * The root view must be focusable in touch mode and must hold focus to receive key events.
     * Only key-down is handled, so one press triggers DoBack once; returning true stops further
     * handling of the back key.
     */
    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    DoBack();
                    return true;
                }
                return false;
            }
        });
    }

}
