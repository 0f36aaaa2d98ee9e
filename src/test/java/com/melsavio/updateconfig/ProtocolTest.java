/*
 * Tests the request protocol of CZUpdateHelper.update against the AccountServer. Requests are
 * built as UploadParams holding an API path and body bytes. With the configured keys, a request
 * returns 200 and decoded JSON. A wrong secret returns 403. The test also checks three query
 * behaviours. CZUpdateQuery adds the app's version from the manifest. It keeps a subclass's
 * injected fields when extra JSON is appended. With no API path the request goes to the configured
 * host itself.
 */
package com.melsavio.updateconfig;

import static org.junit.Assert.assertEquals;

import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.stub.AccountServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private AccountServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static UploadParams params(String api, String body) {
        UploadParams params = new UploadParams();
        params.mAPI = api;
        params.mSendData = body.getBytes();
        return params;
    }

    @Test
    public void encryptedSignedRoundTrip() throws Exception {
        mServer.setConfig("[{\"name\":\"force_update\",\"value\":\"1.0\"}]");
        ReturnParams ret = CZUpdateHelper.update(params("/v1/app/config", "{\"keys\":{}}"));
        assertEquals(200, ret.mRetCode);
        // The decoded response is the config array set above, whose first entry is named
        // force_update.
        assertEquals("force_update", new JSONArray(new String(ret.mRetData)).getJSONObject(0).getString("name"));

        // a wrong secret gives a signature and a body the server refuses
        UploadParams wrong = params("/v1/app/config", "{}");
        wrong.mSecretKey = "another-secret";
        assertEquals(403, CZUpdateHelper.update(wrong).mRetCode);

        // the common fields carry the app's version from its manifest
        JSONObject common = new JSONObject(new CZUpdateQuery().toJsonString(App.mApp));
        // The Robolectric test manifest gives version "1.0" and version code 1.
        assertEquals("1.0", common.getString("version"));
        assertEquals(1, common.getInt("version_code"));

        // with JSON to append, a query's own fields are still added
        CZUpdateQuery query = new CZUpdateQuery() {
            @Override
            protected void injectExtraData(JSONObject jsonObj) {
                try {
                    jsonObj.put("keys", "ad_control");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // The appended JSON is merged with the common fields and the injectExtraData fields, all
        // three checked below.
        JSONObject appended = new JSONObject(query.toJsonString(App.mApp, "{\"scenario\":\"login\"}"));
        assertEquals("login", appended.getString("scenario"));
        assertEquals("ad_control", appended.getString("keys"));
        assertEquals("1.0", appended.getString("version"));

        // without an API path the request goes to the host itself
        SDKConfig config = SDKConfig.getsInstance();
        String host = config.getHOST();
        // The host is pointed at the endpoint itself and put back in finally, so later requests
        // use the plain host again.
        config.init(host + "/v1/app/config", config.getAPI_KEY(), config.getSECRET_KEY());
        try {
            assertEquals(200, CZUpdateHelper.update(params(null, "{\"keys\":{}}")).mRetCode);
        } finally {
            config.init(host, config.getAPI_KEY(), config.getSECRET_KEY());
        }
    }
}
