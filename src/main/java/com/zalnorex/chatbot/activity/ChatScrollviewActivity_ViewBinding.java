/*
 * Connects ChatScrollviewActivity to its layout: the constructor finds the list and input views by
 * id and stores them in the activity's fields. It also routes clicks on the VIP and send icons to
 * the activity's OnClick. unbind clears those fields and listeners and may run only once; a second
 * call throws.
 */
package com.zalnorex.chatbot.activity;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalnorex.chatbot.R;

public class ChatScrollviewActivity_ViewBinding implements Unbinder {
  private ChatScrollviewActivity target;

  private View viewVip;

  private View viewSend;

  public ChatScrollviewActivity_ViewBinding(ChatScrollviewActivity target) {
    // The window's decor view is used as the search root, so any id in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  public ChatScrollviewActivity_ViewBinding(final ChatScrollviewActivity target, View source) {
    this.target = target;

    target.mRvChat = Utils.findRequiredViewAsType(source, R.id.id_rv_chat, "field 'mRvChat'", RecyclerView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, R.id.id_et_content, "field 'mEtContent'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.id_iv_vip, "method 'OnClick'");
    viewVip = view;
    // The debouncing listener suppresses clicks that follow one another in quick succession, so
    // one fast double tap reaches OnClick once.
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
    ChatScrollviewActivity target = this.target;
    // A cleared target marks bindings already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvChat = null;
    target.mEtContent = null;

    viewVip.setOnClickListener(null);
    viewVip = null;
    viewSend.setOnClickListener(null);
    viewSend = null;
  }
}
