/*
 * Loads and lists the signed-in user's chat contacts, then opens a chat screen for the contact
 * chosen. jobs.Load sends a ChatList request carrying MainActivity.Me.Id through a WebService that
 * was given the progress, load and swipe views. On success, the read listener fills User_Array,
 * attaches a new ContactAdapterHor and opens a chat for the chosen user. On a first-page error, it
 * shows the load layout with a message instead. Tapping that layout retries, a swipe refreshes
 * with Refresh_Data true, and Back moves the pager to page 1.
 */
package ir.melvono.couplebox.Chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_ChatList extends Fragment {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private Context MContext;
    private RecyclerView MainList;
    private SwipeRefreshLayout MainSwipe;
    private WebService WS;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    public TextView Title;
    public String LastSearch;
    public LinearLayout Back;
    /**
     * Holds the users shown in the list. It is replaced on a first-page result and appended to on
     * an offset result.
     */
    private ArrayList<ItemsClass.User> User_Array = new ArrayList<>();
    private ContactAdapterHor UserAdp;

    public frg_ChatList(Context context) {
        MContext = context;
    }

    public frg_ChatList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_chats, container, false);
        init();

        return rootView;
    }


    void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        Title = rootView.findViewById(R.id.Title);
        Back = rootView.findViewById(R.id.Back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });


        // Passing these views lets the WebService use the same progress, load and swipe widgets
        // that the error branches below make visible.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        WS.addListener(new WebService.ReadListener() {
            private int previousTotal = 0, visibleItemCount, totalItemCount, firstVisibleItem;
            private boolean loading = true;
            private int visibleThreshold = 5;

            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase Result) {
                ItemsClass.Requests req = Result.MyReq.MyReq;

                switch (Result.result) {
                    case Succsess:

                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {


                            case ChatList:
                                // A first-page result starts a new list, while an offset result
                                // keeps the old users. For example, 10 users followed by an offset
                                // page of 5 gives 15.
                                if (!Result.MyReq.offset)
                                    User_Array = new ArrayList<ItemsClass.User>();
                                // The double cast through Object is unchecked. Every element of
                                // resultObjects is assumed to be an ItemsClass.User for a ChatList
                                // request, or the loop fails with ClassCastException.
                                for (ItemsClass.User u : (ArrayList<ItemsClass.User>) (Object) Result.resultObjects)
                                    User_Array.add(u);

                                // For offset pages, the current adapter is notified first. The
                                // layout manager is then restored from recyclerViewState so the
                                // scroll position is kept.
                                if (Result.MyReq.offset) {
                                    UserAdp.notifyDataSetChanged();

                                    MainList.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                                }

                                // A fresh adapter is built over User_Array on every successful
                                // ChatList result, including offset pages. The select listener is
                                // re-attached each time because of this.
                                MainList.setAdapter(UserAdp = new ContactAdapterHor(User_Array, context));
                                UserAdp.addListener(new ContactAdapterHor.SelectListener() {
                                    @Override
                                    public void done(ItemsClass.User U) {
                                        // The chosen user is handed over through the static
                                        // frg_manager.user before the activity starts. It must be
                                        // set first, so that it is already in place when the
                                        // activity opens.
                                        frg_manager.user = U;
                                        Intent inn = new Intent(context, frg_manager.class);
                                        inn.putExtra("task", "Chats");
                                        context.startActivity(inn);

                                    }

                                    @Override
                                    public void failed() {

                                    }
                                });
                                break;

                        }
                        break;
                    case ERROR_Empty:
                        // Errors on an offset page are ignored, which leaves the users already
                        // listed on screen.
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {
                            case ChatList:
                                // The message goes into child index 1 of LoadLayout, which must be
                                // a TextView or the cast throws.
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Empty_books_list));
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {
                            case ChatList:
                                Result.ProLoadLayout.setVisibility(View.VISIBLE);
                                ((TextView) LoadLayout.getChildAt(1)).setText(MTC.StringValue(context, R.string.Failed_Connect));
                                break;

                        }
                        break;
                    case ERROR_Result:
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {
                            case ChatList:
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

        // The initial load happens as soon as the view is built.
        new jobs().Load(false);


        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the load or error layout retries the same non-refresh load.
                new jobs().Load(false);
            }
        });

        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Only the swipe gesture passes true, which ends up in IsSwipRefresh.
                new jobs().Load(true);
            }
        });


        Backing();
    }

    class jobs {
        void Load(boolean Refresh_Data) {

            // Each call builds a new ChatList request of load type Loading. No offset is set here,
            // so results are handled as a first page.
            ItemsClass.CreateRequest Request = new ItemsClass.CreateRequest(ItemsClass.Requests.ChatList, ItemsClass.CreateRequest.LoadType.Loading);
            Request.AddKey("UserId", MainActivity.Me.Id);
            Request.IsSwipRefresh = Refresh_Data;
            WS.ReadFromWebService(Request);

        }
    }

    private void DoBack() {
        // Back returns the pager to index 1.
        MainActivity.pager.setCurrentItem(1);
    }


    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // The focus setup and ACTION_DOWN-only Back handling match frg_Chat; only DoBack's target
        // page differs.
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
