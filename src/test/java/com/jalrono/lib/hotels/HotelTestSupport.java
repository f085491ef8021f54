package com.jalrono.lib.hotels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.helper.PushWrapper;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The hotel tests' set-up: the server replacement and what the app's start sets up for hotels. */
public final class HotelTestSupport {

    private HotelTestSupport() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        AppConfig.config = new JSONObject();
        PushWrapper.init(app);
        CurrencyConverter.init(app);
        IxiHotels.init(app, true);
        IxiAuth.init(app, Arrays.asList(IxiAuth.GrantType.EMAILPSSWD), "com.jalrono.train.ixitrain.login.LazyLoginFragment");
        CacheManager.init(app, null, null, "YOUR_API_SECRET", IxiAuth.getInstance().getToken());
        return server;
    }

    public static void stop(StubServer server) {
        shadowOf(Looper.getMainLooper()).idle();
        IxiAuth.getInstance().clearSession();
        server.stop();
    }

    /** Runs the main looper until the condition holds (loaders and the stream run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        com.jalrono.lib.auth.AuthTestSupport.waitFor(condition);
    }

    /** The texts of the views with this id under the root, in layout order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
