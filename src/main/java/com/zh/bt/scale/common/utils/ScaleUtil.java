/*
 * Static helpers shared across the app; none of them keeps mutable state. The hex, ASCII and
 * byte-to-int converters decode scale frames, and ScaleCmdUtil calls hexStringToBytes,
 * asciiToString and isStringEmpty. Other helpers Base64-encode serialized objects, format numbers
 * and random codes, and re-encode pictures into the cache directory named by SdcardUtils. Several
 * build QR and Code 128 bitmaps through ZXing, assemble default print and label layouts, check the
 * language and dates, and read the screen height.
 */
package com.zh.bt.scale.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zh.bt.scale.R;
import com.zh.bt.scale.common.bean.TextViewBean;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 各种工具
 */
public class ScaleUtil {

    /**
     * This symbology is used only by creatBarcode; getBarcodeBitmap names CODE_128 itself.
     */
    private static BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;
    // 二维码/条形码像素颜色
    private static final int WHITE = 0xFFFFFFFF; // 白色
    /**
     * Both colours are fully opaque ARGB values.
     */
    private static final int BLACK = 0xFF000000;

    //将Object转换成String字符串
    public static String objectToString(Object obj) {
        //创建字节输出流对象
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //创建对象输出流对象
        ObjectOutputStream oos;
        // Java serialization is Base64-encoded with DEFAULT flags, which wrap lines. A
        // non-Serializable obj raises NotSerializableException, an IOException, so the method
        // returns null.
        try {
            oos = new ObjectOutputStream(bos);
            //writeObject() 将指定对象写出
            oos.writeObject(obj);
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //将String字符串转载换成Object
    public static Object stringToObject(String objString) {
        Object readObject = null;
        if (objString != null) {
            // The input must be Base64 text; malformed Base64 makes Base64.decode throw
            // IllegalArgumentException, which is not caught here.
            byte[] bytes = Base64.decode(objString.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bis);
                //readObject() 读取对象
                readObject = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Null input and any failed read both give null, so a caller cannot tell a stored null
        // from a failure.
        return readObject;
    }

    /**
     * 字节数组转换成16进制字符串
     *
     * @param src
     * @return
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not "".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking stops negative bytes from sign-extending. For example, (byte)0x0A gives "a",
            // padded to "0a"; the output is lowercase.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 16进制字符串转换成字节数
     *
     * @param str
     * @return
     */
    public static byte[] hexStringToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        }
        str = str.toUpperCase();
        // An odd-length input drops its last character. Uppercasing first lets lowercase hex match
        // the table in charToByte. For example, "4d50" gives {0x4D, 0x50}.
        int length = str.length() / 2;
        char[] hexChars = str.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // Gives the nibble value 0-15 for the hex digits 0-9 and A-F.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static boolean isStringEmpty(String str) {
        // The literal text "null", in any case, counts as empty, as do null and "".
        if (str == null || str.equalsIgnoreCase("null") || str.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Each pass appends the digit character '0' + (|n| % 10). The length check comes after the
     * append, so a length of 0 or below still yields one digit.
     */
    public static String getRandomNumber(int lenth) {    //获取N位随机数字
        Random rd = new Random();
        String resultStr = "";
        int tmp = 0;
        while (true) {
            tmp = rd.nextInt();
            tmp = Math.abs(tmp);
            tmp = tmp % 10 + 48;
            resultStr += Character.toString((char) (tmp));
            if (resultStr.length() >= lenth) {
                break;
            }
        }
        return resultStr;
    }

    /**
     * DOUBLE类型保留指定位数的小数，返回double类型（四舍五入）
     * newScale 为指定的位数
     */
    public static double formatDouble(double d, int newScale) {
        // Going through Double.toString lets BigDecimal see the short decimal form. For example,
        // 2.675 at scale 2 becomes 2.68 with HALF_UP, not the binary value just under 2.675.
        BigDecimal bd = new BigDecimal(Double.toString(d));
        BigDecimal bd1 = bd.setScale(newScale, BigDecimal.ROUND_HALF_UP);
        return bd1.doubleValue();
    }

    /**
     * double转换
     * @param value
     * @param format
     * @return
     */
    public static String formatDoubleValue(double value, String format) {
        // Takes a DecimalFormat pattern with the default locale's symbols and HALF_EVEN rounding.
        // For example, "0.00" turns 1.5 into "1.50".
        DecimalFormat decimalFormat=new DecimalFormat(format);
        /* format 返回的是字符串 */
        return decimalFormat.format(value);
    }

    public static String getBarCode() {
        // Gives 10 time digits plus 4 random digits, 14 characters in all.
        return TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "MMddHHmmss") + getRandomNumber(4);
    }

    /**
     * 将图片压缩转换成需要尺寸的jpg格式，原来的图片自动删除
     *
     * @param picturePath 图片路径
     * @param picWidth    Jpeg 宽
     * @param picHeight   Jpeg 高
     * @return
     */
    public static String compressImage(String picturePath, int picWidth,
                                       int picHeight) {
        // Runs in two steps. The source picture is re-encoded to a tmp_ JPEG, lowering the quality
        // until it is at most 400 KB. The source is then deleted, and the tmp image is stretched
        // onto a white picWidth x picHeight canvas and saved as print_*.jpg. Any failure returns
        // null.
        String tmpUrl = "";
        Bitmap originalBitmap = null;

        Options imageOptions = new Options();

        imageOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // decodeFile returns null if the file cannot be decoded. The compress call below then
        // throws, and the method returns null with the source file kept.
        originalBitmap = BitmapFactory.decodeFile(picturePath, imageOptions);
        BufferedOutputStream tmpFos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            // The loop re-encodes at 80, 70 and so on down to 0. If the first encode at 100 is
            // already small enough, the file below is written at quality 90. Integer KB division
            // lets anything under 401 KB pass.
            while (baos.toByteArray().length / 1024 > 400
                    && options >= 10) { // 循环判断如果压缩后图片是否大于xx kb,大于继续压缩
                options -= 10;// 每次都减少10
                baos.reset();// 重置baos即清空baos
                // 这里压缩options%，把压缩后的数据存放到baos中
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            // The file goes in SdcardUtils.SOC_CACHE_DIR. If that directory does not exist,
            // FileOutputStream throws and the method returns null.
            tmpUrl = SdcardUtils.SOC_CACHE_DIR + "/tmp_"
                    + System.currentTimeMillis() + ".jpg";
            File tmpFile = new File(tmpUrl);
            tmpFos = new BufferedOutputStream(
                    new FileOutputStream(tmpFile));
            // The file is written at the last quality the loop reached, not copied from baos.
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, options, tmpFos);
            tmpFos.flush();
            tmpFos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (tmpFos != null) {
                try {
                    tmpFos.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
        // 删除原图片
        File file = new File(picturePath);
        // The source file is deleted only once the temporary JPEG is written.
        if (file.exists()) {
            file.delete();
        }

        File tmpFile = new File(tmpUrl);
        if (!tmpFile.exists()) {
            return null;
        }

        String tmpAllUrl = SdcardUtils.SOC_CACHE_DIR
                + "/print_" + System.currentTimeMillis() + ".jpg";
        // print 图片
        Bitmap tmpBitmap = BitmapFactory.decodeFile(tmpUrl);
        // originalBitmap is reused as the output canvas, at exactly picWidth x picHeight.
        originalBitmap = Bitmap.createBitmap(picWidth, picHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(originalBitmap);
        canvas.drawColor(Color.WHITE);// 整个背景画成白色
        // A null source rect draws the whole tmp image, stretched to fill the canvas with no
        // regard for aspect ratio.
        canvas.drawBitmap(tmpBitmap, null, new Rect(0, 0, picWidth, picHeight),
                null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        try {
            File allFile = new File(tmpAllUrl);
            FileOutputStream fos = new FileOutputStream(allFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            // The tmp file is deleted only once the print file is written; on failure it remains,
            // the source is already gone and null is returned.
            tmpFile.delete();
            return tmpAllUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将ASCII转换为字符串
     *
     * @param value
     * @return
     */
    public static String asciiToString(byte[] value) {
        // Keeps only '.' and '0'-'9' (codes 46-57 without '/'), so a sign, spaces and unit letters
        // are dropped. For example, " 12.50kg" gives "12.50". Null or empty input gives null, and
        // input with no digits gives "".
        StringBuilder sbu = new StringBuilder();
        if (value == null || value.length <= 0){
            return null;
        }
        for (int i = 0; i < value.length; i++) {
            int code = value[i] & 0xff;
            if(code >= 46 && code <= 57 && code != 47){
                //46~57 .0123456789
                sbu.append((char) code);
            }
        }
        return sbu.toString();
    }

    public static Bitmap createQRImage(String content, int height, int width) {
        try {
            // Null or empty content returns null.
            if (content != null && !"".equals(content) && content.length() >= 1) {
                Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hst.put(EncodeHintType.MARGIN,0);
                // Only a height of exactly 64 fixes the QR version at 11; for any other height
                // ZXing picks the version.
                if(height == 64) {//可更改，间接控制二维码大小
                    hst.put(EncodeHintType.QR_VERSION,11);
                }
                BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                        BarcodeFormat.QR_CODE, height, width,hst);
                int[] pixels = new int[height * width];
                for (int y = 0; y < width; y++) {
                    for (int x = 0; x < height; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * height + x] = BLACK;
                        } else {
                            pixels[y * height + x] = WHITE;
                        }
                    }
                }
                Bitmap bitmap = Bitmap.createBitmap(height, width,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, height, 0, 0, height, width);
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The bitmap size comes from the matrix, not the arguments, because the writer may return a
     * wider matrix than requested so that every bar fits.
     */
    public static Bitmap creatBarcode(String str, int width, int height) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix matrix = null;
        try {
            matrix = writer.encode(str, barcodeFormat, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        width = matrix.getWidth();
        height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            int offset = y * width;
            for (int x = 0; x < width; ++x) {
                pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 带文字bitmap封装
     *
     * @param contents 字符串
     * @param desiredWidth 加上字所需宽度
     * @param desiredHeight 加上字所需高度
     * @return 加好后的bitmap
     */
    public static Bitmap getBarcodeBitmap(String contents, int desiredWidth, int desiredHeight) {
        // The height is split into quarters: three for bars and one for text. For example,
        // desiredHeight 100 gives textSize 25 and bars 75 tall.
        contents = contents.trim();
        int textSize = desiredHeight / 4;
        Bitmap barcode = null;
        Bitmap barcodeWithText = null;
        try {
            //生成条形码
            Map<EncodeHintType, Object> encodeHints = new EnumMap<>(EncodeHintType.class);
            encodeHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            encodeHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            encodeHints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = null;
            try {
                // Content the encoder rejects, including empty content, throws
                // IllegalArgumentException here, and null is returned.
                matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.CODE_128, desiredWidth, textSize * 3, encodeHints);
            } catch (IllegalArgumentException iae) {
                return null;
            }
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Gaps are 0, which is fully transparent, not WHITE, so the result has a
                    // transparent background.
                    pixels[offset + x] = matrix.get(x, y) ? BLACK : 0;
                }
            }
            barcode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            barcode.setPixels(pixels, 0, width, 0, 0, width, height);
            // The output is the matrix width by desiredHeight. Equal src and dest rects draw the
            // bars unscaled at the top.
            barcodeWithText = Bitmap.createBitmap(width, desiredHeight, Bitmap.Config.ARGB_8888);
            //开始画图
            Canvas canvas = new Canvas(barcodeWithText);
            //生成条形码矩阵转换成条形码大小
            Rect src = new Rect(0, 0, width, height);
            Rect dest = new Rect(0, 0, width, height);
            canvas.drawBitmap(barcode, src, dest, null);
            //文字
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            //抗锯齿
            paint.setFilterBitmap(true);
            paint.setTextSize(textSize);

            //文字放在条形码下方
            canvas.translate(width / 2, textSize);

            //设置画笔文字对齐中心点，即BitMap的textSize中心点
            paint.setTextAlign(Paint.Align.CENTER);
            // 文字起始点
            float xPos = 0, yPos = height;
            //画文字
            canvas.drawText(contents, 0, contents.length(), xPos, yPos, paint);

            //结束后保存返回
            return barcodeWithText;
        } catch (Exception e) {
            // Any other failure is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes twice: first for bounds only, then with the computed sample size. It returns null
     * when the file cannot be decoded.
     */
    public static Bitmap compressPictureSize(String pathName, int targetWidth, int targetHeight) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        // 调用此方法得到options得到图片的大小
        BitmapFactory.decodeFile(pathName, opts);
        // 我们得到了bitmap的大小，现在需要根据我这里的高和宽来算出我们应该缩放的比例了
        opts.inSampleSize = caculateSampleSize(opts, targetWidth, targetHeight);
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    public static int caculateSampleSize(Options opts, int targetWidth, int targetHeight) {
        int height = opts.outHeight;
        int width = opts.outWidth;
        int inSimpleSize = 1;
        // An image already within both targets gets 1. Otherwise the size doubles until half the
        // image divided by it fits. For example, 4000x3000 with target 1000x1000 halves to
        // 2000x1500 and stops at 2, giving a 2000x1500 decode; each side ends up at most about
        // twice its target.
        if (width > targetWidth || height > targetHeight) {
            int widthRadio = width / 2;
            int heightRadio = height / 2;
            while (widthRadio / inSimpleSize > targetWidth || heightRadio / inSimpleSize > targetHeight) {
                inSimpleSize *= 2;
            }
        }

        return inSimpleSize;
    }

    public static boolean isBarCode128(String codeStr) {
        char[] tmpArr = codeStr.toCharArray();
        for (int i = 0; i < tmpArr.length; i++){
            // Only characters 33-125 pass, so space, '~', control characters and non-ASCII fail.
            // An empty string returns true.
            if (tmpArr[i] >= 126 || tmpArr[i] <= 32) {
                return false;
            }
        }
        return true;
    }

    // 语言判断
    public static boolean isZh(Context context) {
        // Only the language code is checked, so any region or script of Chinese counts.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    // 语言判断
    public static boolean isRu(Context context) {
        // Checks the language code in the same way as isZh, here for "ru".
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("ru"))
            return true;
        else
            return false;
    }

    /**
     * 自定义打印格式
     * @param context
     */
    public static List<TextViewBean> getDefBtPrintfList(Context context) {
        // A new list is built on each call, so callers may change it. Entries stay in the order
        // added, and the print_space entries repeat with the same arguments.
        List<TextViewBean> printList = new ArrayList<>();
        printList.add(new TextViewBean(context.getString(R.string.text_print_format_no),
                1, "", true,
                false, false, true, 3, 2, false));
        printList.add(new TextViewBean(context.getString(R.string.print_space),
                2, "", true,
                true, false, false, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_cargo_name),
                3, "", true,
                false, false, false, 3, 2, false));
        printList.add(new TextViewBean(context.getString(R.string.print_space),
                2, "", true,
                true, false, false, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_weight),
                4, "", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_weigher),
                5, "", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.print_split),
                7, "", true,
                true, false, false, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_time),
                6, "", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_dev_id),
                8, " ", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_sender),
                9, "", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.excel_recipient),
                10, "", true,
                false, false, true, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.print_space),
                2, "", true,
                true, false, false, 1, 1, false));
        printList.add(new TextViewBean(context.getString(R.string.label_end),
                100, context.getString(R.string.label_customer), true,
                true, true, false, 2, 2, false));
        return printList;
    }

    /**
     * 自定义标签格式
     * @param context
     * @return
     */
    public static List<TextViewBean> getDefTagList(Context context) {
        // The tag layout starts with the label_end entry and holds six entries, against thirteen
        // in getDefBtPrintfList.
        List<TextViewBean> onlyTagList = new ArrayList<>();
        onlyTagList.add(new TextViewBean(context.getString(R.string.label_end),
                100, context.getString(R.string.label_customer), true,
                false, true, false, 1,
                2, false));
        onlyTagList.add(new TextViewBean(context.getString(R.string.print_space),
                2, "", true,
                false, false, false, 1, 1, false));
        onlyTagList.add(new TextViewBean(context.getString(R.string.excel_cargo_name),
                1, context.getString(R.string.label_apple), true,
                false, false, false, 2, 2, true));
        onlyTagList.add(new TextViewBean(context.getString(R.string.print_space),
                2, "", false,
                false, false, false, 1, 1, false));
        onlyTagList.add(new TextViewBean(context.getString(R.string.excel_weight),
                3, "", true,
                false, false, true, 2, 1, false));
        onlyTagList.add(new TextViewBean(context.getString(R.string.excel_time),
                4, "", true,
                false, false, true, 1, 1, false));
        return onlyTagList;
    }

    /**
     * The first pass re-encodes at 100, and then each pass lowers the quality by 10. The lowest
     * quality tried is 30, because the loop stops once options reaches 20. The bytes last placed
     * in baos are what gets written.
     */
    public static void compressImage(Bitmap image, String storeImagePath, int size) throws Exception {
        File file = new File(storeImagePath);
        Bitmap originalBitmap = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > size
                && options > 20) { // 循环判断如果压缩后图片是否大于xx kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            // 这里压缩options%，把压缩后的数据存放到baos中
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;// 每次都减少10
        }
        // Any existing file at storeImagePath is overwritten. Write errors propagate to the
        // caller, and the stream is closed either way.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Longer names keep 11 characters plus "...", 14 in all; null and short names come back
     * unchanged.
     */
    public static String formatOrderName(String orderName){
        if(orderName != null && orderName.length() > 11){
            return orderName.substring(0,11) + "...";
        }
        return orderName;
    }

    public static String formatDouble1(double pDouble){
        // Up to four decimals with trailing zeros dropped and HALF_EVEN rounding. For example, 2.0
        // gives "2" and 1.23456 gives "1.2346".
        final DecimalFormat df = new DecimalFormat("#.####");
        return df.format(pDouble);
    }

    public static boolean isChooseTime(String time_1, String time_2, String nowTime){
        // Both ends are exclusive, so nowTime equal to time_1 or time_2 gives false. Any parse
        // failure also gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        try {
            Date dt1 = sdf.parse(time_1);
            Date dt2 = sdf.parse(time_2);
            Date dt3 = sdf.parse(nowTime);
            if (dt3.getTime() > dt1.getTime() && dt3.getTime() < dt2.getTime()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getScreenHeight(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the height in pixels that the default display's metrics report.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int byteToInt2(byte highByte, byte lowByte){ //高前 低后
        int high = highByte & 0xFF;
        int low = lowByte & 0xFF;
        // Reads an unsigned big-endian 16-bit value; masking stops (byte)0xFF becoming -1. For
        // example, 0x12 and 0xAB give 0x12AB, which is 4779.
        return ((high << 8) | low);
    }

    public static int byteToInt3(byte highByte, byte middleByte, byte lowByte){ //高-高-低
        int h1 = highByte & 0xFF;
        int h2 = middleByte & 0xFF;
        int h3 = lowByte & 0xFF;
        h1 = (h1 << 8) | h2;
        // Reads an unsigned big-endian 24-bit value in the range 0-16777215.
        h1 = (h1 << 8) | h3;
        return h1;
    }
}
