/*
 * Tests PrintModule through the paper text that ShadowPublicLibJNIService collects and returns
 * from takePaper, and through the font, format and mode settings it records in noted. printScript
 * splits its text on "!r!n" and prints the parts in order with nothing between them; a part
 * written as "!image!" plus a path prints that file as an image. The second test covers the
 * refusals: an empty script, an oversized part, a missing image file and no paper each return -1.
 */
package com.newland.pos.sdk.device;

import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.noted;
import static com.newland.pos.sdk.shadows.ShadowPublicLibJNIService.takePaper;
import static org.junit.Assert.assertEquals;

import com.newland.pos.sdk.WithTerminal;
import com.newland.pos.sdk.shadows.ShadowPublicLibJNIService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class PrintModuleTest extends WithTerminal {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each test takes the printer from getInstance.
	 */
	private final PrintModule printer = PrintModule.getInstance();

	@Test
	public void printsAReceipt() throws Exception {
		File logo = folder.newFile("logo.bmp");
		// Ten zero bytes are enough here, because the paper records only the image's size, as
		// "[image 10 bytes]".
		Files.write(logo.toPath(), new byte[10]);
		assertEquals(0, printer.printScript("商户名称: 测试\n!r!n!image!" + logo + "!r!n金额: 1.00\n"));
		assertEquals(0, printer.printString("签名\n".getBytes("GBK")));
		assertEquals(0, printer.printBMP(new byte[5]));
		// The first argument appears on paper as the offset.
		assertEquals(0, printer.printBMP(8, new byte[5]));
		assertEquals(0, printer.printprintPNG(new byte[6]));
		assertEquals(0, printer.printprintPNG(16, new byte[6]));
		assertEquals("商户名称: 测试\n[image 10 bytes]\n金额: 1.00\n签名\n[image 5 bytes]\n[image 5 bytes, offset 8]\n"
				+ "[image 6 bytes]\n[image 6 bytes, offset 16]\n", takePaper());

		assertEquals(0, printer.printSetfont(1, 2));
		assertEquals(0, printer.printSetformat(0, 4, 1));
		assertEquals(0, printer.printSetmode(2));
		assertEquals("1 2", noted.get("font"));
		assertEquals("0 4 1", noted.get("format"));
		assertEquals("2", noted.get("mode"));
		// The status is OK while the shadow's paper flag is unset.
		assertEquals(PrintModule.PRNSTATUS.PRN_STATUS_OK, printer.getPrinterStatus());
	}

	@Test
	public void batchesTextInOrderAndRefusesWhatCannotPrint() {
		String long1 = "一".repeat(1500);
		String long2 = "二".repeat(1500);
		// Each long part has 1500 characters, 3000 GBK bytes, under the 3890 limit; the parts come
		// out in order and joined.
		assertEquals(0, printer.printScript(long1 + "!r!n" + long2 + "!r!n" + "三"));
		assertEquals(long1 + long2 + "三", takePaper());

		assertEquals(-1, printer.printScript(""));
		// 1946 characters are 3892 GBK bytes, over the 3890 a part may have.
		assertEquals(-1, printer.printScript("ok!r!n" + "四".repeat(1946)));
		// Of the three scripts starting with "ok", a single "ok" reaches paper, so at most one of
		// them printed its first part.
		assertEquals(-1, printer.printScript("ok!r!n!image!" + new File(folder.getRoot(), "none.bmp")));
		assertEquals("ok", takePaper());

		// Sets the shadow's paper flag; the status then reads NOPAPER and printScript returns -1.
		ShadowPublicLibJNIService.outOfPaper = true;
		assertEquals(PrintModule.PRNSTATUS.PRN_STATUS_NOPAPER, printer.getPrinterStatus());
		assertEquals(-1, printer.printScript("no paper"));
	}
}
