/*
 * Shows the user agreement screen by making the activity_agreement layout its whole content.
 */
package com.game.qyGame;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户协议
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
	}
}
