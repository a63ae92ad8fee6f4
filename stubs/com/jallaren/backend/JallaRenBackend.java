/*
 * Stand-in for the SDK's own backend (accounts, tokens, third-party logins, orders, push tokens,
 * the JuHe privacy/IP/age-tips/order services and the user-center pages), which this machine
 * does not have. It listens on 127.0.0.1:18765, where the manifest's JallaRenSDK_SERVER_URL
 * points, keeps everything in memory, checks every sign the client sends, and answers in the
 * JSON shapes the SDK reads. Tests and the example host start it.
 */
package com.jallaren.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class JallaRenBackend {
    public static final int PORT = 18765;
    public static final String APP_ID = "1001";
    public static final String APP_SECRET = "jallaren-app-secret";
    public static final String IP_SECRET = "YOUR_SIGN_SECRET";
    private static JallaRenBackend backend;

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> guests = new HashMap<>();
    private final Map<String, String> platformUsers = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    public final Map<String, String> pushTokens = new HashMap<>();

    private static class Account {
        String id, username, password, email = "", createDate, tiktokId = "", platId = "0";
        boolean vietnamAuth, signedUp;
    }

    /** Starts the one backend of this process, or returns it when it already runs. */
    public static synchronized JallaRenBackend start() throws IOException {
        if (backend == null) {
            backend = new JallaRenBackend();
        }
        return backend;
    }

    private JallaRenBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The last code mailed to this address, as the player would read it. */
    public synchronized String lastCode(String email) {
        return emailCodes.get(email);
    }

    /** The text of the captcha shown for this uuid, as the player would read it. */
    public synchronized String captcha(String uuid) {
        return captchas.get(uuid);
    }

    /** The last code texted for this access token. */
    public synchronized String smsCode(String accessToken) {
        return smsCodes.get(accessToken);
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type = "application/json; charset=UTF-8";
        if (path.startsWith("usercenter")) {
            body = ("<html><body><h1>" + path + "</h1><p>" + exchange.getRequestURI().getQuery() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=UTF-8";
        } else {
            Map<String, String> params = parse(readAll(exchange.getRequestBody()));
            String answer;
            synchronized (this) {
                try {
                    answer = answer(path, params, exchange.getRemoteAddress().getAddress().getHostAddress()).toString();
                } catch (JSONException e) {
                    answer = "{\"status\":false,\"message\":\"server error\"}";
                }
            }
            body = answer.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The client's sign: upper-case MD5 of the secret and each signed key and value, keys in order. */
    private static boolean signed(Map<String, String> params, String... unsigned) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        sorted.keySet().removeAll(Arrays.asList(unsigned));
        StringBuilder text = new StringBuilder(APP_SECRET);
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        return md5(text.toString()).toUpperCase().equals(params.get("sign")) && APP_ID.equals(params.getOrDefault("app_id", APP_ID));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", true).put("success", true).put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("success", false).put("message", message);
    }

    private String newName(String prefix) {
        String name;
        do {
            name = prefix + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        return name;
    }

    private Account create(String username, String passwordMd5, String platId) {
        Account account = new Account();
        account.id = String.valueOf(10000 + accounts.size());
        account.username = username;
        account.password = passwordMd5;
        account.platId = platId;
        account.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        accounts.put(username, account);
        return account;
    }

    /** A login answer: the account, the plain password for a new one, and a one-time code for user/token. */
    private JSONObject login(Account account, String plainPassword, boolean isNew) throws JSONException {
        String code = UUID.randomUUID().toString().replace("-", "");
        loginCodes.put(code, account.username);
        return ok(new JSONObject().put("username", account.username).put("password", plainPassword == null ? "" : plainPassword)
                .put("code", code).put("isNew", isNew));
    }

    /** Signs in the platform user, making a game account with a fresh password the first time. */
    private JSONObject platformLogin(String platformKey, String platId) throws JSONException {
        String username = platformUsers.get(platformKey);
        if (username != null) {
            return login(accounts.get(username), null, false);
        }
        String plain = UUID.randomUUID().toString().substring(0, 8);
        Account account = create(newName("u"), md5(plain).toUpperCase(), platId);
        platformUsers.put(platformKey, account.username);
        return login(account, plain, true);
    }

    private Account byToken(Map<String, String> params) {
        String username = tokens.get(params.get("access_token"));
        return username == null ? null : accounts.get(username);
    }

    private JSONObject answer(String path, Map<String, String> p, String remoteIp) throws JSONException {
        switch (path) {
            case "juhe/ipInfo":
                if (!md5("ip" + p.get("ip") + "timestamp" + p.get("timestamp") + IP_SECRET).equals(p.get("sign"))) {
                    return fail("sign error");
                }
                return ok(new JSONObject().put("ip", remoteIp));
            case "juhe/privacy":
                return ok(new JSONObject().put("enable_status", "1")
                        .put("privacy_content", "We keep your account, device id and purchases to run the game.")
                        .put("agreement_url", "http://127.0.0.1:" + PORT + "/usercenter/agreement")
                        .put("policy_url", "http://127.0.0.1:" + PORT + "/usercenter/policy")
                        .put("disable_save_message", "").put("disable_save_hide_message", "")
                        .put("disable_callphone_message", "").put("disable_callphone_hide_message", ""));
            case "juhe/ageTips":
                return ok(new JSONObject().put("icon", "http://127.0.0.1:" + PORT + "/usercenter/age_icon")
                        .put("content_url", "http://127.0.0.1:" + PORT + "/usercenter/age").put("pos_x", 0.9).put("pos_y", 0.1)
                        .put("enable_aat_first", true));
            case "juhe/orderInfo": {
                if (!md5(p.get("app_id") + p.get("order_id") + p.get("timestamp") + APP_SECRET).equals(p.get("sign"))) {
                    return fail("sign error");
                }
                JSONObject order = orders.get(p.get("order_id"));
                return order == null ? fail("order not found") : ok(order);
            }
            case "user/codeImage": {
                String text = String.valueOf(1000 + random.nextInt(9000));
                captchas.put(p.get("uuid"), text);
                return ok(new JSONObject().put("uuid", p.get("uuid")).put("image", "http://127.0.0.1:" + PORT + "/usercenter/captcha?uuid=" + p.get("uuid")));
            }
            case "user/randomAccount":
                return ok(new JSONObject().put("userName", newName("g")).put("passWord", UUID.randomUUID().toString().substring(0, 8)));
            case "user/sendCode": {
                if (!signed(p)) {
                    return fail("sign error");
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                emailCodes.put(p.get("email"), code);
                return ok(null);
            }
            case "user/emailRegister": {
                if (!signed(p, "code", "extra", "uuid")) {
                    return fail("sign error");
                }
                String code = p.getOrDefault("code", "");
                boolean proven = code.isEmpty() ? p.getOrDefault("extra", "").equals(captchas.remove(p.get("uuid")))
                        : code.equals(emailCodes.get(p.get("email")));
                if (!proven) {
                    return fail("verification code error");
                }
                if (accounts.containsKey(p.get("email"))) {
                    return fail("account exists");
                }
                emailCodes.remove(p.get("email"));
                Account account = create(p.get("email"), p.get("password"), "0");
                account.email = p.get("email");
                return login(account, null, true);
            }
            case "user/register":
                if (!signed(p)) {
                    return fail("sign error");
                }
                if (accounts.containsKey(p.get("username"))) {
                    return fail("account exists");
                }
                return login(create(p.get("username"), p.get("password"), "0"), null, true);
            case "user/quickLogin": {
                if (!signed(p)) {
                    return fail("sign error");
                }
                String username = guests.get(p.get("deviceid"));
                if (username != null) {
                    return login(accounts.get(username), null, false);
                }
                String plain = UUID.randomUUID().toString().substring(0, 8);
                Account account = create(newName("g"), md5(plain).toUpperCase(), "3");
                guests.put(p.get("deviceid"), account.username);
                return login(account, plain, true);
            }
            case "user/login": {
                if (!signed(p)) {
                    return fail("sign error");
                }
                Account account = accounts.get(p.get("username"));
                if (account == null) {
                    return fail("account not found");
                }
                if (!account.password.equals(p.get("password"))) {
                    return fail("wrong password");
                }
                return login(account, null, false);
            }
            case "user/changePwd": {
                if (!signed(p, "bundleId")) {
                    return fail("sign error");
                }
                Account account = accounts.get(p.get("username"));
                if (account == null || !account.password.equals(p.get("oldpwd"))) {
                    return fail("wrong password");
                }
                account.password = p.get("newpwd");
                return ok(null);
            }
            case "user/changePwdByEmail": {
                if (!signed(p) || !p.get("code").equals(emailCodes.get(p.get("email")))) {
                    return fail("verification code error");
                }
                for (Account account : accounts.values()) {
                    if (p.get("email").equals(account.email)) {
                        account.password = p.get("newpwd");
                        emailCodes.remove(p.get("email"));
                        return ok(null);
                    }
                }
                return fail("account not found");
            }
            case "user/token": {
                String username = loginCodes.remove(p.get("code"));
                if (!md5(APP_SECRET + "app_id" + p.get("app_id") + "code" + p.get("code")).toUpperCase().equals(p.get("sign"))) {
                    return fail("sign error");
                }
                if (username == null) {
                    return fail("code expired");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, username);
                return ok(new JSONObject().put("access_token", token));
            }
            case "user/info": {
                Account account = byToken(p);
                if (account == null) {
                    return fail("token expired");
                }
                JSONObject data = new JSONObject().put("id", account.id).put("username", account.username).put("email", account.email)
                        .put("createDate", account.createDate).put("vietnam_auth", account.vietnamAuth).put("tiktok_id", account.tiktokId)
                        .put("plat_id", account.platId).put("isSignUp", account.signedUp);
                account.signedUp = true;
                return ok(data);
            }
            case "user/identitySms": {
                if (byToken(p) == null) {
                    return fail("token expired");
                }
                smsCodes.put(p.get("access_token"), String.valueOf(100000 + random.nextInt(900000)));
                return ok(null);
            }
            case "user/identity": {
                Account account = byToken(p);
                if (account == null) {
                    return fail("token expired");
                }
                for (String key : new String[]{"country", "id_type", "id_number", "first_name", "last_name"}) {
                    if (p.getOrDefault(key, "").isEmpty()) {
                        return fail(key + " is required");
                    }
                }
                account.vietnamAuth = true;
                return new JSONObject().put("status", true).put("message", "identity verified");
            }
            case "login/facebook":
                return signed(p) ? platformLogin("facebook:" + p.get("access_token"), "1") : fail("sign error");
            case "login/google": {
                if (!signed(p)) {
                    return fail("sign error");
                }
                String subject = p.get("id_token");
                String[] parts = subject.split("\\.");
                if (parts.length == 3) {
                    subject = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optString("sub", subject);
                }
                return platformLogin("google:" + subject, "2");
            }
            case "login/tiktok":
                if (!signed(p)) {
                    return fail("sign error");
                }
                return p.getOrDefault("code", "").isEmpty() ? fail("auth code is required") : platformLogin("tiktok:" + p.get("code"), "4");
            case "user/bindTiktok": {
                Account account = byToken(p);
                if (account == null) {
                    return fail("token expired");
                }
                if (p.getOrDefault("code", "").isEmpty()) {
                    return fail("auth code is required");
                }
                account.tiktokId = "tt" + md5(p.get("code")).substring(0, 12);
                platformUsers.put("tiktok:" + p.get("code"), account.username);
                return ok(new JSONObject().put("tiktok_id", account.tiktokId));
            }
            case "pay/googleVerify": {
                if (!signed(p, "userid", "app_id")) {
                    return fail("sign error");
                }
                JSONObject purchase = new JSONObject(new String(Base64.getDecoder().decode(p.get("originalJson")), StandardCharsets.UTF_8));
                String orderId = p.getOrDefault("orderid", purchase.optString("obfuscatedAccountId", purchase.optString("orderId")));
                if (orders.containsKey(orderId)) {
                    return fail("order already verified");
                }
                String now = String.valueOf(System.currentTimeMillis() / 1000L);
                orders.put(orderId, new JSONObject().put("order_id", orderId).put("money", "0.99").put("unit_name", "USD").put("status", "1")
                        .put("type", "1").put("bookno", purchase.optString("orderId")).put("payway", "google").put("is_sandbox", "1")
                        .put("pay_time", now).put("succ_time", now).put("merch_id", purchase.optString("packageName"))
                        .put("real_money", "0.99").put("currency", "USD").put("userid", p.get("userid")));
                return ok(new JSONObject().put("order_id", orderId));
            }
            case "pay/orderStatus": {
                if (!signed(p)) {
                    return fail("sign error");
                }
                JSONObject order = orders.get(p.get("order_id"));
                if (order == null) {
                    return fail("order not found");
                }
                int num = 0;
                for (JSONObject other : orders.values()) {
                    num += other.optString("userid").equals(order.optString("userid")) ? 1 : 0;
                }
                return ok(new JSONObject().put("num", num));
            }
            case "push/token":
                if (!signed(p)) {
                    return fail("sign error");
                }
                pushTokens.put(p.get("device_id"), p.get("token"));
                return ok(null);
            default:
                return fail("unknown path " + path);
        }
    }
}
