/*
 * Carries the settings and results of the card-number and secure PIN-pad input step. Length
 * limits, timeout and prompt text go in; the pan, track data and entry mode come back. The
 * constructor fills the length limits, the timeout and the function-key flag from the class
 * constants and sets the four Boolean flags. Fields it does not touch stay null or 0 until a
 * setter runs. BaseBean adds the step result and the wait object used while the step blocks, and
 * toString is the only method with logic: it hides card data before it reaches a log.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.util.FormatUtils;

/**
 * 功能：输入卡号、安全键盘密码组件相关传递信息实体类
 */
public class CardBean extends BaseBean {
    /**
     * Equal to TK2, so the default maintk of MAIN_TRACK selects track 2.
     */
    public static final int MAIN_TRACK = 2; // 主要的二磁道A 对应tk2
    public static final int TK1 = 1;  // 一磁道信息标识
    public static final int TK2 = 2;  // 二磁道信息标识
    public static final int TK3 = 3;  // 三磁道信息标识

    public static final int TIME_OUT = 60; // 超时时间60秒
    /**
     * The defaults 13 and 19 are copied into inputMinLen and inputMaxLen. The setters accept any
     * Integer, including the 0 that the field comments describe as no limit.
     */
    public static final int INPUT_MIN_LEN = 13; // 卡片输入长度最小13位
    public static final int INPUT_MAX_LEN = 19; // 卡片输入长度最大19位
    /**
     * This default 0 is copied into funcKeyFlag. funcKey itself stays null until the result is
     * set.
     */
    public static final int FUN_KEY_FLAG = 0; // 0：没有功能键提示；1：当卡号为空时，再输入安全键盘密码时，直接返回功能键的键值；2.增加小键盘00/000按键

    private static final long serialVersionUID = -7020759722435407076L;
    /**
     * Boxed, so a setter can store null. The getters then return null, and unboxing that throws
     * NullPointerException.
     */
    private Boolean isCheckIcc; //是否在输入卡号时检查IC卡在位状态 false：不检查IC卡在位状态；true：检查IC卡在位状态
    private Boolean isComfrim; //是否需要再次确认卡号 false：不需要再次确认卡号；true：需要再次确认卡号
    private Boolean isPosSupportIc; //该终端是否有IC卡座 false：没有IC卡座；true：有IC卡座
    private Boolean isIcCard;  //如果输入的是IC卡，是否要弹出交易明细确认界面
    /**
     * Gets its value from the initializer, not the constructor. It is the only field outside the
     * constructor that starts with a non-default value.
     */
    private Integer maintk = MAIN_TRACK; // 主要的磁道号，默认是TK2
    private String tk1;
    private String tk2;
    private String tk3;
    private String pan; // 卡号
    private Integer inputMode; // 输入卡号方式：0：直接输入；1：刷卡；2：插入IC卡；3：挥卡（非接IC卡）；4：点击输入
    private Integer inputMinLen; // 卡号输入的最小长度：0：不做限制
    private Integer inputMaxLen; //卡号输入的最大长度 0：不做限制
    private Integer timeOut; // 界面超时时间
    private String title;
    private Integer trueInput; // 磁条卡或者IC卡标识 1：磁条卡；2：IC卡
    private Integer funcKeyFlag;
    /**
     * A boxed Long that the constructor leaves null. PasswordBean keeps the same value in a
     * primitive long that starts at 0.
     */
    private Long amountContent;   //0:普通交易；1：分期付款密码输入
    private String content;
    private Integer funcKey;
    /**
     * Both are primitives the constructor does not set, so they read as 0 until their setters run.
     */
    private byte transtype;
    private int isSupportSeekRFCardSale;

    public CardBean() {
        this.inputMinLen = INPUT_MIN_LEN;
        this.inputMaxLen = INPUT_MAX_LEN;
        this.timeOut = TIME_OUT;
        this.funcKeyFlag = FUN_KEY_FLAG;
        // Confirming the card number is on by default. The IC-presence check and the IC-card flag
        // start off, and the terminal is assumed to have an IC slot.
        this.isComfrim = true;
        this.isPosSupportIc = true;
        this.isCheckIcc = false;
        this.isIcCard = false;
    }

    public Long getAmountContent() {
        return amountContent;
    }

    public String getContent() {
        return content;
    }

    public Integer getFuncKey() {
        return funcKey;
    }

    public Integer getFuncKeyFlag() {
        return funcKeyFlag;
    }

