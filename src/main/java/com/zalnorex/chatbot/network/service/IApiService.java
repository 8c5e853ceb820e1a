/*
 * Retrofit interface for the three endpoints. Each method returns an RxJava3 Observable of a
 * BaseBean, which the caller must subscribe to before the request is sent.
 */
package com.zalnorex.chatbot.network.service;

import com.zalnorex.chatbot.bean.ApkUpdateBean;
import com.zalnorex.chatbot.bean.BaseBean;
import com.zalnorex.chatbot.bean.UserBean;
import com.zalnorex.chatbot.bean.VipBean;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Paths that begin with a slash resolve against the host of the base URL and drop any base path.
 * Login sends its field form-encoded, getVipList posts with no body, and getUpdateConfig uses a
 * full URL.
 */
public interface IApiService {
    /**
     * 设备号登录
     */
    @POST("/api/v3/temporary_login")
    @FormUrlEncoded
    Observable<BaseBean<UserBean>> loginByDeviceId(@Field("device_no") String device_no);

    /**
     * 获取vip列表
     */
    @POST("/api/v1_11/get_vip_list")
    Observable<BaseBean<List<VipBean>>> getVipList();

    /**
     * 获取远程更新配置json
     */
    @GET("https://cdn.example/chatgpt/config/chatgpt_update.json")
    Observable<BaseBean<List<ApkUpdateBean>>> getUpdateConfig();
}
