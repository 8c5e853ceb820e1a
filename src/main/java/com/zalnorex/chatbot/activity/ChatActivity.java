/*
 * Shows a chat screen in which the user's questions and the bot's replies appear as alternating
 * rows in a RecyclerView, with each reply fetched from a server over HTTP. A send click appends
 * the user's row and an empty bot placeholder, then posts the question with the stored token. The
 * response later fills that placeholder with the answer, the server's message or an error text.
 * The list mDatas is shared by every step: the code treats its newest item as the pending bot row,
 * and sending is refused while that row has no answer. Tokens come from a device-id login, which
 * runs on every resume and also right before a send when no token is held yet.
 */
package com.zalnorex.chatbot.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.zalnorex.chatbot.MainApplication;
import com.zalnorex.chatbot.R;
import com.zalnorex.chatbot.bean.BaseBean;
import com.zalnorex.chatbot.bean.ChatMessage;
import com.zalnorex.chatbot.bean.LoginResonse;
import com.zalnorex.chatbot.bean.UserBean;
import com.zalnorex.chatbot.network.net.IResponseCallBack;
import com.zalnorex.chatbot.network.net.OkHttpException;
import com.zalnorex.chatbot.network.net.RetrofitRequest;
import com.zalnorex.chatbot.utils.ChatAppUtils;
import com.zalnorex.chatbot.utils.PayUtils;
import com.zalnorex.chatbot.weight.FadeInTextView;
import com.tencent.mmkv.MMKV;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {

    @BindView(R.id.id_rv_chat)
    RecyclerView mRvChat;
    @BindView(R.id.id_et_content)
    EditText mEtContent;
    @BindView(R.id.llContent)
    LinearLayout mLlContent;

    private MultiItemTypeAdapter mAdapter;
    /**
     * The adapter reads this same list, so every add or edit below is followed by a notify call
     * for the changed positions.
     */
    private List<ChatMessage> mDatas = new ArrayList<>();

    /**
     * Message what 0 scrolls to the newest row. It is sent with a 250 ms delay after the input is
     * tapped, so the jump happens after the tap has had time to take effect, such as the keyboard
     * opening.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The welcome row is added in initViews, so the size is at least 1 and the
                // position is never -1.
                mRvChat.scrollToPosition(mDatas.size() - 1);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColor(R.color.black).statusBarDarkFont(false)
                .init();
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        // The two delegates split rows by isMsgComimg: false picks the user layout and true picks
        // the bot layout, so each message matches exactly one delegate.
        mAdapter = new MultiItemTypeAdapter(this, mDatas);
        mAdapter.addItemViewDelegate(new MsgSendItemDelagate());
        mAdapter.addItemViewDelegate(new MsgComingItemDelagate());
        mRvChat.setAdapter(mAdapter);

        //欢迎語
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setText("Hello!我是您的AI智能小伙伴，我叫便捷蛙，您可以询问我任何问题，我将知无不言。" +
                "我还能【AI创作】，你输入关键词，我可以为你写作文、写诗歌、写大纲、写情诗、写祝福、写检讨、写文案、写总结概要、写社交动态，优化文章，智能翻译、作业解答哦~希望我们可以一起成长，祝您玩得开心!");
        // The welcome row is marked as answered so the send guard does not block the first
        // question, and animPlayed false makes it fade in on its first bind.
        chatMessage.setMsgComimg(true);
        chatMessage.setHaveAnswer(true);
        chatMessage.setAnimPlayed(false);
        mDatas.add(chatMessage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login result is not awaited, so a send made right after resuming may still use the
        // previous token.
        loginByDeviceId();
    }

    @Override
    protected void initEvents() {
        mRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(ChatActivity.this, mEtContent);
                // Returning false hides the keyboard without consuming the touch, so the list
                // still scrolls.
                return false;
            }
        });

        mEtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessageDelayed(0, 250);
            }
        });
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @OnClick({R.id.id_iv_vip, R.id.id_iv_send})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.id_iv_send:
                // A newest row with haveAnswer false is the placeholder of a request still in
                // flight. For example, after sending "hi" the list is [welcome, "hi",
                // placeholder], and tapping send again only shows the toast, so a second reply
                // cannot land in the wrong row.
                if (mDatas.size() > 0) {
                    if (!mDatas.get(mDatas.size() - 1).isHaveAnswer()) {
                        ToastUtils.showShort("AI正在回复中...");
                        return;
                    }
                }
                // With a non-empty token the question goes out at once; otherwise a device login
                // runs first and calls chat() from its success callback.
                if (!TextUtils.isEmpty(MainApplication.getiApplication().getUserInfor().getToken())){
                    chat();
                } else {
                    loginByDeviceIdAndToChat();
                }

                break;
            case R.id.id_iv_vip:
                VipActivity.start(this);
                break;
            default:
                break;
        }
    }

    public class MsgSendItemDelagate implements ItemViewDelegate<ChatMessage> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.rv_item_user_message;
        }

        @Override
        public boolean isForViewType(ChatMessage item, int position) {
            return !item.isMsgComimg();
        }

        @Override
        public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
            holder.setText(R.id.id_tv_content, chatMessage.getText());
        }
    }

    public class MsgComingItemDelagate implements ItemViewDelegate<ChatMessage> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.rv_item_bot_message;
        }

        @Override
        public boolean isForViewType(ChatMessage item, int position) {
            return item.isMsgComimg();
        }

        @Override
        public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
            FadeInTextView textView = holder.getView(R.id.id_tv_text);
            LogUtils.e(chatMessage.toString());
            // animPlayed makes the fade-in run once per message: when a row is rebound after
            // scrolling, its full text is set instantly.
            if (chatMessage.isAnimPlayed()) {
                textView.setText(chatMessage.getText());
            } else {
                //开启文字动画
                textView.setTextString(chatMessage.getText());
                textView.setTextAnimationListener(new FadeInTextView.TextAnimationListener() {
                    @Override
                    public void animationFinish() {
                        LogUtils.e("结束了");
                    }

                    @Override
                    public void payVip() {
                        PayUtils payUtils = new PayUtils(ChatActivity.this);
                        payUtils.payMoney(1);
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
                    }
                });
                textView.startFadeInAnimation();
                // The flag is set as soon as the animation starts, so a rebind during the
                // animation shows the plain text instead of restarting it.
                chatMessage.setAnimPlayed(true);
            }
            ImageView img = holder.getView(R.id.img_progress);
            // The cast assumes the img_progress drawable is an AnimationDrawable; the null check
            // skips starting it when the image has no drawable.
            AnimationDrawable drawable = (AnimationDrawable) img.getDrawable();
            if (drawable != null) {
                drawable.start();
            }
            RelativeLayout id_rl_copy = holder.getView(R.id.id_rl_copy);
            RelativeLayout id_rl_share = holder.getView(R.id.id_rl_share);
            // haveAnswer switches the row between the loading spinner and the text with its copy
            // and share buttons.
            if (chatMessage.isHaveAnswer()) {
                img.setVisibility(View.GONE);
                id_rl_copy.setVisibility(View.VISIBLE);
                id_rl_share.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                id_rl_copy.setVisibility(View.GONE);
                id_rl_share.setVisibility(View.GONE);
            }

            //复制逻辑
            id_rl_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(chatMessage.getText())) return;
                    ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("Label", chatMessage.getText());
                    myClipboard.setPrimaryClip(myClip);
                    ToastUtils.showShort("复制成功");
                }
            });

            //分享逻辑
            id_rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(chatMessage.getText())) return;
                    shareText(chatMessage.getText());
                }
            });
        }
    }

    /**
     * 通过设备号登录，成功后发送聊天内容
     */
    private void loginByDeviceIdAndToChat(){
        JSONObject jsonParam = new JSONObject();
        try {
            LogUtils.e("deviceid---" + ChatAppUtils.getDeviceId());
            // The request body is {"device_no": <device id>}. If the put fails, the body is sent
            // as an empty object.
            jsonParam.put("device_no", ChatAppUtils.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The channel value is read from the app's manifest meta-data key VOL_CHANNEL and sent as
        // a header.
        String channel = ChatAppUtils.getMetaData(this, "VOL_CHANNEL");
        OkHttpUtils.postString()
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.example/api/v3/temporary_login")
                .content(jsonParam.toString())
                .addHeader("product-id", "0025")
                .addHeader("channel", channel)
                .addHeader("version-code", ChatAppUtils.getAPPVersionCode() + "")
                .addHeader("version-name", ChatAppUtils.getVersionName())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showShort("服务器请求异常，请稍后重试...");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        LoginResonse mBaseBean = GsonUtils.fromJson(response, LoginResonse.class);
                        // On code 200 the user is stored, the VIP level is saved in MMKV under
                        // spf_isvip, and chat() then sends whatever text is still in the input
                        // field. Any other code only shows a toast and sends nothing.
                        if (mBaseBean.getCode() == 200) {
                            MainApplication.getiApplication().setUserInfor(mBaseBean.getData());
                            LogUtils.e("当前设备检测结果:" + MainApplication.getiApplication().getUserInfor().getToken());
                            //判断是否是会员
                            MMKV.defaultMMKV().encode("spf_isvip", MainApplication.getiApplication().getUserInfor().getVip_level());
                            chat();
                        } else {
                            ToastUtils.showShort("服务器请求异常，请稍后重试...");
                        }
                    }
                });
    }

    private void chat() {
        String content = mEtContent.getText().toString();
        // An empty input returns before any row is added, so the list and the send guard stay
        // unchanged.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort("请输入聊天内容");
            return;
        }

        //用户信息添加
        ChatMessage to = new ChatMessage();
        to.setText(content);
        to.setHaveAnswer(true);
        to.setMsgComimg(false);
        mDatas.add(to);

        //robot先空着
        ChatMessage fromMessage = new ChatMessage();
        fromMessage.setText("");
        fromMessage.setHaveAnswer(false);
        fromMessage.setMsgComimg(true);

        mDatas.add(fromMessage);

        // The user text and the placeholder are the two newest items.
        mAdapter.notifyItemRangeInserted(mDatas.size() - 2, 2);//插入发送的消息和空的机器人
        // Scrolls to the placeholder so its loading spinner is visible.
        mRvChat.scrollToPosition(mDatas.size() - 1);

        //请求服务器
        getChatResponse(content);
        // The input is cleared only after the request is queued; the question was already captured
        // in content.
        mEtContent.setText("");
    }

    public void getChatResponse(String content) {
        JSONObject jsonParam = new JSONObject();
        try {
            // The body carries the current token and the question text.
            jsonParam.put("token", MainApplication.getiApplication().getUserInfor().getToken()).put("question", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString()
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .url("https://api.example/api/v1_11/gpt_write")
                .content(jsonParam.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                        setNetError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when code is missing, so such a response falls to
                            // the last branch.
                            int code = jsonObject.optInt("code");
                            // Code 10001 shows the error text in the placeholder, which unblocks
                            // sending, and starts a device login for a new token.
                            if (code == 10001) {
                                setNetError();
                                loginByDeviceId();
                            } else if (code == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                String text = data.optString("answer");
                                // The newest row is still the placeholder from chat(), because the
                                // send guard stops new rows from being added while a request is
                                // pending.
                                ChatMessage fromMessage = mDatas.get(mDatas.size() - 1);
                                fromMessage.setHaveAnswer(true);
                                fromMessage.setText(text);
                                // Resetting animPlayed makes the answer fade in when the row is
                                // rebound.
                                fromMessage.setAnimPlayed(false);
                                mAdapter.notifyItemChanged(mDatas.size() - 1);
                                mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);
                            } else {
                                // For any other code the server's message replaces the
                                // placeholder; for example, {"code":500,"message":"x"} shows "x",
                                // and a missing message shows an empty reply.
                                String message = jsonObject.optString("message");
                                ChatMessage fromMessage = mDatas.get(mDatas.size() - 1);
                                fromMessage.setHaveAnswer(true);
                                fromMessage.setAnimPlayed(false);
                                fromMessage.setText(message);
                                mAdapter.notifyDataSetChanged();
                                mRvChat.scrollToPosition(mDatas.size() - 1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON gets the same error text as a failed
                            // request.
                            setNetError();
                        }
                    }
                });
    }

    /**
     * Puts the error text in the newest row and marks it as answered, which unblocks sending and
     * hides the spinner.
     */
    private void setNetError(){
        if (mDatas.size() > 0){
            ChatMessage fromMessage = mDatas.get(mDatas.size() - 1);
            fromMessage.setHaveAnswer(true);
            fromMessage.setText("服务器请求异常，请稍后重试...");
            fromMessage.setAnimPlayed(false);
            mAdapter.notifyDataSetChanged();
        } else {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setText("服务器请求异常，请稍后重试...");
            chatMessage.setMsgComimg(true);
            chatMessage.setHaveAnswer(true);
            chatMessage.setAnimPlayed(false);
            mAdapter.notifyDataSetChanged();
        }
        mRvChat.scrollToPosition(mDatas.size() - 1);
    }

    /**
     * 通过设备号登录
     */
    private void loginByDeviceId() {
        // On code 200 it stores the user and the VIP level the same way as
        // loginByDeviceIdAndToChat but sends no message. A null body or any other code shows a
        // toast, and onFail does nothing.
        RetrofitRequest.loginByDeviceId(this, ChatAppUtils.getDeviceId(), new IResponseCallBack<BaseBean<UserBean>>() {
            @Override
            public void onSuccess(BaseBean<UserBean> mBaseBean) {
                if (mBaseBean != null && mBaseBean.getCode() == 200) {
                    MainApplication.getiApplication().setUserInfor(mBaseBean.getData());
                    LogUtils.e("当前设备检测结果:" + MainApplication.getiApplication().getUserInfor().getToken());
                    //判断是否是会员
                    MMKV.defaultMMKV().encode("spf_isvip", MainApplication.getiApplication().getUserInfor().getVip_level());
                } else {
                    ToastUtils.showShort("服务器异常，请重试~");
                }
            }

            @Override
            public void onFail(OkHttpException failuer) {

            }
        });
    }

    private void shareText(String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the app that receives the plain-text share each time.
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

}
