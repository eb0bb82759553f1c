/*
 * Shows the signed-in user's jobs as a paged list fetched through a WebService, and lets the user
 * delete a job, pay for it again or create a new one. Every request goes out through WS, and every
 * reply comes back to the one ReadListener set up in init, which branches first on the result kind
 * and then on the request kind (Jobs or ChengeJob). The inner jobs class asks for a first page of
 * 20 at offset 0 on start, on resume, on swipe and on a tap of the load layout. Later pages are
 * asked for by the adapter's load(), using the current list size as the offset. Back, by key or
 * button, finishes the context passed to the constructor.
 */
package ir.melvono.couplebox.Job;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * DoBack and the delete button cast mContext to Activity, so the fragment has to be built with the
 * Context constructor and given an Activity.
 */
public class frg_MyJobs extends Fragment {

    public LinearLayout Back;
    public TextView Title;
    public String LastSearch;
    private View rootView;
    private Context MContext;
    private Context context;
    private Context mContext;
    private LayoutInflater inflater;
    private SwipeRefreshLayout MainSwipe;
    private RecyclerView MainList;
    private LinearLayout LoadLayout;
    private LinearLayout linlaHeaderProgress;
    private WebService WS;
    /**
     * Each first-page reply replaces this list and each later page appends to it; its size becomes
     * the Offset of the next page request.
     */
    private ArrayList<ItemsClass.Job> Job_Array = new ArrayList<>();
    private JobAdaptor JobAdp;
    /**
     * Sent as the Type key on every Jobs request and handed to each new JobAdaptor; nothing in
     * this file changes it from 3.
     */
    private int Type = 3;
    private RadioGroup Tab;

    public frg_MyJobs() {
    }

    @SuppressLint("ValidFragment")
    public frg_MyJobs(Context mContext) {
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is the attached host and is used for views, dialogs and toasts, while mContext
        // is whatever was passed to the constructor.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_myjobs, container, false);
        // init looks up every view from rootView, so it has to run after the inflate.
        init();
        return rootView;
    }

