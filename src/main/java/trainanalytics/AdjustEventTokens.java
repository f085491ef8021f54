package trainanalytics;

import java.util.HashMap;
import java.util.Map;

/** The install attribution service's event tokens by event name. */
public final class AdjustEventTokens {

    public static final Map<String, String> TOKENS = new HashMap<>();

    static {
        TOKENS.put("Train Book", "train_book");
    }

    private AdjustEventTokens() {
    }
}
