package ir.melvono.couplebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void signUpByPhoneAndSmsCode() throws Exception {
        MainActivity main = host.signUp("09121234567");
        assertEquals("09121234567", host.service.store().users.get(0).phone);
        assertEquals(host.service.store().users.get(0).id, MainActivity.Me.Id);
        System.out.println(AppHost.texts(main.getWindow().getDecorView()));
    }
}
