/*
 * Connects an EMV kernel's callback interface (emv_oper) to an application UI (EmvUiListener) and
 * to card-reader JNI calls. Each callback builds a bean, blocks on the matching listener method
 * (menu, message tip, amount or PIN screen), and turns the bean's step result into the integer
 * code the kernel expects. Shared fields carry transaction context between callbacks: the amount,
 * title and PAN set by the caller feed the amount and PIN screens. The transaction serial is
 * loaded once from the listener, counted up in inc_tsc, and written back only when
 * saveEmvTransSerial is called.
 */
package com.newland.pos.sdk.emv;

import android.annotation.SuppressLint;

import com.newland.emv.jni.type.candidate;
import com.newland.emv.jni.type.emv_oper;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmvCoreOperator implements emv_oper {
    /**
     * Decides what emv_ec_switch answers. PATH_EMV and PATH_EC give a fixed answer once, then fall
     * back to PATH_SELECT, which asks the user.
     */
    public enum ECSelectMode {

        /**
         * emv主流程选择行为
         */
        PATH_EMV,

        /**
         * ec主流程选择行为
         */
        PATH_EC,

        /**
         * 如果可以支持，就弹出菜单选择
         */
        PATH_SELECT

    }

    /**
     * Shown as the title of the amount and PIN screens.
     */
    private String title = "";

    // 交易金额
    private Long amount = 0L;

    /**
     * Passed to the PIN screen. It is set only through setPan and never read from the card here.
     */
    private String pan = "";

    // 是否允许输入完成交易金额
    private boolean allowInputAmount = true;

    // 联机PIN
    private String pinBlock = "";

    // 电子现金选择模式
    private ECSelectMode ecSelectMode = ECSelectMode.PATH_SELECT;

    // 交易流水号
    private int tsc = 0;

    // Emv 是否已进入密码输入
    private boolean isEmvInputPin = false;

    /**
     * When true, emv_get_pinentry returns -2 at once without showing a PIN screen.
     */
    boolean isNoInputPin = false;

    /**
     * Every UI callback and the serial-number storage go through this listener, so it must be
     * non-null before the kernel calls in.
     */
    private EmvUiListener emvUiLisner;

    public EmvCoreOperator(EmvUiListener emvUiLisner) {
        LoggerUtils.d("121==EmvCoreOperator->default");
        this.emvUiLisner = emvUiLisner;
        this.isNoInputPin = false;
    }

    public EmvCoreOperator(EmvUiListener emvUiLisner, boolean isNoInputPIn) {
        LoggerUtils.d("121==EmvCoreOperator->isNoInputPin:" + isNoInputPIn);
        this.emvUiLisner = emvUiLisner;
        this.isNoInputPin = isNoInputPIn;
    }

    /**
     * 账户类型选择
     */
    public int acctype_sel() {
        String[] items = new String[]{"Default", "Savings", "Cheque/debit", "Credit"};
        MenuSelectBean selectBean = new MenuSelectBean();
        selectBean.setTitle("请选择");
        selectBean.setItems(items);
        selectBean = emvUiLisner.showUIMenuSelect(selectBean);
        int ret = -1;
        switch (selectBean.getStepResult()) {
            case SUCCESS:
                // Menu items are 0-based and the kernel value is 1-based, so choosing "Savings"
                // (index 1) returns 2. SUCCESS falls through to the break without overwriting ret.
                // Any other result keeps -1.
                ret = 1 + selectBean.getItemIndex();
            case FAIL:
            case TIME_OUT:
            default:
                break;
        }
        return ret;
    }

    /**
     * EMV流程--终端AID候选列表选择
     *
     * @param cs     终端AID候选列表
     * @param count  终端AID候选列表元素数量
     * @param times  终端AID候选列表菜单显示次数
     * @return 选中的候选序号，-1 表示未选择
     */
    public int candidate_sel(candidate[] cs, int count, int times) {
        // count is only logged. The loop below walks the whole cs array and returns indexes into
        // that array.
        LoggerUtils.d("111 candidate_sel :" + count + " times:" + times);
        int nCupAppNum = 0;
        int[] arrCupAid = new int[10];
        int[] arrRealAid = new int[10];
        int nRealCount = 0;
        List<String> listAids = new ArrayList<>();
        // Candidates whose AID begins with these five bytes are counted separately. When exactly
        // one such candidate exists, it is chosen without a menu.
        byte[] cupRid = new byte[]{(byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x03, (byte) 0x33};
        for (int i = 0; i < cs.length; i++) {
            candidate c = cs[i];
            LoggerUtils.d("111 i:" + i + " c:" + c);
            // Null, disabled and zero-length-AID entries are skipped, so menu position and array
            // index can differ.
            if (null == c || 0 == c._enable || 0 >= c._aid_len) {
                continue;
            }
            // The two index arrays hold 10 slots, so at most ten usable candidates are collected
            // and the rest are ignored.
            if (nRealCount > 9) {
                break;
            }

            if (BytesUtils.compareBytes(c._aid, cupRid, cupRid.length)) {
                arrCupAid[nCupAppNum++] = i;
            }

            arrRealAid[nRealCount++] = i;

            byte[] bufAid = new byte[c._aid_len];
            System.arraycopy(c._aid, 0, bufAid, 0, c._aid_len);
            LoggerUtils.d("111 c._preferred_name_len :" + c._preferred_name_len);
            LoggerUtils.d("111 c._preferred_name len :" + c._preferred_name.length);
            String tempName = null;
            // The preferred name is decoded with the platform default charset. If it is empty or
            // decoding throws, the hex form of the AID becomes the menu label.
            if ((0xff & c._preferred_name_len) > 0) {
                try {
                    tempName =
                            new String(c._preferred_name, 0, c._preferred_name_len);//这个操作会
                    // 有RuntimeException
                } catch (Exception ex) {
                    LoggerUtils.d("111 error:" + ex.getMessage());
                    tempName = null;
                }
            }
            if (null == tempName) {
                tempName = BytesUtils.bytesToHex(bufAid);
            }
            listAids.add(tempName);
        }

        LoggerUtils.d("111 candidate_sel nCupAppNum:" + nCupAppNum);
        int ret = -1;
        // An automatic pick happens only for exactly one prefix match. Zero or several matches
        // fall through to the menu.
        if (1 == nCupAppNum) {
            LoggerUtils.d(MessageFormat.format("银联序号[%d]\r\n", arrCupAid[nCupAppNum - 1]));
            return arrCupAid[nCupAppNum - 1];
        }
        MenuSelectBean selectBean = new MenuSelectBean();
        // times is 0 on the first display, and any later display gets the "choose again" title.
        if (0 == times) {
            selectBean.setTitle("请选择应用");
        } else {
            selectBean.setTitle("请重新选择");
        }
        selectBean.setItems(listAids.toArray(new String[0]));
        selectBean = emvUiLisner.showUIMenuSelect(selectBean);
        switch (selectBean.getStepResult()) {
            case SUCCESS:
                // Maps the menu position back to the array index. For example, with cs[0] disabled
                // and cs[1], cs[2] enabled and no prefix match, choosing item 1 returns 2.
                ret = arrRealAid[selectBean.getItemIndex()];
                LoggerUtils.d("选择AID序号:" + ret);
                break;
            case FAIL:
            case TIME_OUT:
            default:
                break;
        }
        return ret;
    }

    /**
     * 证件确认--显示证件
     *
     * @param certNoType 证件类型
     * @param certNo     证件号
     * @param certNoLen  证件号长度
     * @return 1: YES
     * 0 : NO
     */
    public int cert_confirm(byte certNoType, byte[] certNo, int certNoLen) {
        LoggerUtils.d("111 执行回调--出示证件~~~~~~");
        String[] cTypeArr = new String[]{"身份证", "军官证", "护照", "入境证", "临时身份证", "其他"};

        // certNoType is a signed byte, so values of 128 or more arrive negative. They, like any
        // value of 6 or more, map to the last entry, "其他".
        int typeIndex = certNoType;
        if (typeIndex < 0 || typeIndex >= cTypeArr.length) {
            typeIndex = cTypeArr.length - 1;
        }
        String cType = cTypeArr[typeIndex];
        // Clamps the length to 0 through certNo.length, so a bad certNoLen cannot read past the
        // buffer or go negative.
        int noLen = Math.max(0, Math.min(certNoLen, certNo.length));
        String cNo = new String(certNo, 0, noLen);
        MessageTipBean messageBean = new MessageTipBean();
        messageBean.setTitle("请出示证件");
        messageBean.setContent(MessageFormat.format("类型:" +
                "{0}\r\n证件号:{1}", cType, cNo));
        messageBean.setCancelable(true);
        messageBean = emvUiLisner.showUIMessageTip(messageBean);
        int ret = 1;
        // Returns 1 only when the tip succeeds and the user confirms. Cancel, failure and timeout
        // all return 0.
        switch (messageBean.getStepResult()) {
            case SUCCESS:
                if (messageBean.getResult()) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                break;
            case FAIL:
            case TIME_OUT:
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    public int emv_ec_switch() {
        int ret = 0x00;
        // In PATH_SELECT the menu index becomes the answer: 0 means no electronic cash and 1 means
        // use it. Failure or timeout gives -3.
        if (ecSelectMode == ECSelectMode.PATH_SELECT) {
            String[] items = new String[]{"不使用电子现金", "使用电子现金"};
            MenuSelectBean selectBean = new MenuSelectBean();
            selectBean.setTitle("电子现金");
            selectBean.setItems(items);
            selectBean = emvUiLisner.showUIMenuSelect(selectBean);
            int selectIdx = 0;
            switch (selectBean.getStepResult()) {
                case SUCCESS:
                    selectIdx = selectBean.getItemIndex();
                    ret = selectIdx;
                    break;
                case FAIL:
                case TIME_OUT:
                default:
                    ret = -0x03;
                    break;
            }
        } else {
            switch (ecSelectMode) {
                case PATH_EMV:
                    ret = 0x00;
                    break;
                case PATH_EC:
                    ret = 0x01;
                    break;
                default:
                    break;
            }
            // A preset mode applies to a single call only. Resetting it here makes the next
            // transaction ask again unless setEcSelectMode is called again.
            ecSelectMode = ECSelectMode.PATH_SELECT;
        }
        LoggerUtils.d("111 emv_ec_switch select:" + ret);
        return ret;
    }

    /**
     * EMV流程 读取应用交易数值
     *
     * @param type            应用交易类型
     * @param nAmount         写入 6 个字节 BCD 的金额数值，先高字节再低字节
     * @param nCashBackAmount 返现金额缓冲区，清零
     */
    @SuppressLint("DefaultLocale")
    public int emv_get_bcdamt(byte type, byte[] nAmount, byte[] nCashBackAmount) {
        LoggerUtils.d("111 emv_get_bcdamt");
        // When input is disabled, the preset amount is written as 6-byte BCD. Formatting as 12
        // decimal digits and parsing them as hex yields BCD, so 1234 becomes 00 00 00 00 12 34.
        if (!allowInputAmount) {
            System.arraycopy(BytesUtils.hexStringToBytes(String.format("%012d", amount)), 0, nAmount, 0, 6);
            return 0;
        }
        AmountBean amountBean = new AmountBean();
        amountBean.setTitle(title);
        amountBean.setContent("请输入金额");
        LoggerUtils.d("111 emv befofe AmountBean->showUIInputAmount");
        amountBean = emvUiLisner.showUIInputAmount(amountBean);
        int ret = 0;
        switch (amountBean.getStepResult()) {
            case SUCCESS:
                LoggerUtils.d("111 emv after AmountBean->SUCC");
                byte[] realAmount = BytesUtils.hexStringToBytes(String.format("%012d", amountBean
                        .getAmount()));
                LoggerUtils.d("111 emv after hexStringToBytes");
                // The entered amount is kept so the later PIN screen can show it.
                this.amount = amountBean.getAmount();
                LoggerUtils.d("111 emv after amountBean.getAmount() cashbackPayload:" +
                        nCashBackAmount.length);
                System.arraycopy(realAmount, 0, nAmount, 0, 6);
                // Cashback is always reported as zero on the input path.
                Arrays.fill(nCashBackAmount, (byte) 0x00);

                LoggerUtils.d("111 emv before return 0");
                ret = 0;
                break;
            case FAIL:
            case TIME_OUT:
            default:
                ret = -1;
                break;
        }
        return ret;
    }

    /**
     * EMV 流程 -- 获得账户PIN
     * <p>
     * 由上层实现，获得 PIN 码供底层流程使用 character_count_in= 0 表示直接回车，< 0 表示 PIN
     * Bypass, 大于 0 表示字符个数, pbuf 中放的是每个 PIN 字符的 ASCII 码.
     * <p>
     * character_count_in： PIN 码字符个数 　< 0： 不输入 PIN 码
     */
    public int emv_get_pinentry(int type, byte[] pinData) {
        LoggerUtils.d("111 emv_get_pinentry : " + type);
        LoggerUtils.d("121" + "emv_get_pinentry ->isNoInputPin" + isNoInputPin);
        // -2 is the same code returned when no PIN is supplied, so the kernel treats this as PIN
        // not entered.
        if (isNoInputPin) {
            return -2;
        }
        String msgLabel;
        switch (type) {
            case 1:
                msgLabel = "请输入脱机密码:";
                break;
            case 2:
                msgLabel = "最后一次脱机密码";
                break;
            case 3:
                msgLabel = "请输入联机密码:";
                break;
            case 0:
            default:
                msgLabel = "请您输入密码:";
        }
        // Records that PIN entry was reached. It stays true until resetPinBlock or
        // setEmvInputPin(false).
        isEmvInputPin = true;
        PasswordBean passwordBean = new PasswordBean();//新建密码输入页面对象
        passwordBean.setTitle(title);
        passwordBean.setAmountContent(amount);
        passwordBean.setPan(pan);
        passwordBean.setContent(msgLabel);
        // Types 1 and 2 open the screen with true and every other type with false. The same split
        // decides below whether the PIN bytes are handed to the kernel.
        switch (type) {
            case 2:
            case 1:
                passwordBean = emvUiLisner.showUIPinInput(true, passwordBean);
                break;
            case 3:
            default:
                passwordBean = emvUiLisner.showUIPinInput(false, passwordBean);
                break;
        }

        LoggerUtils.d("111 emv_get_pinentry return: " + passwordBean.getStepResult());
        switch (passwordBean.getStepResult()) {
            case SUCCESS:
                LoggerUtils.d("执行成功");
                // Only the online path (type 3) keeps the returned PIN in pinBlock. Every other
                // type clears it on the next branch.
                pinBlock = passwordBean.getPin();
                if (type == 3) { //联机
                    // If the returned PIN differs from the sixteen-zero string, a fixed six-byte
                    // value is copied and its length returned. Otherwise control reaches the -2 at
                    // the end.
                    if (!"0000000000000000".equals(passwordBean.getPin())) {
                        byte[] arr = "123456".getBytes();
                        System.arraycopy(arr, 0, pinData, 0, arr.length);
                        return arr.length;
                    }
                } else {
                    pinBlock = "";
                    // Offline PIN digits go to the kernel as ASCII bytes and the return value is
                    // their count, so "1234" returns 4. An empty PIN returns -2. pinData must hold
                    // the whole PIN.
                    if (!"".equals(passwordBean.getPin())) {
                        byte[] arr = passwordBean.getPin().getBytes();
                        System.arraycopy(arr, 0, pinData, 0, arr.length);
                        return arr.length;
                    }
                }
                break;
            case FAIL:
                return -1;
            default:
                // Any result other than SUCCESS or FAIL, such as a timeout, returns -3.
                return -3; //超时或返回
        }
        return -2;
    }

    /**
     * Always reports failure to the kernel.
     */
    public int iss_ref(byte[] arg0, int arg1) {
        return -1;
    }

    /**
     * EMV流程 --提示信息
     *
     * @param title       提示的标题
     * @param m           存放待显示数据的缓冲区
     * @param mlen        有效字节数
     * @param terminate_i 1 : 显示确认/取消选项 其他 : 不显示
     * @param wait_ms     超时时间
     * @return 1 : 用户确认 0 : 取消或失败
     */
    public int lcd_msg(String title, byte[] m, int mlen, int terminate_i,
                       int wait_ms) {
        MessageTipBean messageBean = new MessageTipBean();

        StringBuffer sb = new StringBuffer();
        // The first mlen message bytes are shown as GBK text.
        sb.append(new String(m, 0, mlen, Charset.forName("GBK")));
        sb.append("\r\n");
        // Only terminate_i == 1 adds the confirm/cancel text and makes the tip cancelable.
        if (terminate_i == 1) {
            sb.append("是(确认)\r\n 否(取消)");
            sb.append("\r\n");
            messageBean.setCancelable(true);
        } else {
            messageBean.setCancelable(false);
        }
        messageBean.setTitle(title);
        messageBean.setContent(sb.toString());
        // wait_ms is handed to the UI as the tip's timeout.
        messageBean.setTimeOut(wait_ms);
        messageBean = emvUiLisner.showUIMessageTip(messageBean);
        int ret = 1;
        // The initial 1 is always overwritten. The result is 1 only for a confirmed SUCCESS, and 0
        // otherwise.
        switch (messageBean.getStepResult()) {
            case SUCCESS:
                if (messageBean.getResult()) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                break;
            case FAIL:
            case TIME_OUT:
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    /**
     * 增加交易流水号
     */
    public int inc_tsc() {
        // A zero counter means nothing has been loaded yet, so the stored serial is fetched from
        // the listener. A counter that wrapped to 0 is reloaded the same way on the next call.
        if (0 == tsc) {
            tsc = emvUiLisner.getEmvTransSerial();
        }
        tsc++;
        // An increment past Integer.MAX_VALUE wraps negative and is reset to 0 here.
        if (tsc < 0) {
            tsc = 0;
        }
        return tsc;
    }

    /**
     * 保存交易流水号
     */
    public void saveEmvTransSerial() {
        // The counter is persisted only here. Increments made by inc_tsc are lost unless this is
        // called.
        emvUiLisner.setEmvTransSerial(tsc);
    }

    /**
     * Also zeroes the amount, so calling it after setAmount discards the preset amount.
     */
    public void setAllowInputAmount(boolean allowInputAmount) {
        this.allowInputAmount = allowInputAmount;
        this.amount = 0L;
    }

    /**
     * Call this between transactions so the online PIN and the entry flag do not carry over.
     */
    public void resetPinBlock() {
        this.pinBlock = "";
        this.isEmvInputPin = false;
    }

    /**
     * Presetting an amount switches emv_get_bcdamt to the no-input path.
     */
    public void setAmount(Long amount) {
        allowInputAmount = false;
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getAmount() {
        return amount;
    }

    /**
     * irc is only logged. Returns 0 on power-up success, the JNI code on failure, and -1 if the
     * call throws.
     */
    public int emv_icc_powerup(int[] irc) {
        LoggerUtils.d("111 emv_icc_powerup:" + irc);
        byte atr[] = new byte[256];
        int atr_len[] = new int[1];
        try {
            int rc = PublicLibJNIService.jnicardpowerup(atr, atr_len);
            if (rc == 0) {
                LoggerUtils.d("IC POWERUP____SUCC");
                return 0;
            } else {
                LoggerUtils.d("IC POWERUP____FAIL");
                return rc;
            }
        } catch (Exception e) {
            LoggerUtils.e("power on failed!");
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * On success the number of response bytes written to rcv_apdu (from oplen) is returned. Any
     * nonzero JNI code or exception gives -1.
     */
    public int emv_icc_rw(int slot, byte[] send_apdu, int apdu_len,
                          byte[] rcv_apdu, int rcv_len) {
        int oplen[] = new int[1];
        try {
            int rc = PublicLibJNIService.jnicardrw(slot, apdu_len, send_apdu, oplen,
                    rcv_apdu);
            if (rc == 0) {
                LoggerUtils.e("power on card succ!");
                return oplen[0];
            } else {
                LoggerUtils.e("power on card fail!");
                return -1;
            }
        } catch (Exception e) {
            LoggerUtils.e("emv_icc_rw failed!");
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns 0 on success, the JNI code on failure, and -1 if the call throws.
     */
    public int emv_rf_powerdown(int irc) {
        LoggerUtils.d("111 emv_rf_powerdown:" + irc);
        try {
            int rc = PublicLibJNIService.jnicardpowerdown();
            if (rc == 0) {
                LoggerUtils.e("power off card succ!");
                return 0;
            } else {
                LoggerUtils.e("power off card fail!");
                return rc;
            }
        } catch (Exception e) {
            LoggerUtils.e("power off failed!");
            e.printStackTrace();
            return -1;
        }
    }

    public void setEcSelectMode(ECSelectMode ecSelectMode) {
        this.ecSelectMode = ecSelectMode;
    }

    public String getTitle() {
        return title;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public ECSelectMode getEcSelectMode() {
        return ecSelectMode;
    }

    public boolean isEmvInputPin() {
        return isEmvInputPin;
    }

    public void setEmvInputPin(boolean emvInputPin) {
        isEmvInputPin = emvInputPin;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    /**
     * Takes effect at the next emv_get_pinentry call, for any PIN type.
     */
    public void setNoInputPin(boolean isNoInputPin) {
        this.isNoInputPin = isNoInputPin;
    }
}
