/*
 * Drives the receipt printer through the native library. One shared instance reports printer
 * status, passes font, format, mode and image calls straight to native methods, and prints a text
 * script. printScript splits the script into lines and packs them into GBK buffers of at most
 * MAX_LEN bytes, sending each full buffer to the native script printer. Lines marked as images
 * flush the pending text first and are then printed from a file as a bitmap. Each call returns the
 * native result, where 0 means success.
 */
package com.newland.pos.sdk.device;

import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;
import com.newland.pos.sdk.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 打印功能模块
 */
public class PrintModule {
	/**
	 * Largest number of GBK bytes sent to the native script printer in one call; a single line
	 * longer than this makes printScript fail.
	 */
	private static final int MAX_LEN = 3890;

	private static PrintModule instance = null;

	public enum PRNSTATUS {
		PRN_STATUS_OK, // 正常
		PRN_STATUS_BUSY, // 打印机忙
		PRN_STATUS_NOPAPER, // 缺纸
		PRN_STATUS_OVERHEAT, // 过热
		PRN_STATUS_VOLERR, // 电压过低
		PRN_STATUS_OTHER// 其他错误

	}

	/**
	 * Created on the first call, and the same object is returned after that.
	 */
	public static PrintModule getInstance() {
		if (instance == null) {
			instance = new PrintModule();
		}
		return instance;
	}
	/**
	 * 获取打印机状态
	 * @return 
	 */
	public PRNSTATUS getPrinterStatus() {
		// Stays null when the native status call throws, so callers must handle a null result.
		PRNSTATUS prnStatus = null;
		int printStatus = 0;
		try {
			printStatus = PublicLibJNIService.jnigetprintstatus();
		} catch (Exception e) {
			e.printStackTrace();
			return prnStatus;
		}
		// The status bits are tested in this order and the first match wins: a status of 0x000A
		// has both 0x0008 and 0x0002 set and reports BUSY, not NOPAPER.
		if (printStatus == 0) {
			prnStatus = PRNSTATUS.PRN_STATUS_OK;

		} else if ((printStatus & 0x0008) == 0x0008) {
			prnStatus = PRNSTATUS.PRN_STATUS_BUSY;

		}
		else if ((printStatus & 0x0002) == 0x0002) {

			prnStatus = PRNSTATUS.PRN_STATUS_NOPAPER;
		}

		else if ((printStatus & 0x0004) == 0x0004) {

			prnStatus = PRNSTATUS.PRN_STATUS_OVERHEAT;
		}
		else if ((printStatus & 0x007a) == 0x007a) {

			prnStatus = PRNSTATUS.PRN_STATUS_VOLERR;
		}
		else {
			prnStatus = PRNSTATUS.PRN_STATUS_OTHER;
		}
		return prnStatus;
	}
	/**
	 * 打印二维码
	 * @param Offset 偏移量,即二维码放置的位置
	 * @param QR_code 二维码内容
	 * @return 
	 */
	public int printBMP(int Offset, byte[] QR_code) {
		return PublicLibJNIService.jniprintBMPoffset(Offset, QR_code);
	}

