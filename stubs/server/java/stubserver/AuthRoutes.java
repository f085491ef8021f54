package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The auth server of the replacement: accounts (seeded from data/auth/accounts.json, added by sign-up),
 * the session tokens it issues and checks (header Authorization), and the one-time codes it sends by
 * SMS or email. A test reads a sent code with {@link #otpSentTo(String)}, as the user reads the message.
 * Answers have the shapes the app's parsers read: {@code {"data":{...}}} or {@code {"errors":{code,message}}}.
 */
public final class AuthRoutes {

    /** One account. The phone is verified once a code sent to it comes back. */
    static final class Account {
        String uid;
        String email;
        String password;
        String firstName;
        String lastName;
        String prefix;
        String mobile;
        boolean phoneVerified;
    }

    private static final Map<StubServer, AuthRoutes> INSTANCES = new WeakHashMap<>();
    private static final long EXPIRES_IN = 86400;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** Codes by where they were sent: "+91" + number, or an email. */
    private final Map<String, String> otps = new HashMap<>();
    private int nextUid = 1001;

    static void register(StubServer s) {
        AuthRoutes auth = new AuthRoutes();
        try {
            JSONArray seed = new JSONArray(StubServer.data("auth/accounts.json"));
            for (int i = 0; i < seed.length(); i++) {
                JSONObject a = seed.getJSONObject(i);
                Account account = auth.create(a.getString("email"), a.getString("password"), a.getString("fn"), a.getString("ln"));
                account.prefix = a.optString("prefix", null);
                account.mobile = a.optString("mobile", null);
                account.phoneVerified = account.mobile != null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (INSTANCES) {
            INSTANCES.put(s, auth);
        }
        s.route(null, "/api/v2/oauth/", auth::oauth);
        s.route(null, "/api/v3/users/", auth::users);
    }

    /** The auth state of a running server. */
    public static AuthRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    /** The email of the account whose session token the request carries, or null. */
    public synchronized String emailOf(StubServer.Request r) {
        Account account = tokens.get(bearer(r));
        return account == null ? null : account.email;
    }

    /** The last code sent to a phone ("+91" + number) or an email, or null. */
    public synchronized String otpSentTo(String to) {
        return otps.get(to);
    }

    private synchronized StubServer.Response oauth(StubServer.Request r) throws JSONException {
        switch (r.path.substring("/api/v2/oauth".length())) {
            case "/login": return login(r);
            case "/signup": return signUp(r);
            case "/logout": return logout(r);
            case "/user": return updateUser(r);
            case "/userinfo": return userInfo(r);
            case "/migrate": return migrate(r);
            case "/forgot/password": return resetPassword(r);
            default: return null;
        }
    }

    private synchronized StubServer.Response users(StubServer.Request r) throws JSONException {
        switch (r.path.substring("/api/v3/users".length())) {
            case "/sendotp": return sendOtp(r);
            case "/login/otp": return sendLoginOtp(r);
            case "/verify/call": return verifyCall(r);
            case "/signup/verifyotp": return verifySignUpOtp(r);
            case "/signup/otp": return sendSignUpOtp(r);
            case "/referral/campaign": return referralCampaign();
            case "/verifyotp": return verifyOtp(r);
            case "/forgot/password": return forgotPassword(r);
            default: return r.path.startsWith("/api/v3/users/referral/code/") ? referringUser(r) : null;
        }
    }

    private StubServer.Response login(StubServer.Request r) throws JSONException {
        if ("photp".equals(r.param("grant_type")) || "emotp".equals(r.param("grant_type"))) {
            return loginWithOtp(r);
        }
        if (!"pw".equals(r.param("grant_type"))) {
            return error(400, 1001, "Sign-in with " + r.param("grant_type") + " is not available");
        }
        String[] credentials = decode(r.param("token")).split("~", 2);
        Account account = accounts.get(credentials[0].trim().toLowerCase());
        if (account == null || credentials.length < 2 || !account.password.equals(credentials[1])) {
            return error(401, 1002, "The email and password do not match");
        }
        return session(account, newToken(account), false);
    }

    /** A code login: phone~prefix~otp or email~otp, the code sent by /login/otp. */
    private StubServer.Response loginWithOtp(StubServer.Request r) throws JSONException {
        String[] token = decode(r.param("token")).split("~");
        boolean phone = "photp".equals(r.param("grant_type"));
        String to = phone ? (token.length == 3 ? token[1] + token[0] : null) : (token.length == 2 ? token[0].toLowerCase() : null);
        Account account = to == null ? null : phone ? phoneOwner(token[1], token[0]) : accounts.get(to);
        if (account == null || !token[token.length - 1].equals(otps.get(to))) {
            return error(400, 1071, "The OTP entered is incorrect");
        }
        otps.remove(to);
        account.phoneVerified |= phone;
        return session(account, newToken(account), false);
    }

    private StubServer.Response signUp(StubServer.Request r) throws JSONException {
        String email = r.param("email");
        String password = r.param("password");
        String phone = r.param("phNo");
        if (blank(password) && !blank(r.param("otp"))) {
            return signUpWithOtp(r);
        }
        if (blank(email) || blank(password) || blank(r.param("firstName"))) {
            return error(400, 1013, "First name, email and password are required");
        }
        if (password.length() < 8) {
            return error(400, 1014, "Password length should be minimum 8 characters");
        }
        if (accounts.containsKey(email.toLowerCase())) {
            return error(409, 1011, "An account with this email already exists");
        }
        String prefix = blank(r.param("prefix")) ? "+91" : r.param("prefix");
        if (!blank(phone) && phoneOwner(prefix, phone) != null) {
            return error(409, 1012, "An account with this mobile number already exists");
        }
        Account account = create(email, password, r.param("firstName"), r.param("lastName"));
        account.prefix = blank(phone) ? null : prefix;
        account.mobile = blank(phone) ? null : phone;
        boolean otp = account.mobile != null;
        if (otp) {
            sendCode(prefix + phone);
        }
        return session(account, newToken(account), otp);
    }

    /** A code for a sign-up without a password, sent to the new phone once email and phone are free. */
    private StubServer.Response sendSignUpOtp(StubServer.Request r) throws JSONException {
        StubServer.Response taken = checkNewAccount(r);
        if (taken != null) {
            return taken;
        }
        sendCode(r.param("prefix") + r.param("phNo"));
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("sent", true)));
    }

    private StubServer.Response checkNewAccount(StubServer.Request r) throws JSONException {
        if (blank(r.param("email")) || blank(r.param("firstName")) || blank(r.param("prefix")) || blank(r.param("phNo"))) {
            return error(400, 1013, "First name, email and mobile number are required");
        }
        if (accounts.containsKey(r.param("email").toLowerCase())) {
            return error(409, 1011, "An account with this email already exists");
        }
        if (phoneOwner(r.param("prefix"), r.param("phNo")) != null) {
            return error(409, 1012, "An account with this mobile number already exists");
        }
        if (!blank(r.param("referralCode")) && referrer(r.param("referralCode")) == null) {
            return error(404, 40030, "This referral code is not valid");
        }
        return null;
    }

    /** The second step: the code sent to the phone signs the account up, its phone verified; it logs in by codes. */
    private StubServer.Response signUpWithOtp(StubServer.Request r) throws JSONException {
        StubServer.Response taken = checkNewAccount(r);
        if (taken != null) {
            return taken;
        }
        String to = r.param("prefix") + r.param("phNo");
        if (!r.param("otp").equals(otps.get(to))) {
            return error(400, 1071, "The OTP entered is incorrect");
        }
        otps.remove(to);
        Account account = create(r.param("email"), newCode(), r.param("firstName"), r.param("lastName"));
        account.prefix = r.param("prefix");
        account.mobile = r.param("phNo");
        account.phoneVerified = true;
        return session(account, newToken(account), false);
    }

    /** Whether inviting friends earns a reward now (data/auth/referral.json). */
    private StubServer.Response referralCampaign() throws JSONException {
        JSONObject campaign = new JSONObject(StubServer.data("auth/referral.json"));
        return StubServer.Response.json(new JSONObject().put("data", campaign));
    }

    /** The account a referral code belongs to: its first name in capitals and its id. */
    private StubServer.Response referringUser(StubServer.Request r) throws JSONException {
        Account account = referrer(r.path.substring("/api/v3/users/referral/code/".length()));
        if (account == null) {
            return error(404, 40030, "This referral code is not valid");
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                .put("name", (account.firstName + " " + (account.lastName == null ? "" : account.lastName)).trim())
                .put("referralCode", referralCode(account))));
    }

    private Account referrer(String code) {
        for (Account a : accounts.values()) {
            if (referralCode(a).equalsIgnoreCase(code.trim())) {
                return a;
            }
        }
        return null;
    }

    static String referralCode(Account a) {
        return a.firstName.toUpperCase().replaceAll("[^A-Z]", "") + a.uid;
    }

    private String newCode() {
        return Long.toHexString(random.nextLong());
    }

    private StubServer.Response logout(StubServer.Request r) throws JSONException {
        String token = bearer(r);
        if (token != null) {
            tokens.remove(token);
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("success", true)));
    }

    private StubServer.Response userInfo(StubServer.Request r) throws JSONException {
        Account account = tokens.get(bearer(r));
        return account == null ? invalidToken() : session(account, null, false);
    }

    /** Profile update: names and email at once; a new phone number only once its code comes back. */
    private StubServer.Response updateUser(StubServer.Request r) throws JSONException {
        Account account = tokens.get(bearer(r));
        if (account == null) {
            return invalidToken();
        }
        if (blank(r.param("firstName")) || blank(r.param("phNo"))) {
            return error(400, 1013, "First name and mobile number are required");
        }
        String email = r.param("email");
        if (!blank(email) && !email.equalsIgnoreCase(account.email)) {
            if (accounts.containsKey(email.toLowerCase())) {
                return error(409, 1011, "An account with this email already exists");
            }
            accounts.remove(account.email.toLowerCase());
            account.email = email;
            accounts.put(email.toLowerCase(), account);
        }
        account.firstName = r.param("firstName");
        account.lastName = r.param("lastName");
        String prefix = blank(r.param("prefix")) ? "+91" : r.param("prefix");
        String phone = r.param("phNo");
        boolean samePhone = phone.equals(account.mobile) && prefix.equals(account.prefix) && account.phoneVerified;
        if (!samePhone) {
            Account owner = phoneOwner(prefix, phone);
            if (owner != null && owner != account) {
                return error(409, 1012, "An account with this mobile number already exists");
            }
            account.prefix = prefix;
            account.mobile = phone;
            account.phoneVerified = false;
            sendCode(prefix + phone);
        }
        return session(account, null, !samePhone);
    }

    /** Turns a login cookie of the older web login (a session token) into a fresh token. */
    private StubServer.Response migrate(StubServer.Request r) throws JSONException {
        String cookie = StubServer.parseQuery(r.headers.getOrDefault("cookie", "").replace("; ", "&")).get("fbLogin");
        Account account = tokens.get(cookie != null ? cookie : bearer(r));
        return account == null ? invalidToken() : session(account, newToken(account), false);
    }

    private StubServer.Response sendOtp(StubServer.Request r) throws JSONException {
        String prefix = r.param("prefix");
        String phone = r.param("phNo");
        String[] token = decode(r.param("token")).split("~");
        if (token.length != 5 || !token[0].equals(prefix) || !token[1].equals(phone)
                || !token[4].equals(r.headers.get("devicetime"))) {
            return error(400, 1080, "The request could not be verified");
        }
        sendCode(prefix + phone);
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("sent", true)));
    }

    /** Sends a login code to a registered phone or email; an unknown one asks for sign-up (40009, 40010). */
    private StubServer.Response sendLoginOtp(StubServer.Request r) throws JSONException {
        String email = r.param("email");
        if (!blank(email)) {
            if (!accounts.containsKey(email.trim().toLowerCase())) {
                return error(404, 40010, "No account is registered with " + email);
            }
            sendCode(email.trim().toLowerCase());
        } else {
            if (blank(r.param("phNo")) || phoneOwner(r.param("prefix"), r.param("phNo")) == null) {
                return error(404, 40009, "No account is registered with this mobile number");
            }
            sendCode(r.param("prefix") + r.param("phNo"));
        }
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject().put("sent", true)));
    }

    /** Asked while the user makes the missed call: answers the session once the phone is verified. */
    private StubServer.Response verifyCall(StubServer.Request r) throws JSONException {
        Account account = phoneOwner(r.param("prefix"), r.param("phNo"));
        if (account == null || !account.phoneVerified) {
            return error(404, 1073, "The mobile number is not verified yet");
        }
        return session(account, account == tokens.get(bearer(r)) ? bearer(r) : null, false);
    }

    private StubServer.Response verifySignUpOtp(StubServer.Request r) throws JSONException {
        Account account = tokens.get(bearer(r));
        if (account == null) {
            return invalidToken();
        }
        return checkPhoneCode(account, bearer(r), account.prefix, account.mobile, r.param("otp"));
    }

    private StubServer.Response verifyOtp(StubServer.Request r) throws JSONException {
        Account account = tokens.get(bearer(r));
        if (account == null) {
            return invalidToken();
        }
        String prefix = blank(r.param("prefix")) ? account.prefix : r.param("prefix");
        String phone = blank(r.param("phNo")) ? account.mobile : r.param("phNo");
        return checkPhoneCode(account, bearer(r), prefix, phone, r.param("otp"));
    }

    private StubServer.Response checkPhoneCode(Account account, String token, String prefix, String phone, String otp) throws JSONException {
        if (phone == null || otp == null || !otp.equals(otps.get(prefix + phone))) {
            return error(400, 1071, "The OTP entered is incorrect");
        }
        otps.remove(prefix + phone);
        account.prefix = prefix;
        account.mobile = phone;
        account.phoneVerified = true;
        return session(account, token, false);
    }

    private StubServer.Response forgotPassword(StubServer.Request r) throws JSONException {
        String email = r.param("email");
        String deviceId = r.headers.get("deviceid");
        String[] token = decode(r.param("token")).split("~");
        if (email == null || token.length != 4 || !token[0].equals(email) || !token[2].equals(deviceId)
                || !token[3].equals(r.headers.get("devicetime"))) {
            return error(400, 1080, "The request could not be verified");
        }
        Account account = accounts.get(email.toLowerCase());
        if (account == null) {
            return error(404, 40005, "No account is registered with " + email);
        }
        boolean sms = account.phoneVerified;
        String code = sendCode(sms ? account.prefix + account.mobile : account.email);
        otps.put("reset:" + account.email.toLowerCase(), code);
        return StubServer.Response.json(new JSONObject().put("data", new JSONObject()
                .put("attr", sms ? account.prefix + account.mobile : account.email)
                .put("channel", sms ? "SMS" : "EMAIL")));
    }

    /** The second step of forgot password: email~otp~new password. */
    private StubServer.Response resetPassword(StubServer.Request r) throws JSONException {
        String[] token = decode(r.param("token")).split("~", 3);
        Account account = token.length == 3 ? accounts.get(token[0].toLowerCase()) : null;
        if (account == null || !token[1].equals(otps.get("reset:" + account.email.toLowerCase()))) {
            return error(400, 1071, "The OTP entered is incorrect");
        }
        if (token[2].length() < 8) {
            return error(400, 1014, "Password length should be minimum 8 characters");
        }
        otps.remove("reset:" + account.email.toLowerCase());
        account.password = token[2];
        tokens.values().removeIf(a -> a == account);
        return session(account, newToken(account), false);
    }

    private Account create(String email, String password, String firstName, String lastName) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.email = email;
        account.password = password;
        account.firstName = firstName;
        account.lastName = lastName;
        accounts.put(email.toLowerCase(), account);
        return account;
    }

    private Account phoneOwner(String prefix, String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.mobile) && (prefix == null || prefix.equals(a.prefix))) {
                return a;
            }
        }
        return null;
    }

    private String newToken(Account account) {
        String token = String.format("%032x", new java.math.BigInteger(128, random));
        tokens.put(token, account);
        return token;
    }

    private String sendCode(String to) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        otps.put(to, code);
        return code;
    }

    /** The session as the login parser reads it; no access_token when the caller keeps its own. */
    private static StubServer.Response session(Account a, String token, boolean otp) throws JSONException {
        JSONObject info = new JSONObject()
                .put("fn", a.firstName)
                .put("ln", a.lastName)
                .put("name", (a.firstName + " " + (a.lastName == null ? "" : a.lastName)).trim())
                .put("email", a.email)
                .put("isPhNoVerified", a.phoneVerified);
        if (a.mobile != null) {
            info.put("mobile", a.mobile).put("prefix", a.prefix);
        }
        JSONObject data = new JSONObject().put("uid", a.uid).put("otp", otp).put("info", info);
        if (token != null) {
            data.put("access_token", token).put("token_type", "bearer").put("expires_in", EXPIRES_IN);
        }
        return StubServer.Response.json(new JSONObject().put("data", data));
    }

    private static StubServer.Response invalidToken() throws JSONException {
        return error(401, 40103, "The session has expired. Please log in again");
    }

    private static StubServer.Response error(int status, int code, String message) throws JSONException {
        return StubServer.Response.json(status, new JSONObject().put("errors", new JSONObject().put("code", code).put("message", message)));
    }

    private static String bearer(StubServer.Request r) {
        String header = r.headers.get("authorization");
        return blank(header) ? null : header.replaceFirst("(?i)^bearer\\s+", "").trim();
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
