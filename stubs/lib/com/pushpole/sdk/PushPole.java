// Stand-in for the PushPole SDK's com.pushpole.sdk.PushPole (the SDK is not served by any
// registry). No push service: getId gives each install a stable id, a random UUID created on first
// use and kept in the SharedPreferences file "pushpole". Notifications themselves go through the
// replacement service's /Push endpoint (MTC.Notif).
package com.pushpole.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushPole {

    private static final String PREFS = "pushpole";
    private static final String KEY_ID = "id";

    private PushPole() {
    }

    /** Creates this install's id if it does not exist yet; showDialog is ignored. */
    public static void initialize(Context context, boolean showDialog) {
        getId(context);
    }

    public static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
