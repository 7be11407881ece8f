/*
 * Rounding and formatting helpers for prices and amounts, in double and float overloads, plus an
 * MD5 hex digest. Rounding is done in one of three ways: BigDecimal half-up, scaling with
 * Math.round, or truncation. Several paths turn results at or below zero into 0. isInt writes
 * whole values as text with no decimal point, and the string formatters build on it.
 */
package com.bravovio.wm.client.util;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class NumberFormatUtil {

    /** 指定数值 保留指定的小数位数 舍入模式为四舍五入 */
    public static double formatDoubleNumberByAccuracy(int accuracy, double number){
        // BigDecimal.valueOf takes the double's shortest decimal text. So 2.675 rounds half-up
        // to 2.68.
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        bigDecimal = bigDecimal.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /** 保留1位小数 */
    public static double keepOneDecimal(String number){
        BigDecimal bigDecimal = new BigDecimal(number);
        // ROUND_DOWN truncates toward zero: "3.79" gives 3.7 and "-3.79" gives -3.7. A non-numeric
        // string makes the BigDecimal constructor throw NumberFormatException.
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
        return bigDecimal.doubleValue();
    }

    /**
     * Scales by 10^accuracy, rounds with Math.round and scales back. With accuracy 2, 1.234
     * becomes round(123.4) = 123, then 1.23. An accuracy of 0 or less rounds to a whole number.
     */
    public static double calculateFormAccuracy(int accuracy , double number){
        double result = 0.0f;
        if(accuracy <= 0){
            result = Math.round((number));
        }
        else{
            double param = Math.pow(10, accuracy);
            result = Math.round(param*number) / param;
        }
        if(result <= 0){
            return 0.0;
        }
        return result;
    }

    public static double formatPrice(double price) {
        // Rounds to two decimals through a whole count of hundredths: 9.996 becomes 999.6, rounds
        // to 1000, and gives 10.0. Zero and negative results come back as 0.0.
        int newPrice = (int) Math.round(price * 100);
        double result = newPrice / 100d;
        if(result <= 0){
            return 0.0;
        }
        return result;
    }


    /** 指定数值 保留指定的小数位数 舍入模式为四舍五入 */
    public static String formatDoubleNumberByAccuracy(double number, int accuracy){
        // Rounds half-up first, then isInt drops a zero fraction. (2.96, 1) rounds to 3.0 and
        // prints "3", while (2.54, 1) prints "2.5".
        double newNuber = formatDoubleNumberByAccuracy(accuracy, number);
        return isInt(newNuber);
    }

    public static String formatPriceForString(double price) {
        String newPrice =price+"";
        try {
            // Always prints two decimals and at least one integer digit: 5 gives "5.00" and 0.5
            // gives "0.50". DecimalFormat rounds HALF_EVEN by default and uses the default
            // locale's decimal separator.
            DecimalFormat df = new DecimalFormat("##0.00");
            newPrice  = df.format(price);
        }catch (Exception e){
            e.getStackTrace();
        }
        return newPrice;
    }

    public static String formatPriceN(double price ,int num) {
        // Negative prices are formatted as zero.
        if(price <=0){
            price = 0;
        }
        if(num <= 0) {
            // When no decimals are requested, the value is not rounded. The double's own text is
            // returned, so 3.0 gives "3.0".
            return price+"";
        }
        // The pattern gets num zeros after the point: num 3 gives "#0.000", so 1.5 prints as
        // "1.500".
        String rule ="#0.";
        for(int i =0; i<num; i++){
            rule += "0";
        }
        String newPrice = rule;
        try {
            DecimalFormat df = new DecimalFormat(rule);
            newPrice  = df.format(price);
        }catch (Exception e){
            e.getStackTrace();
        }
        return newPrice;
    }

    /** 判断一个数是否为整数，是则返回整数类型 不是则返回 浮点类型 */
    public static String isInt(double price ){
        // Zero and negative inputs print as "0".
        if(price <=0){
            price = 0;

        }
        // No fractional part prints the int form, so 4.0 gives "4". Otherwise the double's text is
        // used, so 4.5 gives "4.5".
        if(price - (int)price <= 0){
            return String.valueOf((int)price);
        }else{
            return String.valueOf(price);
        }
    }

    /** 指定数值 保留指定的小数位数 舍入模式为四舍五入 */
    public static float formatDoubleNumberByAccuracy(int accuracy, float number){
        // The float's shortest decimal text goes into BigDecimal, so the float's representation
        // error takes no part in the rounding.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(number));
        bigDecimal = bigDecimal.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Float counterpart of the double version: same scaling, rounding and clamping to 0, but
     * computed in float.
     */
    public static float calculateFormAccuracy(int accuracy , float number){
        float result = 0.0f;
        if(accuracy <= 0){
            result = Math.round((number));
        }
        else{
            float param = (float) Math.pow(10, accuracy);
            result = Math.round(param*number) / param;
        }
        if(result <= 0){
            return 0.0f;
        }
        return result;
    }

    /** 指定数值 保留指定的小数位数 舍入模式为四舍五入 */
    public static String formatDoubleNumberByAccuracy(float number, int accuracy){
        // Rounds half-up using the float's decimal text, then formats the result through the
        // double overload of isInt.
        float newNuber = formatDoubleNumberByAccuracy(accuracy, number);
        double tempDouble = newNuber;
        return isInt(tempDouble);
    }

    public static float formatPrice(float price) {
        // Math.round on a float returns an int directly: 2.345f * 100 rounds to 235 hundredths
        // (subject to float precision), giving 2.35f.
        int newPrice = Math.round(price * 100);
        float result = newPrice / 100f;
        if(result <= 0){
            return 0.0f;
        }
        return result;
    }

    /** 判断一个数是否为整数，是则返回整数类型 不是则返回 浮点类型 */
    public static String isInt(float price ){
        if(price <=0){
            price = 0;
        }
        if(price - (int)price <= 0){
            return String.valueOf((int)price);
        } else{
            return String.valueOf(price);
        }
    }

    /**
     * 32位MD5加密
     */
    public static String md5(String pwd) {
        // Hashes pwd's bytes in the platform default charset. Each of the 16 digest bytes becomes
        // two lowercase hex digits, giving 32 characters. If MD5 is unavailable, the result is the
        // empty string.
        String encodestr = new String();
        try {
            MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update((pwd).getBytes());
            byte[] byteArray = md.digest();
            StringBuffer md5StrBuff = new StringBuffer("");
            for (int i = 0; i < byteArray.length; i++) {
                // Converts a signed byte to the range 0–255. -16 becomes 240, which gives "f0"
                // instead of toHexString's "fffffff0".
                int value = byteArray[i] < 0 ? 256 + byteArray[i] : byteArray[i];
                // Values 0–15 produce a single hex digit, so a leading 0 is added: 10 becomes
                // "0a".
                if (value < 16) {
                    md5StrBuff.append("0");
                }
                md5StrBuff.append(Integer.toHexString(value));
            }
            encodestr = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodestr;
    }
}
