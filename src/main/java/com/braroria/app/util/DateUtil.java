/*
 * Formats the current time and shortens "yyyy-MM-dd HH:mm:ss" strings for display, either to
 * minute precision or to a relative "minutes/hours ago" text. Each call builds its own
 * SimpleDateFormat.
 */
package com.braroria.app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getCurrentTime(String format) {

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

		return sdf.format(date);
	}

	public static  String getCurrentTime() {
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}

	/**
	 * 将系统默认生成的字符串转化为“年-月-日 时-分”格式
	 * @param date
	 * @return
     */
	@SuppressLint("SimpleDateFormat")
	public static  String getHHmmFormatDate(String date) {

		SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		String s = null;
		try {
			// A string that cannot be parsed returns null after printing the stack trace.
			Date d = s1.parse(date);
			s = s2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 *
	 * @param datetime
	 * @return time: 1 分钟前，1 小时前，time. substring(0,16)
	 */
	public static String convertDatetimeInShort(String datetime) {

		// Returned as is when parsing fails.
		String rtn = "Error!";
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			long date = sdf.parse(datetime).getTime();
			long now = new Date().getTime();

			// Differences use integer division, so 59m59s gives "59 分钟前" and 90 minutes gives "1
			// 小时前". Times in the future, or a day or more back, show their first 16 characters,
			// "yyyy-MM-dd HH:mm".
			if (now >= date) {
				if (now - date < 60l * 60 * 1000) {// 1小时内
					rtn = String.valueOf((now-date)/(60l*1000));
					rtn += " 分钟前";
				} else if(now-date< 24l * 60 * 60 * 1000) {
					rtn = String.valueOf((now-date)/(60l*60*1000));
					rtn += " 小时前";
				} else {
					rtn= datetime.substring(0, 16);
				}
			} else {
				rtn= datetime.substring(0, 16);
			}
		} catch (ParseException e) {
			Log.e(DateUtil.class.getSimpleName(),
                    ".convertDatetimeInShort error! Target date: " + datetime);
		}

		return rtn;
	}

}