    void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);

        FloatingActionButton button = rootView.findViewById(R.id.fab);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static fields on frg_manager (Type 0, an empty Job) before starting
                // it with the CreateJob task.
                frg_manager.Type = 0;
                frg_manager.job = new ItemsClass.Job();
                Intent I = new Intent(context, frg_manager.class);
                I.putExtra("task", "CreateJob");
                context.startActivity(I);
            }
        });

        Title = rootView.findViewById(R.id.Title);
        // Entry 1 of the titles string array becomes the header text.
        Title.setText(context.getResources().getStringArray(R.array.titles)[1]);
        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        // WS is built with the progress header, the load layout and the swipe view, and it has to
        // exist before the first Load call further down, which uses it.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            // Holds the list's scroll position; load() saves it when it asks for the next page,
            // and the reply to that page restores it.
            Parcelable recyclerViewState;
            int firstVisibleItem, visibleItemCount, totalItemCount;

            @Override
            public void done(ItemsClass.ResultReadDataBase Details) {
                ItemsClass.Requests Req = Details.MyReq.MyReq;
                switch (Details.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (Details.MyReq.MyReq) {
                            case Jobs:
                                // A first-page reply (offset false) starts a fresh list, and a
                                // later page keeps the old rows. Example: with 20 rows shown, a
                                // second page of 20 grows the list to 40, and the next Offset is
                                // 40.
                                if (!Details.MyReq.offset)
                                    Job_Array = new ArrayList<>();

                                for (Object i : Details.resultObjects) {
                                    Job_Array.add((ItemsClass.Job) i);
                                }
                                // For a later page, the old adapter is told of the change and the
                                // saved scroll state is put back before a new adapter replaces it
                                // below.
                                if (Details.MyReq.offset) {
                                    JobAdp.notifyDataSetChanged();
                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }
                                // Every Jobs reply makes a new adapter, which also starts with its
                                // asked flag cleared, so each page can ask once for the one after
                                // it.
                                MainList.setAdapter(JobAdp = new JobAdaptor(Job_Array, context, Type) {
                                    // asks for the next page once, however often the last row is bound
                                    boolean asked;
                                    @Override
                                    public void load() {
                                        // A size that is not a multiple of 20 means the last page
                                        // came back short, so there is nothing more to fetch.
                                        // Example: 40 rows ask again with Offset 40, while 37 rows
                                        // stop here.
                                        if (asked || Job_Array.size() % 20 != 0)
                                            return;
                                        asked = true;

                                        // LoadType None together with offset true marks this as a
                                        // later-page request, and the listener returns early on
                                        // any error for such requests, so a failed next page
                                        // leaves the shown list as it is.
                                        ItemsClass.CreateRequest CR_Job = new ItemsClass.CreateRequest(ItemsClass.Requests.Jobs, ItemsClass.CreateRequest.LoadType.None);
                                        CR_Job.AddKey("CategoryId", MainActivity.Me.Id);
                                        CR_Job.AddKey("Name", "");
                                        CR_Job.AddKey("Type", Type);
                                        CR_Job.AddKey("Limit", 20);
                                        CR_Job.AddKey("Offset", Job_Array.size());
                                        CR_Job.offset = true;
                                        WS.ReadFromWebService(CR_Job);

                                        // Saved right after the request is sent, and restored when
                                        // that page's reply reaches done().
                                        recyclerViewState = MainList.getLayoutManager().onSaveInstanceState();
                                    }
                                });
                                // A tap on a job opens a three-button dialog, and all of its
                                // buttons share one ChengeJob request that carries the job's Id.
                                JobAdp.addListener(new JobAdaptor.SelectListener() {
                                    @Override
                                    public void done(final ItemsClass.Job job) {
                                        // The task code is written both as the Task key and as
                                        // Info entry 0 (a delete adds the job as entry 1). The
                                        // ChengeJob result branch reads them back from Info: -1
                                        // deletes and 1 pays again.
                                        final ItemsClass.CreateRequest CR_Job = new ItemsClass.CreateRequest(ItemsClass.Requests.ChengeJob, ItemsClass.CreateRequest.LoadType.None);
                                        CR_Job.AddKey("JobId", job.Id);
                                        new AlertDialog.Builder(context)
                                                .setMessage(MTC.StringValue(context, R.string.Alert_ChangeJob))
                                                .setPositiveButton(MTC.StringValue(context, R.string.Delete), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((Activity) mContext).finish();
                                                        CR_Job.AddKey("Task", -1);
                                                        CR_Job.Info.add(-1);
                                                        CR_Job.Info.add(job);
                                                        WS.ReadFromWebService(CR_Job);
                                                    }
                                                })
                                                .setNegativeButton(MTC.StringValue(context, R.string.PayAgain), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        CR_Job.AddKey("Task", 1);
                                                        CR_Job.Info.add(1);
                                                        WS.ReadFromWebService(CR_Job);
                                                    }
                                                })
                                                .setNeutralButton(MTC.StringValue(context, R.string.Cancel), null).show();
                                    }
                                });
                                break;
                            case ChengeJob:
                                // Entry 0 of Info is the task code added by the dialog; entry 1 is
                                // there only for a delete.
                                int Task = (int) Details.MyReq.Info.get(0);
                                if (Task == -1) {
                                    // ArrayList.remove finds the row by equals, using the job
                                    // object that the delete button stored in the request.
                                    Job_Array.remove((ItemsClass.Job) Details.MyReq.Info.get(1));
                                    JobAdp.notifyDataSetChanged();

                                } else if (Task == 1) {
                                    // Paying again re-requests the first page at offset 0, whose
                                    // reply rebuilds the list and the adapter.
                                    new jobs().Load(false);
                                    JobAdp.notifyDataSetChanged();
                                }
                                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Done_ChangeJob));
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        // An error on a later-page request is ignored so the list already shown
                        // stays; only first-page and change requests report errors. The same check
                        // repeats for the Empty and Result errors below.
                        if (Details.MyReq.offset)
                            return;

                        switch (Details.MyReq.MyReq) {
                            case Jobs:
                                // A failed first page shows the load layout, whose second child
                                // holds the message text, and a tap on that layout retries through
                                // the listener set below.
                                Details.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) (LoadLayout.getChildAt(1))).setText(MTC.StringValue(context, R.string.Failed_Connect));
                                break;
                            case ChengeJob:
                                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Failed_Connect));
                                break;

                        }
                        break;
                    case ERROR_Empty:
                        if (Details.MyReq.offset)
                            return;

                        switch (Details.MyReq.MyReq) {
                            case Jobs:
                                Details.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) (LoadLayout.getChildAt(1))).setText(MTC.StringValue(context, R.string.Empty_books_list));
                                break;
                            case ChengeJob:
                                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Failed_Connect));
                                break;
                        }

                        break;
                    case ERROR_Result:
                        if (Details.MyReq.offset)
                            return;

                        switch (Details.MyReq.MyReq) {
                            case Jobs:
                                Details.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) (LoadLayout.getChildAt(1))).setText((String) Details.resultObjects.get(0));
                                break;
                            case ChengeJob:
                                MTC.Toast_Print(context, MTC.StringValue(context, R.string.Failed_Connect));
                                break;
                        }

                        break;
                }
            }

            @Override
            public void failed() {

            }
        });

        // The first page is requested as soon as the view is built, and onResume asks for it
        // again.
        new frg_MyJobs.jobs().Load(false);
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new frg_MyJobs.jobs().Load(false);
            }
        });
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe sends the same first-page request with IsSwipRefresh set to true.
                new frg_MyJobs.jobs().Load(true);
            }
        });
        // Backing takes focus on rootView so the back key reaches its key listener, so it has to
        // run after rootView is inflated.
        Backing();

        Tab = rootView.findViewById(R.id.Tab);
        Tab.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here also refreshes the list when the user comes back from an activity started
        // by this screen, such as the create screen.
        new frg_MyJobs.jobs().Load(false);
    }


    public void DoBack() {
        ((Activity) mContext).finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed, so its key-up and every other key pass
                // through unhandled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        DoBack();
                        return true;
                    }
                    return false;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Start, resume, retry and swipe all send their request through here, so they all send the
     * same first-page request, which leaves offset unset, unlike the later-page request in load().
     */
    class jobs {
        void Load(boolean refresh) {
            ItemsClass.CreateRequest CR_Job = new ItemsClass.CreateRequest(ItemsClass.Requests.Jobs, ItemsClass.CreateRequest.LoadType.Loading);
            CR_Job.AddKey("CategoryId", MainActivity.Me.Id);
            CR_Job.AddKey("Name", "");
            CR_Job.AddKey("Type", Type);
            CR_Job.AddKey("Limit", 20);
            CR_Job.AddKey("Offset", 0);
            CR_Job.IsSwipRefresh = refresh;
            WS.ReadFromWebService(CR_Job);

        }
    }
}
