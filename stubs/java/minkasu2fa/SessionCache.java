// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): what a
// session keeps across a configuration change, held by a retained fragment.
package minkasu2fa;

import android.util.LruCache;

import androidx.fragment.app.Fragment;

public class SessionCache {

    public final LruCache<String, Object> cache = new LruCache<>(16);

    public static class RetainFragment extends Fragment {

        public Object retainedObject;

        public RetainFragment() {
            setRetainInstance(true);
        }
    }
}
