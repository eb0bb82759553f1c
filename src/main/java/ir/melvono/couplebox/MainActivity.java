/*
 * Runs the app's main screen as a five-tab pager (chat list, jobs, projects, books, profile) and
 * publishes its views, user data and helpers through static fields that other classes read and
 * write. onCreate picks the locale from the stored "lan" preference, builds the page list, backs
 * the pager with that list and then decorates the tabs, so the pages must exist before the adapter
 * and tabs are set up. The update check posts the installed version, and the permission callback
 * re-runs it once storage access is granted. Back handling, the tab listener and onResume all rely
 * on the static context and pager that onCreate assigns.
 */
package ir.melvono.couplebox;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.tabs.TabLayout;
import com.kosalgeek.asynctask.AsyncResponse;
import com.kosalgeek.asynctask.PostResponseAsyncTask;
import com.orhanobut.dialogplus.DialogPlus;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.melvono.couplebox.Book.frg_Books;
import ir.melvono.couplebox.Chat.frg_ChatList;
import ir.melvono.couplebox.Job.frg_Jobs;
import ir.melvono.couplebox.Profile.frg_Profile;
import ir.melvono.couplebox.Project.frg_Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import omid.code.item.Adver_init;
import omid.code.item.ConnectToSQL;
import omid.code.item.DialogTip;
import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.PayClass;
import omid.code.item.StableViewPager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity hosting the five main tabs. Its static fields are state shared with other classes, so
 * they outlive any single instance.
 */
public class MainActivity extends AppCompatActivity {

    public static ImageView Basket, Filter, Search, SearchPro;
    public static EditText SearchEditText, SearchEditTextPro;
    public static List<ItemsClass.Category> Category_Array = new ArrayList<>();
    public static List<ItemsClass.City> City_Array = new ArrayList<>();
    public static Adver_init adver;
    private static SliderLayout sliders;
    public static boolean DownloadStart = false;
    public static boolean Login;
    public static ItemsClass.User Me = new ItemsClass.User();
    public static View ProfileView;
    public static int EventCount = 0, ScreenHeight, ScreenWidth;
    public static Context context;
    public static SharedPreferences sharedPrefs;
    public static SharedPreferences.Editor editor;
    public static String Key = "";
    public static boolean UpdateingApp;
    private static int URIId = 0;
    public static int current = 1;
    public static ArrayList<ItemsClass.Adv> Adv_Array = new ArrayList<>();
    public static ArrayList<ItemsClass.Talent> Talent_Array = new ArrayList<>();
    public static DialogTip DialogT;
    public static ZarinPal purchase;
    public static PayClass payment;
    public static DialogPlus DialogP;
    public static EditText codeField;
    public static StableViewPager pager;
    public static boolean Start = false;
    TabLayout tabHost;
    private String[] Titles;
    public List<frag> pages;
    private Float verCode;
    private boolean doubleBackToExitPressedOnce = false;
    private int[] tabIcons = {R.drawable.ic_message, R.drawable.ic_jobs, R.drawable.ic_projects, R.drawable.ic_books, R.drawable.ic_profile};

    /**
     * True when the FLAG_SYSTEM bit is set in the package's application flags; for example, flags
     * 0x81 masked with FLAG_SYSTEM (0x1) is nonzero, so it returns true.
     */
    private static boolean isSystemPackage(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }


    /**
     * The order of steps matters: the locale is applied before setContentView so that inflated
     * layouts and the title array use the chosen language, and every view lookup must come after
     * setContentView.
     */
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stored statically before anything else, because the rest of onCreate, the listeners and
        // other classes read MainActivity.context.
        MainActivity.context = this;

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A missing "lan" key defaults to "en-rUS" and selects "en". Any other stored value
            // selects "fa".
            String lang = sharedPrefs.getString("lan", "en-rUS").equals("en-rUS") ? "en" : "fa";
            final Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            final Configuration config = new Configuration();
            config.locale = locale;

