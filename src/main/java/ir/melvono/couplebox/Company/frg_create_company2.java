/*
 * Shows an editable form for a company, filled from the shared frg_manager.company, and submits it
 * as a CreateCompany request. onCreateView inflates the layout and calls init, which sizes the
 * banner, logo and container from MainActivity.ScreenWidth, fills the fields and attaches every
 * listener. Tapping the logo or banner records the target in imageTarget and starts an upload
 * through frg_manager.ul. The upload listener writes the returned URL back into
 * frg_manager.company, which Next later sends. Next checks the fields in a fixed order and sends
 * the request through WS; on success it shows a toast and finishes the Activity held in mContext.
 */
package ir.melvono.couplebox.Company;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.FileAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.Iterator;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;
import omid.code.item.uploadImage;

public class frg_create_company2 extends Fragment {
    public EditText Title;
    private EditText Description;
    public EditText Address;
    public EditText Email;
    public EditText Phone;
    public LinearLayout Back;
    private LayoutInflater inflater;
    private View rootView;
    private Context context;
    //WebService
    private WebService WS;
    private FileAdaptor FileAdp;
    private RelativeLayout MainRel;
    private ImageView Banner;
    private ImageView Logo;
    public String LastSearch;
    /**
     * Says which image the next finished upload belongs to: 0 for the logo, 1 for the banner. The
     * click listeners set it before calling Import, and the upload listener's done reads it to
     * choose the ImageView and the frg_manager.company field that get the URL.
     */
    int imageTarget=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context comes from the Fragment and serves WebService, Glide and MTC. It is separate
        // from mContext, which only the Context constructor sets and which the finish calls use.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.cr_company, container, false);
        init();
        return rootView;
    }

    void init() {

        WS = new WebService(context, null, null, null);
        rootView.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth;
        Back = rootView.findViewById(R.id.Back);

        LinearLayout AddBanner = rootView.findViewById(R.id.AddBanner);
        Title = rootView.findViewById(R.id.Title);
        Description = rootView.findViewById(R.id.Description);
        Address = rootView.findViewById(R.id.Address);
        Email = rootView.findViewById(R.id.Email);
        Phone = rootView.findViewById(R.id.Phone);
        MainRel = rootView.findViewById(R.id.MainRel);
        Banner = rootView.findViewById(R.id.Banner);
        Logo = rootView.findViewById(R.id.Logo);

        // Banner height is half the screen width, so a 1080 px wide screen gives 540 px; the two
        // lines below reuse the same 540 to size MainRel and to pad AddBanner.
        Banner.getLayoutParams().height = (int) (MainActivity.ScreenWidth * .5f);
        // The container is the banner height plus MTC.dpToPixel(context, 80), which leaves room
        // for content below the banner.
        MainRel.getLayoutParams().height = (int) (MainActivity.ScreenWidth * .5f) + MTC.dpToPixel(context, 80);
        // The top padding is the banner height minus MTC.dpToPixel(context, 20), so this block
        // starts above the banner's bottom edge.
        AddBanner.setPadding(0, (int) (MainActivity.ScreenWidth * .5f) - MTC.dpToPixel(context, 20), 0, 0);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        // Logo height is the screen width divided by 1.8, e.g. 1080 / 1.8 = 600 px.
        Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 1.8f);
        // Both images come from frg_manager.company, the same object whose Logo and Banner the
        // upload listener overwrites and the Next handler sends, so an uploaded image replaces
        // both what is shown and what is submitted.
        Glide.with(context).load(frg_manager.company.Logo).into(Logo);
        Glide.with(context).load(frg_manager.company.Banner).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(Banner);


        Title.setText(frg_manager.company.Name);
        Description.setText(frg_manager.company.Description);
        // Concatenating with an empty string turns non-String values into text; a null field is
        // shown as the word null.
        Address.setText("" + frg_manager.company.Address);
        Email.setText("" + frg_manager.company.Email);
        Phone.setText("" + frg_manager.company.Phone);
        Backing();
        MTC.BackEvent(new EditText[]{Address, Description, Title, Email, Phone});
        // One File object is shared by the logo and banner click listeners and passed to each
        // Import call.
        ItemsClass.File img=new ItemsClass.File();

        Logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
          // imageTarget is set before Import so that done() knows the upload is for the logo.
          imageTarget=0;
                // The uploader reports its result through the UploadListener registered below, not
                // through a return value.
                frg_manager.ul.Import(img,ItemsClass.ImageType.Company);

            }
        });

        Banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageTarget=1;
                frg_manager.ul.Import(img,ItemsClass.ImageType.Company);

            }
        });
        // The listener is added to the uploader held in frg_manager, not to this fragment. It
        // reads imageTarget only when done is called, so the result goes to whichever image was
        // tapped last.
        frg_manager.ul.addListener(new uploadImage.UploadListener() {
            @Override
            public void done(ItemsClass.File file) {
                if (imageTarget==0) {
                    Glide.with(context).load(file.Url).into(Logo);
                    frg_manager.company.Logo=file.Url;
                }else
                {
                Glide.with(context).load(file.Url).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(Banner);
                frg_manager.company.Banner=file.Url;
                }
            }

            @Override
            public void failed() {

            }
        });


        TextView Next = rootView.findViewById(R.id.Next);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order Title, Address, Email, Phone, Description. The first
                // failing field gets an error marker and the click returns, so at most one field
                // is flagged per tap and no request is sent until all pass.
                if (!MTC.isTextValid(Title)) {
                    Title.setError("");
                    return;
                }

                if (!MTC.isTextValid(Address)) {
                    Address.setError("");
                    return;
                }


                // Email is checked for format on its string, not with isTextValid like the other
                // fields.
                if (!MTC.isEmailValid(MTC.getString(Email))) {
                    Email.setError("");
                    return;
                }

                if (!MTC.isTextValid(Phone)) {
                    Phone.setError("");
                    return;
                }


                if (!MTC.isTextValid(Description)) {
                    Description.setError("");
                    return;
                }
                ItemsClass.CreateRequest Creq = new ItemsClass.CreateRequest(ItemsClass.Requests.CreateCompany, ItemsClass.CreateRequest.LoadType.Progress);
                // The Id comes from MainActivity.Me.company, while Logo and Banner come from
                // frg_manager.company; the typed values are read from the EditTexts.
                Creq.AddKey("Id", MainActivity.Me.company.Id);
                Creq.AddKey("Name", MTC.getString(Title));
                Creq.AddKey("Logo", frg_manager.company.Logo);
                Creq.AddKey("Banner", frg_manager.company.Banner);
                Creq.AddKey("Address", MTC.getString(Address));
                Creq.AddKey("Email", MTC.getString(Email));
                Creq.AddKey("Phone", MTC.getString(Phone));
                Creq.AddKey("UserId", MainActivity.Me.Id);
                Creq.AddKey("Description", MTC.getString(Description));

                // Builds the category list as text. For example, Ids 3 and 7 give [{Id:3},{Id:7},
                // and the trailing comma is then cut before the closing bracket to give
                // [{Id:3},{Id:7}]. With no categories the string has no comma and ends as [].
                String categoryIds = "[";
                for (ItemsClass.Category category : frg_manager.company.categories) {
                    categoryIds += "{Id:" + category.Id + "},";
                }
                if (categoryIds.contains(","))
                    categoryIds = categoryIds.substring(0, categoryIds.length() - 1);
                categoryIds += "]";
                Creq.AddKey("categorys", categoryIds);
                // The outcome of the request is handled by the ReadListener registered below.
                WS.ReadFromWebService(Creq);


            }
        });
        //listeners
        WS.addListener(new WebService.ReadListener() {
            int visibleItemCount, totalItemCount, firstVisibleItem;

            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            private Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests req = result.MyReq.MyReq;
                // Only a successful CreateCompany reply leaves the screen. The three error results
                // each show the same Failed_Connect toast and keep the form open for another try.
                switch (result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {

                            case CreateCompany:
                                // The toast uses the Fragment's context, while finish goes through
                                // mContext, the Activity passed to the Context constructor.
                                MTC.Toast_Print(context,getResources().getString(R.string.Done_CreateCompany));
                                ((Activity) mContext).finish();
                                break;
                            default:
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        MTC.Toast_Print(context,getResources().getString( R.string.Failed_Connect));
                        break;
                    case ERROR_Failed:
                        MTC.Toast_Print(context,getResources().getString( R.string.Failed_Connect));
                        break;
                    case ERROR_Result:
                        MTC.Toast_Print(context,getResources().getString( R.string.Failed_Connect));
                        break;
                }
            }

            @Override
            public void failed() {

            }
        });

    }


    public frg_create_company2() {

    }


    private Context mContext;

    /**
     * Stores the Activity context that DoBack and the success branch cast to Activity and finish.
     */
    public frg_create_company2(Context context) {
        mContext = context;
    }


    /**
     * Called by the Back view and by the hardware back key through Backing; it finishes the whole
     * Activity.
     */
    public void DoBack() {
        ((Activity) mContext).finish();

    }


    private void Backing() {
        // The root view must be focusable in touch mode and hold focus to receive key events such
        // as back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {

                // Only ACTION_DOWN of the back key is handled, so one press finishes once.
                // Returning true consumes it, and every other key returns false so it passes on.
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {

                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

                        DoBack();
                        return true;
                    }
                }

                return false;
            }
        });
    }
}
