/*
 * Connects ChatActivity's views and click handlers to its layout, and clears them again. The
 * constructor finds three required views by id and stores them in the target's fields. Clicks on
 * the vip and send icons go through DebouncingOnClickListener to target.OnClick. unbind nulls
 * those fields, detaches both listeners and may run only once.
 */
package com.zalnorex.chatbot.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnorex.chatbot.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View viewVip;

  private View viewSend;

  public ChatActivity_ViewBinding(ChatActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // quoted field name goes into that error message.
    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.id_rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.id_et_content, "field 'mEtContent'", EditText.class);
    target.mLlContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'mLlContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.id_iv_vip, "method 'OnClick'");
    viewVip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_iv_send, "method 'OnClick'");
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvChat = null;
    target.mEtContent = null;
    target.mLlContent = null;

    viewVip.setOnClickListener(null);
    viewVip = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
