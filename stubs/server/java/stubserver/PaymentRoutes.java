package stubserver;

import in.juspay.services.HyperServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * The payment server of the replacement. It holds the transactions the booking parts create (with
 * {@link #createTransaction}) and answers for each: the payment options (from data/payment/options.json,
 * with the customer's saved cards and UPI ids and a reference for every option), the payment mode the
 * customer chose ({@code /payments/v1/payment-mode}), the instalment plans of banks and cards
 * (data/payment/emi.json, computed for the amount), UPI id checks (data/payment/upi_ids.json) and the
 * transaction's status. The status asks the payment gateway whether the order was charged, as the real
 * server does; the gateway is the SDK stand-in, which charges nothing unless a test says so.
 */
public final class PaymentRoutes {

    /** A transaction to pay: its amount, the trip it pays for and the customer. */
    public static final class Transaction {
        public final String id;
        public final double amount;
        public final String tripId;
        public final String customerId;
        public final String email;
        public final String mobile;
        final String clientAuthToken;
        final long createdAt = System.currentTimeMillis();
        /** The payment mode last chosen (the body the app posted), null before. */
        public JSONObject paymentMode;
        public boolean paid;

        Transaction(String id, double amount, String tripId, String customerId, String email, String mobile, String token) {
            this.id = id;
            this.amount = amount;
            this.tripId = tripId;
            this.customerId = customerId;
            this.email = email;
            this.mobile = mobile;
            this.clientAuthToken = token;
        }
    }

    private static final Map<StubServer, PaymentRoutes> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    private final JSONObject data;
    private final JSONObject emi;
    private final JSONObject upiIds;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final List<JSONObject> paymentModes = new ArrayList<>();
    private int nextId = 5001;

    private PaymentRoutes(StubServer server) throws JSONException {
        this.server = server;
        data = new JSONObject(StubServer.data("payment/options.json"));
        emi = new JSONObject(StubServer.data("payment/emi.json"));
        upiIds = new JSONObject(StubServer.data("payment/upi_ids.json"));
    }

    static void register(StubServer s) {
        try {
            PaymentRoutes routes = new PaymentRoutes(s);
            synchronized (INSTANCES) {
                INSTANCES.put(s, routes);
            }
            s.route(null, "/payments/v1/", routes::handle);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PaymentRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** A booking part's new transaction to pay; answers its id. */
    public synchronized String createTransaction(double amount, String tripId, String customerId, String email, String mobile) {
        String id = "TXN" + nextId++;
        transactions.put(id, new Transaction(id, amount, tripId, customerId, email, mobile, Long.toHexString(random.nextLong())));
        return id;
    }

    public synchronized Transaction transaction(String id) {
        return transactions.get(id);
    }

    /** The payment modes the app posted, oldest first. */
    public synchronized List<JSONObject> paymentModes() {
        return new ArrayList<>(paymentModes);
    }

    private synchronized StubServer.Response handle(StubServer.Request r) throws JSONException {
        String path = r.path.substring("/payments/v1/".length());
        if (path.startsWith("options/") && r.method.equals("GET")) {
            return options(path.substring("options/".length()));
        } else if (path.equals("payment-mode") && r.method.equals("POST")) {
            return paymentMode(new JSONObject(r.body));
        } else if (path.startsWith("status/")) {
            return status(path.substring("status/".length()));
        } else if (path.equals("emi/banks")) {
            return StubServer.Response.json(new JSONObject().put("data", emiBanks(number(r.param("amount")), null)));
        } else if (path.equals("emi/options")) {
            return StubServer.Response.json(new JSONObject().put("data", emiBanks(number(r.param("amount")), r.param("cardBin"))));
        } else if (path.equals("upi/validate")) {
            return upi(r.param("vpa"));
        }
        return null;
    }

    private StubServer.Response options(String txnId) throws JSONException {
        Transaction txn = transactions.get(txnId);
        if (txn == null) {
            return error(404, "No transaction " + txnId);
        }
        JSONObject offers = data.getJSONObject("offers");
        JSONObject customer = data.getJSONObject("customers").optJSONObject(String.valueOf(txn.customerId));
        JSONArray savedCards = new JSONArray();
        JSONArray emiCards = new JSONArray();
        JSONArray cards = customer == null ? new JSONArray() : customer.optJSONArray("savedCards");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = new JSONObject(cards.getJSONObject(i).toString());
            card.put("paymentReference", reference(txn, "SC", card.getString("cardToken")));
            JSONArray emiOption = emiBanks(txn.amount, card.getString("cardIsin"));
            if (emiOption.length() > 0) {
                card.put("emiOption", emiOption.getJSONObject(0));
                emiCards.put(card);
            }
            savedCards.put(card);
        }
        JSONObject options = new JSONObject()
                .put("orderId", "ORD" + txn.id)
                .put("amount", txn.amount)
                .put("clientId", data.getString("clientId"))
                .put("merchantId", data.getString("merchantId"))
                .put("clientAuthToken", txn.clientAuthToken)
                .put("returnUrl", server.baseUrl() + "/payments/v1/status/" + txn.id)
                .put("customerId", txn.customerId)
                .put("customerEmail", txn.email)
                .put("customerMob", txn.mobile)
                .put("card", new JSONObject().put("gatewayReferenceId", "gw-card").put("paymentMethodType", "CARD")
                        .put("paymentReference", reference(txn, "CARD", "")).put("savedCards", savedCards)
                        .put("offers", offers.optJSONArray("CARD")))
                .put("emi", new JSONObject().put("gatewayReferenceId", "gw-emi")
                        .put("cardOptions", new JSONObject().put("options", emiCards)))
                .put("netBanking", mode(txn, "NB", "gw-nb", offers.optJSONArray("NB"), data.getJSONArray("banks"), "paymentMethod"))
                .put("wallet", mode(txn, "WALLET", "gw-wallet", null, data.getJSONArray("wallets"), "paymentMethod"))
                .put("upi", upiOptions(txn, customer, offers.optJSONArray("UPI")))
                .put("nativePaymentApps", mode(txn, "APP", "gw-apps", null, data.getJSONArray("nativeApps"), "packageName")
                        .put("sectionName", "Pay with an app"));
        for (int i = 0; i < options.getJSONObject("nativePaymentApps").getJSONArray("options").length(); i++) {
            JSONObject app = options.getJSONObject("nativePaymentApps").getJSONArray("options").getJSONObject(i);
            app.put("paymentMethod", app.remove("packageName"));
        }
        JSONObject payLater = data.getJSONObject("payLater");
        options.put("payLater", new JSONObject().put("lazyPayOption", new JSONObject()
                .put("name", payLater.getString("name")).put("paymentMethod", payLater.getString("paymentMethod"))
                .put("paymentReference", reference(txn, "PAYLATER", ""))
                .put("data", new JSONObject().put("paymentMode", payLater.getString("mode")).put("text", payLater.getString("text")))));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        long expiry = txn.createdAt + data.getLong("sessionMinutes") * 60_000L;
        options.put("session", new JSONObject().put("currentTime", iso.format(new Date())).put("expiryTime", iso.format(new Date(expiry))));
        return StubServer.Response.json(new JSONObject().put("data", options));
    }

    /** A payment mode with a list of options, each with its reference for this transaction. */
    private JSONObject mode(Transaction txn, String type, String gatewayReferenceId, JSONArray offers, JSONArray items, String key)
            throws JSONException {
        JSONArray options = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            options.put(item.put("paymentReference", reference(txn, type, item.getString(key))));
        }
        return new JSONObject().put("gatewayReferenceId", gatewayReferenceId).put("paymentMethodType", type)
                .put("offers", offers == null ? new JSONArray() : offers).put("options", options);
    }

    private JSONObject upiOptions(Transaction txn, JSONObject customer, JSONArray offers) throws JSONException {
        JSONArray apps = new JSONArray().put(new JSONObject().put("name", "UPI").put("packageName", "UPI"));
        JSONArray upiApps = data.getJSONArray("upiApps");
        for (int i = 0; i < upiApps.length(); i++) {
            apps.put(new JSONObject(upiApps.getJSONObject(i).toString()));
        }
        JSONObject upi = mode(txn, "UPI", "gw-upi", offers, apps, "packageName");
        return upi.put("savedVpas", customer == null ? new JSONArray() : customer.optJSONArray("savedVpas"));
    }

    private static String reference(Transaction txn, String type, String key) {
        return type + (key.isEmpty() ? "" : "-" + key) + "-" + txn.id;
    }

    /** Every reference the options of this transaction hand out. */
    private Set<String> references(Transaction txn) throws JSONException {
        JSONObject options = new JSONObject(options(txn.id).body).getJSONObject("data");
        Set<String> refs = new LinkedHashSet<>();
        refs.add(options.getJSONObject("card").getString("paymentReference"));
        for (String mode : new String[] {"netBanking", "wallet", "upi", "nativePaymentApps"}) {
            JSONArray items = options.getJSONObject(mode).getJSONArray("options");
            for (int i = 0; i < items.length(); i++) {
                refs.add(items.getJSONObject(i).getString("paymentReference"));
            }
        }
        JSONArray cards = options.getJSONObject("card").getJSONArray("savedCards");
        for (int i = 0; i < cards.length(); i++) {
            refs.add(cards.getJSONObject(i).getString("paymentReference"));
        }
        refs.add(options.getJSONObject("payLater").getJSONObject("lazyPayOption").getString("paymentReference"));
        return refs;
    }

    StubServer.Response paymentMode(JSONObject body) throws JSONException {
        Transaction txn = transactions.get(body.optString("txnId"));
        if (txn == null) {
            return error(404, "No transaction " + body.optString("txnId"));
        }
        if (txn.paid) {
            return error(409, "This transaction is paid already");
        }
        if (!references(txn).contains(body.optString("paymentReference"))) {
            return error(400, "Unknown payment option");
        }
        JSONObject emiDetails = body.optJSONObject("emiDetails");
        if (emiDetails != null && !hasPlan(body.optString("bankCode"), body.optString("cardIsn"), txn.amount, emiDetails.optInt("emiTenure"))) {
            return error(400, "This EMI plan is not offered on this card");
        }
        txn.paymentMode = body;
        paymentModes.add(body);
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("txnId", txn.id).put("amount", txn.amount)));
    }

    private boolean hasPlan(String bankCode, String cardBin, double amount, int months) throws JSONException {
        JSONArray offered = emiBanks(amount, cardBin);
        for (int i = 0; i < offered.length(); i++) {
            JSONObject bank = offered.getJSONObject(i);
            JSONArray terms = bank.getJSONArray("emiInfo");
            for (int j = 0; bankCode.equals(bank.getString("bankCode")) && j < terms.length(); j++) {
                if (terms.getJSONObject(j).getInt("emiTenure") == months) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The banks that offer EMI for the amount (those of the card, for a card's BIN), with their plans. */
    private JSONArray emiBanks(double amount, String cardBin) throws JSONException {
        JSONArray banks = emi.getJSONArray("banks");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            boolean forCard = cardBin == null || bank.getJSONArray("binPrefixes").toString().contains("\"" + cardBin + "\"");
            if (!forCard || amount < bank.getDouble("minAmount")) {
                continue;
            }
            JSONArray terms = new JSONArray();
            JSONArray plans = bank.getJSONArray("plans");
            for (int j = 0; j < plans.length(); j++) {
                int months = plans.getJSONObject(j).getInt("months");
                double rate = plans.getJSONObject(j).getDouble("rate");
                double monthly = instalment(amount, rate, months);
                terms.put(new JSONObject().put("emiTenure", months).put("interestRate", rate)
                        .put("monthlyInstalments", round(monthly)).put("totalAmount", round(monthly * months)));
            }
            JSONObject answerBank = new JSONObject().put("bankCode", bank.getString("bankCode")).put("img", "")
                    .put("emiInfo", terms).put("disclaimerText", bank.opt("disclaimer"));
            answerBank.put(cardBin == null ? "offer" : "offers", bank.getJSONArray("offers"));
            answer.put(answerBank);
        }
        return answer;
    }

    /** The monthly instalment that repays the amount in the months at the yearly rate (in %). */
    static double instalment(double amount, double yearlyRate, int months) {
        if (yearlyRate == 0) {
            return amount / months;
        }
        double i = yearlyRate / 1200;
        double growth = Math.pow(1 + i, months);
        return amount * i * growth / (growth - 1);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private StubServer.Response upi(String vpa) throws JSONException {
        JSONObject info = new JSONObject().put("vpa", vpa).put("valid", false).put("name", "");
        JSONArray accounts = upiIds.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("vpa").equalsIgnoreCase(vpa)) {
                info.put("valid", true).put("name", accounts.getJSONObject(i).getString("name"));
            }
        }
        return StubServer.Response.json(new JSONObject().put("data", info));
    }

    /**
     * The status of a transaction, asked at its return URL when the gateway is done: paid once a
     * payment mode was chosen and the gateway charged the order; else not paid.
     */
    StubServer.Response status(String txnId) throws JSONException {
        Transaction txn = transactions.get(txnId);
        if (txn == null) {
            return error(404, "No transaction " + txnId);
        }
        if (!txn.paid && txn.paymentMode != null && HyperServices.isPaid()) {
            txn.paid = true;
        }
        JSONObject status = new JSONObject();
        if (txn.paid) {
            status.put("success", new JSONObject().put("actionUrl", server.baseUrl() + "/trips/" + txn.tripId)
                    .put("message", message("Payment successful", String.format(Locale.US, "₹%.2f paid for trip %s", txn.amount, txn.tripId))));
        } else {
            status.put("failure", new JSONObject().put("tripId", txn.tripId)
                    .put("message", message("Payment failed", "The payment was not completed and no money was taken.")));
        }
        return StubServer.Response.json(new JSONObject().put("data", status));
    }

    private static JSONObject message(String title, String subtitle) throws JSONException {
        return new JSONObject().put("title", title).put("subtitle", subtitle);
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static StubServer.Response error(int code, String message) throws JSONException {
        return StubServer.Response.json(code, new JSONObject().put("errors", new JSONObject().put("code", code).put("message", message)));
    }
}
