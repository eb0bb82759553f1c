/*
 * Runs the final step of creating a job: a form pre-filled from the shared frg_manager.job, with
 * pickers for logo, gender and city, that sends a CreateJob request to the server. onCreateView
 * inflates the layout and then calls init, which wires every listener. The pickers write their
 * choices straight into frg_manager.job, while the text fields are read only when Next is pressed.
 * Next validates the fields, builds the request and passes it to WS. The WS read listener reports
 * the outcome and, on success, finishes the activity held in mContext.
 */
package ir.melvono.couplebox.Job.CreateJob;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import ir.melvono.couplebox.FileAdaptor;
import ir.melvono.couplebox.MainActivity;
import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;
import omid.code.item.frg_manager;
import omid.code.item.uploadImage;

public class frg_create_Job3 extends Fragment {
    /**
     * mContext is set only by the one-argument constructor; DoBack and the success handler cast it
     * to Activity and finish it.
     */
    private Context context, mContext = null;
    private View rootView;
    private LayoutInflater inflater;
    public LinearLayout Back;
    private ImageView Logo, AddImage;
    private FileAdaptor FileAdp;
    public EditText Title, Description, Email, Phone, Person, Berif;
    public String LastSearch;
    private Context MContext = null;
    private WebService WS;

    public frg_create_Job3() {
    }

    public frg_create_Job3(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = getContext();

        this.inflater = inflater;
        // init looks every view up in rootView, so inflation must happen before init runs.
        rootView = this.inflater.inflate(R.layout.frg_cj2, container, false);

        init();

        return rootView;
    }

