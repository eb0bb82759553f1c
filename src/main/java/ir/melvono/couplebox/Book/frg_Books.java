/*
 * Shows a two-level book browser inside one pager page: at Page 0 the list holds categories
 * filtered from MainActivity.Category_Array, and picking one switches to Page 1, where that
 * category's books are fetched from the web service 20 at a time. jobs.Load reads Page to decide
 * which of the two to show. The WebService listener registered in init fills the book list as
 * replies arrive, replacing rows for a first-page reply and appending them for a paging reply. Cat
 * and Type, which the two radio tabs set, go into the first request and every paging request.
 * DoBack, reached from the header button or the hardware back key, steps from Page 1 back to the
 * categories, and from Page 0 switches the pager to item 2.
 */
package ir.melvono.couplebox.Book;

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

public class frg_Books extends Fragment {
    private Context MContext;

    private View rootView;
    private Context context;
    private LayoutInflater inflater;

    private LinearLayout linlaHeaderProgress;
    private LinearLayout LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;

    private WebService WS;
    private RadioGroup Tab;

    private ArrayList<ItemsClass.Book> Book_Array = new ArrayList<>();
    private CategoryAdapterVer CategoryAdp;
    private BookAdaptor BookAdp;
    public TextView Title;
    public LinearLayout Back;
    /**
     * Index of the first fully visible category row at the moment one was picked, so the category
     * list can scroll back to it later.
     */
    private int lastFirstVisiblePosition;

    private ItemsClass.Category Cat = new ItemsClass.Category();
    /**
     * 0 while tab R1 is checked, 1 for R2; sent as the "Type" key of every book request and passed
     * to each BookAdaptor.
     */
    private int Type;

    /**
     * 0 shows the categories and 1 shows the books of Cat; Load, DoBack and the reply handler all
     * branch on it.
     */
    public int Page = 0;
    public String LastSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = this.inflater.inflate(R.layout.frg_books, container, false);

        // init looks every view up in rootView and reads resources from context, so both must be
        // set before this call.
        init();

