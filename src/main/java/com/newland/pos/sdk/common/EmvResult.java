package com.newland.pos.sdk.common;

/**
 * EMV返回常量
 *
 */
public class EmvResult {
    /**
     * EMV初始化失败
     */
    public static final int EMV_INITAPP_FAIL = -100;
    /**
     * EMV初始化时用户退出选择应用或App初始化错误
     */
    public static final int EMV_INITAPP_QUIT = -101;

    /**
     * FALLBACK标志
     */
    public static final int EMV_FALLBACK = -103;

    /**
     * EMV失败标志
     */
    public static final int EMV_FAIL = -2;

}
