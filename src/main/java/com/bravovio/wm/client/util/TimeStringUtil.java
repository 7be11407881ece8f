/*
 * Assorted string and date helpers: blank checks, converting a list of rows to a 2-D array,
 * joining with a separator, a seconds difference, filling placeholders in resource strings, strict
 * parse and format, reformatting date strings, and a currency symbol lookup. Every call builds its
 * own `SimpleDateFormat`, so no formatter instance is shared between calls.
 */
package com.bravovio.wm.client.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间对象与String串转换工具类
 * 
 * @see #stringToDate
 * @see #dateToString
 * @see #formatTimeStr
 * @see #get2DataMs
 * @see #chargeUnitChoose
 */
public class TimeStringUtil {
	/**
	 * 检查String是否为null，或去除首尾空白后为空串
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNullOrEmpty(String str) {
		// Gives the same result as `isBlank`: whitespace-only strings count as empty.
		return str == null || str.trim().length() < 1;
	}

	/**
	 * 检查String是否为null ， 是否为""空串 ， 或空白 空格
	 * */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Each element must be an `Object[]`, and the column count is taken from the first row. A
	 * shorter later row leaves trailing nulls; a longer one throws
	 * `ArrayIndexOutOfBoundsException`. A null or empty list returns null, not an empty array.
	 */
	public static Object[][] listConvertArray(List list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		Object[] objs = (Object[]) list.get(0);
		Object[][] array = (Object[][]) Array.newInstance(Object.class, list.size(), objs.length);

		Object[] object = null;
		for (int i = 0; i < list.size(); i++) {
			object = (Object[]) list.get(i);
			int length = object.length;
			for (int j = 0; j < length; j++) {
				array[i][j] = object[j];
			}
		}
		return array;
	}

	/**
	 * Null elements add nothing, but the separator is still written, so {"a", null, "b"} with ","
	 * gives "a,,b". A null array returns "".
	 */
	public static String split(Object[] objs, String spl) {
		if (objs == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(objs.length);
		for (int i = 0; i < objs.length; i++) {
			if (i > 0) {
				buffer.append(spl);
			}
			if (objs[i] != null) {
				buffer.append(objs[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取两个日期的d1-d2的秒数
	 * 
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static long get2DataMs(Date d1, Date d2) {
		// Integer division truncates toward zero: a 1500 ms difference gives 1, and -1500 ms gives
		// -1. The result is negative when d1 is earlier than d2.
		long l = (d1.getTime() - d2.getTime());
		return l / 1000;
	}

	/*
	 * 格式化国际化文件中占位的字符串
	 * 
	 * @param id xml文件中字符串的ID
	 * 
	 * @param value int类型需要格式化的字段
	 */
	public static String getXMLString(Context context, int id, int value) {
		// The resource string needs a placeholder that fits the argument type, such as %d for int.
		// A mismatch throws `IllegalFormatConversionException`. Formatting uses the default
		// locale.
		String s = context.getResources().getString(id);
		return String.format(s, value);
	}

	/*
	 * 格式化国际化文件中占位的字符串
	 * 
	 * @param id xml文件中字符串的ID
	 * 
	 * @param value float类型需要格式化的字段
	 */
	public static String getXMLString(Context context, int id, float value) {
		String s = context.getResources().getString(id);
		return String.format(s, value);
	}

	/*
	 * 格式化国际化文件中占位的字符串
	 * 
	 * @param id xml文件中字符串的ID
	 * 
	 * @param value String类型需要格式化的字段
	 */
	public static String getXMLString(Context context, int id, String value) {
		String s = context.getResources().getString(id);
		return String.format(s, value);
	}

	/**
	 * Non-lenient parsing rejects out-of-range fields, such as a thirteenth month, with
	 * `ParseException` instead of rolling them over. `DateFormat.parse(String)` may stop before
	 * the end of the text.
	 */
	public static Date stringToDate(String str) throws ParseException {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		format.setLenient(false);
		return format.parse(str);
	}

	public static Date stringToDate(String str, String pattern) throws ParseException {
		DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setLenient(false);
		return format.parse(str);
	}

	public static Date stringToDate(String str, String pattern, Locale locale) throws ParseException {
		DateFormat format = new SimpleDateFormat(pattern, locale);
		format.setLenient(false);
		return format.parse(str);
	}

	public static String dateToString(Date date) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		format.setLenient(false);
		return format.format(date);
	}

	public static String dateToString(Date date, String pattern) {
		DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		format.setLenient(false);
		return format.format(date);
	}

	public static String dateToString(Date date, String pattern, Locale locale) {
		// A null locale falls back to the default locale.
		DateFormat format = new SimpleDateFormat(pattern, locale != null ? locale : Locale.getDefault());
		format.setLenient(false);
		return format.format(date);
	}

	/**
	 * Unlike the methods above, these use the default locale implicitly and keep the default
	 * lenient parsing setting.
	 */
	public static String currentDateToString() {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	public static String currentDateToString(String pattern) {
		DateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date());
	}

	/**
	 * On a `ParseException` the input string is returned unchanged, so callers cannot tell a
	 * failed conversion from a string that was already in the output form.
	 */
	public static String formatTimeStr(String time, String iPattern, String oPattern) {
		String res = time;
		DateFormat iFormat = new SimpleDateFormat(iPattern);
		DateFormat oFormat = new SimpleDateFormat(oPattern);
		try {
			res = oFormat.format(iFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	@SuppressLint("SimpleDateFormat")
	public static String toMMDD(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return format.format(c.getTime());
	}

	/**
	 * Converts a "yyyy-MM-dd" string to "MM-dd", returning the input on failure. The same fallback
	 * applies to the two variants below.
	 */
	public static String stringTostring(String str) {
		String res = str;
		DateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat iFormat2 = new SimpleDateFormat("MM-dd");
		try {
			res = iFormat2.format(iFormat.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String stringTostring2(String str) {
		String res = str;
		DateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat iFormat2 = new SimpleDateFormat("MM-dd HH:mm");
		try {
			res = iFormat2.format(iFormat.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	// 获取日期(yyyy-MM-dd)
	public static String stringTostring3(String str) {
		String res = str;
		DateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DateFormat iFormat2 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			res = iFormat2.format(iFormat.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 根据货币类型返回货币符号
	 * 
	 * @param type
	 * @return
	 */
	public static String chargeUnitChoose(byte type) {
		// Types 2 and 3 both map to "$", and any other value returns null, so callers must handle
		// null.
		String str = null;
		switch (type) {
		case 1:
			str = "¥";
			break;
		case 2:
			str = "$";
			break;
		case 3:
			str = "$";
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * if null returns "" but Not return null If String is null ,will return ""
	 * (empty) for String Type;
	 * 
	 * @param str
	 * @return
	 */
	public static String getEmptyIfNull(String str) {
		return str == null ? "" : str;
	}
}
