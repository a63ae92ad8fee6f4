/*
 * Every public call builds an ordered parameter map, either with params alone or with device,
 * which adds the channel, device id and bundle id. The private post turns that map into a form
 * body and sends it; juHe calls that come with a ready-made string skip the map. post starts a new
 * thread for each request, with nothing shared between requests except the lazily made singleton.
 * The callback fires once per call on the main thread, with the body for an HTTP 200 and null for
 * any other status or exception.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.interfaces.JallaRenHttpsResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's calls to its backend at the JallaRenSDK_SERVER_URL meta-data. Each call POSTs its form
 * parameters, with the sign its caller made, to that URL plus the call's name, on a background
 * thread, and hands the body of the answer to the callback on the main thread, or null when no
 * answer came.
 */
public class JallaRenHttpsApi {
    /**
     * The only instance, created by the first getInstance call; it holds no other state, so calls
     * do not affect one another.
     */
    private static JallaRenHttpsApi httpsApi;

    public static JallaRenHttpsApi getInstance() {
        if (httpsApi == null) {
            httpsApi = new JallaRenHttpsApi();
        }
        return httpsApi;
    }

    /** Form encoding of the parameters: key=value pairs joined by '&', each URL-encoded. */
    public static String paramEncode(Map<String, String> params) {
        // Pairs come out in the map's iteration order, which for the LinkedHashMap from params is
        // insertion order. Example: {app_id=7, email=a b@x} becomes "app_id=7&email=a+b%40x",
        // since URLEncoder writes a space as '+' and '@' as %40.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between pairs, so an empty map encodes to "".
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value ("key="), not dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Arguments alternate key, value. A repeated key keeps its first position but takes the later
     * value. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /** The parameters every account call carries beside its own. */
    private static Map<String, String> device(Activity ac, String... keyValues) {
        Map<String, String> params = params(keyValues);
        // channel is always set here, replacing any channel the caller passed.
        params.put("channel", JallaRenAppInfo.getAppChannel(ac));
        // A caller-given deviceid or bundleId is kept even when its value is null, because
        // containsKey is still true. It is then sent as an empty value.
        if (!params.containsKey("deviceid")) {
            params.put("deviceid", JallaRenDeviceInfo.getDeviceID(ac));
        }
        if (!params.containsKey("bundleId")) {
            params.put("bundleId", JallaRenAppInfo.getBundleId(ac));
        }
        return params;
    }

    private void post(Context context, String path, Map<String, String> params, JallaRenHttpsResult result) {
        post(context, path, paramEncode(params), result);
    }

    private void post(Context context, final String path, final String data, final JallaRenHttpsResult result) {
        // The path is appended to the meta-data value as is, with no separator added between them.
        final String url = JallaRenAppInfo.getMetaData(context, "JallaRenSDK_SERVER_URL") + path;
        // The handler is built on the main looper, so the callback runs on the UI thread whatever
        // thread the caller used.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One new thread per request, with no pool or queue, so answers may arrive in a different
        // order from the calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Waits 10 s for the connection and 15 s between reads; a timeout ends in the
                    // catch below with a null body.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // Only 200 reads the body. Any other status, including other 2xx codes, leaves
                    // body null, so the callback cannot tell a server error from no answer.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        // Reads in 4 KB chunks until read returns -1 at end of stream.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        // Always decodes as UTF-8, whatever charset the response declares.
                        body = bytes.toString("UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception (bad URL, network, timeout) is only logged, and the callback
                    // still runs with null.
                    Log.d("kxd", path + " failed: " + e);
                }
                // Copied into a final local so the anonymous Runnable below can capture it.
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs exactly once per post, whether or not the request succeeded.
                        result.result(answer);
                    }
                });
            }
        }).start();
    }

    public void doJuHeGetIpInfo(String data, JallaRenHttpsResult result) {
        // data is an already encoded form string sent unchanged. The context comes from
        // JallaRenExtendsApi instead of an Activity, and no device parameters are added.
        post(JallaRenExtendsApi.instance().getContext(), "juhe/ipInfo", data, result);
    }

    public void doJuHeGetPrivacy(Activity ac, JallaRenHttpsResult result) {
        post(ac, "juhe/privacy", device(ac, "app_id", JallaRenAppInfo.getAppId(ac)), result);
    }

    public void doJuHeGetAgeTips(Activity ac, JallaRenHttpsResult result) {
        post(ac, "juhe/ageTips", device(ac, "app_id", JallaRenAppInfo.getAppId(ac)), result);
    }

    public void doGetJuHeOrderInfo(String data, JallaRenHttpsResult result) {
        // Same as doJuHeGetIpInfo: the caller's encoded string is posted as is.
        post(JallaRenExtendsApi.instance().getContext(), "juhe/orderInfo", data, result);
    }

    public void jallarenGetCodeImage(Activity ac, String appId, String uuid, JallaRenHttpsResult result) {
        // Uses params, not device, so no channel, device id or bundle id is sent.
        post(ac, "user/codeImage", params("app_id", appId, "uuid", uuid), result);
    }

    public void getRandomAccount(Activity ac, JallaRenHttpsResult result) {
        post(ac, "user/randomAccount", params("app_id", JallaRenAppInfo.getAppId(ac)), result);
    }

    public void jallarenSendCode(Activity ac, String email, String type, String sign, JallaRenHttpsResult result) {
        post(ac, "user/sendCode", params("app_id", JallaRenAppInfo.getAppId(ac), "email", email, "type", type, "sign", sign), result);
    }

    public void jallarenChangePwd(Activity ac, String userName, String oldPwd, String newPwd, String newPwd2, String deviceId, String appId, String sign, JallaRenHttpsResult result) {
        // deviceid is given explicitly, so device keeps it instead of looking one up, and only
        // adds channel and bundleId.
        post(ac, "user/changePwd", device(ac, "app_id", appId, "deviceid", deviceId, "newpwd", newPwd, "newpwd2", newPwd2,
                "oldpwd", oldPwd, "username", userName, "sign", sign), result);
    }

    public void jallarenChangePwdByEmail(Activity ac, String email, String code, String newPwd, String appId, String sign, JallaRenHttpsResult result) {
        post(ac, "user/changePwdByEmail", params("app_id", appId, "code", code, "email", email, "newpwd", newPwd, "sign", sign), result);
    }

    public void jallarenPersonalSendSms(Activity ac, String accessToken, String phone, JallaRenHttpsResult result) {
        post(ac, "user/identitySms", params("access_token", accessToken, "phone", phone), result);
    }

    public void jallarenPersonalIdentity(Activity ac, String accessToken, String country, String idType, String idNumber, String firstName,
                                         String lastName, String middleName, JallaRenHttpsResult result) {
        post(ac, "user/identity", params("access_token", accessToken, "country", country, "id_type", idType, "id_number", idNumber,
                "first_name", firstName, "last_name", lastName, "middle_name", middleName), result);
    }

    public void jallarenEmailRegister(Activity ac, String email, String code, String extra, String pwd, String deviceId, String appId,
                                      String bundleId, String uuid, String sign, JallaRenHttpsResult result) {
        // Because bundleId and deviceid are passed in, device adds only channel; the caller's sign
        // must match these values.
        post(ac, "user/emailRegister", device(ac, "app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "email", email,
                "password", pwd, "code", code, "extra", extra, "uuid", uuid, "sign", sign), result);
    }

    public void jallarenRegister(Activity ac, String username, String pwd, String deviceId, String appId, String bundleId, String sign, JallaRenHttpsResult result) {
        post(ac, "user/register", device(ac, "app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "password", pwd,
                "username", username, "sign", sign), result);
    }

    public void jallarenQuickLogin(Activity ac, String sign, JallaRenHttpsResult result) {
        // Only app_id and sign are passed; device fills in channel, device id and bundle id.
        post(ac, "user/quickLogin", device(ac, "app_id", JallaRenAppInfo.getAppId(ac), "sign", sign), result);
    }

    public void jallarenGetLoginCode(Activity ac, String userName, String pwd, String deviceId, String appId, String bundleId, String sign, JallaRenHttpsResult result) {
        post(ac, "user/login", device(ac, "app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "password", pwd,
                "username", userName, "sign", sign), result);
    }

    /** The app secret goes only into the sign, never onto the wire. */
    public void getTokenByCode(Activity ac, String code, String sdkVersion, String appId, String appSecret, JallaRenHttpsResult result) {
        // The sign is the upper-case MD5 of appSecret followed by "app_id", appId, "code", code.
        // For appId "7" and code "abc" the hashed text is the secret plus "app_id7codeabc".
        post(ac, "user/token", params("app_id", appId, "code", code, "sdk_version", sdkVersion,
                "sign", JallaRenMD5.upperCaseMd5(appSecret + "app_id" + appId + "code" + code)), result);
    }

    public void getUserInfoByToken(Activity ac, String token, JallaRenHttpsResult result) {
        post(ac, "user/info", params("access_token", token), result);
    }

    public void jallarenVerifyFbLoginToken(Activity ac, String appId, String fbToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult result) {
        // The Facebook token travels under the access_token key, placed first in the map.
        post(ac, "login/facebook", device(ac, "access_token", fbToken, "app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "sign", sign), result);
    }

    public void jallarenVerifyGoogleLoginToken(Activity ac, String appId, String idToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult result) {
        post(ac, "login/google", device(ac, "app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "id_token", idToken, "sign", sign), result);
    }

    public void jallarenVerifyTiktokLoginToken(Activity ac, String authCode, String codeVerifier, String redirectUri, String sign, JallaRenHttpsResult result) {
        // redirect_uri and code_verifier must be the ones used when the TikTok auth code was
        // obtained, as the backend receives all three together.
        post(ac, "login/tiktok", device(ac, "app_id", JallaRenAppInfo.getAppId(ac), "code", authCode, "code_verifier", codeVerifier,
                "redirect_uri", redirectUri, "sign", sign), result);
    }

    public void bindTikTokId(Activity ac, String token, String authCode, String codeVerifier, String redirectUri, JallaRenHttpsResult result) {
        post(ac, "user/bindTiktok", params("access_token", token, "code", authCode, "code_verifier", codeVerifier, "redirect_uri", redirectUri), result);
    }

    public void jallarenVerifyGoogleOrder(Activity ac, String googleUserid, String orderId, String appId, String bundleId, String versionCode,
                                          String originalJson, String sign, JallaRenHttpsResult result) {
        Map<String, String> params = params("client_id", appId, "client_package", bundleId, "client_version", versionCode,
                "originalJson", originalJson, "userid", googleUserid, "sign", sign);
        // orderId must not be null, since equals is called on it. An empty orderId leaves orderid
        // out of the request entirely.
        if (!orderId.equals("")) {
            params.put("orderid", orderId);
        }
        post(ac, "pay/googleVerify", params, result);
    }

    public void jallarenCheckOrderStatus(Activity ac, String deviceId, String appId, String bundleId, String orderId, String sign, JallaRenHttpsResult result) {
        // No device call, so channel is not sent for order status checks.
        post(ac, "pay/orderStatus", params("app_id", appId, "bundleId", bundleId, "deviceid", deviceId, "order_id", orderId, "sign", sign), result);
    }

    public void uploadFirebasePushToken(Activity ac, String type, String token, String appId, String deviceId, String sign, JallaRenHttpsResult result) {
        // platform is always "android", and the device id goes under device_id, unlike deviceid in
        // the account calls.
        post(ac, "push/token", params("app_id", appId, "device_id", deviceId, "platform", "android", "token", token, "type", type, "sign", sign), result);
    }
}
