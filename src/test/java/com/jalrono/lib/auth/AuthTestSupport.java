package com.jalrono.lib.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.helper.PushWrapper;
import com.jalrono.lib.utils.http.CacheManager;
import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The auth tests' shared set-up: the server replacement and the start's auth set-up, and waiting for loaders. */
public final class AuthTestSupport {

    private AuthTestSupport() {
    }

    /** Starts the server and sets up what TrainApplication does before a screen opens. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS);
        // A device's id, which the code requests carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        // Frames come as time moves on (waitFor moves it a frame at a time): a progress spinner keeps asking for them.
        ShadowChoreographer.setPaused(true);
        resetPermissionLibrary();
        Dexter.initialize(app);
        PushWrapper.init(app);
        IxiAuth.init(app, Arrays.asList(IxiAuth.GrantType.FACEBOOK, IxiAuth.GrantType.GOOGLEPLUS, IxiAuth.GrantType.GOOGLE,
                IxiAuth.GrantType.EMAILPSSWD, IxiAuth.GrantType.TRUECALLER), "com.jalrono.train.ixitrain.login.LazyLoginFragment");
        CacheManager.init(app, null, null, "YOUR_API_SECRET", IxiAuth.getInstance().getToken());
        return server;
    }

    /** The permission library keeps its first context and any unfinished request in a static field. */
    public static void resetPermissionLibrary() {
        try {
            Field instance = Dexter.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void stop(StubServer server) {
        // The toast library keeps its queue across tests: its windows go while this test's looper runs.
        SuperToast.cancelAllSuperToasts();
        shadowOf(Looper.getMainLooper()).idle();
        IxiAuth.getInstance().clearSession();
        server.stop();
    }

    /** Runs the main looper until the condition holds (loaders and server calls run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A list lays out rows that just came on the next frame: let one pass.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay().plusMillis(1));
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The texts of the toasts on screen. */
    public static List<String> toasts() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract((WindowManagerImpl) wm)).getViews()) {
            collectTexts(view, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
