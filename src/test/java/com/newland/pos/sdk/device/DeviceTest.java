/*
 * Tests the static Device helpers against ShadowPublicLibJNIService and Robolectric's Build and
 * telephony shadows. The beep and the lights are checked through the noted map, which the shadow
 * fills under keys such as "beep" and "light 1". The certificate number is checked against the
 * model set in ShadowBuild, and the cell lookup through a granted location permission and a
 * shadowed TelephonyManager.
 */
package com.newland.pos.sdk.device;

import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.noted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.shadows.ShadowPublicLibJNIService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class DeviceTest extends WithTerminal {

	@Test
	public void signalsAndTellsTheTerminal() {
		Device.Beep(200);
		assertEquals("200", noted.get("beep"));
		// The noted key takes the first argument, so lightBlink(2, ...) is recorded under "light
		// 2", and lightTurnOff(1, ...) overwrites the "on" for light 1.
		assertTrue(Device.lightTurnOn(1, 2, 500, 500));
		assertEquals("on", noted.get("light 1"));
		assertTrue(Device.lightBlink(2, 2, 500, 500));
		assertEquals("blink", noted.get("light 2"));
		assertTrue(Device.lightTurnOff(1, 2, 500, 500));
		assertEquals("off", noted.get("light 1"));
		assertEquals(ShadowPublicLibJNIService.SERIAL_NUMBER, Device.getSN());
	}

	@Test
	public void certificateNumberFollowsTheModel() {
		// Each known model maps to its own number; an unlisted model such as N910 gets four
		// spaces.
		ShadowBuild.setModel("N900");
		assertEquals("3267", Device.getCertNo());
		ShadowBuild.setModel("wrigley");
		assertEquals("3183", Device.getCertNo());
		ShadowBuild.setModel("N910");
		assertEquals("    ", Device.getCertNo());
	}

	@Test
	public void readsTheCellOrThrowsWithoutOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Before any cell location is set, getCellInfo throws with this message.
		assertEquals("获取基站信息失败", assertThrows(Exception.class, () -> Device.getCellInfo(app)).getMessage());
		GsmCellLocation location = new GsmCellLocation();
		// The LAC and CID come back unchanged as 4660 and 22136.
		location.setLacAndCid(4660, 22136);
		shadowOf(telephony).setCellLocation(location);
		// The operator "46000" splits into MCC 460 from its first three digits and MNC 0 from the
		// rest.
		shadowOf(telephony).setNetworkOperator("46000");
		Device.SCell cell = Device.getCellInfo(app);
		assertEquals(460, cell.getMCC());
		assertEquals(0, cell.getMNC());
		assertEquals(4660, cell.getLAC());
		assertEquals(22136, cell.getCID());
	}
}
