/*
 * Creates the API proxy and subscribes its Observables with one policy: work runs on the io
 * scheduler, results arrive on the Android main thread, and each outcome is logged under a label.
 * createApi reads OkHttpUtils' client each time it is called, so a client installed through
 * OkHttpUtils.initClient beforehand is the one used, which the tests rely on.
 */
package com.zalnorex.chatbot.network.net;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.zalnorex.chatbot.network.service.IApiService;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds IApiService on the app's one OkHttpClient and runs its calls off the main thread.
 */
public class RetrofitClient {
    private static final String BASE_URL = "https://chat.example/";

    public static IApiService createApi() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(OkHttpUtils.getInstance().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(IApiService.class);
    }

    public static <T> void request(Context context, Observable<T> observable, IResponseCallBack<T> callBack, String label) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    LogUtils.d(label + " 成功");
                    callBack.onSuccess(t);
                }, throwable -> {
                    // Only Retrofit's HttpException carries a status; network and parse errors
                    // become -1. String.valueOf turns a null message into the text "null", so
                    // onFail never receives a null message.
                    int code = throwable instanceof HttpException ? ((HttpException) throwable).code() : -1;
                    LogUtils.e(label + " 失败: " + throwable);
                    callBack.onFail(new OkHttpException(code, String.valueOf(throwable.getMessage())));
                });
    }
}
