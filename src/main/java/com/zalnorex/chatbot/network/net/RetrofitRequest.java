/*
 * Static entry points for the app's three server calls. Each one builds the matching Observable
 * from RetrofitClient.createApi() and passes it to RetrofitClient.request, together with the
 * caller's Context, the callback and a short label. Callers get results only through an
 * IResponseCallBack whose type parameter matches the Observable type of the service method.
 */
package com.zalnorex.chatbot.network.net;

import android.content.Context;

import com.zalnorex.chatbot.bean.ApkUpdateBean;
import com.zalnorex.chatbot.bean.BaseBean;
import com.zalnorex.chatbot.bean.UserBean;
import com.zalnorex.chatbot.bean.VipBean;

import java.util.List;

public class RetrofitRequest {

    /**
     * 设备号登录
     */
    public static void loginByDeviceId(Context context, String device_no, IResponseCallBack<BaseBean<UserBean>> responseCallBack) {
        // createApi() is invoked on every call, and the device number is sent as the form field
        // device_no.
        RetrofitClient.request(
                context,
                RetrofitClient.createApi().loginByDeviceId(device_no),
                responseCallBack,
                "设备号登录"
        );
    }

    /**
     * 获取vip列表
     */
    public static void getVipList(Context context, IResponseCallBack<BaseBean<List<VipBean>>> responseCallBack) {
        // The VIP list request takes no parameters from the caller.
        RetrofitClient.request(
                context,
                RetrofitClient.createApi().getVipList(),
                responseCallBack,
                "获取VIP集合"
        );
    }

    /**
     * 获取远程更新配置json
     */
    public static void getUpdateConfig(Context context, IResponseCallBack<BaseBean<List<ApkUpdateBean>>> responseCallBack) {
        // The update config is fetched from the absolute URL declared in IApiService rather than
        // from the client's base URL.
        RetrofitClient.request(
                context,
                RetrofitClient.createApi().getUpdateConfig(),
                responseCallBack,
                "获取更新配置文件"
        );
    }
}
