package com.newland.pos.sdk.emv;

/**
 * EMV数据元：标签、长度、值
 */
public class EmvTLV {
	private int tag;
	private int len;
	private byte[] value;

	/**
	 * @param tag 标签，如0x9F02
	 * @param len 长度
	 * @param value 值，只有标签和长度时为null
	 */
	public EmvTLV(int tag, int len, byte[] value) {
		this.tag = tag;
		this.len = len;
		this.value = value;
	}

	public int getTag() {
		return tag;
	}

	public int getLen() {
		return len;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}
}
