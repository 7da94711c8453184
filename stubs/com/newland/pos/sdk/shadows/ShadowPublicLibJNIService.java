/*
 * Stand-in for the payment terminal's driver library (libpubjni), which exists only on the
 * terminal: a Robolectric shadow of PublicLibJNIService with the natives that the library calls,
 * over one terminal's state (card reader and IC slot, key store, printer, beeper, lights).
 * The static methods at the end play the person at the terminal: present a card, load paper,
 * take the printout.
 */
package com.newland.pos.sdk.shadows;

import com.newland.emv.jni.service.EmvJNIService;
import com.newland.emv.jni.type.emv_opt;
import com.newland.pos.sdk.util.PublicLibJNIService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(PublicLibJNIService.class)
public class ShadowPublicLibJNIService {
	public static final int SWIPE = 0x01;
	public static final int INSERT = 0x04;
	public static final int TAP = 0x08;
	public static final String SERIAL_NUMBER = "N900T0000001";
	private static final int MAC_KEY = 1;
	private static final Charset GBK = Charset.forName("GBK");

	private static final Object reader = new Object();
	private static String[] swipedTracks;
	private static int cardIn;
	private static boolean stopRead;
	private static boolean powered;
	private static long qpbocAmount;

	private static final Map<Integer, byte[]> mainKeys = new HashMap<>();
	private static final Map<Integer, byte[][]> workKeys = new HashMap<>();
	private static int currentMainKey;

	private static final StringBuilder paper = new StringBuilder();
	/** Set by a test to take the paper out of the printer. */
	public static boolean outOfPaper;
	/** What the printer settings, the beeper and each light ("light <id>") were last given. */
	public static final Map<String, String> noted = new HashMap<>();

	/**
	 * Under Robolectric this empty body replaces the real class's static initializer, so none of
	 * that class's static setup runs in tests.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int jnireadcard(int allowed, int timeLimit, byte mainKeyIndex, long amount,
			int requestPinFlag, byte[] track1, byte[] track2, byte[] track3, int[] out) {
		long deadline = System.currentTimeMillis() + timeLimit * 1000L;
		synchronized (reader) {
			while (true) {
				if (stopRead) {
					stopRead = false;
					return -2;
				}
				if (swipedTracks != null && (allowed & SWIPE) != 0) {
					byte[][] tracks = { track1, track2, track3 };
					for (int i = 0; i < tracks.length; i++) {
						if (swipedTracks[i] != null) {
							byte[] text = swipedTracks[i].getBytes(StandardCharsets.US_ASCII);
							System.arraycopy(text, 0, tracks[i], 0, text.length);
						}
					}
					swipedTracks = null;
					out[0] = SWIPE;
					return 0;
				}
				if ((cardIn & allowed) != 0) {
					out[0] = cardIn;
					if (cardIn == TAP) {
						qpbocAmount = amount;
					}
					return 0;
				}
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					return -3;
				}
				try {
					reader.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return -2;
				}
			}
		}
	}

	/** Ends a waiting read, or the next one when none waits yet. */
	@Implementation
	protected static int jnistopreadcard() {
		synchronized (reader) {
			stopRead = true;
			reader.notifyAll();
		}
		return 0;
	}

	@Implementation
	protected static int jnigeticcardstatus() {
		return cardIn == INSERT ? 0 : 1;
	}

	/**
	 * Any inserted or tapped card gets the same fixed four byte answer to reset here, whereas a
	 * real reader returns the one the card itself sends.
	 */
	@Implementation
	protected static int jnicardpowerup(byte[] atr, int[] atrLen) {
		if (cardIn == 0) {
			return -1;
		}
		byte[] answer = { 0x3B, 0x02, 0x14, 0x50 };
		System.arraycopy(answer, 0, atr, 0, answer.length);
		atrLen[0] = answer.length;
		powered = true;
		return 0;
	}

	/**
	 * Every command is answered with only the status word 90 00 and no data, and cardType and
	 * workKeyIndex are ignored, whereas a real reader passes the command to the card and returns
	 * the card's own reply.
	 */
	@Implementation
	protected static int jnicardrw(int cardType, int workKeyIndex, byte[] command, int[] outLen,
			byte[] response) {
		if (!powered) {
			return -1;
		}
		response[0] = (byte) 0x90;
		response[1] = 0x00;
		outLen[0] = 2;
		return 0;
	}

