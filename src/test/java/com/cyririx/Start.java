package com.cyririx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melteVan.AdConfig;
import com.melteVan.server.CmsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric as the host. Starts the CMS stand-in server, brings the app up as Android
 * does (UIApplication from the manifest, then the activity that the MAIN/LAUNCHER intent resolves
 * to, through its lifecycle) and writes a screenshot of the home screen to target/home.png.
 * Run with: mvn -q test -Dtest=Start (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server runs for the whole start and is stopped in finally, so a failed run does not
        // leave it up.
        CmsServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // Resolved as a launcher would: this package's MAIN/LAUNCHER activity. The class name
            // then makes the intent explicit.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
            main.setClassName(app, launcher.activityInfo.name);
            // Loaded by the manifest's name, so the test follows whatever activity the manifest
            // declares.
            Class<? extends Activity> home = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(home, main).setup().get();
            // Up to 100 rounds of 100 ms, about ten seconds, for the ad config to initialise. Real
            // sleep lets background threads work, and idleFor advances the looper clock. A timeout
            // does not fail the run.
            for (int i = 0; i < 100 && !AdConfig.initialized; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Three more seconds of real and looper time after initialisation, so that late ads
            // and images reach the screen before the shot.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view's laid-out size; drawing it onto a bitmap of that size captures the
            // whole window.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File out = new File("target", "home.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream file = new FileOutputStream(out)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("Home screen: " + out.getAbsolutePath());
        } finally {
            CmsServer.stop();
        }
    }
}
