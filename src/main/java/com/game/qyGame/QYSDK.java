/*
 * Bridges a game page running in a WebView to the QYManager SDK singleton. Page script calls the
 * @JavascriptInterface methods; reqPay and reqUpInfo take a JSON string, copy its fields into an
 * SDK entity and pass it on. Callers get the object from getInstance, which keeps one shared
 * QYSDK. Errors in reqPay and reqUpInfo are caught and printed, so the page gets no failure
 * signal.
 */
package com.game.qyGame;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;

import java.util.Map;

import org.json.JSONObject;

public class QYSDK {
	private Context context;
	private static QYSDK instance;
	private H5GameWebView x5WebView;
	public static String mCurrentPhotoPath;

	// 仅记录JavaScript回调方法的调用
	private void callJs(String functionName) {
		Log.e("javascript:" + functionName + "()", "localStringBuilder.toString()");
	}

	/**
	 * Builds a javascript: URL of the form fn('…'), where the argument is the map's toString text,
	 * e.g. {a=1}, not JSON. Loading that URL into x5WebView makes the page run the function.
	 */
	private void callJs(String functionName, Map<String, String> params) {
		StringBuilder script = new StringBuilder();
		script.append("javascript:").append(functionName).append("('").append(params).append("')");
		this.x5WebView.loadUrl(script.toString());
		Log.e(script.toString(), "localStringBuilder.toString()");
	}

	public static QYSDK getInstance(Context context, H5GameWebView webView) {
		if (instance == null) {
			instance = new QYSDK();
		}
		// The instance is created on the first call only, but its context is overwritten on every
		// call, so the bridge holds the most recent caller's context.
		instance.context = context;
		return instance;
	}

	public QYSDK() {
	}

	/**
	 * 注销
	 */
	@JavascriptInterface
	public void logout() {
		// Hands logout straight to the QYManager singleton, with no try/catch around it, unlike
		// reqPay and reqUpInfo.
		QYManager.getInstace().logout();
		Log.e("QYSDK", "22222222222222");

	}

	/**
	 * 登陆
	 */
	@JavascriptInterface
	public void login() {
	}

	/**
	 * 支付
	 */
	@JavascriptInterface
	public void reqPay(String message) {
		// All nine keys are read before any SDK object is built. A missing key or an unconvertible
		// value throws JSONException and jumps to the catch, so pay is never called with partial
		// data.
		try {
			JSONObject jObj = new JSONObject(message);
			String roleId = jObj.getString("roleId");// 用户ID
			String roleName = jObj.getString("roleName");// 用户名
			String callBackStr = jObj.getString("callBackStr");// 游戏中的辅助信息
			// getInt also accepts a numeric string such as "6", and truncates a fractional number
			// such as 6.9 to 6.
			int money = jObj.getInt("money");// 金额
			String productName = jObj.getString("productName");// 商品名
			int rate = jObj.getInt("rate");// 比率
			String gameGold = jObj.getString("gameGold");// 游戏内货币数量
			String noticeUrl = jObj.getString("noticeUrl");
			String productId = jObj.getString("productId");// 商品ID
			Log.e("支付",message);
			QYPayInfo payInfo = new QYPayInfo();
			payInfo.setRoleId(roleId);
			payInfo.setRoleName(roleName);
			payInfo.setCallBackStr(callBackStr);
			payInfo.setMoney(money);
			payInfo.setNoticeUrl(noticeUrl);
			payInfo.setProductName(productName);
			payInfo.setRate(rate);
			payInfo.setGameGold(gameGold);
			payInfo.setProductId(productId);
			QYManager.getInstace().pay(payInfo);
			System.out.print("222222--"+payInfo);
			Log.d("QYSDK支付: ", payInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传玩家信息
	 */
	@JavascriptInterface
	public void reqUpInfo(String message) {
		// Uses the same all-or-nothing parsing as reqPay, over eleven keys. The string fields also
		// accept JSON numbers, since getString returns their text form, while infoType must
		// convert to an int.
		try {
			JSONObject jObj = new JSONObject(message);
			String roleName = jObj.getString("roleName");// 玩家名
			String roleId = jObj.getString("roleId");// 玩家id
			String roleLevel = jObj.getString("roleLevel");// 角色等级
			String serverName = jObj.getString("serverName");// 服务器名称
			String serverId = jObj.getString("serverId");// 服务器Id
			String createRoleTime = jObj.getString("createRoleTime");// 角色创建的时间
			String roleUpLevelTime = jObj.getString("roleUpLevelTime");// 角色升级时间
			String partyName = jObj.getString("partyName");// 公会名字
			String vip = jObj.getString("vip");
			String balance = jObj.getString("balance");
			int infoType = jObj.getInt("infoType");
			RoleInfos roleInfos = new RoleInfos();
			roleInfos.setInfoType(infoType);
			roleInfos.setRoleName(roleName);
			roleInfos.setRoleId(roleId);
			roleInfos.setRoleLevel(roleLevel);
			roleInfos.setServerName(serverName);
			roleInfos.setServerId(serverId);
			roleInfos.setCreateRoleTime(createRoleTime);
			roleInfos.setRoleUpLevelTime(roleUpLevelTime);
			roleInfos.setPartyName(partyName);
			roleInfos.setVip(vip);// vip信息
			roleInfos.setBalance(balance);// 余额
			Log.d("QYSDK", roleInfos.toString());
			QYManager.getInstace().sdkRoleInfo(roleInfos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void switchUser(){
		// Delegates to MainActivity.sdkswitch; nothing is parsed or returned.
		new MainActivity().sdkswitch();
	}
}
