// Stand-in for the platform server (accounts, SMS codes, orders, adult checks, notices, badges and
// pingbacks), a sign-in and billing service that can't be had here. An HTTP server on loopback that
// keeps everything in memory. Requests are unpacked as EncryptUtil packs them (Base64, AES with its
// key, then the MD5 sign over the data and the app key). Billing answers unpaid: an order is paid
// only when a caller's own markPaid says so. Every request and every SMS code is printed.
package standin;

import com.galvolin.utils.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import init.Md5Hasher;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves every request path through one handler: handle merges the query and body form fields,
 * swaps them for the decrypted params when an a field is present, logs them under the path in
 * received, and routes them while holding the instance lock, so route and the synchronized setters
 * never run at once. Accounts, SMS codes, web auth codes, orders and preset answers all live in
 * fields of the instance. Each login answer issues a new token, and session needs that token
 * together with the matching user id, so an earlier token stops working. A bad sign answers -5 and
 * any other exception -500, both with HTTP status 200. start must be called before any request is
 * served, since the constructor only binds the loopback socket.
 */
public class PlatformServer {

    /** One account of the platform. */
    static class Account {
        String userId, username, mobile, passwordMd5, displayName, token, tpName, tpUid;
        boolean guest, identified, minor;
    }

    /** One order; it stays unpaid unless markPaid is called. */
    static class Order {
        String id, userId, productId, productName, productDescription, amount;
        boolean paid;
    }

    /** The port of the http URLs the SDK builds from its host settings. */
    public static final int PORT = 80;

    private final HttpServer http;
    private final String appKey;
    private final Random random = new Random();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> webAuthCodes = new HashMap<>();
    private final Map<String, Integer> userStatus = new HashMap<>();
    private final Map<String, JSONArray> notices = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private JSONArray badges = new JSONArray();
    private int updateRet = 0;
    private JSONObject updateData;
    private int couponCount, lotteryCount, rechargeCount;
    private int nextUserId = 10001;

