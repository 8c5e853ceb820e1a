/*
 * Shows the VIP plans fetched from the server as a plain text list and starts a payment when a row
 * is tapped. initViews fills two collections from the same reply: mPlans keeps the beans and
 * mAdapter the display strings, so a tapped row's position indexes the matching plan in
 * initEvents. The payment result only raises a toast; nothing here changes the user's stored VIP
 * state.
 */
package com.zalnorex.chatbot.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.blankj.utilcode.util.ToastUtils;
import com.zalnorex.chatbot.R;
import com.zalnorex.chatbot.bean.BaseBean;
import com.zalnorex.chatbot.bean.VipBean;
import com.zalnorex.chatbot.network.net.IResponseCallBack;
import com.zalnorex.chatbot.network.net.OkHttpException;
import com.zalnorex.chatbot.network.net.RetrofitRequest;
import com.zalnorex.chatbot.utils.PayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the VIP plans from the server; choosing one pays for it through PayUtils.
 */
public class VipActivity extends BaseActivity {
    @BindView(R.id.id_lv_vip)
    ListView mLvVip;

    /**
     * Kept in the same order as the adapter rows, so the click position picks the plan to pay for.
     */
    private final List<VipBean> mPlans = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VipActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mLvVip.setAdapter(mAdapter);
        // RetrofitClient delivers this callback on the main thread, so the adapter can be changed
        // directly. A reply without data shows the server's message and leaves the list empty.
        RetrofitRequest.getVipList(this, new IResponseCallBack<BaseBean<List<VipBean>>>() {
            @Override
            public void onSuccess(BaseBean<List<VipBean>> listBaseBean) {
                if (listBaseBean.getData() == null) {
                    ToastUtils.showShort(listBaseBean.getMessage());
                    return;
                }
                mPlans.addAll(listBaseBean.getData());
                for (VipBean vipBean : listBaseBean.getData()) {
                    // Example: name "Month" with price "30" gives the row "Month  ¥30"; the price
                    // string is shown as received.
                    mAdapter.add(vipBean.getName() + "  ¥" + vipBean.getPrice());
                }
            }

            @Override
            public void onFail(OkHttpException failuer) {
                ToastUtils.showShort(failuer.getMessage());
            }
        });
    }

    @Override
    protected void initEvents() {
        mLvVip.setOnItemClickListener((parent, view, position, id) -> {
            // A new PayUtils for each tap; the callback is set before payMoney so the billing
            // answer has a receiver.
            PayUtils payUtils = new PayUtils(this);
            payUtils.setIPayUtilCallback(new PayUtils.IPayUtilCallback() {
                @Override
                public void onPaySuccess() {
                    ToastUtils.showShort("支付成功");
                }

                @Override
                public void onPayFailure() {
                    ToastUtils.showShort("支付失败");
                }
            });
            payUtils.payMoney(mPlans.get(position).getId());
        });
    }
}
