/*
 * Base for the Robolectric UI tests: before each test it starts a ChatServer and installs an
 * OkHttp client aimed at it through OkHttpUtils, which RetrofitClient.createApi reads, and stops
 * the server afterwards. The main looper only advances when a helper idles it, so asynchronous
 * work lands inside waitFor, click, item or an explicit idle call. messages reaches a screen's
 * private mDatas list by reflection, and Result captures what a callback receives.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.standin.chatserver.ChatServer;
import com.zalnorex.chatbot.bean.ChatMessage;
import com.zalnorex.chatbot.network.net.IResponseCallBack;
import com.zalnorex.chatbot.network.net.OkHttpException;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against the chat-server stand-in on loopback, with the app's fixed hosts pointed
 * at it, as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ChatServer server;

    @Before
    public void startServer() throws Exception {
        server = new ChatServer();
        pointAppAt(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void pointAppAt(HttpUrl url) {
        // Replaces the shared client; tests call this again to move the app onto another server
        // mid-test.
        OkHttpUtils.initClient(ChatServer.clientFor(url));
    }

    /** Runs the main looper until cond holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier cond) {
        // Wall-clock deadline, not looper time: replies come over real sockets on io threads, so
        // the loop sleeps between idles to let them arrive.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before each check delivers results the io threads have posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the device login that each chat screen starts on resume. */
    public static void waitForToken() {
        // An empty or null token counts as not logged in.
        waitFor(() -> !TextUtils.isEmpty(MainApplication.getiApplication().getUserInfor().getToken()));
    }

    public static void click(View view) {
        // Idling right after the click runs posted work, so toasts and started activities are
        // visible to the next assertion.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static List<ChatMessage> messages(Activity chatScreen) {
        try {
            // getDeclaredField searches only the runtime class itself, so the list must be
            // declared there; otherwise this ends in an AssertionError.
            Field field = chatScreen.getClass().getDeclaredField("mDatas");
            field.setAccessible(true);
            return (List<ChatMessage>) field.get(chatScreen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The laid-out item view of an adapter position, scrolled into view. */
    public static View item(Activity chatScreen, int position) {
        RecyclerView list = chatScreen.findViewById(R.id.id_rv_chat);
        // Scrolling and idling first matter: findViewHolderForAdapterPosition gives null for rows
        // not laid out, which would end in a NullPointerException here.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static ChatMessage last(Activity chatScreen) {
        List<ChatMessage> messages = messages(chatScreen);
        // Throws on an empty list; the chat screens start with the welcome entry, so there is at
        // least one.
        return messages.get(messages.size() - 1);
    }

    public static void ask(Activity chatScreen, String question) {
        ((TextView) chatScreen.findViewById(R.id.id_et_content)).setText(question);
        // Sets the input and taps send; it does not wait for any reply.
        click(chatScreen.findViewById(R.id.id_iv_send));
    }

    /** Records what RetrofitClient hands to a callback. */
    public static class Result<T> implements IResponseCallBack<T> {
        public T value;
        public OkHttpException failure;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onFail(OkHttpException failure) {
            this.failure = failure;
        }

        public boolean done() {
            // A success that delivers null does not count as done.
            return value != null || failure != null;
        }
    }

    public static String latestToast() {
        // Null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : toastText(ShadowToast.getLatestToast());
    }

    /** utilcode's toasts carry their own view; its message view holds the text. */
    public static String toastText(Toast toast) {
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }
}
