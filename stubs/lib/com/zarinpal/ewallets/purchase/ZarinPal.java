// Stand-in for ZarinPal's com.zarinpal.ewallets.purchase.ZarinPal (the ZarinPal SDK is not served
// by any registry). No real gateway: startPayment accepts every request (status 100, a fresh
// authority) and its gateway address returns straight to the callback URL as
// <callbackURL>?Authority=<authority>&Status=NOK; verificationPayment always answers unpaid.
// Only test code in this package can make it answer paid, through the package-private
// paidForTests flag; there is no public way.
package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class ZarinPal {

    /** Set only by tests in this package: verificationPayment then answers paid. */
    static boolean paidForTests;

    private static PaymentRequest lastRequest;

    private ZarinPal() {
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public void startPayment(PaymentRequest paymentRequest, OnCallbackRequestPaymentListener listener) {
        lastRequest = paymentRequest;
        String authority = "A" + UUID.randomUUID().toString().replace("-", "");
        Uri gateway = Uri.parse(paymentRequest.getCallbackURL()).buildUpon()
                .appendQueryParameter("Authority", authority)
                .appendQueryParameter("Status", "NOK")
                .build();
        listener.onCallbackResultPaymentRequest(100, authority, gateway, new Intent(Intent.ACTION_VIEW, gateway));
    }

    public void verificationPayment(Uri uri, OnCallbackVerificationPaymentListener listener) {
        String authority = null;
        if (uri != null && uri.isHierarchical())
            authority = uri.getQueryParameter("Authority");
        if (authority == null)
            authority = "";
        listener.onCallbackResultVerificationPayment(paidForTests, authority, lastRequest);
    }
}