	@Implementation
	protected static int jnicardpowerdown() {
		powered = false;
		return 0;
	}

	/** The reader's own qPBOC for the card tapped in the last read, at that read's amount. */
	@Implementation
	protected static int jnigetqpbocresult() {
		EmvJNIService kernel = new EmvJNIService();
		emv_opt option = new emv_opt();
		option._trans_type = 0x0c;
		kernel.jniemvrpcrfsuspend(0);
		int ret = kernel.jniemvrpcrfstart(option, qpbocAmount);
		kernel.jniemvrpcrfsuspend(0);
		return ret;
	}

	@Implementation
	protected static int jniloadmainkey(int keyIndex, byte[] key, int len) {
		if (len != 8 && len != 16 && len != 24) {
			return -1;
		}
		mainKeys.put(keyIndex, Arrays.copyOf(key, len));
		return 0;
	}

	@Implementation
	protected static int jnisetcurrentmainkeyindex(int index) {
		currentMainKey = index;
		return 0;
	}

	/** Types: 0 PIN, 1 MAC, 2 TDK, 3 DATA. The key comes encrypted under the current main key. */
	@Implementation
	protected static int jniloadworkkey(int type, byte[] key, int len, byte[] check) {
		byte[] mainKey = mainKeys.get(currentMainKey);
		if (mainKey == null || len % 8 != 0) {
			return -1;
		}
		byte[] workKey = cipher(Cipher.DECRYPT_MODE, mainKey, Arrays.copyOf(key, len));
		if (check != null) {
			byte[] expected = cipher(Cipher.ENCRYPT_MODE, workKey, new byte[8]);
			int n = Math.min(check.length, 8);
			if (!Arrays.equals(Arrays.copyOf(check, n), Arrays.copyOf(expected, n))) {
				return -1;
			}
		}
		workKeys.computeIfAbsent(currentMainKey, k -> new byte[4][])[type] = workKey;
		return 0;
	}

	@Implementation
	protected static int jniinitkey(int keyIndex) {
		if (keyIndex == -1) {
			mainKeys.clear();
			workKeys.clear();
		}
		return 0;
	}

	@Implementation
	protected static int jnides(int type, byte[] in, byte[] out) {
		return workKeyCipher(type, Cipher.ENCRYPT_MODE, false, in, out);
	}

	@Implementation
	protected static int jniundes(int type, byte[] in, byte[] out) {
		return workKeyCipher(type, Cipher.DECRYPT_MODE, false, in, out);
	}

	@Implementation
	protected static int jnides3(int type, byte[] in, byte[] out) {
		return workKeyCipher(type, Cipher.ENCRYPT_MODE, true, in, out);
	}

	@Implementation
	protected static int jniundes3(int type, byte[] in, byte[] out) {
		return workKeyCipher(type, Cipher.DECRYPT_MODE, true, in, out);
	}

	/** X9.9: DES-CBC with a zero IV over the data padded with zeros, under the MAC key. */
	@Implementation
	protected static int jnicalcmac(int type, byte[] data, int len, byte[] mac) {
		byte[] key = workKey(MAC_KEY);
		if (key == null) {
			return -1;
		}
		byte[] block = new byte[8];
		for (int i = 0; i < len; i += 8) {
			for (int j = 0; j < 8 && i + j < len; j++) {
				block[j] ^= data[i + j];
			}
			block = cipher(Cipher.ENCRYPT_MODE, Arrays.copyOf(key, 8), block);
		}
		System.arraycopy(block, 0, mac, 0, 8);
		return 0;
	}

	private static byte[] workKey(int type) {
		byte[][] keys = workKeys.get(currentMainKey);
		return keys == null ? null : keys[type];
	}

	private static int workKeyCipher(int type, int mode, boolean triple, byte[] in, byte[] out) {
		byte[] key = workKey(type);
		if (key == null) {
			return -1;
		}
		byte[] result = cipher(mode, triple ? key : Arrays.copyOf(key, 8), Arrays.copyOf(in, 8));
		System.arraycopy(result, 0, out, 0, 8);
		return 0;
	}

