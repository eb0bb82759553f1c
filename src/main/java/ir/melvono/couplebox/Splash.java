/*
 * Runs the launch sequence. It first obtains storage permission where runtime permissions apply.
 * init then fills static state on MainActivity: screen size, preferences, the cached user, and the
 * category, talent and city lists from the local database. One second later a user whose Id is 0
 * goes to Intro; any other user is confirmed with a WebService request. A successful reply stores
 * the advertisements and the refreshed user and starts MainActivity. An empty or failed reply
 * shows a retry control that re-runs init and a support-call control. The static
 * MainActivity.Start flag tells onRestart whether to leave for the home screen or to run init
 * again.
 */
package ir.melvono.couplebox;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pushpole.sdk.PushPole;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ConnectToSQL;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {


    private Context context;
    public static int URIId;
    private WebService WS;

    public Splash() {
    }

    private boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both request codes end in init() through afterPermissions, whether or not the
     * permission was granted. Code 1 first asks for storage with code 2 if storage is still
     * missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }
                if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    afterPermissions(this);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0) {
                    boolean storagePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    afterPermissions(this);
                } else {
                    afterPermissions(this);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The translucent status bar lets the splash layout draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // check either requests the permission or goes straight to init, so PushPole
        // initialization can run before the user answers the permission dialog.
        check();

        PushPole.initialize(this, true);


    }

    void check() {
        // Runtime permissions start above LOLLIPOP_MR1 (API 22); on older versions they are
        // granted at install, so init runs at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 2 routes the answer to the branch of onRequestPermissionsResult
                // that calls afterPermissions whatever the grant result.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            } else {
                afterPermissions(this);
            }
        } else {
            afterPermissions(this);
        }
    }


    /**
     * Single funnel from every permission outcome into init.
     */
    private void afterPermissions(Context context) {
        init();
    }

    /**
     * Can run more than once: from the permission flow, from the retry control shown by Failed,
     * and from onRestart. Each run rebuilds the three lists from scratch. It opens the database
     * only while ConnectToSQL.database is still null, so later runs reuse the open one.
     */
    void init() {
        TextView textView = findViewById(R.id.Done);
        // Hides the retry text in case an earlier Failed call showed it.
        textView.setVisibility(View.GONE);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Width and height are the default display size in pixels, set here before any later
        // screen is started; BookAdaptor sizes its covers from ScreenWidth.
        MainActivity.ScreenWidth = display.getWidth();
        MainActivity.ScreenHeight = display.getHeight();

        MainActivity.sharedPrefs = this.getSharedPreferences("sharedCoupleBoxApp", Context.MODE_PRIVATE);
        MainActivity.editor = MainActivity.sharedPrefs.edit();


        try {
            // A missing USER entry yields an empty string, which JSONObject rejects; the exception
            // is printed and MainActivity.Me keeps its earlier value.
            JSONObject jsnobject = new JSONObject(MainActivity.sharedPrefs.getString("USER", ""));
            MainActivity.Me = new ItemsClass.User().SetIn(jsnobject);
        } catch (Exception e) {
            e.printStackTrace();
        }


        context = this;

        if (ConnectToSQL.database == null) {
            ConnectToSQL.SetConnectDB(context);
        }


        //-----------------------------------------
        MainActivity.Category_Array = new ArrayList<>();
        // Only active categories load, in sorter order; a row that fails JSON reading is printed
        // and skipped while the rest still load.
        JSONArray categoryRows = MTC.cur2Json(ConnectToSQL.database.rawQuery("SELECT * FROM CategoryTbl where Active=1  order By sorter", null));
        for (int i = 0; i < categoryRows.length(); i++) {
            try {
                JSONObject oneObj = categoryRows.getJSONObject(i);
                MainActivity.Category_Array.add(new ItemsClass.Category().SetIn(oneObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The parent variable holds the Id of the last matched parent, and a match with that same
        // Id is skipped. Example: if categories A then B both have Parent 5, A takes the name of
        // category 5 and parent becomes 5, so B's match on 5 is skipped.
        int parent = 0;
        for (ItemsClass.Category category : MainActivity.Category_Array) {
            for (ItemsClass.Category other : MainActivity.Category_Array) {
                if (other.Id == category.Parent && parent != other.Id) {
                    category.ParentName = other.Name;
                    parent = other.Id;
                }
            }
        }


        //-----------------------------------------
        MainActivity.Talent_Array = new ArrayList<>();
        // Same pattern as the categories, but with no Active filter.
        JSONArray talentRows = MTC.cur2Json(ConnectToSQL.database.rawQuery("SELECT * FROM TalentTbl order By sorter", null));
        for (int i = 0; i < talentRows.length(); i++) {
            try {
                JSONObject oneObj = talentRows.getJSONObject(i);
                MainActivity.Talent_Array.add(new ItemsClass.Talent().SetIn(oneObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //-----------------------------------------
        MainActivity.City_Array = new ArrayList<>();
        JSONArray cityRows = MTC.cur2Json(ConnectToSQL.database.rawQuery("SELECT * FROM CityTbl order By sorter", null));
        for (int i = 0; i < cityRows.length(); i++) {
            try {
                JSONObject oneObj = cityRows.getJSONObject(i);
                MainActivity.City_Array.add(new ItemsClass.City().SetIn(oneObj));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // new Handler() is tied to the UI thread's looper here, so the task runs on that thread
        // about one second after init and the splash stays visible at least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Start is set before leaving, so a later onRestart sends the user to the home
                // screen instead of running init again.
                MainActivity.Start = true;
                if (MainActivity.Me.Id == 0) {
                    Intent i = new Intent(Splash.this, Intro.class);
                    startActivity(i);
                } else {
                    WS = new WebService(context, null, null, null);
                    WS.addListener(new WebService.ReadListener() {
                        @Override
                        public void done(ItemsClass.ResultReadDataBase result) {
                            onPostExecute(result);
                        }

                        @Override
                        public void failed() {

                        }

                        void onPostExecute(ItemsClass.ResultReadDataBase result) {
                            ItemsClass.Requests req = result.MyReq.MyReq;
                            // Only the Confirm request is handled; an empty or failed result shows
                            // a toast and then the retry and call controls through Failed.
                            switch (result.result) {
                                case Succsess:
                                    Succsessful(result);
                                    break;
                                case ERROR_Empty:
                                    switch (result.MyReq.MyReq) {
                                        case Confirm:

                                            MTC.Toast_Print(context, StringValue(R.string.Empty_Confirm));
                                            Failed();
                                            break;

                                    }
                                    break;
                                case ERROR_Failed:
                                    switch (req) {
                                        case Confirm:

                                            MTC.Toast_Print(context, StringValue(R.string.Failed_Defalt));
                                            Failed();
                                            break;

                                    }
                                    break;

                            }

                        }

                        private void Succsessful(ItemsClass.ResultReadDataBase result) {

                            switch (result.MyReq.MyReq) {
                                case Confirm:
                                    // resultObjects carries the advertisement list at index 1,
                                    // each item cast to Adv, and the refreshed user at index 0.
                                    List<Object> list = (List<Object>) result.resultObjects.get(1);
                                    MainActivity.Adv_Array = new ArrayList<>();
                                    for (Object item : list) {
                                        MainActivity.Adv_Array.add(((ItemsClass.Adv) item));
                                    }

                                    MainActivity.Me = (ItemsClass.User) result.resultObjects.get(0);

                                    // The user is written back as JSON under USER, the key init
                                    // reads, so the next launch starts from it; commit writes
                                    // synchronously.
                                    MainActivity.editor.putString("USER", MainActivity.Me.GetIn());
                                    MainActivity.editor.commit();
                                    MTC.Snack_Print(context, MTC.StringValue(context, R.string.Done_Confirm));

                                    // MainActivity starts with no extra flags, so Splash stays in
                                    // the back stack and onRestart handles any return to it.
                                    Intent ini = new Intent(context, MainActivity.class);
                                    startActivity(ini);

                                    break;

                            }

                        }

                    });


                    ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Confirm, ItemsClass.CreateRequest.LoadType.None);
                    // The PushPole id is sent as Key and also kept in MainActivity.Key; Phone
                    // comes from the user cached in preferences.
                    MainActivity.Key = PushPole.getId(context);
                    req.AddKey("Phone", MainActivity.Me.Phone);
                    req.AddKey("Key", MainActivity.Key);
                    req.AddKey("Perm", 0);
                    req.AddKey("Pass", "");
                    req.isObject = true;
                    WS.ReadFromWebService(req);
                }


            }
        }, 1000);


    }

    /**
     * Shows the hidden Call and Done views. Done retries by running init again, and Call dials the
     * support number from resources.
     */
    private void Failed() {

        final LinearLayout call = findViewById(R.id.Call);
        final TextView done = findViewById(R.id.Done);
        call.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                init();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTC.Call(context, context.getResources().getString(R.string.Support_Number));
            }
        });
    }

    /**
     * Reads through the context field, which init assigns, so it relies on init having run.
     */
    public String StringValue(int id) {
        return context.getResources().getString(id);
    }

    @Override
    protected void onRestart() {
        // Start is cleared first, so only the first restart after navigation leaves for the home
        // screen; a restart while Start is false runs init again.
        if (MainActivity.Start) {
            MainActivity.Start = false;
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        } else {
            init();
        }
        super.onRestart();
    }

}
