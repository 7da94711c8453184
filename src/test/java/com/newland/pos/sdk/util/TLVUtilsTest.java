/*
 * Parses BER-TLV with multi-byte tags and long-form lengths, reads tag-length lists such as a
 * PDOL, and packs TLVs in the order they are appended.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.newland.pos.sdk.emv.EmvTLV;

import org.junit.Test;

public class TLVUtilsTest {

	@Test
	public void parsesLongTagsAndLongLengths() {
		String twoHundred = "AB".repeat(200);
		// 9F8102 is one three-byte tag because 81 has its top bit set. 81C8 is a long-form length
		// of 200, and 820003 a two-byte length of 3.
		EmvTLV[] list = TLVUtils.getTLVList(BytesUtils.hexToBytes(
				"9F810201AA" + "DF2181C8" + twoHundred + "70820003010203" + "5A0162"));
		assertEquals(4, list.length);
		assertEquals(0x9F8102, list[0].getTag());
		assertEquals(0xDF21, list[1].getTag());
		assertEquals(200, list[1].getLen());
		assertEquals(twoHundred, BytesUtils.bytesToHex(list[1].getValue()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, TLVUtils.getValueFromTLVlist(0x70, list));
		assertArrayEquals(new byte[] { 0x62 }, TLVUtils.getValueFromTLVlist(0x5A, list));
		assertNull(TLVUtils.getValueFromTLVlist(0x9F02, list));
	}

	@Test
	public void readsTagAndLengthListsAndPacksInOrder() {
		// A tag-length list carries no values, so each entry's value is null.
		EmvTLV[] pdol = TLVUtils.getTLList(BytesUtils.hexToBytes("9F66049F7A019F0206"));
		assertEquals(3, pdol.length);
		assertEquals(0x9F7A, pdol[1].getTag());
		assertEquals(6, pdol[2].getLen());
		assertNull(pdol[2].getValue());

		TLVUtils.PackTLV pack = TLVUtils.newPackTLV();
		pack.append(0x9F26, BytesUtils.hexToBytes("1122334455667788"));
		pack.append(0x71, new byte[130]);
		// Order is kept, and a length of 130 takes the long form 81 82 because it is over 127.
		assertEquals("9F26081122334455667788" + "718182" + "00".repeat(130), BytesUtils.bytesToHex(pack.pack()));
	}
}
