/*
 * Runs an EMV card kernel through a transaction. It fills a shared option block, starts the
 * contact or contactless kernel, reads the numeric results and copies card data (PAN, track 2,
 * sequence number, expiry) into the caller's EmvBean. init must run first: it binds the module,
 * its operator and the listener, and creates the option block that later calls change field by
 * field without a full reset. A usual flow is initEmvApp, simpleProcess or qPbocProcess to read
 * the card, then processApp, then completeApp with the online outcome. Results become EmvResult
 * codes or pass through raw, and failures show as toasts through the listener.
 */
package com.newland.pos.sdk.emv;

import android.annotation.SuppressLint;

import com.newland.emv.jni.type.emv_opt;
import com.newland.pos.sdk.bean.EcLoadBean;
import com.newland.pos.sdk.bean.EmvBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PbocDetailBean;
import com.newland.pos.sdk.common.EmvResult;
import com.newland.pos.sdk.common.TransConst.TransAttr;
import com.newland.pos.sdk.device.Device;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;
import com.newland.pos.sdk.util.TLVUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内部EMV流程处理类
 */
public class EmvProcess {
    private EmvModule emvModule = null;
    /**
     * Taken from emvModule in init. It carries title, amount, EC select mode and PIN block between
     * calls, and getAmount and getPinBlock are read back after the kernel has run.
     */
    private EmvCoreOperator emvOper = null;
    private EmvUiListener emvUiListener = null;
    /**
     * Off by default; only setDispTvrTsi changes it, and displayTvrTsi does nothing while it is
     * false.
     */
    private boolean isDispTvrTsi = false;
    /**
     * Option block passed to every startEmv and startEmvRF call. Each entry point overwrites only
     * some fields, so values left by an earlier call carry over. Nothing in this class clears
     * _force_online_enable once it is 1, and it keeps the last _trans_type when a mode sets none.
     */
    private emv_opt gstEMVOption;

    public EmvProcess() {

    }

    /**
     * Record selectors passed to the log getters: PBOCLOG_RECNUM (-2) returns the record count,
     * PBOCLOG_FMT (0) fills the buffer with the log format and returns its length, and 1..count
     * fetch each record.
     */
    private class EMV_PBOC_LOG_TAG {
        static final int PBOCLOG_FMT = 0x00;
        static final int PBOCLOG_RECNUM = -2;
    }

    /**
     * 显示TVR、TSI
     */
    private void displayTvrTsi() {
        String tvrStr = "";
        String tsiStr = "";

        // Runs only when setDispTvrTsi(true) was called. The listener is called directly here
        // rather than through showTipMsg, so one must be set when the flag is on.
        if (isDispTvrTsi) {

            // Reads the five TVR bytes and the two TSI bytes as hex. A missing tag leaves its part
            // empty, and if both are missing no tip is shown.
            byte[] tvr = emvModule.getEmvData(0x095);
            if (tvr != null) {
                tvrStr = String.format(
                        "TVR: %02X %02X %02X %02X %02X", tvr[0],
                        tvr[1], tvr[2], tvr[3], tvr[4]);

            }
            byte[] tsi = emvModule.getEmvData(0x09b);
            if (tsi != null) {
                tsiStr += String.format("\r\nTSI: %02X %02X",
                        tsi[0], tsi[1]);

            }

            String dispMessage = tvrStr + tsiStr;

            if (!StringUtils.isEmpty(dispMessage)) {
                MessageTipBean messageTipBean = new MessageTipBean();
                messageTipBean.setContent(tvrStr + tsiStr);
                // Unlike showTipMsg's toast, this tip has a title, a timeout of 20 and cannot be
                // cancelled.
                messageTipBean.setTimeOut(20);
                messageTipBean.setCancelable(false);
                messageTipBean.setTitle("提示");
                emvUiListener.showUIMessageTip(messageTipBean);
            }
        }

    }

