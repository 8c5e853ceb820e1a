/*
 * Receives either a request's parsed result or its wrapped failure.
 */
package com.zalnorex.chatbot.network.net;

public interface IResponseCallBack<T> {
    void onSuccess(T t);

    void onFail(OkHttpException failuer);
}
