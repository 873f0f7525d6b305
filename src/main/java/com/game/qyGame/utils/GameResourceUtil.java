/*
 * Looks up resource ids by name in the app's own package. Layouts go straight through
 * getIdentifier, and view ids go through ResourceIdUtil; 0 means the name was not found.
 */
package com.game.qyGame.utils;

import android.content.Context;

import com.obmebex.sdkall.utils.ResourceIdUtil;

/**
 * 按名称取本应用的资源 id，找不到时为 0
 */
public class GameResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getViewId(Context context, String name) {
		return ResourceIdUtil.getViewId(context, name);
	}
}
