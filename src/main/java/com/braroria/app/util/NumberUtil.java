/*
 * Parses a decimal string to int, returning defaultVal when parsing fails.
 */
package com.braroria.app.util;

/**
 * 数字处理工具类
 */
public class NumberUtil {

	public static int toInt(String id, int defaultVal) {
		try {
			defaultVal = Integer.parseInt(id);
		} catch (NumberFormatException e) {

		}
		return defaultVal;
	}
}
