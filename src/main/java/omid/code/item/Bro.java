/*
 * Handles incoming SMS broadcasts. Each message body that contains "ariaroid", in any letter case,
 * has its digits taken by MTC.stripNonDigits and written into MainActivity.codeField. This happens
 * only while that field exists and is visible.
 */
package omid.code.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;

import ir.melvono.couplebox.MainActivity;

public class Bro extends BroadcastReceiver {
    public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(ACTION)) {
            SmsMessage[] message;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The "pdus" extra holds raw PDU byte arrays, one per message part, and each is
                // decoded separately.
                Object[] pdus = (Object[]) bundle.get("pdus");
                message = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                for (SmsMessage smsMessage : message) {
                    smsMessage.getDisplayOriginatingAddress();
                    String body = smsMessage.getDisplayMessageBody();
                    // Lower-casing the body makes the keyword match case-insensitive.
                    if (body.toLowerCase().contains("ariaroid"))
                        if (MainActivity.codeField!= null) 
                            if (MainActivity.codeField.getVisibility() == View.VISIBLE)
                                    try {
                                        // A failure while setting the text is only logged, so the
                                        // remaining messages are still processed.
                                        MainActivity.codeField.setText(MTC.stripNonDigits(body));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                }
            }
        }
    }
}
