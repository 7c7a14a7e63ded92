package com.zenribex.nas;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README, "Start"): the app from the manifest's launcher entry, with the
 * cloud and the NAS stand-ins on loopback, run until its screen settles; the screen is saved as a
 * PNG (setting screenshot.out). The first account of cloud.accounts is bound to the NAS on the
 * folder nas.disk and stored, so the app signs in by itself; with login.phone and login.password
 * set, it is signed in through the login screen instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        AppHost host = AppHost.startOn(new File(System.getProperty("nas.disk", "target/nas-disk")));
        try {
            String phone = System.getProperty("login.phone");
            if (phone != null) {
                try {
                    host.signIn(phone, System.getProperty("login.password", ""));
                } catch (AssertionError refused) {
                    // The screen the sign-in stopped at is saved all the same.
                    System.out.println("sign-in did not reach the main screen: " + refused.getMessage());
                }
            } else {
                host.accountStored();
                host.launch();
            }
            host.idle();
            View root = host.top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File(System.getProperty("screenshot.out", "target/screenshots/launcher.png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (OutputStream stream = new FileOutputStream(out)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
            }
            System.out.println("screen " + host.top().getClass().getSimpleName() + " saved to " + out.getAbsolutePath());
        } finally {
            host.close();
        }
    }
}
