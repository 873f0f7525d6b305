package com.obmebex.sdkall;

import com.obmebex.sdkall.entity.QYPayInfo;
import com.obmebex.sdkall.entity.RoleInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's account and billing service: sign-in and billing are not rebuilt here.
 * It keeps what the game hands it, and every order stays unpaid.
 */
public class QYManager {
	private static QYManager instance;
	private final List<QYPayInfo> orders = new ArrayList<QYPayInfo>();
	private RoleInfos roleInfos;
	private int endedAccounts;

	public static synchronized QYManager getInstace() {
		if (instance == null) {
			instance = new QYManager();
		}
		return instance;
	}

	/** Keeps the order; the answer is unpaid. */
	public synchronized boolean pay(QYPayInfo payInfo) {
		orders.add(payInfo);
		return false;
	}

	public synchronized List<QYPayInfo> getOrders() {
		return new ArrayList<QYPayInfo>(orders);
	}

	/** Ends the account in use; the count tells how many have been ended. */
	public synchronized void logout() {
		endedAccounts++;
	}

	public synchronized int getEndedAccounts() {
		return endedAccounts;
	}

	public synchronized void sdkRoleInfo(RoleInfos roleInfos) {
		this.roleInfos = roleInfos;
	}

	public synchronized RoleInfos getRoleInfos() {
		return roleInfos;
	}
}