            context.getResources().updateConfiguration(config, context
                    .getResources().getDisplayMetrics());
        }
        res.updateConfiguration(conf, dm);

        // All findViewById calls below return null if they run before this layout is set.
        setContentView(R.layout.activity_main);

        sliders = findViewById(R.id.sld);
        tabHost = findViewById(R.id.TabHost);
        SearchEditText = findViewById(R.id.SearchEditText);
        Search = findViewById(R.id.Search);
        SearchEditTextPro = findViewById(R.id.SearchEditTextPro);
        SearchPro = findViewById(R.id.SearchPro);
        MTC.BackEvent(Search, SearchEditText, SearchEditTextPro);
        pager = findViewById(R.id.viewpager);

        MyAdp adp = new MyAdp(getSupportFragmentManager());

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Raw pixel size of the default display. onResume later derives the profile banner height
        // from ScreenWidth.
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        Titles = context.getResources().getStringArray(R.array.titles);

        pages = new ArrayList<>();

        // permitAll lifts StrictMode's checks for this thread, so disk and network calls made on
        // the main thread are not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new
                    StrictMode
                            .ThreadPolicy
                            .Builder()
                            .permitAll()
                            .build();
            StrictMode.setThreadPolicy(policy);
        }

        // Pages are added in the same order as tabIcons (message, jobs, projects, books, profile),
        // one per entry of R.array.titles.
        frag page = new frag();
        // Titles must hold at least five entries, or indexing past the end throws
        // ArrayIndexOutOfBoundsException.
        page.title = Titles[0];
        page.fragment = new frg_ChatList(context);
        pages.add(page);

        page = new frag();
        page.title = Titles[1];
        page.fragment = new frg_Jobs();
        pages.add(page);

        page = new frag();
        page.title = Titles[2];
        page.fragment = new frg_Project();
        pages.add(page);

        page = new frag();
        page.title = Titles[3];
        page.fragment = new frg_Books();
        pages.add(page);

        page = new frag();
        page.title = Titles[4];
        page.fragment = new frg_Profile();
        pages.add(page);

        // The database handle is static, so it is opened only on the first creation and reused
        // when the activity is recreated.
        if (ConnectToSQL.database == null) ConnectToSQL.SetConnectDB(context);

        adver = new Adver_init(context);

        // The adapter must be attached before setupWithViewPager, which creates one tab per page.
        // setupTabIcons then relies on getTabAt(i) returning a tab for each page index.
        pager.setAdapter(adp);
        tabHost.setupWithViewPager(pager);
        setupTabIcons();
        // current starts at 1, so the jobs page opens first. Because the field is static, a value
        // changed elsewhere carries over to the next creation.
        pager.setCurrentItem(current);

        purchase = ZarinPal.getPurchase(this);
        ZarinPal.getPaymentRequest();
    }

    /**
     * Request code 1 is the one initUpdate passes when it asks for storage permission. A grant
     * runs initUpdate again so the dialog path is reached. An empty result array, as with a
     * cancelled request, falls to the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    // all ok
                    initUpdate();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast
                            .LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    /**
     * Returns true only for PERMISSION_GRANTED. A denied or never-requested permission gives
     * false.
     */
    private boolean checkIfAlreadyhavePermission(String permission) {

        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sends the installed versionCode as a float string, e.g. 12 becomes "12.0". If the package
     * lookup fails, verCode keeps its earlier value, which is null on the first call, and that is
     * sent as "null".
     */
    private void initUpdate() {

        try {
            verCode = (float) getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("version", verCode + "");
        PostResponseAsyncTask task = new PostResponseAsyncTask(context, params, false, new AsyncResponse() {


            @Override
            public void processFinish(String s) {

                // A response counts as an update only when it is valid text containing
                // "Description". Anything else ends the callback without showing anything.
                if (MTC.isTextValid(s)) {
                    if (s.contains("Description")) {
                        Log.d("UPDATEME", s);

                        try {

                            // Runtime permissions start above LOLLIPOP_MR1. If storage permission
                            // is missing here, the request is made and no dialog is shown until
                            // onRequestPermissionsResult calls initUpdate again.
                            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                                if (!checkIfAlreadyhavePermission(Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE))
                                    ActivityCompat.requestPermissions((Activity) MainActivity.context,
                                            new String[]{Manifest.permission
                                                    .WRITE_EXTERNAL_STORAGE}, 1);
                                else {

                                    ItemsClass.Update updateInfo;
                                    ItemsClass.Update update = new ItemsClass.Update();
                                    // The body is expected to be a JSON array whose first object
                                    // holds the update fields. A JSONException from parsing ends
                                    // the callback with no dialog.
                                    JSONArray Jarray = new JSONArray(s);
                                    updateInfo = update.SetIn(Jarray.getJSONObject(0));

                                    DialogT = new DialogTip(context);
                                    DialogT
                                            .SetPositive(MTC.StringValue(context, R.string.Yes), new
                                                    View.OnClickListener() {
                                                        @SuppressLint("NewApi")
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });

                                    // The message is the localized Update text, a newline and the
                                    // server's description, with Sure_Exit as the second text and
                                    // the app logo as the icon.
                                    DialogT.Show(context.getResources().getString(R.string.Update) + "\n" + updateInfo.Description , MTC
                                            .StringValue(context, R.string.Sure_Exit), R
                                            .mipmap.ic_logo);

                                }
                            } else {
                                // On older releases no runtime permission is needed, so the update
                                // is shown straight away in a plain AlertDialog that cannot be
                                // cancelled.
                                ItemsClass.Update updateInfo;
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                ItemsClass.Update update = new ItemsClass.Update();
                                JSONArray Jarray = new JSONArray(s);
                                updateInfo = update.SetIn(Jarray.getJSONObject(0));

                                builder.setMessage(context.getResources().getString(R.string.Update) + "\n" + updateInfo.Description)
                                        .setPositiveButton(MTC.StringValue(context, R.string.Yes), new
                                                DialogInterface.OnClickListener() {
                                                    public void onClick(final DialogInterface dialog, int id) {
                                                    }
                                                }).setCancelable(false).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        });

        task.execute("http://appserver.example/update.php");
    }

    /**
     * Sets or clears the given flag bits on the window. For example, flags 0b0100 with bits 0b0010
     * becomes 0b0110 when on is true; with on false it becomes 0b0100 & ~0b0010, which is still
     * 0b0100.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static void SetAdv(int category) {
    }

    /**
     * Gives each page a custom tab view built from tabIcons[i] and the page title. pages must not
     * grow past the five icons in tabIcons.
     */
    void setupTabIcons() {
        for (int i = 0; i < pages.size(); i++) {
            View tab = getLayoutInflater().inflate(R.layout.tab_layout_custom_ads, null);
            ((ImageView) tab.findViewById(R.id.icon)).setImageResource(tabIcons[i]);
            ((TextView) tab.findViewById(R.id.Title)).setText(pages.get(i).title);
            // Tags run "Tag0" to "Tag4", matching the page index.
            tabHost.getTabAt(i).setTag("Tag" + i);
            tabHost.getTabAt(i).setCustomView(tab);
        }

        // Selection clears both search fields, closes the keyboard and tints the tab with Color_A.
        // Unselection returns the tint to BlackLight.
        tabHost.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                SearchEditText.setText("");
                SearchEditTextPro.setText("");
                MTC.CloseKeyboard(context);

                ((ImageView) tab.getCustomView().findViewById(R.id.icon))
                        .setColorFilter(context.getResources().getColor(R.color.Color_A));
                ((TextView) tab.getCustomView().findViewById(R.id.Title))
                        .setTextColor(context.getResources().getColor(R.color.Color_A));

                // The parent of each search field is toggled, so the whole bar hides. The plain
                // search bar shows only on tab 1 and the pro search bar only on tab 2.
                ViewGroup searchBar = (ViewGroup) findViewById(R.id.SearchEditText)
                        .getParent();
                searchBar.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);

                ViewGroup searchBarPro = (ViewGroup) findViewById(R.id.SearchEditTextPro)
                        .getParent();
                searchBarPro.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((ImageView) tab.getCustomView().findViewById(R.id.icon))
                        .setColorFilter(context.getResources().getColor(R.color.BlackLight));
                ((TextView) tab.getCustomView().findViewById(R.id.Title))
                        .setTextColor(context.getResources().getColor(R.color.BlackLight));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting a tab moves the pager back onto that tab's page and closes the
                // keyboard.
                pager.setCurrentItem(tab.getPosition());
                MTC.CloseKeyboard(context);

            }
        });
    }

    /**
     * Serves the prebuilt fragments from pages in list order, so the page count and titles always
     * follow that list.
     */
    private class MyAdp extends FragmentPagerAdapter {

        public MyAdp(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position).fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }
    }

    /**
     * Holds one pager page: its fragment and the title shown on its tab.
     */
    class frag {
        Fragment fragment;
        int icon;
        String title;
    }

    /**
     * super is never called, so back never takes the default finish path. Off page 1 it only
     * closes the keyboard and, on Lollipop and above, restores the light status bar.
     */
    @Override
    public void onBackPressed() {
        MTC.CloseKeyboard(context);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getResources().getColor(R.color.StatusIcons));
        }

        if (pager.getCurrentItem() == 1)
            Backing();
    }

    /**
     * Clears focus first. If the DialogPlus is showing, back only dismisses it. Otherwise the
     * first press shows a toast and arms a 2000 ms window: a second press at 1.5 s finishes the
     * activity, while a press at 2.5 s finds the flag reset and shows the toast again.
     */
    private void Backing() {
        View focus = getCurrentFocus();
        if (focus != null) focus.clearFocus();
        if (DialogP != null && DialogP.isShowing()) {
            if (DialogP != null) DialogP.dismiss();
            return;
        }
        if (pager.getCurrentItem() != 1) return;

        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }

        doubleBackToExitPressedOnce = true;

        MTC.Toast_Print(this, MTC.StringValue(context, R.string.PM_Exit));
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Refreshes the profile header from the shared Me user each time the activity resumes. It does
     * nothing until ProfileView has been assigned.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ProfileView == null) return;

        ItemsClass.User User = Me;
        TextView Title = ProfileView.findViewById(R.id.Title);
        TextView Talent = ProfileView.findViewById(R.id.Talent);
        ImageView Logo = ProfileView.findViewById(R.id.Logo);
        ImageView Banner = ProfileView.findViewById(R.id.Banner);
        String categoryNames = "";
        // Shows the full name when Name is valid text. Otherwise it shows the phone number passed
        // through arabicToDecimalPer.
        Title.setText(MTC.isTextValid(User.Name) ? User.Name + " " + User.Family : MTC.arabicToDecimalPer(User.Phone));

        for (ItemsClass.Category category : User.categories) {
            categoryNames += category.Name + ",";
        }
        if (categoryNames.contains(","))
            categoryNames = categoryNames.substring(0, categoryNames.length() - 1);

        // The price is formatted by camma, followed by the Toman unit, and the whole string goes
        // through arabicToDecimalPer.
        Talent.setText(MTC.arabicToDecimalPer(MTC.camma("" + Me.Price) + " " +
                MTC.StringValue(context, R.string.Toman)));

        // The banner keeps a fixed 0.46 ratio to the screen width, e.g. 1080 px × 0.46 = 496.8,
        // cast down to 496 px.
        Banner.getLayoutParams().height = (int) (ScreenWidth * 0.46f);

        // Both images show their placeholder while loading and the same drawable on error. The
        // logo gets rounded corners with radius 10 and margin 0.
        Glide.with(context)
                .load(User.Logo)
                .placeholder(R.drawable.ic_holder)
                .error(R.drawable.ic_holder)
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(context).getBitmapPool(), 10, 0))
                .into(Logo);

        Glide.with(context)
                .load(User.Banner)
                .placeholder(R.drawable.banner_profile)
                .error(R.drawable.banner_profile)
                .into(Banner);
    }
}