    public Integer getInputMaxLen() {
        return inputMaxLen;
    }

    public Integer getInputMinLen() {
        return inputMinLen;
    }

    public Integer getInputMode() {
        return inputMode;
    }

    public Boolean getIsCheckIcc() {
        return isCheckIcc;
    }

    public Boolean getIsComfrim() {
        return isComfrim;
    }

    public Boolean getIsIcCard() {
        return isIcCard;
    }

    public Boolean getIsPosSupportIc() {
        return isPosSupportIc;
    }

    public int getIsSupportSeekRFCardSale() {
        return isSupportSeekRFCardSale;
    }

    public Integer getMaintk() {
        return maintk;
    }

    public String getPan() {
        return pan;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public String getTk1() {
        return tk1;
    }

    public String getTk2() {
        return tk2;
    }

    public String getTk3() {
        return tk3;
    }

    public byte getTranstype() {
        return transtype;
    }

    public Integer getTrueInput() {
        return trueInput;
    }

    public void setAmountContent(Long amountContent) {
        this.amountContent = amountContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFuncKey(Integer funcKey) {
        this.funcKey = funcKey;
    }

    public void setFuncKeyFlag(Integer funcKeyFlag) {
        this.funcKeyFlag = funcKeyFlag;
    }

    public void setInputMaxLen(Integer inputMaxLen) {
        this.inputMaxLen = inputMaxLen;
    }

    public void setInputMinLen(Integer inputMinLen) {
        this.inputMinLen = inputMinLen;
    }

    public void setInputMode(Integer inputMode) {
        this.inputMode = inputMode;
    }

    public void setIsCheckIcc(Boolean isCheckIcc) {
        this.isCheckIcc = isCheckIcc;
    }

    public void setIsComfrim(Boolean isComfrim) {
        this.isComfrim = isComfrim;
    }

    public void setIsIcCard(Boolean isIcCard) {
        this.isIcCard = isIcCard;
    }

    public void setIsPosSupportIc(Boolean isPosSupportIc) {
        this.isPosSupportIc = isPosSupportIc;
    }

    public void setIsSupportSeekRFCardSale(int isSupportSeekRFCardSale) {
        this.isSupportSeekRFCardSale = isSupportSeekRFCardSale;
    }

    public void setMaintk(Integer maintk) {
        this.maintk = maintk;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTk1(String tk1) {
        this.tk1 = tk1;
    }

    public void setTk2(String tk2) {
        this.tk2 = tk2;
    }

    public void setTk3(String tk3) {
        this.tk3 = tk3;
    }

    public void setTranstype(byte transtype) {
        this.transtype = transtype;
    }

    public void setTrueInput(Integer trueInput) {
        this.trueInput = trueInput;
    }

    /**
     * Prints pan masked as on a receipt and tk1 to tk3 as stars only. The four Boolean flags,
     * transtype and isSupportSeekRFCardSale are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CardBean [inputMode=");
        sb.append(this.inputMode);
        sb.append(", maintk=");
        sb.append(this.maintk);
        sb.append(", inputMinLen=");
        sb.append(this.inputMinLen);
        sb.append(", inputMaxLen=");
        sb.append(this.inputMaxLen);
        sb.append(", timeOut=");
        sb.append(this.timeOut);
        sb.append(", funcKeyFlag=");
        sb.append(this.funcKeyFlag);
        sb.append(", amountContent=");
        sb.append(this.amountContent);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", content=");
        sb.append(this.content);
        sb.append(", tk1=");
        // replaceAll treats "." as a regex that matches any character except line terminators.
        // Each character therefore becomes one star and the length is kept, so "ABC123" prints as
        // "******". A null track prints as the text "null".
        sb.append(this.tk1 == null ? null : this.tk1.replaceAll(".", "*"));
        sb.append(", tk2=");
        sb.append(this.tk2 == null ? null : this.tk2.replaceAll(".", "*"));
        sb.append(", tk3=");
        sb.append(this.tk3 == null ? null : this.tk3.replaceAll(".", "*"));
        sb.append(", trueInput=");
        sb.append(this.trueInput);
        sb.append(", pan=");
        // A null pan prints as "null" without reaching FormatUtils, so the formatter is only ever
        // called with a non-null string.
        sb.append(this.pan == null ? null : FormatUtils.formatCardNoWithStar(this.pan));
        sb.append(", funcKey=");
        sb.append(this.funcKey);
        sb.append("]");
        return sb.toString();
    }

}
