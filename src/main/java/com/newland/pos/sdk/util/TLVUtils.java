package com.newland.pos.sdk.util;

import com.newland.pos.sdk.emv.EmvTLV;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV解析与组包工具类
 */
public class TLVUtils {

	/**
	 * 解析TLV串
	 * @param data BER-TLV数据
	 * @return 数据元列表
	 */
	public static EmvTLV[] getTLVList(byte[] data) {
		return parse(data, true);
	}

	/**
	 * 解析只有标签和长度的列表，如PDOL(9F38)、日志格式(9F4F)
	 * @param data 标签长度列表
	 * @return 数据元列表，值为null
	 */
	public static EmvTLV[] getTLList(byte[] data) {
		return parse(data, false);
	}

	private static EmvTLV[] parse(byte[] data, boolean withValue) {
		List<EmvTLV> list = new ArrayList<>();
		int pos = 0;
		while (pos < data.length) {
			// A first byte with the low five bits all set runs on to the next bytes, and each of
			// those runs on while its bit 8 is set: 9F 02 is one tag, 5F 2A another.
			int tag = data[pos++] & 0xFF;
			if ((tag & 0x1F) == 0x1F) {
				int b;
				do {
					if (pos >= data.length) {
						return list.toArray(new EmvTLV[0]);
					}
					b = data[pos++] & 0xFF;
					tag = (tag << 8) | b;
				} while ((b & 0x80) != 0);
			}
			if (pos >= data.length) {
				break;
			}
			// Short form below 0x80; 0x81 and 0x82 give the length in the next one or two bytes.
			int len = data[pos++] & 0xFF;
			if (len > 0x80) {
				int count = len & 0x7F;
				if (pos + count > data.length) {
					break;
				}
				len = 0;
				for (int i = 0; i < count; i++) {
					len = (len << 8) | (data[pos++] & 0xFF);
				}
			}
			byte[] value = null;
			if (withValue) {
				if (pos + len > data.length) {
					break;
				}
				value = new byte[len];
				System.arraycopy(data, pos, value, 0, len);
				pos += len;
			}
			list.add(new EmvTLV(tag, len, value));
		}
		return list.toArray(new EmvTLV[0]);
	}

	/**
	 * 从数据元列表中取标签的值
	 * @return 值，不存在时返回null
	 */
	public static byte[] getValueFromTLVlist(int tag, EmvTLV[] list) {
		for (EmvTLV tlv : list) {
			if (tlv.getTag() == tag) {
				return tlv.getValue();
			}
		}
		return null;
	}

	public static PackTLV newPackTLV() {
		return new PackTLV();
	}

	/**
	 * TLV组包，按append的顺序输出
	 */
	public static class PackTLV {
		private ByteArrayOutputStream out = new ByteArrayOutputStream();

		public void append(int tag, byte[] value) {
			for (int shift = 24; shift > 0; shift -= 8) {
				if ((tag >> shift) != 0) {
					out.write(tag >> shift);
				}
			}
			out.write(tag);
			if (value.length > 0xFF) {
				out.write(0x82);
				out.write(value.length >> 8);
			} else if (value.length >= 0x80) {
				out.write(0x81);
			}
			out.write(value.length);
			out.write(value, 0, value.length);
		}

		public byte[] pack() {
			return out.toByteArray();
		}
	}
}
