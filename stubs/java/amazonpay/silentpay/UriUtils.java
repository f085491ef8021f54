// Stand-in for a helper of the wallet's pay SDK (not served): reads a result URI's query.
package amazonpay.silentpay;

import java.util.HashMap;
import java.util.Map;

class UriUtils {

    /** "a=1&b=2" gives {a=1, b=2}; a parameter without "=" maps to ""; a null query gives null. */
    static Map<String, String> parseQuery(String query) {
        if (query == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }
}
