/*
 * Binds VipActivity's list for ButterKnife: the constructor looks up id_lv_vip and fails if it is
 * missing or not a ListView. unbind clears the field and throws when called a second time.
 */
package com.zalnorex.chatbot.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnorex.chatbot.R;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;
    target.mLvVip = Utils.findRequiredViewAsType(source, R.id.id_lv_vip, "field 'mLvVip'", ListView.class);
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mLvVip = null;
  }
}
