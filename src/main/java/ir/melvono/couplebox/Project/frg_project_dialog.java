/*
 * Shows one project with a header card and its list of offers, and lets the current user
 * (MainActivity.Me) act on it: open a chat with an offer's author, select or withdraw an offer,
 * pay to raise the balance, download the project's files, or write an offer in a bottom dialog.
 * Every server call goes through the single WebService field WS, whose one ReadListener registered
 * in init dispatches on the request type and reads each request's Info list to recover context the
 * sender stored there. State passes through static fields of frg_manager and MainActivity
 * (project, offer, user, Type, payment, DialogP), so callers set these before the screen or
 * callback that reads them runs. init must run after rootView is inflated because every view is
 * looked up from it.
 */
package ir.melvono.couplebox.Project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.Offer.OfferAdaptor;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import omid.code.item.ItemsClass.CreateRequest;
import omid.code.item.ItemsClass.Offer;
import omid.code.item.ItemsClass.Project;
import omid.code.item.ItemsClass.Requests;
import omid.code.item.ItemsClass.ResultReadDataBase;
import omid.code.item.ItemsClass.Talent;
import omid.code.item.ItemsClass.User;
import omid.code.item.MTC;
import omid.code.item.PayClass;
import omid.code.item.WebService;
import omid.code.item.frg_manager;

/**
 * Fragment that hosts the project view. MContext is set only by the one-argument constructor and
 * is the context handed to PayClass and cast to Activity to finish the host. context is the
 * fragment's own context, taken in onCreateView.
 */
public class frg_project_dialog extends Fragment {

    /**
     * One client for the whole fragment; requests sent from the offers list, payment callbacks,
     * the header card and the offer dialog all report to the single listener set in init.
     */
    private WebService WS;
    /**
     * Adapter over project.offers, kept so result handlers can refresh the list after an offer is
     * added, replaced or removed.
     */
    private OfferAdaptor OfferAdp;
    /**
     * context is filled from getContext() in onCreateView, while MContext comes only from the
     * constructor and stays null when the no-argument constructor is used.
     */
    private Context context, MContext;
    /**
     * Stored so initOffer can inflate the offer form later, outside onCreateView.
     */
    private LayoutInflater inflater;
    private View rootView;
    private RecyclerView MainList;
    /**
     * Shown only while the project has no offers.
     */
    private LinearLayout LoadLayout;
    /**
     * Project on screen; init copies it from frg_manager.project and the ProjectDialogRy
     * constructor assigns it again, so every listener below acts on this object.
     */
    private Project project;

    /**
     * Leaves MContext null; the paths that pass MContext to PayClass or cast it to Activity depend
     * on the one-argument constructor.
     */
    public frg_project_dialog() {
    }

    public frg_project_dialog(Context context) {
        this.MContext = context;
    }


