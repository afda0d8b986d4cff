// Stand-in for the game's backend server (it can't be reached here): a small HTTP server on this machine's loopback that
// speaks the protocol of HttpUtils/AESUtil. GET /jm.php?<AES payload> is routed on the JSON's "act" and answered in the
// same encrypted form; POSTs to /erge_api.php and /api.php carry plain JSON. Users, coins, orders and logs are kept in
// memory and answers are built from what is sent. It grants no VIP, free-ad time, redemption code or paid order by
// itself: only test code adds a code (addRedemptionCode) or marks an order paid (markOrderPaid), and the billing
// stand-in reports a purchase it answered as paid (reportPaid).
package com.catgames.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calsanex.common.net.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** One shop product. The shop list (act "ergsi") and the billing stand-in's catalogue both come from PRODUCTS. */
    public static final class Product {
        public final String productId;
        public final String name;
        public final double price;   // US dollars
        public final int status;     // product type handed to billing pay(): 1 = one-time purchase
        public final int coin;       // coins a paid order adds
        public final int vipDays;    // VIP days a paid order adds
        public final String intro;

        public Product(String productId, String name, double price, int status, int coin, int vipDays, String intro) {
            this.productId = productId;
            this.name = name;
            this.price = price;
            this.status = status;
            this.coin = coin;
            this.vipDays = vipDays;
            this.intro = intro;
        }
    }

    public static final List<Product> PRODUCTS = Collections.unmodifiableList(Arrays.asList(
            new Product("coins_100", "100 Coins", 0.99, 1, 100, 0, "100 coins\r\nfor the shop"),
            new Product("coins_1200", "1200 Coins", 9.99, 1, 1200, 0, "1200 coins\r\nbest value"),
            new Product("vip_30days", "VIP 30 days", 4.99, 1, 0, 30, "No ads\r\nfor 30 days")));

    /** Purchase tokens (or order ids) the billing stand-in reported paid; JVM-wide, as the billing stand-in holds no server. */
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    public static void reportPaid(String tokenOrOrderId) {
        PAID.add(tokenOrOrderId);
    }

    /** What the login answers carry; plain settings of this server, not grants. */
    public volatile boolean isShow = true;
    public final JSONArray isShowTypes = JSON.parseArray("[1,1,1,0,2,1,0]");
    public final JSONObject cfg = JSON.parseObject("{\"dc_mydata_version\":1}");

    private final HttpServer server;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, int[]> codes = new ConcurrentHashMap<>();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1000);

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    public static BackendServer start(int port) {
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test only: a code that useRedemptionCode may redeem once per user for coins and VIP days. */
    public void addRedemptionCode(String code, int coin, int vipDays) {
        codes.put(code, new int[]{coin, vipDays});
    }

    /** Test only: the order is paid, as if the store had confirmed it. */
    public void markOrderPaid(String orderId) {
        PAID.add(orderId);
    }

    /** Requests received with this act (a POST's act is the one in its URL), oldest first. */
    public List<JSONObject> received(String act) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : received) {
            if (act.equals(o.getString("act"))) {
                list.add(o);
            }
        }
        return list;
    }

    public List<JSONObject> orders() {
        return new ArrayList<>(orders.values());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String answer;
        int code = 200;
        try {
            if ("GET".equals(ex.getRequestMethod()) && "/jm.php".equals(path) && query != null) {
                // Percent escapes only: a '+' in the Base64 text is not a space.
                String json = AESUtil.Decrypt(percentDecode(query));
                JSONObject req = json == null ? null : JSON.parseObject(json);
                answer = AESUtil.EncryptAndAddFlag(req == null ? error(-1, "bad request") : route(req));
            } else if ("POST".equals(ex.getRequestMethod()) && query != null && query.startsWith("act=")) {
                JSONObject req = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                req.put("act", query.substring(4));
                answer = post(req);
            } else {
                code = 404;
                answer = error(-1, "not found");
            }
        } catch (Exception e) {
            code = 500;
            answer = error(-1, String.valueOf(e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(JSONObject req) {
        received.add(req);
        String act = req.getString("act");
        if (act == null && req.containsKey("type")) {
            act = "find_user_back";
        }
        boolean known = users.containsKey(String.valueOf(req.getString("userid")));
        JSONObject user = user(req.getString("userid"));
        JSONObject ok = new JSONObject();
        ok.put("errcode", 0);
        ok.put("errmsg", "ok");
        switch (act == null ? "" : act) {
            case "login": {
                putInfo(user, req);
                ok.put("is_show", isShow);
                ok.put("is_ad_show", isShow);
                ok.put("is_show_types", isShowTypes);
                ok.put("cfg", cfg);
                ok.put("cur_time", now());
                ok.put("heart_interval", 60);
                putAccount(ok, user);
                return ok.toJSONString();
            }
            case "ergsi": {
                JSONArray recharge = new JSONArray();
                for (Product p : PRODUCTS) {
                    JSONObject item = new JSONObject();
                    item.put("product_id", p.productId);
                    item.put("name", p.name);
                    item.put("price", p.price);
                    item.put("status", p.status);
                    item.put("sub_game_id", "");
                    item.put("intro", p.intro);
                    item.put("intro_en", p.intro);
                    recharge.add(item);
                }
                JSONObject data = new JSONObject();
                data.put("recharge", recharge);
                data.put("symbol", "$");
                ok.put("data", data);
                return ok.toJSONString();
            }
            case "aao": {
                if (product(req.getString("product_id")) == null) {
                    return error(1, "no such product");
                }
                String orderId = "ORD" + nextId.incrementAndGet();
                JSONObject order = new JSONObject();
                order.put("order_id", orderId);
                order.put("userid", user.getString("userid"));
                order.put("product_id", req.getString("product_id"));
                order.put("status", 0);
                orders.put(orderId, order);
                ok.put("order_id", orderId);
                return ok.toJSONString();
            }
            case "ggpr": {
                JSONObject order = orders.get(String.valueOf(req.getString("order_id")));
                if (order == null) {
                    return error(1, "no such order");
                }
                synchronized (order) {
                    String token = req.getString("token");
                    if (order.getIntValue("status") == 0 && (PAID.contains(order.getString("order_id")) || (token != null && PAID.contains(token)))) {
                        Product p = product(order.getString("product_id"));
                        grant(users.get(order.getString("userid")), p.coin, p.vipDays);
                        order.put("status", 1);
                        order.put("token", token);
                    }
                    ok.put("status", order.getIntValue("status"));
                    ok.put("order_id", order.getString("order_id"));
                }
                if (ok.getIntValue("status") == 1) {
                    putAccount(ok, users.get(order.getString("userid")));
                }
                return ok.toJSONString();
            }
            case "use_code2": {
                String c = req.getString("code");
                int[] grant = c == null ? null : codes.get(c);
                if (grant == null) {
                    return error(1, "invalid code");
                }
                synchronized (user) {
                    JSONObject used = user.getJSONObject("used_codes");
                    if (used.containsKey(c)) {
                        return error(2, "code already used");
                    }
                    used.put(c, now());
                    grant(user, grant[0], grant[1]);
                }
                ok.put("status", 1);
                putAccount(ok, user);
                return ok.toJSONString();
            }
            case "find_user_back":
                if (!known) {
                    return error(1, "no account found");
                }
                putAccount(ok, user);
                return ok.toJSONString();
            case "uui":
                putInfo(user, req);
                return ok.toJSONString();
            case "onhide":
            case "add_log":
            case "add_navigate_click":
                return ok.toJSONString();
            default:
                return error(-1, "unknown act: " + act);
        }
    }

    private String post(JSONObject req) {
        received.add(req);
        JSONObject ok = new JSONObject();
        ok.put("errcode", 0);
        ok.put("errmsg", "ok");
        if ("client_report_data".equals(req.getString("act"))) {
            // The task index is the count of reports this user has sent.
            ok.put("c_task_id", received("client_report_data").stream()
                    .filter(o -> String.valueOf(o.getString("userid")).equals(req.getString("userid"))).count());
        } else if (!"save_feedback".equals(req.getString("act"))) {
            return error(-1, "unknown act: " + req.getString("act"));
        }
        return ok.toJSONString();
    }

    private JSONObject user(String userid) {
        return users.computeIfAbsent(String.valueOf(userid), k -> {
            JSONObject u = new JSONObject();
            u.put("userid", k);
            u.put("coin", 0);
            u.put("vip_endtime", 0L);
            u.put("extra_data", new JSONObject());
            u.put("used_codes", new JSONObject());
            u.put("info", new JSONObject());
            return u;
        });
    }

    /** Device and profile fields the client sends (login, uui) are kept apart from the account's coins and VIP. */
    private static void putInfo(JSONObject user, JSONObject req) {
        synchronized (user) {
            user.getJSONObject("info").putAll(req);
        }
    }

    private static void grant(JSONObject user, int coin, int vipDays) {
        synchronized (user) {
            user.put("coin", user.getIntValue("coin") + coin);
            if (vipDays > 0) {
                long from = Math.max(now(), user.getLongValue("vip_endtime"));
                user.put("vip_endtime", from + vipDays * 86400L);
            }
        }
    }

    private static void putAccount(JSONObject answer, JSONObject user) {
        synchronized (user) {
            answer.put("userid", user.getString("userid"));
            answer.put("coin", user.getIntValue("coin"));
            answer.put("vip_endtime", user.getLongValue("vip_endtime"));
            answer.put("extra_data", JSON.parseObject(user.getJSONObject("extra_data").toJSONString()));
        }
    }

    private static Product product(String productId) {
        for (Product p : PRODUCTS) {
            if (p.productId.equals(productId)) return p;
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String error(int errcode, String errmsg) {
        JSONObject o = new JSONObject();
        o.put("errcode", errcode);
        o.put("code", errcode);
        o.put("status", -1);
        o.put("errmsg", errmsg);
        return o.toJSONString();
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

}
