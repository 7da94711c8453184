/*
 * Stand-in for the terminal vendor's EMV kernel, a native library that exists only on the
 * terminal. One kernel, shared by every instance, serves the local and the rpc calls: it keeps the
 * AIDs, the keys and the terminal configuration, the data of the current session, and runs a
 * plain contact and contactless flow over the chip card that setCard gives it (application
 * choice, amount, PIN, online or offline decision, completion). It checks no certificates and
 * sends no commands to the card.
 */
package com.newland.emv.jni.service;

import com.newland.emv.jni.type.candidate;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emv_oper;
import com.newland.emv.jni.type.emvparam;
import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.shadows.ShadowPublicLibJNIService;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.TLVUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EmvJNIService {
	private static emv_oper oper;
	private static final List<emvparam> aids = new ArrayList<>();
	private static final List<capk> capks = new ArrayList<>();
	private static emvparam config = new emvparam();

	private static final Map<Integer, byte[]> data = new HashMap<>();
	/** The tags that the session produced, dropped when the next session starts. */
	private static final Set<Integer> produced = new HashSet<>();
	private static int errorCode;
	private static boolean inSession;
	private static boolean cardRead;
	private static boolean powerUpPending;
	private static boolean awaitingCompletion;
	private static emvparam chosenAid;

	private static final Map<Integer, byte[]> card = new LinkedHashMap<>();
	private static final List<byte[]> transactionLog = new ArrayList<>();
	private static final List<byte[]> loadLog = new ArrayList<>();

	public int jniemvInitialize(String path, emv_oper oper) {
		EmvJNIService.oper = oper;
		return 0;
	}

	public String jniemvgetVersion() {
		return "EMV kernel stand-in 1.0";
	}

	public int jniSyncRpcFiles(int which) {
		return 0;
	}

	public int jniemvbuildAidList() {
		return 0;
	}

	public int jniemvrpcbuildAidList() {
		return 0;
	}

	/** 2 add or replace, 16 find, 32 read the terminal configuration, 64 write it, 128 clear. */
	public int jniemvOperAID(emvparam p, int op) {
		switch (op) {
			case 2:
				aids.removeIf(a -> sameAid(a, p));
				aids.add(copy(p, new emvparam()));
				return 0;
			case 16:
				for (emvparam a : aids) {
					if (sameAid(a, p)) {
						copy(a, p);
						return 0;
					}
				}
				return -1;
			case 32:
				copy(config, p);
				return 0;
			case 64:
				copy(p, config);
				return 0;
			case 128:
				aids.clear();
				return 0;
			default:
				return -1;
		}
	}

	public int jniGetAIDCount() {
		return aids.size();
	}

	public int jniGetAID(int index, emvparam p) {
		copy(aids.get(index), p);
		return 0;
	}

	/** 2 add or replace by RID and index, 32 clear. */
	public int jniemvOperCAPK(capk c, int op) {
		switch (op) {
			case 2:
				capks.removeIf(k -> Arrays.equals(k._rid, c._rid) && k._index == c._index);
				capks.add(copy(c, new capk()));
				return 0;
			case 32:
				capks.clear();
				return 0;
			default:
				return -1;
		}
	}

	public int jniGetCAPKCount() {
		return capks.size();
	}

	public int jniGetCAPK(int index, capk c) {
		copy(capks.get(index), c);
		return 0;
	}

	public int jniemvsetdata(int tag, byte[] value, int len) {
		data.put(tag, Arrays.copyOf(value, len));
		produced.remove(tag);
		return 0;
	}

	public int jniemvrpcsetdata(int tag, byte[] value, int len) {
		return jniemvsetdata(tag, value, len);
	}

	public int jniemvset9CTransType(byte transType) {
		return jniemvsetdata(0x9C, new byte[] { transType }, 1);
	}

	public int jniemvgetdata(int tag, byte[] buf, int len) {
		byte[] value = data.get(tag);
		return value == null ? -1 : copyOut(value, buf, len);
	}

	public int jniemvrpcgetdata(int tag, byte[] buf, int len) {
		return jniemvgetdata(tag, buf, len);
	}

	public int jniemvFetchData(int[] tags, int count, byte[] buf, int len) {
		TLVUtils.PackTLV pack = TLVUtils.newPackTLV();
		for (int i = 0; i < count; i++) {
			if (data.containsKey(tags[i])) {
				pack.append(tags[i], data.get(tags[i]));
			}
		}
		return copyOut(pack.pack(), buf, len);
	}

	public int jniemvrpcFetchData(int[] tags, int count, byte[] buf, int len) {
		return jniemvFetchData(tags, count, buf, len);
	}

	public int jniemvErrorCode() {
		return errorCode;
	}

	public int jniemvrpcErrorCode() {
		return errorCode;
	}

	public int jniemvSuspend(int result) {
		inSession = false;
		return 0;
	}

	public int jniemvrfsuspend(int result) {
		return jniemvSuspend(result);
	}

	public int jniemvrpcrfsuspend(int result) {
		return jniemvSuspend(result);
	}

	public int jniemvStart(emv_opt opt) {
		return start(opt, 0, false, false);
	}

	/** The first start of a contactless session gives 18: power the card up and start again. */
	public int jniemvrfstart(emv_opt opt, long amount) {
		return start(opt, amount, true, true);
	}

	public int jniemvrpcrfstart(emv_opt opt, long amount) {
		return start(opt, amount, true, false);
	}

	/** Index -2 the number of records, 0 the log format (9F4F as a TLV), 1..n a record; -1 with no chip card in. */
	public int jniemvGetPBOCLog(int index, byte[] buf, int len) {
		return log(transactionLog, 0x9F4F, index, buf, len);
	}

	public int jniemvGetecloadLog(int index, byte[] buf, int len) {
		return log(loadLog, 0xDF4F, index, buf, len);
	}

	/**
	 * Gives the kernel its chip card: its data objects as BER-TLV hex, and the hex of its
	 * transaction-log and load-log records (either may be null). An empty text takes it away.
	 */
	public static void setCard(String dataObjects, String[] transactions, String[] loads) {
		card.clear();
		for (EmvTLV tlv : TLVUtils.getTLVList(BytesUtils.hexToBytes(dataObjects))) {
			card.put(tlv.getTag(), tlv.getValue());
		}
		transactionLog.clear();
		loadLog.clear();
		for (String record : transactions == null ? new String[0] : transactions) {
			transactionLog.add(BytesUtils.hexToBytes(record));
		}
		for (String record : loads == null ? new String[0] : loads) {
			loadLog.add(BytesUtils.hexToBytes(record));
		}
	}

	public static void reset() {
		oper = null;
		aids.clear();
		capks.clear();
		config = new emvparam();
		data.clear();
		produced.clear();
		errorCode = 0;
		inSession = false;
		setCard("", null, null);
	}

	private static int start(emv_opt opt, long amount, boolean contactless, boolean powerUpFirst) {
		if (!inSession) {
			data.keySet().removeAll(produced);
			produced.clear();
			inSession = true;
			cardRead = false;
			awaitingCompletion = false;
			powerUpPending = powerUpFirst;
			errorCode = 0;
		}
		int way = contactless ? ShadowPublicLibJNIService.TAP : ShadowPublicLibJNIService.INSERT;
		if (card.isEmpty() || ShadowPublicLibJNIService.cardIn() != way) {
			return fail(-3, -3);
		}
		if (powerUpPending) {
			powerUpPending = false;
			return 18;
		}
		int type = opt._trans_type & 0xFF;
		if (type == 0x0a || type == 0x37) {
			return 9;
		}
		if (type == 0x0e || type == 0x40) {
			return 10;
		}
		if (!cardRead) {
			int ret = read(opt, contactless ? amount : 0);
			if (ret != 0) {
				return ret;
			}
			if (type == 0x0b || type == 0x0c) {
				return contactless ? quickPayment() : 0;
			}
		} else if (awaitingCompletion) {
			return complete(opt);
		}
		return opt._seq_to == 8 ? process(opt) : 0;
	}

	private static int read(emv_opt opt, long amount) {
		List<emvparam> matches = new ArrayList<>();
		byte[] cardAid = card.get(0x4F);
		for (emvparam aid : aids) {
			if (BytesUtils.compareBytes(cardAid, aid._aid, aid._aid_len)) {
				matches.add(aid);
			}
		}
		if (matches.isEmpty()) {
			return fail(-6, -6);
		}
		byte[] label = card.getOrDefault(0x50, new byte[0]);
		candidate[] list = new candidate[matches.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = new candidate();
			list[i]._aid = Arrays.copyOf(matches.get(i)._aid, list[i]._aid.length);
			list[i]._aid_len = matches.get(i)._aid_len;
			list[i]._enable = 1;
			list[i]._preferred_name_len = (byte) Math.min(label.length, list[i]._preferred_name.length);
			System.arraycopy(label, 0, list[i]._preferred_name, 0, list[i]._preferred_name_len);
		}
		int chosen = oper.candidate_sel(list, list.length, 0);
		if (chosen < 0 || chosen >= list.length) {
			return fail(-7, -7);
		}
		chosenAid = matches.get(chosen);
		if (amount > 0) {
			put(0x9F02, bcd(amount, 6));
		} else if (opt._request_amt != 0) {
			byte[] bcdAmount = new byte[6];
			if (oper.emv_get_bcdamt(opt._trans_type, bcdAmount, new byte[6]) != 0) {
				return fail(-7, -7);
			}
			put(0x9F02, bcdAmount);
		}
		card.forEach(EmvJNIService::put);
		put(0x9F06, Arrays.copyOf(chosenAid._aid, chosenAid._aid_len));
		LocalDateTime now = LocalDateTime.now();
		put(0x9A, BytesUtils.hexToBytes(now.format(DateTimeFormatter.ofPattern("yyMMdd"))));
		put(0x9F21, BytesUtils.hexToBytes(now.format(DateTimeFormatter.ofPattern("HHmmss"))));
		byte[] random = new byte[4];
		new SecureRandom().nextBytes(random);
		put(0x9F37, random);
		put(0x9F41, bcd(oper.inc_tsc(), 4));
		put(0x9F1A, config._term_country_code);
		put(0x5F2A, config._trans_curr_code);
		put(0x9F33, chosenAid._cap);
		put(0x9F35, new byte[] { config._type });
		put(0x9F1E, config._ifd_serial_num);
		put(0x9F16, config._merchant_id);
		put(0x9F1C, config._terminal_id);
		int nameLen = 0;
		while (nameLen < config._merchant_name.length && config._merchant_name[nameLen] != 0) {
			nameLen++;
		}
		put(0x9F4E, Arrays.copyOf(config._merchant_name, nameLen));
		put(0x9F09, chosenAid._app_ver);
		cardRead = true;
		return 0;
	}

	/** qPBOC: offline (15) when the TTQ asks for no online cryptogram and the balance covers it. */
	private static int quickPayment() {
		long amount = number(data.get(0x9F02));
		byte[] ttq = data.get(0x9F66);
		byte[] balance = card.get(0x9F79);
		boolean online = ttq != null && ttq.length > 1 && (ttq[1] & 0x80) != 0;
		if (!online && balance != null && number(balance) >= amount) {
			card.put(0x9F79, bcd(number(balance) - amount, balance.length));
			put(0x9F79, card.get(0x9F79));
			put(0x9F27, new byte[] { 0x40 });
			return 15;
		}
		arqc();
		return 13;
	}

	private static int process(emv_opt opt) {
		long amount = number(data.get(0x9F02));
		boolean overFloorLimit = amount > new BigInteger(1, chosenAid._floorlimit).longValue();
		byte[] tvr = new byte[5];
		if (overFloorLimit) {
			tvr[3] |= (byte) 0x80;
		}
		put(0x95, tvr);
		put(0x9B, new byte[] { (byte) 0xE8, 0x00 });
		byte[] expiry = data.get(0x5F24);
		String today = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
		if (expiry != null && BytesUtils.bytesToHex(expiry).compareTo(today) < 0) {
			return fail(2, -1531);
		}
		if (opt._force_online_enable != 1 && !overFloorLimit) {
			put(0x9F27, new byte[] { 0x40 });
			return 1;
		}
		int pin = oper.emv_get_pinentry(3, new byte[16]);
		if (pin == -1) {
			return fail(-1, -13);
		}
		if (pin == -3) {
			return fail(-7, -7);
		}
		arqc();
		awaitingCompletion = true;
		return 3;
	}

	/** Counts the card's ATC up and makes the ARQC (9F27 80, 9F26) over 9F02, 9F37 and 9F36. */
	private static void arqc() {
		byte[] cardAtc = card.get(0x9F36);
		int atc = cardAtc == null ? 1 : new BigInteger(1, cardAtc).intValue() + 1;
		card.put(0x9F36, new byte[] { (byte) (atc >> 8), (byte) atc });
		put(0x9F36, card.get(0x9F36));
		put(0x9F27, new byte[] { (byte) 0x80 });
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			for (int tag : new int[] { 0x9F02, 0x9F37, 0x9F36 }) {
				if (data.containsKey(tag)) {
					sha1.update(data.get(tag));
				}
			}
			put(0x9F26, Arrays.copyOf(sha1.digest(), 8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Online result 6 (approved) gives 1, and runs the issuer script that field 55 holds. */
	private static int complete(emv_opt opt) {
		awaitingCompletion = false;
		if (opt._online_result != 6) {
			return 2;
		}
		put(0x9F27, new byte[] { 0x40 });
		EmvTLV[] field55 = TLVUtils.getTLVList(Arrays.copyOf(opt._field55, opt._field55_len));
		byte[] script = TLVUtils.getValueFromTLVlist(0x71, field55);
		if (script == null) {
			script = TLVUtils.getValueFromTLVlist(0x72, field55);
		}
		if (script != null) {
			byte[] id = TLVUtils.getValueFromTLVlist(0x9F18, TLVUtils.getTLVList(script));
			byte[] result = new byte[5];
			result[0] = 0x20;
			if (id != null) {
				System.arraycopy(id, 0, result, 1, Math.min(id.length, 4));
			}
			put(0x9B, new byte[] { (byte) 0xEC, 0x00 });
			put(0xDF31, result);
		}
		return 1;
	}

	private static int log(List<byte[]> records, int formatTag, int index, byte[] buf, int len) {
		if (card.isEmpty() || ShadowPublicLibJNIService.cardIn() == 0) {
			return -1;
		}
		if (index == -2) {
			return records.size();
		}
		if (index == 0 && card.containsKey(formatTag)) {
			TLVUtils.PackTLV format = TLVUtils.newPackTLV();
			format.append(formatTag, card.get(formatTag));
			return copyOut(format.pack(), buf, len);
		}
		if (index < 1 || index > records.size()) {
			return 0;
		}
		return copyOut(records.get(index - 1), buf, len);
	}

	private static void put(int tag, byte[] value) {
		data.put(tag, value.clone());
		produced.add(tag);
	}

	private static int fail(int result, int code) {
		errorCode = code;
		return result;
	}

	private static int copyOut(byte[] value, byte[] buf, int len) {
		int n = Math.min(value.length, len);
		System.arraycopy(value, 0, buf, 0, n);
		return n;
	}

	private static byte[] bcd(long value, int bytes) {
		return BytesUtils.hexStringToBytes(String.format("%0" + (2 * bytes) + "d", value));
	}

	private static long number(byte[] bcd) {
		return bcd == null ? 0 : Long.parseLong(BytesUtils.bytesToHex(bcd));
	}

	private static boolean sameAid(emvparam a, emvparam b) {
		return Arrays.equals(Arrays.copyOf(a._aid, a._aid_len), Arrays.copyOf(b._aid, b._aid_len));
	}

	/** Copies every field, arrays as copies, so that no caller's object is kept. */
	private static <T> T copy(T from, T to) {
		try {
			for (Field f : from.getClass().getFields()) {
				Object value = f.get(from);
				f.set(to, value instanceof byte[] ? ((byte[]) value).clone() : value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return to;
	}
}
