/*
 * Declares static native entry points, named for card reading, PIN entry, key loading and DES/MAC
 * work, device info, smart-card commands, printing, beeps and LEDs. Each is bound to the pubjni
 * library, which is loaded once when the class initializes. No method has a Java body, so no call
 * here checks its arguments before native code runs. Results come back as an int return plus
 * whatever native code writes into the arrays passed in.
 */
package com.newland.pos.sdk.util;

/**
 * JNI Interface
 */
public class PublicLibJNIService {
    static {
        // Runs once, before any native method can be called. If the library can't be found, class
        // initialization throws UnsatisfiedLinkError, and later uses of the class then fail with
        // NoClassDefFoundError.
        System.loadLibrary("pubjni");
    }

    public static native int jnistopreadcard();

    /**
     * Java passes arrays by reference, so native code can fill track1 to track3 and cardTypeBuf in
     * place. mainKeyIndex is a byte here, while other key indexes are ints, so callers must cast,
     * and only -128 to 127 fit.
     */
    public static native int jnireadcard(int allowBitmap, int timeLimit,
                                         byte mainKeyIndex, long amountLong, int requestPinFlag, byte[] track1,
                                         byte[] track2, byte[] track3, int[] cardTypeBuf);

    public static native int jnigetpin(int pntype, byte[] pinmapstr, int keyindex, int seltime);

    /**
     * An int[] lets native code hand back a length beside the int return value, which is the only
     * way a second scalar result can return here.
     */
    public static native int jnigetpinresult(byte[] pinresult, int[] pinresultlen);

    public static native int jnigetSN(byte[] sn);

    public static native int jnigetPN(byte[] pn);

    public static native int jnigetBIOSVER(byte[] biosver);

    public static native int jnigetBOARDVER(byte[] boardver);

    public static native int jnigetPUBJNIVER();

    public static native int jnisysbeep(int ms);

    /**
     * The 8 in parameter names hints at a block size, but nothing on the Java side checks array
     * lengths.
     */
    public static native int jniundes(int keyType, byte[] indata8,
                                      byte[] outdata8);

    public static native int jnides(int keyType, byte[] indata8,
                                    byte[] outdata8);

    public static native int jniundes3(int keyType, byte[] indata8,
                                       byte[] outdata8);

    public static native int jnides3(int keyType, byte[] indata8,
                                     byte[] outdata8);

    public static native int jniloadworkkey(int keyType,
                                            byte[] encryptedWorkKey8or24, int keyLen, byte[] checkValue8);

    public static native int jniinitkey(int keyIndex);

    public static native int jnisetcurrentmainkeyindex(int currentMainKeyIndex);

    /**
     * datalen is passed apart from data, so it can differ from data.length without any Java-side
     * check.
     */
    public static native int jnicalcmac(int keyIndex, byte[] data,
                                        int datalen, byte[] outMac8);

    public static native int jnigetqpbocresult();

    public static native int jnigeticcardstatus();

    public static native int jnicardpowerup(byte[] outATRbuf,
                                            int[] outATRbufLen);

    public static native int jnicardpowerdown();

    /**
     * cardRawCmdLen and outCardRawResponseLen travel separately from their arrays, so callers must
     * keep them consistent themselves.
     */
    public static native int jnicardrw(int slot,
                                       int cardRawCmdLen, byte[] cardRawCmd, int[] outCardRawResponseLen,
                                       byte[] outCardRawResponse);

    public static native int jnisetposdatetime(byte[] year, byte[] month,
                                               byte[] day);

    public static native int jnivpptpinit(byte[] key81, byte[] encrykey162,
                                          byte[] kcv6);

    public static native int jnisystimebeep(int ifreq, int isecond);

    public static native int jniprintinit();

    public static native int jniprnsetformat(int disp, int linespace,
                                             int charspace);

    public static native int jniprnstring(byte[] prnstring);

    public static native int jniprnsetfont(int font, int fontstyle);

    public static native int jnigetprintstatus();

    public static native int jniprintBMP(byte[] bmpData);

    public static native int jniprnsetmode(int mode);

    public static native int jniprintBMPoffset(int offset, byte[] bmpData);

    public static native int jniprintPNG(byte[] pngData);

    public static native int jniprintPNGoffset(int offset, byte[] pngData);

    public static native int jniprintscript(byte[] scriptData,
                                            int scriptLen);

    /**
     * The only print call that takes classfication and oriatationType alongside an offset.
     */
    public static native int jniprintimage(int offset,
                                           int classfication,
                                           int oriatationType,
                                           byte[] inData);

    public static native int jniledturnon(int color, int t1, int t2, int t3);

    public static native int jniledturnoff(int color, int t1, int t2, int t3);

    public static native int jniledflick(int color, int t1, int t2, int t3);

    public static native int jniloadmainkey(int keyIndex,
                                            byte[] encryptedMainK, int keyLen);
}