    /**
     * 电子现金圈存日志获取
     *
     * @return
     */
    private List<EcLoadBean> emvInnerGetEcLoadLog(boolean isRf) {
        // Sets up a kernel run that only reaches the log: empty title, no amount entry, EC path
        // selection, _seq_to 1 and no amount request. These fields stay in gstEMVOption for the
        // next caller.
        emvOper.setTitle("");
        emvOper.setAllowInputAmount(false);
        emvOper
                .setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_EC);
        gstEMVOption._seq_to = 1;
        gstEMVOption._request_amt = 0;//不上送金额
        // Contact cards use trans type 0x0e and need a startEmv result of exactly 10, or the
        // method returns null. Contactless uses type 0x40.
        if (!isRf) {
            gstEMVOption._trans_type = 0x0e;
            int nRet = emvModule.startEmv(gstEMVOption);

            if (nRet != 10) {
                //实际执行走到10
                return null;
            }
        } else {
            gstEMVOption._trans_type = 0x40;
            int nRet = emvModule.startEmvRF(gstEMVOption, 0L);
            // On the contactless path a first result of 18 means the card is powered up and the
            // kernel is started again, and that second run must return 10. Any other first result
            // skips this block and goes straight to reading the log.
            if (nRet == 18) {
                if (emvOper.emv_icc_powerup(null) != 0) {
                    showTipMsg("IC上电失败,请重试");
                    return null;
                }
                nRet = emvModule.startEmvRF(gstEMVOption, 0L);
                if (nRet != 10) {
                    //实际执行走到10
                    return null;
                }
            }
        }
        // The method returns null when the kernel start, power-up or a record read fails. It
        // returns an empty list when there are no records or the format reply is out of range.
        List<EcLoadBean> list = new ArrayList<EcLoadBean>();
        byte[] recordLog = new byte[256];
        LoggerUtils.d("111 emvGetEcLoadLog");
        // With PBOCLOG_RECNUM the buffer length passed is 0, and the return value is used as the
        // record count.
        int count = emvModule.emvGetEcLoadLog(EMV_PBOC_LOG_TAG.PBOCLOG_RECNUM, recordLog, 0);
        if (count != 0) {
            //有圈存日志
            LoggerUtils.d("111 emvGetEcLoadLog count:" + count);
            Arrays.fill(recordLog, (byte) 0x0);
            int formatLen = emvModule.emvGetEcLoadLog(EMV_PBOC_LOG_TAG.PBOCLOG_FMT,
                    recordLog, recordLog.length);
            // The first 3 bytes of the format reply are skipped and the rest is parsed as a
            // tag-length list. For example, formatLen = 20 gives a 17-byte format copied from offset 3.
            if (formatLen > 0 && formatLen >= 0x03 && formatLen <= recordLog.length) {
                LoggerUtils.d("111 emvGetEcLoadLog formatLen:" + formatLen);
                byte[] format = new byte[formatLen - 0x03];
                System.arraycopy(recordLog, 0x3, format, 0x00, format.length);
                // Each entry holds a tag and a length from the format. The same entries are reused
                // for every record, and setValue overwrites the previous record's value.
                EmvTLV[] emvTLVs = TLVUtils.getTLList(format);
                LoggerUtils.d("111 items:" + emvTLVs.length);
                // A fresh 256-byte buffer replaces the one that held the format; it is then
                // zero-filled before each record read so old bytes do not leak into a shorter
                // record.
                recordLog = new byte[256];
                //解析圈存日志
                for (int i = 1; i <= count; i++) {
                    Arrays.fill(recordLog, (byte) 0x0);
                    LoggerUtils.d("111 emvGetEcLoadLog no:" + i);
                    int rs = emvModule.emvGetEcLoadLog(i, recordLog, recordLog.length);
                    // A negative result aborts with null and drops the records parsed so far. A
                    // result of 0 ends the loop early with what was collected.
                    if (rs < 0) {
                        return null;
                    } else if (rs == 0) {
                        //循环结束
                        return list;
                    } else {
                        int index = 0;
                        try {
                            // The bean also receives the raw record buffer before the fields from
                            // the format are applied.
                            EcLoadBean bean = new EcLoadBean(recordLog);
                            for (int d = 0; d < emvTLVs.length; d++) {
                                byte[] value = new byte[emvTLVs[d].getLen()];
                                // Values are cut one after another starting at byte 14 of the
                                // record. For example, format lengths 6 then 2 take bytes 14..19
                                // and 20..21. There is no length check here; a read past the
                                // 256-byte buffer throws, and the catch below drops only that
                                // record.
                                System.arraycopy(recordLog, 14 + index, value, 0, value.length);
                                emvTLVs[d].setValue(value);
                                bean.setValueWithTLV(emvTLVs[d]);
                                index += value.length;
                            }
                            list.add(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LoggerUtils.d("dd 圈存日志解析数据出错");
                        }
                    }
                }
            } else {
                //返回数据异常
                LoggerUtils.d("111 emvGetEcLoadLog PBOCLOG_FMT:" + formatLen);
                // A format reply that is shorter than 3 bytes, not positive, or longer than the
                // buffer gives an empty list rather than null.
                return list;
            }
        } else {
            //无圈存日志
            return list;
        }
        return list;
    }

    /**
     * IC卡交易日志信息获取
     *
     * @return
     */
    private List<PbocDetailBean> emvInnerGetPbocLog(boolean isRf) {
        emvOper.setTitle("");
        emvOper.setAllowInputAmount(false);
        emvOper
                .setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_EC);
        gstEMVOption._seq_to = 1;
        gstEMVOption._request_amt = 0;//不上送金额
        // Same shape as the load-log reader, but with trans types 0x0a (contact) and 0x37
        // (contactless), and the kernel must end with result 9 instead of 10.
        if (!isRf) {
            gstEMVOption._trans_type = 0x0a;
            int nRet = emvModule.startEmv(gstEMVOption);

            if (nRet != 9) {
                //实际执行走到9
                return null;
            }
        } else {
            gstEMVOption._trans_type = 0x37;
            int nRet = emvModule.startEmvRF(gstEMVOption, 0L);
            if (nRet == 18) {
                if (emvOper.emv_icc_powerup(null) != 0) {
                    showTipMsg("IC上电失败,请重试");
                    return null;
                }
                nRet = emvModule.startEmvRF(gstEMVOption, 0L);
                if (nRet != 9) {
                    //实际执行走到9
                    return null;
                }
            }
        }

