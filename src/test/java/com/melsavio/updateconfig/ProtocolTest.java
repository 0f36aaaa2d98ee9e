package com.melsavio.updateconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
    private String mHost;

    @Before
    public void setUp() throws Exception {
        SDKConfig config = SDKConfig.getsInstance();
        mServer = new AccountServer(config.getAPI_KEY(), config.getSECRET_KEY());
        mHost = mServer.start();
        config.init(mHost, config.getAPI_KEY(), config.getSECRET_KEY());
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
    }

    @Test
    public void plainFormRequestForLogin() throws Exception {
        assertEquals(200, CZUpdateHelper.update(params("/v1/user/mobile_token", "{\"mobile\":\"13800000000\"}")).mRetCode);
        SDKConfig config = SDKConfig.getsInstance();
        String secret = android.util.Base64.encodeToString(CZUpdateCryptUtil.encrypt(config.getSECRET_KEY().getBytes(),
                config.getSECRET_KEY(), "AES/CBC/PKCS5Padding"), android.util.Base64.NO_WRAP);
        UploadParams login = params("/oauth2/access_token", "grant_type=mobile_token&client_id=" + config.getAPI_KEY()
                + "&client_secret=" + java.net.URLEncoder.encode(secret, "UTF-8")
                + "&account=13800000000&token=" + mServer.codeFor("13800000000"));
        login.mIsNeedEncrypt = false;
        ReturnParams ret = CZUpdateHelper.update(login);
        assertEquals(200, ret.mRetCode);
        assertNotNull(new JSONObject(new String(ret.mRetData)).getString("access_token"));
    }
}
