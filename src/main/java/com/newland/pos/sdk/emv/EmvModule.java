/*
 * Wraps a native EMV kernel service: it writes terminal configuration, AID and CAPK records into
 * the kernel, starts contact or contactless transactions, and reads tag values back as bytes or
 * hex strings. The AID and CAPK setters parse a hex string into a TLV list and copy the tags they
 * need into the kernel's emvparam or capk structure, then write it with a single call. The
 * terminal setters read the whole configuration, change one field, write it back and usually sync
 * the AID file. The isRpc flag is shared state: each startEmv* call and setRpc set it, and the tag
 * get/set, fetch, field-55 packing and error-code calls afterwards pick the rpc or local native
 * variant by it. initEmvEnv must run before getEmvOperator returns an operator or setNoInputPin
 * can use one.
 */
package com.newland.pos.sdk.emv;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.TLVUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EMV功能
 * 
 */
public class EmvModule {
	/**
	 * emv核心底层接口
	 */
	private EmvJNIService emvcore = new EmvJNIService();

	/**
	 * EMV内核操作者
	 */
	private EmvCoreOperator emvOperator;

	/**
	 * emv是否rpc模式
	 */
	private boolean isRpc = false;

	/**
	 * emv配置项bit置位
	 * opt高字节为数组下标，低字节为位掩码
	 * 
	 * @param ics 选项标志数组
	 * @param opt 指定的选项
	 */
	private void icsOptSet(byte[] ics, int opt) {
		// The high byte of opt selects the array element and the low byte is the mask; for 0x0140
		// this gives index 1 and mask 0x40, so ics[1] gains bit 0x40.
		int index = opt >> 8;
		byte bit = (byte) (opt & 0xff);
		// A null array or an index outside the array is ignored silently, so an option for an
		// element the array lacks has no effect rather than throwing.
		if (ics == null || index < 0 || index >= ics.length) {
			return;
		}
		ics[index] |= bit;
	}

	/**
	 * emv配置项bit清零
	 * opt高字节为数组下标，低字节为位掩码
	 * 
	 * @param ics 选项标志数组
	 * @param opt 指定的选项
	 */
	private void icsOptUnSet(byte[] ics, int opt) {
		int index = opt >> 8;
		byte bit = (byte) (opt & 0xff);
		if (ics == null || index < 0 || index >= ics.length) {
			return;
		}
		// ~bit widens the mask to an int before inverting and the compound assignment narrows it
		// back, so 0x0101 clears only bit 0x01 of ics[1] and keeps every other bit.
		ics[index] &= (~bit);
	}

	/**
	 * 根据aid设置权限并返回类型
	 *
	 * @param aid
	 * @param cap 权限
	 */
	private byte peekTypeByAid(byte[] aid, byte[] cap) {
		// Only the first five bytes of aid are compared. Each matching prefix sets or clears the
		// same six masks in element 1 of cap in its own pattern and returns its own type code,
		// which setAID stores in _status.
		if (BytesUtils.compareBytes(aid, new byte[]{(byte) 0xA0, 0, 0, 0, 0x03}, 5)) {// VISA
			icsOptSet(cap, 0x0180);
			icsOptSet(cap, 0x0140);
			icsOptSet(cap, 0x0120);
			icsOptSet(cap, 0x0110);
			icsOptSet(cap, 0x0108);
			icsOptSet(cap, 0x0101);
			return 4;
		}

		if (BytesUtils.compareBytes(aid, new byte[]{(byte) 0xA0, 0, 0, 0, 0x04}, 5)) {// MasterCard
			icsOptSet(cap, 0x0180);
			icsOptSet(cap, 0x0140);
			icsOptSet(cap, 0x0120);
			icsOptSet(cap, 0x0110);
			icsOptSet(cap, 0x0108);
			// Differs from the first prefix only in clearing 0x0101 and returning 32; the next
			// prefix repeats this bit pattern but returns 16.
			icsOptUnSet(cap, 0x0101);
			return 32;
		}

		if (BytesUtils.compareBytes(aid, new byte[]{(byte) 0xA0, 0, 0, 0, 0x65}, 5)) {// JCB

			icsOptSet(cap, 0x0180);
			icsOptSet(cap, 0x0140);
			icsOptSet(cap, 0x0120);
			icsOptSet(cap, 0x0110);
			icsOptSet(cap, 0x0108);
			icsOptUnSet(cap, 0x0101);
			return 16;
		}

		// This prefix clears 0x0140, 0x0108 and 0x0101 and returns 8.
		if (BytesUtils.compareBytes(aid, new byte[]{(byte) 0xA0, 0, 0, 0, 0x25}, 5)) {// Amex
			icsOptSet(cap, 0x0180);
			icsOptUnSet(cap, 0x0140);
			icsOptSet(cap, 0x0120);
			icsOptSet(cap, 0x0110);
			icsOptUnSet(cap, 0x0108);
			icsOptUnSet(cap, 0x0101);
			return 8;
		}

		// other aids
		icsOptSet(cap, 0x0180);
		// An AID matching none of the four prefixes gets 0x0110 cleared and the other masks set,
		// and returns 2; setAID keeps the EC indicator only when _status is 2, so only these AIDs
		// can have it.
		icsOptSet(cap, 0x0140);
		icsOptSet(cap, 0x0120);
		icsOptUnSet(cap, 0x0110);
		icsOptSet(cap, 0x0108);
		icsOptSet(cap, 0x0101);
		return 2;
	}

	//*******************底层接口，供emv流程使用*****************

	/**
	 * fetch data of the given tags.
	 *
	 * @param tag_list tag array
	 * @param tags_qty number of tags in tag_list
	 * @param buf buffer to store data
	 * @param len maximum length of buf
	 * @return value returned by the emv kernel
	 */
	public int FetchData(int[] tag_list, int tags_qty, byte[] buf, int len) {
		// Routed by isRpc as the last startEmv* or setRpc call left it; the kernel's return value
		// is passed through unchanged.
		if (isRpc) {
			return emvcore.jniemvrpcFetchData(tag_list, tags_qty, buf, len);
		} else {
			return emvcore.jniemvFetchData(tag_list, tags_qty, buf, len);
		}
	}

