/*
 * Fragment that shows and edits the project held in the static frg_manager.project, which it
 * shares with the screen opened to pick categories and talents. init fills the form from that
 * project and wires these controls: price and day/month dropdown popups, a logo image import, file
 * attachment through a file chooser, and a Next button. Next validates the form, builds a
 * CreateProject request from the form and the shared project, and sends it. The response listener
 * finishes the host activity on success. onResume redraws categories and talents after each return
 * from the picking screen, and mContext must be the host Activity, because the finish paths cast
 * it.
 */
package ir.melvono.couplebox.Project.CreateProject;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obsez.android.lib.filechooser.ChooserDialog;

import ir.melvono.couplebox.FileAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.io.File;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.UploadFile;
import omid.code.item.WebService;
import omid.code.item.frg_manager;
import omid.code.item.uploadImage;

import org.json.JSONObject;

public class frg_create_project3 extends Fragment {
    private Context mContext;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Written by CheckFiles.load each time the file list is rebuilt, so it is package-private.
     */
    FileAdaptor FileAdp;
    /**
     * Set from getContext() in onCreateView, so it is null until the view is first created.
     * Popups, toasts and listeners all read it.
     */
    Context context;
    public EditText Time;
    public EditText Title;
    public TextView Price;
    public TextView DayUnit;
    public String LastSearch;
    private ImageView Logo;
    private ImageView AddImage;
    public LinearLayout Back;
    private WebService WS;
    public frg_create_project3() {
    }

    /**
     * mContext must be an Activity, because DoBack and the success handler cast it to Activity and
     * call finish.
     */
    public frg_create_project3(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be assigned before init runs, because every listener built there uses context.
        context = getContext();
        this.inflater = inflater;
        rootView = this.inflater.inflate(R.layout.frg_cp2, container, false);
        init();

        return rootView;
    }

