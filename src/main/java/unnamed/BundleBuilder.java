package unnamed;

import android.os.Bundle;

/** A bundle of string values from key, value pairs. */
public final class BundleBuilder {

    private BundleBuilder() {
    }

    public static Bundle of(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }
}