	/**
	 * 同步AID文件
	 *
	 * @return
	 */
	public boolean SyncAIDFile() {
		// Argument 0 selects the AID file and SyncCAPKFile passes 1; any nonzero result is logged
		// and reported as false.
		int ret = emvcore.jniSyncRpcFiles(0);
		if (ret != 0) {
			LoggerUtils.d("failed to SyncAIDFile!" + ret);
		}
		return ret == 0;
	}

	/**
	 * 同步公钥文件
	 *
	 * @return
	 */
	public boolean SyncCAPKFile() {
		int ret = emvcore.jniSyncRpcFiles(1);
		if (ret != 0) {
			LoggerUtils.d("222failed to SyncCAPKFile!" + ret);
		}
		return ret == 0;
	}

	/**
	 * 生成aid列表
	 */
	public void buildAIDList() {
		LoggerUtils.d("111 buildAIDList->start");
		// Both the local and the rpc list builds run every time regardless of isRpc, and neither
		// result is checked.
		emvcore.jniemvbuildAidList();
		LoggerUtils.d("111 jniemvrpcbuildAidList->start");
		emvcore.jniemvrpcbuildAidList();
		LoggerUtils.d("111 buildAIDList->end");

	}

	/***
	 * 清空所有AID数据
	 * @return
	 */
	public boolean clearAllAID() {
		emvparam params = new emvparam();
		// An empty emvparam is handed over with mode 128; only the return code is used, 0 meaning
		// success.
		int ret = emvcore.jniemvOperAID(params, 128);
		if (ret != 0) {
			LoggerUtils.d("failed to clear aids!" + ret);
		}
		return ret == 0;
	}

	/***
	 * 清空所有证书数据
	 * @return
	 */
	public boolean clearAllCAPK() {
		capk params = new capk();
		int ret = emvcore.jniemvOperCAPK(params, 32);
		if (ret != 0) {
			LoggerUtils.d("failed to clear capks!" + ret);
		}
		return ret == 0;
	}

	/***
	 * 获取EC圈存日志
	 * @param index
	 * @param buf
	 * @param buf_len
	 * @return
	 */
	public int emvGetEcLoadLog(int index, byte[] buf, int buf_len) {
		// The kernel's value is logged and returned as is; this call and emvGetPbocLog go to the
		// local kernel whatever isRpc holds.
		int len = emvcore.jniemvGetecloadLog(index, buf, buf_len);
		LoggerUtils.d("111 jniemvGetecloadLog ret:" + len + " count:" + index + " len:" + buf_len);
		return len;
	}

	/***
	 * 获取emv错误码
	 * @return
	 */
	public int emvGetErrorCode() {
		if (isRpc) {
			// The logged code comes from a separate native call, not from the one whose value is
			// returned.
			LoggerUtils.d("111 rpc获取EMV错误码,emvcore.jniemvrpcErrorCode():" + emvcore.jniemvrpcErrorCode());
			return emvcore.jniemvrpcErrorCode();
		}
		LoggerUtils.d("111 获取EMV错误码,emvcore.jniemvErrorCode():" + emvcore.jniemvErrorCode());
		return emvcore.jniemvErrorCode();
	}

	/***
	 * 获取PBOC日志
	 * @param index
	 * @param buf
	 * @param buf_len
	 * @return
	 */
	public int emvGetPbocLog(int index, byte[] buf, int buf_len) {

		int len = emvcore.jniemvGetPBOCLog(index, buf, buf_len);
		LoggerUtils.d("111 jniemvGetPBOCLog ret:" + len + " count:" + index + " len:" + buf_len);
		return len;
	}

	/***
	 * 挂起emv
	 * @param timeout
	 * @return
	 */
	public int emvRFSuspend(int timeout) {
		LoggerUtils.d("111 emvRFSuspend");
		// Unlike emvRpcRFSuspend this always calls the local contactless suspend, whatever isRpc
		// holds.
		return emvcore.jniemvrfsuspend(timeout);
	}

	/***
	 * rpc转发中挂起emv
	 * @param timeout
	 * @return
	 */
	public int emvRpcRFSuspend(int timeout) {
		LoggerUtils.d("111 emvRpcRFSuspend");
		return emvcore.jniemvrpcrfsuspend(timeout);
	}

	/***
	 * 设置tag 9c的值
	 * @param trans_type
	 */
	protected void emvSet9CTransType(byte trans_type) {
		LoggerUtils.d("111 设置9C值[" + BytesUtils.byteToHex(trans_type) + "]");
		emvcore.jniemvset9CTransType(trans_type);
	}

