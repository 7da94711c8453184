/*
 * Loads a main key and work keys into the shared SecurityModule and checks its ciphers, MAC and
 * software DES and 3DES against fixed values. loadKeys is public so that other tests can load the
 * same keys. Work keys go in encrypted under main key 1 with a check value, and each cipher picks
 * the work key of the type it is given.
 */
package com.newland.pos.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.newland.pos.sdk.WithTerminal;

import org.junit.Test;

public class SecurityModuleTest extends WithTerminal {
	/**
	 * Double-length keys, 32 hex digits each.
	 */
	public static final String MAIN_KEY = "11111111111111112222222222222222";
	public static final String WORK_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String DATA = "4E6F772069732074";
	/** DATA under DES with WORK_KEY's first half, and under 3DES with the whole key (openssl). */
	private static final String DES = "3FA40E8A984D4815";
	private static final String DES3 = "D80A0D8B2BAE5E4E";
	private final SecurityModule security = SecurityModule.getInstance();

	/** Loads main key 1 and, encrypted under it with its check value, WORK_KEY as this type. */
	public static void loadKeys(int type) throws Exception {
		SecurityModule security = SecurityModule.getInstance();
		assertEquals(0, security.loadMainKey(1, MAIN_KEY));
		security.setCurrentMainKeyIndex(1);
		// The check value is the first four bytes of the work key's 3DES encryption of a zero
		// block; the work key itself travels encrypted under the main key.
		String check = security.softdes3(WORK_KEY, "0000000000000000").substring(0, 8);
		security.loadWorkKey(type, security.softdes3(MAIN_KEY, WORK_KEY), check);
	}

	@Test
	public void loadsKeysAndClearsThem() throws Exception {
		loadKeys(SecurityModule.TDK);
		// The test expects the work keys at indexes 5 to 8 (MAC, PIN, TDK, data) under main key 1.
		assertEquals(1, security.getCurrentMainKeyIndex());
		assertEquals(5, security.getMACIndex());
		assertEquals(6, security.getPINIndex());
		assertEquals(7, security.getTDKIndex());
		assertEquals(8, security.getDataIndex());
		assertEquals(DES3, security.des3(SecurityModule.TDK, DATA));
		security.clearKey();
		// After clearKey the cipher returns null rather than throwing.
		assertNull(security.des3(SecurityModule.TDK, DATA));
	}

	@Test
	public void refusesAWrongCheckValueKeyLengthOrType() {
		// A ten-digit main key is refused with -1.
		assertEquals(-1, security.loadMainKey(2, "1122334455"));
		assertEquals(0, security.loadMainKey(1, MAIN_KEY));
		security.setCurrentMainKeyIndex(1);
		// A check value that does not match the key throws. 7 is an index here, not a type
		// constant, so both loadWorkKey and des refuse it with IllegalArgumentException.
		assertThrows(Exception.class, () -> security.loadWorkKey(SecurityModule.TDK, WORK_KEY, "00000000"));
		assertThrows(IllegalArgumentException.class, () -> security.loadWorkKey(7, WORK_KEY, null));
		assertThrows(IllegalArgumentException.class, () -> security.des(7, DATA));
	}

	@Test
	public void terminalCiphersUseTheWorkKeyOfTheirType() throws Exception {
		loadKeys(SecurityModule.DATA);
		// Single DES with a data key uses WORK_KEY's first eight bytes, so it matches softdes
		// under 0123456789ABCDEF.
		assertEquals(DES, security.des(SecurityModule.DATA, DATA));
		assertEquals(DATA, security.undes(SecurityModule.DATA, DES));
		assertEquals(DES3, security.des3(SecurityModule.DATA, DATA));
		assertEquals(DATA, security.undes3(SecurityModule.DATA, DES3));
		// No PIN work key: each cipher fails with null.
		assertNull(security.des(SecurityModule.PIN, DATA));
		assertNull(security.undes(SecurityModule.PIN, DES));
		assertNull(security.des3(SecurityModule.PIN, DATA));
		assertNull(security.undes3(SecurityModule.PIN, DES3));
	}

	@Test
	public void calculatesAnX99Mac() throws Exception {
		// X9.9 is a single-DES CBC-MAC under the MAC key's first half. The 28 data bytes are
		// padded with zeros to 32, and all eight bytes of the last block are kept.
		loadKeys(SecurityModule.MAC);
		// FIPS 113's example: "7654321 Now is the time for " under 0123456789ABCDEF.
		assertEquals("F1D30F6849312CA4", security.calcMac(SecurityModule.MAC_TYPE_X99,
				"37363534333231204E6F77206973207468652074696D6520666F7220"));
		security.clearKey();
		assertNull(security.calcMac(SecurityModule.MAC_TYPE_X99, DATA));
	}

	@Test
	public void softwareCiphersOnKnownValues() throws Exception {
		assertEquals(DES, security.softdes("0123456789ABCDEF", DATA));
		assertEquals(DATA, security.softundes("0123456789ABCDEF", DES));
		assertEquals(DES3, security.softdes3(WORK_KEY, DATA));
		assertEquals(DATA, security.softundes3(WORK_KEY, DES3));
		// softdes refuses a double-length key and softundes3 a single-length one.
		assertThrows(IllegalArgumentException.class, () -> security.softdes(WORK_KEY, DATA));
		assertThrows(IllegalArgumentException.class, () -> security.softundes3("0123456789ABCDEF", DES3));
	}
}
