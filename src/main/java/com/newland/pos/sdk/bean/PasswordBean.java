/*
 * Carries the secure PIN-pad step's prompt, timeout, length limits, input mode and card number in,
 * and the encrypted PIN and its length out. The constructor sets a minimum length of 4, a maximum
 * of 12 and a 60-second timeout. pinInputMode takes its default from TransConst, and the setters
 * overwrite all of these without checks.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.common.TransConst;

/**
 * 功能：安全键盘密码组件相关传递信息实体类
 */
public class PasswordBean extends BaseBean {

    private String title; // 界面Title信息
    private String content; // 输入密码界面提示信息
    private Integer timeOut; // 输入密码界面超时时间
    private String pin; // 返回的密文密码
    private String pan; // 卡号，传值用
    /**
     * A primitive long, so it reads 0 when never set. CardBean keeps the same value in a nullable
     * Long.
     */
    private long amountContent;   //0:普通交易；1：分期付款密码输入
    /**
     * Null until setLen runs. Nothing in this class links it to pin or to the minimum and maximum
     * limits.
     */
    private Integer len;    //返回密码长度，不用返回4位0密码，用于无密码验证提示。
    private TransConst.PinInputMode pinInputMode = TransConst.PinBeanConst.PIN_INPUT_MODE;
    private Integer PinMaxLen;
    private Integer PinMinLen;

    public PasswordBean() {
        // The limits 4 and 12 are only stored. No code here keeps the minimum at or below the
        // maximum when the setters change them.
        this.PinMinLen = 4;
        this.PinMaxLen = 12;
        this.timeOut = 60;
    }

    public long getAmountContent() {
        return amountContent;
    }

    public String getContent() {
        return content;
    }

    public Integer getLen() {
        return len;
    }

    public String getPan() {
        return pan;
    }

    public String getPin() {
        return pin;
    }

    public TransConst.PinInputMode getPinInputMode() {
        return pinInputMode;
    }

    public Integer getPinMaxLen() {
        return PinMaxLen;
    }

    public Integer getPinMinLen() {
        return PinMinLen;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public void setAmountContent(long amountContent) {
        this.amountContent = amountContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLen(Integer len) {
        this.len = len;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinInputMode(TransConst.PinInputMode pinInputMode) {
        this.pinInputMode = pinInputMode;
    }

    public void setPinMaxLen(Integer PinMaxLen) {
        this.PinMaxLen = PinMaxLen;
    }

    public void setPinMinLen(Integer PinMinLen) {
        this.PinMinLen = PinMinLen;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
