/*
 * Converts a JPEG of a 16 by 16 image, left half black and right half white, into JBIG. It decodes
 * the result back with JBIG-KIT's jbgtopbm tool, which must be on the path, and checks the pixels.
 * A missing input must throw JBigConvertException.
 */
package com.newland.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.newland.pos.sdk.WithTerminal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class JBigConvertTest extends WithTerminal {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void turnsAJpegIntoJbig() throws Exception {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				image.setRGB(x, y, x < 8 ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
			}
		}
		File jpg = new File(folder.getRoot(), "sign.jpg");
		File jbg = new File(folder.getRoot(), "sign.jbg");
		File pbm = new File(folder.getRoot(), "sign.pbm");
		ImageIO.write(image, "jpg", jpg);
		JBigConvert.convertToJBIG(jpg.getPath(), jbg.getPath());

		assertEquals(0, new ProcessBuilder("jbgtopbm", jbg.getPath(), pbm.getPath()).start().waitFor());
		byte[] back = Files.readAllBytes(pbm.toPath());
		// In raw PBM a set bit is black and each 16-pixel row takes two bytes, so the file ends,
		// after its header, with 16 rows of FF 00.
		byte[] rows = new byte[32];
		for (int i = 0; i < rows.length; i += 2) {
			rows[i] = (byte) 0xFF;
		}
		assertArrayEquals(rows, Arrays.copyOfRange(back, back.length - 32, back.length));

		assertThrows(JBigConvertException.class,
				() -> JBigConvert.convertToJBIG(new File(folder.getRoot(), "none.jpg").getPath(), jbg.getPath()));
	}
}
