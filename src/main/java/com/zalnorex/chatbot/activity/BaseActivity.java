package com.zalnorex.chatbot.activity;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the layout, binds the views with ButterKnife, then runs the subclass hooks in order.
 */
public abstract class BaseActivity extends Activity {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initImmersionBar();
        initParams();
        initViews();
        initEvents();
    }

    protected abstract int getLayoutId();

    protected abstract void initParams();

    protected abstract void initViews();

    protected abstract void initEvents();

    /**
     * Subclasses that style the status bar extend this.
     */
    protected void initImmersionBar() {
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }
}
