/*
 * Builds the profile screen from the signed-in user held in MainActivity.Me: the header shows the
 * name or phone, the balance and the logo and banner images, and each menu row gets a click
 * action. Most rows start the frg_manager activity with a "task" extra. Any other data that
 * activity needs travels through its static fields (Type, project, company, user), which are set
 * just before startActivity. Other rows open dialogs held in MainActivity.DialogP or
 * MainActivity.DialogT, or send a request through the single WebService field WS, whose listeners
 * react to the result. The back key is caught on the root view and moves MainActivity.pager to
 * page 1.
 */
package ir.melvono.couplebox.Profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import omid.code.item.DialogTip;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.PayClass;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

/**
 * The root view, inflater and web service are kept in fields because the click handlers created in
 * initTasks run long after onCreateView returns, and they inflate dialogs and send requests
 * through these objects.
 */
public class frg_Profile extends Fragment {

 //Variable
    private View rootView;
    /**
     * Inflater from onCreateView, used later to inflate the gift, rule and pay dialog layouts with
     * no parent container.
     */
    private LayoutInflater inflater;
    /**
     * context is captured once in onCreateView, and every handler in this class uses that captured
     * value.
     */
    private Context context, MContext;
    /**
     * Created in initTasks and shared by the gift-code request and the payment check, so it must
     * exist before any of those clicks happen.
     */
    private WebService WS;
 //End Variable

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater = inflater;
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.profile, container, false);
        // init must run after rootView is assigned, since every lookup in it and in initTasks goes
        // through rootView.
        init();
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    void init() {
        // Publishes this fragment's view as MainActivity.ProfileView so it can be reached through
        // MainActivity.
        MainActivity.ProfileView = rootView;
        final ItemsClass.User user = MainActivity.Me;
        TextView tName = rootView.findViewById(R.id.Title);
        TextView tTalent = rootView.findViewById(R.id.Talent);
        ImageView iLogo = rootView.findViewById(R.id.Logo);
        ImageView iBanner = rootView.findViewById(R.id.Banner);
        RelativeLayout Mainrel = rootView.findViewById(R.id.MainRel);
        // Shows "Name Family" when the name passes MTC.isTextValid; otherwise it shows the phone
        // number passed through MTC.arabicToDecimalPer.
        tName.setText(MTC.isTextValid(user.Name) ? user.Name + " " + user.Family :
                MTC.arabicToDecimalPer(user.Phone));
        String Categories = "";
        // initTasks runs before the header is filled; it wires every menu row and creates WS.
        initTasks();
        for (ItemsClass.Category category : user.categories)
            Categories += category.Name + ",";
        // Drops the trailing comma of the joined names, so "A,B," becomes "A,B". An empty category
        // list leaves the string empty.
        Categories = Categories.contains(",") ? Categories.substring
                (0, Categories.length() - 1) : Categories;
        // The Talent view shows the balance Me.Price, not a talent: the number is formatted by
        // MTC.camma, followed by the Toman string, then passed through arabicToDecimalPer.
        tTalent.setText(MTC.arabicToDecimalPer(MTC.camma("" + MainActivity.Me.Price) + " " +
                MTC.StringValue(context, R.string.Toman)));
        // The banner is 46% of the screen width, so a 1080 px wide screen gives (int) 496.8 = 496
        // px. The main container is that height plus 60 dp.
        iBanner.getLayoutParams().height = (int) (MainActivity.ScreenWidth * 0.46f);
        Mainrel.getLayoutParams().height = (int) (MainActivity.ScreenWidth * 0.46f) +
                MTC.dpToPixel(context, 60);
        // Logo and banner show their placeholder drawable while loading and on error; the logo is
        // cropped with a corner radius of 10 and a margin of 0.
        Glide.with(context).load(user.Logo).placeholder(R.drawable.ic_holder).error
                (R.drawable.ic_holder).bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0)).into(iLogo);
        Glide.with(context).load(user.Banner).placeholder(R.drawable.banner_profile).error
                (R.drawable.banner_profile).into(iBanner);
        // The back-key handling is set up last, after all views are bound.
        Backing();
    } //Initial In Page

    /**
     * Finds every menu row in rootView, hides the Buys and CreateAdv rows, and attaches the click
     * handlers. It also creates WS with a listener for the gift-code result, and shows the Prod
     * row only while Me.Prod is 0.
     */
    private void initTasks() {
        LinearLayout lCreateProject = rootView.findViewById(R.id.CreateProject);
        final LinearLayout lProd = rootView.findViewById(R.id.Prod);
        LinearLayout lCreateAdv = rootView.findViewById(R.id.CreateAdv);
        LinearLayout lCredit = rootView.findViewById(R.id.Credit);
        LinearLayout lCreateJob = rootView.findViewById(R.id.CreateJob);
        LinearLayout lMyProject = rootView.findViewById(R.id.MyProject);
        LinearLayout lCreateCompany = rootView.findViewById(R.id.CreateCompany);
        LinearLayout lEditProfile = rootView.findViewById(R.id.EditProfile);
        LinearLayout lSupport = rootView.findViewById(R.id.Support);
        LinearLayout lExit = rootView.findViewById(R.id.Exit);
        LinearLayout lShare = rootView.findViewById(R.id.Share);
        LinearLayout lRule = rootView.findViewById(R.id.Rule);
        LinearLayout lAbout = rootView.findViewById(R.id.About);
        LinearLayout lBuys = rootView.findViewById(R.id.Buys);
        // Hidden from the start; its listener below is still attached but cannot be clicked while
        // the row is gone.
        lBuys.setVisibility(View.GONE);
        lCreateProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // frg_manager reads Type and project from its static fields, so they must be set
                // before startActivity; only the task name goes in the intent.
                frg_manager.Type = 2;
                frg_manager.project = new ItemsClass.Project();
                Intent iProject = new Intent(context, frg_manager.class);
                iProject.putExtra("task", "CreateProject");
                context.startActivity(iProject);
            }
        });
        lCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenPayDialog();
            }
        });
        // The CreateAdv row is hidden, so its MTC.OpenPay handler cannot be triggered from this
        // screen.
        lCreateAdv.setVisibility(View.GONE);
        lCreateAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.OpenPay(context);
            }
        });

        lBuys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iBuys = new Intent(context, frg_manager.class);
                iBuys.putExtra("task", "MyBuys");
                context.startActivity(iBuys);
            }
        });
        lMyProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iProject = new Intent(context, frg_manager.class);
                iProject.putExtra("task", "MyProject");
                context.startActivity(iProject);
            }
        });
        lEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_manager.Type = 2;
                Intent iProf = new Intent(context, frg_manager.class);
                iProf.putExtra("task", "EditProfile");
                context.startActivity(iProf);
            }
        });
        lCreateJob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iMyJobs = new Intent(context, frg_manager.class);
                iMyJobs.putExtra("task", "MyJobs");
                context.startActivity(iMyJobs);
            }
        });
        lCreateCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A company Id of 0 means the user has no company yet: Type 0 with a new Company.
                // Otherwise it is Type 1 with the user's existing company passed to the editor.
                if (MainActivity.Me.company.Id == 0) {
                    frg_manager.Type = 0;
                    frg_manager.company = new ItemsClass.Company();
                } else {
                    frg_manager.Type = 1;
                    frg_manager.company = MainActivity.Me.company;
                }
                Intent iCompany = new Intent(context, frg_manager.class);
                iCompany.putExtra("task", "CreateCompany");
                context.startActivity(iCompany);
            }
        });

        lProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh gift dialog is inflated on every click. It is stored in
                // MainActivity.DialogP so that both the Cancel button and the WS listener can
                // dismiss it.
                View view = inflater.inflate(R.layout.gift, null);
                MainActivity.DialogP = DialogPlus.newDialog(context)
                        .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                        .setBackgroundColorResId(android.R.color.transparent)
                        .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setGravity(Gravity.CENTER)
                        .create();
                LinearLayout lCancel = view.findViewById(R.id.Cancel);
                LinearLayout lDone = view.findViewById(R.id.Done);
                final EditText eCode = view.findViewById(R.id.Code);
                lCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.DialogP.dismiss();
                    }
                });
                lDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An invalid code only flags the field with an empty error message and
                        // returns without sending a request.
                        if (!MTC.isTextValid(eCode)) {
                            eCode.setError("");
                            return;
                        }
                        // A CreateProd request with a progress load type, carrying the user's Id
                        // and the entered code; the WS listener below handles the reply.
                        ItemsClass.CreateRequest oReq = new ItemsClass.CreateRequest
                                (ItemsClass.Requests.CreateProd,
                                        ItemsClass.CreateRequest.LoadType.Progress);
                        oReq.AddKey("UserId", MainActivity.Me.Id);
                        oReq.AddKey("Code", MTC.getString(eCode));
                        WS.ReadFromWebService(oReq);
                    }
                });
                MainActivity.DialogP.show();
            }
        });

        // WS is created after the click listeners are attached, but those listeners only run on a
        // later click, by which time WS is assigned.
        WS = new WebService(context, null, null, null);
        WS.addListener(new WebService.ReadListener() {
            private int visibleThreshold = 5;
            int firstVisibleItem, visibleItemCount, totalItemCount;
            private boolean loading = true;
            private int previousTotal = 0;
            Parcelable recyclerViewState;

            // ERROR_Empty, ERROR_Failed and ERROR_Result all show the same Prod_Error toast. On
            // success for CreateProd it closes the keyboard, dismisses the gift dialog, sets
            // Me.Prod to 1 and hides the Prod row so the offer is not shown again.
            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests myReq = result.MyReq.MyReq;
                switch (result.result) {
                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Prod_Error));
                        break;
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Prod_Error));
                        break;
                    case ERROR_Result:
                        MTC.Toast_Print(context, getResources().getString(R.string.Prod_Error));
                        break;
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {
                            case CreateProd:
                                MTC.Toast_Print(context, MTC.StringValue
                                        (context, R.string.Done_CreateProd));
                                MainActivity.DialogP.dismiss();
                                MainActivity.Me.Prod = 1;
                                lProd.setVisibility(View.GONE);
                                break;
                        }
                        break;
                }
            }

            @Override
            public void failed() {
            }

        });

        // The gift row is visible only while Me.Prod is 0; any other value hides it from the
        // start.
        lProd.setVisibility(MainActivity.Me.Prod == 0 ? View.VISIBLE : View.GONE);

        lSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the support number taken from string resources through MTC.Call.
                MTC.Call(context, MTC.StringValue(context, R.string.Support_Number));
            }
        });

        lShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the share chooser is caught, so a
                // failure leaves the click with no effect.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The shared text is the ShareApp_Des string, then the user's Code and the
                    // site address, each on its own line.
                    shareIntent.putExtra
                            (Intent.EXTRA_TEXT, MTC.StringValue
                                    (context, R.string.ShareApp_Des) + " \n " +
                                    MainActivity.Me.Code + " \n www.pairapp.example");
                    context.startActivity(Intent.createChooser
                            (shareIntent, MTC.StringValue(context, R.string.Share_App)));
                } catch (Exception ignored) {
                }
            }
        });

        lExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.DialogT = new DialogTip(context);
                MainActivity.DialogT.SetPositive(MTC.StringValue(context, R.string.Yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Logs out by overwriting the stored "USER" preference with a
                                // fresh, empty User serialized by GetIn(). commit writes
                                // synchronously, so the value is saved before the relaunch below
                                // reads it.
                                MainActivity.editor.putString("USER", new ItemsClass.User().GetIn());
                                MainActivity.editor.commit();
                                Intent mStartActivity = context.getPackageManager().
                                        getLaunchIntentForPackage(context.getPackageName());
                                // Relaunches the package's launch activity with
                                // FLAG_ACTIVITY_CLEAR_TOP, so the app restarts from its entry
                                // screen.
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(mStartActivity);
                            }
                        });
                // The No button has a null listener.
                MainActivity.DialogT.SetNegative(MTC.StringValue(context, R.string.No), null);
                MainActivity.DialogT.Show
                        (MTC.StringValue(context, R.string.Shur_TitleExit),
                                MTC.StringValue(context, R.string.Sure_Exit), R.drawable.ic_logo);
            }
        });

        lAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAboutDialog(context);
            }
        });

        lRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenRule(context);
            }
        });

    }

    /**
     * Reuses the rule layout to show the about page in a full-screen white DialogPlus. It is
     * stored in the shared MainActivity.DialogP field, so the back icon dismisses the dialog most
     * recently assigned there.
     */
    private void OpenAboutDialog(Context context) {
        View view = inflater.inflate(R.layout.rule, null);
        MainActivity.DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                .setBackgroundColorResId(android.R.color.white)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();

        ImageView iBack = view.findViewById(R.id.Back);
        WebView web = view.findViewById(R.id.web);
        web.loadUrl("http://pairapp.example/%D8%AF%D8%B1%D8%A8%D8%A7%D8%B1%D9%87-%D9%85%D8%A7/");
        web.getSettings().setUserAgentString("Android");
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.DialogP.dismiss();
            }
        });
        MainActivity.DialogP.show();
    }

    /**
     * Same full-screen WebView dialog as OpenAboutDialog, but it loads the rules page; it also
     * replaces MainActivity.DialogP.
     */
    private void OpenRule(Context context) {
        View view = inflater.inflate(R.layout.rule, null);
        MainActivity.DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                .setBackgroundColorResId(android.R.color.white)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        ImageView iBack = view.findViewById(R.id.Back);
        WebView web = view.findViewById(R.id.web);
        web.loadUrl("http://pairapp.example/rules/");
        web.getSettings().setUserAgentString("Android");
        iBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.DialogP.dismiss();
            }
        });
        MainActivity.DialogP.show();
    }

    /**
     * Called from the back-key listener; it always switches the main pager to page index 1 instead
     * of closing the screen.
     */
    public void DoBack() {
        MainActivity.pager.setCurrentItem(1);
    }

    /**
     * Opens a title-less top-up dialog as wide as the screen. It shows the typed amount formatted
     * live and, on Done, starts a payment. After the payment succeeds it sends a CheckPay request
     * and adds the checked amount to the shown balance.
     */
    private void OpenPayDialog() {
        View dialogLayout = inflater.inflate(R.layout.pay_dialog, null);
        final Dialog dialogPay = new Dialog(context);
        dialogPay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPay.setContentView(dialogLayout, new ViewGroup.LayoutParams
                (MainActivity.ScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iClose = dialogLayout.findViewById(R.id.close);
        iClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPay.dismiss();
            }
        });
        TextView tDone = dialogLayout.findViewById(R.id.Done);

        final TextView TotalPrice = dialogLayout.findViewById(R.id.TotalPrice);
        final EditText Pay = dialogLayout.findViewById(R.id.Pay);
        MTC.BackEvent(new EditText[]{Pay});
        Pay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit. A value that fails MTC.isNumValid leaves TotalPrice
                // showing the last valid amount; a valid one is shown formatted like the header
                // balance.
                if (Pay == null) return;
                String Value = Pay.getText().toString();
                if (!MTC.isNumValid(Pay.getText()))
                    return;
                TotalPrice.setText(MTC.arabicToDecimalPer(MTC.camma("" + Value) + " " +
                        MTC.StringValue(context, R.string.Toman)));
            }
        });
        tDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid amount marks the field with the error "Empty" and stops before any
                // payment object is created.
                if (!MTC.isNumValid(Pay.getText().toString())) {
                    Pay.setError("Empty");
                    return;
                }
                // Each Done click creates a new PayClass, stored in MainActivity.payment. The
                // amount is the field text passed through MTC.stripNonDigits and parsed as a Long.
                MainActivity.payment = new PayClass(context);
                MainActivity.payment.Payment(Long.valueOf(MTC.stripNonDigits(MTC.getString(Pay))));
                MainActivity.payment.addListener(new PayClass.EndListener() {
                    @Override
                    public void done(String authority) {
                        // The CheckPay request sends the amount as CallBack, along with fixed
                        // values ProjectId 0, Active -1, Type 10 and an empty ResId. Info gets 10
                        // and then the amount, so index 1 holds the amount that the success branch
                        // reads back.
                        ItemsClass.CreateRequest oReq = new ItemsClass.CreateRequest
                                (ItemsClass.Requests.CheckPay,
                                        ItemsClass.CreateRequest.LoadType.Progress);
                        oReq.AddKey("UserId", MainActivity.Me.Id);
                        oReq.AddKey("ProjectId", 0);
                        oReq.AddKey("CallBack", MTC.stripNonDigits(MTC.getString(Pay)));
                        oReq.AddKey("Active", -1);
                        oReq.AddKey("Type", 10);
                        oReq.AddKey("ResId", "");

                        oReq.Info.add(10);
                        oReq.Info.add(MTC.stripNonDigits(MTC.getString(Pay)));
                        WS.ReadFromWebService(oReq);
                        // frg_manager.user is replaced by a new User holding only the current
                        // user's Id.
                        frg_manager.user = new ItemsClass.User();
                        frg_manager.user.Id = MainActivity.Me.Id;
                        // This listener handles the CheckPay reply on the shared WS. All three
                        // error results show the Failed_Connect toast.
                        WS.addListener(new WebService.ReadListener() {
                            @Override
                            public void done(ItemsClass.ResultReadDataBase result) {
                                ItemsClass.Requests myReq = result.MyReq.MyReq;
                                switch (result.result) {
                                    case ERROR_Empty:
                                        MTC.Toast_Print(context, getResources().getString
                                                (R.string.Failed_Connect));
                                        break;
                                    case ERROR_Failed:
                                        MTC.Toast_Print(context, getResources().getString
                                                (R.string.Failed_Connect));
                                        break;
                                    case ERROR_Result:
                                        MTC.Toast_Print(context, getResources().getString
                                                (R.string.Failed_Connect));
                                        break;
                                    case Succsess:
                                        MTC.CloseKeyboard(context);
                                        switch (result.MyReq.MyReq) {
                                            case CheckPay:
                                                // Info[1] holds the paid amount
                                                MainActivity.Me.Price +=
                                                        Integer.parseInt(
                                                                (String) result.MyReq.Info.get(1));
                                                ((TextView) rootView.findViewById(R.id.Talent)).setText
                                                        (MTC.arabicToDecimalPer
                                                                (MTC.camma("" + MainActivity.Me.Price)
                                                                        + " " + MTC.StringValue(context, R.string.Toman)));
                                                MTC.Toast_Print
                                                        (context,
                                                                MTC.StringValue(context, R.string.DonePay));
                                                break;
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void failed() {
                            }
                        });
                    }

                    @Override
                    public void failed(String authority) {
                        // When the payment fails, the toast shows the returned authority followed
                        // by " FAILED!".
                        MTC.Toast_Print(context, authority + " FAILED!");
                    }
                });
            }
        });
        dialogPay.show();
        // The window background is set after show(); it replaces the dialog's default background
        // with the transparent_style drawable.
        dialogPay.getWindow().setBackgroundDrawableResource(R.drawable.transparent_style);
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus so its key listener receives
     * key events. A BACK key-down is consumed (returns true) and calls DoBack. Every other key or
     * action returns false so normal handling continues. This only works while the root view keeps
     * focus.
     */
    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            DoBack();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

}
