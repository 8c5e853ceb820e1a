/*
 * Shows a splash layout for two seconds, then opens the chat screen and finishes itself.
 * initParams queues the delayed message, and the handler performs the navigation.
 */
package com.zalnorex.chatbot.activity;

import android.os.Handler;
import android.os.Message;

import com.zalnorex.chatbot.R;

public class LauchActivity extends BaseActivity {

    @Override
    protected void initParams() {
        // Delay is 2000 ms; the message uses what 1.
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lauch;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void onDestroy() {
        // Leaving before the two seconds pass opens nothing.
        mHandler.removeMessages(1);
        super.onDestroy();
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler ignores what, so any message it receives navigates.
            ChatScrollviewActivity.start(LauchActivity.this);
            finish();
        }
    };
}
