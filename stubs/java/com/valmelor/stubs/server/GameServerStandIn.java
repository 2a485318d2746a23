/**
 * Stand-in for the game's server: a local HTTP server that takes the SDK's encrypted and signed
 * POST forms (one "data" field, see RequestSigner), checks the sign, records each request and
 * answers from in-memory users, sessions and orders. Tests start it with
 * GameServerStandIn.shared(appKey) and point the API client at baseUrl().
 */
package com.valmelor.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmelor.global.gamesdk.internal.XX;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Handles every path through one context: handle URL-decodes the "data" form field, and answer
 * then runs under the object's monitor, which the test hooks and reset also hold. answer
 * AES-decrypts that field, DES-decrypts any non-empty password or newpwd, and checks sign as the
 * MD5 of the remaining non-empty pairs in key order, followed by appKey. Only after that check
 * does it record the request and switch on the path. The server listens on loopback, on the port
 * in the xk.stub.port property or an ephemeral one. Its user counters and sessions carry over
 * between calls until reset.
 */
public final class GameServerStandIn {

    /** One request as the server understood it: the path (e.g. "user/login") and its decoded params. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final class User {
        String id, account, nickname, password, session, googleId, facebookId;
        int totalDuration;
    }

    private static final class Order {
        String tradeSn, goodId, token;
        boolean verified, delivered;
    }

    private static GameServerStandIn instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private volatile String appKey;
    // Never reset, so ids and trade numbers stay unique across tests.
    private int nextUserId = 10000;
    private int nextTradeSn = 1;

    private final List<Request> requests = new ArrayList<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByAccount = new HashMap<>();
    private final Map<String, User> usersByThirdId = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int durationCode;
    private String durationMessage;
    private boolean facebookAds;
    private boolean refuseOrders;
    private boolean refuseVerification;
    private boolean refuseDelivery;

    private GameServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("xk.stub.port", 0)), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the process-wide server on first use; later calls return it (with appKey updated). */
    public static synchronized GameServerStandIn shared(String appKey) {
        if (instance == null) {
            try {
                instance = new GameServerStandIn();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the game server stand-in", e);
            }
        }
        instance.appKey = appKey;
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Clears users, sessions, orders, recorded requests and every test hook. */
    public synchronized void reset() {
        requests.clear();
        usersById.clear();
        usersByAccount.clear();
        usersByThirdId.clear();
        orders.clear();
        durationCode = 0;
        durationMessage = null;
        facebookAds = false;
        refuseOrders = false;
        refuseVerification = false;
        refuseDelivery = false;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The latest recorded request to path, or null. */
    public synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) return requests.get(i);
        }
        return null;
    }

    /** Test hook: stats/duration answers this code and message until reset or code 0 is set. */
    public synchronized void answerDurationWith(int code, String message) {
        durationCode = code;
        durationMessage = message;
    }

    /** Test hook: ad/config prefers Facebook (platform 1) instead of Google (platform 2). */
    public synchronized void preferFacebookAds(boolean prefer) {
        facebookAds = prefer;
    }

    /** Test hook: pay/order answers 3001. */
    public synchronized void refuseOrders(boolean refuse) {
        refuseOrders = refuse;
    }

    /** Test hook: pay/verify and pay/verifySubscription answer 3002. */
    public synchronized void refuseVerification(boolean refuse) {
        refuseVerification = refuse;
    }

    /** Test hook: pay/deliver answers 3003. */
    public synchronized void refuseDelivery(boolean refuse) {
        refuseDelivery = refuse;
    }

    /** Whether the order with this trade number has been delivered. */
    public synchronized boolean isDelivered(String tradeSn) {
        Order order = orders.get(tradeSn);
        return order != null && order.delivered;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring(1);
        String data = null;
        for (String pair : body.split("&")) {
            if (pair.startsWith("data=")) data = decode(pair.substring(5));
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, data);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String path, String data) {
        // The signed string holds the values as the client sent them, passwords DES-decrypted.
        TreeMap<String, String> raw = new TreeMap<>();
        try {
            for (String pair : XX.decryptAes(data).split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                if ((key.equals("password") || key.equals("newpwd")) && !value.isEmpty()) {
                    value = XX.decryptDes(value);
                }
                raw.put(key, value);
            }
        } catch (RuntimeException e) {
            return fail(1000, "sign error");
        }
        String sign = raw.remove("sign");
        StringBuilder signed = new StringBuilder();
        raw.forEach((k, v) -> {
            if (!v.isEmpty()) signed.append(signed.length() == 0 ? "" : "&").append(k).append('=').append(v);
        });
        if (sign == null || !sign.equals(md5(signed + appKey))) return fail(1000, "sign error");

        Map<String, String> p = new TreeMap<>();
        raw.forEach((k, v) -> p.put(k, decode(v)));
        requests.add(new Request(path, p));
        User me = sessionUser(p);

        switch (path) {
            case "user/login": {
                String account = p.getOrDefault("account", "");
                String password = p.getOrDefault("password", "");
                User user = usersByAccount.get(account);
                boolean isNew = user == null;
                if (isNew) {
                    user = newUser(account, account);
                    user.password = password;
                    usersByAccount.put(account, user);
                } else if (!user.password.equals(password)) {
                    return fail(1001, "Wrong account or password");
                }
                return ok(login(user, isNew));
            }
            case "user/tokenLogin": {
                User user = usersById.get(p.get("uid"));
                if (user == null || user.session == null || !user.session.equals(p.get("token"))) {
                    return fail(1002, "Login expired");
                }
                return ok(profile(user, false));
            }
            case "user/thirdLogin": {
                boolean google = "gg".equals(p.get("platform"));
                String openid = p.getOrDefault("openid", "");
                String key = (google ? "gg:" : "fb:") + openid;
                User owner = usersByThirdId.get(key);
                if (me != null) {
                    if (owner != null && owner != me) return fail(1003, "This account is already bound");
                    usersByThirdId.put(key, me);
                    if (google) me.googleId = openid; else me.facebookId = openid;
                    return ok(profile(me, false));
                }
                boolean isNew = owner == null;
                if (isNew) {
                    String nickname = p.getOrDefault("nickname", openid);
                    owner = newUser(key, nickname);
                    usersByThirdId.put(key, owner);
                    if (google) owner.googleId = openid; else owner.facebookId = openid;
                }
                return ok(login(owner, isNew));
            }
            case "user/checkInviter":
                return usersById.containsKey(p.get("inviter_user_id")) ? ok(null) : fail(1004, "Inviter not found");
            case "device/crashLog":
                return p.getOrDefault("log", "").isEmpty() ? fail(1005, "Empty crash log") : ok(null);
            case "device/region": {
                String[] lang = p.getOrDefault("xk_lang", "").split("[-_]");
                String code = lang.length > 1 && !lang[1].isEmpty() ? lang[1].toUpperCase() : "US";
                Map<String, Object> region = new LinkedHashMap<>();
                region.put("id", String.valueOf(code.hashCode()));
                region.put("code", code);
                return ok(region);
            }
            case "stats/duration": {
                if (durationCode != 0) return fail(durationCode, durationMessage);
                if (me == null) return fail(2301, "Login expired, please log in again");
                me.totalDuration += Integer.parseInt(p.getOrDefault("duration", "0"));
                return ok(Map.of("total", me.totalDuration));
            }
            case "ad/config": {
                String format = p.getOrDefault("format", "");
                String gameId = p.getOrDefault("game_id", "");
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("platform", facebookAds ? 1 : 2);
                config.put("google_unit_id", "gg-" + format + "-" + gameId);
                config.put("facebook_unit_id", "fb-" + format + "-" + gameId);
                return ok(config);
            }
            case "pay/order": {
                if (me == null) return fail(2301, "Login expired, please log in again");
                if (refuseOrders) return fail(3001, "Order refused");
                Order order = new Order();
                order.tradeSn = "T" + (nextTradeSn++);
                order.goodId = p.getOrDefault("good_id", "");
                orders.put(order.tradeSn, order);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("trade_sn", order.tradeSn);
                info.put("good_id", order.goodId);
                return ok(info);
            }
            case "pay/verify":
            case "pay/verifySubscription": {
                Order order = orders.get(p.get("trade_sn"));
                if (refuseVerification || order == null || !order.goodId.equals(productId(p.get("OriginalJson")))) {
                    return fail(3002, "Verification failed");
                }
                order.verified = true;
                order.token = p.get("purchaseToken");
                return ok(null);
            }
            case "pay/deliver": {
                String token = p.get("purchaseToken");
                for (Order order : orders.values()) {
                    if (!refuseDelivery && order.verified && order.token != null && order.token.equals(token)
                            && order.goodId.equals(p.get("good_id"))) {
                        order.delivered = true;
                        return ok(null);
                    }
                }
                return fail(3003, "Delivery refused");
            }
            default:
                // role/report, stats/behavior, device/activate, ad/preload|load|show|report,
                // pay/replenish, pay/notifyDelivery: recorded only.
                return ok(null);
        }
    }

    private User newUser(String account, String nickname) {
        User user = new User();
        user.id = String.valueOf(++nextUserId);
        user.account = account;
        user.nickname = nickname;
        usersById.put(user.id, user);
        return user;
    }

    private User sessionUser(Map<String, String> p) {
        User user = usersById.get(p.get("userid"));
        return user != null && user.session != null && user.session.equals(p.get("sessionid")) ? user : null;
    }

    private Map<String, Object> login(User user, boolean isNew) {
        user.session = UUID.randomUUID().toString().replace("-", "");
        return profile(user, isNew);
    }

    private static Map<String, Object> profile(User user, boolean isNew) {
        Map<String, Object> bindings = new LinkedHashMap<>();
        bindings.put("google", Map.of("bound", user.googleId != null ? 1 : 0));
        bindings.put("facebook", Map.of("bound", user.facebookId != null ? 1 : 0));
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("userId", user.id);
        profile.put("accountId", user.account);
        profile.put("sessionId", user.session);
        profile.put("nickname", user.nickname);
        profile.put("level", 1);
        profile.put("vipLevel", 0);
        profile.put("isNewUser", isNew);
        profile.put("messengerId", "m" + user.id);
        profile.put("invitedCount", 0);
        profile.put("accountBindings", bindings);
        return profile;
    }

    private static String productId(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject().get("productId").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = fail(0, "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