	/***
	 * 设置emv商户号
	 *
	 * @param merchantId
	 * @return
	 */
	public boolean emvSetMerchantId(String merchantId) {
		emvparam params = new emvparam();
		LoggerUtils.d("222 设置emv商户号：[" + merchantId + "]");
		// Mode 32 fills params with the stored terminal configuration, which this method then
		// edits; mode 64 later writes the whole structure back, so all other fields keep their
		// stored values.
		if (emvcore.jniemvOperAID(params, 32) != 0) {
			LoggerUtils.d("222 emvSetMerchantId-取EMV终端配置失败");
			return false;
		} else {
			// The string needs at least 15 characters; only its first 15 bytes are compared and
			// copied, so a longer id is cut to 15. A shorter one returns false without any write.
			if (merchantId.length() >= 15) {
				// When the stored id already matches, nothing is written or synced and true is
				// returned.
				if (!BytesUtils.compareBytes(BytesUtils.getBytes(merchantId), params._merchant_id, 15)) {
					LoggerUtils.d("222 emvSetMerchantId->开始更新");
					System.arraycopy(BytesUtils.getBytes(merchantId), 0, params._merchant_id, 0, 15);
					if (emvcore.jniemvOperAID(params, 64) != 0) {
						LoggerUtils.d("222 emvSetMerchantId-设置EMV终端配置失败");
						return false;
					}
					// The sync result is ignored; true is returned once the write succeeded.
					SyncAIDFile();
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/***
	 * 设置emv商户名
	 *
	 * @param merchantName
	 * @return
	 */
	public boolean emvSetMerchantName(String merchantName) {
		emvparam params = new emvparam();
		LoggerUtils.d("222 设置emv商户名：[" + merchantName + "]");
		// Same read mode 32 and write mode 64 as emvSetMerchantId.
		if (emvcore.jniemvOperAID(params, 32) != 0) {
			LoggerUtils.d("222 emvSetMerchantName-取EMV终端配置失败");
			return false;
		}
		byte[] temp_byte = BytesUtils.getBytes(merchantName);
		LoggerUtils.d("222 emvSetMerchantName->开始更新");
		// There is no minimum length, and at most 20 bytes are copied over the cleared stored
		// name: 25 bytes copy 20, 12 bytes copy 12. The write and the sync happen even when the
		// name is unchanged.
		Arrays.fill(params._merchant_name, (byte) 0);
		System.arraycopy(temp_byte, 0, params._merchant_name, 0,
				temp_byte.length < 21 ? temp_byte.length : 20);
		if (emvcore.jniemvOperAID(params, 64) != 0) {
			LoggerUtils.d("222 emvSetMerchantName-设置EMV终端配置失败");
			return false;
		}
		SyncAIDFile();
		return true;
	}

	/***
	 * 设置EMV是否支持EC指示器
	 *
	 * @param isSupportEc
	 */
	public boolean emvSetSupportEc(boolean isSupportEc) {
		emvparam params = new emvparam();
		LoggerUtils.d("dd emvSetSupportEc->设置是否支持电子现金:" + isSupportEc);
		if (emvcore.jniemvOperAID(params, 32) != 0) {
			LoggerUtils.d("emvSetSupportEc-取EMV终端配置失败");
			return false;
		}

		byte ecSupport = (byte) (isSupportEc ? 1 : 0);
		// Unlike the other terminal setters this writes only when the flag changes and never calls
		// SyncAIDFile.
		if (params._ec_indicator != ecSupport) {
			params._ec_indicator = ecSupport;
			if (emvcore.jniemvOperAID(params, 64) != 0) {
				LoggerUtils.d("emvSetSupportEc-设置EMV终端配置失败");
				return false;
			}
		}
		return true;
	}

	/***
	 * 设置终端号
	 *
	 * @param terminalId
	 * @return
	 */
	public boolean emvSetTerminalId(String terminalId) {
		emvparam params = new emvparam();
		LoggerUtils.d("222 设置emv终端号：[" + terminalId + "]");
		if (emvcore.jniemvOperAID(params, 32) != 0) {
			LoggerUtils.d("222 emvSetTerminalId-取EMV终端配置失败");
			return false;
		} else {
			// Same pattern as emvSetMerchantId with 8 bytes: a shorter string returns false, a
			// matching one returns true without writing, and a longer one is cut to 8 bytes.
			if (terminalId.length() >= 8) {
				if (!BytesUtils.compareBytes(BytesUtils.getBytes(terminalId),
						params._terminal_id, 8)) {
					LoggerUtils.d("222 emvSetTerminalId->开始更新");
					System.arraycopy(BytesUtils.getBytes(terminalId), 0, params._terminal_id, 0, 8);
					if (emvcore.jniemvOperAID(params, 64) != 0) {
						LoggerUtils.d("222 emvSetTerminalId-设置EMV终端配置失败");
						return false;
					}
					SyncAIDFile();
				}
			} else {
				return false;
			}
		}
		return true;

	}

	/***
	 * 挂起emv
	 * @param timeout
	 * @return
	 */
	public int emvSuspend(int timeout) {
		LoggerUtils.d("111 emvSuspend");
		return emvcore.jniemvSuspend(timeout);
	}

	/***
	 * 获取AID列表
	 * @return
	 */
	public List<emvparam> getAIDList() {
		List<emvparam> list = new ArrayList<>();
		// The count is read once and each index is loaded into a fresh emvparam; jniGetAID's
		// return value is not checked, and a count of zero or less yields an empty list.
		int count = emvcore.jniGetAIDCount();
		for (int i = 0; i < count; i++) {
			emvparam params = new emvparam();
			emvcore.jniGetAID(i, params);
			list.add(params);
		}
		return list;
	}

	/***
	 * 获取ARQC
	 * @return
	 */
	public String getArqc() {
		// getEmvData returns null when the kernel has no data for the tag, and that value is
		// appended to the TLV as is.
		byte[] val = getEmvData(0x9F26);
		TLVUtils.PackTLV packTLV = TLVUtils.newPackTLV();
		packTLV.append(0x9F26, val);
		return BytesUtils.bytesToHex(packTLV.pack());
	}

	/***
	 * 获取所有CAPK证书
	 * @return
	 */
	public List<capk> getCAPKList() {
		List<capk> list = new ArrayList<>();
		// Same indexed loading as getAIDList, into fresh capk objects.
		int count = emvcore.jniGetCAPKCount();
		for (int i = 0; i < count; i++) {
			capk params = new capk();
			emvcore.jniGetCAPK(i, params);
			list.add(params);
		}
		return list;
	}

	/***
	 * 根据tag获取emv数据
	 * @param tag
	 * @return
	 */
	public byte[] getEmvData(int tag) {
		// Values longer than 256 bytes cannot be returned; a result of zero or less yields null,
		// otherwise exactly len bytes are copied, so a 2-byte value gives a 2-byte array.
		byte[] pValue = new byte[256];
		int len = 0;
		if (isRpc) {
			LoggerUtils.d("111 getEmvRpcData");
			len = emvcore.jniemvrpcgetdata(tag, pValue, pValue.length);
			LoggerUtils.d("111 getEmvRpcData end");
		} else {
			LoggerUtils.d("111 getEmvData");
			len = emvcore.jniemvgetdata(tag, pValue, pValue.length);
			LoggerUtils.d("111 getEmvData end");
		}
		if (len <= 0) {
			return null;
		}
		byte[] tmp = new byte[len];
		System.arraycopy(pValue, 0, tmp, 0, len);
		return tmp;
	}

	/***
	 * 根据tag获取emv数据字符串
	 * @param tag
	 * @return
	 */
	public String getEmvDataStr(int tag) {
		byte[] pValue = new byte[256];
		int dataLen = -1;
		if (isRpc) {
			dataLen = emvcore.jniemvrpcgetdata(tag, pValue, pValue.length);
		} else {
			dataLen = emvcore.jniemvgetdata(tag, pValue, pValue.length);
		}
		// Same routing and 256-byte limit as getEmvData, but the first dataLen bytes come back as
		// a hex string instead of an array.
		if (dataLen <= 0) {
			return null;
		} else {
			return BytesUtils.bytesToHex(pValue, dataLen);
		}
	}

	/***
	 * 获取emv操作pojo
	 * @return
	 */
	public EmvCoreOperator getEmvOperator() {
		// Null until initEmvEnv has constructed an operator.
		return emvOperator;
	}

	/***
	 * 获取emv版本
	 * @return
	 */
	public String getEmvVersion() {
		return emvcore.jniemvgetVersion();
	}

	//***************供服务层使用************

	/**
	 * 初始化EMV环境, include path creation and interface operator initialization.
	 *
	 * @param listener
	 *            emv ui listener used by the emv operator
	 * @param spath
	 *            path for resource read/write
	 */

	public void initEmvEnv(EmvUiListener listener, String spath) {
		LoggerUtils.d("profilePath:" + spath);
		// An existing plain file at spath is deleted and replaced by a directory; File.mkdir
		// creates only the last path element, and none of these results are checked.
		File outputDir = new File(spath);
		if (outputDir.exists()) {
			if (!outputDir.isDirectory()) {
				outputDir.delete();
				outputDir.mkdir();
			}
		} else {
			outputDir.mkdir();
		}
		// An exception from the operator constructor or from native initialization is only
		// printed; if the constructor throws, emvOperator keeps its previous value.
		try {
			emvOperator = new EmvCoreOperator(listener);
			emvcore.jniemvInitialize(spath, emvOperator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the two-argument form, except that isNoInputPin goes to the operator, whose
	 * emv_get_pinentry then shows no PIN screen.
	 */
	public void initEmvEnv(EmvUiListener listener, String spath, boolean isNoInputPin) {
		LoggerUtils.d("profilePath:" + spath);
		File outputDir = new File(spath);
		if (outputDir.exists()) {
			if (!outputDir.isDirectory()) {
				outputDir.delete();
				outputDir.mkdir();
			}
		} else {
			outputDir.mkdir();
		}
		try {
			// Identical to the two-argument form apart from this constructor call.
			emvOperator = new EmvCoreOperator(listener, isNoInputPin);
			emvcore.jniemvInitialize(spath, emvOperator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空AID与CAPK，并写入默认的EMV终端参数
	 *
	 * @return 写入终端参数成功返回true
	 */
	public boolean initEmvParams() {
		emvparam params = new emvparam();
		// The results of both clears are ignored, and they run before the configuration write
		// whether or not that write later succeeds.
		clearAllAID();
		clearAllCAPK();
		int readRet = emvcore.jniemvOperAID(params, 32);
		// A failed read is only logged; the defaults below are then applied over whatever the new
		// emvparam holds and still written.
		if (readRet != 0) {
			LoggerUtils.e("failed to read trmnl config!" + readRet);
		}

		//#region 设置emv参数
		Arrays.fill(params._trans_ref_conv, (byte) 0);
		params._script_dev_limit = 0;
		Arrays.fill(params._ics, (byte) 0);

		icsOptSet(params._ics, 0x0080);
		icsOptSet(params._ics, 0x0040);
		icsOptSet(params._ics, 0x0020);
		icsOptSet(params._ics, 0x0010);
		icsOptUnSet(params._ics, 0x0008);
		icsOptSet(params._ics, 0x0004);
		icsOptSet(params._ics, 0x0180);
		icsOptSet(params._ics, 0x0140);
		icsOptUnSet(params._ics, 0x0120);
		icsOptUnSet(params._ics, 0x0110);
		icsOptSet(params._ics, 0x0280);
		icsOptSet(params._ics, 0x0240);
		icsOptSet(params._ics, 0x0220);
		icsOptSet(params._ics, 0x0210);
		icsOptUnSet(params._ics, 0x0208);
		icsOptSet(params._ics, 0x0380);
		icsOptSet(params._ics, 0x0340);
		icsOptSet(params._ics, 0x0320);
		icsOptSet(params._ics, 0x0310);
		icsOptSet(params._ics, 0x0308);
		icsOptUnSet(params._ics, 0x0304);
		icsOptUnSet(params._ics, 0x0302);
		icsOptSet(params._ics, 0x0480);
		icsOptUnSet(params._ics, 0x0440);
		icsOptSet(params._ics, 0x0420);
		icsOptUnSet(params._ics, 0x0410);
		icsOptSet(params._ics, 0x0408);
		icsOptSet(params._ics, 0x0404);
		icsOptSet(params._ics, 0x0402);
		icsOptSet(params._ics, 0x0401);
		icsOptSet(params._ics, 0x0580);
		icsOptUnSet(params._ics, 0x0540);
		icsOptUnSet(params._ics, 0x0520);
		icsOptUnSet(params._ics, 0x0510);
		icsOptSet(params._ics, 0x0508);
		icsOptSet(params._ics, 0x0504);
		icsOptSet(params._ics, 0x0502);
		icsOptUnSet(params._ics, 0x0680);
		icsOptSet(params._ics, 0x0640);
		icsOptSet(params._ics, 0x0620);

		params._status = 2;
		params._ec_indicator = 1;
		params._type = 0x22;
		Arrays.fill(params._cap, (byte) 0);

		icsOptSet(params._cap, 0x0080);
		icsOptSet(params._cap, 0x0040);
		icsOptSet(params._cap, 0x0020);
		icsOptSet(params._cap, 0x0180);
		icsOptSet(params._cap, 0x0140);
		icsOptSet(params._cap, 0x0120);
		icsOptUnSet(params._cap, 0x0110);
		icsOptSet(params._cap, 0x0108);
		icsOptSet(params._cap, 0x0101);
		icsOptSet(params._cap, 0x0280);
		icsOptSet(params._cap, 0x0240);
		icsOptUnSet(params._cap, 0x0220);
		icsOptSet(params._cap, 0x0208);

		Arrays.fill(params._add_cap, (byte) 0);

		icsOptSet(params._add_cap, 0x0080);
		icsOptSet(params._add_cap, 0x0040);
		icsOptSet(params._add_cap, 0x0020);
		icsOptSet(params._add_cap, 0x0010);
		icsOptSet(params._add_cap, 0x0008);
		icsOptSet(params._add_cap, 0x0004);
		icsOptSet(params._add_cap, 0x0002);
		icsOptSet(params._add_cap, 0x0001);
		icsOptSet(params._add_cap, 0x0180);
		icsOptSet(params._add_cap, 0x0280);
		icsOptSet(params._add_cap, 0x0240);
		icsOptSet(params._add_cap, 0x0220);
		icsOptSet(params._add_cap, 0x0210);
		icsOptSet(params._add_cap, 0x0380);
		icsOptUnSet(params._add_cap, 0x0340);
		icsOptSet(params._add_cap, 0x0320);
		icsOptSet(params._add_cap, 0x0310);
		icsOptUnSet(params._add_cap, 0x0302);
		icsOptUnSet(params._add_cap, 0x0301);
		icsOptUnSet(params._add_cap, 0x0480);
		icsOptUnSet(params._add_cap, 0x0440);
		icsOptUnSet(params._add_cap, 0x0420);
		icsOptUnSet(params._add_cap, 0x0410);
		icsOptUnSet(params._add_cap, 0x0408);
		icsOptUnSet(params._add_cap, 0x0404);
		icsOptUnSet(params._add_cap, 0x0402);
		icsOptSet(params._add_cap, 0x0401);

		// emvSetMerchantId and emvSetTerminalId later overwrite the merchant and terminal defaults
		// written here, but only when the new values differ.
		params._pos_entry = (byte) 0x80;
		byte acq[] = {0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x00};
		System.arraycopy(acq, 0, params._acq_id, 0, 6);
		System.arraycopy(new byte[]{0x12, 0x34}, 0, params._mer_category_code, 0, 2);
		System.arraycopy("123456789012345".getBytes(), 0, params._merchant_id, 0, 15);
		// All three code fields get the same two bytes, so the transaction, reference and country
		// codes stay equal.
		System.arraycopy(new byte[]{0x01, 0x56}, 0, params._trans_curr_code, 0, 2);// 要与国家代码一致
		params._trans_curr_exp = 0;
		System.arraycopy(new byte[]{0x01, 0x56}, 0, params._trans_ref_curr_code, 0, 2);// 要与国家代码一致
		params._trans_ref_curr_exp = 0;
		System.arraycopy(new byte[]{0x01, 0x56}, 0, params._term_country_code, 0, 2);
		System.arraycopy("00000001".getBytes(), 0, params._ifd_serial_num, 0, 8);
		System.arraycopy("12345678".getBytes(), 0, params._terminal_id, 0, 8);
		params._fallback_posentry = 0;

		// _limit_exist 0 marks none of the four limits below as present, although each array gets
		// the same 6 bytes with only byte 3 set; setAID sets one bit of _limit_exist per limit tag
		// it receives.
		params._limit_exist = 0;
		byte[] temp_ecLimit = new byte[6];
		temp_ecLimit[3] = 5;
		System.arraycopy(temp_ecLimit, 0, params._ec_limit, 0, 6);

		byte[] temp_clLimit = new byte[6];
		temp_clLimit[3] = 5;
		System.arraycopy(temp_clLimit, 0, params._cl_limit, 0, 6);

		byte[] temp_clOfflineLimit = new byte[6];
		temp_clOfflineLimit[3] = 5;
		System.arraycopy(temp_clOfflineLimit, 0, params._cl_offline_limit, 0, 6);

		byte[] temp_cvmLimit = new byte[6];
		temp_cvmLimit[3] = 5;
		System.arraycopy(temp_cvmLimit, 0, params._cvm_limit, 0, 6);

		Arrays.fill(params._trans_prop, (byte) 0);

		icsOptUnSet(params._trans_prop, 0x0080);
		icsOptSet(params._trans_prop, 0x0040);
		icsOptSet(params._trans_prop, 0x0020);
		icsOptSet(params._trans_prop, 0x0010);
		icsOptUnSet(params._trans_prop, 0x0008);
		icsOptSet(params._trans_prop, 0x0004);
		icsOptSet(params._trans_prop, 0x0002);
		icsOptSet(params._trans_prop, 0x0380);
		params._status_check = 0;
		// AID最大长度为16
		params._aid_len = 0x10;
		// A write failure is logged and returned as false, but both sync calls still run.
		int ret = emvcore.jniemvOperAID(params, 64);
		if (ret != 0) {
			LoggerUtils.e("failed to init trmnl params!" + ret);

		}
		// Both sync results are ignored; only the write result decides the return value.
		SyncAIDFile();
		SyncCAPKFile();
		return ret == 0;
	}

	/**
	 * 获取芯片打包后的55域
	 * @param isWithoutArqc 为true时不包含ARQC
	 * @return
	 */
	public String packField55(boolean isWithoutArqc) {
		// 20 tags are always listed and 0x9F26 makes 21, within the 30-element array; i ends as
		// the count passed to the kernel, so only the first i entries are declared.
		int[] taglist = new int[30];
		int i = 0;
		taglist[i++] = 0x9F27;
		taglist[i++] = 0x9F10;
		taglist[i++] = 0x9F37;
		taglist[i++] = 0x9F36;
		taglist[i++] = 0x95;
		taglist[i++] = 0x9A;
		taglist[i++] = 0x9C;
		taglist[i++] = 0x9F02;
		taglist[i++] = 0x5F2A;
		taglist[i++] = 0x82;
		taglist[i++] = 0x9F1A;
		taglist[i++] = 0x9F03;
		taglist[i++] = 0x9F33;
		taglist[i++] = 0x9F34;
		taglist[i++] = 0x9F35;
		taglist[i++] = 0x9F1E;
		taglist[i++] = 0x84;
		taglist[i++] = 0x9F09;
		taglist[i++] = 0x9F41;
		taglist[i++] = 0x9F63;
		if (!isWithoutArqc) {
			taglist[i++] = 0x9F26;
		}
		// The 9 KB buffer bounds the packed output; zero or less returns an empty string rather
		// than null, unlike getEmvDataStr.
		byte[] temp = new byte[9 * 1024];
		int len = -1;
		if (isRpc) {
			len = emvcore.jniemvrpcFetchData(taglist, i, temp, temp.length);
		} else {
			len = emvcore.jniemvFetchData(taglist, i, temp, temp.length);
		}
		if (len <= 0) {
			return "";
		} else {
			byte[] dat = new byte[len];
			System.arraycopy(temp, 0, dat, 0, len);
			return BytesUtils.bytesToHex(dat);
		}
	}

	/**
	* 获取冲正55域
	 * @param withAtc 是否包含9F36
	*/
	public String packReversalField55(boolean withAtc) {
		int[] taglist = new int[30];
		int i = 0;
		taglist[i++] = 0x95;
		taglist[i++] = 0x9F1E;
		taglist[i++] = 0x9F10;
		// The list holds 4 tags, or 5 with 0x9F36, in this fixed order.
		if (withAtc) {
			taglist[i++] = 0x9F36;
		}
		taglist[i++] = 0xDF31;
		byte[] temp = new byte[9 * 1024];
		int len = -1;
		if (isRpc) {
			len = emvcore.jniemvrpcFetchData(taglist, i, temp, temp.length);
		} else {
			len = emvcore.jniemvFetchData(taglist, i, temp, temp.length);
		}
		// Empty string on zero or less, otherwise the hex of exactly len bytes.
		if (len <= 0) {
			return "";
		} else {
			byte[] dat = new byte[len];
			System.arraycopy(temp, 0, dat, 0, len);
			return BytesUtils.bytesToHex(dat);
		}
	}

	/***
	 * 获取脚本55域
	 * @return
	 */
	public String packScriptField55() {
		// 11 fixed tags, including 0x9F26 and 0x9F36 unconditionally, in a 15-element array.
		int[] taglist = new int[15];
		int i = 0;
		taglist[i++] = 0x9F33;
		taglist[i++] = 0x9F37;
		taglist[i++] = 0x95;
		taglist[i++] = 0x9F1E;
		taglist[i++] = 0x9F10;
		taglist[i++] = 0x9F26;
		taglist[i++] = 0x9F36;
		taglist[i++] = 0x82;
		taglist[i++] = 0xDF31;
		taglist[i++] = 0x9F1A;
		taglist[i++] = 0x9A;
		byte[] temp = new byte[9 * 1024];
		int len = -1;
		if (isRpc) {
			len = emvcore.jniemvrpcFetchData(taglist, i, temp, temp.length);
		} else {
			len = emvcore.jniemvFetchData(taglist, i, temp, temp.length);
		}
		if (len <= 0) {
			return "";
		} else {
			byte[] dat = new byte[len];
			System.arraycopy(temp, 0, dat, 0, len);
			return BytesUtils.bytesToHex(dat);
		}
	}

	/**
	 * 设置AID
	 *
	 * @param aid
	 * @throws Exception
	 */
	public boolean setAID(String aid, boolean supportEc) throws Exception {
		emvparam params = new emvparam();
		// The whole argument is one hex string of TLVs; 0x9F06 is the only tag whose absence
		// throws, while any other required tag that is missing returns false.
		EmvTLV[] tlvlist = TLVUtils.getTLVList(BytesUtils.hexToBytes(aid));
		byte value[] = TLVUtils.getValueFromTLVlist(0x9F06, tlvlist);
		if (value == null) {
			throw new Exception("aid should not be null!");
		}
		System.arraycopy(value, 0, params._aid, 0, value.length);
		params._aid_len = (byte) value.length;

		// A nonzero result from mode 16 leads to reading the terminal configuration with mode 32
		// as the starting template; a zero result keeps whatever mode 16 left in params.
		if (emvcore.jniemvOperAID(params, 16) != 0) { // 寻找AID是否存在
			// AID不存在的场合
			int ret = emvcore.jniemvOperAID(params, 32);
			if (ret != 0) {
				LoggerUtils.e("failed to read trmnl config!" + ret);
				return false;
			}
			LoggerUtils.d("111 jniemvOperAID params._status:" + params._status);
			LoggerUtils.d("111 jniemvOperAID params._ec_indicator:" + params._ec_indicator);
		}
		// 为每个AID项赋值
		System.arraycopy(value, 0, params._aid, 0, value.length);
		params._aid_len = (byte) value.length;
		// 0x9F08 is preferred and 0x9F09 is the fallback; either is copied up to the length of
		// _app_ver.
		value = TLVUtils.getValueFromTLVlist(0x9F08, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0x9F08");
			value = TLVUtils.getValueFromTLVlist(0x9F09, tlvlist);

			if (value == null) {
				LoggerUtils.d("addAID fail 0x9F09");
				return false;
			}
		}
		System.arraycopy(value, 0, params._app_ver, 0, Math.min(value.length, params._app_ver.length));
		// From here each required tag is copied clipped to its field's length, so a longer value
		// is cut and a shorter one leaves the field's tail as it was.
		value = TLVUtils.getValueFromTLVlist(0xDF11, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF11");
			return false;
		}
		System.arraycopy(value, 0, params._tac_default, 0, Math.min(value.length, params._tac_default.length));
		value = TLVUtils.getValueFromTLVlist(0xDF12, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF12");
			return false;
		}
		System.arraycopy(value, 0, params._tac_online, 0, Math.min(value.length, params._tac_online.length));
		value = TLVUtils.getValueFromTLVlist(0xDF13, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF13");
			return false;
		}
		System.arraycopy(value, 0, params._tac_denial, 0, Math.min(value.length, params._tac_denial.length));
		value = TLVUtils.getValueFromTLVlist(0x9F1B, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0x9F1B");
			return false;
		}
		System.arraycopy(value, 0, params._floorlimit, 0, Math.min(value.length, params._floorlimit.length));
		value = TLVUtils.getValueFromTLVlist(0xDF15, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF15");
			return false;
		}
		System.arraycopy(value, 0, params._threshold_value, 0, Math.min(value.length, params._threshold_value.length));
		value = TLVUtils.getValueFromTLVlist(0xDF16, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF16");
			return false;
		}
		// Only the first byte of DF16, and of DF17 below, is used, converted through bcdToInt.
		params._max_target_percent = (byte) BytesUtils.bcdToInt(value[0]);
		value = TLVUtils.getValueFromTLVlist(0xDF17, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF17");
			return false;
		}
		params._target_percent = (byte) BytesUtils.bcdToInt(value[0]);
		value = TLVUtils.getValueFromTLVlist(0xDF14, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF14");
			return false;
		}
		// The length is clamped to the field size and stored as a byte; & 0xFF reads it back
		// unsigned, so, for example, a field of 200 bytes and a length of 200 stored as -56 still
		// copies 200 bytes.
		params._default_ddol_len = (byte) Math.min(value.length, params._default_ddol.length);
		System.arraycopy(value, 0, params._default_ddol, 0, params._default_ddol_len & 0xFF);

		// peekTypeByAid sets the capability bits for this AID's prefix and returns the type code
		// kept in _status, which decides the EC indicator further down.
		params._status = peekTypeByAid(params._aid, params._cap);

		value = TLVUtils.getValueFromTLVlist(0xDF18, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF18");
			return false;
		}
		// Any nonzero first byte of DF18 overrides the 0x0140 capability bit that peekTypeByAid
		// chose.
		if (value[0] != 0) {
			icsOptSet(params._cap, 0x0140);
		} else {
			icsOptUnSet(params._cap, 0x0140);
		}

		value = TLVUtils.getValueFromTLVlist(0xDF01, tlvlist);
		if (value == null) {
			LoggerUtils.d("addAID fail 0xDF01");
			return false;
		}

		// The mapping is inverted: a first byte of 0 gives _app_sel_indicator 1, any other value
		// gives 0.
		if (value[0] == 0) {
			params._app_sel_indicator = 0x01;
		} else {
			params._app_sel_indicator = 0;
		}
		// Each optional limit tag present with a non-empty value adds its own bit: 9F7B 0x01, DF20
		// 0x02, DF19 0x04, DF21 0x08; with only DF19 and DF21 the result is 0x0C.
		params._limit_exist = 0;

		value = TLVUtils.getValueFromTLVlist(0x9F7B, tlvlist);
		if (value != null) {
			System.arraycopy(value, 0, params._ec_limit, 0, Math.min(value.length, params._ec_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x01;
			}
		}

		value = TLVUtils.getValueFromTLVlist(0xDF19, tlvlist);
		if (value != null) {
			System.arraycopy(value, 0, params._cl_offline_limit, 0, Math.min(value.length, params._cl_offline_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x04;
			}
		}

		value = TLVUtils.getValueFromTLVlist(0xDF20, tlvlist);
		if (value != null) {
			System.arraycopy(value, 0, params._cl_limit, 0, Math.min(value.length, params._cl_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x02;
			}
		}

		value = TLVUtils.getValueFromTLVlist(0xDF21, tlvlist);
		if (value != null) {
			System.arraycopy(value, 0, params._cvm_limit, 0, Math.min(value.length, params._cvm_limit.length));
			if (value.length > 0) {
				params._limit_exist |= 0x08;
			}
		}

		LoggerUtils.d("params._status:" + params._status);
		// EC stays on only when the AID got type code 2 and the caller asked for EC; otherwise it
		// is cleared.
		if (params._status != 2) {
			params._ec_indicator = 0;
		} else {
			if (supportEc) {
				params._ec_indicator = 0x01;
			} else {
				params._ec_indicator = 0;
			}
		}
		LoggerUtils.d("params._ec_indicator:" + params._ec_indicator);
		// 将AID参数写入EMV库
		if (emvcore.jniemvOperAID(params, 2) != 0) {
			// Mode 2 writes the entry; SyncAIDFile is not called here.
			return false;
		}
		return true;

	}

	/**
	 * 设置CAPK
	 *
	 * @param capk
	 */
	public boolean setCAPK(String capk) {
		capk params = new capk();
		EmvTLV[] tlvlist = TLVUtils.getTLVList(BytesUtils.hexToBytes(capk));
		// 0x9F06 fills _rid clipped to its length; each remaining tag is required and a missing
		// one returns false.
		byte value[] = TLVUtils.getValueFromTLVlist(0x9F06, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0x9F06");
			return false;
		}
		System.arraycopy(value, 0, params._rid, 0, Math.min(value.length, params._rid.length));

		value = TLVUtils.getValueFromTLVlist(0x9F22, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0x9F22");
			return false;
		}
		// Only the first byte of 9F22 is used as the key index.
		params._index = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF05, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF05");
			return false;
		}
		// An 8-byte value is read as 8 characters and converted by hexStringToBytes into 4 bytes,
		// so "12345678" becomes 0x12 0x34 0x56 0x78; a 4-byte value is copied as it is.
		if (value.length == 8) {
			String date = new String(value);
			LoggerUtils.d("setCAPK Date:" + date);
			System.arraycopy(BytesUtils.hexStringToBytes(date), 0, params._expired_date, 0, 4);
		} else if (value.length == 4) {
			System.arraycopy(value, 0, params._expired_date, 0, 4);
		} else {
			// A 3-byte value {a, b, c} becomes {0x20, a, b, c}; any other length returns false.
			if (value.length == 3) {
				// 3字节日期前补0x20
				params._expired_date[0] = 0x20;
				System.arraycopy(value, 0, params._expired_date, 1, 3);
			} else {
				LoggerUtils.d("setCAPK  else fail 0xDF05");
				return false;
			}
		}

		value = TLVUtils.getValueFromTLVlist(0xDF06, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF06");
			return false;
		}
		params._hash_algorithm = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF07, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF07");
			return false;
		}
		params._pk_algorithm = value[0];

		value = TLVUtils.getValueFromTLVlist(0xDF02, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF02");
			return false;
		}
		// Same unsigned length handling as the DDOL in setAID: with a field of at least 176 bytes,
		// a length of 176 stored as -80 is restored by & 0xFF and copies 176 bytes.
		params.pk_mod_len = (byte) Math.min(value.length, params.pk_modulus.length);
		System.arraycopy(value, 0, params.pk_modulus, 0, params.pk_mod_len & 0xFF);

		value = TLVUtils.getValueFromTLVlist(0xDF04, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF04");
			return false;
		}
		System.arraycopy(value, 0, params.pk_exponent, 0, Math.min(params.pk_exponent.length, value.length));

		// A one-byte exponent moves to the third position: 0x03 gives {0x00, x, 0x03}, with x left
		// as the new capk held it.
		if (value.length == 1) {
			params.pk_exponent[2] = params.pk_exponent[0];
			params.pk_exponent[0] = 0x00;
		}

		value = TLVUtils.getValueFromTLVlist(0xDF03, tlvlist);
		if (value == null) {
			LoggerUtils.d("setCAPK fail 0xDF03");
			return false;
		}
		System.arraycopy(value, 0, params._hashvalue, 0, Math.min(params._hashvalue.length, value.length));
		params._disable = 0;
		// 将CAPK写入EMV库
		int ret = emvcore.jniemvOperCAPK(params, 2);
		// The result of the mode 2 write alone decides the outcome; no CAPK file sync is run here.
		if (ret != 0) {
			LoggerUtils.d("failed to setCAPK:" + ret);
			return false;
		}
		if (ret == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 设置数据
	 * @param tag
	 * @param value
	 */
	public void setEmvData(int tag, byte[] value) {
		// value must not be null, since its length is passed on; routing follows isRpc as in
		// getEmvData, and the native result is discarded.
		if (isRpc) {
			LoggerUtils.d("111 setEmvRpcData");
			emvcore.jniemvrpcsetdata(tag, value, value.length);
			LoggerUtils.d("111 setEmvRpcData end");
		} else {
			LoggerUtils.d("111 setEmvData");
			emvcore.jniemvsetdata(tag, value, value.length);
			LoggerUtils.d("111 setEmvData end");
		}
	}

	/***
	 * clss非接接口设置
	 * @param isNoInputPin
	 */
	public void setNoInputPin(boolean isNoInputPin) {
		// initEmvEnv must have created emvOperator first, or this dereferences null.
		emvOperator.setNoInputPin(isNoInputPin);
	}

	/***
	 * 设置QPBOC优先级
	 * @param isNotToForce
	 */
	public void setQpbocPriority(boolean isNotToForce) {
		// false forces online and true does not; the two 9F66 values differ only in byte 1.
		if (!isNotToForce) {
			LoggerUtils.d("111 设置9F66,强制联机");
			emvSetEmv9F66(true);
		} else {
			LoggerUtils.d("111 设置9F66,不强制联机");
			emvSetEmv9F66(false);
		}

	}

	private void emvSetEmv9F66(boolean isForceOnline) {
		byte[] tag_9F66 = new byte[4];
		// Forced gives 36 80 00 80, otherwise 36 00 00 80; the new array starts zeroed, so bytes
		// left unset are 0x00.
		if (isForceOnline) {
			tag_9F66[0] = 0x36;
			tag_9F66[1] = (byte) 0x80;
			tag_9F66[3] = (byte) 0x80;
		} else {
			tag_9F66[0] = 0x36;
			tag_9F66[3] = (byte) 0x80;
		}
		// Through setEmvData the tag reaches the rpc or local kernel according to isRpc at the
		// time of the call.
		setEmvData(0x9F66, tag_9F66);
	}

	/***
	 * 设置是否成为远程emv内核
	 * @param value
	 */
	public void setRpc(boolean value) {
		// Overrides the mode chosen by the start calls, until the next startEmv* call sets it
		// again.
		this.isRpc = value;
	}

	/**
	 * 启动emv内核流程
	 *
	 * @param emvoperation
	 * @return 返回
	 */
	public int startEmv(emv_opt emvoperation) {
		int ret = -1;
		// Starting a local transaction resets isRpc, so later tag reads and field-55 packing go to
		// the local kernel until startEmvRpcRF or setRpc changes it.
		this.isRpc = false;
		LoggerUtils.d("111 startEmv");
		ret = emvcore.jniemvStart(emvoperation);
		LoggerUtils.d("111 startEmv ret:" + ret);
		return ret;
	}

	/**
	 * 启动EMV流程
	 *
	 * @param emvoperation
	 *            emv运行模式
	 * @param amount
	 *            交易金额，为空时传0
	 * @return
	 */
	public int startEmvRF(emv_opt emvoperation, Long amount) {
		int ret = -1;
		this.isRpc = false;
		LoggerUtils.d("111 startEmvRF");
		// A null amount is passed as 0; otherwise the Long is unboxed.
		ret = emvcore.jniemvrfstart(emvoperation, amount == null ? 0 : amount);
		LoggerUtils.d("111 startEmvRF ret:" + ret);
		return ret;
	}

	/**
	 * 启动rpc的EMV流程
	 *
	 * @param emvoperation
	 *            emv运行模式
	 * @param amount
	 *            交易金额，为空时传0
	 * @return
	 */
	public int startEmvRpcRF(emv_opt emvoperation, Long amount) {
		int ret = -1;
		// From here on every call routed by isRpc uses the rpc native variant.
		this.isRpc = true;
		LoggerUtils.d("111 startRpcEmvRF");
		ret = emvcore.jniemvrpcrfstart(emvoperation, amount == null ? 0 : amount);
		LoggerUtils.d("111 startEmvRpcRF ret:" + ret);
		return ret;
	}
}
