package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's wallet (`/api/v2/wallet`): the signed-in user's balance, what the account holds
 * (data/wallet/balances.csv; accounts not listed hold nothing) and the fares of refused train bookings whose
 * refund the user took to the wallet ({@link BookingRoutes#walletRefunds}). Signed out, it answers 401.
 */
public final class WalletRoutes {

    private final Map<String, Double> balances = new HashMap<>();

    private WalletRoutes() {
    }

    static void register(StubServer s) {
        WalletRoutes wallet = new WalletRoutes();
        String[] lines = StubServer.data("wallet/balances.csv").split("\n");
        for (int i = 1; i < lines.length; i++) {
            String[] row = lines[i].split(",");
            wallet.balances.put(row[0].trim().toLowerCase(), Double.parseDouble(row[1].trim()));
        }
        s.route(null, "/api/v2/wallet", r -> {
            String email = AuthRoutes.of(s).emailOf(r);
            if (email == null) {
                return StubServer.Response.json(401, new JSONObject().put("errors",
                        new JSONObject().put("code", 401).put("message", "Sign in to see your wallet")));
            }
            double balance = wallet.balances.getOrDefault(email.toLowerCase(), 0d) + BookingRoutes.of(s).walletRefunds(email);
            return BookingRoutes.data(new JSONObject().put("balance", balance));
        });
    }
}
