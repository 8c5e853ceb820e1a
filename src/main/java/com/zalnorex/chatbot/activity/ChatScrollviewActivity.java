/*
 * Runs a chat screen in which a RecyclerView shows a list of ChatMessage items, drawn by one
 * delegate for the user's messages and another for incoming replies. Sending a question adds the
 * user's message and an empty reply placeholder to the list, then posts the question with the
 * stored token. When the response arrives, the placeholder is filled in. The list is the shared
 * state: the send button is refused while its last item has no answer, and the response handlers
 * write into that last item. A device-id login runs on every resume, and also on send when no
 * token is stored, so the request has a token to use.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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

public class ChatScrollviewActivity extends BaseActivity {
    @BindView(R.id.id_rv_chat)
    RecyclerView mRvChat;
    /**
     * Backing list shared with the adapter, in display order; the newest message is last, and
     * while a request is pending that last item is the placeholder reply.
     */
    private List<ChatMessage> mDatas = new ArrayList<>();
    private MultiItemTypeAdapter mAdapter;
    @BindView(R.id.id_et_content)
    EditText mEtContent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation at the bottom of the list, next to the
        // input field, instead of at the top.
        layoutManager.setStackFromEnd(true);
        mRvChat.setLayoutManager(layoutManager);
        mAdapter = new MultiItemTypeAdapter(this, mDatas);
        // The two delegates use complementary tests on isMsgComimg, so each item matches exactly
        // one layout: the user bubble or the incoming bubble.
        mAdapter.addItemViewDelegate(new MsgSendItemDelagate());
        mAdapter.addItemViewDelegate(new MsgComingItemDelagate());
        mRvChat.setAdapter(mAdapter);
        // The greeting is marked as answered so the first send is not blocked. It is also marked
        // as not yet animated so that its first bind plays the fade-in.
        ChatMessage msg_first = new ChatMessage();
        msg_first.setText("Hello!我是您的AI智能小伙伴，我叫ChatGPT，您可以询问我任何问题，我将知无不言。我还能【AI创作】，你输入关键词，我可以为你写作文、写诗歌、写大纲、写情诗、写祝福、写检讨、写文案、写总结概要、写社交动态，优化文章，智能翻译、作业解答哦~希望我们可以一起成长，祝您玩得开心!");
        msg_first.setMsgComimg(true);
        msg_first.setHaveAnswer(true);
        msg_first.setAnimPlayed(false);
        mDatas.add(msg_first);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login runs on every resume to refresh the stored user and the cached VIP level;
        // nothing waits for it to finish.
        loginByDeviceId();
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.c323545).statusBarDarkFont(false)
                .keyboardEnable(true).init();
    }

    @Override
    protected void initEvents() {

        // Touching the list hides the keyboard; returning false leaves the event unconsumed so the
        // RecyclerView still scrolls.
        mRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(ChatScrollviewActivity.this, mEtContent);
                return false;
            }
        });
        mEtContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 250 ms delay gives the keyboard time to open and the list time to resize
                // before the handler scrolls to the last item.
                handler.sendEmptyMessageDelayed(0, 250);
            }
        });
    }

    /**
     * Only message 0 is handled, and it scrolls to the last position; with an empty list that
     * position would be -1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mRvChat.scrollToPosition(mDatas.size() - 1);
            }
        }
    };

    /**
     * The window token of the given view picks the window whose keyboard is closed; flags 0 means
     * no extra conditions.
     */
    public static void hideSoftInput(Context activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @OnClick({R.id.id_iv_send, R.id.id_iv_vip,})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_vip:

                VipActivity.start(this);
                break;
            case R.id.id_iv_send:

                // If the last item has no answer yet, a reply is still pending. For example, right
                // after a send the list ends with the placeholder whose haveAnswer is false, so a
                // second tap only shows a toast.
                if (mDatas.size() > 0) {
                    ChatMessage lastChatMessage = mDatas.get(mDatas.size() - 1);
                    if (!lastChatMessage.isHaveAnswer()) {
                        ToastUtils.showShort("AI正在回复中...");
                        return;
                    }
                }

                // With no token, the device login runs first and calls chat() only when it returns
                // code 200; with a token, the question is sent at once.
                String token = MainApplication.getiApplication().getUserInfor().getToken();
                if (TextUtils.isEmpty(token)) {
                    loginByDeviceIdAndToChat();
                } else {
                    chat();
                }
                break;
        }
    }


    /**
     * Posts the device number as JSON, with headers taken from the manifest channel meta-data and
     * the app version. If the put fails, the exception is caught and the body is sent without
     * device_no.
     */
    private void loginByDeviceIdAndToChat() {
        JSONObject jsonParam = new JSONObject();
        try {
            LogUtils.e("deviceid---" + ChatAppUtils.getDeviceId());
            jsonParam.put("device_no", ChatAppUtils.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String channel = ChatAppUtils.getMetaData(this, "VOL_CHANNEL");
        OkHttpUtils.postString()
                .url("https://chat.example/api/v3/temporary_login")
                .content(jsonParam.toString())
                .addHeader("product-id", "0025")
                .addHeader("channel", channel)
                .addHeader("version-code", ChatAppUtils.getAPPVersionCode() + "")
                .addHeader("version-name", ChatAppUtils.getVersionName())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only shows a toast; chat() is not called, so the typed
                        // question stays in the field.
                        ToastUtils.showShort("服务器请求异常，请稍后重试...");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LoginResonse loginResonse = GsonUtils.fromJson(response, LoginResonse.class);
                        // Only code 200 stores the user and continues to chat(). Any other code
                        // shows the error as a toast without sending the question.
                        if (loginResonse.getCode() == 200) {
                            UserBean userBean = loginResonse.getData();
                            MainApplication.getiApplication().setUserInfor(userBean);
                            LogUtils.e("当前设备检测结果:" + !TextUtils.isEmpty(MainApplication.getiApplication().getUserInfor().getToken()));
                            // The VIP level is cached in MMKV under spf_isvip so it can be read
                            // without another login.
                            MMKV.defaultMMKV().encode("spf_isvip", MainApplication.getiApplication().getUserInfor().getVip_level());
                            chat();
                        } else {
                            ToastUtils.showShort("服务器请求异常，请稍后重试...");
                        }
                    }
                });
    }

    /**
     * Empty input only shows a toast. Otherwise the user message and the reply placeholder are
     * added as a pair.
     */
    private void chat() {
        String str_msg = mEtContent.getText().toString();
        if (!TextUtils.isEmpty(str_msg)) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setText(str_msg);
            chatMessage.setHaveAnswer(true);
            chatMessage.setMsgComimg(false);
            mDatas.add(chatMessage);
            //机器人回复的占位消息，等待接口返回

            ChatMessage fromMessage = new ChatMessage();
            fromMessage.setText("");
            fromMessage.setHaveAnswer(false);
            fromMessage.setMsgComimg(true);
            mDatas.add(fromMessage);

            // The range starts at the first of the two new items: with only the greeting in the
            // list, size becomes 3, so the range starts at 1 with count 2.
            mAdapter.notifyItemRangeInserted(mDatas.size() - 2, 2);
            mRvChat.scrollToPosition(mDatas.size() - 1);
            // The question is already held in str_msg, so clearing the field afterwards does not
            // change what is sent.
            getChatResponse(str_msg);
            mEtContent.setText("");

        } else {
            ToastUtils.showShort("请输入聊天内容");
        }
    }

    /**
     * Sends the stored token and the question as a JSON body. The callback then fills the last
     * list item, which chat() has just made the placeholder.
     */
    public void getChatResponse(String question) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("token", MainApplication.getiApplication().getUserInfor().getToken());
            jsonParam.put("question", question);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .url("https://chat.example/api/v1_11/gpt_write")
                .content(jsonParam.toString())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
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
                        setNetError();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code");
                            // Code 10001 starts a fresh device login and does not resend the
                            // question. Code 200 takes the answer from data. Any other code shows
                            // the server's message in the reply bubble.
                            if (code == 10001) {
                                loginByDeviceId();

                            } else if (code == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                String answer = data.optString("answer");
                                ChatMessage chatMessage = mDatas.get(mDatas.size() - 1);
                                chatMessage.setHaveAnswer(true);
                                chatMessage.setText(answer);
                                // Clearing animPlayed makes the next bind play the fade-in for the
                                // new text. notifyItemChanged then rebinds only the last row.
                                chatMessage.setAnimPlayed(false);
                                mAdapter.notifyItemChanged(mDatas.size() - 1);
                                mRvChat.scrollToPosition(mAdapter.getItemCount() - 1);
                            } else {
                                String msg = jsonObject.optString("message");
                                ChatMessage chatMessage = mDatas.get(mDatas.size() - 1);
                                chatMessage.setHaveAnswer(true);
                                chatMessage.setAnimPlayed(false);
                                chatMessage.setText(msg);
                                mAdapter.notifyItemChanged(mDatas.size() - 1);
                                mRvChat.scrollToPosition(mDatas.size() - 1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            setNetError();
                        }
                    }
                });
    }

    private void setNetError() {
        // The last item is marked as answered with an error text, which also lifts the send block,
        // and resetting animPlayed makes the error fade in.
        if (mDatas.size() > 0) {
            ChatMessage chatMessage = mDatas.get(mDatas.size() - 1);
            chatMessage.setHaveAnswer(true);
            chatMessage.setText("服务器请求异常，请稍后重试...");
            chatMessage.setAnimPlayed(false);
            mAdapter.notifyItemChanged(mDatas.size() - 1);
        } else {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setText("服务器请求异常，请稍后重试...");
            chatMessage.setMsgComimg(true);
            chatMessage.setHaveAnswer(true);
            chatMessage.setAnimPlayed(false);
            mAdapter.notifyItemChanged(mDatas.size() - 1);
        }
        mRvChat.scrollToPosition(mDatas.size() - 1);
    }

    private void loginByDeviceId() {
        // Reuses the device id from ChatAppUtils. On code 200 it stores the user and VIP level
        // just as the temporary login does, and any other result shows a toast.
        RetrofitRequest.loginByDeviceId(this, ChatAppUtils.getDeviceId(), new IResponseCallBack<BaseBean<UserBean>>() {
            @Override
            public void onSuccess(BaseBean<UserBean> userBeanBaseBean) {
                if (userBeanBaseBean != null && userBeanBaseBean.getCode() == 200) {
                    UserBean userBean = userBeanBaseBean.getData();
                    MainApplication.getiApplication().setUserInfor(userBean);
                    LogUtils.e("当前设备检测结果:" + !TextUtils.isEmpty(MainApplication.getiApplication().getUserInfor().getToken()));
                    MMKV.defaultMMKV().encode("spf_isvip", MainApplication.getiApplication().getUserInfor().getVip_level());
                } else {
                    ToastUtils.showShort("服务器异常，请重试~");
                }

            }

            @Override
            public void onFail(OkHttpException reason) {

            }
        });
    }

    /**
     * for ChatMessage from others
     */
    public class MsgComingItemDelagate implements ItemViewDelegate<ChatMessage> {

        @Override
        public boolean isForViewType(ChatMessage item, int position) {
            return item.isMsgComimg();
        }

        /**
         * Binds one reply row, which has two text views. The fade-in view is used while the
         * animation has not been played; the plain view takes over once animPlayed is set, so
         * rebinding a finished reply shows the static text.
         */
        @Override
        public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
            FadeInTextView fadeInTextView = holder.getView(R.id.id_tv_text);
            TextView tv_text_normal = holder.getView(R.id.id_tv_normal_text);

            tv_text_normal.setText(chatMessage.getText());
            LogUtils.e("position--" + position + "---" + chatMessage.toString());
            // After the animation has played, the fade-in view is given the text directly and no
            // animation or listener is set up.
            if (chatMessage.isAnimPlayed()) {
                fadeInTextView.setText(chatMessage.getText());
            } else {
                fadeInTextView.setTextString(chatMessage.getText());


                fadeInTextView.setTextAnimationListener(new FadeInTextView.TextAnimationListener() {
                    @Override
                    public void animationFinish() {

                        LogUtils.e("结束了");
                        // Setting the flag on the model, not the view, means that when the row is
                        // rebound later it goes straight to the plain text view.
                        chatMessage.setAnimPlayed(true);

                    }

                    @Override
                    public void payVip() {
                        VipActivity.start(ChatScrollviewActivity.this);
                    }
                });
                fadeInTextView.startFadeInAnimation();
            }


            // The progress image's drawable is cast to AnimationDrawable and started on every
            // bind; whether it shows depends on the visibility set below.
            ImageView imageView = holder.getView(R.id.img_progress);
            final AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
            if (drawable != null) {
                drawable.start();
            }
            RelativeLayout rl_copy = holder.getView(R.id.id_rl_copy);
            RelativeLayout rl_share = holder.getView(R.id.id_rl_share);
            // An answered row hides the progress image and shows the copy and share buttons. A
            // pending placeholder shows only the progress image.
            if (chatMessage.isHaveAnswer()) {
                imageView.setVisibility(View.GONE);
                rl_copy.setVisibility(View.VISIBLE);
                rl_share.setVisibility(View.VISIBLE);
                if (chatMessage.isAnimPlayed()) {
                    fadeInTextView.setVisibility(View.GONE);
                    tv_text_normal.setVisibility(View.VISIBLE);

                } else {
                    fadeInTextView.setVisibility(View.VISIBLE);
                    tv_text_normal.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.VISIBLE);
                fadeInTextView.setVisibility(View.GONE);
                rl_copy.setVisibility(View.GONE);
                rl_share.setVisibility(View.GONE);

            }
            rl_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text is ignored, so an empty placeholder is never copied. The clip
                    // carries the full reply text as plain text.
                    if (TextUtils.isEmpty(chatMessage.getText())) return;
                    ClipboardManager cm = (ClipboardManager) getSystemService(
                            CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", chatMessage.getText());
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showShort("复制成功");

                }
            });
            rl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share is skipped for empty text, just as copy is, and otherwise hands the
                    // reply to shareText.
                    if (TextUtils.isEmpty(chatMessage.getText())) return;
                    shareText(chatMessage.getText());
                }
            });
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.rv_item_bot_message;
        }
    }

    /**
     * for ChatMessage from myself
     */
    public class MsgSendItemDelagate implements ItemViewDelegate<ChatMessage> {

        @Override
        public boolean isForViewType(ChatMessage item, int position) {
            // The opposite of the incoming delegate's test, so all messages that are not incoming
            // use the user bubble layout.
            return !item.isMsgComimg();
        }

        @Override
        public void convert(ViewHolder holder, ChatMessage chatMessage, int position) {
            // User messages are plain text with no animation or answer state, so binding only sets
            // the content.
            holder.setText(R.id.id_tv_content, chatMessage.getText());
        }

        @Override
        public int getItemViewLayoutId() {
            return R.layout.rv_item_user_message;
        }
    }

    private void shareText(String text) {
        // An ACTION_SEND intent with a text/plain type lets any app that accepts plain text
        // receive the reply; the chooser asks the user to pick one each time.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * Starts this screen with no extras; everything it needs comes from the application's stored
     * user and the device id.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ChatScrollviewActivity.class));
    }
}