    public PlatformServer(int port, String appKey) throws Exception {
        this.appKey = appKey;
        this.updateData = new JSONObject().put("privacy_close", "1").put("close_heartbeat", "0")
                .put("heartbeat_time", 2).put("close_heartbeat_auth", "1").put("required_login", true)
                .put("close_user_register", "1");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on loopback at PORT, for an app whose key is appKey. */
    public static PlatformServer start(String appKey) throws Exception {
        PlatformServer server = new PlatformServer(PORT, appKey);
        server.http.start();
        System.out.println("[server] listening on 127.0.0.1:" + PORT);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what a caller may set or read ----

    /** The answer of check_update: 0 (data holds the dynamic settings), 1 (update) or an error. */
    public synchronized void setCheckUpdate(int ret, JSONObject data) {
        updateRet = ret;
        updateData = data;
    }

    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** What check_user_status answers for this user from now on (0 is fine). */
    public synchronized void setUserStatus(String userId, int ret) {
        userStatus.put(userId, ret);
    }

    /** Adds a notice that get-event answers for its type. */
    public synchronized void addNotice(int type, JSONObject notice) {
        notices.computeIfAbsent(String.valueOf(type), k -> new JSONArray()).put(notice);
    }

    public synchronized void setBadges(JSONArray messages) {
        badges = messages;
    }

    public synchronized void setActivityCounts(int coupon, int lottery, int recharge) {
        couponCount = coupon;
        lotteryCount = lottery;
        rechargeCount = recharge;
    }

    /** The unpacked params of every request received on path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        String answer;
        String type = "application/json";
        try {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(readBody(exchange.getRequestBody())));
            Map<String, String> params = form.containsKey("a") ? unpack(form.get("a")) : form;
            synchronized (this) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
                System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + params);
                answer = route(path, params);
            }
            if (!answer.startsWith("{")) {
                type = "text/html; charset=utf-8";
            }
        } catch (SecurityException e) {
            answer = error(-5, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            answer = error(-500, "server error: " + e);
        }
        try {
            byte[] bytes = ascii(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readBody(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Base64, AES, the sign check, then the URL-encoded JSON params. */
    private Map<String, String> unpack(String packed) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EncryptUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        JSONObject envelope = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(packed)), StandardCharsets.UTF_8));
        String data = envelope.getString("data");
        if (!Md5Hasher.md5Hex(data + appKey).equals(envelope.getString("sign"))) {
            throw new SecurityException("bad sign");
        }
        JSONObject json = new JSONObject(URLDecoder.decode(data, "UTF-8"));
        Map<String, String> params = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.isNull(key) ? null : json.getString(key));
        }
        return params;
    }

    /** The client reads the body in chunks, so answers go out as ASCII with \\u escapes. */
    private static String ascii(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static String ok(JSONObject data) {
        return "{\"ret\":0,\"data\":" + data + "}";
    }

    private static String ok() {
        return ok(new JSONObject());
    }

    private static String error(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    private static String page(String title, String script) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><script>" + script + "</script></body></html>";
    }

    // ---- the platform ----

    private Account find(String field, String value) {
        for (Account account : accounts) {
            String v = field.equals("mobile") ? account.mobile : field.equals("username") ? account.username
                    : field.equals("userId") ? account.userId : field.equals("token") ? account.token : account.tpName + ":" + account.tpUid;
            if (value != null && value.equals(v)) {
                return account;
            }
        }
        return null;
    }

    private Account create(String displayName) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.displayName = displayName;
        accounts.add(account);
        return account;
    }

    /** The account whose user id and token both match, or null. */
    private Account session(Map<String, String> p) {
        Account account = find("userId", p.get("user_id"));
        return account != null && account.token != null && account.token.equals(p.get("login_token")) ? account : null;
    }

    private String loginAnswer(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        JSONObject data = new JSONObject().put("user_id", account.userId).put("display_name", account.displayName)
                .put("login_token", account.token);
        if (account.tpName != null) {
            data.put("extra_data", new JSONObject().put("tp_name", account.tpName).put("tp_uid", account.tpUid));
        }
        return ok(data);
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    private String route(String path, Map<String, String> p) throws Exception {
        String host = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
        switch (path) {
            case "/api/server/check_update":
                return updateRet == 0 ? ok(updateData) : updateRet == 1
                        ? "{\"ret\":1,\"data\":" + updateData + "}" : error(updateRet, "server busy");
            case "/api/usercenter/get_identify_code": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("mobile"), code);
                System.out.println("[server] SMS code for " + p.get("mobile") + ": " + code);
                return ok();
            }
            case "/api/usercenter/exists_user":
                return find("mobile", p.get("mobile")) != null || find("username", p.get("username")) != null
                        ? error(-107, "该账号已注册") : ok();
            case "/api/usercenter/login": {
                boolean byMobile = !"0".equals(p.get("mobile")) && p.get("mobile") != null;
                Account account = byMobile ? find("mobile", p.get("mobile")) : find("username", p.get("username"));
                if (account == null) {
                    return error(-100, "账号不存在");
                }
                return account.passwordMd5 != null && account.passwordMd5.equals(p.get("password"))
                        ? loginAnswer(account) : error(-101, "用户名或密码错误");
            }
            case "/api/usercenter/login_with_code": {
                if (!codeMatches(p.get("mobile"), p.get("auth_code"))) {
                    return error(-103, "验证码错误");
                }
                Account account = find("mobile", p.get("mobile"));
                if (account == null) {
                    account = create(p.get("mobile"));
                    account.mobile = p.get("mobile");
                }
                return loginAnswer(account);
            }
            case "/api/usercenter/register_user": {
                if (find("username", p.get("username")) != null) {
                    return error(-107, "用户名已存在");
                }
                Account account = create(p.get("username"));
                account.username = p.get("username");
                account.passwordMd5 = Md5Hasher.md5Hex(p.get("password"));
                return ok(new JSONObject().put("user_id", account.userId));
            }
            case "/api/usercenter/register_mobile": {
                if (!codeMatches(p.get("mobile"), p.get("auth_code"))) {
                    return error(-103, "验证码错误");
                }
                if (find("mobile", p.get("mobile")) != null) {
                    return error(-107, "该手机号已注册");
                }
                Account account = create(p.get("mobile"));
                account.mobile = p.get("mobile");
                account.passwordMd5 = Md5Hasher.md5Hex(p.get("password"));
                return ok(new JSONObject().put("user_id", account.userId).put("display_name", account.displayName));
            }
            case "/api/usercenter/register_guest": {
                Account account = null;
                for (Account a : accounts) {
                    if (a.guest && a.username.equals("guest_" + p.get("udid"))) {
                        account = a;
                    }
                }
                boolean isNew = account == null;
                if (isNew) {
                    account = create("游客" + nextUserId);
                    account.guest = true;
                    account.username = "guest_" + p.get("udid");
                }
                JSONObject data = new JSONObject(loginAnswer(account)).getJSONObject("data");
                return ok(data.put("is_new_user", isNew ? 2 : 1));
            }
            case "/api/usercenter/pwd_reset_mobile": {
                Account account = find("mobile", p.get("mobile"));
                if (account == null) {
                    return error(-100, "该手机号未注册");
                }
                if (!codeMatches(p.get("mobile"), p.get("identity"))) {
                    return error(-103, "验证码错误");
                }
                account.passwordMd5 = Md5Hasher.md5Hex(p.get("new_password"));
                return ok(new JSONObject().put("mobile", account.mobile).put("password", p.get("new_password")));
            }
            case "/api/usercenter/bind_mobile": {
                Account account = session(p);
                if (account == null) {
                    return error(-16, "登录已失效");
                }
                if (!codeMatches(p.get("mobile"), p.get("identity"))) {
                    return error(-122, "验证码错误");
                }
                if (find("mobile", p.get("mobile")) != null) {
                    return error(-120, "该手机号已绑定");
                }
                account.mobile = p.get("mobile");
                account.guest = false;
                return ok();
            }
            case "/api/usercenter/login_with_token": {
                Account account = session(p);
                return account == null ? error(-16, "登录已失效") : loginAnswer(account);
            }
            case "/api/usercenter/logintp": {
                String tpUid = new JSONObject(p.get("extra_data")).getString("tp_uid");
                if ("gavegame".equals(p.get("tp_name")) && !tpUid.equals(webAuthCodes.get(p.get("access_token")))) {
                    return error(-16, "授权已失效");
                }
                Account account = find("tp", p.get("tp_name") + ":" + tpUid);
                if (account == null) {
                    account = create(p.get("tp_name") + "_" + tpUid);
                    account.tpName = p.get("tp_name");
                    account.tpUid = tpUid;
                }
                return loginAnswer(account);
            }
            case "/api/tpuser/weibologin":
            case "/api/tpuser/qqlogin":
                // The sign-in page: signing in leads to the callback page on the same host.
                return "<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body><a href=\"" + path
                        + "/callback\">Sign in</a></body></html>";
            case "/api/tpuser/weibologin/callback":
            case "/api/tpuser/qqlogin/callback": {
                String tpUid = path.substring(12, path.indexOf("login")) + "_" + (nextUserId + random.nextInt(1000));
                String authCode = UUID.randomUUID().toString();
                webAuthCodes.put(authCode, tpUid);
                String result = new JSONObject().put("ret", 0).put("authmsg", "ok").put("username", tpUid).put("authcode", authCode).toString();
                return page("Login", "js2java.payResult(" + JSONObject.quote(result) + ");");
            }
            case "/api/usercenter/logout": {
                Account account = session(p);
                if (account == null) {
                    return error(-16, "登录已失效");
                }
                account.token = null;
                return ok();
            }
            case "/api/usercenter/profilev1":
                return session(p) == null ? error(-16, "登录已失效")
                        : ok(new JSONObject().put("ucenter_url", host + "/ucenter?user_id=" + p.get("user_id")));
            case "/ucenter":
                return page("User center", "");
            case "/api/usercenter/set_game_info":
                return ok();
            case "/api/pay/create_order": {
                Account account = session(p);
                if (account == null) {
                    return error(-16, "The token of user is unavailable.");
                }
                if (account.guest) {
                    return error(-226, "游客账号请先绑定手机号");
                }
                if (account.minor) {
                    return error(-212, "未成年人暂不支持充值");
                }
                Order order = new Order();
                order.id = "GO" + (orders.size() + 1) + System.currentTimeMillis();
                order.userId = account.userId;
                order.productId = p.get("product_id");
                order.productName = p.get("product_name");
                order.productDescription = p.get("product_description");
                order.amount = p.get("amount");
                orders.put(order.id, order);
                return ok(new JSONObject().put("sevenga_order_id", order.id).put("merchant_url", "").put("extra_data", new JSONObject()));
            }
            case "/mobile/pay/select": {
                Order order = orders.get(p.get("sevenga_order_id"));
                if (order == null) {
                    return error(-1, "订单不存在");
                }
                return order.paid
                        ? page("Paid", "js2java.payResult(" + JSONObject.quote(new JSONObject().put("ret", 0).put("orderId", order.id).toString()) + ");")
                        : page("Unpaid order " + order.id, "function cancel(){js2java.closeDialog();}");
            }
            case "/api/pay/check_order": {
                Order order = orders.get(p.get("order_id"));
                return order == null ? error(-1, "订单不存在") : ok(new JSONObject().put("status", order.paid ? "1000" : "0")
                        .put("amount", order.amount).put("product_id", order.productId).put("product_name", order.productName)
                        .put("product_description", order.productDescription));
            }
            case "/api/pay/update_order":
            case "/api/adult/check_adult":
            case "/api/adult/check_guest":
                return ok();
            case "/api/adult/check_user_status": {
                int ret = userStatus.getOrDefault(p.get("user_id"), 0);
                return ret == 0 ? ok() : error(ret, "防沉迷限制");
            }
            case "/api/adult/update_user_status": {
                String id = p.get("idcard_code");
                Account account = find("userId", p.get("user_id"));
                if (id == null || !id.matches("\\d{17}[\\dXx]")) {
                    return error(-210, "身份证号码格式不正确");
                }
                account.identified = true;
                account.minor = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10)) < 18;
                return ok();
            }
            case "/api/coupon/check_activity":
                return ok(new JSONObject().put("coupon_count", couponCount).put("lottery_count", lotteryCount)
                        .put("recharge_count", rechargeCount));
            case "/api/coupon/open_activity":
                return ok(new JSONObject().put("game_coupon_url", host + "/coupon/activity"));
            case "/coupon/activity":
                return page("Activities", "function buy(id,name){js2java.getProductInfo(id,name);}");
            case "/api/coupon/coupon_info":
                return page("Coupons", "function close(){js2java.close_window();}");
            case "/privacy/game_help":
                return page("Help", "");
            case "/message/api/get-badge-v1":
                return new JSONObject().put("code", 0).put("data", badges).toString();
            case "/message/api/get-event":
                return new JSONObject().put("code", 0).put("data", notices.getOrDefault(p.get("type"), new JSONArray())).toString();
            case "/message/api/report-event":
                return new JSONObject().put("code", 0).toString();
            default:
                return path.startsWith("/api/pingback/") ? ok() : error(-404, "no such api: " + path);
        }
    }
}
