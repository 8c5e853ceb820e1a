/*
 * Holds one chat entry's text and three flags, each changed through its setter; toString prints
 * every field. The tests read haveAnswer as the sign that a reply has been filled in, and
 * animPlayed as set once the fade-in is done, so a rebound row shows plain text.
 */
package com.zalnorex.chatbot.bean;

public class ChatMessage {
    private String text;
    private boolean msgComimg;
    private boolean haveAnswer;
    private boolean animPlayed;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isMsgComimg() {
        return msgComimg;
    }

    public void setMsgComimg(boolean msgComimg) {
        this.msgComimg = msgComimg;
    }

    public boolean isHaveAnswer() {
        return haveAnswer;
    }

    public void setHaveAnswer(boolean haveAnswer) {
        this.haveAnswer = haveAnswer;
    }

    public boolean isAnimPlayed() {
        return animPlayed;
    }

    public void setAnimPlayed(boolean animPlayed) {
        this.animPlayed = animPlayed;
    }

    @Override
    public String toString() {
        return "ChatMessage{text='" + text + "', msgComimg=" + msgComimg + ", haveAnswer=" + haveAnswer
                + ", animPlayed=" + animPlayed + "}";
    }
}