    /**
     * context and inflater are stored before init runs because init and every listener it
     * registers read those fields instead of the parameters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        this.context = this.getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.item_continer, container, false);

        init();


        return rootView;
    }


    /**
     * Builds the whole screen in order: header list, offers adapter with its tap handlers, the WS
     * result dispatcher, then the Done button. The dispatcher is registered before any request can
     * be sent from the UI, so every request's result reaches it.
     */
    private void init() {
        project = frg_manager.project;
        RecyclerView MyReyList = rootView.findViewById(R.id.Rey);
        TextView ListTitle = rootView.findViewById(R.id.TitleList);
        ListTitle.setText(MTC.StringValue(context, R.string.Project_Offers));

        ScrollView scr = rootView.findViewById(R.id.scr);
        LoadLayout = rootView.findViewById(R.id.Load);
        MainList = rootView.findViewById(R.id.mainList);
        // WebService gets only the context here; the other three constructor arguments are passed
        // as null.
        WS = new WebService(context, null, null, null);


        // With 0 offers the load layout stays visible; with 3 offers it is hidden.
        LoadLayout.setVisibility(project.offers.size() > 0 ? View.GONE : View.VISIBLE);
        // Mode flag is 1 only when the project is below Active 2 and belongs to the current user,
        // otherwise 0. load() is overridden with an empty body, so the adapter's list is exactly
        // project.offers.
        MainList.setAdapter(OfferAdp = new OfferAdaptor(project.offers, context, (project.Active < 2) && (project.user.Id == MainActivity.Me.Id) ? 1 : 0) {
            @Override
            public void load() {
            }
        });
        // done is the chat action on an offer; confirm covers withdrawing one's own offer and, for
        // the owner, selecting an offer.
        OfferAdp.addListener(new OfferAdaptor.SelectListener() {
            @Override
            public void done(final Offer Selected) {

                // Users with Perm 0 get no response to this tap.
                if (MainActivity.Me.Perm==0)return;
                // The offer's price string is turned into a long by MTC.stripNonDigitsLong and
                // compared with the balance. If the balance covers it, the offer's author is
                // copied into frg_manager.user before the Chats screen is started.
                if (MainActivity.Me.Price >= MTC.stripNonDigitsLong(Selected.Price)) {
                    Intent intent = new Intent(context, frg_manager.class);
                    intent.putExtra("task", "Chats");
                    frg_manager.user = new User();
                    frg_manager.user.Id = Selected.UserId;
                    frg_manager.user.Name = Selected.user.Name;
                    frg_manager.user.Key = Selected.user.Key;
                    context.startActivity(intent);
                } else {
                    // Only the shortfall is charged: price 50000 with balance 30000 asks PayClass
                    // for 20000. The PayClass is kept in MainActivity.payment and its listener
                    // runs when the payment ends.
                    MainActivity.payment = new PayClass(MContext);
                    MainActivity.payment.Payment(MTC.stripNonDigitsLong(Selected.Price) - MainActivity.Me.Price);
                    MainActivity.payment.addListener(new PayClass.EndListener() {
                        @Override
                        public void done(String CallBack) {
                            // After a successful payment a CheckPay request records it. Info[0] =
                            // 10 marks it as a top-up, so the CheckPay handler adds Info[1], the
                            // same shortfall, to Me.Price and starts Chats instead of taking the
                            // project-access path.
                            CreateRequest req = new CreateRequest(Requests.CheckPay, CreateRequest.LoadType.Progress);

                            req.AddKey("UserId", MainActivity.Me.Id);
                            req.AddKey("ProjectId", project.Id);
                            req.AddKey("CallBack", CallBack);
                            req.AddKey("Active", -1);
                            req.AddKey("Type", 10);
                            req.AddKey("ResId", CallBack);
                            req.Info.add(10);
                            req.Info.add(MTC.stripNonDigitsLong(Selected.Price) - MainActivity.Me.Price);
                            WS.ReadFromWebService(req);
                            // The chat partner is stored now so it is already in place when the
                            // CheckPay result starts the Chats screen.
                            frg_manager.user = new User();
                            frg_manager.user.Id = Selected.UserId;
                            frg_manager.user.Name = Selected.user.Name;
                            frg_manager.user.Key = Selected.user.Key;

                        }

                        @Override
                        public void failed(String MSG) {
                            // A failed payment only shows the message with a FAILED suffix; no
                            // request is sent.
                            MTC.Toast_Print(context, MSG + " FAILED!");
                        }
                    });

                }
            }

            // Runs two independent checks in sequence. If the offer belongs to the current user it
            // is sent for removal; then, only if the current user owns the project, a yes/no
            // dialog offers to select it.
            @Override
            public void confirm(final Offer Selected) {

                if (Selected.UserId == MainActivity.Me.Id) {
                    CreateRequest req = new CreateRequest(Requests.SelectOffer, CreateRequest.LoadType.Progress);
                    req.AddKey("ProjectId", -1);
                    req.AddKey("OfferId", Selected.Id);
                    // ProjectId -1 with Info[0] = -1 routes the result into the removal branch,
                    // and Info[1] carries this exact Offer so that branch can remove it from
                    // frg_manager.project.offers.
                    req.Info.add(-1);
                    req.Info.add(Selected);
                    WS.ReadFromWebService(req);
                    frg_manager.offer = Selected;


                }

                // Non-owners stop here; only the project owner sees the selection dialog.
                if (project.user.Id != MainActivity.Me.Id) return;
                new AlertDialog.Builder(context)
                        .setMessage(MTC.StringValue(context, R.string.Alert_SelectOffer))
                        .setPositiveButton(MTC.StringValue(context, R.string.Yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Rechecked when Yes is tapped: the project must still be below
                                // Active 2 and owned by the current user.
                                if ((project.Active < 2) && (project.user.Id == MainActivity.Me.Id)) {

                                    // Balance covers the price: SelectOffer goes out with the real
                                    // project id and Info[0] = 1, the marker for the acceptance
                                    // branch. frg_manager.offer is set so that branch can mark it
                                    // Active 2 and notify its author.
                                    if (MainActivity.Me.Price >= MTC.stripNonDigitsLong(Selected.Price)) {
                                        CreateRequest req = new CreateRequest(Requests.SelectOffer, CreateRequest.LoadType.Progress);
                                        req.AddKey("ProjectId", project.Id);
                                        req.AddKey("OfferId", Selected.Id);
                                        req.Info.add(1);
                                        req.Info.add(Selected);
                                        WS.ReadFromWebService(req);
                                        frg_manager.offer = Selected;
                                    } else {
                                        // Balance short: the difference is charged and then
                                        // recorded with the same top-up CheckPay (Info[0] = 10) as
                                        // the chat path, whose result raises Me.Price and starts
                                        // Chats; this branch sends no SelectOffer itself.
                                        MainActivity.payment = new PayClass(MContext);
                                        MainActivity.payment.Payment(MTC.stripNonDigitsLong(Selected.Price) - MainActivity.Me.Price);
                                        MainActivity.payment.addListener(new PayClass.EndListener() {
                                            @Override
                                            public void done(String CallBack) {
                                                CreateRequest req = new CreateRequest(Requests.CheckPay, CreateRequest.LoadType.Progress);

                                                req.AddKey("UserId", MainActivity.Me.Id);
                                                req.AddKey("ProjectId", project.Id);
                                                req.AddKey("CallBack", CallBack);
                                                req.AddKey("Active", -1);
                                                req.AddKey("Type", 10);
                                                req.AddKey("ResId", CallBack);
                                                req.Info.add(10);
                                                req.Info.add(MTC.stripNonDigitsLong(Selected.Price) - MainActivity.Me.Price);
                                                WS.ReadFromWebService(req);
                                                frg_manager.user = new User();
                                                frg_manager.user.Id = Selected.UserId;
                                                frg_manager.user.Name = Selected.user.Name;
                                                frg_manager.user.Key = Selected.user.Key;
                                            }

                                            @Override
                                            public void failed(String MSG) {
                                                MTC.Toast_Print(context, MSG + " FAILED!");
                                            }
                                        });

                                    }

                                }

                            }
                        })
                        .setNegativeButton(MTC.StringValue(context, R.string.Cancel), null).show();


            }
        });
        // Single dispatcher for every WS request. Only a Succsess result is routed by request
        // type; ERROR_Failed, ERROR_Empty and ERROR_Result all show the same connection-failure
        // toast, and failed() does nothing.
        WS.addListener(new WebService.ReadListener() {
            @Override
            public void done(final ResultReadDataBase result) {


                switch (result.result) {

                    case Succsess:
                        // The keyboard is closed first because the CreateOffer success comes from
                        // the offer form, where a text field may still have focus.
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {

                            case CreateOffer:

                                // The server returns the saved offer as resultObjects[0]; it
                                // becomes frg_manager.offer before the list is updated.
                                frg_manager.offer = (Offer) result.resultObjects.get(0);
                                MTC.Toast_Print(context, getResources().getString(R.string.Done_CreateOffer));
                                // The labelled block lets the loop skip the append: once an offer
                                // with the same Id is replaced in place, break replaced jumps past
                                // add, so editing an offer does not add it twice. With no match
                                // the new offer is appended.
                                replaced:
                                {
                                    for (Offer offer : frg_manager.project.offers) {
                                        if (offer.Id == frg_manager.offer.Id) {
                                            frg_manager.project.offers.set(frg_manager.project.offers.indexOf(offer), frg_manager.offer);
                                            break replaced;
                                        }
                                    }
                                    frg_manager.project.offers.add(frg_manager.offer);


                                }
                                // Refreshes the offers list, closes the form that initOffer stored
                                // in MainActivity.DialogP, and notifies the project owner by their
                                // key.
                                OfferAdp.notifyDataSetChanged();
                                MainActivity.DialogP.dismiss();
                                MTC.Notif(context, project.user.Key,"یک پیشنهاد جدید", " پیشنهاد جدید برای " + project.Name);
                               break;
                            case CheckPay:
                                // Info[0] == 10 marks a balance top-up; Info[1] holds the paid amount
                                if ((int) result.MyReq.Info.get(0) != 10) {
                                    // For non-top-up checks the server returns an access level in
                                    // resultObjects[0]. Level 2, or level 1 on a Type 1 project,
                                    // opens the offer form directly; level 0 asks for a 2000
                                    // payment; any other level, such as 1 on a non-Type 1 project,
                                    // shows the download and send-offer dialog.
                                    final int Active = (int) result.resultObjects.get(0);
                                    if (!((Active == 2) || ((Active == 1) && (project.Type == 1)))) {
                                        if (Active == 0) {


                                            // Level 0: charge 2000, then send another CheckPay
                                            // asking for Active 1 with Type 0 and Info[0] = 0, so
                                            // its result returns through this same non-top-up
                                            // branch with the new level.
                                            MainActivity.payment = new PayClass(MContext);
                                            MainActivity.payment.Payment(2000);
                                            MainActivity.payment.addListener(new PayClass.EndListener() {
                                                @Override
                                                public void done(String CallBack) {
                                                    CreateRequest req = new CreateRequest(Requests.CheckPay, CreateRequest.LoadType.Progress);

                                                    req.AddKey("ProjectId", project.Id);
                                                    req.AddKey("UserId", MainActivity.Me.Id);
                                                    req.AddKey("CallBack", CallBack);
                                                    req.AddKey("Active", 1);
                                                    req.AddKey("Type", 0);
                                                    req.AddKey("ResId", CallBack);
                                                    req.Info.add(0);
                                                    WS.ReadFromWebService(req);
                                                }

                                                @Override
                                                public void failed(String MSG) {
                                                    MTC.Toast_Print(context, MSG + " FAILED!");
                                                }
                                            });
                                        } else {


                                            // Dialog offering either a download of the first
                                            // project file or, via the negative button, the
                                            // send-offer step.
                                            new AlertDialog.Builder(context)
                                                    .setMessage(MTC.StringValue(context, R.string.Alert_CheckPay))
                                                    .setPositiveButton(MTC.StringValue(context, R.string.DownloadPDF), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // The first file is the one downloaded here; with an
                                                            // empty file list only the NoFile toast appears.
                                                            if (project.files.size() == 0) {
                                                                MTC.Toast_Print(context, R.string.NoFile);
                                                                return;
                                                            }

                                                            // DownloadManager fetches the first file's Url in
                                                            // the background into the public Downloads folder,
                                                            // named after the file's Id with a .pdf suffix, and
                                                            // shows a notification that stays after it
                                                            // completes.
                                                            DownloadManager downloadmanager = (DownloadManager) context.
                                                                    getSystemService(Context.DOWNLOAD_SERVICE);
                                                            Uri uri = Uri.parse(project.files.get(0).Url);
                                                            DownloadManager.Request request = new DownloadManager.Request(uri);

                                                            request.setTitle("مقدمه");
                                                            //Set a description of this download, to be displayed in notifications (if enabled)
                                                            request.setDescription("Downloading");
                                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                            //Set the local destination for the downloaded file to a path within the public downloads directory
                                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, project.files.get(0).Id + ".pdf");
                                                            downloadmanager.enqueue(request);
                                                        }
                                                    })
                                                    .setNegativeButton(MTC.StringValue(context, R.string.SendOffer), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int whichButton) {
                                                            // Level 1 pays another 2000 and then requests Active
                                                            // 2, because Active == 1 makes the ternary below
                                                            // yield 2 whatever the Type. Any other level opens
                                                            // the offer form without further payment.
                                                            if (Active == 1) {
                                                                MainActivity.payment = new PayClass(MContext);
                                                                MainActivity.payment.Payment(2000);
                                                                MainActivity.payment.addListener(new PayClass.EndListener() {
                                                                    @Override
                                                                    public void done(String CallBack) {
                                                                        CreateRequest req = new CreateRequest(Requests.CheckPay, CreateRequest.LoadType.Progress);

                                                                        req.AddKey("ProjectId", project.Id);
                                                                        req.AddKey("UserId", MainActivity.Me.Id);
                                                                        req.AddKey("CallBack", CallBack);
                                                                        req.AddKey("Active", (Active == 1) || (project.Type == 1) ? 2 : 1);
                                                                        req.AddKey("ResId", CallBack);
                                                                        req.AddKey("Type", 0);
                                                                        WS.ReadFromWebService(req);
                                                                    }

                                                                    @Override
                                                                    public void failed(String MSG) {
                                                                        MTC.Toast_Print(context, MSG + " FAILED!");
                                                                    }
                                                                });
                                                            } else {

                                                                // Type 2 and a blank Offer are the shared state
                                                                // initOffer reads; initOffer then swaps in the
                                                                // user's existing offer if there is one.
                                                                frg_manager.Type = 2;
                                                                frg_manager.offer = new Offer();
                                                                frg_manager.project = project;
                                                                initOffer();
                                                            }

                                                        }
                                                    }).show();

                                        }
                                    } else {
                                        // Access already granted: prepare the shared state and
                                        // open the offer form.
                                        frg_manager.Type = 2;
                                        frg_manager.offer = new Offer();
                                        frg_manager.project = project;
                                        initOffer();
                                    }
                                } else {
                                    // Top-up branch: Info[1] is read through Number because it was
                                    // stored as a boxed long. Adding it to the local balance keeps
                                    // Me.Price in step with the payment before Chats starts.
                                    MainActivity.Me.Price += ((Number) result.MyReq.Info.get(1)).longValue();

                                    Intent intent = new Intent(context, frg_manager.class);
                                    intent.putExtra("task", "Chats");
                                    context.startActivity(intent);
                                }
                                break;
                            case SelectOffer:

