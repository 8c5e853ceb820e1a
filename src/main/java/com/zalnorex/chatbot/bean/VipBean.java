/*
 * One plan from the VIP list; id is what payMoney receives, and price stays a string.
 */
package com.zalnorex.chatbot.bean;

public class VipBean {
    private int id;
    private String name;
    private String price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
