package ir.melvono.couplebox;

import com.zarinpal.ewallets.purchase.Billing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.Store;

/** The test classes' host: a new AppHost for each test, stopped after it, and billing unpaid again. */
@RunWith(RobolectricTestRunner.class)
abstract class WithHost {

    AppHost host;
    Store store;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        store = host.service.store();
    }

    @After
    public void stop() {
        Billing.paid(false);
        host.stop();
    }
}
