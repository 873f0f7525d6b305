/*
 * Hosts the web game. onCreate makes an H5GameWebView the whole screen, turns on JavaScript,
 * registers the QYSDK object under the name "QYSDK", loads the game_url page and then shows
 * ShowDiaLog. sdkswitch logs out through QYManager.
 */
package com.game.qyGame;

import android.app.Activity;
import android.os.Bundle;

import com.obmebex.sdkall.QYManager;

/**
 * 游戏主界面：网页游戏通过 QYSDK 接口调用原生方法
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		H5GameWebView webView = new H5GameWebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registered before loadUrl, so the page already finds the QYSDK object on its first load.
		webView.addJavascriptInterface(QYSDK.getInstance(this, webView), "QYSDK");
		webView.loadUrl(getString(R.string.game_url));
		new ShowDiaLog(this).show();
	}

	/**
	 * 切换账号：QYSDK 用 new MainActivity() 调用，所以这里不用任何界面状态
	 */
	public void sdkswitch() {
		QYManager.getInstace().logout();
	}
}
