package com.zalnorex.chatbot.bean;

/**
 * The reply of the JSON temporary_login: code, message and the user as data.
 */
public class LoginResonse extends BaseBean<UserBean> {
}
