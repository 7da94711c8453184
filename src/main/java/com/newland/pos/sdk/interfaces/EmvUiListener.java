package com.newland.pos.sdk.interfaces;

import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;

/**
 * emv事务过程需要在另一个界面实现的方法接口回调
 */

public interface EmvUiListener {

    /**
     * 设置交易序列号
     */
    void setEmvTransSerial(int serial);

    /**
     * 获取交易序列号
     */
    int getEmvTransSerial();

    /**
     * 显示emv事务过程中的提示信息
     */
    void showToastMsg(String msg);

    /**
     * 显示交易金额输入界面
     */
    AmountBean showUIInputAmount(AmountBean amountBean);

    /**
     * 显示PIN输入界面
     */
    PasswordBean showUIPinInput(boolean PinRetryTimes, final PasswordBean passwordBean);

    /**
     * 显示菜单选择界面
     * 主要实现选择卡片上应用菜单的选择，同一张EMV IC 卡片上可能有多种应用，需要用户选择其中一种参与交易
     */
    MenuSelectBean showUIMenuSelect(MenuSelectBean menuSelectBean);

    /**
     * 显示消息提示界面
     */
    MessageTipBean showUIMessageTip(MessageTipBean messsageTipBean);

}
