/*
 * The logged-in user as parsed from a reply; no setters.
 */
package com.zalnorex.chatbot.bean;

public class UserBean {
    private String token;
    private int vip_level;

    public String getToken() {
        return token;
    }

    public int getVip_level() {
        return vip_level;
    }
}
