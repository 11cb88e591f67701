/*
 * Holds one message as MessageLoader parses it from the downloaded XML: title, text, HTML text and
 * button label, each with an Ar variant used when the device language is "ar", plus a link URL, a
 * ts string and an urgent flag.
 */
package com.telbevik.message;

public class MessageData {

    private String title;
    private String titleAr;
    private String text;
    private String textAr;
    private String htmlText;
    private String htmlTextAr;
    private String button;
    private String buttonAr;
    private String url;
    private String ts;
    /**
     * Defaults to false, so XML without an isUrgent tag gives a non-urgent message.
     */
    private boolean urgent = false;

    /**
     * All strings start null; MessageLoader treats null as absent and falls back to the other
     * variant.
     */
    public MessageData() {
    }

    public  String getTitle() {
        return title;
    }
    public  void setTitle(String t) {
        title = t;
    }
    public  void setUrgent(boolean  b) {
        urgent = b;
    }
    public  String getTitleAr() { return titleAr; }
    public  void setTitleAr(String t) {
        titleAr = t;
    }
    public  String getText() {
        return text;
    }
    public  void setText(String t) {
        text = t;
    }
    public  String getTextAr() { return textAr; }
    public  void setTextAr(String t) {
        textAr = t;
    }
    public  String getHtmlText() {
        return htmlText;
    }
    public  void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }
    public  String getHtmlTextAr() {
        return htmlTextAr;
    }
    public  void setHtmlTextAr(String htmlTextAr) {
        this.htmlTextAr = htmlTextAr;
    }
    public  String getButton() { return button; }
    public  void setButton(String b) {
        button = b;
    }
    public  String getButtonAr() { return buttonAr; }
    public  void setButtonAr(String b) {
        buttonAr = b;
    }
    public  String getUrl() {
        return url;
    }
    public  void setUrl(String u) {
        url = u;
    }
    /**
     * Keeps the ts tag text as given, without parsing it.
     */
    public  void setTs(String s) {
        ts = s;
    }
    public  boolean isUrgent() {
        return urgent;
    }
}
