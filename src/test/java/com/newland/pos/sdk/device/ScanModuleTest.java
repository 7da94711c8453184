/*
 * Tests ScanModule with codes presented through ScanUtil.holdUp, recording ScanListener callbacks
 * in events. A scan started by startScan reports onScanSucess on the main looper, stopScan ends a
 * waiting scan with onScanCancel, and DoScan reads a code directly. Every result comes back with
 * "S" in front of the code.
 */
package com.newland.pos.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.newland.scan.ScanUtil;
import android.os.Looper;

import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.interfaces.ScanListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ScanModuleTest extends WithTerminal {
	private final List<String> events = new ArrayList<>();

	@Test
	public void scansUntilSuccessOrCancel() throws Exception {
		ScanModule scan = new ScanModule(RuntimeEnvironment.getApplication(), new ScanListener() {
			public void onScanSucess() {
				events.add("success");
			}

			public void ToastShow(Object directions) {
				events.add("toast " + directions);
			}

			public void onScanCancel() {
				events.add("cancel");
			}
		});
		scan.initData();
		scan.startScan();
		// A second start while the scan waits starts no second scan, which would take the next code.
		scan.startScan();
		ScanUtil.holdUp("6901234567892");
		await(() -> events.size() == 1);
		assertEquals("success", events.get(0));
		assertEquals("S6901234567892", scan.getScanResult());
		// With no scan waiting, a new code brings no event; the sleep and the idle give any late
		// callback time to arrive before the count is checked.
		ScanUtil.holdUp("1");
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());
		// The code held up earlier is still there for a direct DoScan.
		assertEquals("S1", scan.DoScan());

		scan.startScan();
		// Stopping a waiting scan reports "cancel" as the second event.
		scan.stopScan();
		await(() -> events.size() == 2);
		assertEquals("cancel", events.get(1));

		ScanUtil.holdUp("42");
		assertEquals("S42", scan.DoScan());
		// Both init overloads and setModeContinuous return 0.
		assertEquals(0, scan.ScanInit());
		assertEquals(0, scan.ScanInit(1, 3, 100, true));
		assertEquals(0, scan.setModeContinuous(1, 500));
		scan.cancelScan();
		scan.relese();
	}
}
