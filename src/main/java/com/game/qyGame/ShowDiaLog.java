/*
 * Shows a consent prompt whose layout and view ids are looked up by name through GameResourceUtil.
 * Tapping the text opens AgreementActivity and closes the dialog, disagree ends the whole process,
 * and agree only closes it without recording anything.
 */
package com.game.qyGame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.game.qyGame.utils.GameResourceUtil;

/**
 * 弹框
 *
 */
public class ShowDiaLog extends Dialog {
	public Button dia_btn_disagree;   //不同意
	public Button dia_btn_agree;  //同意
	public TextView dia_tv_show;

	public ShowDiaLog(final Context context) {
		super(context);

		// The layout must contain views named dia_btn_agree, dia_btn_disagree and dia_tv_show; a
		// missing one leaves its field null, and the setOnClickListener calls below then throw.
		this.setContentView(GameResourceUtil.getLayoutId(context, "dialog_show"));
		// Only outside taps are blocked here; setCancelable is not changed, so the back key can
		// still cancel the dialog.
		setCanceledOnTouchOutside(false);
		dia_btn_agree=findViewById(GameResourceUtil.getViewId(context, "dia_btn_agree"));
		dia_btn_disagree=findViewById(GameResourceUtil.getViewId(context, "dia_btn_disagree"));
		dia_tv_show=findViewById(GameResourceUtil.getViewId(context, "dia_tv_show"));

		dia_tv_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent  =new Intent(context,AgreementActivity.class);
				context.startActivity(intent);
				ShowDiaLog.this.dismiss();
			}
		});
		dia_btn_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 结束应用
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				ShowDiaLog.this.dismiss();
			}
		});

		dia_btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowDiaLog.this.dismiss();
			}
		});
	}
}