        List<PbocDetailBean> list = new ArrayList<PbocDetailBean>();
        byte[] recordLog = new byte[256];
        LoggerUtils.d("111 emvGetPbocLog");
        // Record count, then format, then records 1..count, as in emvInnerGetEcLoadLog. Here too a
        // negative record result returns null and 0 ends early.
        int count = emvModule.emvGetPbocLog(EMV_PBOC_LOG_TAG.PBOCLOG_RECNUM, recordLog, 0);
        if (count != 0) {
            //有交易日志
            LoggerUtils.d("111 emvGetPbocLog count:" + count);
            Arrays.fill(recordLog, (byte) 0x0);
            int formatLen = emvModule.emvGetPbocLog(EMV_PBOC_LOG_TAG.PBOCLOG_FMT,
                    recordLog, recordLog.length);
            // The 3-byte prefix of the format reply is dropped here in the same way as for load
            // logs.
            if (formatLen > 0 && formatLen >= 0x03 && formatLen <= recordLog.length) {
                //解析交易日志格式
                LoggerUtils.d("111 emvGetPbocLog formatLen:" + formatLen);
                byte[] format = new byte[formatLen - 0x03];
                System.arraycopy(recordLog, 0x3, format, 0x00, format.length);
                EmvTLV[] emvTLVs = TLVUtils.getTLList(format);
                LoggerUtils.d("111 items:" + emvTLVs.length);

                recordLog = new byte[256];
                //解析交易日志
                for (int i = 1; i <= count; i++) {
                    // The buffer is cleared before each read, so a short record parses its
                    // trailing fields as zero bytes rather than data from the previous record.
                    Arrays.fill(recordLog, (byte) 0x0);
                    LoggerUtils.d("111 emvGetPbocLog no:" + i);
                    int rs = emvModule.emvGetPbocLog(i, recordLog, recordLog.length);
                    if (rs < 0) {
                        return null;
                    } else if (rs == 0) {
                        //读取日志结束
                        return list;
                    } else {
                        int index = 0;
                        boolean complete = true;
                        PbocDetailBean bean = new PbocDetailBean();
                        for (int d = 0; d < emvTLVs.length; d++) {
                            int len = emvTLVs[d].getLen();
                            // Each value must fit in what is left of the 256-byte buffer. With
                            // index 250, a length of 8 fails the check, the record is marked
                            // incomplete and dropped, and parsing goes on with the next record.
                            if (len < 0 || len > recordLog.length - index) {
                                complete = false;
                                break;
                            }
                            byte[] value = new byte[len];
                            // Unlike load-log records, transaction-log values start at offset 0 of
                            // the record buffer.
                            System.arraycopy(recordLog, 0x0 + index, value, 0, value.length);
                            emvTLVs[d].setValue(value);
                            bean.setValueWithTLV(emvTLVs[d]);
                            index += value.length;
                        }
                        if (complete) {
                            list.add(bean);
                        } else {
                            LoggerUtils.d("111 emvGetPbocLog 交易日志解析数据出错 no:" + i);
                        }
                    }
                }
            } else {
                LoggerUtils.d("111 emvGetPbocLog PBOCLOG_FMT:" + formatLen);
                return list;
            }
        } else {
            return list;
        }
        return list;
    }

    /**
     * 调用快速pboc
     *
     * @param emvBean
     * @return
     */
    private int emvQpbocReadICC (EmvBean emvBean) {
        // Input mode "07" is set before anything else, so it stays on the bean even when the
        // result is a failure.
        emvBean.setInputMode("07");
        // No kernel start is done here. The result is taken from the JNI service, and card data is
        // copied only for results 13 and 15; any other result is returned as is.
        int nEmvRes = PublicLibJNIService.jnigetqpbocresult();
        LoggerUtils.d("111 emvQpbocReadICC->service.jnigetqpbocresult(): nEmvRes="
                + nEmvRes);
        emvOper.saveEmvTransSerial();
        if (13 == nEmvRes || 15 == nEmvRes) {
            String pan5a = getPanFrom5A();
            if (pan5a == null) {
                // Without a PAN the contactless kernel is suspended with the current result and
                // EMV_FAIL is returned.
                emvModule.emvRpcRFSuspend(nEmvRes);
                return EmvResult.EMV_FAIL;
            }
            emvBean.setPan(pan5a);
            emvOper.setPan(pan5a);
            String track2 = getTrack2From57();
            if (!StringUtils.isEmpty(track2)) {
                emvBean.setTrackData2(track2);
            }
            // The sequence number gets a leading "0". For example, "01" becomes "001", and a
            // missing tag gives "000".
            String cardSerial = emvModule.getEmvDataStr(0x5f34);
            if (!StringUtils.isEmpty(cardSerial)) {
                emvBean.setCardSerialNo("0" + cardSerial);
            } else {
                emvBean.setCardSerialNo("000");
            }
            String expDate = emvModule.getEmvDataStr(0x5f24);
            if (!StringUtils.isEmpty(expDate)) {
                LoggerUtils.d("111 ExpDate:" + expDate);
                // Only the first four characters of the expiry value are kept.
                emvBean.setExpDate(expDate.substring(0, 4));
            }
        }
        return nEmvRes;
    }

    /**
     * EMV界面交互流程处理实现类
     *
     * @param emvBean
     * @return
     */
    @SuppressLint("DefaultLocale")
    private int emvReadICC(EmvBean emvBean) {
        int nEmvRes;
        // The 9C transaction type is set before either kernel start, so both the contact and the
        // contactless runs use it.
        emvModule.emvSet9CTransType(emvBean.getL2_9CTransType());
        // 用于区分卡片类型
        if ((TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) || (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) || (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr())/*真非接码*/) {
            //非接IC卡交易
            if ((TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) || (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr())) {
                // Input mode: "07" for qPBOC and predigest contactless, "98" for standard
                // contactless, and "05" for contact cards further down.
                emvBean.setInputMode("07");
            } else {
                //非接磁条卡
                emvBean.setInputMode("98");
            }
            LoggerUtils.d("dd emvReadICC->before startEmvRF1:");
            // First contactless run. Only result 18 goes on to the card power-up; any other result
            // suspends the RF kernel and is mapped to a failure code.
            nEmvRes = emvModule.startEmvRF(gstEMVOption, emvBean.getAmount());
            LoggerUtils.d("dd emvReadICC->after startEmvRF1: nRet="
                    + nEmvRes);
            if (nEmvRes != 18) {
                /*非接需要qpboc suspend＿buf*/
                emvModule.emvRFSuspend(nEmvRes);

                //判断错误
                if ((nEmvRes == -2102) || (nEmvRes == -2103) || (nEmvRes == -2104)) {
                    // Codes -2102, -2103 and -2104 give EMV_INITAPP_QUIT and show no tip, unlike
                    // the other failures.
                    return EmvResult.EMV_INITAPP_QUIT;
                } else if (nEmvRes == -2105) {
                    // Each contactless failure here sets the same light pattern and then shows a
                    // tip.
                    Device.lightTurnOff(1, 1, 1, 0);
                    Device.lightTurnOn(0, 0, 0, 1);
                    showTipMsg("输入金额超限");
                    return EmvResult.EMV_FAIL;
                } else {
                    Device.lightTurnOff(1, 1, 1, 0);
                    Device.lightTurnOn(0, 0, 0, 1);
                    showTipMsg("预处理失败:" + getEmvErrMsg());
                    return EmvResult.EMV_FAIL;
                }
            }
            // After result 18 the card is powered up before the second contactless run, which
            // produces the result used below.
            if (emvOper.emv_icc_powerup(null) != 0) {
                Device.lightTurnOff(1, 1, 1, 0);
                Device.lightTurnOn(0, 0, 0, 1);
                showTipMsg("IC上电失败,请重试");
                return EmvResult.EMV_INITAPP_QUIT;
            }
            nEmvRes = emvModule.startEmvRF(gstEMVOption, emvBean.getAmount());
            LoggerUtils.d("111 emvReadICC->after startEmvRF2: nEmvRes=" + nEmvRes);
        } else {
            //接触IC卡交易
            emvBean.setInputMode("05");
            nEmvRes = emvModule.startEmv(gstEMVOption);
        }
        // The transaction serial is saved after every kernel start, before any result is checked.
        emvOper.saveEmvTransSerial();
        // Mode 115 suspends both kernels and returns the raw result without reading any card data.
        if (115 == emvBean.getTransMode()) {
            emvModule.emvSuspend(nEmvRes);
            emvModule.emvRFSuspend(nEmvRes);
            return nEmvRes;
        }

        /*非接交易返回*/
        if (TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) {//非接IC卡交易
            // qPBOC: the RF kernel is always suspended here, and only results 13 and 15 go on to
            // read card data; other results are returned raw.
            emvModule.emvRFSuspend(nEmvRes);
            if ((13 != nEmvRes) && (15 != nEmvRes)) {
                return nEmvRes;
            }
        } else if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr()) {//非接现金CAD卡交易
            // Predigest contactless accepts results 15 and 14. Any other result shows a tip chosen
            // by the kernel error code and returns EMV_FAIL.
            emvModule.emvRFSuspend(nEmvRes);
            if ((15 != nEmvRes) && (14 != nEmvRes)) {
                if (-1441 == emvModule.emvGetErrorCode()) {
                    DispOutICC(null, "交易终止", "该卡为纯电子现金卡\r\n交易拒绝");
                } else {
                    DispOutICC(emvBean.getTransName(), "交易终止", getEmvErrMsg());
                }
                return EmvResult.EMV_FAIL;
            }
        } else {
            // Contact and standard contactless: -2 means fall back to the magnetic stripe
            // (EMV_FALLBACK). Any other non-zero result shows a tip picked by its code and returns
            // EMV_FAIL.
            if (nEmvRes == -2) {
                DispOutICC(emvBean.getTransName(), getEmvErrMsg(), "请使用磁卡交易");
                emvModule.emvSuspend(nEmvRes);
                emvModule.emvRFSuspend(nEmvRes);
                return EmvResult.EMV_FALLBACK;// 降级到二磁道
            } else if (nEmvRes != 0) {
                if (nEmvRes == -1521) {
                    DispOutICC(emvBean.getTransName(), "交易拒绝", "纯电子现金卡余额不足");
                } else if (nEmvRes == -1) {
                    DispOutICC(emvBean.getTransName(), "交易终止", getEmvErrMsg());
                } else {
                    DispOutICC(emvBean.getTransName(), "读卡失败", getEmvErrMsg());
                }
                // DispOutICC already suspended both kernels with 0; they are suspended again here
                // with the actual result.
                emvModule.emvSuspend(nEmvRes);
                emvModule.emvRFSuspend(nEmvRes);
                return EmvResult.EMV_FAIL;
            }
        }

        LoggerUtils.d("111 是否允许纯电子现金卡交易：" + emvBean.isEnableOnlyEc());
        // Reached after a result the branches above accept. A card whose AID matches checkIsOnlyEC
        // is refused unless the bean enables such cards.
        if (!emvBean.isEnableOnlyEc()
                && checkIsOnlyEC()) {
            emvModule.emvSuspend(nEmvRes);
            emvModule.emvRFSuspend(nEmvRes);
            showTipMsg("该卡为纯电子现金卡\r\n交易拒绝");
            return EmvResult.EMV_FAIL;
        }
        // A missing or empty PAN ends the read with EMV_FAIL after suspending both kernels.
        String pan5a = getPanFrom5A();
        if (pan5a == null) {
            emvModule.emvSuspend(nEmvRes);
            emvModule.emvRFSuspend(nEmvRes);
            showTipMsg("提取主帐号失败");
            return EmvResult.EMV_FAIL;
        }
        emvBean.setPan(pan5a);
        emvOper.setPan(pan5a);
        String track2 = getTrack2From57();
        if (!StringUtils.isEmpty(track2)) {
            emvBean.setTrackData2(track2);
        }
        // Same serial-number rule as emvQpbocReadICC: "0" plus the value, or "000" when the tag is
        // absent.
        String cardSerial = emvModule.getEmvDataStr(0x5f34);
        if (!StringUtils.isEmpty(cardSerial)) {
            emvBean.setCardSerialNo("0" + cardSerial);
        } else {
            emvBean.setCardSerialNo("000");
        }

        String expDate = emvModule.getEmvDataStr(0x5f24);

        if (!StringUtils.isEmpty(expDate)) {
            LoggerUtils.d("111 ExpDate:" + expDate);
            emvBean.setExpDate(expDate.substring(0, 4));
        }

        // Every attribute except qPBOC returns 0 here. Only the predigest attributes are suspended
        // first; contact and standard contactless are left unsuspended for processApp. qPBOC
        // returns its 13 or 15.
        if (TransAttr.ATTR_qPBOC != emvBean.getTransAttr()) {
            if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr() ||
                    TransAttr.ATTR_EMV_PREDIGEST == emvBean.getTransAttr()) {
                emvModule.emvSuspend(nEmvRes);
                emvModule.emvRFSuspend(nEmvRes);
            }
            return 0;
        }
        return nEmvRes;
    }

    private void showTipMsg(String msg) {
        // Messages are dropped when no listener was given to init.
        if (emvUiListener != null) {
            emvUiListener.showToastMsg(msg);
        }
    }

    /**
     * @param title    交易名称
     * @param statusEx 第一行中文字符串
     * @param status   第二行中文字符串
     */
    public void DispOutICC(String title, String statusEx, String status) {
        // Both kernels are suspended with 0 before the message is built. Null or empty parts are
        // skipped, and the non-empty ones are joined with "\r\n".
        emvModule.emvSuspend(0);
        emvModule.emvRFSuspend(0);
        StringBuffer sb = new StringBuffer();
        LoggerUtils.d("111 DispOutICC->title:" + title);
        LoggerUtils.d("111 DispOutICC->content:" + statusEx);
        LoggerUtils.d("111 DispOutICC->content2:" + status);
        if (!StringUtils.isNullOrEmpty(title)) {
            sb.append(title);
            sb.append(("\r\n"));
        }
        if (!StringUtils.isNullOrEmpty(statusEx)) {
            sb.append(statusEx);
            sb.append(("\r\n"));
        }
        if (!StringUtils.isNullOrEmpty(status)) {
            sb.append(status);
        }
        showTipMsg(sb.toString());
    }

    public boolean checkInputPin() {
        // Reports what the operator recorded about PIN entry during the kernel run.
        return emvOper.isEmvInputPin();
    }

    /**
     * 判断该卡ＩＣ卡中是否为圈存卡或者非接圈存卡
     *
     * @return
     */
    public boolean checkIsEC() {
        // The value under tag 0x9f38 is parsed as a tag-length list. The result is true only if an
        // entry has tag 0x9f7a; a missing tag or a null list gives false.
        byte[] ec = emvModule.getEmvData(0x9f38);
        if (ec != null) {
            EmvTLV[] tvs = TLVUtils.getTLList(ec);
            if (tvs != null) {
                for (int i = 0; i < tvs.length; i++) {
                    if (tvs[i].getTag() == 0x9f7a) {
                        LoggerUtils.d("111 检测9F7A存在");
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 判断是否纯电子现金卡
     *
     * @return
     */
    public boolean checkIsOnlyEC() {
        String AID = emvModule.getEmvDataStr(0x4f);
        LoggerUtils.d("111 AID(4F):" + AID + ",长度:" + (AID == null ? 0 : AID.length()));
        // Compares the AID string under tag 0x4f by prefix; an AID that is null or shorter than 16
        // characters gives false.
        return (null != AID && AID.length() >= 16 && AID.startsWith("A000000333010106"));
    }

    /**
     * 判断是否需要联机交易－TC
     *
     * @return
     */
    public boolean checkIsPay() {
        byte[] iad = emvModule.getEmvData(0x9f10);      /* 发卡行应用数据 */
        // Needs byte 4 of the 0x9f10 data with bit 0x10 set and bit 0x20 clear. For example, 0x10
        // passes but 0x30 fails. The kernel error code must also be -1513 or -2117.
        if (iad != null && (iad[4] & 0x10) != 0 && (iad[4] & 0x20) == 0) {
            int nErr = emvModule.emvGetErrorCode();
            if (-1513 == nErr || -2117 == nErr) {
                /* 有扣款流程 */
                return true;
            }
        }
        return false;
    }

    /**
     * 验证mpos一次交易是否需要联机pin
     *
     * @return
     */
    public boolean checkIsQpbocOnlinePin() {
        // Returns true on every call; nothing about the transaction is checked.
        return true;
    }

    /**
     * 联机结果返回后EMV后续处理
     *
     * @param emvBean
     * @param cOnlineResult
     * @return
     */
    public int completeApp(EmvBean emvBean, boolean cOnlineResult) {
        LoggerUtils.d("111 completeApp cOnlineResult1:" + cOnlineResult);
        // With an online reply, field 55 is copied into the option block up to the size of
        // _field55, and the two response-code bytes become the auth code.
        if (cOnlineResult == true) {
            if (emvBean.getIsoField55() != null) {
                byte[] f55b = BytesUtils.hexStringToBytes(emvBean.getIsoField55());
                System.arraycopy(f55b, 0x0, gstEMVOption._field55, 0x0, Math.min(f55b.length, gstEMVOption._field55.length));
                gstEMVOption._field55_len = Math.min(f55b.length, gstEMVOption._field55.length);
            }
            if (emvBean.getResponseCode() != null) {
                byte[] responseCodeB = emvBean.getResponseCode().getBytes();
                gstEMVOption._auth_resp_code[0] = responseCodeB[0];
                gstEMVOption._auth_resp_code[1] = responseCodeB[1];
            }

            // A code other than "00" sets _online_result 0x07, and no online reply at all sets
            // 0x05.
            if ("00".equals(emvBean.getResponseCode())) {  //当不设置授权码返回时，内核将返回err_response_code的错误
                gstEMVOption._auth_resp_code[0] = 0x30;
                gstEMVOption._auth_resp_code[1] = 0x30;
                //允许离线操作
                gstEMVOption._online_result = 0x06;
            } else {
                gstEMVOption._online_result = 0x07;
            }

        } else {
            gstEMVOption._online_result = 0x05;
        }

        int nRet;
        // Only standard contactless restarts the RF kernel; every other attribute uses the contact
        // kernel. Either way the kernel is suspended with the result right away.
        if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
            nRet = emvModule.startEmvRF(gstEMVOption, emvBean.getAmount());
            emvModule.emvRFSuspend(nRet);
        } else {
            nRet = emvModule.startEmv(gstEMVOption);
            emvModule.emvSuspend(nRet);
        }
        byte[] TSI = emvModule.getEmvData(0x009b);      /* 当前TSI  */
        byte[] scriptResult = emvModule.getEmvData(0xdf31);      /* 脚本执行结果 */
        LoggerUtils.d("111 9B,TSI:" + BytesUtils.bcdToString(TSI));
        LoggerUtils.d("111 DF31:" + BytesUtils.bcdToString(scriptResult));
        // Marked complete when bit 0x04 of the first TSI byte is set, or when the first DF31 byte
        // is 0x00. A missing tag counts as not set.
        if ((TSI != null && (TSI[0] & 0x04) != 0) || (scriptResult != null && scriptResult[0] == 0x00)) {
            LoggerUtils.d("111 有执行脚本更新...");
            emvBean.setTSIComleted(true);
        } else {
            emvBean.setTSIComleted(false);
        }
        displayTvrTsi();
        //圈存类交易
        boolean rejectFlag = (111 == emvBean.getTransMode())
                || (112 == emvBean.getTransMode())
                || (113 == emvBean.getTransMode())
                || (114 == emvBean.getTransMode());

        // For modes 111 to 114, a result of 1 with a DF31 first byte other than 0x20 becomes 2.
        // For example, mode 112 with DF31 starting 0x10 returns 2. A missing DF31 leaves 1.
        if (rejectFlag && 1 == nRet && (scriptResult != null && scriptResult[0] != 0x20)) {
            nRet = 2;
        }
        // Result 1 is returned as 0, and every other kernel result is passed back unchanged.
        if (nRet != 1) {
            return nRet;
        }
        return 0;
    }

    /**
     * 电子现金圈存日志获取
     *
     * @return
     */
    public List<EcLoadBean> emvGetEcLoadLog(boolean isRf) {
        List<EcLoadBean> list = emvInnerGetEcLoadLog(isRf);
        // The matching kernel is suspended with 0 after every read, including when the inner
        // reader returned null.
        if (!isRf) {
            emvModule.emvSuspend(0);
        } else {
            emvModule.emvRFSuspend(0);
        }
        return list;
    }

    /**
     * IC卡交易日志信息获取
     *
     * @return
     */
    public List<PbocDetailBean> emvGetPbocLog(boolean isRf) {
        List<PbocDetailBean> list = emvInnerGetPbocLog(isRf);
        // Same suspend rule as emvGetEcLoadLog: contact or RF by isRf, always with 0.
        if (!isRf) {
            emvModule.emvSuspend(0);
        } else {
            emvModule.emvRFSuspend(0);
        }
        return list;
    }

    /**
     * 获取EMV算法返回错误信息
     *
     * @return
     */
    public String getEmvErrMsg() {
        // Reads the kernel's global error code and maps it to a message string through
        // EmvErrorCodeHelper.
        int code = emvModule.emvGetErrorCode();
        LoggerUtils.d("111 获取Emv全局错误码:" + code);
        LoggerUtils.d("111 获取EMV错误提示信息[" + EmvErrorCodeHelper.getEmvErrorCode(code) + "]");
        return EmvErrorCodeHelper.getEmvErrorCode(code);

    }

    public EmvModule getEmvModule() {
        return emvModule;
    }

    /**
     * 获取卡组织标识
     *
     * @return
     */
    public String getEmvOrgSheet() {
        // The first five bytes of the 0x9f06 value are compared with seven prefixes in order. The
        // first match picks the label, and three prefixes share one label.
        byte[] ret = emvModule.getEmvData(0x9f06);

        byte VIS[] = {(byte) 0xa0, 0x00, 0x00, 0x00, 0x03};
        if (BytesUtils.compareBytes(ret, VIS, 5)) {
            return "VIS";
        }
        byte MAE[] = {(byte) 0xa0, 0x00, 0x00, 0x00, 0x04};
        if (BytesUtils.compareBytes(ret, MAE, 5)) {
            return "MAE";
        }
        byte JCB[] = {(byte) 0xa0, 0x00, 0x00, 0x00, 0x65};
        if (BytesUtils.compareBytes(ret, JCB, 5)) {
            return "JCB";
        }
        byte AMX[] = {(byte) 0xa0, 0x00, 0x00, 0x00, 0x25};
        if (BytesUtils.compareBytes(ret, AMX, 5)) {
            return "AMX";
        }

        byte CUP1[] = {(byte) 0xd1, 0x56, 0x00, 0x00, 0x01};
        if (BytesUtils.compareBytes(ret, CUP1, 5)) {
            return "CUP";
        }

        byte CUP2[] = {(byte) 0xa0, 0x00, 0x00, 0x03, 0x33};
        if (BytesUtils.compareBytes(ret, CUP2, 5)) {
            return "CUP";
        }

        byte CUP3[] = {(byte) 0xb0, 0x00, 0x00, 0x03, 0x33};
        if (BytesUtils.compareBytes(ret, CUP3, 5)) {
            return "CUP";
        }

        // With no matching prefix the result is three spaces, not null or an empty string.
        return "   ";


    }

    public String getPanFrom5A() {
        // The value is cut at the first 'f' or 'F'. For example, "1234567890123F" gives
        // "1234567890123". An empty tag gives null, while a leading 'F' gives an empty string.
        String pan = emvModule.getEmvDataStr(0x005a);
        if (StringUtils.isEmpty(pan)) {
            return null;
        }
        for (int i = 0; i < pan.length(); i++) {
            if (pan.charAt(i) == 'f' || pan.charAt(i) == 'F') {
                return pan.substring(0, i);

            }
        }
        return pan;
    }

    public String getTrack2From57() {
        // Same cut as getPanFrom5A. Only 'f' or 'F' ends the value; other letters in it stay.
        String track2 = emvModule.getEmvDataStr(0x0057);
        if (StringUtils.isEmpty(track2)) {
            return null;
        }
        for (int i = 0; i < track2.length(); i++) {
            if (track2.charAt(i) == 'f' || track2.charAt(i) == 'F') {
                return track2.substring(0, i);

            }
        }
        return track2;
    }

    public void init(EmvModule emvModule, EmvUiListener emvUiListener) {
        // Must be called before any other method, since every other field starts as null. It also
        // creates a fresh option block, dropping all settings from earlier calls.
        this.emvModule = emvModule;
        this.emvUiListener = emvUiListener;
        this.emvOper = emvModule.getEmvOperator();
        gstEMVOption = new emv_opt();
    }

    /**
     * emv 初始化
     *
     * @param emvBean
     * @return
     */
    public int initEmvApp(EmvBean emvBean) {
        // The amount can be entered during this run, the EC select mode comes from the bean, and
        // the PIN block left by a previous transaction is cleared.
        emvOper.setTitle(emvBean.getTransName());
        emvOper.setAllowInputAmount(true);
        emvOper.setEcSelectMode(emvBean.getEcSelectMode());
        emvOper.resetPinBlock();
        // With a positive amount, the operator gets the amount; attributes 5 and 6 send no amount
        // request, while other attributes use request mode 1. With no amount, the mode is 1, or 3
        // for attributes 5 and 6. The switch below may override these values.
        if ((emvBean.getAmount() != null) && (emvBean.getAmount() > 0)) {
            emvOper.setAmount(emvBean.getAmount());
            if ((TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) || (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr())) {
                gstEMVOption._request_amt = 0;
            } else {
                gstEMVOption._request_amt = 1;
            }
        } else {
            gstEMVOption._request_amt = 1;
            if ((TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) || (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr())) {
                gstEMVOption._request_amt = 3;
            }
        }
        gstEMVOption._seq_to = 1;
        LoggerUtils.d("111 交易类型：emvBean.getTransMode()=" + emvBean.getTransMode());
        // The transaction mode picks trans type and flags, overriding the amount request set above
        // where a case assigns it. A mode with no case keeps the _trans_type from the previous
        // call.
        switch (emvBean.getTransMode()) {
            case 100:
                /*消费
                 */
                /*常规配置*/
                gstEMVOption._request_amt = 0;
                // Nothing here clears this flag, so once set to 1 it stays on for later
                // transactions that use the same option block.
                gstEMVOption._force_online_enable = 1;
                /*交易类型配置*/
                gstEMVOption._trans_type = 0x0d;
                // Predigest contactless also gets _seq_to 8, while other attributes keep the 1 set
                // above.
                if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr()) {
                    gstEMVOption._seq_to = 8;
                    gstEMVOption._request_amt = 0;
                    gstEMVOption._trans_type = 0x0d;
                }
                break;
            // Modes 101 and 110 share trans type 0x0b, and only qPBOC also gets _seq_to 8.
            case 101:
            case 110:
                /*获取电子现金余额*/
                gstEMVOption._trans_type = 0x0b;
                if (TransAttr.ATTR_qPBOC == emvBean.getTransAttr()) {
                    gstEMVOption._trans_type = 0x0b;
                    gstEMVOption._seq_to = 8;
                }
                break;
            case 104:
				/*快速PBOC*/
                /*交易类型配置*/
                gstEMVOption._trans_type = 0x0c;
                gstEMVOption._force_online_enable = 1;
                if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr()) {
                    gstEMVOption._seq_to = 8;
                    gstEMVOption._request_amt = 0;
                    gstEMVOption._trans_type = 0x0c;
                }
                break;
            case 109:
				/*消费*/
                /*常规配置*/
                gstEMVOption._request_amt = 0;
                gstEMVOption._trans_type = 0x00;
                if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr()) {
                    gstEMVOption._seq_to = 8;
                    gstEMVOption._request_amt = 0;
                    gstEMVOption._trans_type = 0x00;
                }
                break;
            // Example: mode 111 on standard contactless with amount 500 first gets _request_amt 0
            // from the block above. This case then sets force-online 1 and type 0x21, then
            // _request_amt 3 and type 0x31.
            case 111:
				/*电子现金存款*/
                /*常规配置*/
                gstEMVOption._force_online_enable = 1;
                /*交易类型配置*/
                gstEMVOption._trans_type = 0x21;
                if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                    gstEMVOption._request_amt = 3;
                    gstEMVOption._trans_type = 0x31;
                }
                break;
            case 112:
				/*现金充值*/
                /*常规配置*/
                gstEMVOption._trans_type = 0x23;
                if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                    gstEMVOption._request_amt = 3;
                    gstEMVOption._trans_type = 0x33;
					/*线上*/
                    gstEMVOption._seq_to = 1;
                    gstEMVOption._force_online_enable = 1;
                }
                break;
            case 113:
				/*现金圈存*/
                /*常规配置*/
                gstEMVOption._trans_type = 0x22;
                if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                    gstEMVOption._request_amt = 3;
                    gstEMVOption._trans_type = 0x32;
					/*线上*/
                    gstEMVOption._seq_to = 1;
                    gstEMVOption._force_online_enable = 1;
                }
                break;
            case 114:
				/*现金查询*/
                /*常规配置*/
                gstEMVOption._request_amt = 0x01;
                gstEMVOption._force_online_enable = 1;
                /*交易类型配置*/
                gstEMVOption._trans_type = 0x26;
                if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                    gstEMVOption._request_amt = 3;
                    gstEMVOption._trans_type = 0x36;
					/*线上*/
                    gstEMVOption._seq_to = 1;
                    gstEMVOption._force_online_enable = 1;
                }
                break;
            case 115:
				/*电子日志查询*/
                gstEMVOption._seq_to = 8;
                gstEMVOption._request_amt = 0;
                // Mode 115 sets a trans type only for the two predigest attributes; others keep
                // the previous one. emvReadICC returns the raw result early for this mode.
                if (TransAttr.ATTR_EMV_PREDIGEST_RF == emvBean.getTransAttr()) {
                    gstEMVOption._trans_type = 0x34;
                } else if (TransAttr.ATTR_EMV_PREDIGEST == emvBean.getTransAttr()) {
                    gstEMVOption._trans_type = 0x25;
                }
                break;
        }
        // The card read and all result handling are done by emvReadICC, and its result is returned
        // unchanged.
        return emvReadICC(emvBean);
    }

    /**
     * 交易读卡成功后EMV中子状态进行EMV交易处理
     *
     * @param emvBean
     * @return
     */
    public int processApp(EmvBean emvBean) {
        // For mode 100, tags 0x81, 0x9f02 and 0x9f03 are set to six zero bytes each before the
        // kernel runs.
        if (100 == emvBean.getTransMode()) {
            emvModule.setEmvData(0x0081, new byte[6]);
            emvModule.setEmvData(0x9f02, new byte[6]);
            emvModule.setEmvData(0x9f03, new byte[6]);
        }
        int nRet;
        // _seq_to 8 is set for this step whatever the earlier read used.
        gstEMVOption._seq_to = 8;
        // 根据卡片类型走不同的交易流程
        if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
            nRet = emvModule.startEmvRF(gstEMVOption, emvBean.getAmount());
        } else {
            nRet = emvModule.startEmv(gstEMVOption);
        }
        // Other modes take the amount back from the operator, which may hold an amount entered
        // during the kernel run.
        if (emvBean.getTransMode() != 100) {
            emvBean.setAmount(emvOper.getAmount());
        }
        displayTvrTsi();

        // Result 1 suspends the kernel and returns 1; result 2 also shows a tip first.
        if (nRet == 1) {
            // 成功，根据卡片类型做响应处理
            if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                emvModule.emvRFSuspend(nRet);
            } else {
                emvModule.emvSuspend(nRet);
            }
            return nRet;
        }
        if (nRet == 2) { // 拒绝
            showTipMsg("交易拒绝 :" + getEmvErrMsg());
            // 拒绝，根据卡片类型做响应处理
            if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                emvModule.emvRFSuspend(nRet);
            } else {
                emvModule.emvSuspend(nRet);
            }
            return nRet;
        }
        // Result 3 copies the PIN block and returns 0 without suspending, leaving the kernel open
        // for completeApp. The log prints only "***" or null, never the block.
        if (nRet == 3) {
            LoggerUtils.e("getPinBlock = " + (emvOper.getPinBlock() == null ? null : "***"));
            emvBean.setPinBlock(emvOper.getPinBlock());
            return 0;
        }
        // Fallback on -2: contactless is asked to insert the card, contact is asked to use the
        // stripe, and EMV_FALLBACK is returned.
        if (nRet == -2) {// 降级
            if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                showTipMsg("卡片交易错误\r\n请使用插卡方式");
            } else {
                showTipMsg("卡片交易错误\r\n请使用磁卡交易");
            }
            if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
                emvModule.emvRFSuspend(nRet);
            } else {
                emvModule.emvSuspend(nRet);
            }
            return EmvResult.EMV_FALLBACK;
        }
        // Any other result shows a tip with the kernel error text, suspends the kernel and is
        // returned raw.
        showTipMsg("交易终止:" + getEmvErrMsg());
        if (TransAttr.ATTR_EMV_STANDARD_RF == emvBean.getTransAttr()) {
            emvModule.emvRFSuspend(nRet);
        } else {
            emvModule.emvSuspend(nRet);
        }
        return nRet;
    }

    /**
     * 快速pboc
     *
     * @param emvBean
     * @return
     */
    public int qPbocProcess(EmvBean emvBean) {
        //设置进入qpboc交互界面
        if (emvBean.getTransAttr() == TransAttr.ATTR_qPBOC) {
            // RPC mode is on only for qPBOC, and queue priority follows the bean's qPboc priority,
            // where 0 means false.
            emvModule.setRpc(true);
        } else {
            emvModule.setRpc(false);
        }
        emvOper.setTitle(emvBean.getTransName());
        emvOper.setAllowInputAmount(false);
        if (emvBean.getqPbocPriority() == 0) {//常规
            emvModule.setQpbocPriority(false);
        } else {//纯电子现金卡
            emvModule.setQpbocPriority(true);
        }

        emvOper
                .setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_EC);
        gstEMVOption._request_amt = 0;//不上送金额
        gstEMVOption._seq_to = 8;
        gstEMVOption._trans_type = 0x0b;
        // qPBOC only collects the kernel's result through emvQpbocReadICC; other attributes run
        // the full emvReadICC read.
        if (emvBean.getTransAttr() == TransAttr.ATTR_qPBOC) {
            return emvQpbocReadICC(emvBean);
        }
        return emvReadICC(emvBean);
    }

    /**
     * 是否显示TSI和TVR({true:开启; false:关闭},默认关闭)
     *
     * @param isDispTvrTsi
     */
    public void setDispTvrTsi(boolean isDispTvrTsi) {
        // Only displayTvrTsi reads this flag.
        this.isDispTvrTsi = isDispTvrTsi;
    }

    /**
     * 完成交易过程中到终端能process
     * 仅业务中纯IC交易
     *
     * @param emvBean
     * @return
     */
    public int simpleProcess(EmvBean emvBean) {
        // Uses PATH_SELECT instead of the EC path used by the log readers and by qPbocProcess.
        emvOper.setTitle(emvBean.getTransName());
        emvOper.setAllowInputAmount(false);
        emvOper.setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_SELECT);
        gstEMVOption._request_amt = 0;//不上送金额
        // Mode 113 uses _seq_to 2 and type 0x22; other modes use 1 and keep the previous trans
        // type.
        if (113 == emvBean.getTransMode()) {
            gstEMVOption._seq_to = 2;
            gstEMVOption._trans_type = 0x22;
        } else {
            gstEMVOption._seq_to = 1;
        }
        //当前交易有金额，上送金额(自动选择应用)
        if (emvBean.getAmount() != null) {
            LoggerUtils.d("111 金额：" + emvBean.getAmount());
            // Any non-null amount, zero included, turns on the amount request here. initEmvApp, by
            // contrast, sets the operator amount only for amounts above 0.
            gstEMVOption._request_amt = 1;
            emvOper.setAllowInputAmount(false);
            emvOper.setAmount(emvBean.getAmount());
        }
        // The card is read through emvReadICC, so its result mapping and suspend rules apply here
        // too.
        return emvReadICC(emvBean);
    }
}
