package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the extras' tests share: the server replacement and the app's start, waits and rows. */
public final class ExtrasTestSupport {

    private ExtrasTestSupport() {
    }

    /** Starts the server replacement and what the app's start sets up for these screens. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        FontUtils.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Runs the main looper until the condition holds, while background work answers. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The texts of a list row, as its adapter shows it. */
    public static String rowText(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row);
    }

    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (!child.isEmpty()) {
                    builder.append(builder.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return builder.toString();
    }
}
