/*
 * Wraps a native key store reached through PublicLibJNIService, plus a set of pure-Java DES/3DES
 * helpers. The hardware operations take hex strings, decode them with BytesUtils, call a JNI
 * function and turn its non-zero return code into null (or an exception in loadWorkKey). The
 * public type constants MAC, PIN, TDK and DATA are translated into the native key-type byte before
 * each call. The current main key index is kept in a static field that setCurrentMainKeyIndex also
 * pushes to the native layer, and the index getters derive work-key slot numbers from it. The
 * soft* methods never touch the native layer; they run JCE ciphers in ECB mode with no padding.
 */
package com.newland.pos.sdk.security;

import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * [安全模块]<br> 
 */
public class SecurityModule {
    
    // DES工作密钥索引
    private final static int DEFAULT_MAC_WK_INDEX = 1;
    private final static int DEFAULT_PIN_WK_INDEX = 2;
    private final static int DEFAULT_TRACK_WK_INDEX = 3;
    private final static int DEFAULT_DATA_WK_INDEX = 4;
    
    /**
     * MAC
     */
    public final static int MAC = 0;
    /**
     * PIN
     */
    public final static int PIN = 1;
    /**
     * TDK
     */
    public final static int TDK = 2;
    /**
     * 数据加密密钥
     */
    public final static int DATA = 3;
    
    /**
     * mac计算算法类型，ECB
     */
    public final static int MAC_TYPE_ECB = 0;
    
    /**
     * mac计算算法类型，X9.9
     */
    public final static int MAC_TYPE_X99 = 1;
    
    /**
     * mac计算算法类型，X9.19算法
     */
    public final static int MAC_TYPE_X919 = 2;
    
    /**
     * mac计算算法类型，9606
     */
    public final static int MAC_TYPE_9606 = 3;
    

    
    /**
     * Static and only changed by setCurrentMainKeyIndex, so until that is called every index
     * getter computes against main key 0.
     */
    private static int mainKeyIndex = 0;
    /**
     * Each main key owns a block of four work-key slots, so a work key's slot is its offset plus
     * four times the main key index.
     */
    private static final int WORKKEY_COUNT = 4;
    /**
     * ECB with NoPadding means data passed to the soft* methods must be a whole number of 8-byte
     * blocks, otherwise doFinal throws instead of padding.
     */
    private static final String Algorithm_3DES = "DESede/ECB/NoPadding";
	private static final String Algorithm_DES = "DES/ECB/NoPadding";

    /**
     * Holder class: the JVM initialises it, and so creates the single instance, only on the first
     * getInstance call.
     */
    private static class InnerSecurityModule {
        private static final SecurityModule INSTANCE = new SecurityModule();
    }
    
    private SecurityModule() {
        
    }

    /**
     * 3des密钥构造函数
     */
    private static byte[] build3DesKey(byte[] keyBytes) {
        // A 16-byte double-length key K1K2 becomes K1K2K1 by copying its first 8 bytes again to
        // offset 16; a 24-byte key is used as is, and any other length throws.
        byte[] key3des = new byte[24];
        if (keyBytes.length == 16) {// 双倍长密钥
            System.arraycopy(keyBytes, 0, key3des, 0, keyBytes.length);
            System.arraycopy(keyBytes, 0, key3des, 16, 8);
        } else if (keyBytes.length == 24) {// 24bytes密钥
            System.arraycopy(keyBytes, 0, key3des, 0, keyBytes.length);
        } else {
            throw new IllegalArgumentException("Des3Encrypt only support keylength:16,24");
        }
        return key3des;
    }