    private EditText Description;
    void init() {
        WS=new WebService(context,null,null,null);
        final TextView category=rootView.findViewById(R.id.category);
        TextView talent=rootView.findViewById(R.id.talent);
        // Sets the divider to half the screen width. The expression is evaluated as
        // (ScreenWidth*3)/6, so for example 1080*3/6 = 540.
        rootView.findViewById(R.id.Line).getLayoutParams().width=MainActivity.ScreenWidth*3/6;
        Back=rootView.findViewById(R.id.Back);
        Title=rootView.findViewById(R.id.Title);
        Description=rootView.findViewById(R.id.Description);
        Price=rootView.findViewById(R.id.Price);
        DayUnit=rootView.findViewById(R.id.DayUnit);
        Time=rootView.findViewById(R.id.Time);
        Logo=rootView.findViewById(R.id.Logo);
        AddImage=rootView.findViewById(R.id.AddImage);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        // Sets the logo height to the screen width divided by 1.8 and truncates it with the int
        // cast. For example, 1080/1.8 = 600 px.
        Logo.getLayoutParams().height= (int) (MainActivity.ScreenWidth/ 1.8f);


        Title.setText(frg_manager.project.Name);
        Description.setText(frg_manager.project.Description);
        // Appending an empty string turns Time into a String whatever its type, so the String
        // overload of setText is used.
        Time.setText(frg_manager.project.Time+"");
        // Joins talent names with commas and then cuts the trailing one. For example, A and B give
        // "A,B," and then "A,B". With no talents the string stays empty and the contains check
        // skips the cut.
        String Talent="";
        for (ItemsClass.Talent talent1:frg_manager.project.talents)
            Talent+=talent1.Name+",";
        if(Talent.contains(","))
            Talent=Talent.substring(0,Talent.length()-1);
        talent.setText(Talent);
        // Same join for category names. onResume later redraws both lists with newlines instead.
        String Cat="";
        for (ItemsClass.Category category1:frg_manager.project.categories)
            Cat+=category1.Name+",";
        if(Cat.contains(","))
            Cat=Cat.substring(0,Cat.length()-1);
        category.setText(Cat);


        // Lets the root view take focus so the hardware back key reaches its key listener.
        Backing();

        MTC.BackEvent(new EditText[]{Description,Title,Time});

        final RadioGroup Active = rootView.findViewById(R.id.Active);
        // Active 1 checks the first radio button and any other value checks the second. Next maps
        // the choice back to 1 or 0.
        Active.check(frg_manager.project.Active ==1?R.id.radio1:R.id.radio2);
        ImageView AddTalent=rootView.findViewById(R.id.AddTalent);
        AddTalent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Talents can only be picked once at least one category exists. Otherwise a toast
                // asks for a category and nothing opens.
                if(frg_manager.project.categories.size()==0) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                    return;
                }
                // The static Type is 1 here and 0 in the category button, and it is the only
                // difference between the two launches. It must therefore be set before
                // startActivity.
                frg_manager.Type=1;
                Intent intent = new Intent(context, frg_manager.class);
                intent.putExtra("task", "CreateProject");
                context.startActivity(intent);
            }
        });

        ImageView AddCat=rootView.findViewById(R.id.AddCat);
        AddCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_manager.Type=0;
                Intent intent = new Intent(context, frg_manager.class);
                intent.putExtra("task", "CreateProject");
                context.startActivity(intent);
            }
        });

        // Price starts at the first entry of the prices array. If an entry equals the project's
        // stored Price, that entry replaces it; with no match, the first entry stays.
        final String[] Prices=context.getResources().getStringArray(R.array.prices);
        Price.setText(Prices[0]);
        for (String s: Prices)
            if(s.equals(frg_manager.project.Price))
                Price.setText(s);
        Price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                EditText Search=popupView.findViewById(R.id.search);
                // The popup reuses a list layout that has a search box, and the box is hidden so
                // only the list shows.
                Search.setVisibility(View.GONE);

                ListView List=popupView.findViewById(R.id.item_list);
                List.setAdapter(new ArrayAdapter(context,R.layout.list_items,Prices));

                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;

                // Choosing a row only sets the TextView. The price is not stored on the shared
                // project and is read back from the view when Next is pressed.
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height);
                List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id)
                    {
                        Price.setText(Prices[position]);
                        popupWindow.dismiss();
                    }
                });
                // A background drawable with outside touch enabled lets a tap outside the popup
                // dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(Price);
            }
        });

        // Person 0 shows as Day and any other value shows as Month.
        DayUnit.setText(MTC.StringValue(context,frg_manager.project.Person==0?R.string.Day:R.string.Month));
        DayUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] DayUnits={MTC.StringValue(context,R.string.Day),MTC.StringValue(context,R.string.Month)};
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                EditText Search=popupView.findViewById(R.id.search);
                Search.setVisibility(View.GONE);

                ListView List=popupView.findViewById(R.id.item_list);
                List.setAdapter(new ArrayAdapter(context,R.layout.list_items,DayUnits));

                int width = LinearLayout.LayoutParams.WRAP_CONTENT;
                int height = LinearLayout.LayoutParams.WRAP_CONTENT;

                final PopupWindow popupWindow = new PopupWindow(popupView, width, height);
                List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int position, long id)
                    {
                        DayUnit.setText(DayUnits[position]);
                        popupWindow.dismiss();
                        // The row position is stored as Person, 0 for Day and 1 for Month, because
                        // DayUnits lists them in that order. This matches the mapping used when
                        // the label is first set.
                        frg_manager.project.Person=position;
                    }
                });
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(DayUnit);
            }
        });

        // One File object is reused for every logo import made from this view.
        final ItemsClass.File File=new ItemsClass.File();
        AddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frg_manager.ul.Import(File, ItemsClass.ImageType.Project,2,1);
            }
        });
        frg_manager.ul.addListener(new uploadImage.UploadListener() {
            @Override
            public void done(ItemsClass.File File) {
                // On a completed upload, the logo is loaded from the returned Url, with the banner
                // placeholder shown while loading and on error. The Url is then stored on the
                // shared project so Next sends it as Logo.
                Glide.with(context)
                        .load(File.Url)
                        .placeholder(R.drawable.banner_holder)
                        .error(R.drawable.banner_holder)
                        .into(Logo);
                frg_manager.project.Logo=File.Url;
            }

            @Override
            public void failed() {

            }
        });

        final RecyclerView FileList=rootView.findViewById(R.id.FileList);
        LinearLayout AddFile=rootView.findViewById(R.id.AddFile);
        frg_manager.fl=new UploadFile(mContext);
        AddFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The chooser opens at the external storage root. A chosen path is handed on for
                 // upload, and its done callback adds the file to the project.
                 new ChooserDialog(context)
               .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
               .withChosenListener(new ChooserDialog.Result() {
                   @Override
                   public void onChoosePath(String path, File pathFile) {
                       frg_manager.fl=new UploadFile(mContext);
                       frg_manager.fl.Do(pathFile.toString());
                       frg_manager.fl.addListener(new UploadFile.ReadListener() {
                           @Override
                           public void done(String FileUrl,String Filename) {
                               MTC.Toast_Print(context, "DONE");
                               // Only Url and Name are set here. Id is left as built and is sent
                               // unchanged in the files JSON on Next.
                               ItemsClass.File newFile=new ItemsClass.File();
                               newFile.Url=FileUrl;
                               newFile.Name=Filename;
                               frg_manager.project.files.add(newFile);
                               // Rebuilds the adapter so the newly added file appears in the list.
                               new CheckFiles(frg_create_project3.this,FileList).load();
                           }

                           @Override
                           public void failed() {

                           }
                       });
                   }
               })

               .withOnCancelListener(new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       Log.d("CANCEL", "CANCEL");
                       dialog.cancel();
                   }
               })
               .build()
               .show();
            }
        });
        // First binding of whatever files the shared project already holds.
        new CheckFiles(frg_create_project3.this,FileList).load();
        TextView Next=rootView.findViewById(R.id.Next);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, in this order: categories, Title, Time,
                // Description. A failed text check marks that field and sends nothing.
                if(frg_manager.project.categories.size()==0) {
                    MTC.Toast_Print(context, MTC.StringValue(context, R.string.Field_Cat));
                    return;
                }
                if(!MTC.isTextValid(Title)) {
                    Title.setError("");
                    return;
                }
                if(!MTC.isTextValid(Time)) {
                    Time.setError("");
                    return;
                }
                if(!MTC.isTextValid(Description)) {
                    Description.setError("");
                    return;
                }
                // Name, Price, Time, Active and Description come from the form at click time.
                // Logo, Person, Id and the three lists come from the shared project, and UserId
                // comes from MainActivity.Me.
                ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.CreateProject, ItemsClass.CreateRequest.LoadType.Progress);
                req.AddKey("Name", MTC.getString(Title));
                req.AddKey("Logo", frg_manager.project.Logo);
                req.AddKey("Price", Price.getText().toString());
                req.AddKey("Time", MTC.getInt(Time));
                req.AddKey("Person", frg_manager.project.Person);
                req.AddKey("UserId", MainActivity.Me.Id);
                req.AddKey("Id", frg_manager.project.Id);
                // Maps the checked radio back to the numeric form: the first button gives 1 and
                // the other gives 0.
                req.AddKey("Active", Active.getCheckedRadioButtonId() == R.id.radio1 ? 1 : 0);
                req.AddKey("Description",MTC.getString(Description));

                // Category and talent lists are sent as strings shaped like {Id:n} arrays. For
                // example, ids 3 and 7 give [{Id:3},{Id:7}], and empty lists give [].
                String Cat="[",Tal="[",file="[";
                for (ItemsClass.Category c:frg_manager.project.categories)
                    Cat+="{Id:"+c.Id+"},";
                if(Cat.contains(","))
                    Cat=Cat.substring(0,Cat.length()-1);
                Cat+="]";
                for (ItemsClass.Talent c:frg_manager.project.talents)
                    Tal+="{Id:"+c.Id+"},";
                if(Tal.contains(","))
                    Tal=Tal.substring(0,Tal.length()-1);
                Tal+="]";
                // Each file becomes a quoted object. JSONObject.quote escapes the name and adds
                // its quotes, while Url and Id are placed inside quotes as they are. For example,
                // a.pdf gives {"Name":"a.pdf","Url":"u","Id":"5"}.
                for (ItemsClass.File f:frg_manager.project.files)
                    file+="{\"Name\":"+JSONObject.quote(f.Name)+",\"Url\":\""+f.Url+"\",\"Id\":\""+f.Id+"\"},";
                if(file.contains(","))
                    file=file.substring(0,file.length()-1);
                file+="]";
                req.AddKey("categorys", Cat);
                req.AddKey("talents", Tal);
                req.AddKey("files", file);
                WS.ReadFromWebService(req);
            }
        });

        WS.addListener(new WebService.ReadListener() {
            private int previousTotal = 0;
            private boolean loading = true;
            private int visibleThreshold = 5;
            int firstVisibleItem, visibleItemCount, totalItemCount;
            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase Result) {
                ItemsClass.Requests Requests = Result.MyReq.MyReq;
                // All three error results show the same connection-failure toast. On success, a
                // CreateProject reply closes the keyboard, shows a confirmation and finishes the
                // host activity.
                switch (Result.result) {
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    case ERROR_Result:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));
                        break;
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (Result.MyReq.MyReq) {
                            case CreateProject:
                                MTC.Toast_Print(context,getResources().getString(R.string.Done_CreateProject));
                                ((Activity)mContext).finish();
                                break;
                        }
                        break;
                }
            }

            @Override
            public void failed() { }
        });


    }
    /**
     * Finishes the whole host activity rather than popping a fragment. Both the Back view and the
     * hardware back key come here.
     */
    public void DoBack() {
        ((Activity) mContext).finish();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from the picking screen. It replaces the
        // comma lists drawn by init with newline-joined names, for example "A\nB".
        super.onResume();
        final TextView category=rootView.findViewById(R.id.category);
        final TextView talent=rootView.findViewById(R.id.talent);
        String Cat="",Talent="";
        for (ItemsClass.Talent talent1:frg_manager.project.talents)
            Talent+=talent1.Name+"\n";
        if(Talent.contains("\n"))
            Talent=Talent.substring(0,Talent.length()-1);
        talent.setText(Talent);
        for (ItemsClass.Category category1:frg_manager.project.categories)
            Cat+=category1.Name+"\n";
        if(Cat.contains("\n"))
            Cat=Cat.substring(0,Cat.length()-1);
        category.setText(Cat);
    }
    private void Backing() {
        // Focusable in touch mode is needed for requestFocus to succeed on a touch device. The
        // view must hold focus for its key listener to get the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of the back key is consumed, so DoBack runs once per press. The
                // matching ACTION_UP and all other keys return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_DOWN ) {
                    if( keyCode == KeyEvent.KEYCODE_BACK ) {
                        DoBack();
                        return true;
                    }
                }
                return false;
            }
        } );
    }
}
