/*
 * Writes and reads 1-bit monochrome BMP files. saveBmp1 emits a 14-byte file header, a 40-byte
 * info header and an 8-byte two-colour palette, then the pixel rows bottom-up, each padded to 4
 * bytes. readBmp1 strips exactly those 62 leading bytes and returns the rest, so it matches files
 * of that layout. The write helpers emit values little-endian.
 */
package com.newland.pos.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;

/**
 * [图片转换工具类]<br>
 */
public class BitmapUtils {

    /**
     * [读取BMP文件的像素数据]<br>
     * 
     * @param file
     * @return 像素数据，读取文件失败时返回null
     */
    public static byte[] readBmp1(File file) {
        byte[] bytes = readFileByBytes(file);
        if (bytes == null) {
            return null;
        }
        // Assumes the 62-byte header layout. A file shorter than 62 bytes makes the length
        // negative, so the array allocation throws NegativeArraySizeException.
        byte[] result = new byte[bytes.length - 14 - 40 - 8];
        System.arraycopy(bytes, 62, result, 0, result.length);

        return result;
    }

    /**
     * [按字节读取文件内容]<br>
     * 
     * @param file
     * @return 文件内容，出现异常时返回null
     */
    private static byte[] readFileByBytes(File file) {
        // Reads in 100-byte chunks; any exception, including a missing file, gives null.
        byte[] buffer = new byte[100];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 生成单色（1位）的BMP文件
    public static void saveBmp1(Bitmap bitmap, String strFileName) {
        if (bitmap == null) {
            return;
        }

        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();

        // 每行字节数
        int wWidth = 0;
        // Bytes per row are the pixel width divided by 8, rounded up, then rounded up to a
        // multiple of 4. Example: width 100 gives (100+4)/8 = 13, then (13+3)/4*4 = 16.
        if (nBmpWidth % 8 == 0) {
            wWidth = nBmpWidth / 8;
        } else {
            wWidth = (nBmpWidth + 8 - nBmpWidth % 8) / 8;
        }
        wWidth = (wWidth + 3) / 4 * 4; // 每行补齐到4字节的倍数
        // Example: 16 bytes per row and height 50 give 800 bytes, and a file size of 62 + 800 =
        // 862.
        int bufferSize = wWidth * nBmpHeight;

        LoggerUtils.d(MessageFormat.format("nBmpWidth = {0}, nBmpHeight = {1}, bufferSize = {2}", nBmpWidth, nBmpHeight,
                bufferSize));

        // 生成bmp文件
        FileOutputStream fos = null;
        try {
            File file = new File(strFileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(strFileName);
            long fileSize = 14 + 40 + 8 + bufferSize;

            // Written little-endian, 0x4D42 becomes the bytes 'B' then 'M'.
            writeWord(fos, 0x4D42); // bfType
            writeDword(fos, fileSize);// bfSize
            writeWord(fos, 0); // bfReserverd1
            writeWord(fos, 0); // bfReserverd2
            writeDword(fos, 14 + 40 + 8); // bfOffBits

            // BITMAPINFOHEADER
            writeDword(fos, 40); // biSize
            writeLong(fos, nBmpWidth);
            // A positive height marks the rows as stored bottom-up, which the loop below follows.
            writeLong(fos, nBmpHeight);
            writeWord(fos, 1);
            // One plane, one bit per pixel.
            writeWord(fos, 1);
            writeDword(fos, 0); // biCompression
            writeDword(fos, bufferSize); // biSizeImage
            writeLong(fos, 0); // biXPelsPerMeter
            writeLong(fos, 0); // biYPelsPerMeter
            writeDword(fos, 0); // biClrUsed
            writeDword(fos, 0); // biClrImportant

            // 颜色表：黑、白
            writeDword(fos, 0);
            // Palette entry 0 is black and entry 1 is white, so a set bit means white.
            writeDword(fos, 0x00FFFFFF);
            byte[] buffer = new byte[bufferSize];
            // Recomputes the same padded row width as above.
            if (nBmpWidth % 8 == 0) {

                wWidth = nBmpWidth / 8;
            } else {
                wWidth = (nBmpWidth + 8 - nBmpWidth % 8) / 8;
            }
            wWidth = (wWidth + 3) / 4 * 4;

            LoggerUtils.d("{wWidth}" + wWidth);

            // BMP按自下而上的顺序存储行
            for (int i = nBmpHeight - 1; i >= 0; i--) {
                // Flips the row order, so the bottom image row is stored first.
                int row = nBmpHeight - 1 - i;
                for (int j = 0; j < nBmpWidth; j++) {
                    // Only the blue channel is tested: a pixel is white only when blue is 255
                    // (byte -1); any other value leaves the bit clear, i.e. black.
                    int nTemp = Color.blue(bitmap.getPixel(j, i));
                    byte grey = (byte) (nTemp);
                    // Pixels are packed most significant bit first: pixel j goes to bit 7 - j%8 of
                    // byte j/8 in its row.
                    int bBit = (grey == -1 ? 0x01 : 0x00) << (7 - j % 8);
                    buffer[row * wWidth + j / 8] = (byte) (buffer[row * wWidth + j / 8] | bBit);
                }
            }
            fos.write(buffer);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the low 32 bits little-endian; higher bits are dropped.
     */
    protected static void writeDword(FileOutputStream fos, long value) throws IOException {
        fos.write(new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF) });
    }

    /**
     * Same byte layout as writeDword; it is used for the signed header fields.
     */
    protected static void writeLong(FileOutputStream fos, long value) throws IOException {
        fos.write(new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF), (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 24) & 0xFF) });
    }

    /**
     * Writes the low 16 bits little-endian.
     */
    protected static void writeWord(FileOutputStream fos, int value) throws IOException {
        fos.write(new byte[] { (byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF) });
    }

}
