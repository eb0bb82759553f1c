/*
 * Shows one conversation between MainActivity.Me and the user held in the static frg_manager.user.
 * Requests go through the single WebService WS, and FaqChatJobs builds the load request through
 * that same field. Every answer comes back through the one listener added in initSearch to
 * onPostExecute, which branches first on the result and then on the request type. A successful
 * load rebuilds the list in reversed server order. A successful send appends the message, clears
 * the input and sends a notification to the other user. Both successes store the newest text under
 * "LastChat" plus the friend's Id in MainActivity's shared preferences.
 */
package ir.melvono.couplebox.Chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.orhanobut.dialogplus.DialogPlus;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import omid.code.item.ConnectToSQL;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class FaqChat extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * This field is replaced by a new list on every load, so each change builds a new
     * ChatAdapterHor around the current list instead of notifying the old adapter.
     */
    private ArrayList<ItemsClass.Chat> Chat_Array = new ArrayList<ItemsClass.Chat>();
    private ArrayList<ItemsClass.User> ChatList_Array = new ArrayList<ItemsClass.User>();
    private ChatAdapterHor ChatAdp;
    private DialogPlus DialogP;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View rootView;
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView MainList;
    private LinearLayout linlaHeaderProgress, LoadLayout;
    private SwipeRefreshLayout MainSwipe;
    /**
     * Package-visible so FaqChatJobs can send its request through it and have the result reach
     * this fragment's listener.
     */
    WebService WS;
    List<ItemsClass.Category> Category_Array = new ArrayList<>();
    private Context MContext;

    /**
     * MContext is set only by this constructor. Back finishes the hosting Activity.
     */
    public FaqChat(Context context) {
        this.MContext = context;
    }

    public FaqChat() {
    }

    public static FaqChat newInstance(String param1, String param2) {
        FaqChat fragment = new FaqChat();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // StringValue and every request depend on this context, so they are only usable once the
        // view has been created.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.chatlist, container, false);
        init();
        return rootView;
    }

    private void init() {
        linlaHeaderProgress = rootView.findViewById(R.id.linlaHeaderProgress);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainSwipe = rootView.findViewById(R.id.refresh_layout);
        MainList = rootView.findViewById(R.id.mainList);
        // WS gets the progress, load and swipe views. It must exist before initSearch, which adds
        // its listener and starts the first load.
        WS = new WebService(context, linlaHeaderProgress, LoadLayout, MainSwipe);
        initSearch();
    }

    private void initSearch() {
        final ImageView Back = rootView.findViewById(R.id.Back);
        final ImageView Send = rootView.findViewById(R.id.Send);
        Send.setEnabled(false);
        final TextView Name = rootView.findViewById(R.id.Name);
        final EditText Message = rootView.findViewById(R.id.Description);
        // frg_manager.user is read here without a null check, so it must be set before this
        // fragment's view is created.
        Name.setText(frg_manager.user.Name + " " + frg_manager.user.Family);
        MTC.BackEvent(new EditText[]{Message});
        Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemsClass.Chat chat = new ItemsClass.Chat();
                chat.Description = MTC.getString(Message);
                chat.Active = 1;
                chat.UserId = MainActivity.Me.Id;
                // The Progress style is used when messages are already showing, and the Loading
                // style only for an empty list.
                ItemsClass.CreateRequest Req = new ItemsClass.CreateRequest(ItemsClass.Requests.SetChat,
                        Chat_Array.size() > 0 ? ItemsClass.CreateRequest.LoadType.Progress : ItemsClass.CreateRequest.LoadType.Loading);
                Req.AddKey("Description", chat.Description);
                Req.AddKey("Active", chat.Active);
                Req.AddKey("UserId", MainActivity.Me.Id);
                Req.AddKey("FriendId", frg_manager.user.Id);
                // The chat object travels with the request, so the success branch for SetChat can
                // read it back from Info, give it its server Id and append it.
                Req.Info.add(chat);
                WS.ReadFromWebService(Req);
            }
        });
        Message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled while the field holds text.
                Send.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.CloseKeyboard(context);
                getActivity().finish();
            }
        });
        /////chats
        if (ConnectToSQL.database == null) {
            ConnectToSQL.SetConnectDB(context);
        }
        (new FaqChatJobs(this)).Load(false);
        // Tapping the load area retries the same non-refresh load, which matters after the empty
        // or connection message is shown there.
        LoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new FaqChatJobs(FaqChat.this)).Load(false);
            }
        });
        // A pull-to-refresh runs the same load, flagged as a swipe refresh.
        MainSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                (new FaqChatJobs(FaqChat.this)).Load(true);

            }
        });
        WS.addListener(new WebService.ReadListener() {
            @Override
            public void done(ItemsClass.ResultReadDataBase results) {
                onPostExecute(results);
            }

            @Override
            public void failed() {

            }
        });
    }

    /**
     * Routes each web-service answer by result. Within a result it branches by request type: only
     * Chats loads and SetChat sends come here.
     */
    void onPostExecute(ItemsClass.ResultReadDataBase results) {

        ItemsClass.Requests req = results.MyReq.MyReq;
        switch (results.result) {
            case Succsess:
                Succsessful(results);
                break;
            case ERROR_Empty:
                switch (results.MyReq.MyReq) {
                    case Chats:
                        MTC.CloseKeyboard(context);
                        // An empty conversation still gets an empty adapter and the send bar, so
                        // the first message can be written.
                        Chat_Array = new ArrayList<ItemsClass.Chat>();
                        MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                        ChatAdp = new ChatAdapterHor(Chat_Array, context);
                        MainList.setAdapter(ChatAdp);
                        LinearLayout LayoutCom = rootView.findViewById(R.id.SendCom);
                        LayoutCom.setVisibility(View.VISIBLE);
                        results.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.Empty_Chats));
                        break;
                    case SetChat:
                        MTC.Toast_Print(context, StringValue(R.string.Failed_SetChat));
                        break;
                }
                break;

            case ERROR_Failed:
                // For a failed load the connection message appears in the load area, and tapping
                // it retries. A failed send only shows a toast and leaves the typed text in place.
                switch (req) {
                    case Chats:
                        results.ProLoadLayout.setVisibility(View.VISIBLE);
                        ((TextView) LoadLayout.getChildAt(0)).setText(StringValue(R.string.connection));
                        break;
                    case SetChat:
                        MTC.Toast_Print(context, StringValue(R.string.Failed_SetChat));
                        break;
                }
                break;
            // Unknown results are ignored for both request types.
            case ERROR_UnKnowenResult:
                switch (req) {
                    case Chats:
                        break;
                    case SetChat:
                        break;
                }
                break;
        }


    }

    /**
     * Handles a successful answer, for a load or a send.
     */
    private void Succsessful(ItemsClass.ResultReadDataBase results) {
        switch (results.MyReq.MyReq) {
            case Chats:

                // Opening the conversation resets the app badge to 0 and the stored "chatnum"
                // count to 0, and commit writes them synchronously.
                MTC.setBadge(context, 0);
                MainActivity.editor.putInt("chatnum", 0);
                MainActivity.editor.commit();
                MTC.CloseKeyboard(context);
                Chat_Array = new ArrayList<ItemsClass.Chat>();
                for (Object p : results.resultObjects) {
                    Chat_Array.add((ItemsClass.Chat) p);
                }
                // The server order is reversed. The last element afterwards is the one saved as
                // "LastChat" + the other user's Id.
                Collections.reverse(Chat_Array);
                if (Chat_Array.size() > 0) {
                    MainActivity.editor.putString("LastChat" + frg_manager.user.Id, Chat_Array.get(Chat_Array.size() - 1).Description);
                    MainActivity.editor.commit();
                }
                // A fresh one-column grid manager and adapter are set on every success, so the
                // whole list is rebound.
                MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                ChatAdp = new ChatAdapterHor(Chat_Array, context);
                MainList.setAdapter(ChatAdp);
                LinearLayout LayoutCom = rootView.findViewById(R.id.SendCom);
                LayoutCom.setVisibility(View.VISIBLE);
                // A Handler built with no arguments posts to the current thread's looper. Here
                // that is the main thread, so the scroll to the last item runs half a second
                // later, after the new adapter is in place.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainList.smoothScrollToPosition(MainList.getAdapter().getItemCount() - 1);
                    }
                }, 500);
                if (MainActivity.Me.Perm == 1) {
                    LayoutCom.setVisibility(View.VISIBLE);
                }
                break;


            case SetChat:
                // Info.get(0) is the Chat added by the Send handler. The cast expects the server's
                // first result to be an Integer id.
                ItemsClass.Chat Sent = (ItemsClass.Chat) results.MyReq.Info.get(0);
                Sent.Id = (Integer) results.resultObjects.get(0);
                Chat_Array.add(Sent);
                MainList.setLayoutManager(new GridLayoutManager(rootView.getContext(), 1));
                ChatAdp = new ChatAdapterHor(Chat_Array, context);
                MainList.setAdapter(ChatAdp);
                LayoutCom = rootView.findViewById(R.id.SendCom);
                LayoutCom.setVisibility(View.VISIBLE);
                EditText Message = rootView.findViewById(R.id.Description);
                // Clearing the field fires onTextChanged with length 0, which disables Send again.
                Message.setText("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainList.smoothScrollToPosition(MainList.getAdapter().getItemCount() - 1);
                    }
                }, 500);
                // Sends a notification to the other user's Key. Messages built by Send always have
                // Active set to 1, so the title is Me's full name.
                if (Sent.Active == 1) {
                    MTC.Notif(context, frg_manager.user.Key, MainActivity.Me.Name + " " + MainActivity.Me.Family, Sent.Description);
                } else {
                    MTC.Notif(context, frg_manager.user.Key, StringValue(R.string.SupportUser), Sent.Description);
                }
                // Storing the sent text as the last chat makes ContactAdapterHor show this contact
                // in gray until a newer LastChat arrives.
                MainActivity.editor.putString("LastChat" + frg_manager.user.Id, Sent.Description);
                MainActivity.editor.commit();
                break;
        }

    }


    /**
     * Uses the context captured in onCreateView, so it is only valid once the view exists.
     */
    private String StringValue(int k) {
        return context.getResources().getString(k);
    }

    /**
     * Does nothing unless the host activity implements OnFragmentInteractionListener, as checked
     * in onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
