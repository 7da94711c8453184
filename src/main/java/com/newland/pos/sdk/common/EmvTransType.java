package com.newland.pos.sdk.common;

/**
 * 交易类型
 */
public class EmvTransType {

    /**
     * 查询余额
     */
    public static final int TRANS_BALANCE = 0x64;
    /**
     * 消费
     */
    public static final int TRANS_SALE = 0x65;
    /**
     * 消费撤销
     */
    public static final int TRANS_VOID_SALE = 0x6a;
    /**
     * 预授权
     */
    public static final int TRANS_PREAUTH = 0x68;
    /**
     * 预授权撤销
     */
    public static final int TRANS_VOID_PREAUTH = 0x6c;
    /**
     * 预授权完成请求
     */
    public static final int TRANS_AUTHSALE = 0x66;
    /**
     * 预授权完成通知
     */
    public static final int TRANS_AUTHSALEOFF = 0x67;
    /**
     * 预授权完成撤销
     */
    public static final int TRANS_VOID_AUTHSALE = 0x6b;
    /**
     * 退货
     */
    public static final int TRANS_REFUND = 0x69;
    /**
     * 圈存
     */
    public static final int TRANS_EC_LOAD = 0x6f;
    /**
     * 现金圈存
     */
    public static final int TRANS_EC_LOAD_CASH = 0x70;
    /**
     * 非指定账户圈存
     */
    public static final int TRANS_EC_LOAD_NOT_BIND = 0x71;
    /**
     * 现金圈存撤销
     */
    public static final int TRANS_EC_VOID_LOAD_CASH = 0x72;
    /**
     * 电子现金余额查询
     */
    public static final int TRANS_EC_BALANCE = 0x73;
    /**
     * 电子现金消费
     */
    public static final int TRANS_EC_PURCHASE = 0x6e;
    /**
     * EMV退货交易
     */
    public static final int TRANS_EMV_REFUND = 0X6D;
}