                                // Info[0] of 1 marks acceptance from the owner's dialog; -1 marks
                                // withdrawal of the user's own offer.
                                if ((int) result.MyReq.Info.get(0) == 1) {
                                    // Acceptance: the host activity is finished, the chosen offer
                                    // and both project references are set to Active 2, the offer's
                                    // author is notified by key, and the project detail screen is
                                    // started with that updated shared state.
                                    MTC.Toast_Print(context, getResources().getString(R.string.Done_SelectOffer));
                                    ((Activity) MContext).finish();
                                    frg_manager.offer.Active = 2;
                                    frg_manager.project.Active = 2;
                                    project.Active = 2;
                                    MTC.Notif(context, frg_manager.offer.user.Key, "انتخاب پیشنهاد", "پیشنهاد شما انتخاب شد");


                                    Intent intent = new Intent(context, frg_manager.class);
                                    intent.putExtra("task", "project_Detail");
                                    context.startActivity(intent);
                                } else {
                                    // Withdrawal: the Offer object sent in Info[1] is removed from
                                    // the shared list through List.remove, which matches by
                                    // equals, and the adapter is refreshed.
                                    MTC.Toast_Print(context, getResources().getString(R.string.Done_DeleteOffer));
                                    frg_manager.project.offers.remove((Offer) result.MyReq.Info.get(1));
                                    OfferAdp.notifyDataSetChanged();
                                }
                                break;


