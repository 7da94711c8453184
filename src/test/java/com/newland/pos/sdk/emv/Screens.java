/*
 * Each screen the EMV flow asks for becomes one string in shown, starting "toast", "amount",
 * "pin", "menu" or "tip" followed by its text. The screen is answered with the value and step
 * result held in the public fields, so tests both steer the flow and check what the cardholder
 * would see. The flow reads and writes its transaction counter through serial.
 */
package com.newland.pos.sdk.emv;

import static com.newland.pos.sdk.common.TransConst.StepResult.FAIL;
import static com.newland.pos.sdk.common.TransConst.StepResult.SUCCESS;

import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.common.TransConst;
import com.newland.pos.sdk.interfaces.EmvUiListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An app's screens for the EMV flow: each notes what it showed and answers as the test set it. */
public class Screens implements EmvUiListener {
	public final List<String> shown = new ArrayList<>();
	/**
	 * The transaction counter the flow counts up from; 41 makes the first card read store 42.
	 */
	public int serial = 41;
	/**
	 * The amount given whenever the flow asks for one.
	 */
	public long amount = 2000;
	public String pin = "0123456789ABCDEF";
	public TransConst.StepResult pinResult = SUCCESS;
	/**
	 * The amount handed to the last PIN screen, kept for tests to check.
	 */
	public long pinAmount;
	/** The item the menus choose; -1 fails them. */
	public int choice = 0;
	public boolean confirm = true;

	public void setEmvTransSerial(int serial) {
		this.serial = serial;
	}

	public int getEmvTransSerial() {
		return serial;
	}

	public void showToastMsg(String msg) {
		shown.add("toast " + msg);
	}

	public AmountBean showUIInputAmount(AmountBean bean) {
		shown.add("amount");
		bean.setAmount(amount);
		bean.setStepResult(SUCCESS);
		return bean;
	}

	public PasswordBean showUIPinInput(boolean offline, PasswordBean bean) {
		shown.add("pin " + bean.getContent());
		pinAmount = bean.getAmountContent();
		bean.setPin(pin);
		bean.setStepResult(pinResult);
		return bean;
	}

	public MenuSelectBean showUIMenuSelect(MenuSelectBean bean) {
		shown.add("menu " + bean.getTitle() + " " + Arrays.toString(bean.getItems()));
		// A failed menu still gets index 0, so the index never goes negative, while FAIL tells the
		// flow the choice was cancelled.
		bean.setItemIndex(Math.max(choice, 0));
		bean.setStepResult(choice < 0 ? FAIL : SUCCESS);
		return bean;
	}

	public MessageTipBean showUIMessageTip(MessageTipBean bean) {
		shown.add("tip " + bean.getContent());
		// confirm answers the tip's yes or no; the step itself always succeeds.
		bean.setResult(confirm);
		bean.setStepResult(SUCCESS);
		return bean;
	}
}
