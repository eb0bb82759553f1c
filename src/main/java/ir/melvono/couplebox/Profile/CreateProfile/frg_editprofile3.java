/*
 * Edits the signed-in user's profile held in MainActivity.Me. init fills the editprofile layout
 * from that object, and the logo, banner and resume pickers in frg_manager write the uploaded URLs
 * back into it. Categories and talents are chosen in a separate frg_manager activity and are read
 * back from MainActivity.Me in onResume. Next validates the form, builds a CreateProfile request
 * with the fields, tags and selected ids, and sends it on one WebService; that service's listener
 * replaces MainActivity.Me with the returned user and closes the host activity. Back, from the
 * button or the hardware key, asks for confirmation before closing.
 */
package ir.melvono.couplebox.Profile.CreateProfile;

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
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.FileAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.UploadFile;
import omid.code.item.WebService;
import omid.code.item.frg_manager;
import omid.code.item.uploadImage;

public class frg_editprofile3 extends Fragment {
    private WebService WS;
    public EditText Name;
    public EditText Family;
    public EditText Email;
    public EditText Tag1;
    public EditText Tag2;
    public EditText Tag3;
    public EditText Tag4;
    public EditText Tag5;
    private EditText Description;
    public String LastSearch;

    private TextView Talent;
    private EditText Pass;
    public LinearLayout Back;
    private RelativeLayout MainRel;
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private FileAdaptor FileAdp;
    private ImageView Logo;
    private ImageView Banner;
    private Context MContext;
    /**
     * Package-private so CheckFiles can write the resume file name into it.
     */
    TextView Resome;
    private Context mContext;
    /**
     * Tells the shared upload listener which view the next image belongs to: 0 for the logo, 1 for
     * the banner.
     */
    int imageTarget=0;

    public frg_editprofile3() {
    }

