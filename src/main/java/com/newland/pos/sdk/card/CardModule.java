/*
 * Drives one card read on a POS terminal and reports its outcome to a CardListener. startCheckCard
 * runs cardRead on a new thread. cardRead calls the native jnireadcard, parses and checks
 * magnetic-stripe tracks into the CardBean, and posts a MSG code to a Handler. That Handler is
 * built by initData on the calling thread's looper, turns each code into listener calls, and for
 * retry codes starts another read, so initData must run before startCheckCard. Track encryption
 * settings and the main key index are static, so every instance shares them and each constructor
 * resets them.
 */
package com.newland.pos.sdk.card;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.security.SecurityModule;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;

public class CardModule {

    /**
     * 标识没有刷卡输入方式
     */
    public static final int INPUT_NO = 0;
    /**
     * 标识有手动输入方式
     */
    public static final int HAND_INPUT = 1;
    /**
     * 标识有刷卡输入方式
     */
    public static final int SWIPE = 2;
    /**
     * 标识有插入IC卡输入方式
     */
    public static final int ICCARD = 4;
    /**
     * 标识有射频输入方式
     */
    public static final int RFCARD = 8;
    /**
     * 对应的主秘钥的索引
     */
    private static int TMkIndex = 0x01;
    /**
     * Flag values compared with String.equals; is_encrypt_track and is_timeout_toast each hold one
     * of them.
     */
    private static final String NO = "0";
    private static final String YES = "1";
    /**
     * 二磁道是否要进行加密
     */
    private static String is_encrypt_track = NO;
    private CardListener cardListener;
    private Handler handler;
    /**
     * Only DES3 lets encryptTrackData encrypt; any other mode, DES included, leaves the track with
     * just '=' replaced.
     */
    private static final String DES = "0";
    private static final String DES3 = "1";
    /**
     * 二磁道的加密算法
     */
    private static String encryptMode = DES3;
    public static CardModule instance;
    private String str_card_read_timeout = "读卡超时！";
    /**
     * Defaults to "1", so a timeout toasts the timeout text before onCardTimeOut unless
     * setIs_timeout_toast changes it.
     */
    private String is_timeout_toast = YES;
    private Thread SwipCardThread = null;
    /**
     * Copied from the bean in the constructor. On CARD_READ_COMFIRM, true calls onCardComfrim and
     * false calls onCardSucess. It stays false when no bean is given.
     */
    private boolean isCardNoComfrim;
    private String str_card_read_cancel = "取消读卡！";
    private String str_card_read_cardno_not_allow = "卡号不合法，不允许交易";
    private String str_card_read_fail_retry = "读卡失败，请重试！";
    private String str_card_read_pls_instert_ic = "本卡为IC卡，请插入IC卡";
    private String str_card_read_error_pos_ic_not_allow = "本卡为IC卡，但终端不支持IC卡交易";
    private String str_card_read_track2_no_allow = "二磁数据不合法,不允许交易";
    private CardBean bean;
    private String str_card_swper_error_retry="刷卡错误，请重刷！";
    private String str_card_read_ic_err = "上电失败,请重试";



    /**
     * A null argument leaves the matching field unset. The three static setters run on every
     * construction, so values set earlier through them go back to DES3, no track encryption and
     * key index 1.
     */
    public CardModule(CardBean bean, CardListener cardListener) {
        LoggerUtils.d("111 CardModule->0");
        LoggerUtils.d("111 CardModule->1");
        if (bean != null) {
            this.bean = bean;
            LoggerUtils.d("111 CardModule->2");
            isCardNoComfrim = this.bean.getIsComfrim();
            LoggerUtils.d("111 CardModule->3");
        }
        LoggerUtils.d("111 CardModule->4");
        setEncryptMode(DES3);
        setIs_encrypt_track(NO);
        setTMkIndex(0x01);
        LoggerUtils.d("111 CardModule->5");
        if (cardListener != null) {
            this.cardListener = cardListener;
        }
    }


    /**
     * Must run on a thread with a Looper before startCheckCard, because cardRead posts every
     * result to this handler; listener calls made by the handler then run on that thread.
     */
    public void initData() {
        LoggerUtils.d("222 CardModule->0");
        this.handler = getCardReadHandler();
        LoggerUtils.d("222 CardModule->1");
    }



