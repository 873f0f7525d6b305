/*
 * A WebView subclass that declares only the Context constructor and overrides nothing.
 */
package com.game.qyGame;

import android.content.Context;
import android.webkit.WebView;

/**
 * 显示网页游戏的 WebView
 */
public class H5GameWebView extends WebView {

	public H5GameWebView(Context context) {
		super(context);
	}
}