	/** DES for an 8 byte key, 3DES for a 16 (K1 K2 K1) or 24 byte key, ECB. */
	private static byte[] cipher(int mode, byte[] key, byte[] data) {
		try {
			String algorithm = key.length == 8 ? "DES" : "DESede";
			byte[] fullKey = key;
			if (key.length == 16) {
				fullKey = Arrays.copyOf(key, 24);
				System.arraycopy(key, 0, fullKey, 16, 8);
			}
			Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(fullKey, algorithm));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected static int jniprintinit() {
		return outOfPaper ? -1 : 0;
	}

	@Implementation
	protected static int jniprintscript(byte[] script, int orientation) {
		return print(new String(script, GBK));
	}

	@Implementation
	protected static int jniprnstring(byte[] text) {
		return print(new String(text, GBK));
	}

	/**
	 * No image is rendered: only a line naming its byte count goes on the paper.
	 */
	@Implementation
	protected static int jniprintBMP(byte[] bmp) {
		return print("[image " + bmp.length + " bytes]\n");
	}

	@Implementation
	protected static int jniprintBMPoffset(int offset, byte[] bmp) {
		return print("[image " + bmp.length + " bytes, offset " + offset + "]\n");
	}

	@Implementation
	protected static int jniprintPNG(byte[] png) {
		return jniprintBMP(png);
	}

	@Implementation
	protected static int jniprintPNGoffset(int offset, byte[] png) {
		return jniprintBMPoffset(offset, png);
	}

	@Implementation
	protected static int jniprnsetfont(int font, int fontStyle) {
		return note("font", font + " " + fontStyle);
	}

	@Implementation
	protected static int jniprnsetformat(int disp, int lineSpace, int charSpace) {
		return note("format", disp + " " + lineSpace + " " + charSpace);
	}

	@Implementation
	protected static int jniprnsetmode(int mode) {
		return note("mode", String.valueOf(mode));
	}

	@Implementation
	protected static int jnigetprintstatus() {
		return outOfPaper ? 0x02 : 0;
	}

	private static int print(String text) {
		if (outOfPaper) {
			return -1;
		}
		paper.append(text);
		return 0;
	}

	private static int note(String what, String value) {
		if (outOfPaper) {
			return -1;
		}
		noted.put(what, value);
		return 0;
	}

	@Implementation
	protected static int jnisysbeep(int ms) {
		noted.put("beep", String.valueOf(ms));
		return 0;
	}

	/**
	 * Nothing lights up: the three timing arguments are ignored and only the light's last state is
	 * recorded in noted.
	 */
	@Implementation
	protected static int jniledturnon(int light, int t1, int t2, int t3) {
		noted.put("light " + light, "on");
		return 0;
	}

	@Implementation
	protected static int jniledflick(int light, int t1, int t2, int t3) {
		noted.put("light " + light, "blink");
		return 0;
	}

	@Implementation
	protected static int jniledturnoff(int light, int t1, int t2, int t3) {
		noted.put("light " + light, "off");
		return 0;
	}

	/**
	 * This is always the fixed SERIAL_NUMBER, whereas a real terminal reports its own serial
	 * number.
	 */
	@Implementation
	protected static int jnigetSN(byte[] sn) {
		byte[] text = SERIAL_NUMBER.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(text, 0, sn, 0, text.length);
		return 0;
	}

	/** Swipes a magnetic card with these track texts (null for a blank track). */
	public static void swipeCard(String track1, String track2, String track3) {
		synchronized (reader) {
			swipedTracks = new String[] { track1, track2, track3 };
			reader.notifyAll();
		}
	}

	/** Inserts the chip card into the IC slot, where it stays until removed. */
	public static void insertCard() {
		presentCard(INSERT);
	}

	/** Holds the chip card in the contactless field until removed. */
	public static void tapCard() {
		presentCard(TAP);
	}

	public static void removeCard() {
		presentCard(0);
		powered = false;
	}

	private static void presentCard(int way) {
		synchronized (reader) {
			cardIn = way;
			reader.notifyAll();
		}
	}

	/** How the card is at the terminal: INSERT, TAP, or 0. */
	public static int cardIn() {
		return cardIn;
	}

	/** Tears off what was printed. */
	public static String takePaper() {
		String printed = paper.toString();
		paper.setLength(0);
		return printed;
	}

	@Resetter
	public static void reset() {
		synchronized (reader) {
			swipedTracks = null;
			cardIn = 0;
			stopRead = false;
		}
		powered = false;
		qpbocAmount = 0;
		mainKeys.clear();
		workKeys.clear();
		currentMainKey = 0;
		paper.setLength(0);
		outOfPaper = false;
		noted.clear();
	}
}
