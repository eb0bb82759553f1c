/*
 * Runs a two-step phone login: the user types a phone number, receives a texted code, then types
 * that code into the same field. LoginJobs performs the steps by reading and writing this
 * activity's package-visible fields. codeSend tells whether Done and the keyboard action send a
 * code or confirm one. Tapping PassLay switches to locking mode, where the field takes a password
 * and Confirm skips the code check. A WebService listener handles the Confirm reply. On success it
 * stores the user and adverts in MainActivity's static fields, saves the user to preferences and
 * opens MainActivity.
 */
package ir.melvono.couplebox;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;
import omid.code.item.WebService;

public class Login extends AppCompatActivity {

    /**
     * Last generated verification code; it is overwritten on every send, so only the newest code
     * matches.
     */
    int code = 0;
    /**
     * codeSend is false in the phone step and true in the code step. locking stays true once
     * PassLay is tapped, because Back never resets it.
     */
    boolean codeSend = false, locking;
    public String MyPhone;
    WebService WS;
    Context context;
    LinearLayout PhoneLay, ResendLay, Resend, Change, Call;
    TextView Description, Done;
    ImageView PhoneIcon;
    EditText Phone;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        context = this;
        LinearLayout PassLay = findViewById(R.id.Pass);
        ResendLay = findViewById(R.id.ResendLay);
        PhoneLay = findViewById(R.id.PhoneLay);
        Description = findViewById(R.id.Description);
        Done = findViewById(R.id.Done);
        Resend = findViewById(R.id.Resend);
        Change = findViewById(R.id.Change);
        Call = findViewById(R.id.Call);
        PhoneIcon = findViewById(R.id.PhoneIcon);
        Phone = findViewById(R.id.Phone);
        MTC.BackEvent(new EditText[]{Phone});

        // Only changes the field's look and sets locking. codeSend is untouched, so which
        // LoginJobs step Done runs still follows codeSend.
        PassLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResendLay.setVisibility(View.GONE);
                PhoneIcon.setImageResource(R.drawable.ic_locking);
                Phone.setHint(StringValue(R.string.locking_hint));
                locking = true;
            }
        });
        // Asks for RECEIVE_SMS with request code 2 only when MTC reports it is not already
        // granted.
        if (!MTC.checkIfAlreadyhavePermission(context, Manifest.permission.RECEIVE_SMS))
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECEIVE_SMS}, 2);
        MainActivity.codeField = Phone;
        WS = new WebService(context, null, null, null);
        // Starts in the phone-entry step, with the field cleared and set to phone input.
        new LoginJobs(this).Back();
        Phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int ac, KeyEvent key) {
                if (!codeSend)
                    new LoginJobs(Login.this).Send();
                else
                    new LoginJobs(Login.this).Confirm();
                // Returning false leaves the IME action to its default handling after the step
                // runs.
                return false;
            }
        });
        Resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginJobs(Login.this).SendSms();
            }
        });
        Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTC.Call(context, context.getResources().getString(R.string.Support_Number));
            }
        });
        Change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoginJobs(Login.this).Back();
            }
        });
        Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!codeSend)
                    new LoginJobs(Login.this).Send();
                else
                    new LoginJobs(Login.this).Confirm();
            }
        });
        // Only replies to Confirm requests have an effect; any other request type falls through
        // every switch.
        WS.addListener(new WebService.ReadListener() {
            @Override
            public void done(ItemsClass.ResultReadDataBase result) {
                onPostExecute(result);
            }

            void onPostExecute(ItemsClass.ResultReadDataBase result) {
                ItemsClass.Requests req = result.MyReq.MyReq;
                // ERROR_Result and ERROR_Empty both show NotFound, and ERROR_Failed shows the
                // connection message, each only for Confirm.
                switch (result.result) {


                    case Succsess:
                        Succsessful(result);

                        break;

                    case ERROR_Result:
                        switch (result.MyReq.MyReq) {
                            case Confirm:
                                MTC.Toast_Print(context, StringValue(R.string.NotFound));

                                break;
                            default:
                                break;
                        }
                        break;
                    case ERROR_Empty:
                        switch (result.MyReq.MyReq) {
                            case Confirm:
                                MTC.Toast_Print(context, StringValue(R.string.NotFound));

                                break;
                            default:
                                break;
                        }
                        break;
                    case ERROR_Failed:
                        switch (req) {
                            case Confirm:
                                MTC.Toast_Print(context, StringValue(ir.melvono.couplebox.R.string.connection));

                                break;
                            default:
                                break;
                        }

                        break;
                    default:
                        break;
                }
            }

            private void Succsessful(ItemsClass.ResultReadDataBase result) {
                switch (result.MyReq.MyReq) {
                    case Confirm:
                        // The Confirm reply carries the user at index 0 and the advert list at
                        // index 1. The list is copied element by element into a fresh
                        // MainActivity.Adv_Array, replacing any earlier one.
                        List<ItemsClass.Adv> Lst = (List<ItemsClass.Adv>) result.resultObjects.get(1);
                        MainActivity.Adv_Array = new ArrayList<>();
                        for (Object obj : Lst) {
                            MainActivity.Adv_Array.add((ItemsClass.Adv) obj);
                        }
                        MainActivity.Me = (ItemsClass.User) result.resultObjects.get(0);
                        // The user is saved under the USER key in its GetIn form, and commit
                        // writes it at once.
                        MainActivity.editor.putString("USER", MainActivity.Me.GetIn());
                        MainActivity.editor.commit();


                        FloatingActionButton fab = findViewById(R.id.fab);
                        fab.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                        // MainActivity starts 300 ms after the button turns green. The no-argument
                        // Handler posts to the current thread's looper, which is the main thread
                        // in this callback.
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(context, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }, 300);

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void failed() {

            }

        });
    }

    public String StringValue(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Provides five pages, each from hints_login.newInstance with an empty title; any other
     * position gets a null title.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            return hints_login.newInstance(position);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
                case 4:
                    return "";
            }
            return null;
        }
    }
}
