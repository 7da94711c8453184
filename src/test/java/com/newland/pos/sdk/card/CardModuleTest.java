/*
 * Tests CardModule against swipe, chip-insert and tap events injected through
 * ShadowPublicLibJNIService, recording every CardListener callback as a string in events. read
 * starts a card check and runs the main looper until events holds at least the given count. events
 * is never cleared within a test, so the counts passed to read grow with each read, and assertions
 * index into the later entries. Bean settings that a test changes first are applied before
 * newModule, and newModule runs before the first read.
 */
package com.newland.pos.sdk.card;

import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.insertCard;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.removeCard;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.swipeCard;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.tapCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.security.SecurityModule;
import com.newland.pos.sdk.security.SecurityModuleTest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardModuleTest extends WithTerminal {
	/**
	 * Track 1 with the PAN, the name and then the expiry and service code.
	 */
	public static final String TRACK1 = "%B6222021234567890123^ZHANG/SAN^25121011234567890?";
	/** 37 characters: a 19 digit PAN, expiry 2512, service code 101. */
	public static final String TRACK2 = "6222021234567890123=25121011234567890";
	/**
	 * A track 3 that, like the others, uses '=' as its separator.
	 */
	private static final String TRACK3 = "996222021234567890123=15615600000000000000030000002140000251210";

	private final List<String> events = new ArrayList<>();
	private final CardBean bean = new CardBean();
	private CardModule module;

	/**
	 * The parameter hides the field, hence this.events; the count is the running total, not the
	 * number of new events.
	 */
	private List<String> read(int events) {
		module.startCheckCard();
		await(() -> this.events.size() >= events);
		return this.events;
	}

	private void newModule() {
		// All three input modes are enabled in every test.
		bean.setInputMode(CardModule.SWIPE | CardModule.ICCARD | CardModule.RFCARD);
		module = new CardModule(bean, new CardListener() {
			public void onCardComfrim() {
				events.add("confirm");
			}

			public void ToastShow(Object directions) {
				events.add("toast " + directions);
			}

			public void onCardSucess() {
				events.add("success");
			}

			public void onCardFail() {
				events.add("fail");
			}

			public void onRefreshDate() {
				events.add("refresh");
			}

			public void onCardBack() {
				events.add("back");
			}

			public void onCardTimeOut() {
				events.add("timeout");
			}
		});
		// initData runs before any startCheckCard, which happens in read.
		module.initData();
	}

	@Test
	public void readsSwipedInsertedAndTappedCards() throws Exception {
		newModule();
		swipeCard(TRACK1, TRACK2, TRACK3);
		// With the default bean, a valid swipe stops at "confirm" and reports nothing else.
		assertEquals(Arrays.asList("confirm"), read(1));
		assertEquals("6222021234567890123", bean.getPan());
		assertEquals(TRACK1, bean.getTk1());
		// Tracks 2 and 3 are stored with '=' turned into 'D'; track 1 is stored unchanged.
		assertEquals(TRACK2.replace('=', 'D'), bean.getTk2());
		assertEquals(TRACK3.replace('=', 'D'), bean.getTk3());
		// getTrueInput tells the input apart: 2 for this swipe, 4 for the insert and 8 for the tap
		// below.
		assertEquals(2, (int) bean.getTrueInput());
		// The bean shows the card number masked and no track, and goes through serialization.
		assertTrue(bean.toString().contains("pan=622202*********0123,"));
		// "1234567890" occurs in the PAN and in every track, so its absence shows that neither the
		// full PAN nor any track is in the text.
		assertFalse(bean.toString().contains("1234567890"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(bean);
		CardBean copy = (CardBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(TRACK1, copy.getTk1());
		// The copy still carries a wait object after the round trip through serialization.
		assertNotNull(copy.getWaitObj());

		insertCard();
		// Each read starts a new check, and the insert's event is the second entry.
		assertEquals("success", read(2).get(1));
		assertEquals(4, (int) bean.getTrueInput());
		// checkCardIsExist gives 1 while a card is inserted and 0 after removeCard.
		assertEquals(1, module.checkCardIsExist());
		removeCard();
		assertEquals(0, module.checkCardIsExist());
		tapCard();
		assertEquals("success", read(3).get(2));
		assertEquals(8, (int) bean.getTrueInput());
	}

	@Test
	public void checksTheTracks() {
		bean.setIsComfrim(false);
		newModule();
		// Only track 2 differs from the accepted swipe two lines down, so the short track 2 alone
		// causes the toast followed by "back".
		swipeCard(null, "62220212345=2512101", "8".repeat(22));
		assertEquals(Arrays.asList("toast 二磁数据不合法,不允许交易", "back"), read(2));
		swipeCard(null, TRACK2, "8".repeat(22));
		assertEquals("success", read(3).get(2));
		// Track 1 was not given, and the 22-digit track 3 that was given is not kept either.
		assertNull(bean.getTk1());
		assertNull(bean.getTk3());
	}

	@Test
	public void asksForAChipCardToBeInserted() {
		// Per the TRACK2 layout, this track's service code is 201, against 101 in TRACK2; with the
		// IC check on, it gets the insert prompt and "refresh".
		bean.setIsCheckIcc(true);
		newModule();
		swipeCard(null, "6222021234567890=2512201", null);
		assertEquals(Arrays.asList("toast 本卡为IC卡，请插入IC卡", "refresh"), read(2));
		// No new startCheckCard is called: the check goes on after "refresh", and the third event
		// comes from the insert, as getTrueInput 4 shows.
		swipeCard(null, TRACK2, null);
		insertCard();
		await(() -> events.size() == 3);
		assertEquals("success", events.get(2));
		assertEquals(4, (int) bean.getTrueInput());

		// Changes made to the bean after the module is built still take effect on the next read.
		bean.setIsPosSupportIc(false);
		bean.setInputMode(CardModule.SWIPE);
		swipeCard(null, "6222021234567890=2512601", null);
		assertEquals(Arrays.asList("toast 本卡为IC卡，但终端不支持IC卡交易", "back"), read(5).subList(3, 5));
	}

	@Test
	public void endsAReadOnTimeOutOrCancel() {
		// A timeout of 1 ends the read with a toast and "timeout".
		bean.setTimeOut(1);
		newModule();
		assertEquals(Arrays.asList("toast 读卡超时！", "timeout"), read(2));
		bean.setTimeOut(60);
		// cancelCheckCard right after a start ends the read with "back".
		module.startCheckCard();
		module.cancelCheckCard();
		await(() -> events.size() == 3);
		assertEquals("back", events.get(2));
	}

	@Test
	public void encryptsSixteenCharactersBeforeTheEndOfTrack2() throws Exception {
		// Loads the keys that SecurityModuleTest uses, so the track can be encrypted with
		// WORK_KEY.
		SecurityModuleTest.loadKeys(SecurityModule.TDK);
		newModule();
		// A static setter, so it is not tied to this module instance.
		CardModule.setIs_encrypt_track("1");
		SecurityModule security = SecurityModule.getInstance();
		String track = TRACK2.replace('=', 'D');
		swipeCard(null, TRACK2, null);
		read(1);
		// TRACK2 with 'D' has 37 characters; positions 20 to 36 are the 16 characters encrypted,
		// leaving the first 20 characters and the last one in clear text.
		assertEquals(track.substring(0, 20) + security.softdes3(SecurityModuleTest.WORK_KEY, track.substring(20, 36))
				+ track.substring(36), bean.getTk2());
		assertEquals("6222021234567890123", bean.getPan());

		// With 24 characters, the 16 encrypted characters run from 6 to 22, leaving two in clear
		// at the end where the 37-character track left one.
		String even = "6222021234567890D2512101";
		swipeCard(null, even.replace('D', '='), null);
		read(2);
		assertEquals(even.substring(0, 6) + security.softdes3(SecurityModuleTest.WORK_KEY, even.substring(6, 22))
				+ even.substring(22), bean.getTk2());

		// With no track key the encryption fails, and no track 2 is given.
		security.clearKey();
		swipeCard(null, TRACK2, null);
		read(3);
		assertNull(bean.getTk2());
	}
}
