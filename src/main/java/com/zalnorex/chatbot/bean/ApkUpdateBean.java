package com.zalnorex.chatbot.bean;

/**
 * One entry of the remote update config.
 */
public class ApkUpdateBean {
    private int version_code;
    private String version_name;
    private String download_url;

    public int getVersion_code() {
        return version_code;
    }

    public String getDownload_url() {
        return download_url;
    }
}
