package com.obmebex.sdkall.utils;

import android.content.Context;

public class DeviceUtils {

	/**
	 * 把 key/value 写进名为 spName 的 SharedPreferences 文件
	 */
	public static void putSPstring(Context context, String spName, String key, String value) {
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
