package com.newland.pos.sdk.interfaces;

/**
 * 刷卡接口回调
 */

public interface CardListener {

    /**
     *  确认回调
     */
    void onCardComfrim();

    /**
     *  刷卡操作提示信息回调
     */
    void ToastShow(Object directions);

    /**
     *  刷卡成功
     */
    void onCardSucess();

    /**
     *  刷卡失败
     */
    void onCardFail();

    /**
     *  刷新回调
     */
    void onRefreshDate();

    /**
     *  取消刷卡
     */
    void onCardBack();

    /**
     *  超时
     */
    void onCardTimeOut();

}
