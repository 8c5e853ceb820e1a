/*
 * Drives ChatScrollviewActivity over the network. Some tests use AppTest's ChatServer; others swap
 * in a MockWebServer whose dispatcher records every request and answers through a function, so
 * login order, headers, bodies and reply codes can be checked. Covered are a normal answer, a form
 * login that falls back to a second login carrying headers, refused logins, each reply code and
 * transport failure, the guards against empty and overlapping sends, and keyboard and scroll
 * behavior.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnorex.chatbot.activity.ChatScrollviewActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatScrollviewActivityTest extends AppTest {
    /**
     * The text the screen shows when a request fails, shared with ChatActivityTest.
     */
    static final String NET_ERROR = "服务器请求异常，请稍后重试...";

    private final MockWebServer mock = new MockWebServer();
    /**
     * The dispatcher adds from MockWebServer's threads while the test reads on the main thread;
     * CopyOnWriteArrayList allows both, in arrival order.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @After
    public void stopMock() throws Exception {
        // AppTest's own server is stopped separately.
        mock.shutdown();
    }

    static ChatScrollviewActivity openLoggedIn() {
        ChatScrollviewActivity chat = Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
        waitForToken();
        return chat;
    }

    /** Opens the screen against a server that answers each request with answer(request). */
    private ChatScrollviewActivity openOn(Function<RecordedRequest, MockResponse> answer) {
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer.apply(request);
            }
        });
        // The client is pointed at the mock before the activity is built, so its first login
        // already goes there.
        pointAppAt(mock.url("/"));
        return Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private static boolean isFormLogin(RecordedRequest request) {
        // Tells the form-encoded login from the other login to the same path by content type; a
        // request without Content-Type throws a NullPointerException here.
        return request.getPath().endsWith("temporary_login") && request.getHeader("Content-Type").startsWith("application/x-www-form");
    }

    private static String askAndWait(ChatScrollviewActivity chat, String question) {
        int before = messages(chat).size();
        ask(chat, question);
        // The pending answer entry appears before the reply, so size alone is not enough;
        // haveAnswer on the last entry is also awaited.
        waitFor(() -> messages(chat).size() > before && last(chat).isHaveAnswer());
        return last(chat).getText();
    }

    @Test
    public void questionIsAnswered() {
        ChatScrollviewActivity chat = openLoggedIn();
        assertEquals("1+1 = 2", askAndWait(chat, "1+1等于几"));
        assertEquals(3, messages(chat).size());
        // Row 1 is the user's question and row 2 the answer: the spinner is hidden, copy is shown,
        // and the input is cleared.
        assertEquals("1+1等于几", ((TextView) item(chat, 1).findViewById(R.id.id_tv_content)).getText().toString());
        View answered = item(chat, 2);
        assertEquals(View.GONE, answered.findViewById(R.id.img_progress).getVisibility());
        assertEquals(View.VISIBLE, answered.findViewById(R.id.id_rl_copy).getVisibility());
        assertTrue(TextUtils.isEmpty(((TextView) chat.findViewById(R.id.id_et_content)).getText()));
    }

    @Test
    public void withoutTokenLogsInWithHeadersThenAsks() {
        // The form login gets 500, so the screen must log in the second way, which returns token
        // t1; any question gets "ok".
        ChatScrollviewActivity chat = openOn(request -> isFormLogin(request) ? new MockResponse().setResponseCode(500)
                : request.getPath().endsWith("temporary_login") ? json("{\"code\":200,\"data\":{\"token\":\"t1\",\"vip_level\":0}}")
                : json("{\"code\":200,\"data\":{\"answer\":\"ok\"}}"));
        // The first request is the form login made on open.
        waitFor(() -> requests.size() == 1);
        assertEquals("ok", askAndWait(chat, "hi"));
        // Requests in order: 0 form login, 1 fallback login, 2 question. The fallback carries the
        // product, channel and version headers and the device number in its body.
        RecordedRequest login = requests.get(1);
        assertEquals("/api/v3/temporary_login", login.getPath());
        assertEquals("0025", login.getHeader("product-id"));
        assertEquals("official", login.getHeader("channel"));
        assertEquals("1", login.getHeader("version-code"));
        assertEquals("1.0", login.getHeader("version-name"));
        assertTrue(login.getBody().readUtf8().contains("device_no"));
        String question = requests.get(2).getBody().readUtf8();
        // The question is sent as JSON with the token from the fallback login.
        assertTrue(question.contains("\"token\":\"t1\"") && question.contains("\"question\":\"hi\""));
    }

    @Test
    public void refusedLoginsKeepTheUserAndTheWelcome() {
        // The form login gets code 500 and the other gets 403, so no token is stored and only a
        // toast follows.
        ChatScrollviewActivity chat = openOn(request -> isFormLogin(request) ? json("{\"code\":500,\"message\":\"busy\"}")
                : json("{\"code\":403,\"message\":\"no\"}"));
        waitFor(() -> "服务器异常，请重试~".equals(latestToast()));
        String welcome = last(chat).getText();
        ask(chat, "hi");
        // Two requests in total: the send makes no request, shows the error toast, and the welcome
        // stays the only entry.
        waitFor(() -> NET_ERROR.equals(latestToast()));
        assertEquals(2, requests.size());
        assertEquals(1, messages(chat).size());
        assertEquals(welcome, last(chat).getText());
    }

    @Test
    public void replyCodesAndFailures() {
        ChatScrollviewActivity chat = openOn(request -> {
            // Login gives token t1 without vip_level; a word in each question's body picks the
            // reply.
            if (request.getPath().endsWith("temporary_login")) return json("{\"code\":200,\"data\":{\"token\":\"t1\"}}");
            String body = request.getBody().readUtf8();
            if (body.contains("expired")) return json("{\"code\":10001,\"message\":\"expired\"}");
            if (body.contains("refused")) return json("{\"code\":403,\"message\":\"额度已用完\"}");
            if (body.contains("silent")) return json("{\"code\":500}");
            if (body.contains("garbled")) return json("<html>busy</html>");
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        });
        waitForToken();

        // Code 10001 makes the screen log in again: requests are 0 login, 1 question, 2 a new form
        // login.
        askAndWait(chat, "expired");
        waitFor(() -> requests.size() == 3);
        assertTrue(isFormLogin(requests.get(2)));
        // A refusal's message is shown as the answer.
        assertEquals("额度已用完", askAndWait(chat, "refused"));
        // A non-200 code without a message gives an empty answer, and copy and share on it then do
        // nothing.
        assertEquals("", askAndWait(chat, "silent"));
        View empty = item(chat, messages(chat).size() - 1);
        click(empty.findViewById(R.id.id_rl_copy));
        click(empty.findViewById(R.id.id_rl_share));
        assertFalse(((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(shadowOf(chat).getNextStartedActivity());
        // An unparseable body and a dropped connection both end with the error text as the answer.
        assertEquals(NET_ERROR, askAndWait(chat, "garbled"));
        assertEquals(NET_ERROR, askAndWait(chat, "drop"));
    }

    @Test
    public void emptyInputAndPendingReplyAreRefused() throws Exception {
        // Holds the question's reply on the server thread until released, so the answer stays
        // pending.
        CountDownLatch release = new CountDownLatch(1);
        ChatScrollviewActivity chat = openOn(request -> {
            if (request.getPath().endsWith("temporary_login")) return json("{\"code\":200,\"data\":{\"token\":\"t1\"}}");
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return json("{\"code\":200,\"data\":{\"answer\":\"late\"}}");
        });
        waitForToken();
        // Empty input gets a toast and adds nothing.
        ask(chat, "");
        assertEquals("请输入聊天内容", latestToast());
        assertEquals(1, messages(chat).size());

        ask(chat, "slow");
        // The pending answer row shows only the progress image: text and copy are hidden.
        View pending = item(chat, 2);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.img_progress).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.id_tv_text).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.id_rl_copy).getVisibility());
        // A second send while waiting is refused with a toast; the count stays at 3.
        ask(chat, "again");
        assertEquals("AI正在回复中...", latestToast());
        assertEquals(3, messages(chat).size());
        // Releasing lets the late reply fill the pending row.
        release.countDown();
        waitFor(() -> "late".equals(last(chat).getText()));
    }

    @Test
    public void listTouchHidesKeyboardAndInputTapScrollsToEnd() {
        ChatScrollviewActivity chat = openLoggedIn();
        // Three rounds give 7 entries, welcome plus three pairs, so the last position is 6.
        for (int i = 0; i < 3; i++) askAndWait(chat, "第" + i + "个问题是什么呢");
        RecyclerView list = chat.findViewById(R.id.id_rv_chat);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(6, layout.findLastVisibleItemPosition());

        View input = chat.findViewById(R.id.id_et_content);
        // Tapping the input scrolls to the end after a delay: not yet at 200 ms, done by 300 ms.
        input.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotEquals(6, layout.findLastVisibleItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(6, layout.findLastVisibleItemPosition());

        InputMethodManager imm = (InputMethodManager) chat.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, 0);
        // A touch on the list hides the soft keyboard.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
