// Stand-in for the app's backend, which is not here: a small HTTP server on loopback that answers
// the calls in shared/api.md from its own data (stubs/server/data.json, loaded at start) and
// changes that data for real on every POST.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final String DATA = "stubs/server/data.json";
    private static final long HOLD_MILLIS = 30 * 60 * 1000;

    private final HttpServer server;
    private final JSONObject data;

    /**
     * Loads the data file and starts serving on 127.0.0.1; port 0 picks a free port.
     */
    public ApiServer(int port, Path dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Path.of(DATA));
        System.out.println("Stand-in API server on " + api.getUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            JSONObject user = find("users", "token", query.get("token"));
            if (!path.startsWith("/api/")) {
                status = 404;
                body = "";
            } else if (user == null) {
                body = new JSONObject().put("error", "token_invalid").toString();
            } else {
                Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                params.putAll(query);
                Object reply = route(exchange.getRequestMethod(), path.substring(5).split("/"), params, user.getInt("id"));
                if (reply == null) {
                    status = 404;
                    body = new JSONObject().put("error", "not_found").toString();
                } else {
                    body = reply.toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String method, String[] p, Map<String, String> params, int user) throws JSONException {
        String call = method + " " + String.join("/", p);
        switch (call) {
            case "GET cows/market": return result(market(params));
            case "GET user/cart/total": return result(cartOf(user).size());
            case "GET user/cart": return result(new JSONObject().put("cart_items", cartItems(user)));
            case "POST user/cart/add": return addToCart(user, number(params.get("cow_id")));
            case "POST user/cart/remove": return status(removeFromCart(user, number(params.get("cow_id"))));
            case "POST user/cart/lock": return status(lockCart(user));
            case "GET user/cows/booking": return bookings(user);
            case "GET user/cows": return cows(user, "shed", false);
            case "GET user/cows/selling": return cows(user, "market", false);
            case "GET user/payment/wait": return cows(user, "booked", true);
            case "GET user/cows/selling/track": return cows(user, "sold", true);
            case "GET user/sales": return result(sales(user));
            case "GET sales": return result(sales(null));
            case "GET user/planner": return result(ofUser("planner", user, "info", "marker"));
            case "GET user/notifications": return result(notifications(user));
            case "GET activities": return result(data.getJSONArray("activities"));
            case "GET events": return result(data.getJSONArray("events"));
            case "GET careers": return result(data.getJSONArray("careers"));
            default: break;
        }
        if (p.length == 2 && p[0].equals("sales") && method.equals("GET")) {
            return sale(number(p[1]));
        }
        if (p.length == 3 && p[0].equals("sales") && p[2].equals("lock") && method.equals("POST")) {
            return status(lockSale(user, number(p[1])));
        }
        if (p.length == 4 && call.startsWith("GET user/bank/account/")) {
            JSONObject account = find("accounts", "id", p[3]);
            if (account == null) {
                return null;
            }
            JSONObject out = new JSONObject().put("fullname", account.getString("fullname"))
                    .put("number", account.getString("number"))
                    .put("bank", new JSONObject().put("name", account.getString("bank")));
            return new JSONObject().put("account", out).put("buyer_id", user);
        }
        return null;
    }

    // Market cows: posted by anyone or by "gomu"/"seller", price and weight within the bounds, newest first
    private JSONArray market(Map<String, String> params) throws JSONException {
        String postedBy = params.getOrDefault("postedby", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject cow : each("cows")) {
            double weight = cow.isNull("current_weight") ? 0 : Double.parseDouble(cow.getString("current_weight"));
            if (cow.getString("state").equals("market")
                    && (postedBy.isEmpty() || cow.getString("from").equals(postedBy))
                    && within(cow.getDouble("price"), params.get("minprice"), params.get("maxprice"))
                    && within(weight, params.get("minweight"), params.get("maxweight"))) {
                found.add(cow);
            }
        }
        found.sort((a, b) -> b.optString("posted_at").compareTo(a.optString("posted_at")));
        JSONArray out = new JSONArray();
        for (JSONObject cow : found) {
            out.put(wire(cow));
        }
        return out;
    }

    private JSONArray cartItems(int user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : cartOf(user)) {
            long ends = parse(item.getString("added_at")).getTime() + HOLD_MILLIS;
            out.put(new JSONObject().put("ended_at", format(new Date(ends)))
                    .put("cow", wire(find("cows", "id", item.getString("cow")))));
        }
        return out;
    }

    private JSONObject addToCart(int user, int cowId) throws JSONException {
        JSONObject cow = find("cows", "id", String.valueOf(cowId));
        String message = null;
        if (cow == null || !cow.getString("state").equals("market")) {
            message = "This cow is not on sale.";
        } else if (cow.getInt("owner") == user) {
            message = "This is your own cow.";
        } else if (cartEntry(user, cowId) != null) {
            message = "This cow is already in your cart.";
        }
        if (message != null) {
            return new JSONObject().put("status", "false").put("message", message);
        }
        data.getJSONArray("cart").put(new JSONObject().put("user", user).put("cow", cowId).put("added_at", format(new Date())));
        return status(true);
    }

    private boolean removeFromCart(int user, int cowId) throws JSONException {
        JSONObject entry = cartEntry(user, cowId);
        if (entry == null) {
            return false;
        }
        remove("cart", entry);
        return true;
    }

    // Every cow in the cart becomes booked by the user, and the cart empties
    private boolean lockCart(int user) throws JSONException {
        List<JSONObject> items = cartOf(user);
        for (JSONObject item : items) {
            JSONObject cow = find("cows", "id", item.getString("cow"));
            if (cow.getString("state").equals("market")) {
                cow.put("state", "booked").put("buyer", user);
            }
            remove("cart", item);
        }
        return !items.isEmpty();
    }

    private JSONArray bookings(int user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject cow : each("cows")) {
            if (cow.getString("state").equals("booked") && cow.optInt("buyer") == user) {
                out.put(new JSONObject().put("seller_id", String.valueOf(cow.getInt("owner"))).put("cow", wire(cow)));
            }
        }
        return out;
    }

    private JSONArray cows(int user, String state, boolean wrapped) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject cow : each("cows")) {
            if (cow.getString("state").equals(state) && cow.getInt("owner") == user) {
                out.put(wrapped ? new JSONObject().put("cow", wire(cow)) : wire(cow));
            }
        }
        return out;
    }

    // The sales locked by the buyer given, or with no buyer the sales nobody has locked
    private JSONArray sales(Integer buyer) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject sale : each("sales")) {
            boolean match = buyer == null ? sale.isNull("buyer") : sale.optInt("buyer") == buyer;
            if (match) {
                out.put(new JSONObject().put("id", sale.getInt("id")).put("title", sale.getString("title"))
                        .put("price", Double.parseDouble(sale.getString("price"))).put("picture", sale.getString("picture")));
            }
        }
        return out;
    }

    private JSONObject sale(int id) throws JSONException {
        JSONObject sale = find("sales", "id", String.valueOf(id));
        if (sale == null) {
            return null;
        }
        JSONArray cows = new JSONArray();
        JSONArray ids = sale.getJSONArray("cows");
        for (int i = 0; i < ids.length(); i++) {
            cows.put(wire(find("cows", "id", ids.getString(i))));
        }
        return result(new JSONObject().put("description", sale.getString("description")).put("price", sale.getString("price"))
                .put("ended_at", sale.getString("ended_at")).put("cows", cows));
    }

    private boolean lockSale(int user, int id) throws JSONException {
        JSONObject sale = find("sales", "id", String.valueOf(id));
        if (sale == null || !sale.isNull("buyer")) {
            return false;
        }
        sale.put("buyer", user);
        return true;
    }

    private JSONArray notifications(int user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject note : each("notifications")) {
            if (note.getInt("user") == user) {
                JSONObject cow = find("cows", "id", note.getString("cow"));
                out.put(new JSONObject().put("tag", cow.getString("tag")).put("picture", cow.getString("picture")));
            }
        }
        return out;
    }

    private JSONArray ofUser(String table, int user, String... keys) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject row : each(table)) {
            if (row.getInt("user") == user) {
                out.put(new JSONObject(row, keys));
            }
        }
        return out;
    }

    private List<JSONObject> cartOf(int user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : each("cart")) {
            if (item.getInt("user") == user) {
                out.add(item);
            }
        }
        return out;
    }

    private JSONObject cartEntry(int user, int cowId) throws JSONException {
        for (JSONObject item : cartOf(user)) {
            if (item.getInt("cow") == cowId) {
                return item;
            }
        }
        return null;
    }

    // A cow as the app reads it: without the owner, state and buyer that only the server keeps
    private static JSONObject wire(JSONObject cow) throws JSONException {
        JSONObject out = new JSONObject(cow.toString());
        out.remove("owner");
        out.remove("state");
        out.remove("buyer");
        return out;
    }

    private List<JSONObject> each(String table) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getJSONObject(i));
        }
        return out;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        for (JSONObject row : each(table)) {
            if (value != null && row.has(key) && row.getString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private void remove(String table, JSONObject row) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    private static boolean within(double value, String min, String max) {
        return (min == null || min.isEmpty() || value >= Double.parseDouble(min))
                && (max == null || max.isEmpty() || value <= Double.parseDouble(max));
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", String.valueOf(ok));
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df;
    }

    private static String format(Date date) {
        return utc().format(date);
    }

    private static Date parse(String time) {
        try {
            return utc().parse(time);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
