package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.RailwayData.Row;
import stubserver.StubServer.Request;
import stubserver.StubServer.Response;

/**
 * The running-status paths of the server replacement: the running status of a train on a date, and
 * the railway enquiry pages the app scrapes (running status at a station, trains due at a station,
 * cancelled, partly cancelled, rescheduled and diverted trains; current booking at a station). All
 * are computed from {@link RailwayData}'s schedules, the current time, the delays the railway
 * reports ({@link PnrStore#setDelay}) and the exceptional trains of data/status/exceptions.csv,
 * whose day is the train's start date counted from today.
 */
final class StatusRoutes {

    static final String ENQUIRY_HOST = "enquiry.indianrail.gov.in";

    private final RailwayData data = RailwayData.get();
    private final StubServer server;
    private final List<Row> exceptions = new ArrayList<>();

    private StatusRoutes(StubServer server) {
        this.server = server;
        String[] lines = StubServer.data("status/exceptions.csv").split("\r?\n");
        String[] head = lines[0].split(",");
        for (int i = 1; i < lines.length; i++) {
            String[] cells = lines[i].split(",", -1);
            Row row = new Row();
            for (int c = 0; c < head.length; c++) {
                row.put(head[c], c < cells.length ? cells[c] : "");
            }
            exceptions.add(row);
        }
    }

    static void register(StubServer s) {
        StatusRoutes t = new StatusRoutes(s);
        s.route(null, "/api/v2/trains/status/", t::status);
        s.route(ENQUIRY_HOST, "/mntes/q", t::enquiry);
        s.route("www.indianrail.gov.in", "/cgi_bin/inet_curbkg.cgi", t::currentBooking);
    }

    /** A train's run from its first station on a start date: each stop's times as run, and where it is now. */
    private final class Run {
        final String train;
        final Date start;
        final List<Row> stops;
        final Row exception;
        final int delay;
        final Date[] arrive;
        final Date[] depart;
        /** The last stop reached, -1 before the start. */
        int current = -1;

        Run(String train, Date start) {
            this.train = train;
            this.start = start;
            this.stops = data.schedules.get(train);
            this.exception = exception(train, start);
            int late = PnrStore.of(server).delay(train, format(start, "ddMMyyyy"));
            this.delay = late + (exception != null && "R".equals(exception.s("type")) ? exception.i("minutes") : 0);
            arrive = new Date[stops.size()];
            depart = new Date[stops.size()];
            Date now = new Date();
            for (int i = 0; i < stops.size(); i++) {
                Row stop = stops.get(i);
                String a = stop.s("arrive").isEmpty() ? stop.s("depart") : stop.s("arrive");
                String d = stop.s("depart").isEmpty() ? stop.s("arrive") : stop.s("depart");
                arrive[i] = minutes(PnrStore.at(start, stop.i("day"), a), i == 0 ? 0 : delay);
                depart[i] = minutes(PnrStore.at(start, stop.i("day"), d), delay);
                if (!cancelled() && !arrive[i].after(now)) {
                    current = i;
                }
            }
        }

        boolean cancelled() {
            return exception != null && "C".equals(exception.s("type"));
        }

