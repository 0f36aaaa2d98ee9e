package com.melsavio.updateconfig;

import static org.junit.Assert.assertEquals;

import com.melsavio.ad86.App;
import com.melsavio.ad86.AppTestSupport;
import com.melsavio.stub.AccountServer;

import org.json.JSONArray;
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
        assertEquals("force_update", new JSONArray(new String(ret.mRetData)).getJSONObject(0).getString("name"));

        // a wrong secret gives a signature and a body the server refuses
        UploadParams wrong = params("/v1/app/config", "{}");
        wrong.mSecretKey = "another-secret";
        assertEquals(403, CZUpdateHelper.update(wrong).mRetCode);

        // the common fields carry the app's version from its manifest
        JSONObject common = new JSONObject(new CZUpdateQuery().toJsonString(App.mApp));
        assertEquals("1.0", common.getString("version"));
        assertEquals(1, common.getInt("version_code"));
    }
}
