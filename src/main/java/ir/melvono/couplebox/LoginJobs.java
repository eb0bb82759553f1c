/*
 * Performs the login steps for a Login screen, changing its views and fields directly. Back
 * returns to phone entry. Send validates the number and moves to code entry. SendSms texts a fresh
 * code. Confirm checks the code and sends a Confirm request. Each call site creates a new
 * instance, so all state lives on the Login it wraps.
 */
package ir.melvono.couplebox;

import android.text.InputType;
import android.view.View;

import com.kosalgeek.asynctask.PostResponseAsyncTask;

import java.util.HashMap;

import omid.code.item.ItemsClass;
import omid.code.item.MTC;

class LoginJobs {
    final Login login;

    LoginJobs(Login login) {
        this.login = login;
    }

    void Back() {
        login.ResendLay.setVisibility(View.GONE);
        login.Description.setText(login.StringValue(R.string.Text_Login_Phone));
        login.Phone.setText("");
        login.Phone.setHint(login.StringValue(R.string.Hint_Login_Phone));
        login.PhoneIcon.setImageResource(R.drawable.ic_mobile);
        login.Phone.setInputType(InputType.TYPE_CLASS_PHONE);
        login.Done.setText(login.StringValue(R.string.Button_CodeLogin));
        login.codeSend = false;
    }

    void Send() {
        if (MTC.isPhoneValid(login.Phone.getText())) {
            login.Description.setText(login.StringValue(R.string.Text_Login_Code) + " " + MTC.getString(login.Phone) + " " + login.StringValue(R.string.Text_Login_Code1));
            login.code = MTC.getRandomNumberInRange(1131, 9999);
            login.MyPhone = MTC.getString(login.Phone);
            SendSms();

            login.codeSend = true;
            login.Phone.setText("");
            login.Phone.setHint(login.StringValue(R.string.Hint_Login_Code));
            login.PhoneIcon.setImageResource(R.drawable.ic_lock);
            login.ResendLay.setVisibility(View.VISIBLE);
            login.Phone.setInputType(InputType.TYPE_CLASS_NUMBER);
            login.Done.setText(login.StringValue(R.string.Button_Login));
        } else
            MTC.Toast_Print(login.context, login.StringValue(R.string.Field_Phone));
    }

    void SendSms() {
        // A new code is drawn on every send, including Send's own call and Resend, so only the
        // most recently texted code passes Confirm.
        login.code = MTC.getRandomNumberInRange(1131, 9999);

        // The couplebox.sms system property, when set, replaces the default SMS endpoint.
        String baseUrl = System.getProperty("couplebox.sms", "https://login.parsgreen.com/UrlService/sendSMS.ashx") + "?from=10000000000000&to=";
        // Spaces in the message become %20 and the code follows it. For example, message "Code is"
        // with code 4821 gives text=Code%20is%204821%20%20%0A%20.
        String message = login.StringValue(R.string.SMS_Login).replace(" ", "%20");
        String recipientAndText = login.MyPhone + "&&text=" + message + "%20" + login.code + "%20%20%0A%20";
        String sig = "&signature=" + "YOUR_SIGNATURE";
        String url = baseUrl + recipientAndText + sig;


        HashMap<String, String> postData = new HashMap<>();


        // The request runs asynchronously with the URL as its only argument, so the toast below
        // shows before any reply arrives.
        new PostResponseAsyncTask(login.context, new LoginJobsResponse(this)).execute(url);
        MTC.Toast_Print(login.context, login.StringValue(R.string.Done_SmsSend));
    }

    public void Confirm() {
        // Compares the field to the code as a decimal string, so for code 4821 only "4821" passes,
        // not "04821". Locking mode skips the comparison.
        if (MTC.getString(login.Phone).equals(login.code + "") || login.locking) {
            ItemsClass.CreateRequest req = new ItemsClass.CreateRequest(ItemsClass.Requests.Confirm, ItemsClass.CreateRequest.LoadType.Progress);
            req.AddKey("Phone", login.MyPhone);
            req.AddKey("Perm", 0);
            req.AddKey("Key", MainActivity.Key);
            // In locking mode the field text is sent as Pass; otherwise Pass is empty.
            req.AddKey("Pass", login.locking ? MTC.getString(login.Phone) : "");
            req.isObject = true;
            login.WS.ReadFromWebService(req);
        } else
            MTC.Toast_Print(login.context, login.StringValue(R.string.Field_Code));

    }

}