        int index(String station) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).s("station").equalsIgnoreCase(station)) {
                    return i;
                }
            }
            return -1;
        }

        boolean departed(int i) {
            return i < current || (i == current && !depart[i].after(new Date()) && i < stops.size() - 1);
        }
    }

    /** The exceptional entry for a train's run on a start date, or null. */
    private Row exception(String train, Date start) {
        Date today = PnrStore.at(new Date(), 1, "00:00");
        for (Row e : exceptions) {
            if (e.s("train").equals(train) && format(RailwayData.addDays(today, e.i("day")), "ddMMyyyy").equals(format(start, "ddMMyyyy"))) {
                return e;
            }
        }
        return null;
    }

    // The running status of a train that left its first station on a date ("ddMMyyyy").

    private Response status(Request r) throws Exception {
        String train = r.path.substring("/api/v2/trains/status/".length());
        if (!data.trains.containsKey(train) || r.param("date") == null) {
            return Response.json(404, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 404).put("message", "Train not found"))));
        }
        Date start = TrainRoutes.parseDate(r.param("date"));
        if (!data.runsFromOrigin(train, start)) {
            return Response.json(new JSONObject().put("data", new JSONObject().put("trainDataFound", "trainNotRunning")));
        }
        Run run = new Run(train, start);
        JSONObject status = new JSONObject().put("trainDataFound", "trainRunningDataFound")
                .put("startDate", format(start, "dd MMM yyyy"))
                .put("departed", run.departed(0)).put("terminated", run.current == run.stops.size() - 1)
                .put("curStn", run.stops.get(Math.max(run.current, 0)).s("station"))
                .put("totalLateMins", run.departed(0) ? run.delay : 0)
                .put("lastUpdated", format(new Date(), "dd MMM yyyy HH:mm"))
                .put("totalJourney", run.stops.get(run.stops.size() - 1).s("distance") + " km")
                .put("isRunningDataAvailable", true).put("idMsg", 0);
        if (run.exception != null && !"R".equals(run.exception.s("type"))) {
            boolean all = run.cancelled();
            status.put("idMsg", "D".equals(run.exception.s("type")) ? 2 : 1)
                    .put("cncldFrmStn", all ? run.stops.get(0).s("station") : run.exception.s("from"))
                    .put("cncldToStn", all ? run.stops.get(run.stops.size() - 1).s("station") : run.exception.s("to"));
        }
        JSONArray stations = new JSONArray();
        for (int i = 0; i < run.stops.size(); i++) {
            Row stop = run.stops.get(i);
            Date schArrive = minutes(run.arrive[i], i == 0 ? 0 : -run.delay);
            Date schDepart = minutes(run.depart[i], -run.delay);
            stations.put(new JSONObject().put("stnCode", stop.s("station")).put("stnName", data.stations.get(stop.s("station")).s("name"))
                    .put("schArrTime", format(schArrive, "HH:mm")).put("schDepTime", format(schDepart, "HH:mm"))
                    .put("schDayCnt", stop.i("day") - 1).put("dayCnt", days(start, run.arrive[i]))
                    .put("actArr", format(run.arrive[i], "HH:mm")).put("actDep", format(run.depart[i], "HH:mm"))
                    .put("actArrDate", format(run.arrive[i], "dd MMM yyyy")).put("actDepDate", format(run.depart[i], "dd MMM yyyy"))
                    .put("delayArr", i == 0 ? 0 : run.delay).put("delayDep", run.delay)
                    .put("arr", i <= run.current).put("dep", run.departed(i)).put("travelled", i <= run.current)
                    .put("distance", stop.i("distance")).put("pfNo", stop.i("platform"))
                    .put("haltMins", (run.depart[i].getTime() - run.arrive[i].getTime()) / 60000)
                    .put("journeyDate", format(start, "dd MMM yyyy")).put("stoppingStn", true)
                    .put("dvrtdStn", run.exception != null && "D".equals(run.exception.s("type")) && between(run, i)));
        }
        return Response.json(new JSONObject().put("data", status.put("trainStations", stations)));
    }

    private boolean between(Run run, int i) {
        return i > run.index(run.exception.s("from")) && i < run.index(run.exception.s("to"));
    }

    // The enquiry pages, by their "opt": running status at a station, trains at a station, exceptional trains.

    private Response enquiry(Request r) throws Exception {
        String opt = r.param("opt") == null ? "" : r.param("opt");
        if ("TrainRunning".equals(opt)) {
            return runningAtStation(r);
        } else if ("LiveStation".equals(opt)) {
            return liveStation(r);
        } else if ("ExcpTrains".equals(opt) || "excep".equals(r.param("subOpt"))) {
            return exceptional(r.param("excpType"), parse(r.param("excpDate"), "dd-MMM-yyyy"));
        }
        return null;
    }

    /** The running status of a train at one station, for its date there ("dd-MMM-yyyy"), as a table of labelled rows. */
    private Response runningAtStation(Request r) throws Exception {
        String train = r.param("trainNo");
        String station = r.param("jStation") == null ? "" : r.param("jStation").replace("#false", "");
        Date date = parse(r.param("jDate"), "dd-MMM-yyyy");
        Row stop = train == null ? null : data.stop(train, station);
        if (stop == null || date == null || !data.runsFromOrigin(train, data.originDate(stop, date))) {
            return Response.html("<html><body><p>Train does not run through this station on this date.</p></body></html>");
        }
        Run run = new Run(train, data.originDate(stop, date));
        int i = run.index(station);
        boolean first = i == 0;
        boolean last = i == run.stops.size() - 1;
        StringBuilder html = new StringBuilder("<html><body><table id=\"ResTab\">");
        row(html, "Train Name", "<b>" + train + " " + data.trains.get(train).s("name") + "</b>");
        row(html, "Journey Station", data.stations.get(stop.s("station")).s("name"));
        row(html, "Journey Date", format(date, "dd-MMM-yyyy"));
        if (!first) {
            row(html, "Scheduled Arrival", format(minutes(run.arrive[i], -run.delay), "HH:mm, dd-MMM"));
            if (i <= run.current) {
                row(html, "Actual Arrival", format(run.arrive[i], "HH:mm, dd-MMM"));
            } else {
                row(html, "Expected Arrival", "<b>" + format(run.arrive[i], "HH:mm, dd-MMM") + "*</b>");
            }
            row(html, "Delay Arrival", late(run.cancelled() ? 0 : run.delay));
        }
        if (!last) {
            row(html, "Scheduled Departure", format(minutes(run.depart[i], -run.delay), "HH:mm, dd-MMM"));
            if (run.departed(i)) {
                row(html, "Actual Departure", format(run.depart[i], "HH:mm, dd-MMM"));
            } else {
                row(html, "Expected Departure", "<b>" + format(run.depart[i], "HH:mm, dd-MMM") + "*</b>");
            }
            row(html, "Delay Departure", late(run.cancelled() ? 0 : run.delay));
        }
        row(html, "Exp. Platform No.", stop.s("platform"));
        String location = run.cancelled() ? "Train is cancelled"
                : run.current < 0 ? "Yet to start from " + data.stations.get(run.stops.get(0).s("station")).s("name")
                : (run.departed(run.current) ? "Departed from " : "Arrived at ") + data.stations.get(run.stops.get(run.current).s("station")).s("name");
        row(html, "Last Location", location);
        if (run.current + 1 < run.stops.size()) {
            row(html, "Next Stoppage Station", data.stations.get(run.stops.get(run.current + 1).s("station")).s("name"));
        }
        html.append("</table><font><i>Updated on :</i> ").append(format(new Date(), "dd-MMM-yyyy HH:mm")).append(".</font></body></html>");
        return Response.html(html.toString());
    }

    private static void row(StringBuilder html, String label, String value) {
        html.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>");
    }

    private static String late(int minutes) {
        return minutes <= 0 ? "RIGHT TIME" : String.format("%02d:%02d Hrs.", minutes / 60, minutes % 60);
    }

    /**
     * The trains due at a station ("Name- CODE") in the next nHr hours, optionally only those going on
     * to another station: the runs that started in the last three days or start today.
     */
    private Response liveStation(Request r) throws Exception {
        String station = code(r.param("jFromStationInput"));
        String to = code(r.param("jToStationInput"));
        int hours = r.param("nHr") == null ? 4 : Integer.parseInt(r.param("nHr"));
        Row st = data.stations.get(station);
        StringBuilder html = new StringBuilder("<html><body><table class=\"tableBorder300\"><thead><tr><td>");
        if (st == null) {
            html.append("Station not found.</td></tr></thead><tbody><tr><td>-</td></tr></tbody></table>");
            return Response.html(legend(html));
        }
        Date now = new Date();
        Date until = new Date(now.getTime() + hours * 3600000L);
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (String train : data.trains.keySet()) {
            Row stop = data.stop(train, station);
            if (stop == null || (!to.isEmpty() && (data.stop(train, to) == null || data.stop(train, to).i("stop") <= stop.i("stop")))) {
                continue;
            }
            for (int back = -3; back <= 0; back++) {
                Date start = RailwayData.addDays(PnrStore.at(now, 1, "00:00"), back);
                if (!data.runsFromOrigin(train, start)) {
                    continue;
                }
                Run run = new Run(train, start);
                int i = run.index(station);
                if (run.cancelled() || run.depart[i].before(now) || run.arrive[i].after(until)) {
                    continue;
                }
                boolean first = i == 0;
                boolean last = i == run.stops.size() - 1;
                String delay = run.delay <= 0 ? "RT" : String.format("%02d:%02d", run.delay / 60, run.delay % 60);
                rows.append("<tr><td>").append(train).append("[").append(run.stops.get(0).s("station")).append("-")
                        .append(run.stops.get(run.stops.size() - 1).s("station")).append("]").append(data.trains.get(train).s("name"))
                        .append("</td><td>").append(first ? "SRC" : format(minutes(run.arrive[i], -run.delay), "HH:mm, dd-MMM"))
                        .append("<br>").append(last ? "DSTN" : format(minutes(run.depart[i], -run.delay), "HH:mm, dd-MMM"))
                        .append("</td><td>").append(first ? "SRC" : format(run.arrive[i], "HH:mm, dd-MMM"))
                        .append("<br>&nbsp;<br>").append(last ? "DSTN" : format(run.depart[i], "HH:mm, dd-MMM"))
                        .append("</td><td>").append(first ? "SRC" : delay).append("<br>&nbsp;<br>").append(last ? "DSTN" : delay)
                        .append("</td><td>").append(stop.s("platform")).append("</td></tr>");
                n++;
            }
        }
        html.append(n == 0 ? "No trains are due at " : "Trains due at ").append(st.s("name")).append(" (").append(station)
                .append(") in the next ").append(hours).append(" hours").append("</td></tr></thead><tbody>")
                .append("<tr><th>Train</th><th>Scheduled</th><th>Expected</th><th>Delay</th><th>PF</th></tr>")
                .append("<tr><th>No.[From-To]Name</th><th>Arr/Dep</th><th>Arr/Dep</th><th>Arr/Dep</th><th></th></tr>")
                .append(rows).append("</tbody></table>");
        return Response.html(legend(html));
    }

    private static String legend(StringBuilder html) {
        return html.append("<table class=\"tableBorder300\"><tbody><tr><td>SRC: starts here, DSTN: ends here, RT: right time</td></tr></tbody></table></body></html>").toString();
    }

    /** "New Delhi- NDLS" or "NDLS" to "NDLS". */
    private static String code(String input) {
        if (input == null) {
            return "";
        }
        String s = input.contains("-") ? input.substring(input.lastIndexOf('-') + 1) : input;
        return s.trim().toUpperCase();
    }

    /**
     * The exceptional trains of a start date: EC fully cancelled, EPC partly cancelled, ER rescheduled,
     * ED diverted; a table of two (three for EPC and ED) heading rows, then one row a train.
     */
    private Response exceptional(String type, Date date) throws Exception {
        String want = "EC".equals(type) ? "C" : "EPC".equals(type) ? "P" : "ER".equals(type) ? "R" : "ED".equals(type) ? "D" : null;
        StringBuilder html = new StringBuilder("<html><body><table class=\"tableBorder300\"><tbody><tr><td>Exceptional Trains</td></tr></tbody></table>");
        html.append("<table class=\"tableBorder300\"><tbody><tr><th colspan=\"5\">").append(title(want)).append(date == null ? "" : " on " + format(date, "dd-MMM-yyyy"))
                .append("</th></tr><tr><th>Train</th><th>Type</th><th>Start</th>");
        html.append("R".equals(want) ? "<th>Rescheduled</th><th>By</th>" : "P".equals(want) || "D".equals(want) ? "<th>From / To</th>" : "").append("</tr>");
        if ("P".equals(want) || "D".equals(want)) {
            html.append("<tr><th colspan=\"4\">").append("D".equals(want) ? "Diverted between" : "Not running between").append("</th></tr>");
        }
        for (Row e : exceptions) {
            if (date == null || !e.s("type").equals(want)) {
                continue;
            }
            Date start = RailwayData.addDays(PnrStore.at(new Date(), 1, "00:00"), e.i("day"));
            if (!format(start, "ddMMyyyy").equals(format(date, "ddMMyyyy")) || !data.runsFromOrigin(e.s("train"), start)) {
                continue;
            }
            List<Row> stops = data.schedules.get(e.s("train"));
            Row tr = data.trains.get(e.s("train"));
            Date leaves = PnrStore.at(start, 1, stops.get(0).s("depart"));
            html.append("<tr><td><span>").append(e.s("train")).append("</span> <a>").append(tr.s("name")).append("</a> <font>")
                    .append(stops.get(0).s("station")).append(" - ").append(stops.get(stops.size() - 1).s("station")).append("</font></td><td>")
                    .append(typeName(tr.s("type"))).append("</td><td>").append(format(leaves, "HH:mm dd-MMM-yyyy")).append("</td>");
            if ("R".equals(want)) {
                html.append("<td>").append(format(minutes(leaves, e.i("minutes")), "HH:mm dd-MMM-yyyy")).append("</td><td>")
                        .append(String.format("%02d:%02d", e.i("minutes") / 60, e.i("minutes") % 60)).append("</td>");
            } else if ("P".equals(want)) {
                html.append("<td><font>").append(data.stations.get(e.s("from")).s("name")).append(" [<span>").append(e.s("from"))
                        .append("</span></font>] <font>").append(data.stations.get(e.s("to")).s("name")).append(" [<span>")
                        .append(e.s("to")).append("</span></font>]</td>");
            } else if ("D".equals(want)) {
                html.append("<td><font>").append(data.stations.get(e.s("from")).s("name")).append("</font>[<span>").append(e.s("from"))
                        .append("</span>] <font>").append(data.stations.get(e.s("to")).s("name")).append("</font>[<span>")
                        .append(e.s("to")).append("</span>]</td>");
            }
            html.append("</tr>");
        }
        return Response.html(html.append("</tbody></table></body></html>").toString());
    }

    private static String title(String type) {
        return "C".equals(type) ? "Fully Cancelled Trains" : "P".equals(type) ? "Partially Cancelled Trains"
                : "R".equals(type) ? "Rescheduled Trains" : "D".equals(type) ? "Diverted Trains" : "No such list";
    }

    private static String typeName(String type) {
        switch (type) {
            case "RAJ":
                return "RAJDHANI";
            case "SHT":
                return "SHATABDI";
            case "SF":
                return "SUPERFAST";
            default:
                return "MAIL/EXP";
        }
    }

    /**
     * Current booking at a station (the form field lccp_stncode): the trains leaving it in the next
     * 24 hours, with the seats left in each class (1A, 2A, FC, 3A, CC, SL, 2S) of the general quota;
     * NA when none are left, NE when the train has no such class.
     */
    private Response currentBooking(Request r) throws Exception {
        String station = r.param("lccp_stncode") == null ? "" : r.param("lccp_stncode").trim().toUpperCase();
        String[] classes = {"1A", "2A", "FC", "3A", "CC", "SL", "2S"};
        StringBuilder html = new StringBuilder("<html><body><table border=\"1\"><tbody><tr><th colspan=\"12\">Current Booking Availability at ")
                .append(station).append("</th></tr><tr><td>Train No.</td><td>Train Name</td><td>From</td><td>Departure</td><td>To</td>");
        for (String c : classes) {
            html.append("<td>").append(c).append("</td>");
        }
        html.append("</tr>");
        Date now = new Date();
        for (String train : data.trains.keySet()) {
            Row stop = data.stop(train, station);
            List<Row> stops = data.schedules.get(train);
            if (stop == null || stop.s("depart").isEmpty()) {
                continue;
            }
            for (int back = -2; back <= 1; back++) {
                Date start = RailwayData.addDays(PnrStore.at(now, 1, "00:00"), back);
                if (!data.runsFromOrigin(train, start)) {
                    continue;
                }
                Date leaves = PnrStore.at(start, stop.i("day"), stop.s("depart"));
                if (leaves.before(now) || leaves.getTime() > now.getTime() + 24 * 3600000L || new Run(train, start).cancelled()) {
                    continue;
                }
                html.append("<tr><td>").append(train).append("</td><td>").append(data.trains.get(train).s("name")).append("</td><td>")
                        .append(station).append("</td><td>").append(format(leaves, "HH:mm")).append("</td><td>")
                        .append(stops.get(stops.size() - 1).s("station")).append("</td>");
                List<String> has = java.util.Arrays.asList(data.trains.get(train).s("classes").split(":"));
                for (String c : classes) {
                    int free = data.free(train, c, "GN", format(start, "ddMMyyyy"));
                    html.append("<td>").append(!has.contains(c) ? "NE" : free > 0 ? String.valueOf(free) : "NA").append("</td>");
                }
                html.append("</tr>");
            }
        }
        return Response.html(html.append("</tbody></table></body></html>").toString());
    }

    // Helpers.

    private static Date minutes(Date date, int minutes) {
        return new Date(date.getTime() + minutes * 60000L);
    }

    private static int days(Date start, Date date) {
        Calendar a = Calendar.getInstance();
        a.setTime(start);
        Calendar b = Calendar.getInstance();
        b.setTime(date);
        int n = 0;
        while (a.get(Calendar.YEAR) != b.get(Calendar.YEAR) || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR)) {
            a.add(Calendar.DATE, 1);
            n++;
        }
        return n;
    }

    private static Date parse(String text, String pattern) {
        try {
            return text == null ? null : new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
