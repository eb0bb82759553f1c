/*
 * Shows the chat tab inside the main pager. The Chats view opens the frg_manager activity with the
 * extra "task" set to "ChatList". A WebService is built with a read listener that sorts each
 * result by outcome and then by request type. The hardware Back key moves the pager to page 2.
 * init runs after the layout is inflated in onCreateView, because every step in it reads rootView.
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

import androidx.fragment.app.Fragment;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_Chat extends Fragment {
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private Context MContext;
    private WebService WS;

    public frg_Chat() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The context is captured when the view is created. The click listener and the WebService
        // below both use it, so it must be set before init runs.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_chat, container, false);
        init();

        return rootView;
    }


    /**
     * The steps run in order: click wiring, web service setup, first load, then Back-key capture.
     * Backing comes last so that the root view takes focus after everything else is attached.
     */
    void init() {
        rootView.findViewById(R.id.Chats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen to show is passed as the string extra "task". frg_ChatList uses the
                // same mechanism with "Chats".
                Intent intent = new Intent(context, frg_manager.class);
                intent.putExtra("task", "ChatList");
                context.startActivity(intent);
            }

        });
        // Unlike frg_ChatList, no progress, load or swipe-refresh views are handed to the
        // WebService here.
        WS = new WebService(context, null, null, null);
        WS.addListener(new WebService.ReadListener() {
            private int previousTotal = 0, visibleItemCount, totalItemCount, firstVisibleItem;
            private boolean loading = true;
            private int visibleThreshold = 5;

            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase Result) {
                ItemsClass.Requests req = Result.MyReq.MyReq;

                // Results are dispatched first by outcome, then by request type. For the three
                // error outcomes, a result whose request has offset set breaks out before the
                // inner switch, so only first-page requests react to errors.
                switch (Result.result) {
                    case Succsess:

                        // The soft keyboard is closed on every successful result, whatever the
                        // request type.
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {


                        }
                        break;
                    case ERROR_Empty:
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {

                        }
                        break;
                    case ERROR_Failed:
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {


                        }
                        break;
                    case ERROR_Result:
                        if (Result.MyReq.offset)
                            break;
                        switch (Result.MyReq.MyReq) {

                        }
                        break;
                }
            }

            @Override
            public void failed() {
            }
        });

        // The first load runs with Refresh_Data false, the same value a tap on the load view would
        // use.
        new jobs().Load(false);


        Backing();
    }

    class jobs {
        void Load(boolean Refresh_Data) {
        }
    }

    /**
     * The pager index here is 2, while frg_ChatList goes back to index 1.
     */
    public void DoBack() {
        MainActivity.pager.setCurrentItem(2);
    }


    private void Backing() {
        // The root must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the Back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Back press calls DoBack once, not again on
                // key up. Returning true consumes the event; every other key returns false and
                // passes on.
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
