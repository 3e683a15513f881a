/*
 * Builds ESC/POS-style printer commands: each method returns a fresh byte array that the caller
 * writes to the printer in order, covering reset, character mode, bold, alignment, size, spacing,
 * cutting, cash drawer, barcodes, QR codes and raster images. Images become 24-dot stripes through
 * getImagePrintByte and px2Byte, and Russian_all_half turns two-byte codes led by 0xA7 into single
 * bytes. No method keeps state; modes such as bold or height stay set on the printer until their
 * matching off command.
 */
package com.zh.bt.scale.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 打印机命令工具类
 */

public class BtPrintCmdUtil {
      /**
       * Control bytes named as in the ESC/POS command set; CODE128 is the barcode-system byte used
       * by print_bar_code128.
       */
      public static final byte HT = 0x9;
      public static final byte LF = 0xA;
      public static final byte CR = 0xD;
      public static final byte DLE = 0x10;
      public static final byte FF = 0xC;
      public static final byte CAN = 0x18;
      public static final byte ESC = 0x1B;
      public static final byte FS = 0x1C;
      public static final byte GS = 0x1D;
      public static final byte EOT = 0x04;
      public static final byte ENQ = 0x05;
      public static final byte SP = 0x20;
      public static final byte CODE128 = 0x49;

    public static byte[] init_printer() {
        // ESC @ clears earlier mode settings, so it is sent first.
        byte[] cmd = new byte[2];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x40;// [40]
        return cmd;
    }

    /**
     * FS . cancels Chinese character mode, so the single-byte Russian text that follows is not read
     * as double-byte characters. PrintUtil sends it only before a Russian ticket.
     */
    public static byte[] enterchinaese() {
        // FS . GS t
        byte[] cmd = new byte[5];
        cmd[0] = FS;
        cmd[1] = 0x2e; // hex [2e]
        cmd[2] = GS;
        cmd[3] = 0x74; // hex [74]
        cmd[4] = LF;// hex [0A]
        return cmd;
    }

    /**
     * FS & selects Chinese character mode again once the Russian ticket is printed.
     */
    public static byte[] quitchinaese() {
        byte[] cmd = new byte[5];
        cmd[0] = FS;
        cmd[1] = 0x26; // hex [26]
        cmd[2] = GS;
        cmd[3] = 0x74; // hex [74]
        cmd[4] = 0;// hex [00]
        return cmd;
    }

    /**
     * 测试
     */
    public static byte[] test() {
        return ScaleUtil.hexStringToBytes("808182838485f0868788898a8b8c8d8e8f3132");
    }

