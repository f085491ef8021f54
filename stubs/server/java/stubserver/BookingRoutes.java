package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.RailwayData.Row;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The train booking paths of the server replacement (/trains/v1/booking/...): bookable
 * availability with fares and the railway's booking rules, boarding stations, and the trips a
 * signed-in user books. Seats come from {@link RailwayData}; a booked trip's PNR goes into
 * {@link PnrStore}, so PNR status sees it.
 */
public final class BookingRoutes {

    /** Minutes the railway keeps a booking session open after the pre-book. */
    static final long SESSION_MILLIS = 15 * 60_000L;
    /** The app's fee for a booking, in rupees. */
    static final int SERVICE_CHARGE = 20;
    /** Refunds up to this amount, in rupees, can be made at once (instant refund). */
    static final double INSTANT_REFUND_LIMIT = 10_000;

    /** A trip: the journey asked at pre-book and what became of it. */
    public static final class Trip {
        public final String id;
        public final String owner;
        public final String train;
        public final String from;
        public final String boarding;
        public final String to;
        public final String cls;
        public final String quota;
        /** The departure date from {@link #from}. */
        public final Date date;
        public final String loginId;
        public final List<String> passengers;
        public final int fare;
        public final long createdAt = System.currentTimeMillis();
        public String status = "PRE_BOOKED";
        /** The payment opened for the trip, null before. */
        public String paymentTransactionId;
        /** Whether the railway's booking page was submitted with the user's railway password. */
        public boolean railwaySubmitted;
        public String pnr;
        /** When the railway last refused the booking. */
        Date failedAt;
        /** How many times the booking was sent to the railway again with the payment made. */
        int rebooks;
        /** Whether the railway refused for good (after a rebook): the fare is refunded, no retry. */
        boolean refused;
        /** Whether the railway takes its time to answer for this trip (set with {@link #holdAtRailway}). */
        boolean railwayLate;
        /** Where the refund of a refused booking goes (INSTANT, IXIMONEY, SOURCE), null before the user chose. */
        public String refundMode;

        Trip(String id, String owner, String train, String from, String boarding, String to, String cls, String quota,
             Date date, String loginId, List<String> passengers, int fare) {
            this.id = id;
            this.owner = owner;
            this.train = train;
            this.from = from;
            this.boarding = boarding;
            this.to = to;
            this.cls = cls;
            this.quota = quota;
            this.date = date;
            this.loginId = loginId;
            this.passengers = passengers;
            this.fare = fare;
        }
    }

    private static final Map<StubServer, BookingRoutes> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    private final RailwayData data = RailwayData.get();
    private final Map<String, Trip> trips = new LinkedHashMap<>();
    /** Where the Aadhaar linking of each railway user id stands. */
    private final Map<String, String> aadhaarLinks = new LinkedHashMap<>();
    private int nextTrip = 4101;

