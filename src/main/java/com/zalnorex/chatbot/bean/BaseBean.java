package com.zalnorex.chatbot.bean;

/**
 * The server's reply shape: {code, message, data}.
 */
public class BaseBean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