                            case RelFreelansers:


                                // Each returned object is cast to String and used as a
                                // notification key, so one notification goes out per returned
                                // entry before a single confirmation toast.
                                for (Object obj:result.resultObjects){
                                    MTC.Notif(context, (String) obj, MTC.StringValue(context, R.string.RelFreelansersTitle), MTC.StringValue(context, R.string.RelFreelansersDes));

                                }
                                MTC.Toast_Print(context, R.string.Done_RelFreelansers);
                                break;

                            default:

                                break;

                        }
                        break;
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;

                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));

                        break;

                    case ERROR_Result:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;

                    default:
                        break;

                }

            }

            @Override
            public void failed() {

            }
        });

        // The header list gets one placeholder element; it only makes getItemCount return 1, since
        // onBindViewHolder reads everything from project.
        ArrayList<Object> Rows = new ArrayList<>();
        Rows.add("");
        // Constructing ProjectDialogRy also assigns frg_manager.project to the outer project
        // field.
        MyReyList.setAdapter(new ProjectDialogRy(Rows, frg_manager.project, scr)

        );

        TextView Done = rootView.findViewById(R.id.Done);
        // Text is EndProject once Active is above 1, otherwise BuyStarter for Type 0 and SendOffer
        // for any other Type; the red background marks a project at Active 2 or above.
        Done.setText(MTC.StringValue(context, project.Active > 1 ? R.string.EndProject : project.Type == 0 ? R.string.BuyStarter : R.string.SendOffer));
        Done.setBackgroundColor(context.getResources().getColor(project.Active > 1 ? android.R.color.holo_red_light : R.color.Color_A));
        Done.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Projects at Active 2 or above ignore the tap, matching
                                        // the EndProject label.
                                        if (project.Active > 1) return;
                                        // Types 1 and 3 open the offer form directly; every other
                                        // Type first shows a dialog with two downloads and a
                                        // send-offer choice.
                                        if ((project.Type == 1) || (project.Type == 3)) {
                                            frg_manager.Type = 2;
                                            frg_manager.offer = new Offer();
                                            frg_manager.project = project;
                                            initOffer();

                                        } else {

                                            new AlertDialog.Builder(context)
                                                    .setMessage(MTC.StringValue(context, R.string.Alert_CheckPay))
                                                    .setPositiveButton(MTC.StringValue(context, R.string.DownloadPDF), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            // First button downloads file 0; an empty list only
                                                            // shows the NoFile toast.
                                                            if (project.files.size() == 0) {
                                                                MTC.Toast_Print(context, R.string.NoFile);
                                                                return;
                                                            }

                                                            DownloadManager downloadmanager = (DownloadManager) context.
                                                                    getSystemService(Context.DOWNLOAD_SERVICE);
                                                            Uri uri = Uri.parse(project.files.get(0).Url);
                                                            DownloadManager.Request request = new DownloadManager.Request(uri);

                                                            request.setTitle("مقدمه");
                                                            //Set a description of this download, to be displayed in notifications (if enabled)
                                                            request.setDescription("Downloading");
                                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                            //Set the local destination for the downloaded file to a path within the public downloads directory
                                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, project.files.get(0).Id + ".pdf");
                                                            downloadmanager.enqueue(request);

                                                        }
                                                    }).setNegativeButton(MTC.StringValue(context, R.string.DownloadPro), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Second button downloads file 1, so it needs at
                                                    // least two files; with a single file it only shows
                                                    // the NoFile toast.
                                                    if (project.files.size() < 2) {
                                                        MTC.Toast_Print(context, R.string.NoFile);
                                                        return;
                                                    }

                                                    DownloadManager downloadmanager = (DownloadManager) context.
                                                            getSystemService(Context.DOWNLOAD_SERVICE);
                                                    Uri uri = Uri.parse(project.files.get(1).Url);
                                                    DownloadManager.Request request = new DownloadManager.Request(uri);

                                                    request.setTitle("پروپوزال");
                                                    //Set a description of this download, to be displayed in notifications (if enabled)
                                                    request.setDescription("Downloading");
                                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                    //Set the local destination for the downloaded file to a path within the public downloads directory
                                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, project.files.get(1).Id + ".pdf");
                                                    downloadmanager.enqueue(request);
                                                }})
                                                    .setNeutralButton(MTC.StringValue(context, R.string.SendOffer), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // Neutral button skips both downloads and opens the
                                                    // offer form with the same shared-state setup as the
                                                    // direct path.
                                                    frg_manager.Type = 2;
                                                    frg_manager.offer = new Offer();
                                                    frg_manager.project = project;
                                                    initOffer();

                                                }
                                            }).show();

                                        }

                                    }
                                }

        );
        // Only users who do not own the project see this button; the owner works through the
        // offers list and the Edit icon.
        Done.setVisibility(project.user.Id != MainActivity.Me.Id ? View.VISIBLE : View.GONE);


    }


    class jobs {


        void Load(boolean Load) {

        }
    }

    /**
     * Opens a full-size bottom DialogPlus form for creating or editing the current user's offer on
     * frg_manager.project. Callers set frg_manager.offer and frg_manager.project first. The dialog
     * is kept in MainActivity.DialogP so the CreateOffer result can dismiss it.
     */
    private void initOffer() {
        // With an incomplete profile only a toast appears and no form opens.
        if (!MainActivity.Me.IsValid(context)) {
            MTC.Toast_Print(context, R.string.Empty_Profile);
            return;
        }
        View view = inflater.inflate(R.layout.frg_co, null);
        MainActivity.DialogP = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(view))
                .setBackgroundColorResId(android.R.color.transparent)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(Gravity.BOTTOM)
                .create();
        // Integer arithmetic sizes the line to half the screen width: 1080 px gives 1080 * 3 / 6 =
        // 540 px.
        view.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth * 3 / 6;
        LinearLayout Back = view.findViewById(R.id.Back);

        final EditText Description = view.findViewById(R.id.Description);

        final EditText Price = view.findViewById(R.id.Price);
        final TextView DayUnit = view.findViewById(R.id.DayUnit);
        final EditText Time = view.findViewById(R.id.Time);

        MTC.BackEvent(new EditText[]{Price});
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.DialogP.dismiss();
            }
        });
        // Fields start from frg_manager.offer, which every caller in this file sets to a blank
        // Offer.
        Description.setText(frg_manager.offer.Description);
        Time.setText(MTC.arabicToDecimalPer(frg_manager.offer.Time+""));
        // reuse the current user's existing offer on this project, if any
        Offer offer = new Offer();
        // The first offer whose UserId matches the current user is taken; with none, offer stays
        // the new Offer created above.
        for (Offer offer1 : frg_manager.project.offers) {
            if (offer1.UserId == MainActivity.Me.Id) {
                offer = offer1;
                break;
            }
        }
        final String[] arrDay = new String[]{MTC.StringValue(context, R.string.Day), MTC.StringValue(context, R.string.Month)};
        // A non-zero Id is the test for a found offer. It then becomes frg_manager.offer, so the
        // DayUnit choice and the request below apply to it, and its price, unit and time replace
        // the form values.
        if (offer.Id != 0) {
            frg_manager.offer = offer;
            Price.setText(offer.Price);

            // DayUnit indexes arrDay: 0 shows Day, 1 shows Month.
            DayUnit.setText(arrDay[offer.DayUnit]);

            Time.setText(offer.Time + "");
        }

        MTC.BackEvent(new EditText[]{Description, Time});
        // Sets the unit label again from frg_manager.offer, which also covers the case with no
        // existing offer; any non-zero DayUnit shows Month.
        DayUnit.setText(MTC.StringValue(context, frg_manager.offer.DayUnit == 0 ? R.string.Day : R.string.Month));

        MTC.camma(Price);
        // Tapping the unit opens a drop-down list of Day and Month; the chosen position, 0 or 1,
        // is written to frg_manager.offer.DayUnit and is what the request sends.
        DayUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                EditText search = popupView.findViewById(R.id.search);
                // The reused list layout has a search box that a two-item list does not need, so
                // it is hidden.
                search.setVisibility(View.GONE);


                ListView item_list = popupView.findViewById(R.id.item_list);
                item_list.setAdapter(new ArrayAdapter<String>(context,
                        R.layout.list_items, arrDay));
                final PopupWindow pop = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        DayUnit.setText(arrDay[position]);
                        pop.dismiss();
                        frg_manager.offer.DayUnit = position;


                    }
                });
                // A background drawable together with outside-touchable lets a tap outside the
                // popup close it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setOutsideTouchable(true);
                pop.showAsDropDown(DayUnit);


            }
        });

        // Next checks only Time; an invalid Time gets an empty error marker and nothing is sent.
        // Price goes as the displayed text, Time as an int, DayUnit from the shared offer, and the
        // CreateOffer result then updates the list and closes this form.
        view.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MTC.isTextValid(Time)) {
                    Time.setError("");
                    return;
                }
                CreateRequest req = new CreateRequest(Requests.CreateOffer, CreateRequest.LoadType.Progress);
                req.AddKey("Price", Price.getText().toString());
                req.AddKey("Time", MTC.getInt(Time));
                req.AddKey("DayUnit", frg_manager.offer.DayUnit);
                req.AddKey("UserId", MainActivity.Me.Id);
                req.AddKey("ProjectId", frg_manager.project.Id);
                req.AddKey("Description", MTC.getString(Description));
                WS.ReadFromWebService(req);

            }
        });


        MainActivity.DialogP.show();
    }

    /**
     * Holds the header card's views; Notif, SendEmail and Back are looked up in onBindViewHolder
     * instead.
     */
    class ProjectDialogHolder extends RecyclerView.ViewHolder {
        final TextView Title, Date, Code, Talent, Price, Day, Count, Description, ReadMore;
        final ImageView Banner, Edit;

        public ProjectDialogHolder(View v) {
            super(v);


            Date = v.findViewById(R.id.Date);
            Code = v.findViewById(R.id.Code);
            Title = v.findViewById(R.id.Title);
            Talent = v.findViewById(R.id.Talent);
            Count = v.findViewById(R.id.Count);
            Price = v.findViewById(R.id.Price);
            Day = v.findViewById(R.id.Day);
            Description = v.findViewById(R.id.Description);
            ReadMore = v.findViewById(R.id.ReadMore);
            Banner = v.findViewById(R.id.Banner);
            // itemView is the v passed to super, so this is the same lookup as the others.
            Edit = itemView.findViewById(R.id.Edit);

        }
    }


    /**
     * Header adapter: it binds one card per list element, but every card is filled from the outer
     * project field, not from the list.
     */
    private class ProjectDialogRy extends RecyclerView.Adapter<ProjectDialogHolder> {
        private List<Object> list;
        private ScrollView scr;
        boolean OpenDescription = false;

        public ProjectDialogRy(ArrayList<Object> list, Project selected, ScrollView scroll) {

            this.list = list;
            // Assigns the outer fragment's project field; the adapter has no project field of its
            // own.
            project = selected;
            this.scr = scroll;

        }

        @Override
        public ProjectDialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ProjectDialogHolder(LayoutInflater.from(context).inflate(R.layout.project_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(final ProjectDialogHolder holders, int position) {
            // Current time, used as the end point of the project's age.
            Calendar day = Calendar.getInstance();



            holders.Title.setText(project.Name);
            // Shows the day difference between the project's Date string and now, followed by the
            // days-before text, passed through MTC.arabicToDecimalPer.
            holders.Date.setText(MTC.arabicToDecimalPer(MTC.getDifferenceDays(MTC.ConvertStringToDate(project.Date), day.getTime())+" "+MTC.StringValue(context,R.string.DayBefor)));
            String TalentNames = "";
            // Names are joined with a trailing comma and the last comma is cut: Design and Print
            // give "Design,Print," and then "Design,Print". With no talents the text stays empty.
            for (Talent talent : project.talents) {
                TalentNames += talent.Name + ",";
            }
            TalentNames = TalentNames.contains(",") ? TalentNames.substring(0, TalentNames.length() - 1) : TalentNames;
            holders.Talent.setText(TalentNames);
            holders.Code.setText(project.Code);
            final ImageView Notif = holders.itemView.findViewById(R.id.Notif);
            TextView SendEmail = holders.itemView.findViewById(R.id.SendEmail);
            // Builds a mailto URI with the project name and code as subject and the user's phone
            // in the body, then lets the user pick an email app through a chooser.
            SendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Uri uri = Uri.parse("mailto:proposals@mail.example" + new Uri.Builder()
                            .appendQueryParameter("subject", "پروپوزال پروژه "+project.Name+" :"+project.Code)

                            .appendQueryParameter("body", "پروپوزال خود را بفرستید همراه با شماره تماس خود:\n"+MainActivity.Me.Phone)
                            .build());
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));

                }
            });

            // Shown only to users with Perm above 0. The request sends description and name
            // concatenated as categorys, and its result notifies each returned key.
            Notif.setVisibility(MainActivity.Me.Perm>0?View.VISIBLE:View.GONE);
            Notif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateRequest req = new CreateRequest(Requests.RelFreelansers, CreateRequest.LoadType.Progress);
                    req.AddKey("categorys", project.Description+project.Name);
                    req.AddKey("ProjectId",project.Id);
                    WS.ReadFromWebService(req);
                }
            });
            // Visible only to the owner; the click checks ownership again, finishes the host
            // activity, and starts CreateProject with this project and frg_manager.Type set to 2.
            holders.Edit.setVisibility(project.user.Id != MainActivity.Me.Id ? View.GONE : View.VISIBLE);
            holders.Edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (project.user.Id != MainActivity.Me.Id) return;
                    ((Activity) MContext).finish();
                    frg_manager.Type = 2;
                        frg_manager.project = project;
                        Intent intent = new Intent(context, frg_manager.class);
                        intent.putExtra("task", "CreateProject");
                    context.startActivity(intent);

                }
            });

            // Offer count is taken from the project's list at bind time, so it changes only when
            // the card is bound again.
            holders.Count.setText(MTC.arabicToDecimalPer(project.offers.size() + ""));
            holders.Description.setText(project.Description);
            // The unit is chosen by project.Person: 0 shows Day, any other value shows Month.
            holders.Day.setText(project.Time + " " + MTC.StringValue(context, project.Person == 0 ? R.string.Day : R.string.Month));
            holders.Price.setText(project.Price);
            // ReadMore lifts the description's line limit to Integer.MAX_VALUE and hides itself.
            holders.ReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    holders.ReadMore.setVisibility(View.GONE);
                    holders.Description.setMaxLines(Integer.MAX_VALUE);
                }
            });
            // Back finishes the host activity through MContext.
            ImageView Back = holders.itemView.findViewById(R.id.Back);

            Back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) MContext).finish();
                }
            });

            // Banner height is the screen width divided by 1.8: 1080 px wide gives 600 px.
            holders.Banner.getLayoutParams().height= (int) (MainActivity.ScreenWidth/1.8f);
            // Glide loads the project logo, showing banner_holder while loading and on error.
            Glide.with(context).load(project.Logo).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(holders.Banner);

        }

        /**
         * Returns 1 here, since init passes a single placeholder row.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }


    }
}
