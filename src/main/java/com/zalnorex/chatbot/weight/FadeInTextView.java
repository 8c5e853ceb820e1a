/*
 * Reveals textString as growing prefixes: startFadeInAnimation resets the view and posts step,
 * which shows a longer substring each time and posts itself again until the whole string is shown.
 * setTextString only stores the string; the displayed text changes only through the animation.
 */
package com.zalnorex.chatbot.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;

/**
 * Types its text out on the main looper in at most STEPS steps, then tells the listener. A tap
 * by a user whose cached VIP level is 0 asks the listener to pay for VIP.
 */
public class FadeInTextView extends TextView {
    private static final int STEPS = 20;
    private static final long STEP_MS = 40;

    private String textString = "";
    private int shown;
    private TextAnimationListener textAnimationListener;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Each step adds length/20 characters, at least one. Example: 40 characters advance 2
            // per step, so 20 steps; 10 characters advance 1 per step, 10 steps. An empty string
            // finishes on the first step and calls animationFinish at once.
            shown = Math.min(textString.length(), shown + Math.max(1, textString.length() / STEPS));
            setText(textString.substring(0, shown));
            if (shown < textString.length()) {
                postDelayed(this, STEP_MS);
            } else if (textAnimationListener != null) {
                textAnimationListener.animationFinish();
            }
        }
    };

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // The VIP level is read from MMKV under spf_isvip at tap time, not from the UserBean.
            if (textAnimationListener != null && MMKV.defaultMMKV().decodeInt("spf_isvip") == 0) {
                textAnimationListener.payVip();
            }
        });
    }

    public void setTextString(String textString) {
        this.textString = textString == null ? "" : textString;
    }

    public void setTextAnimationListener(TextAnimationListener textAnimationListener) {
        this.textAnimationListener = textAnimationListener;
    }

    public void startFadeInAnimation() {
        // Dropping a pending step first keeps a restart from running two chains at once, which
        // would double the pace.
        removeCallbacks(step);
        shown = 0;
        setText("");
        post(step);
    }

    public interface TextAnimationListener {
        void animationFinish();

        void payVip();
    }
}