        return rootView;
    }

    void init() {
        // Reset so a newly created view always starts on the category list.
        Page = 0;
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);

        Title = rootView.findViewById(R.id.Title);
        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });
        if (Page == 0) {
            // The second child of Back is hidden on the category page and made visible once a
            // category is picked in Load.
            Back.getChildAt(1).setVisibility(View.GONE);
            // The title is entry 3 of R.array.titles; DoBack sets the same entry when returning to
            // the categories.
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
        } else {
            Title.setText(CategoryAdp.Selected.Name);
        }

        // WebService receives the progress, load and swipe views so it can toggle them itself; the
        // replies come back through the listener registered below.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            int visibleItemCount, totalItemCount, firstVisibleItem;
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            Parcelable recyclerViewState;

            @Override
            public void failed() {
            }

            @Override
            public void done(final ItemsClass.ResultReadDataBase Result) {
                // Only a list (Page 1) asks; a reply that comes after Back is not shown.
                if (Page == 0) return;
                ItemsClass.Requests req = Result.MyReq.MyReq;
                switch (Result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {
                            case Books:
                                // A first-page reply (offset false) starts a fresh list, so a
                                // refresh or a tab change does not append to old rows, while a
                                // paging reply adds to the rows already held.
                                if (!Result.MyReq.offset)
                                    Book_Array = new ArrayList<>();
                                for (Object obj : Result.resultObjects) {
                                    Book_Array.add((ItemsClass.Book) obj);
                                }
                                // For a paging reply the current adapter is told about the new
                                // rows, and the scroll state saved in load() is restored.
                                if (Result.MyReq.offset) {
                                    BookAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }
                                // A new adapter is built for every successful reply; its load()
                                // asks for rows starting at the current count, e.g. with 40 rows
                                // it sends Offset 40 and Limit 20.
                                MainList.setAdapter(BookAdp = new BookAdaptor(Book_Array, context, Type) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // Paging goes on only while the count is a multiple of 20:
                                        // after 20 or 40 rows it asks again, but a count such as
                                        // 37 means the last page came back short, so nothing more
                                        // is requested.
                                        if (asked || Book_Array.size() % 20 != 0)
                                            return;
                                        asked = true;
                                        // Same keys as the first request in Load, except Offset
                                        // and offset = true, which make done() append rows and
                                        // ignore empty or failed replies.
                                        ItemsClass.CreateRequest temp = new ItemsClass.CreateRequest(ItemsClass.Requests.Books, ItemsClass.CreateRequest.LoadType.None);
                                        temp.AddKey("CategoryId", Cat.Id);
                                        temp.AddKey("Name", "");
                                        temp.AddKey("Type", Type);
                                        temp.AddKey("UserId", MainActivity.Me.Id);
                                        temp.AddKey("Limit", 20);
                                        temp.AddKey("Offset", Book_Array.size());
                                        temp.offset = true;
                                        WS.ReadFromWebService(temp);
                                        // Saved here and restored when the matching offset reply
                                        // reaches done().
                                        recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });
                                BookAdp.addListener(new BookAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Book item) {
                                        // The picked book is passed through the static
                                        // frg_manager.book, which the detail screen reads; the
                                        // intent carries only the task name.
                                        frg_manager.book = item;
                                        Intent intent = new Intent(context, frg_manager.class);
                                        intent.putExtra("task", "book_Detail");
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        // Empty, error and failure replies to a paging request are dropped so the
                        // rows already shown stay; only a first-page request puts a message in the
                        // load layout.
                        if (Result.MyReq.offset)
                            return;
                        switch (Result.MyReq.MyReq) {
                            case Books:
                                // The load layout is shown with its second child holding the
                                // message; tapping it runs Load(false) again.
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Empty_books_list));
                                break;
                        }
                        break;
                    case ERROR_Result:
                        if (Result.MyReq.offset)
                            return;
                        switch (Result.MyReq.MyReq) {
                            case Books:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText((String) Result.resultObjects.get(0));
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        if (Result.MyReq.offset)
                            return;
                        switch (Result.MyReq.MyReq) {
                            case Books:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Failed_Connect));
                                break;
                        }
                        break;
                }
            }
        });

        // Page is 0 here, so this only fills the category list and sends no request.
        new jobs().Load(false);
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new jobs().Load(false);
            }
        });
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the swipe path passes true, which becomes IsSwipRefresh on the request.
                new jobs().Load(true);
            }
        });

        // Registers the hardware back key on rootView, which must hold focus to receive key
        // events.
        Backing();

        Tab = rootView.findViewById(R.id.Tab);
        // R1 is checked before the listener is attached, so this initial check matches the default
        // Type of 0 without starting a load.
        Tab.check(R.id.R1);
        ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
        ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
        Tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked tab gets Color_B and the other Color_A.
                Type = 0;
                if (radioGroup.getCheckedRadioButtonId() == R.id.R1) {
                    ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type = 0;
                } else {
                    ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    Type = 1;
                }
                // On Page 0 this only rebuilds the category list; on Page 1 it requests the first
                // page for the new Type.
                new jobs().Load(false);
            }
        });
    }

    private void SelectCategory(ItemsClass.Category category) {
        Cat = category;
        new jobs().Load(false);
    }

    public void DoBack() {
        if (Page == 1) {
            Page = 0;
            Back.getChildAt(1).setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[3]);
            // With Page back at 0, Load rebuilds the category list and scrolls to
            // lastFirstVisiblePosition.
            new jobs().Load(false);
        } else
            MainActivity.pager.setCurrentItem(2);
    }

    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN runs DoBack, so one press acts once; the matching ACTION_UP
                // falls through and returns false.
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

    class jobs {
        void Load(boolean Refresh) {

            // The category branch sends no request, so the progress and load views and the swipe
            // spinner are turned off here.
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);
                ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(MTC.SetFilter(MainActivity.Category_Array, 1), context, 0));
                CategoryAdp.addListener(new CategoryAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Category category) {
                        Cat = category;
                        Page = 1;
                        // Read before Load swaps in the book adapter, while the category rows are
                        // still on screen.
                        lastFirstVisiblePosition = ((LinearLayoutManager) MainList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        Back.getChildAt(1).setVisibility(View.VISIBLE);
                        // Shared with the detail screen, which shows this category's Name when its
                        // Id is not 0.
                        frg_manager.category=Cat;
                        Title.setText(category.Name);
                        new jobs().Load(false);
                    }

                    @Override
                    public void failed() {
                    }
                });
            } else {
                // First page of the chosen category and Type: Offset 0 and Limit 20, the same size
                // load() pages by.
                ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Books, ItemsClass.CreateRequest.LoadType.Loading);
                req.AddKey("CategoryId", Cat.Id);
                req.AddKey("Name", "");
                req.AddKey("Type", Type);
                req.AddKey("UserId", MainActivity.Me.Id);
                req.AddKey("Limit", 20);
                req.AddKey("Offset", 0);
                req.IsSwipRefresh = Refresh;
                WS.ReadFromWebService(req);
            }
        }
    }
}
