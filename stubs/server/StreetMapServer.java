// Stand-in for the app's server (path StreetMap/), on the JDK's own HTTP server, on 127.0.0.1.
// Run it alone with:  java stubs/server/StreetMapServer.java [port]   (port 8081 when not given)
// It makes and keeps the SMS codes, the sessions, the membership end per phone and the orders.
// Orders stay unpaid: only markPaid, a Java call for tests, marks one paid; no route does.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Serves every request under the object's lock, so no two requests ever touch the maps or
 * failStatus at once, and markPaid and failNext share that lock. handle reads the form body first;
 * if failNext set a status, that status goes out alone on this one reply and is then cleared.
 * Otherwise it checks Sign against the MD5 of DeviceId and PhoneNum joined in key order, and
 * answer gets the route, which is the last path segment. Each such reply is HTTP 200 with JSON,
 * either {"code":0,"ret":{...}} or {"code":n,"msg":...}. A login needs requestCode before
 * requestLogin for the same phone. checkOrder credits membership only after markPaid, and once per
 * order, counting from now or from the current end if that is later; a quarter plan adds 90*86400
 * = 7776000 seconds.
 */
public class StreetMapServer {
    /** Plan prices in cents: "0" month, "1" long (a year), "2" quarter. */
    public static final int[] PRICES = {1800, 9800, 4500};
    private static final int[] PLAN_DAYS = {30, 365, 90};

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> vipTimes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int failStatus;

    private static class Order {
        final String phone;
        final int plan;
        boolean paid;
        boolean credited;

        Order(String phone, int plan) {
            this.phone = phone;
            this.plan = plan;
        }
    }

    public StreetMapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/StreetMap/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** What a payment provider would tell the real server; for tests only. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** Makes the next reply an HTTP error with this status and no body; for tests only. */
    public synchronized void failNext(int status) {
        failStatus = status;
    }

    public static void main(String[] args) throws IOException {
        StreetMapServer server = new StreetMapServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("StreetMap server stand-in on http://127.0.0.1:" + server.port() + "/StreetMap/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange.getRequestBody());
        if (failStatus != 0) {
            exchange.sendResponseHeaders(failStatus, -1);
            exchange.close();
            failStatus = 0;
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String route = path.substring(path.lastIndexOf('/') + 1);
        String phone = form.getOrDefault("PhoneNum", "");
        Map<String, String> signed = new TreeMap<>();
        signed.put("DeviceId", form.get("DeviceId"));
        signed.put("PhoneNum", phone);
        String reply;
        if (!md5(join(signed)).equals(form.get("Sign"))) {
            reply = error(2, "bad sign");
        } else {
            reply = answer(route, phone, form);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String route, String phone, Map<String, String> form) {
        switch (route) {
            case "checkSession": {
                String session = form.getOrDefault("Session", "");
                Map<String, Object> ret;
                if (session.isEmpty()) {
                    ret = login("", "", 0);
                } else if (session.equals(sessions.get(phone))) {
                    ret = login(phone, session, vipTimes.getOrDefault(phone, 0));
                } else {
                    return error(3, "session expired");
                }
                Map<String, Object> prices = new LinkedHashMap<>();
                for (int i = 0; i < PRICES.length; i++) {
                    prices.put(String.valueOf(i), PRICES[i]);
                }
                ret.put("GoodsPrice", prices);
                return ok(ret);
            }
            case "requestCode": {
                String code = String.format("%04d", random.nextInt(10000));
                codes.put(phone, code);
                System.out.println("SMS code for " + phone + ": " + code);
                Map<String, Object> ret = new LinkedHashMap<>();
                ret.put("VerifyCode", code);
                return ok(ret);
            }
            case "requestLogin": {
                String code = codes.get(phone);
                if (code == null || !code.equals(form.get("VerifyCode"))) {
                    return error(4, "wrong code");
                }
                String session = UUID.randomUUID().toString();
                sessions.put(phone, session);
                return ok(login(phone, session, vipTimes.getOrDefault(phone, 0)));
            }
            case "requestOrder": {
                int plan = plan(form.get("PriceType"));
                if (plan < 0) {
                    return error(5, "unknown plan");
                }
                String orderId = UUID.randomUUID().toString().replace("-", "");
                orders.put(orderId, new Order(phone, plan));
                Map<String, Object> ret = new LinkedHashMap<>();
                ret.put("OrderId", orderId);
                return ok(ret);
            }
            case "checkOrder": {
                Order order = orders.get(form.get("OrderId"));
                if (order == null) {
                    return error(6, "unknown order");
                }
                if (!order.paid) {
                    return error(7, "order not paid");
                }
                int now = (int) (System.currentTimeMillis() / 1000);
                if (!order.credited) {
                    order.credited = true;
                    int from = Math.max(now, vipTimes.getOrDefault(order.phone, 0));
                    vipTimes.put(order.phone, from + PLAN_DAYS[order.plan] * 24 * 3600);
                }
                String session = sessions.get(order.phone);
                if (session == null) {
                    session = UUID.randomUUID().toString();
                    sessions.put(order.phone, session);
                }
                return ok(login(order.phone, session, vipTimes.get(order.phone)));
            }
            default:
                return error(404, "unknown call");
        }
    }

    private static int plan(String priceType) {
        for (int i = 0; i < PRICES.length; i++) {
            if (String.valueOf(i).equals(priceType)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, Object> login(String phone, String session, int vipTime) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("PhoneNum", phone);
        ret.put("Session", session);
        ret.put("VipTime", vipTime);
        return ret;
    }

    private static String ok(Map<String, Object> ret) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 0);
        reply.put("ret", ret);
        return json(reply);
    }

    private static String error(int code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        return json(reply);
    }

    @SuppressWarnings("unchecked")
    private static String json(Object value) {
        if (value instanceof Number) {
            return value.toString();
        }
        if (!(value instanceof Map)) {
            return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(json(entry.getKey())).append(':').append(json(entry.getValue()));
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** The app's signature: key=value pairs in key order joined by &amp;, then lowercase hex MD5. */
    private static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