    @SuppressLint("HandlerLeak")
    private Handler getCardReadHandler() {
        LoggerUtils.d("111 CardModule->2.1");
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoggerUtils.d("111 msg:"+msg.what);
                switch (msg.what) {
                    case MSG.CARD_READ_USER_CANCEL:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_USER_CANCEL");
                        cardListener.onCardBack();
                        break;
                    case MSG.CARD_READ_TIMEOUT:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_TIMEOUT");
                        if(YES.equals(getIs_timeout_toast())){
                            cardListener.ToastShow(msg.obj);
                        }
						LoggerUtils.d("111 检卡超时！");
                        cardListener.onCardTimeOut();
                        break;

                    case MSG.CARD_READ_CANCEL:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_CANCEL");
                        cardListener.ToastShow(msg.obj);
                        LoggerUtils.d("111 取消检卡！");
                        cardListener.onCardBack();
                        break;

                    case MSG.CARD_READ_EXCEPTION:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_EXCEPTION");
                        cardListener.ToastShow(msg.obj);
                        LoggerUtils.d("111 检卡异常！");
                        cardListener.onCardBack();
                        break;
                    // cardRead has already filled the bean from the tracks; dealCardIsICCard then
                    // chooses between confirming the card and asking for the chip.
                    case MSG.MSCARD:
                        LoggerUtils.d("111 CardModule->2 MSCARD");
                        bean.setTrueInput(SWIPE);
                        LoggerUtils.d("刷卡操作！");
                        dealCardIsICCard(bean);
                        break;

                    // dealCardIsICCard has already set the bean's input mode to ICCARD, so the
                    // restarted read looks only for an inserted card.
                    case MSG.CARD_READ_IC_CARD:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_IC_CARD");
                        LoggerUtils.d("本卡为IC卡不允许刷卡，请插卡！");
                        cardListener.ToastShow(msg.obj.toString());
                        cardListener.onRefreshDate();
                        startCheckCard();
                        break;
                    case MSG.CARD_READ_IC:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_IC");
                        cardListener.ToastShow(msg.obj);
                        cardListener.onCardBack();
                        break;

                    case MSG.CARD_READ_CARDNO_NOT_ALLOW:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_CARDNO_NOT_ALLOW");
                        cardListener.ToastShow(msg.obj);
                        cardListener.onCardBack();
                        break;

                    case MSG.CARD_READ_TRACK2_NO_ALLOW:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_TRACK2_NO_ALLOW");
                        cardListener.ToastShow(str_card_read_track2_no_allow);
                        cardListener.onCardBack();
                        break;


                    case MSG.CARD_READ_COMFIRM:
                        if (isCardNoComfrim) {
                            cardListener.onCardComfrim();
                        }else{
                            cardListener.onCardSucess();
                        }
                        break;
                    // Each failure starts a new read on a new thread with no retry count, so this
                    // repeats until a read ends another way.
                    case MSG.CARD_READ_FAIL:
                        LoggerUtils.d("读卡失败，请重试！");
                        cardListener.ToastShow(str_card_read_fail_retry);
                        startCheckCard();
                        break;

                    case MSG.CARD_READ_AGAIN:
                        LoggerUtils.d("111 CardModule->2 CARD_READ_AGAIN");
                        LoggerUtils.d("读取磁道数据不是磁条卡，请重试！");
                        cardListener.ToastShow(str_card_read_fail_retry);
                        startCheckCard();
                        break;

                    // Chip and contactless reads report success at once; no track data is parsed
                    // for them.
                    case MSG.ICCARD:
                        LoggerUtils.d("111 CardModule->2 ICCARD");
                        bean.setTrueInput(ICCARD);
                        LoggerUtils.d("插卡操作！");
                        cardListener.onCardSucess();
                        LoggerUtils.d("111 CardModule->2 end");
                        break;


                    case MSG.RFCARD:
                        LoggerUtils.d("111 CardModule->2 RFCARD");
                        bean.setTrueInput(RFCARD);
                        LoggerUtils.d("挥卡操作！");
                        cardListener.onCardSucess();
                        break;
                    case MSG.RFCARD_READ_FAIL:
                        LoggerUtils.d("读卡失败");
                        cardListener.ToastShow(str_card_read_ic_err);
                        cardListener.onCardBack();
                        break;

                    default:
                        break;
                }
            }
        };
    }


    private class MSG {

        /**
         * 用户取消读卡
         */
        private static final int CARD_READ_USER_CANCEL = 0x01;

        /**
         * 感应刷卡超时
         */
        private static final int CARD_READ_TIMEOUT = 0x02;

        /**
         * 刷卡
         */
        private static final int MSCARD = 0x03;

        /**
         * 插入卡
         */
        private static final int ICCARD = 0x04;
        /**
         * 射频卡
         */
        private static final int RFCARD = 0x05;

        /**
         * 取消读卡
         */
        private static final int CARD_READ_CANCEL = 0x06;

        /**
         * 读卡异常
         */
        private static final int CARD_READ_EXCEPTION = 0x07;

        /**
         * 再次读卡
         */
        private static final int CARD_READ_AGAIN = 0x09;

        /**
         * 卡号确认
         */
        private static final int CARD_READ_COMFIRM = 0x0A;


        /**
         * IC卡未插卡
         */
        private static final int CARD_READ_IC_CARD = 0x0B;
        /**
         * IC卡并且pos不支持IC卡交易
         */
        private static final int CARD_READ_IC = 0x0C;

        /**
         * 卡号不合法
         */
        private static final int CARD_READ_CARDNO_NOT_ALLOW = 0x0D;

        /**
         * 二磁道内容不合法
         */
        private static final int CARD_READ_TRACK2_NO_ALLOW = 0x0E;

        /**
         * 读卡失败
         */
        private static final int CARD_READ_FAIL = 0x0F;
        /**
         * 射频卡读卡失败
         */
        private static final int RFCARD_READ_FAIL = 0x10;

    }


    /**
     * 设置主秘钥的索引
     *
     * @param index
     */
    public static void setTMkIndex(int index) {
        TMkIndex = index;
    }

    /**
     * 获取二磁道加密使用的主秘钥索引
     *
     * @return
     */
    public static int getTMkIndex() {
        return TMkIndex;
    }

    /**
     * 设置是否对二磁道加密
     *
     * @param is_encryptTrack
     */
    public static void setIs_encrypt_track(String is_encryptTrack) {
        is_encrypt_track = is_encryptTrack;
    }

    /**
     * @Description : 判断要不要对二磁道进行加密
     * @return: String
     */
    public static String getIs_encrypt_track() {
        return is_encrypt_track;
    }

    /**
     * 设置加密的方式
     *
     * @param str_encryptMode
     */
    public static void setEncryptMode(String str_encryptMode) {
        encryptMode = str_encryptMode;
    }

    /**
     * @Description : 加密的模式
     * @return: String
     */
    public static String getEncryptMode() {
        return encryptMode;
    }

    /**
     * @Description : 检测刷卡事件，并对不同刷卡事件进行处理
     */
    private void cardRead() {
        // Translates the bean's input-mode bits (SWIPE 2, ICCARD 4, RFCARD 8) into the native
        // reader's bits (stripe 1, insert 4, RF 8). Example: mode 6 gives operationTips 0x05.
        // HAND_INPUT (1) has no counterpart and is dropped.
        int operationTips = 0x00;

        int eventId = bean.getInputMode();
        // 检测是否有刷卡事件
        if ((eventId & SWIPE) == SWIPE) {
            operationTips |= ReadCardType.CARD_STRIPE;
        }
        // 检测是否有插卡事件
        if ((eventId & ICCARD) == ICCARD) {
            operationTips |= ReadCardType.CARD_INSERTIC;
        }
        // 检测是否有感应卡事件
        if ((eventId & RFCARD) == RFCARD) {
            operationTips |= ReadCardType.CARD_RFCARD;
        }
        // Java zero-fills these buffers, so a track the native call leaves untouched reads as
        // length 0.
        byte[] track1 = new byte[500];
        byte[] track2 = new byte[500];
        byte[] track3 = new byte[500];
        int[] cardTypeBuf = new int[1];
        byte mainKeyIndex = bean.getTranstype();

        long longamount;

        // A missing amount is sent to the reader as 0.
        if (bean.getAmountContent() == null) {
            longamount = 0L;
        } else {
            longamount = bean.getAmountContent();
        }
        LoggerUtils.d("111 bean.getAmountContent():" + bean.getAmountContent());
        LoggerUtils.d("111 amount:" + longamount);
        LoggerUtils.d("111 start jnireadcard");
        // The result code selects the message below: 0 means a card was read and its type is in
        // cardTypeBuf[0]; -2, -3 and -4 map to cancel, timeout and contactless failure; -1 and any
        // other value restart the read through CARD_READ_FAIL.
        int state = PublicLibJNIService.jnireadcard(operationTips, bean.getTimeOut(), mainKeyIndex,
                longamount, bean.getIsSupportSeekRFCardSale(), track1, track2, track3, cardTypeBuf);
        LoggerUtils.d("111 readcard ret:" + state);
        switch (state) {
            case 0: // 操作成功
                int cardType = cardTypeBuf[0];
                switch (cardType) {
                    case ReadCardType.CARD_INSERTIC:
                        bean.setTrueInput(ICCARD);
                        handler.sendEmptyMessage(MSG.ICCARD);
                        break;
                    case ReadCardType.CARD_RFCARD:
                        bean.setTrueInput(RFCARD);
                        handler.sendEmptyMessage(MSG.RFCARD);
                        break;
                    case ReadCardType.CARD_STRIPE:
                        bean.setTrueInput(SWIPE);
                        LoggerUtils.d("刷卡操作！");

                        // Track 1 is every byte up to the first zero, with no character check,
                        // decoded with the platform default charset.
                        int len = 0;
                        for (int i = 0; i < track1.length; i++) {
                            if (track1[i] != 0) {
                                len++;
                            } else {
                                break;
                            }
                        }

                        if (len != 0) {
                            bean.setTk1(new String(track1, 0, len));
                        } else {
                            bean.setTk1(null);
                        }

                        // Track 2 may hold only digits and '='. Any other non-zero byte restarts
                        // the read, and the first zero ends the data.
                        len = 0;
                        for (int i = 0; i < track2.length; i++) {
                            if ((track2[i] >= '0' && track2[i] <= '9')
                                    || (track2[i] == '=')) {
                                len++;
                            } else if (track2[i] != 0) {
                                LoggerUtils.d("111 二磁道数据非法, 此时len=" + len);
                                handler.sendEmptyMessage(MSG.CARD_READ_FAIL);
                                return;
                            } else {
                                break;
                            }
                        }
                        LoggerUtils.d("111 刷卡二磁长度:" + len);
                        // A track 2 outside 21 to 37 characters ends the read through onCardBack
                        // instead of retrying.
                        if (len < 21 || len > 37) {
                            handler.sendEmptyMessage(MSG.CARD_READ_TRACK2_NO_ALLOW);
                            LoggerUtils.d("111 二磁道长度不合法");
                            return;
                        }

                        if (len != 0) {
                            bean.setTk2(new String(track2, 0, len));
                            int i = 0;
                            // The search for the separator covers 37 bytes, the longest accepted
                            // track, so a track without '=' triggers a new read.
                            for (; i < 37; i++) {
                                if (track2[i] == '=') {
                                    break;
                                }
                            }
                            if (i == 37) {
                                handler.sendEmptyMessage(MSG.CARD_READ_AGAIN);
                                return;
                            }
                            String service_code = null;
                            // The service code follows the separator and the four-digit expiry, at
                            // i+5. Example: a 16-digit PAN puts '=' at 16, the expiry at 17 to 20
                            // and the service code at 21 to 23. The code is read only when len is
                            // at least i+8.
                            if (i + 7 < len) {
                                service_code = new String(track2, i + 5, 3);
                                bean.setIsIcCard(isIcCard(service_code));
                            }

                            // The PAN is everything before '=', cut to 19 characters. A '=' at
                            // index 0 leaves an empty PAN, which lets track 3 supply it below.
                            if (i > 19) {
                                bean.setPan(new String(track2, 0, 19));
                            } else {
                                bean.setPan(new String(track2, 0, i));
                            }
                            // Encryption runs after the PAN is taken from the raw buffer, so the
                            // PAN stays plain. A failed encryption leaves tk2 null while the PAN
                            // is already set.
                            bean.setTk2(encryptTrackData(bean.getTk2()));
                        } else {
                            bean.setTk2(null);
                        }
                        len = 0;
                        // Same character rule as track 2. A failure here restarts the read with
                        // tk1, tk2 and the PAN already written to the bean.
                        for (int i = 0; i < track3.length; i++) {
                            if ((track3[i] >= '0' && track3[i] <= '9') || (track3[i] == '=')) {
                                len++;
                            } else if (track3[i] != 0) {
                                LoggerUtils.d("111 三磁道数据非法, 此时len=" + len);
                                handler.sendEmptyMessage(MSG.CARD_READ_FAIL);
                                return;
                            } else {
                                break;
                            }
                        }

                        if (len != 0) {
                            bean.setTk3(new String(track3, 0, len));
                            // A track 3 of 22 eights is treated as absent.
                            if ("8888888888888888888888"
                                    .equals(bean.getTk3())) {
                                LoggerUtils.d("999 三磁22个8，将三磁置空....");
                                bean.setTk3(null);
                            } else {
                                if (StringUtils.isEmpty(bean.getPan())) {
                                    int i = 0;
                                    // When track 2 left no PAN, track 3 is searched for '=' in its
                                    // first 104 bytes.
                                    for (; i < 104; i++) {
                                        if (track3[i] == '=') {
                                            break;
                                        }
                                    }
                                    if (i == 104) {
                                        handler.sendEmptyMessage(MSG.CARD_READ_AGAIN);
                                        return;
                                    }
                                    if (i > 19) {
                                        bean.setPan(new String(track3, 0, 19));
                                    } else {
                                        bean.setPan(new String(track3, 0, i));
                                    }
                                }
                                bean.setTk3(encryptTrackData(bean.getTk3()));
                            }
                        } else {
                            bean.setTk3(null);
                        }
                        // Sent even if track encryption returned null; the handler then runs
                        // dealCardIsICCard.
                        handler.sendEmptyMessage(MSG.MSCARD);
                        break;
                    default:
                        break;
                }
                break;

            case -1: // 数据异常场景
                handler.sendEmptyMessage(MSG.CARD_READ_FAIL);
                break;
            case -2: // 用户取消
                handler.sendEmptyMessage(MSG.CARD_READ_USER_CANCEL);
                break;
            case -3: // 寻卡超时
                // The timeout text travels in msg.obj so the handler can toast it.
                Message message = handler.obtainMessage(MSG.CARD_READ_TIMEOUT,str_card_read_timeout);
                handler.sendMessage(message);
                break;
            case -4:
                handler.sendEmptyMessage(MSG.RFCARD_READ_FAIL);
                break;
            default:
                handler.sendEmptyMessage(MSG.CARD_READ_FAIL);
                break;
        }
    }

    /**
     * Returns null for null or empty input, and when the encryption fails. The '=' to 'D' swap
     * always happens; encryption also needs DES3 mode and is_encrypt_track "1".
     */
    protected String encryptTrackData(String track) {
        String strTrack = null;
        if (StringUtils.isNullOrEmpty(track)) {
            return null;
        }
        // After this swap every accepted track character is a hex digit (0-9 or D).
        track = track.replace("=", "D");
        strTrack = track;
        // 对磁道数据加密
        if (DES3.equals(getEncryptMode())) {
            if (YES.equals(getIs_encrypt_track())) {
                // len counts bytes as if the characters were packed two per byte. end drops the
                // last byte and start lies eight bytes earlier, so TDB is the 16 characters just
                // before the final byte. Example: 37 characters give len 19, end 36, start 20, and
                // TDB is characters 20 to 35.
                int len = (track.length() + 1) / 2;
                int end = 2 * (len - 1);
                int start = 2 * (len - 8 - 1);
                LoggerUtils.d("444 len:" + len + ",start:" + start + ", end:" + end);
                // A track of 18 characters or fewer gives start 0 or less and is rejected.
                if (start <= 0) {
                    LoggerUtils.e("encryptTrackData length error");
                    return null;
                }
                String TDB = track.substring(start, end);
                SecurityModule securityModule = SecurityModule.getInstance();
                // The key index is set on the SecurityModule instance just before the des3 call.
                securityModule.setCurrentMainKeyIndex(getTMkIndex());
                String ENC_TDB = securityModule.des3(0x02, TDB);
                if (ENC_TDB == null) {
                    LoggerUtils.e("encryptTrackData des3 fail");
                    return null;
                }
                // Only the TDB span is replaced; the first start characters and the characters
                // from end onward stay as they were, e.g. the first 20 and the last 1 of a
                // 37-character track.
                String encTrack = track.substring(0, start) + ENC_TDB + track.substring(end);
                strTrack = encTrack;
                LoggerUtils.i("444 ENC_TDB :" + ENC_TDB);
            }
        }
        return strTrack;
    }

    /**
     * A service code starting with 2 or 6 marks a chip card under the ISO/IEC 7813 track 2 layout;
     * an empty code counts as not chip.
     */
    protected boolean isIcCard(String serviceCode) {
        if (StringUtils.isEmpty(serviceCode)) {
            return false;
        }
        if (!(serviceCode.startsWith("2") || serviceCode.startsWith("6"))) {
            return false;
        }
        return true;
    }

    /**
     * 描述: 刷卡和IC卡的匹配<br/>
     *
     * @param bean
     */
    private void dealCardIsICCard(final CardBean bean) {
        // Without the chip check, or for a non-chip card, the swipe goes straight to confirmation.
        // A chip card on a terminal that supports IC switches the bean to ICCARD only and asks for
        // insertion; otherwise the listener gets the not-supported text and onCardBack.
        if (bean.getIsCheckIcc()) {
            if (bean.getIsIcCard()) {
                Message message = handler.obtainMessage();
                if (bean.getIsPosSupportIc()) {
                    message.obj = str_card_read_pls_instert_ic;
                    message.what = MSG.CARD_READ_IC_CARD;
                    bean.setContent(str_card_read_pls_instert_ic);
                    bean.setInputMode(ICCARD);
                    handler.sendMessage(message);
                } else {
                    message.obj = str_card_read_error_pos_ic_not_allow;
                    message.what = MSG.CARD_READ_IC;
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(MSG.CARD_READ_COMFIRM);
            }
        } else {
            handler.sendEmptyMessage(MSG.CARD_READ_COMFIRM);
        }

    }


    /**
     * @Description : 读取数据对应的卡类型
     */
    private static class ReadCardType {

        /**
         * 刷卡
         */
        static final int CARD_STRIPE = 0x01;

        /**
         * 手动输入
         */
        static final int CARD_KEYIN = 0x02;

        /**
         * IC卡
         */
        static final int CARD_INSERTIC = 0x04;
        /**射频卡*/
        static final int CARD_RFCARD = 0x08;
    }

    /**
     * 取消读卡
     */
    public void cancelCheckCard() {
        // Only calls the native stop; no thread is interrupted here.
        PublicLibJNIService.jnistopreadcard();
    }

    public void readTrackData(CardBean bean) {

    }


    /**
     * 设置读卡超时的时候是否进行提示("1"时提示)
     *
     * @param toast
     */
    public void setIs_timeout_toast(String toast) {
        is_timeout_toast = toast;
    }


    /**
     * 读卡超时的时候是否进行提示ToastShow("1"时提示)
     *
     * @return
     */
    public String getIs_timeout_toast() {
        return is_timeout_toast;
    }

    public void startCheckCard() {
        // Clearing the reference does not stop an earlier thread; each call starts a new read
        // thread.
        if (SwipCardThread != null) {
            SwipCardThread = null;
        }
        SwipCardThread = new Thread() {
            @Override
            public void run() {
                try {
                    // An exception from cardRead, such as one caused by a handler not yet created
                    // by initData, calls onCardFail on this worker thread rather than on the
                    // handler's thread.
                    cardRead();
                } catch (Exception e) {
                    e.printStackTrace();
                    cardListener.onCardFail();
                }
            }
        };
        SwipCardThread.start();
    }

    /**
     * function:检测IC卡是不是拔出
     */
    public int checkCardIsExist(){
        LoggerUtils.e("111 checkCardIsExist");
        // Maps native status 0 to 1 and every other status to 0.
        if (PublicLibJNIService.jnigeticcardstatus()==0){
            return 1;
        }else {
            return 0;
        }
    }

}
