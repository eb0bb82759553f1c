/*
 * Lets the user fill in and submit a new offer for the project held in frg_manager, then closes
 * the hosting activity. onCreateView inflates the layout and calls init, which wires the views,
 * prefills description, time and day/month unit from frg_manager.offer, and registers a WebService
 * listener. Next validates the time and sends a CreateOffer request. On success the returned offer
 * replaces frg_manager.offer, is appended to the project's offers, and the activity finishes. The
 * on-screen back button and the hardware back key both finish the activity given to the
 * constructor.
 */
package ir.melvono.couplebox.Offer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

public class frg_create_offer extends Fragment {
    private View rootView;
    private WebService WS;

    private Context MContext;
    public String LastSearch;
    private LayoutInflater inflater;
    public LinearLayout Back;
    public TextView DayUnit;
    public EditText Time;
    EditText Price;

    /**
     * Activity finished by DoBack and by the success path; only the one-argument constructor sets
     * it.
     */
    private Context mContext;


    public frg_create_offer() {

    }


    public frg_create_offer(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context must be set before init, since init passes it to WebService and uses it for
        // every string lookup and toast.
        context = getContext();

        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_co, container,
                false);

        init();
        return rootView;
    }

    void init() {
        // Results of requests sent through WS come back through the ReadListener registered at the
        // end of init.
        WS = new WebService(context, null, null, null);
        // This is integer math. For example, a ScreenWidth of 1081 gives 3243 / 6 = 540.
        rootView.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth * 3 / 6;

        Back = rootView.findViewById(R.id.Back);
        Description = rootView.findViewById(R.id.Description);

        Price = rootView.findViewById(R.id.Price);
        DayUnit = rootView.findViewById(R.id.DayUnit);
        Time = rootView.findViewById(R.id.Time);
        MTC.BackEvent(Price);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBack();
            }
        });
        // The form starts from the values already in the shared frg_manager.offer.
        Description.setText(frg_manager.offer.Description);
        Time.setText(frg_manager.offer.Time+"");
        Backing();
        MTC.BackEvent(Description, Time);
        DayUnit.setText(MTC.StringValue(context, (frg_manager.offer.DayUnit == 0) ? R.string.Day : R.string.Month));
        MTC.camma(Price);
        DayUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 is Day and index 1 is Month, matching how a DayUnit of 0 is read as days
                // elsewhere.
                final String[] arrDay={MTC.StringValue(context, R.string.Day),  MTC.StringValue(context, R.string.Month)};
                final LayoutInflater layoutInflater
                        = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                popupView.findViewById(R.id.search).setVisibility(View.GONE);
                ListView list = popupView.findViewById(R.id.item_list);
                list.setAdapter(new ArrayAdapter<String>(context, R.layout.list_items, arrDay));

                final PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        DayUnit.setText(arrDay[i]);
                        pop.dismiss();
                        // The chosen index is written straight into the shared frg_manager.offer,
                        // which is where the Next handler reads DayUnit from.
                        frg_manager.offer.DayUnit = i;
                    }
                });
                // A background drawable together with setOutsideTouchable(true) lets a touch
                // outside the popup dismiss it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setOutsideTouchable(true);

                pop.showAsDropDown(DayUnit);
            }
        });

        rootView.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the time field is checked; an invalid value marks it with an empty error
                // and nothing is sent.
                if (!MTC.isTextValid(Time)) {
                    Time.setError("");
                    return;
                }

                ItemsClass.CreateRequest MyReq = new ItemsClass.CreateRequest(ItemsClass.Requests.CreateOffer, ItemsClass.CreateRequest.LoadType.Progress);


                // Price is sent as the field's raw text, while Time is read as an int through
                // MTC.getInt.
                MyReq.AddKey("Price", Price.getText().toString());
                MyReq.AddKey("Time", MTC.getInt(Time));
                MyReq.AddKey("DayUnit", frg_manager.offer.DayUnit);
                MyReq.AddKey("UserId", MainActivity.Me.Id);

                // ProjectId ties the offer to frg_manager.project, the same project the new offer
                // is appended to on success.
                MyReq.AddKey("ProjectId", frg_manager.project.Id);
                MyReq.AddKey("Description", MTC.getString(Description));
                WS.ReadFromWebService(MyReq);
            }
        });


        WS.addListener(new WebService.ReadListener() {
            int visibleItemCount, firstVisibleItem, totalItemCount;

            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests k = result.MyReq.MyReq;
                switch (result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {

                            case CreateOffer: {
                                // The first result object is taken as the created offer; it
                                // replaces the shared offer and joins the project's list before
                                // the activity closes, so the caller finds it in project.offers.
                                frg_manager.offer = (ItemsClass.Offer) result.resultObjects.get(0);
                                MTC.Toast_Print(context, getResources().getString(R.string.Done_CreateOffer));
                                frg_manager.project.offers.add(frg_manager.offer);
                                ((Activity) mContext).finish();
                            }
                            break;
                        }
                        break;
                    // All three error results show the same connection-failure toast and leave the
                    // form open for another try.
                    case ERROR_Result:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;

                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;

                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                }
            }

            // A failed request is ignored here, so no message is shown.
            @Override
            public void failed() {

            }
        });

    }

    public void DoBack() {
        ((Activity) mContext).finish();
    }

    private void Backing() {

        // The root view must be focusable and focused to receive key events, otherwise the
        // back-key listener below never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_DOWN finishes once per press rather than again on key-up;
                // other keys return false so they keep their normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        DoBack();

                        return true;
                    } else
                        return false;
                }
                return false;
            }
        });
    }

    /**
     * Filled in init and read by the Next handler through MTC.getString.
     */
    private EditText Description;

    /**
     * Set from getContext() in onCreateView and used for the web service, strings, toasts and the
     * popup.
     */
    private Context context;
}
