/*
 * Carries a prompt dialog's title, message, beep and cancel settings and timeout, and returns the
 * user's choice in result. BaseBean handles the step result and the wait object.
 */
package com.newland.pos.sdk.bean;

/**
 * 功能：刷卡不是IC提示框组件相关传递信息实体类
 */
public class MessageTipBean extends BaseBean {
    private static final long serialVersionUID = -9202463934421849457L;

    private String title; // 界面Title信息
    private String content; // 刷卡不是IC信息
    /**
     * Starts false, as does result. An untouched bean therefore reads as not cancelable and, going
     * by setResult, as cancelled.
     */
    private boolean cancelable; // 按键是否可取消
    /**
     * Starts at 0, which setBeep's comment gives as silent.
     */
    private int beep; // 蜂鸣器
    /**
     * Defaults to 60 seconds, and setTimeOut accepts any int.
     */
    private int timeOut = 60; // 终端等待输入时间(单位:秒 Integer32Bit)
    private boolean result = false;

    public MessageTipBean() {
    }

    public int getBeep() {
        return beep;
    }

    public String getContent() {
        return content;
    }

    public boolean getResult() {
        return this.result;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * 蜂鸣器、0：不响 ；1：响
     */
    public void setBeep(int beep) {
        this.beep = beep;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 用户选择结果、 false：取消 ；true：确定
     */
    public void setResult(boolean result) {
        this.result = result;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
