/*
 * Formats dates for display relative to today and the current year, names the part of the day, and
 * renders millisecond durations as clock text. formatDate(Date) and getDateDes build the same
 * three boundaries from Calendar.getInstance(): the start of yesterday, the end of yesterday and
 * the last second of the previous year. They then choose a pattern by comparing the date against
 * those boundaries.
 */
package cn.mellerex.framework.android.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	
	private static final String TAG = "TimeUtil";
	
	/**
	 * 格式化日期
	 * @param fullFormat	日期格式，如 yyyy-MM-dd HH:mm:ss, yyyy-MM-dd
	 * @return
	 */
	public static String formatDate(Date date,String fullFormat){
		// A new SimpleDateFormat is built on every call, using the default locale.
		SimpleDateFormat df = new SimpleDateFormat(fullFormat);
		return df.format(date);
	}
	
	
	/**
	 * 格式化日期带时间
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		try
		{
			Calendar yesterdayBegin = Calendar.getInstance(); // 昨天开始时间
			// Setting DAY_OF_YEAR to one less rolls back into the previous year on the first day
			// of the year, because Calendar is lenient by default.
			yesterdayBegin.set(Calendar.DAY_OF_YEAR, yesterdayBegin.get(Calendar.DAY_OF_YEAR) - 1);
			yesterdayBegin.set(Calendar.HOUR_OF_DAY, 0);
			yesterdayBegin.set(Calendar.MINUTE, 0);
			yesterdayBegin.set(Calendar.SECOND, 0);

			Calendar yesterdayEnd = Calendar.getInstance(); // 昨天结束时间
			yesterdayEnd.set(Calendar.DAY_OF_YEAR, yesterdayEnd.get(Calendar.DAY_OF_YEAR) - 1);
			yesterdayEnd.set(Calendar.HOUR_OF_DAY, 23);
			yesterdayEnd.set(Calendar.MINUTE, 59);
			yesterdayEnd.set(Calendar.SECOND, 59);

			Calendar lastYearEnd = Calendar.getInstance();
			lastYearEnd.set(Calendar.YEAR, lastYearEnd.get(Calendar.YEAR) - 1);
			lastYearEnd.set(Calendar.MONTH, Calendar.DECEMBER);
			lastYearEnd.set(Calendar.DAY_OF_MONTH, 31);
			lastYearEnd.set(Calendar.HOUR_OF_DAY, 23);
			lastYearEnd.set(Calendar.MINUTE, 59);
			lastYearEnd.set(Calendar.SECOND, 59);

			SimpleDateFormat sdf = null;
			// Order matters here. Anything after the end of yesterday counts as today, even a
			// future time. Anything before the end of last year gets the full year. Whatever
			// remains before yesterday shows month and day only.
			if (date.after(yesterdayEnd.getTime())) {
				// The letter a is the AM/PM marker, so in a Chinese locale the output looks like
				// 下午3:05.
				sdf = new SimpleDateFormat("ah:mm");
			} else if (date.before(lastYearEnd.getTime())) {
				sdf = new SimpleDateFormat("yyyy年M月d日 ah:mm");
			} else if (date.before(yesterdayBegin.getTime())) {
				sdf = new SimpleDateFormat("M月d日 ah:mm");
			} else {
				// What is left lies within yesterday, both bounds included.
				sdf = new SimpleDateFormat("昨天 ah:mm");
			}
			
			return sdf.format(date);
		}catch(Exception e){
			// Any exception, such as one from a null date, is logged here and the method returns
			// null.
			Log.e(TAG, e.getMessage(), e);
		}
		return null;	
	}
	
	
	/**
	 * Date 时间描述
	 * 比如 中午
	 * @return
	 */
	public static String getTimeDes(Date date) {
		String time = null;

		// The hour bands are 0–4, 5–10, 11–13, 14–17, 18–21 and 22–23. getHours always returns 0
		// to 23 in the default time zone, so some band always matches.
		if(date.getHours() < 5){
			time = "凌晨";
		}else if(date.getHours() < 11) {
			time = "早上";
		}else if(date.getHours() < 14){
			time = "中午";
		}else if(date.getHours() < 18){
			time = "下午";
		} else if (date.getHours() < 22) {
			time = "晚上";
		} else if (date.getHours() < 24) {
			time = "深夜";
		}
		return time;
	}

	
	/**
	 * 日期描述
	 * @param date
	 * @return
	 */
	public static String getDateDes(Date date) {

		String dateDes = "";

		Calendar yesterdayBegin = Calendar.getInstance(); // 昨天开始时间
		yesterdayBegin.set(Calendar.DAY_OF_YEAR, yesterdayBegin.get(Calendar.DAY_OF_YEAR) - 1);
		yesterdayBegin.set(Calendar.HOUR_OF_DAY, 0);
		yesterdayBegin.set(Calendar.MINUTE, 0);
		yesterdayBegin.set(Calendar.SECOND, 0);

		Calendar yesterdayEnd = Calendar.getInstance(); // 昨天结束时间
		yesterdayEnd.set(Calendar.DAY_OF_YEAR, yesterdayEnd.get(Calendar.DAY_OF_YEAR) - 1);
		yesterdayEnd.set(Calendar.HOUR_OF_DAY, 23);
		yesterdayEnd.set(Calendar.MINUTE, 59);
		yesterdayEnd.set(Calendar.SECOND, 59);

		Calendar lastYearEnd = Calendar.getInstance();
		lastYearEnd.set(Calendar.YEAR, lastYearEnd.get(Calendar.YEAR) - 1);
		lastYearEnd.set(Calendar.MONTH, Calendar.DECEMBER);
		lastYearEnd.set(Calendar.DAY_OF_MONTH, 31);
		lastYearEnd.set(Calendar.HOUR_OF_DAY, 23);
		lastYearEnd.set(Calendar.MINUTE, 59);
		lastYearEnd.set(Calendar.SECOND, 59);

		// The today check is the same comparison used in formatDate(Date).
		if (date.after(yesterdayEnd.getTime())) {
			dateDes = "今天";
		} else {
			if (date.before(lastYearEnd.getTime())) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
				dateDes = sdf.format(date);
			} else if (date.before(yesterdayBegin.getTime())) {
				SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
				dateDes = sdf.format(date);
			} else if (date.after(yesterdayBegin.getTime()) && date.before(yesterdayEnd.getTime())) {
				// The pattern contains no pattern letters, so format returns the literal text 昨天
				// whatever the date.
				SimpleDateFormat sdf = new SimpleDateFormat("昨天");
				dateDes = sdf.format(date);
			}
		}
		return dateDes;
	}
	
	
	/**
	 * 将毫秒格式化成音频的时间格式(时：分：秒)
	 * 
	 * @param milliseconds
	 * @return
	 */
	public static String formatMillisecondsToTime(long milliseconds) {
		// Integer division drops leftover milliseconds, so 59,999 ms shows as 00:59.
		long second = milliseconds / 1000;
		String time = "";
		if (second < 60) {
			time = "00:" + returnTwoDigital(second);
		} else if (second < 60 * 60) {
			long minute = second / 60;
			second = second % 60;

			time = minute + ":" + returnTwoDigital(second);
		} else {
			long hour = second / 3600;
			long minute = second % 3600 / 60;
			second = second % 3600 % 60;

			time = hour + ":" + returnTwoDigital(minute) + ":"
					+ returnTwoDigital(second);
		}
		return time;
	}

	/**
	 * long 的时间是否两个数字，如果不是则前面添加0
	 * 
	 * @param time
	 * @return
	 */
	private static String returnTwoDigital(long time) {
		// Pads only values below 10, so 7 becomes 07 and 42 stays 42.
		if (time < 10) {
			return "0" + time;
		}
		return String.valueOf(time);
	}
}
