/*
 * Follows the VIP control on the chat screen into VipActivity under Robolectric. The plan list
 * must fill with three entries, the first shown as name and price. Clicking that plan must end in
 * the payment-failed toast.
 */
package com.zalnorex.chatbot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalnorex.chatbot.activity.ChatScrollviewActivity;
import com.zalnorex.chatbot.activity.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VipTest extends AppTest {

    @Test
    public void vipControlOpensPlansAndPaymentIsRefused() {
        ChatScrollviewActivity chat = Robolectric.buildActivity(ChatScrollviewActivity.class).setup().get();
        click(chat.findViewById(R.id.id_iv_vip));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, next).setup().get();
        ListView plans = vip.findViewById(R.id.id_lv_vip);
        // The plans load after setup, so the count is awaited rather than asserted at once.
        waitFor(() -> plans.getAdapter().getCount() == 3);
        assertEquals("月度会员  ¥30", plans.getAdapter().getItem(0));
        plans.performItemClick(null, 0, 0);
        waitFor(() -> "支付失败".equals(latestToast()));
    }
}
