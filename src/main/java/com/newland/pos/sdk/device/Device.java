package com.newland.pos.sdk.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.newland.pos.sdk.util.PublicLibJNIService;

/**
 * 终端设备相关 
 */
public final class Device
{	
	/**
	 * 蜂鸣
	 * @param duration
	 */
	public static void Beep(int duration){ 
		PublicLibJNIService.jnisysbeep(duration);
	}
	
	/**
	 * 获取基站信息
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static SCell getCellInfo(Context context) throws Exception {
		SCell scell = new SCell();
		TelephonyManager telep = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A null cell location raises an exception instead of returning an empty SCell.
		GsmCellLocation location = (GsmCellLocation) telep.getCellLocation();
		if (location == null) {
			throw new Exception("获取基站信息失败");
		}
		// The first three characters are the MCC and the rest the MNC, so "46000" gives MCC 460
		// and MNC 0. Leading zeros are dropped, so MNC "01" and "001" both become 1.
		String operator = telep.getNetworkOperator();
		int mcc = Integer.parseInt(operator.substring(0, 3));
		int mnc = Integer.parseInt(operator.substring(3));
		int cid = location.getCid();
		int lac = location.getLac();
		scell.setMCC(mcc);
		scell.setMNC(mnc);
		scell.setLAC(lac);
		scell.setCID(cid);
		return scell;
	}
	
	/**
	 * 获取认证号
	 * 
	 * @return
	 */
	public static String getCertNo()
	{
		if("wrigley".equals(Build.MODEL))
		{
			return "3183";
		}
		if("N900".equals(Build.MODEL))
		{
			return "3267";
		}
		// Models other than the two listed get four spaces, never null.
		return "    ";
	}

	/**
	 * 获取设备SN号
	 * @return
	 */
    public static String getSN(){
        // The bytes the native call leaves at zero are trimmed off.
        byte[] sysbuf=new byte[50];
        try{
	        if ( PublicLibJNIService.jnigetSN(sysbuf)!=0 )
	            return null;
	            
        	return new String(sysbuf,"GBK").trim();
        }
        catch(Exception  e){
        	return null;
        }

    }
    
    /**
	 * 指示灯亮起
	 * 
	 * @param lightId
	 *            灯ID
	 * @param color
	 *            灯颜色
	 * @param durationTimeOn
	 *            开启持续时间(ms)
	 * @param durationTimeOff
	 *            关闭持续时间(ms)
	 * @return false 开灯失败 true 开灯成功
	 */
	public static boolean lightTurnOn(int lightId, int color,
			int durationTimeOn, int durationTimeOff) {
		// The native call returns 0 on success. Any other value maps to false, and the blink and
		// off methods below follow the same rule.
		int n = PublicLibJNIService.jniledturnon(lightId, color, durationTimeOn,
				durationTimeOff);
		if (n == 0)
			return true;
		else
			return false;
	}

    /**
	 * 指示灯闪烁
	 * 
	 * @param lightId
	 *            灯ID
	 * @param color
	 *            灯颜色
	 * @param durationTimeOn
	 *            开启持续时间(ms)
	 * @param durationTimeOff
	 *            关闭持续时间(ms)
	 * @return false 失败 true 成功
	 */
	public static boolean lightBlink(int lightId, int color,
			int durationTimeOn, int durationTimeOff) {
		int n = PublicLibJNIService.jniledflick(lightId, color, durationTimeOn,
				durationTimeOff);
		if (n == 0)
			return true;
		else
			return false;
	}

	/**
	 * 指示灯关闭
	 * 
	 * @param lightId
	 *            灯ID
	 * @param color
	 *            灯颜色
	 * @param durationTimeOn
	 *            开启持续时间(ms)
	 * @param durationTimeOff
	 *            关闭持续时间(ms)
	 * @return false 失败 true 成功
	 */
	public static boolean lightTurnOff(int lightId, int color,
			int durationTimeOn, int durationTimeOff) {
		int n = PublicLibJNIService.jniledturnoff(lightId, color,
				durationTimeOn, durationTimeOff);
		if (n == 0)
			return true;
		else
			return false;
	}

	
	/**
	 * A plain holder for the four cell values that getCellInfo fills in.
	 */
	public static class SCell
	{
		private int LAC;// 位置区域码
		private int CID;// 基站编号
		private int MNC;// 移动网络码
		private int MCC;// 移动国家码

		public int getCID()
		{
			return CID;
		}

		public int getLAC()
		{
			return LAC;
		}

		public int getMCC()
		{
			return MCC;
		}

		public int getMNC()
		{
			return MNC;
		}

		public void setCID(int cID)
		{
			CID = cID;
		}

		public void setLAC(int lAC)
		{
			LAC = lAC;
		}

		public void setMCC(int mCC)
		{
			MCC = mCC;
		}

		public void setMNC(int mNC)
		{
			MNC = mNC;
		}

	}
	
	
	
}