    private BookingRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer s) {
        BookingRoutes routes = new BookingRoutes(s);
        synchronized (INSTANCES) {
            INSTANCES.put(s, routes);
        }
        s.route(null, "/trains/v1/booking/", routes::handle);
        s.route(null, "/trips/", routes::railwayPage);
        s.route(null, "/payments/v1/instant-refund/", routes::instantRefund);
    }

    public static BookingRoutes of(StubServer s) {
        synchronized (INSTANCES) {
            return INSTANCES.get(s);
        }
    }

    public synchronized Trip trip(String id) {
        return trips.get(id);
    }

    /** The railway answers late for this trip: its post-book stays pending while the railway has not confirmed it. */
    public synchronized void holdAtRailway(String tripId) {
        trips.get(tripId).railwayLate = true;
    }

    /** The Aadhaar linking state of a railway user id, or null. */
    public synchronized String aadhaarLink(String loginId) {
        return aadhaarLinks.get(loginId);
    }

    private synchronized Response handle(Request r) throws Exception {
        String path = r.path.substring("/trains/v1/booking/".length());
        JSONObject body = r.body == null || r.body.isEmpty() || !r.body.trim().startsWith("{") ? new JSONObject() : new JSONObject(r.body);
        switch (path) {
            case "availability":
                return availability(body);
            case "boarding-stations":
                return boardingStations(body);
            case "pre-book":
                return preBook(r, body);
            case "retry-pre-book":
                return retryPreBook(r, body);
            case "aadhaar-link":
                return aadhaarLink(body);
            case "payment-form":
                return paymentForm(r, body);
            case "post-book":
                return postBook(r, body);
            case "irctc-return":
                return railwayReturn(r);
            case "rebook":
                return rebook(r, body);
            case "transactions":
                return transactions(r);
            case "set-instant-refund":
                return setRefundMode(r, body);
            case "free-cancellation-policy":
                return Response.html("<html><body><h3>Free cancellation</h3>Cancel a ticket booked with free cancellation"
                        + " before its chart is prepared and the whole fare comes back, less the railway's clerkage."
                        + "<br/><a href=\"" + server.baseUrl() + "/pwa/close\">Done</a></body></html>");
            default:
                if (path.startsWith("transactions/")) {
                    return transaction(r, path.substring("transactions/".length()));
                }
                if (path.startsWith("status/")) {
                    return bookingStatus(r, path.substring("status/".length()));
                }
                if (path.startsWith("transaction-detail/")) {
                    return transactionDetail(r, path.substring("transaction-detail/".length()));
                }
                return path.startsWith("retry/") ? retry(r, path.substring("retry/".length())) : null;
        }
    }

    /** The fares of the owner's refused bookings whose refund the owner took to the wallet. */
    public synchronized double walletRefunds(String owner) {
        double total = 0;
        for (Trip trip : trips.values()) {
            PaymentRoutes.Transaction txn = trip.paymentTransactionId == null ? null : PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
            if (trip.owner.equals(owner) && "IXIMONEY".equals(trip.refundMode) && txn != null && txn.paid) {
                total += txn.amount;
            }
        }
        return total;
    }

    static Response data(Object data) throws JSONException {
        return Response.json(new JSONObject().put("data", data));
    }

    static Response error(int code, String message) throws JSONException {
        return Response.json(new JSONObject().put("errors", new JSONObject().put("code", code).put("message", message)));
    }

    private static String time(Date date) {
        return TrainRoutes.format(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    /** The departure of the train from a stop, for a journey leaving {@code from} on the date. */
    private Date departure(String train, String from, Date date, Row stop) {
        Date originDate = data.originDate(data.stop(train, from), date);
        return PnrStore.at(originDate, stop.i("day"), stop.s("depart"));
    }

    /** Why the journey can't be booked, or null. */
    private String check(String train, String from, String to, String cls) {
        if (!data.trains.containsKey(train)) {
            return "No train " + train;
        }
        Row a = data.stop(train, from);
        Row b = data.stop(train, to);
        if (a == null || b == null || a.i("stop") >= b.i("stop") || a.s("depart").isEmpty()) {
            return "Train " + train + " does not run from " + from + " to " + to;
        }
        if (!("|" + data.trains.get(train).s("classes").replace(':', '|') + "|").contains("|" + cls + "|")) {
            return "Class " + cls + " is not in train " + train;
        }
        return null;
    }

    private JSONObject detail(String train, String from, String to, String cls, String quota, Date date, int passengers,
                              String owner) throws JSONException {
        Row stop = data.stop(train, from);
        JSONArray availabilities = new JSONArray();
        Date day = date;
        for (int i = 0; i < 60 && availabilities.length() < 6; i++, day = RailwayData.addDays(day, 1)) {
            if (!data.runsFromOrigin(train, data.originDate(stop, day))) {
                continue;
            }
            int free = data.free(train, cls, quota, TrainRoutes.format(day, "ddMMyyyy"));
            Date departure = departure(train, from, day, stop);
            boolean open = departure.after(new Date()) && departure.getTime() - System.currentTimeMillis() < 120 * 86_400_000L;
            availabilities.put(new JSONObject().put("date", time(departure)).put("status", data.status(free, quota))
                    .put("bookable", free != Integer.MIN_VALUE && free > -200 && open)
                    .put("prediction", free == Integer.MIN_VALUE ? 0 : RailwayData.prediction(free)));
        }
        Map<String, Integer> fare = data.fare(train, cls, data.distance(train, from, to), quota);
        JSONArray displayFares = new JSONArray();
        String[][] lines = {{"baseFare", "Base fare"}, {"reservation", "Reservation charge"}, {"superfast", "Superfast charge"},
                {"tatkal", "Tatkal charge"}, {"catering", "Catering charge"}, {"gst", "GST"}};
        for (String[] line : lines) {
            if (fare.get(line[0]) > 0) {
                displayFares.put(fareLine(line[1], fare.get(line[0]) * passengers));
            }
        }
        displayFares.put(fareLine("Service charge", SERVICE_CHARGE));
        int total = fare.get("total") * passengers + SERVICE_CHARGE;
        JSONObject charges = new JSONObject().put("displayFares", displayFares)
                .put("totalFare", fareLine("Total fare", total))
                .put("displayHeader", new JSONObject().put("payCta", String.format(Locale.US, "Pay ₹%d", total)))
                .put("fareInfo", new JSONObject().put("totalFare", total).put("netAmount", total)
                        .put("jalronoServiceCharge", SERVICE_CHARGE).put("freeCancellationCharge", 0));
        boolean tatkal = "TQ".equals(quota) || "PT".equals(quota);
        JSONArray berths = new JSONArray();
        for (String berth : "1A|2A|3A|SL|3E".contains(cls) ? new String[] {"LB", "MB", "UB", "SL", "SU"} : new String[] {"WS"}) {
            berths.put(new JSONObject().put("code", berth).put("name", berth));
        }
        JSONObject config = new JSONObject().put("enabled", true).put("minPassengerAge", 5)
                .put("maxPassengers", tatkal ? 4 : 6).put("childBerthMandatory", false)
                .put("seniorCitizenApplicable", "GN".equals(quota))
                .put("foodChoiceRequired", fare.get("catering") > 0).put("bedRollChoiceRequired", false)
                .put("applicableBerthTypes", berths);
        return new JSONObject().put("reservationClass", new JSONObject().put("code", cls))
                .put("availabilities", availabilities).put("charges", charges).put("bookingConfig", config)
                .put("ixiMoneyInfo", new JSONObject().put("ixiMoney", money(0)).put("ixiMoneyMax", money(0)));
    }

    private static JSONObject money(double balance) throws JSONException {
        return new JSONObject().put("balanceUsable", balance).put("availableBalance", balance).put("defaultCheck", balance > 0);
    }

    private static JSONObject fareLine(String text, int amount) throws JSONException {
        return new JSONObject().put("text", text).put("value", String.format(Locale.US, "₹%d", amount));
    }

    private Response availability(JSONObject q) throws Exception {
        String train = q.getString("trainCode");
        String from = q.getString("srcCode");
        String to = q.getString("destCode");
        String cls = q.getString("reservationClass");
        String problem = check(train, from, to, cls);
        if (problem != null) {
            return error(400, problem);
        }
        String quota = q.optString("quota", "GN");
        JSONObject detail = detail(train, from, to, cls, quota, TrainRoutes.parseDate(q.getString("travelDate")), 1, null);
        return data(new JSONObject().put("reservationClassDetails", new JSONArray().put(detail))
                .put("bookingFormConfig", new JSONObject().put("maxPassengers", detail.getJSONObject("bookingConfig").getInt("maxPassengers"))
                        .put("travelInsuranceOffered", true)));
    }

    private Response boardingStations(JSONObject q) throws Exception {
        String train = q.getString("trainCode");
        String from = q.getString("srcCode");
        String to = q.getString("destCode");
        String problem = check(train, from, to, q.getString("reservationClass"));
        if (problem != null) {
            return error(400, problem);
        }
        Date date = TrainRoutes.parseDate(q.getString("travelDate"));
        JSONArray stations = new JSONArray();
        int last = data.stop(train, to).i("stop");
        for (Row stop : data.schedules.get(train)) {
            if (stop.i("stop") >= data.stop(train, from).i("stop") && stop.i("stop") < last && !stop.s("depart").isEmpty()) {
                stations.put(new JSONObject().put("code", stop.s("station")).put("name", data.stations.get(stop.s("station")).s("name"))
                        .put("departureDate", time(departure(train, from, date, stop))));
            }
        }
        return data(new JSONObject().put("boardingStations", stations));
    }

    private Response preBook(Request r, JSONObject q) throws Exception {
        String owner = AuthRoutes.of(server).emailOf(r);
        if (owner == null) {
            return error(401, "Please log in to book");
        }
        if (q.optString("userLoginId").isEmpty()) {
            return error(400, "Railway user id missing");
        }
        String train = q.getString("trainCode");
        String from = q.getString("srcCode");
        String to = q.getString("destCode");
        String cls = q.getString("reservationClass");
        String quota = q.getString("quota");
        String problem = check(train, from, to, cls);
        if (problem != null) {
            return error(400, problem);
        }
        Date date = TrainRoutes.parseDate(q.getString("travelDate"));
        JSONArray pax = q.getJSONObject("travellers").getJSONArray("passengers");
        JSONObject detail = detail(train, from, to, cls, quota, date, Math.max(1, pax.length()), owner);
        int max = detail.getJSONObject("bookingConfig").getInt("maxPassengers");
        if (pax.length() == 0 || pax.length() > max) {
            return error(400, "A ticket takes 1 to " + max + " passengers");
        }
        JSONObject first = detail.getJSONArray("availabilities").optJSONObject(0);
        if (first == null || !first.getBoolean("bookable") || !first.getString("date").startsWith(TrainRoutes.format(date, "yyyy-MM-dd"))) {
            return error(400, "Class " + cls + " can't be booked on " + TrainRoutes.format(date, "dd MMM yyyy"));
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pax.length(); i++) {
            names.add(pax.getJSONObject(i).getString("name"));
        }
        String boarding = q.optString("boardingStation", from);
        if (data.stop(train, boarding) == null) {
            boarding = from;
        }
        String id = "TRIP" + nextTrip++;
        int total = detail.getJSONObject("charges").getJSONObject("fareInfo").getInt("totalFare");
        trips.put(id, new Trip(id, owner, train, from, boarding, to, cls, quota, date, q.getString("userLoginId"), names, total));
        return data(new JSONObject().put("action", "BOOKING_PAY_NOW").put("tripId", id)
                .put("irctcSessionTimeoutInMillis", SESSION_MILLIS).put("availability", detail));
    }

    /** Opens the payment of a pre-booked trip of the caller: the fare less the Jalrono money used, at the gateway. */
    private Response paymentForm(Request r, JSONObject q) throws Exception {
        String owner = AuthRoutes.of(server).emailOf(r);
        Trip trip = trips.get(q.optString("tripId"));
        if (owner == null || trip == null || !trip.owner.equals(owner)) {
            return error(404, "No trip " + q.optString("tripId"));
        }
        if (System.currentTimeMillis() - trip.createdAt > SESSION_MILLIS) {
            return error(410, "The booking session has expired");
        }
        double amount = trip.fare - q.optLong("jalronoMoneyUsed") - q.optLong("jalronoMoneyMaxUsed");
        String gateway = amount <= 0 ? "JALRONO_MONEY" : "JUSPAY";
        String txnId = PaymentRoutes.of(server).createTransaction(Math.max(0, amount), trip.id, owner, owner, null);
        trip.status = "PAYMENT_STARTED";
        trip.paymentTransactionId = txnId;
        return data(new JSONObject().put("paymentTransactionId", txnId).put("gateway", gateway)
                .put("gatewayData", new JSONObject().put("form", new JSONObject().put("txnid", txnId)))
                .put("fallbackUrl", server.baseUrl() + "/payments/v1/options/" + txnId));
    }

    private Response aadhaarLink(JSONObject q) throws Exception {
        String loginId = q.optString("loginId");
        if (loginId.isEmpty()) {
            return error(400, "Railway user id missing");
        }
        aadhaarLinks.put(loginId, q.optString("status", "REQUESTED"));
        return data(new JSONObject().put("message", "Aadhaar linking of " + loginId + " is " + aadhaarLinks.get(loginId).toLowerCase(Locale.US)));
    }

    /** A new booking session for a pre-booked trip whose session ran out: its journey's seats and fare now. */
    private Response retryPreBook(Request r, JSONObject q) throws Exception {
        String owner = AuthRoutes.of(server).emailOf(r);
        Trip trip = trips.get(q.optString("tripId"));
        if (trip == null || !trip.owner.equals(owner)) {
            return error(404, "No trip " + q.optString("tripId"));
        }
        if (!"PRE_BOOKED".equals(trip.status)) {
            return error(400, "Trip " + trip.id + " is " + trip.status.toLowerCase(Locale.US));
        }
        JSONObject detail = detail(trip.train, trip.from, trip.to, trip.cls, trip.quota, trip.date, trip.passengers.size(), owner);
        return data(new JSONObject().put("action", "BOOKING_PAY_NOW").put("tripId", trip.id)
                .put("irctcSessionTimeoutInMillis", SESSION_MILLIS).put("availability", detail));
    }

    /**
     * The railway's booking page for a paid trip (where a payment's success leads): the journey and a
     * form for the railway password, sent to the booking server's return address.
     */
    private synchronized Response railwayPage(Request r) throws Exception {
        Trip trip = trips.get(r.path.substring("/trips/".length()));
        if (trip == null) {
            return new Response(404, "text/html", "<html><body>No such trip</body></html>");
        }
        return Response.html("<html><body><h3>Train " + trip.train + " " + trip.boarding + " - " + trip.to + ", "
                + trip.cls + ", " + trip.passengers.size() + " passenger(s)</h3>"
                + "<form method=\"get\" action=\"" + server.baseUrl() + "/trains/v1/booking/irctc-return\">"
                + "<input type=\"hidden\" name=\"tripId\" value=\"" + trip.id + "\"/>"
                + "User id " + trip.loginId + "<br/><input type=\"password\" name=\"password\"/>"
                + "<input type=\"submit\" value=\"Book\"/></form></body></html>");
    }

    /** The railway page's form comes back here: with a password the railway takes the booking in. */
    private Response railwayReturn(Request r) {
        Trip trip = trips.get(r.param("tripId"));
        if (trip == null || r.param("password") == null || r.param("password").isEmpty()) {
            return Response.html("<html><body>Booking not submitted</body></html>");
        }
        trip.railwaySubmitted = true;
        return Response.html("<html><body>Booking submitted for " + trip.id + "</body></html>");
    }

    /**
     * After the railway's page: a paid trip whose booking the railway took in gets its seats and a
     * PNR (into {@link PnrStore}); with no bookable seat left it fails and can be retried.
     */
    private Response postBook(Request r, JSONObject q) throws Exception {
        String owner = AuthRoutes.of(server).emailOf(r);
        Trip trip = trips.get(q.optString("tripId"));
        if (owner == null || trip == null || !trip.owner.equals(owner)) {
            return error(404, "No trip " + q.optString("tripId"));
        }
        PaymentRoutes.Transaction txn = trip.paymentTransactionId == null ? null
                : PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
        JSONObject answer = new JSONObject().put("tripId", trip.id);
        if (trip.pnr == null && (txn == null || !txn.paid)) {
            answer.put("bookingStatus", "PAYMENT_FAILURE").put("irctcErrorMessage", "The payment for " + trip.id + " was not received");
        } else if (trip.pnr == null && trip.refused) {
            answer.put("bookingStatus", "PAYMENT_SUCCESS_BOOKING_FAILURE").put("irctcErrorMessage", "No seats left in " + trip.cls);
        } else if (trip.pnr == null && !trip.railwaySubmitted) {
            answer.put("bookingStatus", "NO_RESPONSE").put("irctcErrorMessage", "The railway has not confirmed the booking yet");
        } else if (trip.pnr == null && trip.railwayLate) {
            answer.put("bookingStatus", "PAYMENT_SUCCESS_BOOKING_PENDING")
                    .put("irctcErrorMessage", "The railway has not confirmed the booking yet")
                    .put("refundResponse", new JSONObject()
                            .put("refundData", new JSONObject().put("title", "Booking pending at the railway")
                                    .put("description", "Paid " + txn.amount + ". If the railway does not confirm the ticket,"
                                            + " the fare is refunded."))
                            .put("infoLinkData", new JSONObject().put("text", "See the transaction")));
        } else if (trip.pnr == null) {
            String day = TrainRoutes.format(trip.date, "ddMMyyyy");
            int free = data.free(trip.train, trip.cls, trip.quota, day);
            if ((free == Integer.MIN_VALUE || free - trip.passengers.size() < -200) && trip.rebooks > 0) {
                // Refused again after a rebook: for good; the fare is refunded.
                trip.status = "BOOKING_FAILED";
                trip.failedAt = new Date();
                trip.refused = true;
                answer.put("bookingStatus", "PAYMENT_SUCCESS_BOOKING_FAILURE").put("irctcErrorMessage", "No seats left in " + trip.cls);
            } else if (free == Integer.MIN_VALUE || free - trip.passengers.size() < -200) {
                trip.status = "BOOKING_FAILED";
                trip.failedAt = new Date();
                trip.railwaySubmitted = false;
                answer.put("bookingStatus", "MANUAL_BOOKING_FAILED").put("irctcErrorMessage", "No seats left in " + trip.cls)
                        .put("retryResponse", new JSONObject().put("displayData", new JSONObject()
                                .put("title", "Booking failed at the railway").put("subtitle", "Retry with the payment made")));
            } else {
                data.book(trip.train, trip.cls, trip.quota, day, trip.passengers.size());
                trip.pnr = PnrStore.of(server).add(trip.train, trip.from, trip.boarding, trip.to, trip.cls, trip.quota,
                        departure(trip.train, trip.from, trip.date, data.stop(trip.train, trip.boarding)), trip.passengers, owner).pnr;
                trip.status = "BOOKED";
            }
        }
        if (trip.pnr != null) {
            answer.put("bookingStatus", "BOOKING_SUCCESS").put("pnr", trip.pnr);
        }
        return data(answer);
    }

    /**
     * A new booking session for a paid trip whose booking failed at the railway: the payment is reused.
     * A trip whose payment failed is paid again, in what is left of its booking session.
     */
    private Response retry(Request r, String tripId) throws Exception {
        Trip trip = trips.get(tripId);
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r))) {
            return error(404, "No trip " + tripId);
        }
        PaymentRoutes.Transaction payment = trip.paymentTransactionId == null ? null
                : PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
        if ("PAYMENT_STARTED".equals(trip.status) && payment != null && !payment.paid) {
            long left = SESSION_MILLIS - (System.currentTimeMillis() - trip.createdAt);
            if (left <= 0) {
                return error(410, "The booking session has expired");
            }
            return data(new JSONObject().put("action", "BOOKING_PAY_NOW").put("tripId", trip.id)
                    .put("irctcSessionTimeoutInMillis", left).put("availability",
                            detail(trip.train, trip.from, trip.to, trip.cls, trip.quota, trip.date, trip.passengers.size(), trip.owner)));
        }
        if (!"BOOKING_FAILED".equals(trip.status) || trip.refused) {
            return error(400, "Trip " + trip.id + " is " + trip.status.toLowerCase(Locale.US));
        }
        trip.status = "REBOOKING";
        JSONObject detail = detail(trip.train, trip.from, trip.to, trip.cls, trip.quota, trip.date, trip.passengers.size(), trip.owner);
        detail.getJSONObject("charges").put("displayHeader", new JSONObject().put("payCta", "Book with the payment made"));
        return data(new JSONObject().put("action", "REUSE_PAYMENT").put("tripId", trip.id)
                .put("irctcSessionTimeoutInMillis", SESSION_MILLIS).put("availability", detail));
    }

    /** The railway's booking page again for a retried trip, with the payment already made. */
    private Response rebook(Request r, JSONObject q) throws Exception {
        Trip trip = trips.get(q.optString("tripId"));
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r))) {
            return error(404, "No trip " + q.optString("tripId"));
        }
        if (!"REBOOKING".equals(trip.status)) {
            return error(400, "Trip " + trip.id + " is " + trip.status.toLowerCase(Locale.US));
        }
        trip.status = "PAYMENT_STARTED";
        trip.rebooks++;
        return data(new JSONObject().put("paymentTransactionId", trip.paymentTransactionId)
                .put("url", server.baseUrl() + "/trips/" + trip.id));
    }

    /** The payment transaction of a trip of the caller, with its booking: where it stands. */
    private Response transaction(Request r, String tripId) throws Exception {
        Trip trip = trips.get(tripId);
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r)) || trip.paymentTransactionId == null) {
            return error(404, "No payment for trip " + tripId);
        }
        PaymentRoutes.Transaction txn = PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
        JSONObject booking = new JSONObject()
                .put("transactionStatus", status(trip, txn))
                .put("route", new JSONObject().put("origin", trip.boarding).put("destination", trip.to))
                .put("fareInfo", new JSONObject().put("totalFare", new JSONObject().put("value", txn.amount)))
                .put("affiliateOrderId", txn.id).put("transactionDate", time(new Date(trip.createdAt)))
                .put("trainNumber", trip.train).put("trainName", data.trains.get(trip.train).s("name")).put("pnr", trip.pnr);
        return data(new JSONObject().put("transactionId", txn.id).put("bookingTransactions", new JSONArray().put(booking))
                .put("statusCheckAvailable", !txn.paid));
    }

    /** Where a trip and its payment stand, with the title and message shown for it. */
    private static JSONObject status(Trip trip, PaymentRoutes.Transaction txn) throws JSONException {
        String[] status;
        if ("BOOKED".equals(trip.status)) {
            status = new String[] {"BOOKING_SUCCESS", "Booked", "PNR " + trip.pnr};
        } else if ("BOOKING_FAILED".equals(trip.status)) {
            status = new String[] {"PAYMENT_SUCCESS_BOOKING_FAILURE", "Booking failed", "The railway did not book the ticket; the fare is refunded"};
        } else if (txn.paid) {
            status = new String[] {"PAYMENT_SUCCESS_BOOKING_PENDING", "Booking pending", "Paid; the railway has not booked the ticket yet"};
        } else {
            status = new String[] {"PAYMENT_PENDING", "Payment pending", "The payment has not been received"};
        }
        return new JSONObject().put("status", status[0]).put("title", status[1]).put("message", status[2]);
    }

    /** The caller's trips that reached the payment, newest first. */
    private Response transactions(Request r) throws Exception {
        String owner = AuthRoutes.of(server).emailOf(r);
        if (owner == null) {
            return error(401, "Not logged in");
        }
        JSONArray list = new JSONArray();
        List<Trip> newestFirst = new ArrayList<>(trips.values());
        Collections.reverse(newestFirst);
        for (Trip trip : newestFirst) {
            if (trip.owner.equals(owner) && trip.paymentTransactionId != null) {
                PaymentRoutes.Transaction txn = PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
                list.put(new JSONObject().put("tripId", trip.id).put("transactionId", txn.id).put("paymentTransactionId", txn.id)
                        .put("trainCode", trip.train).put("trainName", data.trains.get(trip.train).s("name"))
                        .put("fromStationCode", trip.boarding).put("toStationCode", trip.to)
                        .put("creationDate", time(new Date(trip.createdAt))).put("status", status(trip, txn))
                        .put("totalFare", txn.amount).put("pnrNumber", trip.pnr).put("irctcUserId", trip.loginId));
            }
        }
        return data(list);
    }

    /** A payment transaction's refunds: the fare of a trip the railway refused, while it is not booked again. */
    private Response transactionDetail(Request r, String txnId) throws Exception {
        PaymentRoutes.Transaction txn = PaymentRoutes.of(server).transaction(txnId);
        Trip trip = txn == null ? null : trips.get(txn.tripId);
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r))) {
            return error(404, "No transaction " + txnId);
        }
        JSONArray refunds = new JSONArray();
        if (txn.paid && "BOOKING_FAILED".equals(trip.status)) {
            String refund = "INSTANT".equals(trip.refundMode) ? "Refunded instantly"
                    : "IXIMONEY".equals(trip.refundMode) ? "Refunded to the wallet" : "Refund initiated";
            refunds.put(new JSONObject().put("refundDate", time(trip.failedAt)).put("amount", txn.amount)
                    .put("status", refund).put("arn", ""));
        }
        return data(new JSONObject().put("paymentInfo", new JSONObject().put("refunds", refunds)));
    }

    /** The caller's trip as the booking status pages show it: its status, messages and the post-book's details. */
    private Response bookingStatus(Request r, String tripId) throws Exception {
        Trip trip = trips.get(tripId);
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r)) || trip.paymentTransactionId == null) {
            return error(404, "No payment for trip " + tripId);
        }
        JSONObject status = status(trip, PaymentRoutes.of(server).transaction(trip.paymentTransactionId));
        String name = "PAYMENT_PENDING".equals(status.getString("status")) ? "PAYMENT_FAILURE" : status.getString("status");
        return data(new JSONObject().put("tripId", trip.id).put("status", name).put("type", "BOOKING")
                .put("refundFailed", false)
                .put("retryMessages", new JSONObject().put("title", status.getString("title")).put("subtitle", status.getString("message")))
                .put("errorDetails", new JSONObject().put("tripId", trip.id).put("bookingStatus", name).put("pnr", trip.pnr)));
    }

    /** Whether a payment's refund can be made at once: a refused booking's fare, up to the limit, not yet sent back. */
    private synchronized Response instantRefund(Request r) throws Exception {
        PaymentRoutes.Transaction txn = PaymentRoutes.of(server).transaction(r.path.substring("/payments/v1/instant-refund/".length()));
        Trip trip = txn == null ? null : trips.get(txn.tripId);
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r))) {
            return error(404, "No transaction");
        }
        boolean refundable = txn.paid && trip.refused && trip.refundMode == null;
        boolean eligible = refundable && txn.amount <= INSTANT_REFUND_LIMIT;
        return data(new JSONObject().put("eligible", eligible).put("amount", refundable ? txn.amount : 0)
                .put("message", eligible ? "The fare goes back at once" : refundable ? "Instant refunds go up to " + INSTANT_REFUND_LIMIT
                        : "Nothing to refund"));
    }

    /** The user's choice of where a refused booking's fare goes back; instant only where it is eligible. */
    private Response setRefundMode(Request r, JSONObject q) throws Exception {
        Trip trip = trips.get(q.optString("tripId"));
        if (trip == null || !trip.owner.equals(AuthRoutes.of(server).emailOf(r))) {
            return error(404, "No trip " + q.optString("tripId"));
        }
        PaymentRoutes.Transaction txn = PaymentRoutes.of(server).transaction(trip.paymentTransactionId);
        if (!trip.refused || !txn.paid) {
            return error(400, "Trip " + trip.id + " has no refund");
        }
        if (trip.refundMode != null) {
            return error(400, "The refund of trip " + trip.id + " is already on its way");
        }
        boolean instant = q.optBoolean("optedForInstantRefund");
        if (instant && txn.amount > INSTANT_REFUND_LIMIT) {
            return error(400, "Instant refunds go up to " + INSTANT_REFUND_LIMIT);
        }
        trip.refundMode = instant ? "INSTANT" : q.optBoolean("optedForIximoneyRefund") ? "IXIMONEY" : "SOURCE";
        return data(new JSONObject().put("success", true));
    }
}
