/*
 * Stand-in for the ad network server of the ad library (com.ly.adpoymer), for the example and
 * the tests. It runs in-process on loopback. /ads answers a FalEntry built from the request: the
 * ad space's format as registered, and one creative made from the space id (none for a space whose
 * creatives are used up); an unknown space gets status 1 (no fill). It stores the /event reports
 * and the /track calls, and serves a plain picture for any /img/ path.
 */
package com.melsavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {
    private HttpServer mServer;
    private String mBase;
    private final Map<String, Integer> mSpaces = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Set<String> mUsedUp = Collections.synchronizedSet(new HashSet<String>());
    private final List<JSONObject> mEvents = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> mTracks = Collections.synchronizedList(new ArrayList<String>());

    /** Starts on a free loopback port and gives the base URL for AdCache.serverUrl. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBase = "http://localhost:" + mServer.getAddress().getPort();
        return mBase;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** An ad space that fills, in adformat 1 banner, 2 insert, 3 splash or 5 native. */
    public void addSpace(String aid, int adformat) {
        mSpaces.put(aid, adformat);
    }

    /** An ad space whose creatives are used up: it answers with an empty creative list. */
    public void addUsedUpSpace(String aid, int adformat) {
        mSpaces.put(aid, adformat);
        mUsedUp.add(aid);
    }

    public List<JSONObject> events() {
        return mEvents;
    }

    public List<String> tracks() {
        return mTracks;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json";
        try {
            String body = new String(AccountServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (path.equals("/ads")) {
                answer = ads(new JSONObject(body).optString("aid")).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/event")) {
                mEvents.add(new JSONObject(body));
                answer = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/track")) {
                mTracks.add(exchange.getRequestURI().getQuery());
                answer = new byte[0];
            } else if (path.startsWith("/img/")) {
                answer = png(8, 8, 0x2B5CB8);
                type = "image/png";
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    private JSONObject ads(String aid) throws Exception {
        Integer format = mSpaces.get(aid);
        if (format == null) {
            return new JSONObject().put("status", 1);
        }
        JSONArray natives = new JSONArray()
                .put(element(1, "title", "Ad " + aid))
                .put(element(2, "description", "The ad of space " + aid))
                .put(element(3, "icon", mBase + "/img/" + aid + "/icon.png"))
                .put(element(4, "img", mBase + "/img/" + aid + "/image.png"));
        JSONArray tracking = new JSONArray();
        for (String event : new String[]{"0", "1", "2", "3"}) {
            tracking.put(new JSONObject().put("tracking_event", event)
                    .put("tracking_url", new JSONArray().put(mBase + "/track?event=" + event + "&aid=" + aid)));
        }
        JSONObject creative = new JSONObject().put("cid", aid.hashCode()).put("ad_native", natives)
                .put("click_url", mBase + "/landing/" + aid).put("tracking", tracking);
        JSONObject space = new JSONObject().put("aid", Integer.parseInt(aid)).put("adformat", format)
                .put("creative", mUsedUp.contains(aid) ? new JSONArray() : new JSONArray().put(creative));
        return new JSONObject().put("status", 0).put("data", new JSONObject().put("adspace", new JSONArray().put(space)));
    }

    private static JSONObject element(int index, String name, String value) throws Exception {
        return new JSONObject().put("index", index).put("index_value", name).put("required_value", value);
    }

    /** A solid RGB picture. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream zip = new DeflaterOutputStream(deflated);
        zip.write(raw.toByteArray());
        zip.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
