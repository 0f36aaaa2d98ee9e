/*
 * Stand-in for the account and config server, for the start and the tests. It runs in-process on
 * loopback and speaks the protocol of com.melsavio.updateconfig with the app's own crypto class:
 * signed query, AES/CBC body (plain form data for /oauth2/access_token), AES/CBC answer on 200.
 */
package com.melsavio.stub;

import android.util.Base64;

import com.melsavio.updateconfig.CZUpdateCryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServer {
    private static final String CBC = "AES/CBC/PKCS5Padding";
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** A registered account. */
    public static class User {
        public final String account;
        public final String inviteCode;
        public long plusExpireAt;
        public boolean invited;

        User(String account, String inviteCode) {
            this.account = account;
            this.inviteCode = inviteCode;
        }
    }

    private final String mApiKey;
    private final String mSecret;
    private HttpServer mServer;
    private final Random mRandom = new Random();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mAccessTokens = new HashMap<>();
    private final Map<String, User> mRefreshTokens = new HashMap<>();
    private final List<JSONObject> mTrackActions = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<JSONObject> mGooglePurchases = Collections.synchronizedList(new ArrayList<JSONObject>());
    private String mConfig = "[]";
    private boolean mTrackAccepted = true;

    public AccountServer(String apiKey, String secret) {
        mApiKey = apiKey;
        mSecret = secret;
    }

    /** Starts on a free loopback port and gives the base URL for SDKConfig's host. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized String codeFor(String account) {
        return mCodes.get(account);
    }

    public synchronized User user(String account) {
        return mUsers.get(account);
    }

    /** The answer of /v1/app/config: a JSON array of {name, value}. */
    public synchronized void setConfig(String json) {
        mConfig = json;
    }

    public synchronized void setTrackAccepted(boolean accepted) {
        mTrackAccepted = accepted;
    }

    /** Makes every issued access token unknown, as after a server-side expiry. */
    public synchronized void expireAccessTokens() {
        mAccessTokens.clear();
    }

    public List<JSONObject> trackActions() {
        return mTrackActions;
    }

    public List<JSONObject> googlePurchases() {
        return mGooglePurchases;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code;
        String answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> signed = new HashMap<>();
            signed.put("timestamp", query.get("timestamp"));
            if (!mApiKey.equals(exchange.getRequestHeaders().getFirst("X-ApiKey"))
                    || !CZUpdateCryptUtil.sign(signed, mSecret, body).equals(query.get("sign"))) {
                send(exchange, 403, error("sign.invalid"), false);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                User user = auth != null && auth.startsWith("Bearer ") ? mAccessTokens.get(auth.substring(7)) : null;
                if ("/oauth2/access_token".equals(path)) {
                    JSONObject token = accessToken(parseForm(new String(body, StandardCharsets.UTF_8)));
                    code = token == null ? 400 : 200;
                    answer = token == null ? error("oauth.invalid_grant") : token.toString();
                } else {
                    JSONObject request = new JSONObject(new String(CZUpdateCryptUtil.decrypt(body, mSecret, CBC), StandardCharsets.UTF_8));
                    String[] result = route(path, request, user);
                    code = Integer.parseInt(result[0]);
                    answer = result[1];
                }
            }
        } catch (Exception e) {
            code = 400;
            answer = error("request.invalid");
        }
        send(exchange, code, answer, code == 200);
    }

    private String[] route(String path, JSONObject request, User user) throws Exception {
        switch (path) {
            case "/v1/user/mobile_token":
            case "/v1/user/email_token": {
                String account = request.optString(path.contains("email") ? "email" : "mobile");
                if (account.isEmpty()) {
                    return new String[]{"400", error("account.invalid")};
                }
                mCodes.put(account, String.valueOf(100000 + mRandom.nextInt(900000)));
                return new String[]{"200", "{\"success\":true}"};
            }
            case "/v1/app/config":
                return new String[]{"200", mConfig};
            case "/v1/track": {
                JSONArray actions = request.getJSONArray("actions");
                for (int i = 0; i < actions.length(); i++) {
                    mTrackActions.add(actions.getJSONObject(i));
                }
                return new String[]{"200", "{\"success\":" + mTrackAccepted + "}"};
            }
            case "/v1/app/plus-google":
                request.put("account", user == null ? null : user.account);
                mGooglePurchases.add(request);
                return new String[]{"200", "{\"success\":true}"};
            default:
                break;
        }
        if (user == null) {
            return new String[]{"401", error("oauth.access_denied")};
        }
        switch (path) {
            case "/v1/user/profile/info": {
                JSONObject info = new JSONObject();
                info.put(user.account.contains("@") ? "email" : "mobile", user.account);
                info.put("invite_code", user.inviteCode);
                if (user.plusExpireAt > 0) {
                    info.put("plus_expire_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.plusExpireAt)));
                }
                return new String[]{"200", info.toString()};
            }
            case "/v1/user/plus-invite":
                return invite(user, request.optString("code"));
            default:
                return new String[]{"404", error("not_found")};
        }
    }

    /** A new user who redeems another user's code gets a 7-day plan. */
    private String[] invite(User user, String code) {
        User inviter = null;
        for (User u : mUsers.values()) {
            if (u.inviteCode.equals(code)) {
                inviter = u;
            }
        }
        if (inviter == null) {
            return new String[]{"400", error("plus_invite_code_not_exists")};
        }
        if (inviter == user) {
            return new String[]{"400", error("plus_invite_self")};
        }
        if (user.invited || user.plusExpireAt > 0) {
            return new String[]{"400", error("plus_invited")};
        }
        user.invited = true;
        user.plusExpireAt = System.currentTimeMillis() + 7 * DAY;
        return new String[]{"200", "{\"success\":true}"};
    }

    private JSONObject accessToken(Map<String, String> form) throws Exception {
        String secret = new String(CZUpdateCryptUtil.decrypt(Base64.decode(form.get("client_secret"), Base64.NO_WRAP), mSecret, CBC), StandardCharsets.UTF_8);
        if (!mApiKey.equals(form.get("client_id")) || !mSecret.equals(secret)) {
            return null;
        }
        User user;
        if ("refresh_token".equals(form.get("grant_type"))) {
            user = mRefreshTokens.remove(form.get("refresh_token"));
        } else {
            String account = form.get("account");
            String expected = mCodes.get(account);
            if (expected == null || !expected.equals(form.get("token"))) {
                return null;
            }
            mCodes.remove(account);
            user = mUsers.get(account);
            if (user == null) {
                user = new User(account, "INV" + (mUsers.size() + 1000));
                mUsers.put(account, user);
            }
        }
        if (user == null) {
            return null;
        }
        JSONObject token = new JSONObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, user);
        mRefreshTokens.put(refresh, user);
        token.put("access_token", access);
        token.put("refresh_token", refresh);
        token.put("expires_in", 7200);
        return token;
    }

    /** Gives a plan to an account, as a purchase on the web would. */
    public synchronized User grantPlus(String account, long expireAt) {
        User user = mUsers.get(account);
        if (user == null) {
            user = new User(account, "INV" + (mUsers.size() + 1000));
            mUsers.put(account, user);
        }
        user.plusExpireAt = expireAt;
        return user;
    }

    private void send(HttpExchange exchange, int code, String answer, boolean encrypt) throws IOException {
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        if (encrypt) {
            try {
                data = CZUpdateCryptUtil.encrypt(data, mSecret, CBC);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static String error(String errorCode) {
        return "{\"error_code\":\"" + errorCode + "\"}";
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
