/*
 * Stand-in for the terminal vendor's barcode scanner service, which exists only on the terminal.
 * One scanner for the whole terminal; holdUp plays the person who holds a barcode to it.
 */
package android.newland.scan;

import android.content.Context;

public class ScanUtil {
	private static final Object scanner = new Object();
	private static String barcode;
	private static boolean stopped;

	public ScanUtil(Context context) {
	}

	public int init() {
		return 1;
	}

	public int init(int softtrigger, int shotval, int shotinterval, boolean threaded) {
		return 1;
	}

	public int setModeContinuous(int continuous, int continuousinterval) {
		return 1;
	}

	/**
	 * Waits for a barcode: "S" and the code once one is held up, "C" when stopScan ends the wait
	 * (or came before it).
	 */
	public Object doScan() {
		synchronized (scanner) {
			while (barcode == null && !stopped) {
				try {
					scanner.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					stopped = true;
				}
			}
			String result = stopped ? "C" : "S" + barcode;
			barcode = null;
			stopped = false;
			return result;
		}
	}

	public void stopScan() {
		synchronized (scanner) {
			stopped = true;
			scanner.notifyAll();
		}
	}

	public void relese() {
	}

	/** Holds a barcode up to the scanner. */
	public static void holdUp(String code) {
		synchronized (scanner) {
			barcode = code;
			scanner.notifyAll();
		}
	}

	public static void reset() {
		synchronized (scanner) {
			barcode = null;
			stopped = false;
		}
	}
}
