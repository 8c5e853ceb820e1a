package com.zalnorex.chatbot.network.net;

/**
 * A failed request: the HTTP status code, or -1 when no response arrived, and the error's message.
 */
public class OkHttpException extends Exception {
    private final int code;

    public OkHttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
