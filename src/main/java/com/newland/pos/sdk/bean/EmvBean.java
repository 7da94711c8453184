/*
 * Collects intermediate results of EMV core processing for later steps of the transaction to read:
 * the PIN block, track 2, field 55, card serial number and electronic-cash balance. It is a plain
 * holder with only getters and setters. Unlike the other beans here it does not extend BaseBean,
 * so it has no step result or wait object and is not Serializable through that parent. Fields
 * without an initializer start as null, 0 or false.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.emv.EmvCoreOperator;

/**
 * 这个类用来存放Emv核心处理模块的中间结果数据
 */
public class EmvBean {

    private byte l2_9CTransType;
    private String responseCode;
    private String pinBlock;
    private String inputMode;
    private String pan;
    /**
     * A boxed Long, so getAmount returns null until setAmount runs, and a caller that unboxes it
     * before then throws NullPointerException. ecBalance behaves the same way.
     */
    private Long amount;
    private String expDate;
    private String cardSerialNo;
    private String isoField55;
    private String trackData2;
    private String currency;
    /**
     * transType, transAttr and transMode are primitive ints and read as 0 before their setters are
     * called.
     */
    private int transType;
    private int transAttr;
    /**
     * Starts false, and setTSIComleted is the only method that changes it.
     */
    private boolean isTSIComleted;
    private int transMode;
    private String transName;
    private Long ecBalance;

    /**
     * Only these three fields carry explicit defaults. A new EmvBean therefore uses PATH_SELECT
     * with EC-only mode off until setEcSelectMode or setEnableOnlyEc changes them.
     */
    private int qPbocPriority = 0;  //qPBOC优先级
    private boolean isEnableOnlyEc = false;
    private EmvCoreOperator.ECSelectMode ecSelectMode = EmvCoreOperator.ECSelectMode.PATH_SELECT;

    public Long getAmount() {
        return amount;
    }

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public String getCurrency() {
        return currency;
    }

    public Long getEcBalance() {
        return ecBalance;
    }

    public EmvCoreOperator.ECSelectMode getEcSelectMode() {
        return ecSelectMode;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getInputMode() {
        return inputMode;
    }

    public String getIsoField55() {
        return isoField55;
    }

    public byte getL2_9CTransType() {
        return l2_9CTransType;
    }

    public String getPan() {
        return pan;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getTrackData2() {
        return trackData2;
    }

    public int getTransAttr() {
        return transAttr;
    }

    public int getTransMode() {
        return transMode;
    }

    public String getTransName() {
        return transName;
    }

    public int getTransType() {
        return transType;
    }

    public int getqPbocPriority() {
        return qPbocPriority;
    }

    public boolean isEnableOnlyEc() {
        return isEnableOnlyEc;
    }

    public boolean isTSIComleted() {
        return isTSIComleted;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEcBalance(Long ecBalance) {
        this.ecBalance = ecBalance;
    }

    public void setEcSelectMode(EmvCoreOperator.ECSelectMode ecSelectMode) {
        this.ecSelectMode = ecSelectMode;
    }

    /**
     * The setter is named setEnableOnlyEc and the getter isEnableOnlyEc; both work on the same
     * field.
     */
    public void setEnableOnlyEc(boolean isEnableOnlyEc) {
        this.isEnableOnlyEc = isEnableOnlyEc;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public void setIsoField55(String isoField55) {
        this.isoField55 = isoField55;
    }

    public void setL2_9CTransType(byte l2_9CTransType) {
        this.l2_9CTransType = l2_9CTransType;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setTSIComleted(boolean isTSIComleted) {
        this.isTSIComleted = isTSIComleted;
    }

    public void setTrackData2(String trackData2) {
        this.trackData2 = trackData2;
    }

    public void setTransAttr(int transAttr) {
        this.transAttr = transAttr;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    /**
     * Stores any int without a range check, and getqPbocPriority returns it unchanged.
     */
    public void setqPbocPriority(int qPbocPriority) {
        this.qPbocPriority = qPbocPriority;
    }
}
