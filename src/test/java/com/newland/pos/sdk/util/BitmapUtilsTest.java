/*
 * Writes a 10 by 2 black bitmap with two white pixels as a one-bit BMP through BitmapUtils. It
 * then checks the packed rows that readBmp1 returns and that ImageIO reads the file back as the
 * same image.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesAndReadsBackEachRowsBits() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		bitmap.setPixel(0, 0, Color.WHITE);
		bitmap.setPixel(9, 1, Color.WHITE);
		File file = folder.newFile("sign.bmp");
		BitmapUtils.saveBmp1(bitmap, file.getPath());
		// Rows run bottom-up, two bytes each padded to four, a white pixel a set bit.
		assertArrayEquals(new byte[] { 0x00, 0x40, 0, 0, (byte) 0x80, 0x00, 0, 0 }, BitmapUtils.readBmp1(file));
		BufferedImage image = ImageIO.read(file);
		assertEquals(0xFFFFFFFF, image.getRGB(0, 0));
		assertEquals(0xFF000000, image.getRGB(9, 0));
		assertEquals(0xFFFFFFFF, image.getRGB(9, 1));
	}
}
