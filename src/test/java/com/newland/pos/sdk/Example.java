/*
 * Runs one sale through the SDK as a JUnit test: a swipe read by CardModule, a contact EMV flow
 * through EmvModule and EmvProcess, and a printed receipt, with each step echoed to standard
 * output by say. ShadowPublicLibJNIService injects the hardware events (swipe, insertion, paper),
 * and WithTerminal.await runs the main looper until the card listener has fired. The steps follow
 * a fixed order: the card check starts before the swipe is injected, and the EMV environment and
 * parameters are set before the AID and key. The chip card is inserted before the process starts,
 * and the receipt is printed last.
 */
package com.newland.pos.sdk;

import static com.newland.pos.sdk.common.TransConst.StepResult.SUCCESS;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.CardBean;
import com.newland.pos.sdk.bean.EmvBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.card.CardModule;
import com.newland.pos.sdk.common.TransConst;
import com.newland.pos.sdk.device.PrintModule;
import com.newland.pos.sdk.emv.EmvModule;
import com.newland.pos.sdk.emv.EmvProcess;
import com.newland.pos.sdk.emv.EmvTestData;
import com.newland.pos.sdk.interfaces.CardListener;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.shadows.ShadowPublicLibJNIService;
import com.newland.pos.sdk.util.FormatUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An app on the stand-in terminal: it reads a swiped card, runs a contact EMV sale and prints the
 * receipt, saying what happens. Run it with: mvn -B test -Dtest=Example
 */
public class Example extends WithTerminal {
	/**
	 * Gives initEmvEnv a fresh directory for each run, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void say(String text) {
		System.out.println(text);
	}

	@Test
	public void run() throws Exception {
		// A magnetic card, read on the card module's thread and reported on the main thread.
		CardBean card = new CardBean();
		// All three input modes are allowed, though only a swipe is injected.
		card.setInputMode(CardModule.SWIPE | CardModule.ICCARD | CardModule.RFCARD);
		// With confirmation off, a valid swipe reports onCardSucess directly instead of
		// onCardComfrim, and that is the callback cardRead waits for.
		// CardModuleTest.checksTheTracks shows the same behaviour.
		card.setIsComfrim(false);
		// A one-element array lets the anonymous listener set a flag that the await lambda reads,
		// because captured locals must be effectively final.
		boolean[] cardRead = new boolean[1];
		CardModule reader = new CardModule(card, new CardListener() {
			public void onCardComfrim() {
			}

			public void ToastShow(Object directions) {
				say("Card reader: " + directions);
			}

			public void onCardSucess() {
				cardRead[0] = true;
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
		reader.startCheckCard();
		// Only track 2 is given, with '=' as the separator; the PAN shown afterwards is the 19
		// digits before it.
		ShadowPublicLibJNIService.swipeCard(null, "6222021234567890123=25121011234567890", null);
		// The listener is called on the main thread, so the looper has to be idled for cardRead to
		// change.
		await(() -> cardRead[0]);
		say("Card swiped: " + FormatUtils.formatCardNoWithStar(card.getPan()));

		// The screens that the EMV kernel asks for.
		EmvUiListener screens = new EmvUiListener() {
			// Kept only so that getEmvTransSerial can return what the kernel set.
			int serial;

			public void setEmvTransSerial(int serial) {
				this.serial = serial;
			}

			public int getEmvTransSerial() {
				return serial;
			}

			public void showToastMsg(String msg) {
				say("Message: " + msg);
			}

			public AmountBean showUIInputAmount(AmountBean bean) {
				// Each screen fills in its bean and returns it with SUCCESS, so the kernel carries
				// on without user input.
				bean.setAmount(8800L);
				bean.setStepResult(SUCCESS);
				say("Amount screen: " + FormatUtils.formatAmount("8800"));
				return bean;
			}

			public PasswordBean showUIPinInput(boolean offline, PasswordBean bean) {
				bean.setPin("6F2D31A9C0E8B417");
				bean.setStepResult(SUCCESS);
				say("PIN screen: " + bean.getContent() + " card " + FormatUtils.formatCardNoWithStar(bean.getPan()));
				return bean;
			}

			public MenuSelectBean showUIMenuSelect(MenuSelectBean bean) {
				bean.setStepResult(SUCCESS);
				return bean;
			}

			public MessageTipBean showUIMessageTip(MessageTipBean bean) {
				bean.setStepResult(SUCCESS);
				return bean;
			}
		};

		// The EMV set-up, then a contact sale on an inserted chip card.
		EmvModule emv = new EmvModule();
		// The kernel's files go under the temporary folder.
		emv.initEmvEnv(screens, folder.getRoot() + "/emv");
		emv.initEmvParams();
		emv.setAID(EmvTestData.CUP_AID, true);
		emv.setCAPK(EmvTestData.CAPK);
		// Gives the kernel the card data from EmvTestData; insertCard then reports a card present
		// in the slot.
		EmvJNIService.setCard(EmvTestData.CARD, null, null);
		ShadowPublicLibJNIService.insertCard();
		EmvProcess process = new EmvProcess();
		process.init(emv, screens);
		EmvBean sale = new EmvBean();
		sale.setTransName("消费");
		sale.setTransAttr(TransConst.TransAttr.ATTR_EMV_STANDARD);
		// initEmvApp fills in the PAN and expiry date on sale, which are printed here.
		say("initEmvApp: " + process.initEmvApp(sale) + ", card " + FormatUtils.formatCardNoWithStar(sale.getPan())
				+ ", expiry " + sale.getExpDate());
		say("processApp: " + process.processApp(sale) + " (online), PIN block " + sale.getPinBlock());
		// Packed after processApp, so the field includes the 9F26 cryptogram; EmvModuleTest shows
		// that packField55(true) leaves it out.
		say("Field 55: " + emv.packField55(false));
		// The response code is set before completeApp, which receives it through sale.
		sale.setResponseCode("00");
		int outcome = process.completeApp(sale, true);
		// An outcome of 0 is printed as approved; any other value is printed as declined.
		say("completeApp: " + outcome + (outcome == 0 ? " (approved)" : " (declined)"));

		// The receipt.
		PrintModule.getInstance().printScript("签购单\n!r!n卡号: " + FormatUtils.formatCardNoWithStar(sale.getPan())
				+ "\n!r!n金额: " + FormatUtils.formatAmount(String.valueOf(sale.getAmount())) + "\n!r!n交易成功\n");
		// takePaper returns the text printed so far; in PrintModuleTest a later call shows only
		// what was printed after the previous one.
		say("Paper:\n" + ShadowPublicLibJNIService.takePaper());
	}
}
