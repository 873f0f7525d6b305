/*
 * Resolves style ids and view ids by name in the running app's package. Both public methods pass
 * their resource type ("style" or "id") to getId, and a missing name yields 0.
 */
package com.obmebex.sdkall.utils;

import android.content.Context;

/**
 * 按名称取游戏包里的资源 id，找不到时为 0
 */
public class ResourceIdUtil {

	public static int getStyleId(Context context, String name) {
		return getId(context, name, "style");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
