/*
 * Converts between epoch milliseconds and formatted date strings in the default time zone and
 * locale. Day start and end are found by formatting to a date-only string, adding midnight, and
 * parsing the result back.
 */
package com.zh.bt.scale.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUlit {

	/**
	 * 时间转换成可读时间字符串
	 *
	 * @param timeMillis
	 * @param outFormat
	 * @return 示例：12:30/2015-05-20/2015年05月20日 12:30:50
	 */
	public static String timeMillisToDateStr(long timeMillis, String outFormat) {
		Date myDate = new Date(timeMillis);
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat outFormatter = new SimpleDateFormat(outFormat);
		return outFormatter.format(myDate);
	}

	/**
	 * 可读时间字符串转换成时间
	 *
	 * @param timeStr
	 * @param dataFormat
	 * @return
	 * @throws ParseException
	 */
	public static long dateStrToTimeMillis(String timeStr, String dataFormat) throws ParseException {

		// Null gives 0, the epoch; text that does not match still throws ParseException.
		if (timeStr == null) {
			return 0;
		}
		SimpleDateFormat format = new SimpleDateFormat(dataFormat);
		Date d = format.parse(timeStr);
		return d.getTime();
	}


	/**
	 * 以日期为准时间开始时间
	 *
	 * @param timeMillis
	 * @return
	 * @throws ParseException
	 */
	public static long getDateStartTime(long timeMillis) throws ParseException {
		String outFormat = "yyyy-MM-dd";
		String dateStr = timeMillisToDateStr(timeMillis, outFormat);
		dateStr = dateStr + " 00:00:00";
		// Gives local midnight at the start of that day.
		return dateStrToTimeMillis(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 以日期为准时间结束时间
	 *
	 * @param timeMillis
	 * @return
	 * @throws ParseException
	 */
	public static long getDateEndTime(long timeMillis) throws ParseException {
		String outFormat = "yyyy-MM-dd";
		String nextDate = getNextDate(timeMillis, outFormat);
		nextDate = nextDate + " 00:00:00";
		long nextDateStartTimeMillis = dateStrToTimeMillis(nextDate, "yyyy-MM-dd HH:mm:ss");
		// Next midnight minus 1000 ms is 23:59:59.000, so the last 999 ms of the day fall outside.
		// Working from the next date follows days that are not 24 hours long.
		return nextDateStartTimeMillis - 1000;
	}

	public static String getNextDate(long timeMillis, String outFormat) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTime(new Date(timeMillis));
		// Adding one day rolls over month and year ends.
		calendar.add(Calendar.DATE, 1);
		SimpleDateFormat sDateFormat = new SimpleDateFormat(outFormat);
		return sDateFormat.format(calendar.getTime());
	}

	//将字符串进行指定格式拼装  yyyy-MM-dd HH:mm:ss
	public static long dateToMillisecond(int year, int month, int day) {
		try {
			// Month is 1-based here, as it fills the "MM" field. With lenient parsing,
			// out-of-range values roll over, and a parse failure returns 0.
			String yearStr = String.format("%04d", year);
			String monthStr = String.format("%02d", month);
			String dayStr = String.format("%02d", day);
			String date = yearStr + "-" + monthStr + "-" + dayStr;
			date += " " + "00:00:00";
			return dateStrToTimeMillis(date, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
