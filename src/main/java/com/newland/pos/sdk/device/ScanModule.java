/*
 * Runs barcode scans on a background thread and reports the outcome to a ScanListener through a
 * handler. initData must run before startScan, because it creates the handler that the scan loop
 * posts its messages to. The thread, running flag, last result, ScanUtil and handler are static,
 * so all instances share them. On a failure message the handler starts a fresh scan; success and
 * cancel end scanning and call the listener.
 */
package com.newland.pos.sdk.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.newland.scan.ScanUtil;
import android.os.Handler;
import android.os.Message;

import com.newland.pos.sdk.interfaces.ScanListener;
import com.newland.pos.sdk.util.LoggerUtils;

/**
 * 扫描功能模块
 */
public class ScanModule {
	private static Thread scanThread = null;
	/**
	 * Read by the scan loop before each doScan call and by startScan; volatile so the scan thread
	 * sees changes made on the handler thread.
	 */
	private static volatile boolean isScaning = true;
	private static String scanResult = null;
	private static ScanUtil scanUtil;
	private static Handler handler;
	private ScanListener scanListener;

	private class MSG {
		private static final int SCAN_SUCC = 0;
		private static final int SCAN_FAIL = 1;
		private static final int SCAN_TIMEOUT = 2;
		private static final int SCAN_CANCEL = 3;
	}

	public ScanModule(Context context, ScanListener listener) {
		LoggerUtils.d("111 ScanModule->0");
		scanUtil = new ScanUtil(context);
		LoggerUtils.d("111 ScanModule->1");
		if (listener != null) {
			scanListener = listener;
		}
	}

	/**
	 * The first character of a result decides the outcome: S reports success, F scans again, and
	 * anything else reports cancel, while null reports failure. An empty result makes substring
	 * throw, which run reports as a cancel.
	 */
	private void Scan() {
		while (isScaning) {
			scanResult = (String) scanUtil.doScan();
			if (scanResult == null) {
					handler.sendEmptyMessage(MSG.SCAN_FAIL);
					return;
			} else {
				if (scanResult.substring(0, 1).equals("S")) {
					LoggerUtils.d(scanResult);
					LoggerUtils.d("scan____succ");
					handler.sendEmptyMessage(MSG.SCAN_SUCC);
					break;
				}
				if (scanResult.substring(0, 1).equals("F")) {
					continue;
				} else {
					handler.sendEmptyMessage(MSG.SCAN_CANCEL);
					return;
				}
			}
		}
		LoggerUtils.d("scan____end");
	}

	@SuppressLint("HandlerLeak")
	private Handler getScanHandler() {
		LoggerUtils.d("111 ScanModule->2.1");
		// A Handler built without a Looper argument binds to the calling thread's Looper, so
		// initData must be called on such a thread, and the listener runs there.
		return new Handler() {
			public void handleMessage(Message msg) {
				LoggerUtils.d("scan msg:" + msg.what);
				switch (msg.what) {
				case MSG.SCAN_SUCC:
					LoggerUtils.d("SCAN_SUCC");
					isScaning = false;
					scanListener.onScanSucess();
					break;
				case MSG.SCAN_FAIL:
					LoggerUtils.d("SCAN_FAIL");
					// A failure starts a new scan thread, so retries continue until success or
					// cancel. The failed scan has ended, so it does not hold the new one back.
					isScaning = false;
					startScan();
					break;
				case MSG.SCAN_TIMEOUT:
					LoggerUtils.d("SCAN_TIMEOUT");
					isScaning = false;
					startScan();
					break;
				case MSG.SCAN_CANCEL:
					LoggerUtils.d("SCAN_CANCEL");
					cancelScan();
					scanListener.onScanCancel();
					break;
				default:
					break;
				}
			}
		};
	}

	public String DoScan() {
		return (String) scanUtil.doScan();
	}

	public int ScanInit() {
		return scanUtil.init() == 1 ? 0 : -1;
	}

	public int ScanInit(int softtrigger, int shotval, int shotinterval,
			boolean threaded) {
		return scanUtil.init(softtrigger, shotval, shotinterval, threaded) == 1 ? 0
				: -1;
	}

	/**
	 * Only clears the flag, so a running loop ends after its current doScan call returns.
	 */
	public void cancelScan() {
		isScaning = false;
	}

	public String getScanResult() {
		return scanResult;
	}

	public void initData() {
		if (scanUtil.init() == 0) {
			LoggerUtils.d("scan____init fail");
		}
		LoggerUtils.d("scan____init succ");
		handler = getScanHandler();
	}

	public void relese() {
		scanUtil.relese();
	}

	public int setModeContinuous(int continuous, int continuousinterval) {
		return scanUtil.setModeContinuous(continuous, continuousinterval) == 1 ? 0
				: -1;
	}
	public void startScan() {
        if (isScaning && scanThread != null && scanThread.isAlive())
	    {
	    	// A scan is still waiting for a barcode: it goes on, and no second thread starts.
	    	return;
	    }
		isScaning = true;
		scanResult = null;
		scanThread = new Thread() {
			public void run() {
				try {
					Scan();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during scanning is reported to the listener as a cancel, on the
					// handler's thread.
					handler.sendEmptyMessage(MSG.SCAN_CANCEL);
				}
			}
		};
		scanThread.start();
	}

	public void stopScan() {
		scanUtil.stopScan();
	}
}
