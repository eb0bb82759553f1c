// Stand-in for ZarinPal's com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener (the
// ZarinPal SDK is not served by any registry). Answer to ZarinPal.startPayment: status (100 = the
// request was accepted), the payment's authority, the gateway address and an intent that opens it.
package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
