/*
 * Checks FormatUtils' display text for amounts held in minor units, masked card and phone numbers,
 * currency names, and date and time layouts.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;

public class FormatUtilsTest {

	@Test
	public void showsAmounts() {
		// Input is in minor units, so 110000 is 1,100.00 with comma groups. The second argument
		// sets the number of decimals, and formatMount leaves out the grouping.
		assertEquals("1,100.00", FormatUtils.formatAmount("110000"));
		assertEquals("12.345", FormatUtils.formatAmount("12345", 3));
		assertEquals("1234.56", FormatUtils.formatMount("123456"));
	}

	@Test
	public void formatAmountGroupsPadsAndRefusesWhatIsNotDigits() {
		assertEquals("1,234,567.89", FormatUtils.formatAmount("123456789"));
		assertEquals("123,456.00", FormatUtils.formatAmount("12345600"));
		// Leading zeros and surrounding spaces are dropped. Any non-digit or an empty text gives
		// null, while formatMount gives an empty text for a negative amount.
		assertEquals("0.12", FormatUtils.formatAmount("00012"));
		assertEquals("0.05", FormatUtils.formatAmount(" 5 "));
		assertNull(FormatUtils.formatAmount("12a4"));
		assertNull(FormatUtils.formatAmount(""));
		assertEquals("", FormatUtils.formatMount("-5"));
		assertEquals("0.00", FormatUtils.formatMount("0"));
	}

	@Test
	public void showsCardAndPhoneNumbers() {
		assertEquals("6228 4815 1617 0243 171", FormatUtils.formatCardNoWithSpace("6228481516170243171"));
		// The card mask keeps the first six and last four digits; the phone mask keeps the first
		// three and last three.
		assertEquals("622848*********3171", FormatUtils.formatCardNoWithStar("6228481516170243171"));
		assertEquals("138 0000 0000", FormatUtils.formatPhoneNo("13800000000"));
		assertEquals("152*****678", FormatUtils.formatPhoneNumberWithStar("15212345678"));
	}

	@Test
	public void namesCurrencies() {
		assertEquals("美元", FormatUtils.getCurrencyUnit("502"));
		assertEquals("元", FormatUtils.getCurrencyUnit(null));
		assertEquals("€", FormatUtils.getCurrencyIdentify("300"));
		assertEquals("HKD", FormatUtils.getCurrencySymbol("110"));
	}

	@Test
	public void showsDatesAndTimes() {
		assertEquals("0910", FormatUtils.getDate("2024-09-10"));
		assertEquals("2024/09/10 08:30:05", FormatUtils.timeFormat("20240910083005"));
		assertEquals("", FormatUtils.timeFormat("not a time"));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// With only month, day and time given, the current year is filled in.
		assertEquals(year + "/09/10 08:30:05", FormatUtils.timeFormat("0910", "083005"));
	}
}
