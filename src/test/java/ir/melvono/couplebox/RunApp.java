package ir.melvono.couplebox;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher on a phone-sized screen against the replacement service (the
 * README's run command; not a test: surefire's patterns skip this name). It follows every screen
 * the app opens until none opens for two seconds, then prints the texts that show and writes the
 * window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        System.out.println("Replacement service: " + host.service.serviceUrl());
        Activity screen = AppHost.launch(Splash.class, null);
        while (true) {
            AppHost.idleFor(1100);
            Activity next;
            try {
                next = host.follow(2000);
            } catch (Exception settled) {
                break;
            }
            screen = next;
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.texts(screen.getWindow().getDecorView()))
            System.out.println("  " + text);
        AppHost.screenshot(screen, "target/screen.png");
        System.out.println("Picture: target/screen.png");
        host.stop();
    }
}