    void init() {
        // Only the context is passed in; the read listener is attached at the end of init, and
        // requests are sent from the Next handler.
        WS = new WebService(context, null, null, null);
        rootView.findViewById(R.id.Line).getLayoutParams().width = MainActivity.ScreenWidth;

        Back = rootView.findViewById(R.id.Back);
        LinearLayout AddFile = rootView.findViewById(R.id.AddFile);
        Title = rootView.findViewById(R.id.Title);
        Description = rootView.findViewById(R.id.Description);
        Email = rootView.findViewById(R.id.Email);
        Berif = rootView.findViewById(R.id.Berif);
        Phone = rootView.findViewById(R.id.Phone);
        Person = rootView.findViewById(R.id.Person);
        Logo = rootView.findViewById(R.id.Logo);
        // Gives the logo a fixed aspect ratio tied to screen width, e.g. a width of 1080 gives a
        // height of 600.
        Logo.getLayoutParams().height = (int) (MainActivity.ScreenWidth / 1.8f);

        Glide.with(context).load(frg_manager.job.Logo).into(Logo);

        // Declared final so the click listener can capture it; the same object is passed on every
        // click.
        final ItemsClass.File file = new ItemsClass.File();
        Logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the image import; the outcome arrives through the UploadListener
                // registered just below.
                frg_manager.ul.Import(file, ItemsClass.ImageType.Job, 1, 1);
            }
        });
        frg_manager.ul.addListener(new uploadImage.UploadListener() {
            @Override
            public void done(ItemsClass.File f) {
                Glide.with(context).load(f.Url).into(Logo);
                // Storing the uploaded URL in the shared job is what makes the Next handler send
                // the new logo instead of the old one.
                frg_manager.job.Logo = f.Url;
            }

            @Override
            public void failed() {

            }
        });
        final TextView Gender = rootView.findViewById(R.id.Gender);
        final ImageView gendericon = rootView.findViewById(R.id.gendericon);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoBack();
            }
        });

        // The list order defines the stored gender codes, because a pick saves its position: 0
        // man, 1 woman, 2 both, matching the icon mapping below.
        final List<String> Gender_Array = new ArrayList<>();
        Gender_Array.add(MTC.StringValue(context, R.string.Man));
        Gender_Array.add(MTC.StringValue(context, R.string.Woman));
        Gender_Array.add(MTC.StringValue(context, R.string.TwoGender));

        // Only a job that already has an Id gets its saved gender icon; a new job keeps the
        // layout's default icon.
        if (frg_manager.job.Id > 0) {
            // Code 0 maps to ic_man, 1 to ic_woman, and any other value to ic_gender.
            gendericon.setImageResource(frg_manager.job.Gender == 0 ? R.drawable.ic_man : frg_manager.job.Gender == 1 ? R.drawable.ic_woman : R.drawable.ic_gender);
        }

        Gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup is inflated on every tap, and its search box is hidden because the
                // list has only three entries.
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                (popupView.findViewById(R.id.search)).setVisibility(View.GONE);
                String[] list_item;

                list_item = new String[Gender_Array.size()];
                for (int i = 0; i < Gender_Array.size(); i++) {
                    list_item[i] = Gender_Array.get(i);
                }

                ListView listView = popupView.findViewById(R.id.item_list);
                listView.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, list_item));

                final PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        // position indexes Gender_Array directly, so tapping the second entry
                        // stores 1 and shows the woman icon.
                        frg_manager.job.Gender = position;
                        Gender.setText(Gender_Array.get(position));
                        gendericon.setImageResource(position == 0 ? R.drawable.ic_man : position == 1 ? R.drawable.ic_woman : R.drawable.ic_gender);

                        pop.dismiss();
                    }
                });

                // A background drawable combined with setOutsideTouchable lets a touch outside the
                // popup dismiss it.
                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setOutsideTouchable(true);
                pop.showAsDropDown(Gender);
            }
        });


        final TextView City = rootView.findViewById(R.id.City);

        City.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.list_cat, null);
                (popupView.findViewById(R.id.search)).setVisibility(View.GONE);
                String[] list_item;

                // Names are copied in the same order as MainActivity.City_Array, so a clicked
                // position maps back to the same City object.
                list_item = new String[MainActivity.City_Array.size()];

                for (int i = 0; i < MainActivity.City_Array.size(); i++) {
                    list_item[i] = MainActivity.City_Array.get(i).Name;
                }

                ListView listView = popupView.findViewById(R.id.item_list);
                listView.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, list_item));

                final PopupWindow pop = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                        // The whole City object is kept; the Next handler later reads only its Id.
                        frg_manager.job.city = MainActivity.City_Array.get(position);
                        City.setText(MainActivity.City_Array.get(position).Name);

                        pop.dismiss();
                    }
                });

                pop.setBackgroundDrawable(new BitmapDrawable());
                pop.setOutsideTouchable(true);
                pop.showAsDropDown(City);
            }
        });


        Title.setText(frg_manager.job.Name);
        Description.setText(frg_manager.job.Description);
        // Concatenating with an empty string turns the field into a String whatever its type; a
        // null reference would appear as the text null.
        Email.setText("" + frg_manager.job.Email);
        Berif.setText("" + frg_manager.job.Berif);
        Person.setText("" + frg_manager.job.Person);
        Phone.setText("" + frg_manager.job.Phone);

        Glide.with(context).load(frg_manager.job.Logo).error(R.drawable.ic_logo_holder).placeholder(R.drawable.ic_logo_holder).into(Logo);

        // Makes the root view take focus so the hardware back key reaches its key listener.
        Backing();

        MTC.BackEvent(new EditText[]{Email, Description, Title, Berif, Person, Phone});

        (rootView.findViewById(R.id.Next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Fields are checked in the order Title, Email, Person, Phone, Description. The
                // first invalid one gets an error marker and stops the submit. Berif is not
                // checked and may be sent empty.
                if (!MTC.isTextValid(Title)) {
                    Title.setError("");
                    return;
                }
                if (!MTC.isTextValid(Email)) {
                    Email.setError("");
                    return;
                }
                if (!MTC.isTextValid(Person)) {
                    Person.setError("");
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

                // The request is built for the CreateJob action with the Progress load type.
                ItemsClass.CreateRequest createRequest = new ItemsClass.CreateRequest(ItemsClass.Requests.CreateJob, ItemsClass.CreateRequest.LoadType.Progress);

                createRequest.AddKey("Name", MTC.getString(Title));
                createRequest.AddKey("Email", MTC.getString(Email));
                createRequest.AddKey("Berif", MTC.getString(Berif));
                createRequest.AddKey("Phone", MTC.getString(Phone));
                createRequest.AddKey("Logo", frg_manager.job.Logo);
                // Person is sent as an integer through MTC.getInt, while the other text fields are
                // sent as strings.
                createRequest.AddKey("Person", MTC.getInt(Person));
                createRequest.AddKey("Gender", frg_manager.job.Gender);
                // The city is sent by the Id of the object chosen in the City popup.
                createRequest.AddKey("City", frg_manager.job.city.Id);
                createRequest.AddKey("UserId", MainActivity.Me.Id);

                createRequest.AddKey("Description", MTC.getString(Description));

                // Build "[{Id:..},{Id:..}]" lists of the selected category and talent ids
                String cats = "[";

                // Each category adds an entry with a trailing comma. For ids 3 and 7 the loop
                // gives "[{Id:3},{Id:7}," and the trim and closing bracket make it
                // "[{Id:3},{Id:7}]".
                for (ItemsClass.Category category : frg_manager.job.categories) {
                    cats += "{" +
                            "Id:" + category.Id +
                            "},";
                }

                // The last character is trimmed only when a comma exists, so an empty list yields
                // "[]" instead of losing its opening bracket.
                if (cats.contains(","))
                    cats = cats.substring(0, cats.length() - 1);
                cats += "]";

                String talents = "[";

                // Talents are joined the same way as categories; for one talent with Id 5 the
                // result is "[{Id:5}]".
                for (ItemsClass.Talent talent : frg_manager.job.talents) {
                    talents += "{" +
                            "Id:" + talent.Id +
                            "},";
                }

                if (talents.contains(","))
                    talents = talents.substring(0, talents.length() - 1);
                talents += "]";

                createRequest.AddKey("categorys", cats);
                createRequest.AddKey("talents", talents);

                // The reply arrives asynchronously in the ReadListener added below. That listener
                // is registered in the same init call, before any button press can occur.
                WS.ReadFromWebService(createRequest);

            }
        });

        WS.addListener(new WebService.ReadListener() {
            int visibleThreshold = 5, firstVisibleItem, visibleItemCount, totalItemCount;
            private int previousTotal = 0;
            private boolean loading = true;
            Parcelable recyclerViewState;

            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests ActionType = result.MyReq.MyReq;
                // The status decides the feedback: success closes the keyboard and acts on the
                // request type, and each error status shows the same connection-failure toast.
                switch (result.result) {
                    case Succsess:
                        MTC.CloseKeyboard(context);
                        switch (result.MyReq.MyReq) {
                            // CreateJob is the only request this fragment sends. On success it
                            // shows a toast and then finishes the hosting activity.
                            case CreateJob:

                                MTC.Toast_Print(context, getResources().getString(R.string.Done_CreateJob));
                                ((Activity) mContext).finish();

                                break;
                        }
                        break;
                    // An empty result is reported to the user the same way as a failed connection.
                    case ERROR_Empty:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));

                        break;
                    case ERROR_Failed:
                        MTC.Toast_Print(context, getResources().getString(R.string.Failed_Connect));

                        break;
                    case ERROR_Result:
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
     * Shared by the Back button and the hardware back key. Logo, gender and city picks are already
     * in frg_manager.job, but unsaved text edits are discarded.
     */
    public void DoBack() {
        ((Activity) mContext).finish();
    }

    private void Backing() {
        // A view receives key events only while it has focus, so the root must be focusable in
        // touch mode and must request focus.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN handles each back press once instead of again on
                // ACTION_UP. Returning true consumes it so the system does not also handle it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        DoBack();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

}
