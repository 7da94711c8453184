/*
 * Static helpers that turn raw POS strings into display text: digit-only amounts with a given
 * number of decimal places, card and phone numbers grouped with spaces or masked with stars,
 * numeric currency codes mapped to names, symbols and letter codes, and compact timestamps
 * rewritten as yyyy/MM/dd HH:mm:ss. The methods share no state and can be called in any order; the
 * one-argument formatAmount simply delegates with two decimal places.
 */
package com.newland.pos.sdk.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 
 * Function: 格式对应类
 */
public class FormatUtils {
	
	/**
	 * 格式化金额，默认两位小数
	 * 将金额转换成逗号分割的展示格式，以小数点作为分界点
	 * 如：0.00、0.11、4.00、1.11、1,100.00
	 * @param temp
	 * @return 格式化过后的金额，有异常时返回null
	 */
	public static String formatAmount(String temp){
		return formatAmount(temp, 2);
	}
	
	/**
	 * 格式化金额
	 * 将金额转换成逗号分割的展示格式，以小数点作为分界点
	 * 如：0.00、0.11、4.00、1.11、1,100.00
	 * @param temp 需要格式化的金额
	 * @param fractionDigits 小数位数
	 * @return 格式化过后的金额，有异常时返回null
	 */
	public static String formatAmount(String temp, int fractionDigits){
		// Null or empty input gives null rather than an exception, and so does trimmed text that
		// StringUtils.isDigital rejects.
		if(temp == null || temp.length() == 0){
			return null;
		}
		temp = temp.trim();
		if(!StringUtils.isDigital(temp)){
			return null;
		}
		String integer = "0";
		String decimal;
		// The last fractionDigits characters are always the decimal part; only longer input has an
		// integer part beyond the default "0".
		if(temp.length() > fractionDigits){
			// Long.valueOf drops leading zeros, so "000123" with two digits gives integer "1" and
			// decimal "23", that is "1.23".
			integer = Long.valueOf(temp.substring(0, temp.length() - fractionDigits)).toString();;
			if(integer.length() > 3){
				StringBuilder sb = new StringBuilder();
				// The first group holds length%3 digits; when that is 0 the first pass appends an
				// empty group and the i != first check below keeps a comma from leading the
				// result.
				int first = integer.length()%3;
		        int length = integer.length();  
		        // Trace for integer "1234567": first=1 appends "1,", then i=1, first=4 appends
		        // "234,", then i=4, first=7 appends "567", and first=10 passes the length and ends
		        // the loop with "1,234,567".
		        for(int i = 0; ; i = first, first += 3)  
		        {  
		            if(first > length){
		            	integer = sb.toString();
		            	break;
		            }  
		            sb.append(integer.subSequence(i, first));  
		            if(first < length && i != first)  
		            {  
		                sb.append(",");  
		            }  
		        }  
			}
			decimal = temp.substring(temp.length() - fractionDigits);
		}else{
			// Input no longer than fractionDigits is zero-padded, so "5" with two digits becomes
			// "05" and the result is "0.05".
			decimal = String.format("%0"+String.valueOf(fractionDigits)+"d", Integer.parseInt(temp));
		}
		return new StringBuilder(integer).append(".").append(decimal).toString();
	}
		
	/**
	 * 格式化卡号
	 * 将卡号转换成每4位插入一个空格的显示格式
	 * 如：“6228 4815 1617 0243 171”
	 * @param temp
	 * @return 格式化过后的卡号，不足4位时返回去掉空格的卡号
	 */
	public static String formatCardNoWithSpace(String temp){
		if(temp == null || "".equals(temp)){
			return "";
		}
		// Spaces are stripped first, so already spaced input is regrouped rather than spaced
		// twice.
		String cardNo = temp.replaceAll(" ", "");
		String ret = "";
		int length = cardNo.length();
		int intDiv = length/4;
		int surplus = length%4;
		int beginIndex = 0;
		if(intDiv != 0){
			String sub = "";
			for(int i = 0; i < intDiv; i++){
				sub = cardNo.substring(beginIndex, beginIndex+4);
				ret += sub;
				// A space follows each full group except the last one, unless leftover digits
				// follow it; "1234567890" becomes "1234 5678 90".
				if(i < intDiv - 1 || (i == intDiv - 1 && surplus != 0)){
					ret += " ";
				}
				beginIndex += 4;
			}
			if(surplus > 0){
				sub = cardNo.substring(beginIndex, beginIndex + surplus);
				ret += sub;
			}
			return ret;
		}
		// Fewer than four characters yield the number with spaces removed and no grouping.
		return cardNo;
	}
		
