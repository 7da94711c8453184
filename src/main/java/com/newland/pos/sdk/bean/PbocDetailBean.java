/*
 * Gathers the details of one PBOC transaction from EMV TLV data: type, amount, other amount, date,
 * time, currency, country, merchant name and counter, each stored as text. setValueWithTLV is the
 * entry point and is called once per tag. It turns most values into hex text and the merchant name
 * into GBK text, then passes each to the matching setter. Every field except currency stays null
 * until its tag arrives, and BaseBean adds the step result and the wait object.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.util.BytesUtils;

import java.io.UnsupportedEncodingException;

public class PbocDetailBean extends BaseBean {

    private static final long serialVersionUID = 8216088497759289803L;
    /**
     * Each of these String fields holds either the hex text of its tag's value bytes or, for the
     * merchant name, decoded GBK text. Amounts and dates are therefore not parsed into numbers
     * here.
     */
    private String tradeType;// 9C（交易类型）
    private String tradeAmount;// 9F02（交易金额）
    private String otherAmount;// 9F03（二次金额）
    private String tradeDate;// 9A（交易日期）
    private String tradeTime;// 0x9F21（交易时间）
    /**
     * Keeps "156" until a 5F2A tag replaces it.
     */
    private String currency = "156";// 交易货币代码
    private String countryCode;// 9F1A（国家代码）
    private String merchantName;// 9F4E（商户名称）
    private String tradeCount;// 9F36 交易计数

    public PbocDetailBean() {
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public String getTradeAmount() {
        return tradeAmount;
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

    public String getTradeType() {
        return tradeType;
    }

    public void
    setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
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

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setValueWithTLV(EmvTLV tlv) {
        // Matches the nine listed tags by their int value. Any other tag leaves the bean
        // unchanged, and a tag seen twice overwrites the earlier value with the later one.
        switch (tlv.getTag()) {
            case 0x9F1A:// 9F1A（国家代码）
                // Converts the whole value array, taking the length from getValue().length rather
                // than from getLen().
                setCountryCode(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x5F2A:// 交易货币
                setCurrency(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9C:// 9C（交易类型）
                setTradeType(BytesUtils.bytesToHex(tlv.getValue(),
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
            case 0x9F02:// 9F02（交易金额）
                setTradeAmount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F03:// 9F03（二次金额）
                setOtherAmount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F36:// 0x9F36（交易计数）
                setTradeCount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F4E:// 9F4E（商户名称）
                try {
                    // Decodes only the first getLen() bytes as GBK. An
                    // UnsupportedEncodingException prints its stack trace and leaves merchantName
                    // as it was, and the method still returns normally.
                    setMerchantName(
                            new String(tlv.getValue(), 0, tlv.getLen(), "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
