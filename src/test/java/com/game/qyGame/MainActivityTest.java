/*
 * Robolectric tests of the game shell. Each test builds a fresh MainActivity, takes its
 * H5GameWebView and gets the object registered as "QYSDK", then calls bridge methods directly as
 * the page would. The tests check the loaded URL, the ShowDiaLog consent dialog and its agreement
 * link, the agreement screen, and how reqPay, reqUpInfo, logout and switchUser reach the QYManager
 * singleton. That singleton keeps its state across tests, so counts are compared with a value read
 * just before each call.
 */
package com.game.qyGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Single-quoted JSON with unquoted keys; money and rate are numbers, gameGold is text. Another
	 * test renames productId to check that a missing key creates no order.
	 */
	private static final String PAY = "{roleId:'r1',roleName:'hero',callBackStr:'cb',money:6,productName:'gems',"
			+ "rate:10,gameGold:'60',noticeUrl:'http://localhost/notice',productId:'p1'}";

	private MainActivity activity;
	private H5GameWebView webView;
	private QYSDK bridge;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setContentView(webView) makes the WebView the only child of the android.R.id.content
		// container.
		webView = (H5GameWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The shadow returns the exact object given to addJavascriptInterface, so the tests call
		// the same instance the page uses.
		bridge = (QYSDK) shadowOf(webView).getJavascriptInterface("QYSDK");
	}

	@Test
	public void startLoadsTheGamePageWithTheBridgeAndShowsTheDialog() {
		// The game_url string must resolve to this asset page.
		assertEquals("file:///android_asset/game.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(bridge != null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShowDiaLog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		System.out.println("MainActivity started: " + shadowOf(webView).getLastLoadedUrl() + " with the QYSDK bridge");
	}

	@Test
	public void agreementLinkOpensAgreementActivityAndAgreeClosesTheDialog() {
		ShowDiaLog dialog = (ShowDiaLog) ShadowDialog.getLatestDialog();
		// One click on the agreement text must start AgreementActivity and also dismiss the
		// dialog.
		dialog.dia_tv_show.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());
		assertFalse(dialog.isShowing());

		// A second dialog is needed because the link click already dismissed the first one.
		ShowDiaLog again = new ShowDiaLog(activity);
		again.show();
		again.dia_btn_agree.performClick();
		assertFalse(again.isShowing());
		assertEquals("不同意", again.dia_btn_disagree.getText().toString());
	}

	@Test
	public void agreementActivityShowsTheAgreement() {
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		TextView text = agreement.findViewById(R.id.agreement_text);
		assertEquals(agreement.getString(R.string.agreement_text), text.getText().toString());
	}

	@Test
	public void reqPayHandsTheOrderToTheSdk() {
		// The order list grows across tests, so the new order is read at the index equal to the
		// size before the call.
		int before = QYManager.getInstace().getOrders().size();
		bridge.reqPay(PAY);
		QYPayInfo order = QYManager.getInstace().getOrders().get(before);
		assertEquals("r1", order.getRoleId());
		assertEquals(6, order.getMoney());
		assertEquals(10, order.getRate());
		assertEquals("p1", order.getProductId());
	}

	@Test
	public void reqPayWithAMissingKeyPaysNothing() {
		int before = QYManager.getInstace().getOrders().size();
		// With productId renamed, the order count must stay unchanged.
		bridge.reqPay(PAY.replace("productId:'p1'", "other:'p1'"));
		assertEquals(before, QYManager.getInstace().getOrders().size());
	}

	@Test
	public void reqUpInfoHandsTheRoleToTheSdk() {
		// roleLevel goes in as the number 12 and must come back as the String "12"; infoType goes
		// in as 2 and stays an int.
		bridge.reqUpInfo("{roleName:'hero',roleId:'r2',roleLevel:12,serverName:'s',serverId:'1',createRoleTime:'t0',"
				+ "roleUpLevelTime:'t1',partyName:'guild',vip:'3',balance:'100',infoType:2}");
		RoleInfos role = QYManager.getInstace().getRoleInfos();
		assertEquals("r2", role.getRoleId());
		assertEquals("12", role.getRoleLevel());
		assertEquals(2, role.getInfoType());
	}

	@Test
	public void logoutEndsTheAccount() {
		// The ended-account count is shared across tests, so only the increase of exactly one is
		// checked.
		int before = QYManager.getInstace().getEndedAccounts();
		bridge.logout();
		assertEquals(before + 1, QYManager.getInstace().getEndedAccounts());
	}

	@Test
	public void switchUserEndsTheAccountThroughMainActivity() {
		int before = QYManager.getInstace().getEndedAccounts();
		// switchUser must raise the same ended-account count as logout does.
		bridge.switchUser();
		assertEquals(before + 1, QYManager.getInstace().getEndedAccounts());
	}
}