	/**
	 * 格式化卡号，使展示为6位卡bin（卡bin=卡号前6位）+"*"+卡号后4位
	 * 例：输入“6228481516170243171”
	 * 返回“622848*********3171”
	 * @param temp
	 * @return
	 */
	public static String formatCardNoWithStar(String temp){
		if(temp == null || "".equals(temp)){
			return "";
		}
		int lenth = temp.length();
		// Only numbers longer than ten characters are masked: the first six and last four stay and
		// every other character becomes one star; spaces are not stripped here.
		if(lenth > 10){
			String head = temp.substring(0, 6);
			String tail = temp.substring(lenth - 4, lenth);
			String star = "";
			for(int i = 0; i < lenth - 10; i++){
				star+="*";
			}
			return head+star+tail;
		}else{
			return temp;
		}
	}
		
	

	/**
	 * 格式化金额
	 * 例：输入“123456”，末尾两位为小数
	 * 返回 1234.56
	 * @param temp
	 * @return
	 */
	public static String formatMount(String temp){
		temp = temp == null ? null : temp.trim();
		// Null, empty and input that StringUtils.isDigital rejects give an empty string.
		if("".equals(temp) || temp == null || !StringUtils.isDigital(temp)){
			return "";
		}
		long mount = Long.parseLong(temp);
		// The value is read as hundredths, so "5" gives 0.05 and "123456" gives 1234.56 before
		// DecimalFormat pads to two decimals.
		double mountDouble = mount * 0.01;
		// Zero takes this branch's else and is returned as "0.00".
		if(mountDouble > 0){
			DecimalFormat df = new DecimalFormat("##0.00");
			return df.format(mountDouble);
		}else{
			return "0.00";
		}
	}
		
	/**
	 * 格式化手机号码，使展示为3位，4位，4位，例：输入“13800000000”，返回“138 0000 0000”
	 * @param temp
	 * @return
	 */
	public static String formatPhoneNo(String temp){
		if(temp == null || "".equals(temp)){
			return "";
		}
		String phoneno = temp.replaceAll(" ", "");
		String ret = "";
		int length = phoneno.length();
		// After a three-character head the rest splits into four-character groups plus a
		// remainder; "123456789" has one full group and two leftover digits, giving "123 4567 89".
		int intDiv = (length - 3)/4;
		int surplus = (length - 3)%4;
		int beginIndex = 0;
		if(length - 3 > 0){
			String sub = "";
			for(int i = 0; i < intDiv+1; i++){
				if(i > 0){
					sub = phoneno.substring(beginIndex, beginIndex+4);
					beginIndex += 4;
				}else{
					sub = phoneno.substring(beginIndex, beginIndex+3);
					beginIndex += 3;
				}
				ret += sub;
				// Same spacing rule as card numbers: a space after each group except the last,
				// unless leftover digits follow.
				if(i < intDiv || (i == intDiv && surplus != 0)){
					ret += " ";
				}
			}
			if(surplus > 0){
				sub = phoneno.substring(beginIndex, beginIndex + surplus);
				ret += sub;
			}
			return ret;
		}
		// Three or fewer characters are returned with spaces removed.
		return phoneno;
	}
	