    /**
     * 选择加粗模式
     */
    public static byte[] emphasized_on() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x45;// [45]
        cmd[2] = 0x0F;// [0F] 发送0x0F,激活加粗模式,发送0x00取消加粗模式
        return cmd;
    }

    /**
     * 取消加粗模式
     */
    public static byte[] emphasized_off() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x45;// [45]
        cmd[2] = 0x00;// [00] 发送0x0F,激活加粗模式,发送0x00取消加粗模式
        return cmd;
    }

    /**
     * 设置打印机居左
     */
    public static byte[] justification_left() {
        // ESC a n with n 0, 1 or 2 for left, centre or right alignment.
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x61;// [61]
        cmd[2] = 0x00;// [00]
        return cmd;
    }

    /**
     * 设置打印机居中
     */
    public static byte[] justification_center() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x61;// [61]
        cmd[2] = 0x01;// [01]
        return cmd;
    }

    /**
     * 设置打印机居右
     */
    public static byte[] justification_right() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x61;// [61]
        cmd[2] = 0x02;// [02]
        return cmd;
    }

    /**
     * 进纸并全部切割
     */
    public static byte[] feedpapercut() {
        // GS V 65 n feeds to the cutting position plus n units, here 0, then cuts fully;
        // feedpapercut_partial sends 66 for a partial cut.
        byte[] cmd = new byte[4];
        cmd[0] = GS;
        cmd[1] = 0x56;
        cmd[2] = 65;
        cmd[3] = 0x00;
        return cmd;
    }

    /**
     * Print and feed paper and Partial cut
     */
    public static byte[] feedpapercut_partial() {
        byte[] cmd = new byte[4];
        cmd[0] = GS;
        cmd[1] = 0x56;
        cmd[2] = 66;
        cmd[3] = 0x00;
        return cmd;
    }

    /**
     * 设置字体大小
     */
    public static byte[] double_height_on() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x21;// [21]
        cmd[2] = 0x10;// [10] 2倍高字体
        return cmd;
    }

    public static byte[] double_height_off() {
        byte[] cmd = new byte[3];
        cmd[0] = ESC;// [1B]
        cmd[1] = 0x21;// [21]
        // ESC ! 0 clears every print-mode bit, not only the double-height bit set by
        // double_height_on.
        cmd[2] = 0x00;
        return cmd;
    }

    /**
     * GS ! n holds width minus one in the high four bits and height minus one in the low four, so
     * 0 is normal size, 1 double height and 2 triple height.
     */
    public static byte[] normal_height() {
        byte[] cmd = new byte[3];
        cmd[0] = GS;// [1D]
        cmd[1] = 0x21;// [21]
        cmd[2] = 0x00;
        return cmd;
    }

    /**
     * 设置字体大小
     */
    public static byte[] double_height() {
        byte[] cmd = new byte[3];
        cmd[0] = GS;// [1D]
        cmd[1] = 0x21;// [21]
        cmd[2] = 0x01;// [01]
        return cmd;
    }

    /**
     * 设置字体大小
     */
    public static byte[] three_height() {
        byte[] cmd = new byte[3];
        cmd[0] = GS;// [1D]
        cmd[1] = 0x21;// [21]
        cmd[2] = 0x02;// [02]
        return cmd;
    }

    /**
     * 设置行间距（0-255）
     */
    public static byte[] set_line_spacing_on(int lineLen) {

        byte[] cmd = new byte[3];
        cmd[0] = ESC;
        cmd[1] = 0x33;
        // Only the low 8 bits are sent, so 300 becomes 44; ESC 3 n keeps that spacing until ESC 2.
        cmd[2] = (byte) (lineLen & 0xff);
        return cmd;
    }

    /**
     * 设置默认行间距
     */
    public static byte[] set_line_spacing_off() {
        byte[] cmd = new byte[2];
        cmd[0] = ESC;
        cmd[1] = 0x32;
        return cmd;
    }

    public static byte[] open_cashbox() {
        // ESC p m t1 t2 pulses drawer pin m = 0 with on and off times of 0x60 each.
        byte[] cmd = new byte[5];
        cmd[0] = ESC;
        cmd[1] = 0x70;
        cmd[2] = 0x00;
        cmd[3] = 0x60;
        cmd[4] = 0x60;
        return cmd;
    }

    /**
     * 打印条形码
     */
    public static byte[] print_bar_code128(String str) {
        // Layout is GS k 73 n, then the code-set-B prefix {B and the data in the platform default
        // charset.
        byte[] cmd = new byte[6 + str.getBytes().length];
        //下面是固定的
        cmd[0] = GS;// [1D]
        cmd[1] = 107;
        cmd[2] = CODE128;
        // n counts the data plus the two prefix bytes: "123" gives 1D 6B 49 05 7B 42 31 32 33.
        cmd[3] = (byte) ((str.getBytes().length + 2) & 0xff);
        cmd[4] = 0x7b;
        cmd[5] = 0x42;
        // 条形码数据
        int pos = 6;
        for (byte aByte : str.getBytes()) {
            cmd[pos++] = aByte;
        }
        return cmd;
    }

    /**
     * 打印二维码
     */
    public static byte[] print_qrCode(String str) {
        byte[] cmd = new byte[str.getBytes().length + 7];
        //下面是固定的
        cmd[0] = ESC;// [1B]
        cmd[1] = 90;
        cmd[2] = 0;
        cmd[3] = 2;
        cmd[4] = 0;
        // The length goes as two little-endian bytes after ESC Z 0 2 0: 300 data bytes give 0x2C
        // then 0x01.
        cmd[5] = (byte) (str.getBytes().length & 0xff);
        cmd[6] = (byte) ((str.getBytes().length >> 8) & 0xff);
        //二维码数据
        int pos = 7;
        for (byte aByte : str.getBytes()) {
            cmd[pos++] = aByte;
        }
        return cmd;
    }

    /**
     * 打印二维码图片
     */
    public static byte[] print_qrCode_image(String data) {
        Bitmap bitmap = ScaleUtil.createQRImage(data, 200, 200);
        return getImagePrintByte(bitmap);
    }

    /**
     * 选择二维码类型
     */
    public static byte[] select_qrCode_type(int type) {
        byte[] cmd = new byte[3];
        //下面是固定的
        cmd[0] = GS;// [1D]
        cmd[1] = 90;
        cmd[2] = (byte) (type & 0xff);
        return cmd;
    }

    /**
     * 存储二维码  （同上）
     */
    public static byte[] print_qrCode1(String str) {
        byte[] cmd = null;
        try {
            // Fifteen fixed bytes surround the GBK data: three GS commands of three bytes before
            // it, and CR, LF, 0 and ESC J 0x40 after it.
            cmd = new byte[(str.getBytes("GBK").length) + 15];
            //下面是固定的
            cmd[0] = GS;// [1D]
            cmd[1] = 0x69;// [69]
            cmd[2] = 0x07;// [07]
            cmd[3] = GS;// [1D]
            cmd[4] = 0x6a;// [6A]
            cmd[5] = 0x01;// [01]
            cmd[6] = GS;// [1D]
            cmd[7] = 0x4D;// [4D]
            cmd[8] = 0x01;// [01]
            //二维码数据
            int pos = 9;
            for (byte aByte : str.getBytes("GBK")) {
                cmd[pos++] = aByte;
            }
            cmd[pos++] = CR;// [0D]
            cmd[pos++] = LF;// [0A]
            cmd[pos++] = 0x00;// [00]
            cmd[pos++] = ESC;// [1B]
            cmd[pos++] = 0x4A;// [4A]
            cmd[pos] = (byte) 0x40;// [40]
        } catch (UnsupportedEncodingException e) {
            // GBK encoding fails before the array is allocated, so in that case the method returns
            // null.
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * 进纸（0-255）
     */
    public static byte[] print_and_feed_lines(byte lins) {

        byte[] cmd = new byte[3];
        cmd[0] = ESC;
        cmd[1] = 100;
        // ESC d n prints the buffer and feeds n lines; pass (byte) 200 to feed 200 lines.
        cmd[2] = lins;
        return cmd;
    }

    /**
     * （设置条形码高度）
     */
    public static byte[] print_bar_code128_hight(int len) {

        byte[] cmd = new byte[3];
        cmd[0] = GS;
        cmd[1] = 104;
        // GS h sets the barcode height in dots, low byte only.
        cmd[2] = (byte) (len & 0xff);
        return cmd;
    }

    /**
     * （设置条形码下的文字是否打印）
     */
    public static byte[] print_bar_code128_sub_text(int len) {

        byte[] cmd = new byte[3];
        cmd[0] = GS;
        cmd[1] = 72;
        // GS H selects where the readable text goes: 0 none, 1 above, 2 below, 3 both.
        cmd[2] = (byte) (len & 0xff);
        return cmd;
    }

    /**
     * （设置条形码宽度）
     */
    public static byte[] print_bar_code128_wight(int len) {

        byte[] cmd = new byte[3];
        cmd[0] = GS;
        cmd[1] = 119;
        cmd[2] = (byte) (len & 0xff);
        return cmd;
    }

    /**
     * 回车换行
     */
    public static byte[] print_linefeed() {
        byte[] cmd = new byte[1];
        cmd[0] = LF;
        return cmd;
    }

    /**
     * 打印图片
     */
    public static byte[] print_image(String path) {
        // decodeFile returns null when the file cannot be decoded, so path must name a readable
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return getImagePrintByte(bitmap);
    }

    /**
     * ESC 3 0 removes line gaps and ESC a 1 centres the image, then each 24-pixel stripe is ESC *
     * 33 nL nH, three bytes per pixel column and LF, and ESC 2 restores default spacing. A 200 by
     * 200 bitmap gives 9 stripes of 5 + 600 + 1 bytes, so 6 + 9 × 606 + 2 = 5462 bytes.
     */
    private static byte[] getImagePrintByte(Bitmap bitmap) {

        // 每条24点高: 5字节命令头 + 每列3字节 + 1字节换行
        int stripes = (int) Math.ceil(bitmap.getHeight() / 24f);
        byte[] buffer = new byte[6 + stripes * (6 + bitmap.getWidth() * 3) + 2];

        byte[] widthBytes = new byte[2];
        // Width as low and high byte: 384 pixels gives 128 and 1.
        widthBytes[0] = (byte) (bitmap.getWidth() % 256);
        widthBytes[1] = (byte) (bitmap.getWidth() / 256);
        buffer[0] = ESC;
        buffer[1] = 0x33;
        buffer[2] = 0x00;
        buffer[3] = ESC;
        buffer[4] = 0x61;
        buffer[5] = 1;
        int k = 6;
        // The float division lets a partial last stripe run, matching the rounded-up stripe count.
        for (int j = 0; j < (bitmap.getHeight() / 24f); j++) {

            buffer[k++] = ESC;
            buffer[k++] = 0x2A;
            buffer[k++] = 33;
            buffer[k++] = widthBytes[0];
            buffer[k++] = widthBytes[1];
            for (int i = 0; i < bitmap.getWidth(); i++) {
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bitmap);
                        // Doubling before adding shifts earlier bits left, so the top pixel of
                        // each group of 8 ends in the high bit: dark, dark, then six light pixels
                        // give 0xC0; this needs buffer[k] to start at zero, which a new array
                        // ensures.
                        buffer[k] += buffer[k] + b;
                    }
                    k++;
                }
            }
            buffer[k++] = LF;
        }
        buffer[k++] = ESC;
        buffer[k++] = 50;
        byte[] bytes = new byte[k];
        System.arraycopy(buffer, 0, bytes, 0, k);
        return bytes;
    }

    private static byte px2Byte(int x, int y, Bitmap bit) {
        // Coordinates past the edge return 0, so the padding rows in a partial last stripe print
        // white.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            // Gray below 128 prints a dot: pure red gives gray 76 and prints, pure white gives 255
            // and does not.
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    private static int RGB2Gray(int r, int g, int b) {
        return (int) (0.29900 * r + 0.58700 * g + 0.11400 * b); // 灰度转化公式
    }

    // 将以0xA7开头的俄文双字节编码转换为单字节编码,其余字节原样保留
    public static byte[] Russian_all_half(byte[] textSource) {
        // Null or empty input gives null, not an empty array.
        if (textSource == null || textSource.length == 0) {
            return null;
        }

        int length = textSource.length;
        List<Byte> byteList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // A lead 0xA7 is paired only when another byte follows it; a trailing 0xA7 is copied
            // as is.
            if (textSource[i] == (byte) 0xA7 && i < length - 1) {
                i++;
                byte finalByte;
                // Bytes are signed, but every bound lies in 0x80 to 0xFF, where signed order
                // matches unsigned order, and each range is closed on both ends, so ASCII bytes
                // never match; A7 A1 gives 0x80 and A7 E2 gives 0xE0.
                if (textSource[i] > (byte) 0xA0 && textSource[i] < (byte) 0xA7) {
                    finalByte = (byte) (textSource[i] - 0x21);
                } else if (textSource[i] == (byte) 0xA7) {
                    finalByte = (byte) 0xF0;
                } else if (textSource[i] > (byte) 0xA7 && textSource[i] < (byte) 0xC2) {
                    finalByte = (byte) (textSource[i] - 0x22);
                } else if (textSource[i] > (byte) 0xD0 && textSource[i] < (byte) 0xD7) {
                    finalByte = (byte) (textSource[i] - 0x31);
                } else if (textSource[i] == (byte) 0xD7) {
                    finalByte = (byte) 0xF1;
                } else if (textSource[i] > (byte) 0xD7 && textSource[i] < (byte) 0xE2) {
                    finalByte = (byte) (textSource[i] - 0x32);
                } else if (textSource[i] > (byte) 0xE1 && textSource[i] < (byte) 0xF2) {
                    finalByte = (byte) (textSource[i] - 0x02);
                } else {
                    // For an unmapped second byte, emit the 0xA7 alone and step back so the loop
                    // reads that byte again on its own.
                    finalByte = textSource[i - 1];
                    i -= 1;
                }
                byteList.add(finalByte);
            } else {
                byteList.add(textSource[i]);
            }
        }

        byte finalBytes[] = new byte[byteList.size()];
        for (int i = 0; i < byteList.size(); i++) {
            finalBytes[i] = byteList.get(i);
        }
        return finalBytes;
    }
}
