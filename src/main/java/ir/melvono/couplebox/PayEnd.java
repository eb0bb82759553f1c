/*
 * Receives the return URI from a payment and asks the payment library to verify it. The callback
 * reports the reference ID to MainActivity.payment as done or failed and then closes the screen.
 */
package ir.melvono.couplebox;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

public class PayEnd extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_end);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Uri uri = getIntent().getData();

        ZarinPal.getPurchase(this).verificationPayment(uri, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                // MainActivity.payment must already be set by a payment flow before this callback
                // runs.
                if (isPaymentSuccess)
                    MainActivity.payment.Done(refID);
                else
                    MainActivity.payment.Failed(refID);

                finish();

            }
        });
    }
}
