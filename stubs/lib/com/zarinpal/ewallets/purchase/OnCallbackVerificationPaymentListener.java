// Stand-in for ZarinPal's com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener
// (the ZarinPal SDK is not served by any registry). Answer to ZarinPal.verificationPayment:
// whether the payment was made, its reference id, and the request it belongs to.
package com.zarinpal.ewallets.purchase;

public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