	/**
	 * 打印二维码
	 * @param QR_code 二维码的内容
	 * @return 
	 */
	public int printBMP(byte[] QR_code) {
		return PublicLibJNIService.jniprintBMP(QR_code);
	}
	/**
	 * 打印小票内容
	 * @param script 小票信息
	 * @return 
	 */
	public int printScript(String script) {
		// Native printing is initialised on every call, even when the script is empty and -1 is
		// returned.
		PublicLibJNIService.jniprintinit();
		int nRet=0;
		StringBuffer printString = new StringBuffer();
		int curLen = 0;
		boolean printImage = false;
		try {
			if (StringUtils.isEmpty(script)) {
				return -1;
			}

			LoggerUtils.d(script);
			// split removes the !r!n separators, so lines buffered together are joined with
			// nothing between them.
			String[] printArry = script.split("!r!n");
			for (String data : printArry) {
				// A line starting with !image! holds an image file path; the flag sends it down
				// the flush branch even when it would fit in the buffer.
				if (data.startsWith("!image!")) {
					data = data.replace("!image!", "");
					printImage = true;

				}
				byte[] printStringBuffer = data.getBytes("GBK");
				// Example with MAX_LEN 3890: 3800 buffered bytes plus a 100-byte line gives 3900,
				// so the buffer is printed and a new one starts with that line. A single line over
				// 3890 bytes returns -1, and buffers sent before it stay printed.
				if (printStringBuffer.length > MAX_LEN) {
					return -1;
				}
				else if ((curLen + printStringBuffer.length) <= MAX_LEN&&printImage==false) {
					printString.append(data);
					curLen += printStringBuffer.length;
				} else {
					byte[] cachBuffer = (printString.toString()).getBytes("GBK");
					nRet=PublicLibJNIService.jniprintscript(cachBuffer, cachBuffer.length);
					if (nRet != 0) {
						LoggerUtils.d("jniprintscript________FAIL");
						// 失败后返回，不再打印后面的内容
						return -1;
					} 		
					else if(printImage){
						printImage=false;	
						// The whole image file is read into memory and sent to jniprintBMP in one
						// call, after the pending text has been printed.
						FileInputStream stream = new FileInputStream(new File(data));
						ByteArrayOutputStream bos = new ByteArrayOutputStream(4000);
						int read;
						byte[] buffer = new byte[4000];
						while ((read = stream.read(buffer)) != -1){
							bos.write(buffer, 0, read);
						}
						stream.close();
						bos.close();
						nRet=PublicLibJNIService.jniprintBMP(bos.toByteArray());
						LoggerUtils.d("jniprintBMP___nRet = " + nRet);
						if(nRet!=0){
							LoggerUtils.d("jniprintBMP________FAIL");
							return -1;
						}
						// The image path is not kept for text printing; the next line starts in a
						// fresh buffer.
						printString = new StringBuffer();
						curLen = printStringBuffer.length;	
						continue;
						
					}
					printString = new StringBuffer();
					printString.append(data);
					curLen = printStringBuffer.length;
				}
				
				
				
			}
			// Prints what remains in the buffer after the last line; this also runs when the
			// buffer is empty.
			byte[] cachBuffer = (printString.toString()).getBytes("GBK");
			nRet=PublicLibJNIService.jniprintscript(cachBuffer, cachBuffer.length);
			if (nRet != 0) {
				LoggerUtils.d("jniprintscript________FAIL");
				return -1;
			} 		
		} catch (Exception e) {
			// Any exception, such as a missing image file, ends the receipt with -1.
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * 设置字库类型和大小
	 * @param fonttype 设置字库类型
	 * @param fontsize 设置字库大小
	 * @return
	 */
	public int printSetfont(int fonttype, int fontsize) {
		return PublicLibJNIService.jniprnsetfont(fonttype, fontsize);
	}
	/**
	 * 设置打印格式
	 * @param sleepval
	 * @param leftindent
	 * @param prnzoom
	 * @return
	 */
	public int printSetformat(int sleepval, int leftindent, int prnzoom) {
		return PublicLibJNIService.jniprnsetformat(sleepval, leftindent,
				prnzoom);
	}

	/**
	 * 设定打印模式
	 * @param prnflg 设定打印模式,1正常模式,2纵向两倍,4横向两倍
	 * @return
	 */
	public int printSetmode(int prnflg) {
		return PublicLibJNIService.jniprnsetmode(prnflg);
	}

	/**
	 * 打印字符串
	 * @param data 待打印字符串
	 * @return
	 */
	public int printString(byte[] data) {
		return PublicLibJNIService.jniprnstring(data);
	}

	/**
	 * 打印图片
	 * 
	 * @param Offset
	 *            水平偏移值,可设置该值调整打印位置,开始打印的位置在离纸左边缘的Offset距离处
	 * @param QR_code
	 *            打印图片的二进制流
	 * @return
	 */
	public int printprintPNG(int Offset, byte[] QR_code) {
		return PublicLibJNIService.jniprintPNGoffset(Offset, QR_code);
	}

	/**
	 * 打印图片
	 * 
	 * @param QR_code 图片二进制流
	 * @return
	 */
	public int printprintPNG(byte[] QR_code) {
		return PublicLibJNIService.jniprintPNG(QR_code);
	}
}
