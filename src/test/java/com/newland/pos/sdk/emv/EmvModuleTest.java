/*
 * Tests EmvModule against EmvJNIService: terminal configuration, AIDs and CA keys loaded from TLV
 * strings in EmvTestData, merchant and terminal IDs, and kernel data read back and packed into
 * field 55. setUpKernel gives each test a fresh kernel directory under the temporary folder and
 * loads the default parameters. terminalConfig reads the terminal's emvparam back through
 * jniemvOperAID, so tests can check what the setters stored.
 */
package com.newland.pos.sdk.emv;

import static com.newland.pos.sdk.emv.EmvTestData.CAPK;
import static com.newland.pos.sdk.emv.EmvTestData.CUP_AID;
import static com.newland.pos.sdk.emv.EmvTestData.aid;
import static com.newland.pos.sdk.util.BytesUtils.bytesToHex;
import static com.newland.pos.sdk.util.BytesUtils.hexToBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.emvparam;
import com.newland.pos.sdk.WithTerminal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class EmvModuleTest extends WithTerminal {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final EmvModule module = new EmvModule();

	/**
	 * Runs before each test with no UI listener.
	 */
	@Before
	public void setUpKernel() {
		module.initEmvEnv(null, new File(folder.getRoot(), "emv").getPath());
		module.initEmvParams();
	}

	/**
	 * Builds a new emvparam on each call, so every check reads the kernel's current values.
	 */
	private static emvparam terminalConfig() {
		emvparam config = new emvparam();
		new EmvJNIService().jniemvOperAID(config, 32);
		return config;
	}

	@Test
	public void setsTheTerminalUp() throws Exception {
		assertTrue(new File(folder.getRoot(), "emv").isDirectory());
		assertNotNull(module.getEmvOperator());
		// These are the defaults left by initEmvParams.
		assertEquals("123456789012345", new String(terminalConfig()._merchant_id));
		assertEquals("12345678", new String(terminalConfig()._terminal_id));
		assertEquals("E0E9C8", bytesToHex(terminalConfig()._cap));

		// The AID's TLV string is parsed into an emvparam, whose fields are checked one by one
		// below.
		assertTrue(module.setAID(CUP_AID, true));
		emvparam aid = module.getAIDList().get(0);
		assertEquals("A000000333010101", bytesToHex(aid._aid, aid._aid_len));
		assertEquals("0020", bytesToHex(aid._app_ver));
		assertEquals("D84000A800D84004F8000010000000", bytesToHex(aid._tac_default) + bytesToHex(aid._tac_online)
				+ bytesToHex(aid._tac_denial));
		assertEquals("0000138800000000", bytesToHex(aid._floorlimit) + bytesToHex(aid._threshold_value));
		assertEquals(99, aid._max_target_percent);
		assertEquals(20, aid._target_percent);
		assertEquals("9F3704", bytesToHex(aid._default_ddol, aid._default_ddol_len));
		assertEquals(1, aid._app_sel_indicator);
		// 0x0F comes with all four limits present; anAidNeedsItsRequiredTags shows it falls to 0
		// when the string is cut before tag 9F7B.
		assertEquals(0x0F, aid._limit_exist);
		// The four limits, each 6 bytes, are concatenated in this order.
		assertEquals("000000100000000000200000000000300000000000400000", bytesToHex(aid._ec_limit)
				+ bytesToHex(aid._cl_offline_limit) + bytesToHex(aid._cl_limit) + bytesToHex(aid._cvm_limit));
		assertEquals("12345678", new String(aid._terminal_id));

		assertTrue(module.setCAPK(CAPK));
		capk key = module.getCAPKList().get(0);
		assertEquals("A000000333", bytesToHex(key._rid));
		assertEquals((byte) 0x80, key._index);
		assertEquals("20291231", bytesToHex(key._expired_date));
		assertEquals("C696034213D7D8546984579D1D0F0EA5", bytesToHex(key.pk_modulus, key.pk_mod_len));
		assertEquals("000003", bytesToHex(key.pk_exponent));
		assertEquals("0123456789ABCDEF0123456789ABCDEF01234567", bytesToHex(key._hashvalue));

		// The setters write into the same terminal configuration that terminalConfig reads.
		assertTrue(module.emvSetMerchantId("898310048990001"));
		assertTrue(module.emvSetTerminalId("10000001"));
		assertTrue(module.emvSetMerchantName("测试商户"));
		assertTrue(module.emvSetSupportEc(false));
		emvparam config = terminalConfig();
		assertEquals("898310048990001", new String(config._merchant_id));
		assertEquals("10000001", new String(config._terminal_id));
		// The four Chinese characters take 8 GBK bytes, hence the range 0 to 8.
		assertEquals("测试商户", new String(config._merchant_name, 0, 8, "GBK"));
		assertEquals(0, config._ec_indicator);

		assertTrue(module.SyncAIDFile());
		assertTrue(module.SyncCAPKFile());
		module.buildAIDList();
		assertNotNull(module.getEmvVersion());
		// With the extra true argument, the environment is rebuilt in a second directory.
		module.initEmvEnv(null, new File(folder.getRoot(), "rpc").getPath(), true);
		assertTrue(new File(folder.getRoot(), "rpc").isDirectory());
		assertEquals(-2, module.getEmvOperator().emv_get_pinentry(3, new byte[8]));
		// Clearing leaves both lists empty.
		assertTrue(module.clearAllAID());
		assertTrue(module.clearAllCAPK());
		assertTrue(module.getAIDList().isEmpty());
		assertTrue(module.getCAPKList().isEmpty());
	}

	@Test
	public void theAidsPrefixDecidesItsStatusAndEc() throws Exception {
		// Each AID prefix gives its own _status; with true, only the last row gets _ec_indicator
		// 1.
		String[][] cases = { { "A0000000031010", "4" }, { "A0000000041010", "32" }, { "A0000000651010", "16" },
				{ "A0000000251010", "8" }, { "A000000333010101", "2" } };
		for (String[] c : cases) {
			assertTrue(module.setAID(aid(c[0]), true));
		}
		for (int i = 0; i < cases.length; i++) {
			emvparam aid = module.getAIDList().get(i);
			assertEquals(Integer.parseInt(cases[i][1]), aid._status);
			assertEquals(i == 4 ? 1 : 0, aid._ec_indicator);
		}
		// Setting the same AID again replaces its entry rather than adding one, so the count stays
		// at 5 and the EC flag becomes 0.
		assertTrue(module.setAID(CUP_AID, false));
		assertEquals(5, module.getAIDList().size());
		assertEquals(0, module.getAIDList().get(4)._ec_indicator);
	}

	@Test
	public void anAidNeedsItsRequiredTags() throws Exception {
		// This removes the DF11 entry, whose value D84000A800 was read as _tac_default above;
		// without it, setAID returns false.
		assertFalse(module.setAID(CUP_AID.replace("DF1105D84000A800", ""), true));
		// Cutting at 22 characters starts parsing in the middle of an element, which throws and
		// stores nothing.
		assertThrows(Exception.class, () -> module.setAID(CUP_AID.substring(22), true));
		assertTrue(module.getAIDList().isEmpty());
		// Everything from 9F7B onward is dropped, so the AID is accepted with _limit_exist 0.
		String noLimits = CUP_AID.substring(0, CUP_AID.indexOf("9F7B"));
		assertTrue(module.setAID(noLimits, true));
		assertEquals(0, module.getAIDList().get(0)._limit_exist);
	}

	@Test
	public void caKeyExpiryComesInThreeForms() {
		// DF05 is given as 4 bytes here, then as 3 bytes with index 81, while the original is 8
		// bytes. A 2-byte form with index 82 is refused, leaving keys 80 and 81, both stored as
		// 20291231.
		assertTrue(module.setCAPK(CAPK.replace("DF05083230323931323331", "DF050420291231")));
		assertTrue(module.setCAPK(CAPK.replace("9F220180DF05083230323931323331", "9F043C03C9F053B6E519")));
		assertFalse(module.setCAPK(CAPK.replace("9F220180DF05083230323931323331", "9F2C755AA702E6053E")));
		assertEquals(2, module.getCAPKList().size());
		for (capk key : module.getCAPKList()) {
			assertEquals("20291231", bytesToHex(key._expired_date));
		}
	}

	@Test
	public void merchantAndTerminalIdsNeedTheirLength() throws Exception {
		// A 14-digit merchant ID and a 7-digit terminal ID are refused; longer ones are accepted
		// and cut to 15 and 8 characters.
		assertFalse(module.emvSetMerchantId("12345678901234"));
		assertFalse(module.emvSetTerminalId("1234567"));
		assertTrue(module.emvSetMerchantId("898310048990001XYZ"));
		assertTrue(module.emvSetTerminalId("10000001XYZ"));
		// The twelve characters take 24 GBK bytes, but only ten characters (20 bytes) come back,
		// which matches the field's full length since no trim is needed.
		assertTrue(module.emvSetMerchantName("一二三四五六七八九十一二"));
		emvparam config = terminalConfig();
		assertEquals("898310048990001", new String(config._merchant_id));
		assertEquals("10000001", new String(config._terminal_id));
		assertEquals("一二三四五六七八九十", new String(config._merchant_name, "GBK"));
		assertTrue(module.emvSetMerchantName("华联超市"));
		// The trim removes the filler left after a shorter name in that fixed field.
		assertEquals("华联超市", new String(terminalConfig()._merchant_name, "GBK").trim());
	}

	@Test
	public void readsAndPacksTheKernelsData() {
		module.setEmvData(0x9F26, hexToBytes("1122334455667788"));
		module.setEmvData(0x9F27, hexToBytes("80"));
		module.setEmvData(0x95, hexToBytes("0000008000"));
		module.setEmvData(0x9F36, hexToBytes("0011"));
		module.setEmvData(0xDF31, hexToBytes("2000000001"));
		assertArrayEquals(hexToBytes("0011"), module.getEmvData(0x9F36));
		assertEquals("0000008000", module.getEmvDataStr(0x95));
		// A tag that was never set reads as null through both getters.
		assertNull(module.getEmvDataStr(0x9F10));
		assertNull(module.getEmvData(0x9F10));
		byte[] buf = new byte[64];
		// The missing 9F10 is skipped: 9F36 02 0011 is 5 bytes and 9F27 01 80 is 4, giving 9.
		assertEquals(9, module.FetchData(new int[] { 0x9F36, 0x9F10, 0x9F27 }, 3, buf, buf.length));
		assertEquals("9F360200119F270180", bytesToHex(buf, 9));

		String cid = "9F270180", atc = "9F36020011", tvr = "95050000008000";
		String arqc = "9F26081122334455667788", script = "DF31052000000001";
		// With false, the cryptogram 9F26 comes last; with true, it is left out.
		assertEquals(cid + atc + tvr + arqc, module.packField55(false));
		assertEquals(cid + atc + tvr, module.packField55(true));
		// The reversal field starts with the TVR and carries DF31; true adds the ATC.
		assertEquals(tvr + atc + script, module.packReversalField55(true));
		assertEquals(tvr + script, module.packReversalField55(false));
		// The script field has the TVR, the cryptogram, the ATC and then DF31.
		assertEquals(tvr + arqc + atc + script, module.packScriptField55());
		assertEquals(arqc, module.getArqc());

		// After setRpc(true), the value set for 9F10 can be read back, and startEmv returns -3.
		module.setRpc(true);
		module.setEmvData(0x9F10, hexToBytes("07010103A0A000"));
		assertEquals("07010103A0A000", module.getEmvDataStr(0x9F10));
		assertEquals(-3, module.startEmv(new emv_opt()));
		assertEquals(-3, module.emvGetErrorCode());
		// EmvErrorCodeHelper turns the code -3 into this text.
		assertEquals("IC卡无法上电", EmvErrorCodeHelper.getEmvErrorCode(module.emvGetErrorCode()));
	}
}
