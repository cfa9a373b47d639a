/*
 * Stand-in for the app's REST backend, which can't be had here: a small HTTP server answering every call of
 * api/ApiInterface.java that the app makes, under /api/, from what the app stored before (kept in memory).
 * Its only own data is the feature price list (FEATURES). The app reaches it through the system property
 * "mysociety.baseUrl" = "http://127.0.0.1:<port>/api/" (read by api/ApiClient.java).
 * Run it alone (after `mvn compile`): java -cp target/classes:<gson jar> backend.BackendStandIn [port, default 8080]
 * In the app's JVM: BackendStandIn.start(0) starts it once on a free port and returns that port.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class BackendStandIn {

    /** The stand-in's own price list: name, price per month, details. Entry 0 is the basic plan. */
    private static final String[][] FEATURES = {
            {"Basic", "999", "Members, payments and their approval, balance, reports, notices and complaints"},
            {"Maintenance Book", "299", "Paid and unpaid flats of each month, reminders and thank-you notes"},
            {"Pay Demands", "199", "Raise a pay demand to some or all flats and follow its payment"},
            {"Phone Book", "99", "Contacts of the residents and the society committee"},
            {"Security Desk", "399", "Accounts for the security staff at the gate"},
    };
    private static final String[] CATEGORIES = {"Electricity", "Plumber", "House Keeping", "Security", "Donation", "MISC Expenses"};
    private static final String[] KEYS = {"electricity", "plumber", "house_keeping", "security", "donation", "misc"};

    private static final List<JsonObject> societies = new ArrayList<>(), users = new ArrayList<>(),
            records = new ArrayList<>(), demands = new ArrayList<>(), notices = new ArrayList<>(),
            complaints = new ArrayList<>(), notifications = new ArrayList<>();
    private static int seq;
    private static HttpServer server;

    /** An answer other than 200, thrown from a handler. */
    private static final class Answer extends RuntimeException {
        final int code;

        Answer(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static synchronized int start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/api/", BackendStandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + port + "/api/");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        int code = 200;
        JsonElement out;
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            JsonObject body = null;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod()) && !text.isBlank()) {
                JsonElement e = JsonParser.parseString(text);
                if (!e.isJsonObject()) throw new Answer(400, "a JSON object is expected");
                body = e.getAsJsonObject();
            }
            synchronized (BackendStandIn.class) {
                out = route(ex.getRequestMethod() + " " + path, q, body);
            }
        } catch (Answer a) {
            code = a.code;
            out = error(a.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            code = 400;
            out = error("bad input: " + e.getMessage());
        } catch (Exception e) {
            code = 500;
            out = error(String.valueOf(e));
        }
        try (OutputStream os = ex.getResponseBody()) {
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            os.write(bytes);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static JsonElement route(String call, Map<String, List<String>> q, JsonObject b) {
        switch (call) {
            case "GET subscriptiondetails": {
                JsonArray list = new JsonArray();
                for (String[] f : FEATURES) {
                    JsonObject o = new JsonObject();
                    o.addProperty("subscription_name", f[0]);
                    o.addProperty("subscription_price", Integer.parseInt(f[1]));
                    o.addProperty("subscription_details", f[2]);
                    list.add(o);
                }
                return obj("features", list);
            }
            case "POST newsocietysubscription": {
                String name = need(b, "society_name");
                societies.removeIf(s -> name.equals(str(s, "society_name")));
                societies.add(b);
                return ok();
            }
            case "GET getsocitiesinfo": {
                JsonArray list = new JsonArray();
                societies.forEach(list::add);
                return obj("socities", list);
            }
            case "POST user": {
                String uid = need(b, "uid"), soc = need(b, "society_name");
                users.removeIf(u -> uid.equals(str(u, "uid")) && soc.equals(str(u, "society_name")));
                b.addProperty("member_status", "un_approved");
                users.add(b);
                return ok();
            }
            case "POST deviceid":
                user(q).addProperty("device_id", need(q, "device_id"));
                return ok();
            case "GET user":
                return view(user(q));
            case "POST updateuser": {
                JsonObject u = user(need(b, "uid"), need(b, "society_name"));
                for (String k : new String[]{"full_name", "phone_number", "profession", "profile_picture_url"}) {
                    if (str(b, k) != null) u.addProperty(k, str(b, k));
                }
                return ok();
            }
            case "GET usermemberstatus": {
                JsonObject v = view(user(q)), o = new JsonObject();
                for (String k : new String[]{"uid", "society_name", "member_status"}) o.add(k, v.get(k));
                return o;
            }
            case "GET unapprovedusers": {
                String soc = need(q, "society_name");
                JsonArray list = new JsonArray();
                for (JsonObject u : users) {
                    JsonObject v = view(u);
                    if (soc.equals(str(v, "society_name")) && "un_approved".equals(str(v, "member_status"))) list.add(v);
                }
                JsonObject o = obj("data", list);
                o.addProperty("count", String.valueOf(list.size()));
                return o;
            }
            case "POST updatememberstatus":
                user(q).addProperty("member_status", need(q, "member_status"));
                return ok();
            case "GET users": {
                String soc = need(q, "society_name");
                JsonArray list = new JsonArray();
                for (JsonObject u : users) {
                    JsonObject v = view(u);
                    if (soc.equals(str(v, "society_name")) && !"rejected".equals(str(v, "member_status"))) list.add(v);
                }
                return list;
            }
            case "POST doc":
                return addRecord(b, "Cr", "under_review");
            case "POST account/doc":
                return addRecord(b, "Dr", "approved");
            case "GET docs": {
                String soc = need(q, "society_name");
                return newestFirst(records, r -> soc.equals(str(r, "society_name")));
            }
            case "GET getcurrentmonthtransactions": {
                String uid = need(q, "uid"), soc = need(q, "society_name");
                LocalDateTime now = LocalDateTime.now();
                String month = now.format(DateTimeFormatter.ofPattern("MM")), year = String.valueOf(now.getYear());
                return newestFirst(records, r -> uid.equals(str(r, "uid")) && soc.equals(str(r, "society_name"))
                        && month.equals(str(r, "month")) && year.equals(str(r, "year")));
            }
            case "POST verification/doc": {
                String id = need(b, "id"), status = need(b, "verificationStatus");
                JsonObject r = records.stream().filter(x -> id.equals(str(x, "id"))).findFirst()
                        .orElseThrow(() -> new Answer(404, "no record " + id));
                r.addProperty("verificationStatus", status);
                r.addProperty("approvedBy", orEmpty(str(b, "approvedBy")));
                r.addProperty("approvedOn", stamp("dd-MM-yyyy HH:mm"));
                String demand = str(r, "pay_raise_demand_doc_id") != null ? str(r, "pay_raise_demand_doc_id") : str(b, "pay_raise_demand_doc_id");
                if ("approved".equals(status) && demand != null) {
                    for (JsonObject d : demands) {
                        if (demand.equals(str(d, "pay_raise_demand_doc_id"))) d.addProperty("payment_status", "paid");
                    }
                }
                return ok();
            }
            case "GET underreviewdoc": {
                String soc = need(q, "society_name");
                JsonArray list = newestFirst(records, r -> soc.equals(str(r, "society_name")) && "under_review".equals(str(r, "verificationStatus")));
                JsonObject o = obj("data", list);
                o.addProperty("number", String.valueOf(list.size()));
                return o;
            }
            case "GET societyexpenditure": {
                String soc = need(q, "society_name");
                int at = monthIndex(month(q), need(q, "year"));
                long start = 0, cr = 0, dr = 0;
                JsonArray approved = new JsonArray();
                for (JsonObject r : records) {
                    if (!soc.equals(str(r, "society_name")) || !"approved".equals(str(r, "verificationStatus"))) continue;
                    int m = monthIndex(str(r, "month"), str(r, "year"));
                    long signed = "Dr".equals(str(r, "type")) ? -amount(r) : amount(r);
                    if (m < at) start += signed;
                    if (m == at) {
                        approved.add(r);
                        if (signed < 0) dr -= signed; else cr += signed;
                    }
                }
                JsonObject e = new JsonObject();
                e.addProperty("month_start_balance", String.valueOf(start));
                e.addProperty("new_payments_total", String.valueOf(cr));
                e.addProperty("net_balance", String.valueOf(start + cr - dr));
                JsonObject o = obj("expenditure", e);
                o.add("approvedPayments", approved);
                return o;
            }
            case "GET report": {
                String soc = need(q, "society_name"), month = month(q), year = need(q, "year");
                Map<String, Long> sums = new LinkedHashMap<>();
                for (String k : KEYS) sums.put(k, 0L);
                sums.put("other", 0L);
                for (JsonObject r : records) {
                    if (soc.equals(str(r, "society_name")) && "Dr".equals(str(r, "type")) && "approved".equals(str(r, "verificationStatus"))
                            && month.equals(str(r, "month")) && year.equals(str(r, "year"))) {
                        int i = List.of(CATEGORIES).indexOf(orEmpty(str(r, "category")));
                        sums.merge(i < 0 ? "other" : KEYS[i], amount(r), Long::sum);
                    }
                }
                long total = sums.values().stream().mapToLong(Long::longValue).sum();
                JsonObject o = new JsonObject();
                o.addProperty("total_expenditure", String.valueOf(total));
                sums.forEach((k, v) -> {
                    o.addProperty(k + "_total", String.valueOf(v));
                    o.addProperty(("electricity".equals(k) ? "electrcity" : k) + "_percentage",
                            v == 0 || total == 0 ? "0.0" : String.valueOf(Math.round(v * 1000.0 / total) / 10.0));
                });
                return o;
            }
            case "GET societymaintenance": {
                String soc = need(q, "society_name"), month = month(q), year = need(q, "year");
                Map<String, JsonObject> flats = new LinkedHashMap<>();
                for (JsonObject u : users) {
                    JsonObject v = view(u);
                    String flat = str(v, "flat_no");
                    if (soc.equals(str(v, "society_name")) && realFlat(flat) && !"rejected".equals(str(v, "member_status"))) {
                        flats.putIfAbsent(flat, v);
                    }
                }
                Set<String> paid = new LinkedHashSet<>();
                for (JsonObject r : records) {
                    if (soc.equals(str(r, "society_name")) && "Cr".equals(str(r, "type")) && "approved".equals(str(r, "verificationStatus"))
                            && "Maintenance".equals(str(r, "category")) && month.equals(str(r, "month")) && year.equals(str(r, "year"))
                            && flats.containsKey(str(r, "flat_no"))) {
                        paid.add(str(r, "flat_no"));
                    }
                }
                JsonArray total = new JsonArray(), paidList = new JsonArray(), unpaid = new JsonArray(), usersList = new JsonArray();
                flats.forEach((f, v) -> {
                    total.add(f);
                    (paid.contains(f) ? paidList : unpaid).add(f);
                    usersList.add(v);
                });
                JsonObject o = obj("paid", paidList);
                o.add("unpaid", unpaid);
                o.add("users", usersList);
                o.add("total", total);
                return o;
            }
            case "POST payraisedemand": {
                String soc = need(b, "society_name");
                String amount = String.valueOf(amount(b));
                Set<String> flats = new LinkedHashSet<>();
                if (b.get("flat_no") != null && b.get("flat_no").isJsonArray()) {
                    for (JsonElement e : b.getAsJsonArray("flat_no")) {
                        if (!e.isJsonNull() && realFlat(e.getAsString())) flats.add(e.getAsString());
                    }
                }
                if (flats.isEmpty()) throw new Answer(400, "no flat to raise the demand to");
                for (String f : flats) {
                    JsonObject d = stamped(new JsonObject());
                    d.addProperty("pay_raise_demand_doc_id", String.valueOf(++seq));
                    d.addProperty("society_name", soc);
                    d.addProperty("purpose", orEmpty(str(b, "purpose")));
                    d.addProperty("amount", amount);
                    d.addProperty("flat_no", f);
                    d.addProperty("date", stamp("dd-MM-yyyy"));
                    d.addProperty("payment_status", "not_paid");
                    demands.add(d);
                }
                return ok();
            }
            case "GET payraisedemand": {
                String soc = need(q, "society_name"), flat = need(q, "flat_no");
                return newestFirst(demands, d -> soc.equals(str(d, "society_name")) && flat.equals(str(d, "flat_no")));
            }
            case "POST notice":
                return addDated(notices, b);
            case "GET notice": {
                String soc = need(q, "society_name");
                return newestFirst(notices, n -> soc.equals(str(n, "society_name")));
            }
            case "POST complaint":
                return addDated(complaints, b);
            case "GET complaints": {
                String soc = need(q, "society_name");
                return newestFirst(complaints, c -> soc.equals(str(c, "society_name")));
            }
            case "GET maintenancenotification":
            case "GET thankyounotification": {
                JsonObject o = new JsonObject();
                o.addProperty("society_name", need(q, "society_name"));
                o.addProperty("month", month(q));
                o.addProperty("year", need(q, "year"));
                if (call.startsWith("GET maintenance")) {
                    JsonArray flats = new JsonArray();
                    q.getOrDefault("flat_numbers", Collections.emptyList()).forEach(flats::add);
                    o.add("flat_numbers", flats);
                }
                notifications.add(o);
                return o;
            }
            default:
                throw new Answer(404, "no endpoint " + call);
        }
    }

    /** A payment (Cr, under review) or an expense (Dr, approved at once), stamped by the server. */
    private static JsonObject addRecord(JsonObject b, String type, String status) {
        need(b, "society_name");
        b.addProperty("amount", String.valueOf(amount(b)));
        stamped(b);
        b.addProperty("id", String.valueOf(++seq));
        b.addProperty("date", stamp("dd"));
        b.addProperty("type", type);
        b.addProperty("verificationStatus", status);
        boolean done = "approved".equals(status);
        b.addProperty("approvedBy", done ? orEmpty(str(b, "role")) : "");
        b.addProperty("approvedOn", done ? stamp("dd-MM-yyyy HH:mm") : "");
        records.add(b);
        return ok();
    }

    private static JsonObject addDated(List<JsonObject> list, JsonObject b) {
        need(b, "society_name");
        stamped(b).addProperty("id", String.valueOf(++seq));
        b.addProperty("date", stamp("dd-MM-yyyy"));
        list.add(b);
        return ok();
    }

    private static JsonObject stamped(JsonObject o) {
        o.addProperty("month", stamp("MM"));
        o.addProperty("year", stamp("yyyy"));
        return o;
    }

    /** A user as the app reads it: the society's secretary (by e-mail) is "admin" and approved; never a null role or status. */
    private static JsonObject view(JsonObject u) {
        JsonObject v = u.deepCopy();
        String email = str(u, "email"), soc = str(u, "society_name");
        boolean secretary = email != null && societies.stream().anyMatch(s ->
                soc.equals(str(s, "society_name")) && email.equalsIgnoreCase(orEmpty(str(s, "secretary_email")).trim()));
        v.addProperty("role", secretary ? "admin" : orEmpty(str(u, "role")));
        if (secretary) v.addProperty("member_status", "approved");
        return v;
    }

    private static JsonObject user(Map<String, List<String>> q) {
        return user(need(q, "uid"), need(q, "society_name"));
    }

    private static JsonObject user(String uid, String soc) {
        return users.stream().filter(u -> uid.equals(str(u, "uid")) && soc.equals(str(u, "society_name"))).findFirst()
                .orElseThrow(() -> new Answer(404, "no user " + uid + " in " + soc));
    }

    private static JsonArray newestFirst(List<JsonObject> list, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (keep.test(list.get(i))) out.add(list.get(i));
        }
        return out;
    }

    private static boolean realFlat(String flat) {
        return flat != null && !flat.isBlank() && !"NA".equalsIgnoreCase(flat.trim());
    }

    /** Whole-number amount; a missing or non-numeric amount is bad input. */
    private static long amount(JsonObject o) {
        String a = str(o, "amount");
        if (a == null || a.isBlank()) throw new Answer(400, "amount is missing");
        return Math.round(Double.parseDouble(a.trim()));
    }

    /** The month as sent; records are stamped "MM", so only that form matches them. */
    private static String month(Map<String, List<String>> q) {
        return need(q, "month");
    }

    private static int monthIndex(String month, String year) {
        return Integer.parseInt(year.trim()) * 12 + Integer.parseInt(month.trim());
    }

    private static String stamp(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String need(JsonObject b, String key) {
        String v = str(b, key);
        if (v == null || v.isBlank()) throw new Answer(400, key + " is missing");
        return v;
    }

    private static String need(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        if (v == null || v.get(0).isBlank()) throw new Answer(400, key + " is missing");
        return v.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }
}
