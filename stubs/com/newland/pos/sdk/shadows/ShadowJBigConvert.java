/*
 * Stand-in for the terminal's JPEG to JBIG converter (libjbigconvert), which exists only on the
 * terminal: a Robolectric shadow of JBigConvert. It makes the JPEG one bit a pixel and has
 * Debian's pbmtojbg (package jbigkit-bin) write the JBIG file.
 */
package com.newland.pos.sdk.shadows;

import com.newland.pos.sdk.util.JBigConvert;
import com.newland.pos.sdk.util.JBigConvertException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@Implements(JBigConvert.class)
public class ShadowJBigConvert {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void convert(String input, String output) {
		File pbm = null;
		try {
			BufferedImage image = ImageIO.read(new File(input));
			if (image == null) {
				throw new JBigConvertException("not an image: " + input);
			}
			// A raw PBM: a row is whole bytes, the leftmost pixel in the high bit, 1 for black.
			int width = image.getWidth();
			ByteArrayOutputStream bits = new ByteArrayOutputStream();
			bits.write(("P4\n" + width + " " + image.getHeight() + "\n").getBytes(StandardCharsets.US_ASCII));
			for (int y = 0; y < image.getHeight(); y++) {
				byte[] row = new byte[(width + 7) / 8];
				for (int x = 0; x < width; x++) {
					int rgb = image.getRGB(x, y);
					int luminance = (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
					if (luminance < 128) {
						row[x / 8] |= 0x80 >> (x % 8);
					}
				}
				bits.write(row);
			}
			pbm = File.createTempFile("jbig", ".pbm");
			Files.write(pbm.toPath(), bits.toByteArray());
			Process process = new ProcessBuilder("pbmtojbg", pbm.getPath(), output).redirectErrorStream(true).start();
			process.getInputStream().readAllBytes();
			if (process.waitFor() != 0) {
				throw new JBigConvertException("pbmtojbg failed for " + input);
			}
		} catch (IOException | InterruptedException e) {
			throw new JBigConvertException(e.getMessage());
		} finally {
			if (pbm != null) {
				pbm.delete();
			}
		}
	}
}
