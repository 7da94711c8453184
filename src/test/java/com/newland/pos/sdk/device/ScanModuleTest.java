package com.newland.pos.sdk.device;

import static org.junit.Assert.assertEquals;

import android.newland.scan.ScanUtil;

import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.interfaces.ScanListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ScanModuleTest extends WithTerminal {
	private final List<String> events = new ArrayList<>();

	@Test
	public void scansUntilSuccessOrCancel() {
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
		ScanUtil.holdUp("6901234567892");
		await(() -> events.size() == 1);
		assertEquals("success", events.get(0));
		assertEquals("S6901234567892", scan.getScanResult());

		scan.startScan();
		scan.stopScan();
		await(() -> events.size() == 2);
		assertEquals("cancel", events.get(1));

		ScanUtil.holdUp("42");
		assertEquals("S42", scan.DoScan());
		assertEquals(0, scan.ScanInit());
		assertEquals(0, scan.ScanInit(1, 3, 100, true));
		assertEquals(0, scan.setModeContinuous(1, 500));
		scan.cancelScan();
		scan.relese();
	}
}