	/**
	 * 格式化手机号码，使展示为前3位，*，后3位,例：输入“15212345678”，返回“152*****678”
	 * @param temp
	 * @return
	 */
	public static String formatPhoneNumberWithStar(String temp){
		if(temp == null || "".equals(temp)){
			return "";
		}
		int lenth = temp.length();
		// Numbers longer than six characters keep three characters at each end and replace the
		// length-6 characters between with stars.
		if(lenth > 6){
			String head = temp.substring(0, 3);
			String tail = temp.substring(lenth - 3, lenth);
			String star = "";
			for(int i = 0; i < lenth-6; i++){
				star+="*";
			}
			return head+star+tail;
		}else{
			return temp;
		}
	}
	
	/**
	 * 获取货币单位
	 * @param currencyCode
	 * @return
	 */
	public static String getCurrencyUnit(String currencyCode){
		int type = -1;
		// A null code leaves type at -1 and falls to the default; a non-numeric code makes
		// Integer.valueOf throw NumberFormatException.
		if(currencyCode!=null){
			type = Integer.valueOf(currencyCode);
		}
		
		// Code 142 has no case here, so like any unlisted code it gets the default "元".
		switch(type){
			case 110://港元
				return "港元";
			case 116://日元
				return "日元";
			case 300://欧元
				return "欧元";
			case 502://美元
				return "美元";
			case 136:
				return "泰铢";
			case 331:
				return "法郎";
			case 302:
				return "英镑";
			case 121:
				return "澳元";
			default://人民币
				return "元";
		}
	}
	
	/**
	 * 获取货币符号
	 * @param currencyCode
	 * @return
	 */
	public static String getCurrencyIdentify(String currencyCode){
		int type = -1;
		if(currencyCode!=null){
			type = Integer.valueOf(currencyCode);
		}
		
		switch(type){
			case 110:
			case 502:
			case 121:
				return "$";
			case 116:
			case 142:
				return "￥";
			case 331:
				return "₣";
			case 136:
				return "฿";
			case 302:
				return "£";
			case 300:
				return "€";
			default:
				return "￥";
		}
	}

	
	/**
	 * 获取货币代码
	 * @param currencyCode
	 * @return
	 */
	public static String getCurrencySymbol(String currencyCode){
		int type = -1;
		if(currencyCode!=null){
			type = Integer.valueOf(currencyCode);
		}
		
		switch(type){
			case 110:
				return "HKD";
			case 502:
				return "USD";
			case 121:
				return "MOP";
			case 116:
				return "JPY";
			case 142:
				return "RMB";
			case 331:
				return "CHF";
			case 136:
				return "THB";
			case 302:
				return "DKK";
			case 300:
				return "EUR";
			default:
				return "RMB";
		}
	}
	
	/**
	 * 以MMdd格式获取日期，如0910
	 * @param date
	 * @return
	 */
	public static String getDate(String date){
		// Reads characters 5-6 and 8-9, so any yyyy-MM-dd string with one-character separators
		// yields MMdd; input shorter than ten characters throws StringIndexOutOfBoundsException.
		return date.substring(5, 7)+date.substring(8, 10);
	}
	
	/**
	 * 将8583的时间戳格式化为yyyy/MM/dd HH:mm:ss
	 * @param time 8583的时间戳，yyyyMMddHHmmss
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String timeFormat(String time){
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		Date date = new Date();
		// A null timestamp is not an error: the current time is formatted instead.
		if(time == null){
			String dateStr = df.format(date);
			return dateStr;
		}
		try {
			// Text that df2 cannot parse prints the stack trace and returns an empty string.
			String str = df.format(df2.parse(time));
			return str;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 将年月日，时间戳组合后格式化为yyyy/MM/dd HH:mm:ss
	 * @param month 8583讯息的月日字段，MMdd
	 * @param time 8583讯息的时间戳字段，HHmmss
	 * @return
	 */
	@SuppressLint("SimpleDateFormat") 
	public static String timeFormat(String month, String time){
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式
		try {
			// Month-day and time fields carry no year, so the current calendar year is prefixed to
			// build a yyyyMMddHHmmss string for df2.
			int year = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
			String timeStr = String.valueOf(year)+month+time;
			String str = df.format(df2.parse(timeStr));
			return str;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

}
