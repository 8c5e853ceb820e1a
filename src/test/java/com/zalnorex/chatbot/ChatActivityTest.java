/*
 * Runs ChatActivity against the ChatServer that AppTest starts: the welcome bubble, a question
 * answered end to end, a failed login before sending, a token the server no longer knows, and the
 * VIP payment path. open launches the screen the way the app does, through ChatActivity.start from
 * LauchActivity, so each test uses the exact Intent that start builds.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.standin.chatserver.ChatServer;
import com.zalnorex.chatbot.activity.ChatActivity;
import com.zalnorex.chatbot.activity.LauchActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatActivityTest extends AppTest {

    static ChatActivity open() {
        LauchActivity caller = Robolectric.buildActivity(LauchActivity.class).setup().get();
        ChatActivity.start(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    @Test
    public void startShowsWelcomeBubble() {
        ChatActivity chat = open();
        // The row is fetched before idling and the same view is checked once the fade-in has run.
        TextView welcome = item(chat, 0).findViewById(R.id.id_tv_text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(messages(chat).get(0).getText(), welcome.getText().toString());
    }

    @Test
    public void questionIsAnswered() {
        ChatActivity chat = open();
        waitForToken();
        ask(chat, "2*3是多少");
        // Three entries: welcome, question and answer; haveAnswer marks when the reply has been
        // filled in.
        waitFor(() -> messages(chat).size() == 3 && last(chat).isHaveAnswer());
        assertEquals("2*3 = 6", last(chat).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2*3 = 6", ((TextView) item(chat, 2).findViewById(R.id.id_tv_text)).getText().toString());
    }

    @Test
    public void failedLoginBeforeSendKeepsTheWelcome() throws Exception {
        // With the server down, the login on open fails, so the send is refused with the error
        // toast and no entry is added.
        server.stop();
        ChatActivity chat = open();
        String welcome = messages(chat).get(0).getText();
        ask(chat, "hi");
        waitFor(() -> ChatScrollviewActivityTest.NET_ERROR.equals(latestToast()));
        assertEquals(1, messages(chat).size());
        assertEquals(welcome, last(chat).getText());
        // A fresh server so AppTest's stopServer has a running one to stop.
        server = new ChatServer();
    }

    @Test
    public void expiredTokenUnblocksSendingAndLogsInAgain() throws Exception {
        ChatActivity chat = open();
        waitForToken();
        String expired = MainApplication.getiApplication().getUserInfor().getToken();
        // A new server does not know the earlier token; the test expects the error as the answer,
        // then a fresh token, then normal answers again.
        server.stop();
        server = new ChatServer();
        pointAppAt(server.url());
        ask(chat, "hi");
        waitFor(() -> ChatScrollviewActivityTest.NET_ERROR.equals(last(chat).getText()) && last(chat).isHaveAnswer());
        waitFor(() -> !expired.equals(MainApplication.getiApplication().getUserInfor().getToken()));
        ask(chat, "1+1等于几");
        waitFor(() -> "1+1 = 2".equals(last(chat).getText()));
    }

    @Test
    public void payVipIsRefused() {
        ChatActivity chat = open();
        // A tap on the welcome by a non-VIP asks to pay; the test expects the payment to fail and
        // show the failure toast.
        click(item(chat, 0).findViewById(R.id.id_tv_text));
        waitFor(() -> "支付失败".equals(latestToast()));
    }
}
