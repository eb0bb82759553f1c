// Stand-in for ZarinPal's com.zarinpal.ewallets.purchase.PaymentRequest (the ZarinPal SDK is not
// served by any registry). The data of one payment: merchant id, amount, description, callback URL.
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID;
    private long amount;
    private String description;
    private String callbackURL;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public long getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getCallbackURL() {
        return callbackURL;
    }
}
