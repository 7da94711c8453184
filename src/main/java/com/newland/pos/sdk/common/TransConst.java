/*
 * Collects transaction constants as nested holder classes: card-entry attributes, qPBOC
 * application priority, amount-entry limits, PIN-entry limits, amount decimal formats, and the
 * StepResult and PinInputMode enums. Amounts are counted in fen, with currency code 156 (ISO 4217
 * yuan) and two decimals, so MAX_AMOUNT of 9999999999 fen is the ten-digit entry 99,999,999.99.
 * PinBeanConst's default mode refers to PinInputMode, which is declared further down in the same
 * outer class; Java allows this for nested types.
 */
package com.newland.pos.sdk.common;

/**
 * 交易数据常量
 */
public class TransConst {

    /**
     * 交易属性常量
     */
    public static class TransAttr {
        /**
         * 磁条卡
         */
        public static final int ATTR_MAG = 0x01;
        /**
         * 接触式EMV标准流程
         */
        public static final int ATTR_EMV_STANDARD = 0x02;
        /**
         * 接触式EMV简化流程
         */
        public static final int ATTR_EMV_PREDIGEST = 0x03;
        /**
         * FALLBACK
         */
        public static final int ATTR_FALLBACK = 0x04;
        /**
         * qPBOC
         */
        public static final int ATTR_qPBOC = 0x05;
        /**
         * 非接触式EMV标准流程
         */
        public static final int ATTR_EMV_STANDARD_RF = 0x06;
        /**
         * 非接触式EMV简化流程
         */
        public static final int ATTR_EMV_PREDIGEST_RF = 0x07;
        /**
         * 手工输入卡号
         */
        public static final int ATTR_INPUT_PAN = 0x0B;
    }

    /**
     * Holds the two codes, 1 and 0, that choose which application path qPBOC processing prefers.
     */
    public static class QpbocPriority {
        /**
         * 电子现金优先
         */
        public static final int EC = 0x01;
        /**
         * 普通借贷优先
         */
        public static int EMV = 0x00;
    }

    /**
     * 金额输入常量(金额单位：分)
     */
    public static class AmountBeanConst {

        /**
         * 默认的金额
         */
        public static final long DEFAULT_AMOUNT = 0L;
        /**
         * 金额输入超时时间(单位:秒)
         */
        public static final int TIME_OUT = 60;
        /**
         * 货币代码
         */
        public static final String CURRENCY = "156";
        /**
         * 最小输入金额
         */
        public static final long MIN_AMOUNT = 1L;
        /**
         * 最大输入金额
         */
        public static final long MAX_AMOUNT = 9999999999L;
        /**
         * 金额小数位长度
         */
        public static final int AMOUNT_DECIMAL_LEN = 2;

    }

    /**
     * PIN entry settings: a length range from PIN_MIN_LEN 4 to PIN_MAX_LEN 12, a TIME_OUT of 60
     * with no unit stated here, and PINTYPE_WITH_PAN as the default mode.
     */
    public static class PinBeanConst {
        /**
         * PIN最小输入长度
         */
        public static final int PIN_MIN_LEN = 4;
        /**
         * PIN最大输入长度
         */
        public static final int PIN_MAX_LEN = 12;
        /**
         * PIN输入超时时间
         */
        public static final int TIME_OUT = 60;

        /**
         * PIN输入模式:带卡号
         */
        public static final PinInputMode PIN_INPUT_MODE = PinInputMode.PINTYPE_WITH_PAN;
    }

    /**
     * Each constant equals its number of decimal places, so TWO_DECIMAL matches
     * AmountBeanConst.AMOUNT_DECIMAL_LEN; with it, an amount of 12345 fen reads as 123.45.
     */
    public static class AmountFormat {
        /**
         * 金额不带小数位
         */
        public static int WITHOUT_DECIMAL = 0;
        /**
         * 金额带一位小数位
         */
        public static final int ONE_DECIMAL = 1;
        /**
         * 金额带两位小数位
         */
        public static final int TWO_DECIMAL = 2;
        /**
         * 金额带三位小数位
         */
        public static final int THREE_DECIMAL = 3;
    }

    /**
     * Outcome codes a transaction step can report: besides success and failure, a step may time
     * out, be backed out of, or still be waiting.
     */
    public enum StepResult {
        SUCCESS,
        FAIL,
        TIME_OUT,
        BACK,
        WAITING
    }

    /**
     * PIN输入模式
     */
    public enum PinInputMode {
        /**
         * 带卡号
         */
        PINTYPE_WITH_PAN,
        /**
         * 不带卡号
         */
        PINTYPE_WITHOUT_PAN;
    }
}
