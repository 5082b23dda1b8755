package com.braroria.app.common;

/**
 * 全局常量
 */
public class Const {
	/** SharedPreferences 文件名 */
	public static final String PREF_SETTINGS = "settings";
	/** 已登录用户的 id */
	public static final String PREF_USER_ID = "userId";
}
