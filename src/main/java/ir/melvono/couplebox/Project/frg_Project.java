/*
 * Drives a two-level screen: a category browser (Page 0) and a paged list of projects or
 * freelancers for one category or a search (Page 1). Every load goes through jobs.Load, which
 * either rebuilds the category adapter locally or sends a request through the shared WebService.
 * That service's single listener fills Project_Array or Freelanser_Array and sets a new adapter on
 * every successful reply. The adapters ask for 20 more rows at a time, using the current list size
 * as the offset, and the listener tells first-page replies from next-page ones by the request's
 * offset flag. Page, Cat, Type and the search text together decide what each request asks for,
 * while DoBack undoes the page change or, on the top category level, exits after two presses
 * within two seconds.
 */
package ir.melvono.couplebox.Project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.Freelanser.FreelanserAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.CategoryAdapterVer;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_Project extends Fragment
{
    private Context context;
    private View rootView;
    private LayoutInflater inflater;

    public TextView Title;

    public LinearLayout Back;

    private LinearLayout LoadLayout;
    private LinearLayout linlaHeaderProgress;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;
    private CategoryAdapterVer CategoryAdp;
    private ProjectAdaptor ProjectAdp;
    private FreelanserAdaptor FreelanserAdp;
    /**
     * Holds every project row loaded so far for the current list. A first-page reply replaces it
     * with a fresh list and a next-page reply appends to it, so its size is always the Offset of
     * the next page request.
     */
    private ArrayList<ItemsClass.Project> Project_Array = new ArrayList<>();
    private ArrayList<ItemsClass.User> Freelanser_Array = new ArrayList<>();
    /**
     * Category whose items are listed on Page 1. Id 0 is used for search results and Id -10 for
     * the pinned suggested entry, which switches Load to the tag-based request.
     */
    private ItemsClass.Category Cat = new ItemsClass.Category();
    /**
     * 0 shows the category browser and 1 the result list; DoBack also handles 2 by returning to
     * the category browser. Load, the reply listener and DoBack all branch on this value, so it
     * must be changed before calling Load.
     */
    public int Page = 0;
    private WebService WS;
    private RadioGroup Tab;
    /**
     * Set by the tab group: 0 for R1, 1 for R2 and 2 for R3. It is sent as the Type key, and 2
     * makes Load ask for freelancers instead of projects.
     */
    private int Type;
    /**
     * Kept so that DoBack can attach the same selection logic to the top-level adapter it
     * rebuilds.
     */
    private CategoryAdapterVer.SelectListener CategoryListener;

    /**
     * True only during the two seconds after a first back press on the top category level; a
     * second press in that window leaves the app.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * First fully visible category row, saved when a leaf category is opened and scrolled back to
     * whenever the category list is rebuilt.
     */
    private int lastFirstVisiblePosition;
    private Context MContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_project_bk, container, false);
        init();
        return rootView;
    }


    void init()
    {
        // Resetting here means a recreated view always starts on the category browser, whatever
        // Page held before.
        Page = 0;

        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        Title = rootView.findViewById(R.id.Title);

        MainActivity.adver.CheckAdv(rootView, 1.8f, 2);
        TextView Ad = rootView.findViewById(R.id.AddAdv);
        @SuppressLint("ResourceType")
        Drawable drawablead = context.getResources().getDrawable(R.drawable.button_add_pro);
        Ad.setBackground(drawablead);
        Ad.setText(MTC.StringValue(context, R.string.CreateProject));

        // Data for the started screen is put on static fields of frg_manager rather than in the
        // intent; only the task name travels as an extra.
        Ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                frg_manager.Type = 2;
                frg_manager.project = new ItemsClass.Project();
                Intent i = new Intent(context, frg_manager.class);
                i.putExtra("task", "CreateProject");
                context.startActivity(i);
            }
        });
        // Tab and Back are only assigned further down in init, but this handler runs on a tap
        // after init has returned, so both are set by then.
        MainActivity.SearchPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // From the category browser a search switches to the result page with Cat.Id 0.
                // From the result page the current Cat is kept, so searching inside a category
                // sends that CategoryId together with the typed Name.
                if (Page == 0) {
                    Page = 1;
                    Cat = new ItemsClass.Category();
                    Cat.Id = 0;
                    Cat.Name = MTC.StringValue(context, R.string.ResultSearch);
                    MainActivity.SetAdv(Page);
                    ImageView BackArrow = (ImageView) frg_Project.this.Back.getChildAt(1);
                    BackArrow.setVisibility(View.VISIBLE);
                    frg_manager.category = Cat;
                    Title.setText(Cat.Name);
                    Tab.setVisibility(View.VISIBLE);
                }
                new jobs().Load(false);
            }

        });

        MainActivity.SearchEditTextPro.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Short-circuit order means the key event is only read when the action is neither
                // SEARCH nor DONE.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        (event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (Page == 0) {
                        Page = 1;
                        Cat = new ItemsClass.Category();
                        Cat.Id = 0;
                        Cat.Name = MTC.StringValue(context, R.string.ResultSearch);
                        MainActivity.SetAdv(Page);
                        ImageView BackArrow = (ImageView) frg_Project.this.Back.getChildAt(1);
                        BackArrow.setVisibility(View.VISIBLE);
                        frg_manager.category = Cat;
                        Title.setText(Cat.Name);
                        Tab.setVisibility(View.VISIBLE);
                    }
                    new jobs().Load(false);
                    // Returning true consumes the editor action once the search has been started;
                    // other actions fall through to false.
                    return true;
                }
                return false;
            }
        });

        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DoBack();
            }
        });

        // init has just set Page to 0, so this branch hides the back arrow and uses entry 2 of the
        // titles array.
        if (Page == 0) {
            ImageView BackArrow = (ImageView) this.Back.getChildAt(1);
            BackArrow.setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[2]);
        } else
            Title.setText(CategoryAdp.Selected.Name);

        // Every request in this fragment goes through this one WebService and its one listener,
        // whichever list asked.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {

            private boolean loading = true;
            private int previousTotal = 0;
            private int visibleThreshold = 5;
            int firstVisibleItem, visibleItemCount, totalItemCount;
            // Shared by both paging adapters built in this listener: load() saves the scroll state
            // and the next successful reply restores it.
            private Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase Result)
            {
                // Only a list (Page 1) asks; a reply that comes after Back is not shown.
                if (Page == 0) return;
                // MyReq.MyReq is the request kind; the switches below branch on it again.
                ItemsClass.Requests request = Result.MyReq.MyReq;
                switch (Result.result) {
                    case Succsess:
                        // Closes the keyboard after a successful reply, since the search field may
                        // still have focus.
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {
                            case Projects:
                                // The offset flag is only set by the adapters' load(); an offset
                                // of false marks a fresh first page, so earlier rows are dropped.
                                if (!Result.MyReq.offset)
                                    Project_Array = new ArrayList<>();
                                for (Object ob : Result.resultObjects)
                                    Project_Array.add((ItemsClass.Project) ob);

                                if (Result.MyReq.offset) {
                                    ProjectAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);//restore recyclerview state
                                }
                                // A new adapter is built on every reply, so its asked flag starts
                                // false and paging is re-armed once per page received.
                                MainList.setAdapter(ProjectAdp = new ProjectAdaptor(Project_Array, context, 0) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load()
                                    {
                                        // A page shorter than 20 means the end is reached. For
                                        // example, after pages of 20 and 15 the size is 35, 35 %
                                        // 20 = 15 and nothing more is asked; with 40 rows the next
                                        // request uses Offset 40.
                                        if (asked || Project_Array.size() % 20 != 0)
                                            return;
                                        asked = true;
                                        ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.None);
                                        req.AddKey("CategoryId", Cat.Id);
                                        // The current search text is resent with every page so
                                        // later pages match the first one.
                                        req.AddKey("Name", MTC.getString(MainActivity.SearchEditTextPro));
                                        req.AddKey("Type", Type);
                                        req.AddKey("Limit", 20);
                                        req.AddKey("Offset", Project_Array.size());
                                        req.offset = true;
                                        WS.ReadFromWebService(req);
                                        // The scroll state is saved when the next page is
                                        // requested and restored when it arrives, so the list
                                        // keeps its position after the adapter is replaced.
                                        //store recyclerview state
                                        recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });
                                // Each adapter gets its own click listener; a tap puts the project
                                // on frg_manager and opens its detail task.
                                ProjectAdp.addListener(new ProjectAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.Project item)
                                    {
                                        frg_manager.project = item;
                                        Intent i = new Intent(context, frg_manager.class);
                                        i.putExtra("task", "project_Detail");
                                        context.startActivity(i);
                                    }
                                });
                                break;

                            // Same flow as the project case, but rows are users and the adapter
                            // also receives Type.
                            case Freelansers:
                                if (!Result.MyReq.offset)
                                    Freelanser_Array = new ArrayList<>();
                                for (Object ob : Result.resultObjects)
                                    Freelanser_Array.add((ItemsClass.User) ob);

                                if (Result.MyReq.offset) {
                                    FreelanserAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);//restore recyclerview state
                                }
                                MainList.setAdapter(FreelanserAdp = new FreelanserAdaptor(Freelanser_Array, context, Type) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load()
                                    {
                                        // Same end-of-list rule as for projects: after 60 rows 60
                                        // % 20 = 0, so Offset 60 is asked for once.
                                        if (asked || Freelanser_Array.size() % 20 != 0)
                                            return;
                                        asked = true;
                                        ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Freelansers, ItemsClass.CreateRequest.LoadType.None);
                                        req.AddKey("CategoryId", Cat.Id);
                                        req.AddKey("Name", MTC.getString(MainActivity.SearchEditTextPro));
                                        req.AddKey("Type", Type);
                                        req.AddKey("Limit", 20);
                                        req.AddKey("Offset", Freelanser_Array.size());
                                        req.offset = true;
                                        WS.ReadFromWebService(req);
                                        //store recyclerview state
                                        recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });
                                // A tap puts the chosen user on frg_manager and opens the
                                // freelancer detail task.
                                FreelanserAdp.addListener(new FreelanserAdaptor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.User item)
                                    {
                                        frg_manager.user = item;
                                        Intent i = new Intent(context, frg_manager.class);
                                        i.putExtra("task", "Freelanser_Detail");
                                        context.startActivity(i);
                                    }
                                });
                                break;
                        }

                        break;

                    case ERROR_Empty: {
                        // An empty next page returns without building a new adapter, so the
                        // current adapter keeps asked set to true and stops paging; the rows
                        // already shown stay.
                        if (Result.MyReq.offset)
                            return;

                        // For a first page the retry layout is shown with the empty-list text;
                        // tapping it reloads through LoadLayout's click handler.
                        Result.ProLoadLayout.setVisibility(View.VISIBLE);
                        TextView loadingTextView = (TextView) LoadLayout.getChildAt(1);
                        loadingTextView.setText(MTC.StringValue(context,R.string.Empty_books_list));

                        break;
                    }

                    case ERROR_Failed: {
                        // A failed next-page request is dropped silently, while a failed first
                        // page shows the connection message in the retry layout.
                        if (Result.MyReq.offset)
                            return;

                        Result.ProLoadLayout.setVisibility(View.VISIBLE);
                        TextView loadingTextView = (TextView) LoadLayout.getChildAt(1);
                        loadingTextView.setText(MTC.StringValue(context, R.string.Failed_Connect));

                        break;
                    }

                    // Next-page errors are ignored here too. For a first page, only a Projects
                    // request shows the first result object as the message text.
                    case ERROR_Result:
                        if (Result.MyReq.offset)
                            return;
                        switch (Result.MyReq.MyReq) {
                            case Projects:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                TextView loadingTextView = (TextView) LoadLayout.getChildAt(1);
                                loadingTextView.setText((String) Result.resultObjects.get(0));
                                break;
                        }

                        break;
                }

            }

            @Override
            public void failed()
            {

            }
        });
        // Page is 0 at this point, so the first load only builds the category list and sends no
        // request.
        new jobs().Load(false);//for first init Load


        // The retry layout reloads the same request, with Page and Cat unchanged.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                new jobs().Load(false);
            }
        });

        // A swipe passes true, which is forwarded as IsSwipRefresh on list pages; on the category
        // page Load just stops the spinner.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                new jobs().Load(true);
            }
        });

        // Installs the hardware back handling on the root view.
        Backing();

        Tab = rootView.findViewById(R.id.Tab);
        // R1 is checked before the change listener is attached, so setting the start tab does not
        // trigger a load.
        Tab.check(R.id.R1);
        Tab.setVisibility(View.GONE);
        ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
        ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
        // With R2 hidden, the tabs the user can tap are R1 (Type 0) and R3 (Type 2).
        rootView.findViewById(R.id.R2).setVisibility(View.GONE);
        ((RadioButton) rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
        Tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Type is recomputed from the checked button, and the colours mark the chosen tab
                // with Color_B and the others with Color_A.
                Type = 0;
                if (group.getCheckedRadioButtonId() == R.id.R1) {
                    ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton) rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type = 0;
                } else if (group.getCheckedRadioButtonId() == R.id.R2) {
                    ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    ((RadioButton) rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    Type = 1;
                } else {
                    ((RadioButton) rootView.findViewById(R.id.R1)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton) rootView.findViewById(R.id.R2)).setTextColor(context.getResources().getColor(R.color.Color_A));
                    ((RadioButton) rootView.findViewById(R.id.R3)).setTextColor(context.getResources().getColor(R.color.Color_B));
                    Type = 2;
                }
                // Any tab change reloads the first page; when Type is 2, Load asks for
                // freelancers.
                new jobs().Load(false);
            }
        });


    }

    /**
     * Switches the listed category and reloads; whether Page 0 or 1 is shown still depends on
     * Page.
     */
    private void SelectCategory(ItemsClass.Category category)
    {
        Cat = category;
        new jobs().Load(false);
    }

    /**
     * Shared by the on-screen back button and the hardware back key.
     */
    public void DoBack()
    {
        // From the result list, Load with Page 0 rebuilds the category browser, and the tabs are
        // hidden again.
        if (Page == 1) {
            Page = 0;
            MainActivity.SetAdv(Page);
            ImageView BackArrow = (ImageView) this.Back.getChildAt(1);
            BackArrow.setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[2]);
            new jobs().Load(false);
            Tab.setVisibility(View.GONE);
        }

        else if (Page == 2) {
            // Page 2 returns to the category browser like Page 1 but leaves the tab visibility as
            // it is.
            Page = 0;
            MainActivity.SetAdv(Page);
            ImageView BackArrow = (ImageView) this.Back.getChildAt(1);
            BackArrow.setVisibility(View.GONE);
            Title.setText(context.getResources().getStringArray(R.array.titles)[2]);
            new jobs().Load(false);
        } else {
            // On the category screen, a first entry with a non-zero Parent means a sub-level is
            // shown, so back returns to the top level, re-adding the pinned entry and the shared
            // CategoryListener.
            if (CategoryAdp.Get(0).Parent != 0) {
                // Rebuilds the top level the same way Load does on Page 0, at the position saved
                // when a leaf was opened.
                ImageView BackArrow = (ImageView) this.Back.getChildAt(1);
                BackArrow.setVisibility(View.GONE);
                ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
                List<ItemsClass.Category> dbFiltered = MTC.SetFilter(MainActivity.Category_Array, 0);
                ItemsClass.Category Suggested = new ItemsClass.Category();
                // The pinned suggested entry always sits at position 0 with Id -10.
                Suggested.Id = -10;
                Suggested.Name = "پیشنهاد شده";
                Suggested.Description = "مرتبط با تخصص شما";

                dbFiltered.add(0, Suggested);
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(dbFiltered, context, 0));
                // A freshly built adapter has no listener, so the stored CategoryListener is
                // attached again.
                CategoryAdp.addListener(CategoryListener);
            } else {
                // A second press while the flag is still set sends the user to the home screen and
                // ends the process.
                if (doubleBackToExitPressedOnce) {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    System.exit(0);

                }
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(context, MTC.StringValue(context,R.string.PM_Exit), Toast.LENGTH_SHORT).show();
                // Clears the flag after 2000 ms, so the two presses must fall within that window
                // to exit.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);

            }
        }
    }

    /**
     * The root view must be focusable and focused for it to receive the back key through this
     * listener.
     */
    private void Backing()
    {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    DoBack();
                    return true;
                } else
                    return false;
            }
        });
    }

    public void SearchText()
    {

    }

    /**
     * Created fresh for each load; it has no state of its own and works only on the fragment's
     * fields.
     */
    class jobs
    {

        /**
         * SwipRefresh only marks the request for the WebService; the request itself is chosen by
         * Page, Cat and Type.
         */
        void Load(boolean SwipRefresh)
        {
            // The category browser is built locally, so progress, retry layout and refresh spinner
            // are cleared here because no reply will clear them.
            if (Page == 0) {
                linlaHeaderProgress.setVisibility(View.GONE);
                LoadLayout.setVisibility(View.GONE);
                MainList.setVisibility(View.VISIBLE);
                MainSwipe.setRefreshing(false);


                ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
                // The top level is the list MTC.SetFilter returns for 0, with the suggested entry
                // inserted in front of it.
                List<ItemsClass.Category> dbFiltered = MTC.SetFilter(MainActivity.Category_Array, 0);
                ItemsClass.Category Suggested = new ItemsClass.Category();
                Suggested.Id = -10;
                Suggested.Name = "پیشنهاد شده";
                Suggested.Description = "مرتبط با تخصص شما";

                dbFiltered.add(0, Suggested);
                MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(dbFiltered, context, 0));
                // The listener is stored before use so that DoBack and deeper levels can reuse it.
                CategoryAdp.addListener(CategoryListener = new CategoryAdapterVer.SelectListener() {
                    @Override
                    public void done(ItemsClass.Category item)
                    {
                        // A category for which SetFilter finds no entries is a leaf: it opens the
                        // result list. Otherwise its entries replace the list as a deeper level.
                        if (MTC.SetFilter(MainActivity.Category_Array, item.Id).size() == 0) {
                            Cat = item;
                            Page = 1;
                            // Saved here so that a later return to the category list can scroll
                            // back to this row.
                            lastFirstVisiblePosition = ((LinearLayoutManager) MainList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                            MainActivity.SetAdv(Page);
                            ImageView BackArrow = (ImageView) frg_Project.this.Back.getChildAt(1);
                            BackArrow.setVisibility(View.VISIBLE);
                            Title.setText(item.Name);
                            Tab.setVisibility(View.VISIBLE);
                            // Page is already 1, so this call sends the first-page request for the
                            // chosen category.
                            new jobs().Load(false);
                        } else {
                            // A deeper level shows the back arrow; DoBack sees its non-zero Parent
                            // and returns to the top level.
                            ImageView BackArrow = (ImageView) frg_Project.this.Back.getChildAt(1);
                            BackArrow.setVisibility(View.VISIBLE);
                            ((LinearLayoutManager) MainList.getLayoutManager()).scrollToPositionWithOffset(lastFirstVisiblePosition, 0);
                            MainList.setAdapter(CategoryAdp = new CategoryAdapterVer(MTC.SetFilter(MainActivity.Category_Array, item.Id), context, 0));
                            // Passing this keeps the same handler on every level, so any depth of
                            // nesting works the same way.
                            CategoryAdp.addListener(this);
                        }
                    }

                    @Override
                    public void failed()
                    {

                    }
                });

            } else {
                // The suggested entry asks for projects related to the user's tags instead of a
                // category.
                if (Cat.Id == -10) {

                    // build a JSON array of the user's tags for the related-projects request
                    String Tag = MainActivity.Me.Tags;
                    // Tags are split on '|'. For example, "a|b" gives [{"Name":"a"},{"Name":"b"}]
                    // once the trailing comma is cut off below.
                    String[] parts = Tag.split("\\|");
                    Tag = "[";
                    for (int i = 0; i < parts.length; i++)
                        Tag += "{" + "\"" + "Name" + '\"' + ':' + '\"' + parts[i] + '\"' + "},";
                    // Removes the comma left after the last object, so the string closes as a
                    // valid JSON array.
                    Tag = Tag.contains(",") ? Tag.substring(0, Tag.length() - 1) : Tag;
                    Tag += "]";

                    // Uses LoadType.Loading like the category first page; only the adapters'
                    // paging requests use LoadType.None.
                    ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.RelProjects, ItemsClass.CreateRequest.LoadType.Loading);
                    req.AddKey("categorys", Tag);
                    req.AddKey("UserId", MainActivity.Me.Id);
                    req.IsSwipRefresh = SwipRefresh;
                    WS.ReadFromWebService(req);

                } else {
                    // Offset 0 and no offset flag mark this as a first page, so the listener
                    // replaces the list instead of appending to it.
                    ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(Type == 2 ? ItemsClass.Requests.Freelansers : ItemsClass.Requests.Projects, ItemsClass.CreateRequest.LoadType.Loading);
                    req.AddKey("CategoryId", Cat.Id);
                    req.AddKey("Name", MTC.getString(MainActivity.SearchEditTextPro));
                    req.AddKey("Type", Type);
                    req.AddKey("Limit", 20);
                    req.AddKey("Offset", 0);
                    req.IsSwipRefresh = SwipRefresh;
                    WS.ReadFromWebService(req);
                }

            }

        }

    }


}
