package com.zalnorex.chatbot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.zalnorex.chatbot.bean.ChatMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the host's part only. Launches the manifest's launcher activity against the
 * chat-server stand-in, follows it into the chat screen, asks each question of the system property
 * "questions" (split on |) and prints the list's bubbles and the toasts.
 */
public class StartApp extends AppTest {

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        MainApplication app = MainApplication.getiApplication();
        Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity chat = open(shadowOf(launcher).getNextStartedActivity());
        waitForToken();
        for (String question : System.getProperty("questions", "").split("\\|")) {
            int before = messages(chat).size();
            ask(chat, question);
            waitFor(() -> messages(chat).size() > before && last(chat).isHaveAnswer());
        }
        for (ChatMessage message : messages(chat)) {
            System.out.println((message.isMsgComimg() ? "bot: " : "me:  ") + message.getText());
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            System.out.println("toast: " + toastText(toast));
        }
    }
}
