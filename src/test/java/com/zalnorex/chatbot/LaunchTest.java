/*
 * Times the launch screen with Robolectric by advancing the main looper's clock in steps. The
 * first test idles 1500 ms and expects no started activity. It then idles 500 ms more and expects
 * ChatScrollviewActivity to be started and the launcher to be finishing. The second test tears the
 * activity down after 1000 ms and expects nothing started even 2000 ms later.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.zalnorex.chatbot.activity.ChatScrollviewActivity;
import com.zalnorex.chatbot.activity.LauchActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensChatAfterTwoSeconds() {
        LauchActivity launch = Robolectric.buildActivity(LauchActivity.class).setup().get();
        assertEquals(1, ((ViewGroup) launch.findViewById(android.R.id.content)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(launch).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(ChatScrollviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void leavingTheLaunchScreenEarlyOpensNothing() {
        ActivityController<LauchActivity> launch = Robolectric.buildActivity(LauchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Tearing down at 1000 ms, half-way to the handoff, checks that leaving the screen also
        // drops the pending switch to the chat screen.
        launch.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }
}
