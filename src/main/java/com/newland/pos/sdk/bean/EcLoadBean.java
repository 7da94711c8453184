/*
 * Holds the outcome of an electronic-cash load. A raw response buffer is split into the result,
 * the wallet marker and the balances before and after, while EMV TLV tags fill in the counter,
 * time, date, country and merchant name. The byte[] constructor and setValueWithTLV are the two
 * ways data enters. The no-argument constructor leaves every field null for the setters or TLV
 * calls to fill.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.util.BytesUtils;

import java.io.UnsupportedEncodingException;

/**
 * 功能：标准电子现金圈存类
 */
public class EcLoadBean extends BaseBean {

    private static final long serialVersionUID = 8216088497759289803L;
    private String tradeCount;// 9F36 交易计数
    private String tradeTime;// 0x9F21（交易时间）
    private String tradeDate;// 9A（交易日期）
    private String countryCode;// 9F1A（国家代码）
    private String merchantName;// 9F4E（商户名称）
    private String balanceNew;// 交易后金额
    private String balanceOld;// 交易前金额
    private String p1;// 圈存结果
    private String p2;// 钱包标识

    public EcLoadBean() {
    }

    public EcLoadBean(byte[] bt) {
        // The four slices read characters 0 to 27 of the hex text of bt's first 14 bytes. At two
        // hex digits per byte, that is byte 0 for p1, byte 1 for p2, bytes 2 to 7 for balanceOld
        // and bytes 8 to 13 for balanceNew. A hex string shorter than 28 characters makes
        // substring throw StringIndexOutOfBoundsException.
        String string = BytesUtils.bytesToHex(bt, 14);
        p1 = string.substring(0, 2);
        p2 = string.substring(2, 4);
        balanceOld = string.substring(4, 16);
        balanceNew = string.substring(16, 28);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getBalanceNew() {
        return balanceNew;
    }

    public String getBalanceOld() {
        return balanceOld;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getTradeCount() {
        return tradeCount;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setBalanceNew(String balanceNew) {
        this.balanceNew = balanceNew;
    }

    public void setBalanceOld(String balanceOld) {
        this.balanceOld = balanceOld;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public void setTradeCount(String tradeCount) {
        this.tradeCount = tradeCount;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public void setValueWithTLV(EmvTLV tlv) {
        // Tags other than the five cases fall through the switch and change nothing. A repeated
        // tag overwrites the earlier value.
        switch (tlv.getTag()) {
            case 0x9F1A:// 9F1A（国家代码）
                setCountryCode(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9A:// 9A（交易日期）
                setTradeDate(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F21:// 0x9F21（交易时间）
                setTradeTime(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F36:// 0x9F36（交易计数）
                setTradeCount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F4E:// 9F4E（商户名称）
                try {
                    // Decodes the first getLen() bytes as GBK text instead of turning the whole
                    // value array into hex. If the charset is unsupported, the stack trace is
                    // printed and merchantName keeps its previous value.
                    setMerchantName(
                            new String(tlv.getValue(), 0, tlv.getLen(), "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
