package com.jalrono.train.ixitrain;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command's host (`mvn -B test -Pstart`, see README): starts the server replacement, then the app
 * from its manifest as a phone's launcher would (its Application, whose start fetches the server's settings,
 * the launcher screen, each screen that opens next), and saves a screenshot of every screen it reaches to target/screens. Where a screen waits
 * for the user (the first launch's consent), it taps the screen's own button, and grants the permissions it asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        File dir = new File(System.getProperty("start.screens", "target/screens"));
        dir.mkdirs();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // The launcher entry is an activity-alias: the screen is its target.
            String launcherScreen = found.get(0).activityInfo.targetActivity != null
                    ? found.get(0).activityInfo.targetActivity : found.get(0).activityInfo.name;
            Intent intent = launcher.setClassName(RuntimeEnvironment.getApplication(), launcherScreen);
            for (int screen = 1; intent != null && screen <= 6; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                intent = waitForNext(60);
                save(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                View accept = activity.findViewById(R.id.btn_accept);
                if (intent == null && accept != null) {
                    accept.performClick();
                    intent = waitForNext(100);
                }
                if (intent != null && DexterActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    // Accepted, the app asks for the permissions to read booking messages: the user grants them.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS,
                            Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    Robolectric.buildActivity(DexterActivity.class, intent).setup();
                    intent = waitForNext(100);
                }
                System.out.println("Screen " + screen + ": " + activity.getClass().getName());
            }
        } finally {
            server.stop();
        }
    }

    /** The next screen the app starts, waiting for its background work up to the given number of 50 ms steps. */
    private static Intent waitForNext(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
