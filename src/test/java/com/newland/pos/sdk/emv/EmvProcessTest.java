/*
 * Drives EmvProcess through whole card transactions: initEmvApp selects the application and reads
 * the card, processApp decides between offline approval and going online (asking for a PIN), and
 * completeApp applies the host's answer. EmvProcess is bound to an EmvModule and to the recording
 * Screens. The EMV kernel it calls is loaded by EmvJNIService.setCard with CARD and its
 * transaction and load logs. A test inserts or taps the card through ShadowPublicLibJNIService
 * before the calls that need it. It then checks the beans, the kernel's data objects read back by
 * tag, and the screens that Screens recorded in order.
 */
package com.newland.pos.sdk.emv;

import static com.newland.pos.sdk.common.TransConst.StepResult.FAIL;
import static com.newland.pos.sdk.common.TransConst.StepResult.TIME_OUT;
import static com.newland.pos.sdk.emv.EmvTestData.CAPK;
import static com.newland.pos.sdk.emv.EmvTestData.CARD;
import static com.newland.pos.sdk.emv.EmvTestData.CUP_AID;
import static com.newland.pos.sdk.emv.EmvTestData.LOADS;
import static com.newland.pos.sdk.emv.EmvTestData.TRANSACTIONS;
import static com.newland.pos.sdk.emv.EmvTestData.aid;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.insertCard;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.removeCard;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.tapCard;
import static com.newland.pos.sdk.util.BytesUtils.hexToBytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.emv_opt;
import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.bean.EcLoadBean;
import com.newland.pos.sdk.bean.EmvBean;
import com.newland.pos.sdk.bean.PbocDetailBean;
import com.newland.pos.sdk.card.CardModule;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.TLVUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class EmvProcessTest extends WithTerminal {
	/**
	 * TemporaryFolder gives every test an empty directory of its own for initEmvEnv's emv path.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Screens screens = new Screens();
	private final EmvProcess process = new EmvProcess();
	/**
	 * Not final: kernelResultsMapToTheFlowsResults swaps in a module whose startEmv always fails,
	 * and data() must then read from that module.
	 */
	private EmvModule module = new EmvModule();

	@Before
	public void setUpTerminal() throws Exception {
		// The kernel keeps its card in static state, so setCard here gives every test CARD and
		// both logs afresh, undoing balance and counter changes made by the previous test.
		setUp(module, CUP_AID);
		EmvJNIService.setCard(CARD, TRANSACTIONS, LOADS);
	}

	/**
	 * Loads the environment, default parameters, each given AID and the CAPK into the module, then
	 * binds process to it last; tests call it again to load other AIDs or a different module.
	 */
	private void setUp(EmvModule module, String... aids) throws Exception {
		module.initEmvEnv(screens, new File(folder.getRoot(), "emv").getPath());
		module.initEmvParams();
		for (String aid : aids) {
			module.setAID(aid, true);
		}
		module.setCAPK(CAPK);
		process.init(module, screens);
	}

	/**
	 * attr and mode are EmvProcess's transaction codes as the tests use them (attr 2 with an
	 * inserted card; 5, 6 and 7 with a tapped one). A null amount leaves none: initEmvApp then
	 * asks Screens for one, but simpleProcess does not.
	 */
	private static EmvBean bean(int attr, int mode, Long amount) {
		EmvBean bean = new EmvBean();
		bean.setTransName("消费");
		bean.setTransAttr(attr);
		bean.setTransMode(mode);
		bean.setAmount(amount);
		return bean;
	}

	/**
	 * Reads a kernel data object as hex, or null when the kernel holds no value for the tag (as
	 * after the second simpleProcess).
	 */
	private String data(int tag) {
		return module.getEmvDataStr(tag);
	}

	@Test
	public void contactSaleGoesOnlineAndCompletes() {
		insertCard();
		EmvBean sale = bean(2, 100, 10000L);
		assertEquals(0, process.initEmvApp(sale));
		// PAN, track 2, card sequence number and expiry all come from CARD; the expiry comes back
		// as year and month only.
		assertEquals("6222021234567890123", sale.getPan());
		assertEquals("6222021234567890123D25122011234567890", sale.getTrackData2());
		assertEquals("001", sale.getCardSerialNo());
		assertEquals("3012", sale.getExpDate());
		// Screens.serial starts at 41. Reading the card counts it up once to 42 (the kernel calls
		// inc_tsc), and the kernel stores it in 9F41 as four BCD bytes, so 42 becomes 00000042.
		assertEquals(42, screens.serial);
		assertEquals("00000042", data(0x9F41));

		// 10000 lies over the CUP_AID floor limit, so the kernel asks for the online PIN and makes
		// an ARQC instead of approving offline; processApp reports this as 0.
		assertEquals(0, process.processApp(sale));
		assertEquals(Arrays.asList("pin 请输入联机密码:"), screens.shown);
		assertTrue(process.checkInputPin());
		assertEquals("0123456789ABCDEF", sale.getPinBlock());
		// Screens answers with this PIN block, and no log line may contain it.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse(log.msg, log.msg.contains("0123456789ABCDEF"));
		}
		// 9F27 80 marks an ARQC. 9F36 is the card's transaction counter, counted up by one from
		// CARD's 0011 when the cryptogram was made.
		EmvTLV[] field55 = TLVUtils.getTLVList(hexToBytes(module.packField55(false)));
		assertEquals("80", BytesUtils.bytesToHex(TLVUtils.getValueFromTLVlist(0x9F27, field55)));
		assertEquals("0012", BytesUtils.bytesToHex(TLVUtils.getValueFromTLVlist(0x9F36, field55)));
		// getArqc's text has six hex digits ahead of the eight-byte 9F26 value that field 55
		// carries.
		assertEquals(module.getArqc().substring(6), BytesUtils.bytesToHex(TLVUtils.getValueFromTLVlist(0x9F26, field55)));
		assertEquals("A000000333010101", BytesUtils.bytesToHex(TLVUtils.getValueFromTLVlist(0x84, field55)));

		sale.setResponseCode("00");
		// The host answer: tag 91 with ten bytes of issuer authentication data, then issuer script
		// template 72 of fourteen bytes. The template holds script identifier 9F18 11223344 and
		// one issuer script command, tag 86.
		sale.setIsoField55("910A1122334455667788303072" + "0E" + "9F180411223344" + "860580DA000000");
		// Response 00 approves: the kernel turns the cryptogram into a TC, runs the script and
		// marks it in the TSI, which isTSIComleted reports.
		assertEquals(0, process.completeApp(sale, true));
		assertTrue(sale.isTSIComleted());
		// DF31, the script result, is 20 followed by the four bytes of the script identifier from
		// 9F18.
		assertEquals("2011223344", data(0xDF31));
	}

	@Test
	public void floorLimitExpiryAndTheIssuerDecide() {
		insertCard();
		EmvBean small = bean(2, 112, 1000L);
		assertEquals(0, process.initEmvApp(small));
		// 1000 stays under the floor limit, so the kernel approves offline (1) with a clear TVR
		// and no PIN screen.
		assertEquals(1, process.processApp(small));
		assertEquals("0000000000", data(0x95));
		assertTrue(screens.shown.isEmpty());

		EmvBean large = bean(2, 112, 10000L);
		assertEquals(0, process.initEmvApp(large));
		assertEquals(0, process.processApp(large));
		// TVR byte 4 bit 8 (transaction exceeds floor limit) is what sends 10000 online.
		assertEquals("0000008000", data(0x95));
		large.setResponseCode("05");
		// Response 05 declines: completeApp gives 2, and no script runs, so isTSIComleted stays
		// false.
		assertEquals(2, process.completeApp(large, true));
		assertFalse(large.isTSIComleted());

		// Replaces 5F24 in CARD with an expiry that the kernel finds earlier than today (it
		// compares yyMMdd text), and drops both logs.
		EmvJNIService.setCard(CARD.replace("5F2403301231", "5F2403241231"), null, null);
		EmvBean expired = bean(2, 112, 1000L);
		assertEquals(0, process.initEmvApp(expired));
		// An expired card is declined in processApp (2) even under the floor limit, and the
		// kernel's error code becomes the 卡片已过期 toast.
		assertEquals(2, process.processApp(expired));
		assertEquals("toast 交易拒绝 :卡片已过期", screens.shown.get(screens.shown.size() - 1));
	}

	@Test
	public void showsTheScreensThatTheTransactionNeeds() throws Exception {
		insertCard();
		// Both AIDs match the card's 4F, the shorter one as a prefix, so the kernel offers two
		// candidates, both named by the card's label.
		setUp(module, aid("A000000333"), CUP_AID);
		// Menus answer with item 1, the second candidate, which 9F06 shows is the full CUP_AID.
		screens.choice = 1;
		// With no amount, initEmvApp asks Screens, which answers 2000. 2000 is under the floor
		// limit, so processApp approves offline (1).
		EmvBean noAmount = bean(2, 112, null);
		// With setDispTvrTsi(true) the flow shows TVR and TSI as spaced hex in a tip after
		// processing.
		process.setDispTvrTsi(true);
		assertEquals(0, process.initEmvApp(noAmount));
		assertEquals(Arrays.asList("menu 请选择应用 [PBOC DEBIT, PBOC DEBIT]", "amount"), screens.shown);
		assertEquals("A000000333010101", data(0x9F06));
		assertEquals(1, process.processApp(noAmount));
		assertEquals(2000, (long) noAmount.getAmount());
		assertEquals("tip TVR: 00 00 00 00 00\r\nTSI: E8 00", screens.shown.get(2));

		screens.shown.clear();
		process.setDispTvrTsi(false);
		// Loads a non-CUP AID and a card carrying it, so only one loaded AID matches; the menu
		// still appears with that one item.
		setUp(module, aid("A0000000031010"));
		EmvJNIService.setCard(CARD.replace("4F08A000000333010101", "4F07A0000000031010"), null, null);
		// With setNoInputPin the online sale shows no PIN screen, so only the menu is recorded and
		// checkInputPin is false.
		module.setNoInputPin(true);
		assertEquals(0, process.initEmvApp(bean(2, 100, 10000L)));
		assertEquals(0, process.processApp(bean(2, 100, 10000L)));
		assertEquals(Arrays.asList("menu 请选择应用 [PBOC DEBIT]"), screens.shown);
		assertFalse(process.checkInputPin());
	}

	@Test
	public void kernelResultsMapToTheFlowsResults() throws Exception {
		EmvBean sale = bean(6, 100, 10000L);
		// No card is in, so the kernel cannot power one (error -3); initEmvApp gives -2 with the
		// pre-processing failure toast.
		assertEquals(-2, process.initEmvApp(sale));
		assertEquals("toast 预处理失败:IC卡无法上电", screens.shown.get(0));

		insertCard();
		// TIME_OUT makes the PIN callback give -3, which the kernel turns into -7 (transaction
		// cancelled). In shown, item 0 is the first toast and item 1 the PIN screen.
		screens.pinResult = TIME_OUT;
		sale = bean(2, 100, 10000L);
		assertEquals(0, process.initEmvApp(sale));
		assertEquals(-7, process.processApp(sale));
		assertEquals("toast 交易终止:放弃交易", screens.shown.get(2));

		// FAIL makes the PIN callback give -1, which ends processApp with -1 and the cardholder
		// verification toast; the same bean is started again.
		screens.pinResult = FAIL;
		assertEquals(0, process.initEmvApp(sale));
		assertEquals(-1, process.processApp(sale));
		assertEquals("toast 交易终止:持卡人认证失败", screens.shown.get(4));

		// A card AID the terminal does not hold leaves no candidate (kernel -6), and initEmvApp
		// gives -2 with a toast that starts with the transaction name.
		EmvJNIService.setCard(CARD.replace("4F08A000000333010101", "4F07A0000000041010"), null, null);
		assertEquals(-2, process.initEmvApp(sale));
		assertEquals("toast 消费\r\n读卡失败\r\n找不到支持的应用", screens.shown.get(5));

		// A module whose startEmv always returns -2 makes both initEmvApp and processApp give -103
		// and ask for the magnetic stripe.
		module = new EmvModule() {
			@Override
			public int startEmv(emv_opt option) {
				return -2;
			}
		};
		setUp(module, CUP_AID);
		assertEquals(-103, process.initEmvApp(sale));
		assertEquals(-103, process.processApp(sale));
		assertEquals("toast 卡片交易错误\r\n请使用磁卡交易", screens.shown.get(screens.shown.size() - 1));
	}

	@Test
	public void refusesAnEcOnlyCardUnlessAllowed() throws Exception {
		insertCard();
		// Loads the AID ending 06 and a card carrying it. initEmvApp refuses a card that
		// checkIsOnlyEC reports as electronic-cash only until the bean allows such cards with
		// setEnableOnlyEc(true).
		module.setAID(aid("A000000333010106"), true);
		EmvJNIService.setCard(CARD.replace("4F08A000000333010101", "4F2E617C48653D49339E"), null, null);
		EmvBean sale = bean(2, 100, 10000L);
		assertEquals(-2, process.initEmvApp(sale));
		assertEquals("toast 该卡为纯电子现金卡\r\n交易拒绝", screens.shown.get(0));
		assertTrue(process.checkIsOnlyEC());
		sale.setEnableOnlyEc(true);
		assertEquals(0, process.initEmvApp(sale));
	}

	@Test
	public void contactlessStandardFlow() {
		tapCard();
		EmvBean sale = bean(6, 100, 10000L);
		assertEquals(0, process.initEmvApp(sale));
		// After a tap the input mode is 98. Once approved online, the kernel's final cryptogram
		// type 9F27 is 40, a TC.
		assertEquals("98", sale.getInputMode());
		assertEquals("6222021234567890123", sale.getPan());
		assertEquals(0, process.processApp(sale));
		sale.setResponseCode("00");
		assertEquals(0, process.completeApp(sale, true));
		assertEquals("40", data(0x9F27));

		// With mode 109 the PIN screen is handed the same 26600, and the bean keeps it.
		EmvBean other = bean(6, 109, 26600L);
		assertEquals(0, process.initEmvApp(other));
		assertEquals(0, process.processApp(other));
		assertEquals(26600, screens.pinAmount);
		assertEquals(26600, (long) other.getAmount());
	}

	@Test
	public void quickPaymentIsOfflineWithinTheBalance() {
		tapCard();
		// Quick payment spends the card's balance 9F79: 5000 comes off offline (15), leaving
		// 000000005000, since CARD starts with 10000.
		assertEquals(15, process.initEmvApp(bean(5, 104, 5000L)));
		assertEquals("000000005000", data(0x9F79));
		// 6000 now exceeds the remaining 5000, so the kernel goes online (13) with an ARQC that
		// field 55 carries.
		assertEquals(13, process.initEmvApp(bean(5, 104, 6000L)));
		EmvTLV[] field55 = TLVUtils.getTLVList(hexToBytes(module.packField55(false)));
		assertEquals(module.getArqc().substring(6), BytesUtils.bytesToHex(TLVUtils.getValueFromTLVlist(0x9F26, field55)));
		// Attribute 7 with the tapped card succeeds with input mode 07, but the same call made
		// again is refused with -2.
		EmvBean cad = bean(7, 104, 5000L);
		assertEquals(0, process.initEmvApp(cad));
		assertEquals("07", cad.getInputMode());
		assertEquals("6222021234567890123", cad.getPan());
		assertEquals(-2, process.initEmvApp(bean(7, 104, 5000L)));
	}

	@Test
	public void qPbocAfterATapReadFollowsThePriority() {
		// CardModule first detects the tap. The test waits until onCardSucess sets the flag before
		// qPBOC starts.
		CardBean card = new CardBean();
		card.setInputMode(CardModule.RFCARD);
		card.setAmountContent(3000L);
		boolean[] read = new boolean[1];
		CardModule reader = new CardModule(card, new CardListener() {
			public void onCardComfrim() {
			}

			public void ToastShow(Object directions) {
			}

			public void onCardSucess() {
				read[0] = true;
			}

			public void onCardFail() {
			}

			public void onRefreshDate() {
			}

			public void onCardBack() {
			}

			public void onCardTimeOut() {
			}
		});
		reader.initData();
		tapCard();
		reader.startCheckCard();
		await(() -> read[0]);

		EmvBean offline = bean(5, 104, 3000L);
		// Priority 1 with 3000 takes the offline path (15): the balance drops from 10000 to 7000.
		offline.setqPbocPriority(1);
		assertEquals(15, process.qPbocProcess(offline));
		assertEquals("6222021234567890123", offline.getPan());
		assertEquals("000000007000", data(0x9F79));
		emv_opt option = new emv_opt();
		option._trans_type = 0x0c;
		// A direct rpc contactless start with transaction type 0c and 1000 also pays offline: 7000
		// becomes 6000.
		assertEquals(15, module.startEmvRpcRF(option, 1000L));
		assertEquals("000000006000", data(0x9F79));
		// With no priority set, the same 3000 goes online (13) with input mode 07, though the
		// balance of 6000 would cover it. The online choice therefore comes from what qPbocProcess
		// hands the kernel.
		EmvBean online = bean(5, 104, 3000L);
		assertEquals(13, process.qPbocProcess(online));
		assertEquals("07", online.getInputMode());
		assertEquals(0, module.emvRpcRFSuspend(15));
		assertEquals(0, module.emvRFSuspend(0));
		assertEquals(0, module.emvSuspend(0));
	}

	@Test
	public void simpleProcessReadsTheCard() {
		insertCard();
		EmvBean load = bean(3, 113, 2000L);
		// simpleProcess reads the card, storing 2000 as 9F02 and the card sequence number 01 from
		// 5F34 as 001.
		assertEquals(0, process.simpleProcess(load));
		assertEquals("000000002000", data(0x9F02));
		assertEquals("001", load.getCardSerialNo());
		// With 5F34 gone from CARD the serial falls back to 000. Without an amount, no 9F02 is
		// kept from the previous read, and simpleProcess asks Screens for nothing.
		EmvJNIService.setCard(CARD.replace("5F340101", ""), null, null);
		EmvBean other = bean(3, 109, null);
		assertEquals(0, process.simpleProcess(other));
		assertEquals("6222021234567890123", other.getPan());
		assertEquals("000", other.getCardSerialNo());
		assertNull(data(0x9F02));
		assertTrue(screens.shown.isEmpty());
	}

	@Test
	public void readsTheCardsLogs() {
		insertCard();
		// false reads the contact logs: two transaction records from TRANSACTIONS. Each field
		// comes back as hex text: amounts as twelve digits, dates as yyMMdd, times as HHmmss.
		List<PbocDetailBean> sales = process.emvGetPbocLog(false);
		assertEquals(2, sales.size());
		PbocDetailBean first = sales.get(0);
		assertEquals("00", first.getTradeType());
		assertEquals("000000001000", first.getTradeAmount());
		assertEquals("000000000000", first.getOtherAmount());
		assertEquals("261201", first.getTradeDate());
		assertEquals("103000", first.getTradeTime());
		assertEquals("0156", first.getCurrency());
		assertEquals("0156", first.getCountryCode());
		assertEquals("测试商户", first.getMerchantName().trim());
		assertEquals("0001", first.getTradeCount());
		assertEquals("0344", sales.get(1).getCurrency());

		// The one load record's P1 and P2 name the balance tag 9F79 and carry the balance before
		// and after the load.
		List<EcLoadBean> loads = process.emvGetEcLoadLog(false);
		assertEquals(1, loads.size());
		EcLoadBean load = loads.get(0);
		assertEquals("9F", load.getP1());
		assertEquals("79", load.getP2());
		assertEquals("000000010000", load.getBalanceOld());
		assertEquals("000000020000", load.getBalanceNew());
		assertEquals("261201", load.getTradeDate());
		assertEquals("103000", load.getTradeTime());
		assertEquals("0156", load.getCountryCode());
		assertEquals("测试商户", load.getMerchantName().trim());
		assertEquals("0003", load.getTradeCount());

		tapCard();
		// true reads the same logs after a tap. Once the card is removed the kernel answers -1,
		// and both lists come back empty.
		assertEquals(2, process.emvGetPbocLog(true).size());
		assertEquals(1, process.emvGetEcLoadLog(true).size());
		removeCard();
		assertTrue(process.emvGetPbocLog(true).isEmpty());
		assertTrue(process.emvGetEcLoadLog(true).isEmpty());
	}

	@Test
	public void checksTheCard() {
		// 9F38 is a PDOL: checkIsEC is true when 9F7A is among its tags and false when it is not.
		module.setEmvData(0x9F38, hexToBytes("9F7A019F0206"));
		assertTrue(process.checkIsEC());
		module.setEmvData(0x9F38, hexToBytes("9F0206"));
		assertFalse(process.checkIsEC());
		module.setEmvData(0x4F, hexToBytes("A000000333010101"));
		assertFalse(process.checkIsOnlyEC());
		module.setEmvData(0x9F10, hexToBytes("07010103A00000"));
		assertFalse(process.checkIsPay());
		// 9F06 is each RID followed by 1010; each RID maps to a three-letter organisation, and an
		// unknown RID gives three spaces.
		String[][] orgs = { { "A000000003", "VIS" }, { "A000000004", "MAE" }, { "A000000065", "JCB" },
				{ "A000000025", "AMX" }, { "D156000001", "CUP" }, { "A000000333", "CUP" }, { "B000000333", "CUP" },
				{ "A000000999", "   " } };
		for (String[] org : orgs) {
			module.setEmvData(0x9F06, hexToBytes(org[0] + "1010"));
			assertEquals(org[1], process.getEmvOrgSheet());
		}
		// Trailing F padding is dropped from the PAN in 5A and from track 2 in 57.
		module.setEmvData(0x5A, hexToBytes("6222021234567890123F"));
		assertEquals("6222021234567890123", process.getPanFrom5A());
		module.setEmvData(0x57, hexToBytes("6222021234567890D2512201F"));
		assertEquals("6222021234567890D2512201", process.getTrack2From57());

		// Without a card the kernel's start gives -3, which getEmvErrMsg names as 无法上电.
		assertEquals(-3, module.startEmv(new emv_opt()));
		assertEquals("IC卡无法上电", process.getEmvErrMsg());
		// DispOutICC joins title and message with CRLF; the null middle argument adds nothing.
		process.DispOutICC("消费", null, "请插卡");
		assertEquals(Arrays.asList("toast 消费\r\n请插卡"), screens.shown);
	}

	@Test
	public void answersTheKernelsOtherCallbacks() {
		EmvCoreOperator operator = module.getEmvOperator();
		// Menus pick item 2, so acctype_sel returns account type 3, one above the index; a failed
		// menu makes it -1.
		screens.choice = 2;
		assertEquals(3, operator.acctype_sel());
		// Certificate type 2 shows as passport. Item 0 in shown is the account menu.
		assertEquals(1, operator.cert_confirm((byte) 2, "G12345678".getBytes(), 9));
		assertEquals("tip 类型:护照\r\n证件号:G12345678", screens.shown.get(1));
		screens.confirm = false;
		// lcd_msg shows only the first 6 bytes of the text (three characters here) with yes and no
		// choices; a refused confirmation returns 0.
		assertEquals(0, operator.lcd_msg("提示", BytesUtils.getBytes("请插卡片"), 6, 1, 30));
		assertEquals("tip 请插卡\r\n是(确认)\r\n 否(取消)\r\n", screens.shown.get(2));

		screens.choice = 1;
		// emv_ec_switch asks with a menu: item 1 gives 1 and a failed menu gives -3.
		assertEquals(1, operator.emv_ec_switch());
		screens.choice = -1;
		assertEquals(-3, operator.emv_ec_switch());
		assertEquals(-1, operator.acctype_sel());
		// A set ECSelectMode answers the next switch directly (PATH_EC gives 1, PATH_EMV gives 0),
		// after which the mode reads PATH_SELECT again.
		operator.setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_EC);
		assertEquals(1, operator.emv_ec_switch());
		operator.setEcSelectMode(EmvCoreOperator.ECSelectMode.PATH_EMV);
		assertEquals(0, operator.emv_ec_switch());
		assertEquals(EmvCoreOperator.ECSelectMode.PATH_SELECT, operator.getEcSelectMode());
		assertEquals(-1, operator.iss_ref(new byte[8], 8));

		// Without a card, power-up and the APDU exchange both fail with -1. Once a card is
		// inserted, the exchange returns the two status bytes 9000.
		assertEquals(-1, operator.emv_icc_powerup(null));
		byte[] response = new byte[2];
		assertEquals(-1, operator.emv_icc_rw(0, hexToBytes("00A40400"), 4, response, 2));
		insertCard();
		assertEquals(0, operator.emv_icc_powerup(null));
		assertEquals(2, operator.emv_icc_rw(0, hexToBytes("00A40400"), 4, response, 2));
		assertEquals("9000", BytesUtils.bytesToHex(response));
		assertEquals(0, operator.emv_rf_powerdown(0));
	}

	@Test
	public void pinEntryCodes() {
		EmvCoreOperator operator = module.getEmvOperator();
		byte[] pin = new byte[16];
		// Type 3 is the online PIN: it returns 6 and keeps the block in the operator. Type 1 is
		// offline: it writes the digits into pin, returns their count and clears the block.
		assertEquals(6, operator.emv_get_pinentry(3, pin));
		assertEquals("0123456789ABCDEF", operator.getPinBlock());
		screens.pin = "0000000000000000";
		assertEquals(-2, operator.emv_get_pinentry(3, pin));
		screens.pin = "1234";
		assertEquals(4, operator.emv_get_pinentry(1, pin));
		assertEquals("1234", new String(pin, 0, 4));
		assertEquals("", operator.getPinBlock());
		assertEquals("pin 请输入脱机密码:", screens.shown.get(2));
		screens.pin = "";
		assertEquals(-2, operator.emv_get_pinentry(2, pin));
		screens.pinResult = FAIL;
		assertEquals(-1, operator.emv_get_pinentry(3, pin));
		screens.pinResult = TIME_OUT;
		assertEquals(-3, operator.emv_get_pinentry(3, pin));
		// With setNoInputPin the call gives -2 without a screen: the six calls above showed six
		// PIN screens, and this one adds none.
		operator.setNoInputPin(true);
		assertEquals(-2, operator.emv_get_pinentry(3, pin));
		assertEquals(6, screens.shown.size());
	}
}