    /**
     * Decrypt helpers print the stack trace and rethrow, so callers still see the failure.
     */
    private static byte[] decrypt3DESNoPadding(byte[] data, byte[] key) throws Exception {
        try {
            SecretKeySpec spec = new SecretKeySpec(build3DesKey(key), Algorithm_3DES);
            Cipher c1 = Cipher.getInstance(Algorithm_3DES);
            c1.init(Cipher.DECRYPT_MODE, spec);
            return c1.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static byte[] decryptDESNoPadding(byte[] data, byte[] keyBytes) throws Exception {
        try {

            SecretKeySpec key = new SecretKeySpec(keyBytes, Algorithm_DES);

            Cipher cipher = Cipher.getInstance(Algorithm_DES);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static byte[] encrypt3DESNoPadding(byte[] data, byte[] key) throws Exception {
        try {
            SecretKeySpec spec = new SecretKeySpec(build3DesKey(key), Algorithm_3DES);
            Cipher c1 = Cipher.getInstance(Algorithm_3DES);
            c1.init(Cipher.ENCRYPT_MODE, spec);
            return c1.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Unlike the other three helpers, this one rethrows without printing the stack trace.
     */
    private static byte[] encryptDESNoPadding(byte[] data, byte[] keyBytes) throws Exception {
        try {

            SecretKeySpec key = new SecretKeySpec(keyBytes, Algorithm_DES);

            Cipher cipher = Cipher.getInstance(Algorithm_DES);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * 单例
     */
    public static SecurityModule getInstance() {
        return InnerSecurityModule.INSTANCE;
    }

    
    private int getWorkKeyIndex(final int type) {
        // Example: main key 2 and the PIN offset 2 give 2 + 4 * 2 = 10.
        return type + WORKKEY_COUNT * getCurrentMainKeyIndex();
    }
    

    /**
     * [计算MAC]<br>
     * 
     * @param nkeyindex
     *            密钥索引
     * @param data
     *            需要计算mac的内容
     * @return mac,失败或出现异常时返回null
     */
    public String calcMac(int nkeyindex, String data) {
        byte[] databuf = new byte[data.length() / 2];
        byte[] macbuf = new byte[8];

        int nRet = -1;
        try {
            // The key index goes to the native call unchanged, unlike des/undes, which remap a
            // type constant. The byte count is half the hex length, so data must be even-length
            // hex. A non-zero return code yields null.
            nRet = PublicLibJNIService.jnicalcmac(nkeyindex, BytesUtils.hexStringToBytes(data), data.length() / 2, macbuf);
            if (nRet != 0) {
                LoggerUtils.d("jnicalcmac________FAIL");
                return null;
            }
            return BytesUtils.bcdToString(macbuf);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 清除密钥
     */
    
    public void clearKey() {
        PublicLibJNIService.jniinitkey(-1);
    }

    /**
     * [DES加密]<br>
     * 
     * @param nkeyindex
     *            密钥类型
     * @param data
     *            需要做des的数据
     * @return des加密后的结果,失败或出现异常时返回null
     */
    public String des(int nkeyindex, String data) {
        byte nTypeDes = 0;
        byte[] desbuf = new byte[8];

        int nRet = -1;
        // The native type byte is not the constant's value: MAC (0) maps to 1 and PIN (1) to 0,
        // while TDK and DATA keep 2 and 3. An unknown type throws here, outside the try, so it
        // reaches the caller rather than turning into null.
        switch (nkeyindex) {
        case MAC:
            nTypeDes = 1;
            break;
        case PIN:
            nTypeDes = 0;
            break;
        case TDK:
            nTypeDes = 2;
            break;
        case DATA:
            nTypeDes = 3;
            break;
        default:
            throw new IllegalArgumentException("unkown type :" + nkeyindex);
        }
        try {
            // The result is read from the fixed 8-byte desbuf, so a successful call returns 16 hex
            // characters.
            nRet = PublicLibJNIService.jnides(nTypeDes, BytesUtils.hexStringToBytes(data), desbuf);
            if (nRet != 0) {
                LoggerUtils.d("des________FAIL");
                return null;
            } else {
                LoggerUtils.d("des________SUCC");
            }
            return BytesUtils.bcdToString(desbuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * [DES反加密]<br>
     * 
     * @param nkeyindex
     *            密钥类型
     * @param data
     *            需要做des的数据
     * @return des反加密后的结果,失败或出现异常时返回null
     */
    public String undes(int nkeyindex, String data) {
        byte nTypeDes = 0;
        byte[] desbuf = new byte[8];

        int nRet = -1;
        // Same constant-to-native mapping as des: MAC to 1, PIN to 0.
        switch (nkeyindex) {
        case MAC:
            nTypeDes = 1;
            break;
        case PIN:
            nTypeDes = 0;
            break;
        case TDK:
            nTypeDes = 2;
            break;
        case DATA:
            nTypeDes = 3;
            break;
        default:
            throw new IllegalArgumentException("unkown type :" + nkeyindex);
        }
        try {
            // A non-zero code or any exception inside the try gives null.
            nRet = PublicLibJNIService.jniundes(nTypeDes, BytesUtils.hexStringToBytes(data), desbuf);
            if (nRet != 0) {
                LoggerUtils.d("undes________FAIL");
                return null;
            } else {
                LoggerUtils.d("undes________SUCC");
            }
            return BytesUtils.bcdToString(desbuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * [3DES反加密]<br>
     * 
     * @param nkeyindex
     *            密钥类型
     * @param data
     *            需要做3des的数据
     * @return 3des反加密后的结果,失败或出现异常时返回null
     */

    public String undes3(int nkeyindex, String data) {
        byte nTypeDes = 0;
        byte[] desbuf = new byte[8];

        int nRet = -1;
        // Same mapping again, applied before the native 3DES decryption.
        switch (nkeyindex) {
        case MAC:
            nTypeDes = 1;
            break;
        case PIN:
            nTypeDes = 0;
            break;
        case TDK:
            nTypeDes = 2;
            break;
        case DATA:
            nTypeDes = 3;
            break;
        default:
            throw new IllegalArgumentException("unkown type :" + nkeyindex);
        }
        try {
            // Output is again limited to the 8-byte desbuf.
            nRet = PublicLibJNIService.jniundes3(nTypeDes, BytesUtils.hexStringToBytes(data), desbuf);
            if (nRet != 0) {
                LoggerUtils.d("undes3________FAIL");
                return null;
            } else {
                LoggerUtils.d("undes3________SUCC");

            }
            return BytesUtils.bcdToString(desbuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * [3DES加密]<br>
     * 
     * @param nkeyindex
     *            密钥类型
     * @param data
     *            需要做3des的数据
     * @return 3des加密后的结果,失败或出现异常时返回null
     */
    public String des3(int nkeyindex, String data) {
        byte nTypeDes = 0;
        byte[] desbuf = new byte[8];

        int nRet = -1;
        // Same mapping, applied before the native 3DES encryption.
        switch (nkeyindex) {
        case MAC:
            nTypeDes = 1;
            break;
        case PIN:
            nTypeDes = 0;
            break;
        case TDK:
            nTypeDes = 2;
            break;
        case DATA:
            nTypeDes = 3;
            break;
        default:
            throw new IllegalArgumentException("unkown type :" + nkeyindex);
        }
        try {
            nRet = PublicLibJNIService.jnides3(nTypeDes, BytesUtils.hexStringToBytes(data), desbuf);
            if (nRet != 0) {
                LoggerUtils.d("des3________FAIL");
                return null;
            } else {
                LoggerUtils.d("des3________SUCC");
            }
            return BytesUtils.bcdToString(desbuf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 获取当前主密钥索引
     */
    public int getCurrentMainKeyIndex() {
        // Returns the cached value set by setCurrentMainKeyIndex and does not query the native
        // layer.
        return mainKeyIndex;
    }
    
    /**
     * 获取数据加密密钥
     */
    public int getDataIndex() {
        // With DATA at offset 4, main key 0 gives slot 4 and main key 1 gives slot 8; the offsets
        // 1 to 4 keep each main key's slots at 4k+1 to 4k+4, so the blocks do not overlap.
        return getWorkKeyIndex(DEFAULT_DATA_WK_INDEX);
    }
    
    /**
     * 获取MACKeyIndex
     */
    public int getMACIndex() {
        return getWorkKeyIndex(DEFAULT_MAC_WK_INDEX);
    }
    /**
     * 获取PINKeyIndex
     */
    public int getPINIndex() {
        return getWorkKeyIndex(DEFAULT_PIN_WK_INDEX);
    }

    /**
     * 
     * 获取TDKIndex
     */
    public int getTDKIndex() {
        return getWorkKeyIndex(DEFAULT_TRACK_WK_INDEX);
    }
    
    /**
     * [加载主密钥]<br>
     * 
     * @param nIndex
     *            密钥索引
     * @param key
     *            密钥字符串
     * @return 加载结果，0为成功，异常时返回-1
     */
    public int loadMainKey(int nIndex, String key) {
        LoggerUtils.d("密钥index:" + nIndex);
        int nRet = 0;
        byte[] keybuf = new byte[key.length() / 2];
        try {
            // The native return code is passed through as is, so callers must test for 0; -1 is
            // returned only when an exception is caught.
            nRet = PublicLibJNIService.jniloadmainkey(nIndex, BytesUtils.hexStringToBytes(key), key.length() / 2);
            if (nRet != 0) {
                LoggerUtils.d("loadMainKey__FAIL:nRet = " + nRet);
            }
            return nRet;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    

    /**
     * [加载工作密钥]<br>
     * 
     * @param nkeyindex
     *            密钥类型
     * @param key_string
     *            密钥字符串
     * @param cv_string
     *            校验值字符串，可为null
     * @throws Exception
     *            加载失败
     */
    public void loadWorkKey(int nkeyindex, String key_string, String cv_string) throws Exception {
        byte keytype = 0;
        int nRet = -1;
        byte[] keybuf = new byte[key_string.length() / 2];
        // Same constant-to-native mapping as des (MAC 1, PIN 0, TDK 2, DATA 3).
        switch (nkeyindex) {
        case MAC:
            keytype = 1;
            LoggerUtils.d("nkeytype:" + "MAC");
            break;
        case PIN:
            keytype = 0;
            LoggerUtils.d("nkeytype:" + "PIN");
            break;
        case TDK:
            keytype = 2;
            LoggerUtils.d("nkeytype:" + "TDK");
            break;
        case DATA:
            keytype = 3;
            break;
        default:
            throw new IllegalArgumentException("unkown type :" + nkeyindex);
        }

        LoggerUtils.d("cv_string：" + cv_string);
        byte[] keyBytes = BytesUtils.hexStringToBytes(key_string);
        // A null check value is passed to the native call as null instead of being decoded.
        byte[] cvBytes = cv_string != null ? BytesUtils.hexStringToBytes(cv_string) : null;
        // Failure is reported by throwing, not by returning null as the other native wrappers do.
        nRet = PublicLibJNIService.jniloadworkkey(keytype, keyBytes, key_string.length() / 2, cvBytes);
        if (nRet != 0) {
            LoggerUtils.d("loadWorkKey________FAIL");
            throw new Exception("loadworkkey_fail");
        }
    }
    
    /**
     * [设置当前主密钥索引]<br>
     * 
     * @param mKIndex
     *            主密钥索引
     */
    public void setCurrentMainKeyIndex(int mKIndex) {
        // The native layer is told first, so if that call throws, the cached index keeps its old
        // value.
        PublicLibJNIService.jnisetcurrentmainkeyindex(mKIndex);
        mainKeyIndex = mKIndex;
    }

    /**
     * The key must decode to exactly 8 bytes; the data length is checked only by the cipher, which
     * needs whole 8-byte blocks.
     */
    public String softdes(String key, String data) throws Exception {
        byte[] keyBytes = BytesUtils.hexStringToBytes(key);
        byte[] dataBytes = BytesUtils.hexStringToBytes(data);
        if (keyBytes.length != 8) {
            throw new IllegalArgumentException("key length is not 8 bytes");
        }
        return BytesUtils.bcdToString(encryptDESNoPadding(dataBytes, keyBytes));
    }

    /**
     * Only 16-byte keys pass this check, which build3DesKey then expands to K1K2K1 before
     * encrypting.
     */
    public String softdes3(String key, String data) throws Exception {
        byte[] keyBytes = BytesUtils.hexStringToBytes(key);
        byte[] dataBytes = BytesUtils.hexStringToBytes(data);
        if (keyBytes.length != 16) {
            throw new IllegalArgumentException("key length is not 16 bytes");
        }
        return BytesUtils.bcdToString(encrypt3DESNoPadding(dataBytes, keyBytes));
    }

    /**
     * Same 8-byte key rule as softdes, but decrypting.
     */
    public String softundes(String key, String data) throws Exception {
        byte[] keyBytes = BytesUtils.hexStringToBytes(key);
        byte[] dataBytes = BytesUtils.hexStringToBytes(data);
        if (keyBytes.length != 8) {
            throw new IllegalArgumentException("key length is not 8 bytes");
        }
        return BytesUtils.bcdToString(decryptDESNoPadding(dataBytes, keyBytes));
    }

    /**
     * Same 16-byte key rule as softdes3, but decrypting.
     */
    public String softundes3(String key, String data) throws Exception {
        byte[] keyBytes = BytesUtils.hexStringToBytes(key);
        byte[] dataBytes = BytesUtils.hexStringToBytes(data);
        if (keyBytes.length != 16) {
            throw new IllegalArgumentException("key length is not 16 bytes");
        }
        return BytesUtils.bcdToString(decrypt3DESNoPadding(dataBytes, keyBytes));
    }

}
