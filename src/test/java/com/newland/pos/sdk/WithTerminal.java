package com.newland.pos.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.newland.scan.ScanUtil;
import android.os.Looper;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.pos.sdk.shadows.ShadowPublicLibJNIService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs under Robolectric on a terminal whose stand-ins start afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithTerminal {

	@Before
	public void resetTerminal() {
		ShadowPublicLibJNIService.reset();
		ScanUtil.reset();
		EmvJNIService.reset();
	}

	/** Runs the main looper, as an app's main thread does, until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
