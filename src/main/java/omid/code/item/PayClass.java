package omid.code.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.melvono.couplebox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One payment through ZarinPal. Payment opens the gateway; the gateway returns to PayEnd
 * (couplebox://payend), which verifies the payment and calls Done or Failed on
 * MainActivity.payment, and those hand the result on to the listeners.
 */
public class PayClass {

    static final String MerchantID = "YOUR_MERCHANT_ID";
    static final String CallbackURL = "couplebox://payend";

    private Context mContext;
    private List<EndListener> listeners = new ArrayList<>();

    public PayClass(Context context) {
        this.mContext = context;
    }

    /**
     * amount is in Toman.
     */
    public void Payment(long amount) {
        ZarinPal purchase = ZarinPal.getPurchase(mContext);
        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(MerchantID);
        payment.setAmount(amount);
        payment.setDescription("پرداخت " + amount + " " + MTC.StringValue(mContext, R.string.Toman));
        payment.setCallbackURL(CallbackURL);

        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                // 100: the request is accepted and intent opens the gateway page
                if (status == 100) {
                    if (!(mContext instanceof Activity))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else
                    MTC.Toast_Print(mContext, R.string.Failed_Connect);
            }
        });
    }

    public void addListener(EndListener listener) {
        listeners.add(listener);
    }

    public void Done(String refID) {
        for (EndListener listener : listeners) {
            listener.done(refID);
        }
    }

    public void Failed(String refID) {
        for (EndListener listener : listeners) {
            listener.failed(refID);
        }
    }

    public interface EndListener {
        public void done(String authority);

        public void failed(String authority);
    }
}