    /**
     * The stored Context is cast to Activity and finished on save or confirmed back, so it has to
     * be the host Activity.
     */
    public frg_editprofile3(Context con) {
        mContext = con;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.editprofile, container, false);
        init();
        return rootView;
    }

    void init() {
        // One WebService instance both sends the Next request and delivers its result to the
        // listener registered at the end of init.
        WS = new WebService(context, null, null, null);

        View lin = rootView.findViewById(R.id.Line);
        // Stretches the line view to the full screen width before its animation starts.
        lin.getLayoutParams().width = MainActivity.ScreenWidth;
        lin.startAnimation(AnimationUtils.loadAnimation(context, R.anim.lines));

        Back = rootView.findViewById(R.id.Back);
        LinearLayout AddBanner = rootView.findViewById(R.id.AddBanner);

        Name = rootView.findViewById(R.id.Name);
        Resome = rootView.findViewById(R.id.Resome);
        Talent = rootView.findViewById(R.id.Talent);
        Description = rootView.findViewById(R.id.Description);
        Family = rootView.findViewById(R.id.Family);
        Email = rootView.findViewById(R.id.Email);
        Pass = rootView.findViewById(R.id.Verify);
        Tag1 = rootView.findViewById(R.id.Tag1);
        Tag2 = rootView.findViewById(R.id.Tag2);
        Tag3 = rootView.findViewById(R.id.Tag3);
        Tag4 = rootView.findViewById(R.id.Tag4);
        Tag5 = rootView.findViewById(R.id.Tag5);

        MainRel = rootView.findViewById(R.id.MainRel);
        Banner = rootView.findViewById(R.id.Banner);

        // Joins talent names with commas and then cuts the trailing comma, so talents A and B give
        // "A,B". An empty list leaves "" because no comma is ever added.
        String talentNames = "";
        for (ItemsClass.Talent talent : MainActivity.Me.talents) {
            talentNames += talent.Name + ",";
        }
        if (talentNames.contains(","))
            talentNames = talentNames.substring(0, talentNames.length() - 1);
        Talent.setText(talentNames);

        // The banner is half the screen width, so a 1080 px screen gives a 540 px banner. MainRel
        // adds the MTC.dpToPixel(60) value below it, and the AddBanner padding stops 40 of those
        // units above the banner's bottom.
        Banner.getLayoutParams().height = (int) (MainActivity.ScreenWidth * 0.5f);
        MainRel.getLayoutParams().height = (int) (MainActivity.ScreenWidth * 0.5f) + MTC.dpToPixel(context, 60);
        AddBanner.setPadding(0, (int) (MainActivity.ScreenWidth * 0.5f) - MTC.dpToPixel(context, 40), 0, 0);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        Logo = rootView.findViewById(R.id.Logo);
        // The logo height follows the screen width: 1080 px gives 600 px.
        Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 1.8f);

        Glide.with(context).load(MainActivity.Me.Logo).into(Logo);
        Glide.with(context).load(MainActivity.Me.Banner).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(Banner);

        Name.setText(MainActivity.Me.Name);
        Description.setText(MainActivity.Me.Description);
        Family.setText("" + MainActivity.Me.Family);
        Email.setText("" + MainActivity.Me.Email);
        Pass.setText(MainActivity.Me.Pass);

        Backing();

        MTC.BackEvent(new EditText[]{Family, Description, Name, Email, Pass});

        // Both image pickers pass this same File object. Only imageTarget, set just before Import,
        // tells the listener which view to fill.
        ItemsClass.File img = new ItemsClass.File();
        Logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageTarget=0;
                frg_manager.ul.Import(img, ItemsClass.ImageType.Profile, 1,1);
            }
        });
        Banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageTarget=1;
                frg_manager.ul.Import(img, ItemsClass.ImageType.Profile, 2,1);
            }
        });
        // Routes each finished upload by imageTarget and stores the URL in MainActivity.Me. Next
        // sends Logo and Banner from there, not from the views.
        frg_manager.ul.addListener(new uploadImage.UploadListener() {
            @Override
            public void done(ItemsClass.File file) {
                if(imageTarget==0) {
                    Glide.with(context).load(file.Url).into(Logo);
                    MainActivity.Me.Logo = file.Url;
                }else {

                    Glide.with(context).load(file.Url).placeholder(R.drawable.banner_holder).error(R.drawable.banner_holder).into(Banner);
                    MainActivity.Me.Banner = file.Url;
                }
            }

            @Override
            public void failed() {

            }
        });


        LinearLayout AddFile = rootView.findViewById(R.id.AddFile);
        AddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frg_manager.fl.Choise();
            }
        });
        // When a resume file finishes, its URL becomes MainActivity.Me.Resome and CheckFiles
        // refreshes the label. The Next request reads the value back from Me.
        frg_manager.fl.addListener(new UploadFile.ReadListener() {
            @Override
            public void done(String url, String Ext) {
                MTC.Toast_Print(context, "DONE");
                ItemsClass.File newFile=new ItemsClass.File();
                newFile.Url=url;
                newFile.Name=Ext;
                MainActivity.Me.Resome = url;
                new CheckFiles(frg_editprofile3.this).load();
            }
            @Override
            public void failed() {

            }
        });
        // Shows the name of any resume already on the profile when the screen first opens.
        new CheckFiles(frg_editprofile3.this).load();

        final AppCompatCheckBox Check = rootView.findViewById(R.id.check);
        ImageView AddTalent = rootView.findViewById(R.id.AddTalent);
        AddTalent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Talents are chosen only after at least one category exists, so the talent screen
                // is blocked until then.
                if (MainActivity.Me.categories.size() == 0) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                    return;
                }
                // frg_manager.Type is a static field set before the activity starts: 1 opens
                // talent selection, 0 opens category selection. Both use the "EditProfile" task
                // extra.
                frg_manager.Type = 1;
                Intent in = new Intent(context, frg_manager.class);
                in.putExtra("task", "EditProfile");
                context.startActivity(in);
            }
        });

        ImageView AddCat = rootView.findViewById(R.id.AddCat);
        AddCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frg_manager.Type = 0;
                Intent in = new Intent(context, frg_manager.class);
                in.putExtra("task", "EditProfile");
                context.startActivity(in);
            }
        });


        // Any nonzero Freelanser value counts as checked.
        Check.setChecked(((MainActivity.Me.Freelanser == 0) ? false : true));
        // The pipe is escaped because split takes a regex. An empty Tags string gives one empty
        // element, so Tag1 is cleared and Tag2–Tag5 fall back to "".
        String Tag[] = MainActivity.Me.Tags.split("\\|");
        Tag1.setText((Tag.length > 0) ? Tag[0] : "");
        Tag2.setText((Tag.length > 1) ? Tag[1] : "");
        Tag3.setText((Tag.length > 2) ? Tag[2] : "");
        Tag4.setText((Tag.length > 3) ? Tag[3] : "");
        Tag5.setText((Tag.length > 4) ? Tag[4] : "");


        TextView Next = rootView.findViewById(R.id.Next);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: categories, name, family,
                // email format, description. The failing field gets an empty error marker and no
                // request is sent.
                if (MainActivity.Me.categories.size() == 0) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                    return;
                }

                if (MTC.isTextValid(Name) == false) {
                    Name.setError("");
                    return;
                }
                if (MTC.isTextValid(Family) == false) {
                    Family.setError("");
                    return;
                }
                if (MTC.isEmailValid(MTC.getString(Email)) == false) {
                    Email.setError("");
                    return;
                }
                if (MTC.isTextValid(Description) == false) {
                    Description.setError("");
                    return;
                }
                final ItemsClass.CreateRequest cr = new ItemsClass.CreateRequest(ItemsClass.Requests.CreateProfile, ItemsClass.CreateRequest.LoadType.Progress);
                String Tags = "";
                // Each nonempty tag is followed by a pipe, except Tag5. Tags 2–5 have their spaces
                // removed and Tag1 keeps them, so "a b", "c d" and three empty fields give "a
                // b|cd|".
                Tags =  (MTC.isTextValid(Tag1) ? MTC.getString(Tag1) + "|" : "") +
                        (MTC.isTextValid(Tag2) ? MTC.getString(Tag2).replaceAll(" ","") + "|" : "") +
                        (MTC.isTextValid(Tag3) ? MTC.getString(Tag3).replaceAll(" ","") + "|" : "") +
                        (MTC.isTextValid(Tag4) ? MTC.getString(Tag4).replaceAll(" ","") + "|" : "") +
                        (MTC.isTextValid(Tag5) ? MTC.getString(Tag5).replaceAll(" ","") : "");

                // MainActivity.Me.Tags is updated here, before the request goes out.
                MainActivity.Me.Tags=Tags;

                cr.AddKey("Name",MTC.getString(Name));
                cr.AddKey("Logo", MainActivity.Me.Logo);
                cr.AddKey("Banner", MainActivity.Me.Banner);
                cr.AddKey("Family", MTC.getString(Family));
                // The checkbox is sent as 1 or 0, the same encoding that set it in init.
                cr.AddKey("Freelanser", (Check.isChecked()) ? 1 : 0);
                cr.AddKey("Email", MTC.getString(Email));
                cr.AddKey("Resome", MainActivity.Me.Resome);
                cr.AddKey("Tags", MainActivity.Me.Tags);
                cr.AddKey("City",MainActivity.Me.city.Id);
                cr.AddKey("Id", MainActivity.Me.Id);
                cr.AddKey("Description", MTC.getString(Description));
                cr.AddKey("Pass", MTC.getString(Pass));

                // Builds a bracketed list of id objects with unquoted keys. Ids 3 and 7 give
                // "[{Id:3},{Id:7}]", and no categories gives "[]" because no comma is added to
                // trim.
                String Categorys = "[";

                for (ItemsClass.Category ca : MainActivity.Me.categories) {
                    Categorys += "{Id:" + ca.Id + "},";
                }
                if (Categorys.contains(","))
                    Categorys = Categorys.substring(0, Categorys.length() - 1);

                Categorys = Categorys + "]";

                // Uses the same format as categories, built from the talents on MainActivity.Me.
                String Talents = "[";

                for (ItemsClass.Talent ta : MainActivity.Me.talents) {
                    Talents += "{Id:" + ta.Id + "},";
                }
                if (Talents.contains(","))
                    Talents = Talents.substring(0, Talents.length() - 1);

                Talents = Talents + "]";


                cr.AddKey("categorys", Categorys);
                cr.AddKey("talents", Talents);

                // Sends the request; its result comes back asynchronously through the listener
                // registered below.
                WS.ReadFromWebService(cr);

            }
        });

        // On success for a CreateProfile request, the first result object becomes the new
        // MainActivity.Me. The old categories and talents lists are copied onto it first, then a
        // toast shows and the host activity closes. Every error result shows the connection
        // failure message instead.
        WS.addListener(new WebService.ReadListener() {
            private int visibleItemCount, firstVisibleItem, totalItemCount;
            private boolean loading = true;
            private int previousTotal = 0;
            private int visibleThreshold = 5;
            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests rr = result.MyReq.MyReq;
                switch (result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {
                            case CreateProfile:
                                ItemsClass.User user = (ItemsClass.User) result.resultObjects.get(0);
                                // Carries the locally chosen categories and talents over to the
                                // returned user object before it replaces Me.
                                user.categories = MainActivity.Me.categories;
                                user.talents = MainActivity.Me.talents;
                                MainActivity.Me = user;
                                MTC.Toast_Print(context, getResources().getString(R.string.Done_CreateProfile));
                                ((Activity)mContext).finish();
                                break;
                        }
                        break;
                    case ERROR_Empty:
                    case ERROR_Result:
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;

                }
            }

            @Override
            public void failed() {

            }
        });

    }

    /**
     * Rebuilds both lists on each resume, so choices made in the frg_manager activity appear on
     * return. Names are joined with newlines and the trailing one is trimmed; empty lists show "".
     */
    @Override
    public void onResume() {
        super.onResume();

        TextView category = rootView.findViewById(R.id.category);
        TextView talent = rootView.findViewById(R.id.talent);

        String names = "";
        for (ItemsClass.Talent tt : MainActivity.Me.talents) {
            names += tt.Name + "\n";
        }
        if (names.contains("\n"))
            names = names.substring(0, names.length() - 1);
        talent.setText(names);

        names = "";
        for (ItemsClass.Category tt : MainActivity.Me.categories) {
            names += tt.Name + "\n";
        }
        if (names.contains("\n"))
            names = names.substring(0, names.length() - 1);
        category.setText(names);

    }

    /**
     * Shows a confirmation dialog. Yes finishes the host activity; Cancel has no listener and only
     * dismisses the dialog.
     */
    public void DoBack() {
        new AlertDialog.Builder(context)
                .setMessage(MTC.StringValue(context, R.string.Alert_BackProfile))
                .setPositiveButton(MTC.StringValue(context, R.string.Yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).finish();
                    }
                })
                .setNegativeButton(MTC.StringValue(context, R.string.Cancel), null)
                .show();
    }

    /**
     * The root view must be focusable in touch mode and hold focus to receive key events. Only the
     * ACTION_DOWN of the back key is handled and consumed, so one press opens a single dialog; all
     * other keys pass through.
     */
    private void Backing() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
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
