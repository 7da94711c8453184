/*
 * Holds one barcode input prompt and its result: the title and content shown, the barcode
 * captured, whether it came from the scanner or the keypad, a timeout and a confirm choice. The
 * accessors only store and return fields, and toString writes a bracketed summary of some of them.
 */
package com.newland.pos.sdk.bean;

public class ScanBean extends BaseBean {

    /**
     * Class-wide defaults that this class's own methods never read; the two length limits are
     * equal at 12.
     */
    public static final int FUN_KEY_FLAG = 0;
    public static final int INPUT_MAX_LEN = 12;
    public static final int INPUT_MIN_LEN = 12;
    public static final int TIME_OUT = 60;
    private static final long serialVersionUID = 5788682673157513217L;
    private String barcode; // 条码

    private String content; // 提示用户输入的内容

    private boolean emptyFlag; // true：为空；false：非空

    /**
     * Boolean wrapper, so an unset value reads as null, and unboxing it into a boolean throws
     * NullPointerException.
     */
    private Boolean isConfirmBarcode; // 取消、确认条码输入
    private boolean isScanInput; // true：从扫描输入；false：从键盘输入
    /**
     * Integer wrapper that is null until set; nothing in this class falls back to TIME_OUT.
     */
    private Integer timeOut; // 输入超时
    private String title; // 输入提示

    public String getBarcode() {
        return barcode;
    }

    public String getContent() {
        return content;
    }

    public Boolean getIsConfirmBarcode() {
        return isConfirmBarcode;
    }

    public Integer getTimeOut() {
        return timeOut;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEmptyFlag() {
        return emptyFlag;
    }

    public boolean isScanInput() {
        return isScanInput;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmptyFlag(boolean emptyFlag) {
        this.emptyFlag = emptyFlag;
    }

    public void setIsConfirmBarcode(Boolean isConfirmBarcode) {
        this.isConfirmBarcode = isConfirmBarcode;
    }

    public void setScanInput(boolean isScanInput) {
        this.isScanInput = isScanInput;
    }

    public void setTimeOut(Integer timeOut) {
        this.timeOut = timeOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ScanBean [title=");
        builder.append(title);
        builder.append(", barcode=");
        builder.append(barcode);
        builder.append(", isConfirmBarcode=");
        builder.append(isConfirmBarcode);
        builder.append(", inputMinLen=");
        builder.append(", timeOut=");
        builder.append(timeOut);
        builder.append(", title=");
        builder.append(title);
        builder.append("]");
        return builder.toString();
}

}
