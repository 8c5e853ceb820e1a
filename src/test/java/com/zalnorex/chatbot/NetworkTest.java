/*
 * Checks the app's network calls from JVM tests: login on the chat screen's resume, the login and
 * update-config calls of RetrofitRequest, and the parsed update config. The error cases point the
 * app at a MockWebServer queued with one error response. They then check that the HTTP status
 * reaches the result's failure and that takeRequest shows the path the app asked for. Callbacks
 * arrive asynchronously, so each test waits for its result before asserting.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.text.TextUtils;


import com.tencent.mmkv.MMKV;
import com.zalnorex.chatbot.activity.ChatScrollviewActivity;
import com.zalnorex.chatbot.bean.ApkUpdateBean;
import com.zalnorex.chatbot.bean.BaseBean;
import com.zalnorex.chatbot.bean.UserBean;
import com.zalnorex.chatbot.network.net.RetrofitRequest;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetworkTest extends AppTest {

    @Test
    public void loginOnResumeStoresUserAndCachesVipLevel() {
        // A non-zero level is stored first, so reading 0 afterwards shows that the login wrote the
        // cached level, since an unset key would also decode as 0.
        MMKV.defaultMMKV().encode("spf_isvip", 5);
        Robolectric.buildActivity(ChatScrollviewActivity.class).setup();
        waitForToken();
        assertEquals(0, MMKV.defaultMMKV().decodeInt("spf_isvip"));
    }

    @Test
    public void failedLoginReachesOnFailAndKeepsUser() throws Exception {
        // Captured before the call, so the final assert can show that a failed login leaves the
        // stored user as it was.
        UserBean before = MainApplication.getiApplication().getUserInfor();
        try (MockWebServer mock = new MockWebServer()) {
            mock.enqueue(new MockResponse().setResponseCode(500));
            pointAppAt(mock.url("/"));
            Result<BaseBean<UserBean>> result = new Result<>();
            RetrofitRequest.loginByDeviceId(MainApplication.getiApplication(), "device-1", result);
            waitFor(result::done);
            assertEquals(500, result.failure.getCode());
            assertEquals("/api/v3/temporary_login", mock.takeRequest().getPath());
        }
        assertEquals(before, MainApplication.getiApplication().getUserInfor());
    }

    @Test
    public void updateConfigIsParsedAndHttpErrorReachesOnFail() throws Exception {
        // The first half uses the app's normal routing and checks the first entry of the parsed
        // list: version_code 2 and a non-empty download URL.
        Result<BaseBean<List<ApkUpdateBean>>> result = new Result<>();
        RetrofitRequest.getUpdateConfig(MainApplication.getiApplication(), result);
        waitFor(result::done);
        assertNull(result.failure);
        assertEquals(2, result.value.getData().get(0).getVersion_code());
        assertFalse(TextUtils.isEmpty(result.value.getData().get(0).getDownload_url()));

        // The second half reroutes to a server that answers 404, so failure.getCode must carry the
        // HTTP status and not a code from a response body.
        try (MockWebServer mock = new MockWebServer()) {
            mock.enqueue(new MockResponse().setResponseCode(404));
            pointAppAt(mock.url("/"));
            Result<BaseBean<List<ApkUpdateBean>>> failed = new Result<>();
            RetrofitRequest.getUpdateConfig(MainApplication.getiApplication(), failed);
            waitFor(failed::done);
            assertEquals(404, failed.failure.getCode());
            assertEquals("/chatgpt/config/chatgpt_update.json", mock.takeRequest().getPath());
        }
    }
}
