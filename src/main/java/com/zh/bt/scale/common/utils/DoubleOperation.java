/*
 * Decimal arithmetic helpers: each method turns its doubles into BigDecimal through
 * Double.toString, computes exactly and converts back, so inputs keep their shortest printed
 * decimal form rather than their binary value.
 */
package com.zh.bt.scale.common.utils;

import java.math.BigDecimal;

/**
 * @Description 精度高的运算 防止丢失精度
 */
public class DoubleOperation {

    //加法
    public static double add(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        // add(0.1, 0.2) gives 0.3 here, where plain double addition gives 0.30000000000000004.
        return b1.add(b2).doubleValue();
    }

    //减法
    public static double sub(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 乘法
     */
    public static double mul(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        // mul(1.1, 3) gives 3.3 where plain doubles give 3.3000000000000003; the exact product is
        // rounded only when it is converted back to double.
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("error");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds once, straight to scale: div(1, 3, 2) gives 0.33. v2 = 0 throws
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 对数字按指定小数位数四舍五入。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b = new BigDecimal(Double.toString(v));
        BigDecimal one = new BigDecimal("1");
        // Dividing by one at the given scale rounds half up, away from zero: round(2.345, 2) gives
        // 2.35 and round(-2.345, 2) gives -2.35.
        return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    //保留小数
    public static double formatDouble(double res,int num){
        BigDecimal b = new BigDecimal(Double.toString(res));
        // Rounds like round but skips the scale check, so a negative num rounds to tens or
        // hundreds: formatDouble(1234.5, -2) gives 1200.0.
        return b.setScale(num, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


}
