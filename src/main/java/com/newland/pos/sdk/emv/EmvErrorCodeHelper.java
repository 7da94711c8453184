/*
 * Translates EMV result codes, all of them negative, into short Chinese messages. A static block
 * fills one shared map when the class loads. The single static lookup reads that map, logs both
 * the code and the message, and returns the message. No setup call is needed before a lookup.
 */
package com.newland.pos.sdk.emv;

import com.newland.pos.sdk.util.LoggerUtils;

import java.util.HashMap;
import java.util.Map;

public class EmvErrorCodeHelper {
    /**
     * Written only by the static block below and read only by getEmvErrorCode; the keys are the
     * codes and the values are the messages.
     */
    private static final Map<Integer, String> errorCodeMap = new HashMap<>();

    static {
        // The codes fall in separate groups: -1 to -18, then the -14xx, -15xx, -18xx, -19xx and
        // -21xx blocks. Every key is distinct, but some messages repeat: -10 and -2113 share one
        // text, as do -1532 and -2115.
        errorCodeMap.put(-1, "读重点配置失败");
        errorCodeMap.put(-2, "读终端列表失败");
        errorCodeMap.put(-3, "IC卡无法上电");
        errorCodeMap.put(-4, "IC卡不支持的指令");
        errorCodeMap.put(-5, "应用锁定");
        errorCodeMap.put(-6, "找不到支持的应用");
        errorCodeMap.put(-7, "放弃交易");
        errorCodeMap.put(-8, "应用选择失败");
        errorCodeMap.put(-9, "应用初始化失败");
        errorCodeMap.put(-10, "读应用数据失败");
        errorCodeMap.put(-11, "脱机数据认证失败");
        errorCodeMap.put(-12, "处理限制失败");
        errorCodeMap.put(-13, "持卡人认证失败");
        errorCodeMap.put(-14, "终端风险管理失败");
        errorCodeMap.put(-15, "终端行为分析失败");
        errorCodeMap.put(-16, "不支持的服务");
        errorCodeMap.put(-17, "无随机数");
        errorCodeMap.put(-18, "卡片锁定");
        errorCodeMap.put(-1415, "电子现金拒绝");
        errorCodeMap.put(-1416, "GPO返回错误");
        errorCodeMap.put(-1440, "非接应用不支持");
        errorCodeMap.put(-1441, "纯电子现金卡不支持联机");
        errorCodeMap.put(-1442, "纯电子现金卡不支持CVM");
        errorCodeMap.put(-1443, "检测到磁条卡");
        errorCodeMap.put(-1521, "纯电子现金卡无授权响应码");
        errorCodeMap.put(-1522, "纯电子现金卡余额读取失败");
        errorCodeMap.put(-1531, "卡片已过期");
        errorCodeMap.put(-1532, "卡片未生效");
        errorCodeMap.put(-1822, "电子现金余额不足");
        errorCodeMap.put(-1823, "纯电子现金卡要求EC联机则拒绝");
        errorCodeMap.put(-1824, "EC余额<交易金额+阈值,转联机");
        errorCodeMap.put(-1901, "脚本超限");
        errorCodeMap.put(-1902, "EC脚本空");
        errorCodeMap.put(-1903, "EC圈存金额超出限额");
        errorCodeMap.put(-1904, "脚本执行错误");
        errorCodeMap.put(-1905, "脚本错误");
        errorCodeMap.put(-2101, "预处理参数文件错误");
        errorCodeMap.put(-2102, "预处理输入金额用户退出");
        errorCodeMap.put(-2103, "预处理输入金额超时");
        errorCodeMap.put(-2104, "预处理输入金额失败");
        errorCodeMap.put(-2105, "预处理输入金额超出限额");
        errorCodeMap.put(-2106, "预处理要求联机,终端不能联机");
        errorCodeMap.put(-2111, "射频卡去卡失败");
        errorCodeMap.put(-2112, "卡片返回错误");
        errorCodeMap.put(-2113, "读应用数据失败");
        errorCodeMap.put(-2114, "卡片黑名单");
        errorCodeMap.put(-2115, "卡片未生效");
        errorCodeMap.put(-2116, "卡片已失效");
        errorCodeMap.put(-2117, "卡片数据认证失败");
        errorCodeMap.put(-2118, "卡片二磁等价数据失败");
        errorCodeMap.put(-2119, "频度检查超限");
        errorCodeMap.put(-2120, "纯电子现金卡余额不足");
        errorCodeMap.put(-2121, "卡片拒绝");
        errorCodeMap.put(-2122, "卡片AIP没有数据认证");
        errorCodeMap.put(-2123, "卡片9F10中返回交易结果错误");
    }

    /**
     * Returns null for any code not in the table, such as 0, -19 or any positive value, so callers
     * must handle a null message.
     */
    public static String getEmvErrorCode(int errorCode) {
        LoggerUtils.d("111 getEmvErrorCode->errorCode:" + errorCode);
        // Logs the message found, or the text null when the code is not in the table.
        LoggerUtils.d("111 errorCodeMap.get(errorCode):" + errorCodeMap.get(errorCode));
        return errorCodeMap.get(errorCode);
    }

}
