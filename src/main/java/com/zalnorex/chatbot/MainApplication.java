package com.zalnorex.chatbot;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.zalnorex.chatbot.bean.UserBean;

/**
 * Holds the logged-in user for the whole app; an empty UserBean until the first login.
 */
public class MainApplication extends Application {
    private static MainApplication iApplication;
    private UserBean userInfor = new UserBean();

    @Override
    public void onCreate() {
        super.onCreate();
        iApplication = this;
        MMKV.initialize(this);
    }

    public static MainApplication getiApplication() {
        return iApplication;
    }

    public UserBean getUserInfor() {
        return userInfor;
    }

    public void setUserInfor(UserBean userInfor) {
        this.userInfor = userInfor;
    }
}
