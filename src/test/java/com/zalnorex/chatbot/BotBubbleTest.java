/*
 * Checks the answer bubble of ChatScrollviewActivity using the welcome entry at position 0,
 * without waiting for a login: the fade-in that plays once and gives way to a plain text view on
 * rebind, the copy and share actions, and the tap that sends non-VIP users to VipActivity.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.zalnorex.chatbot.activity.ChatScrollviewActivity;
import com.zalnorex.chatbot.activity.VipActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BotBubbleTest extends AppTest {

    @Test
    public void welcomeFadesInOnceThenShowsPlainly() {
        ChatScrollviewActivity chat = Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
        String welcome = messages(chat).get(0).getText();
        TextView fading = item(chat, 0).findViewById(R.id.id_tv_text);
        assertEquals(View.VISIBLE, fading.getVisibility());
        // Right after setup the fade-in has shown only a prefix, so the text differs from the full
        // welcome.
        assertNotEquals(welcome, fading.getText().toString());
        // Looper time advances only by hand; two seconds outlast the 40 ms step chain, for
        // instance 20 steps take 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(welcome, fading.getText().toString());
        assertTrue(messages(chat).get(0).isAnimPlayed());

        ((RecyclerView) chat.findViewById(R.id.id_rv_chat)).getAdapter().notifyItemChanged(0);
        // The row is bound again after notifyItemChanged; with animPlayed set it hides the fading
        // view and shows the plain one, so the animation does not replay.
        View rebound = item(chat, 0);
        assertEquals(View.GONE, rebound.findViewById(R.id.id_tv_text).getVisibility());
        assertEquals(welcome, ((TextView) rebound.findViewById(R.id.id_tv_normal_text)).getText().toString());
    }

    @Test
    public void copyAndShareTheAnswer() {
        ChatScrollviewActivity chat = Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
        String welcome = messages(chat).get(0).getText();
        // Copy puts the welcome on the clipboard and confirms with a toast.
        click(item(chat, 0).findViewById(R.id.id_rl_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(welcome, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", latestToast());

        click(item(chat, 0).findViewById(R.id.id_rl_share));
        // Share wraps an ACTION_SEND text intent in a chooser; the inner intent travels as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(welcome, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tapOnAnswerOpensVipOnlyForNonVip() {
        ChatScrollviewActivity chat = Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
        View text = item(chat, 0).findViewById(R.id.id_tv_text);
        // The flag is written to MMKV directly because FadeInTextView reads it from there at tap
        // time.
        MMKV.defaultMMKV().encode("spf_isvip", 1);
        click(text);
        // With level 1 the tap starts nothing; with 0 it opens VipActivity.
        assertNull(shadowOf(chat).getNextStartedActivity());
        MMKV.defaultMMKV().encode("spf_isvip", 0);
        click(text);
        assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
