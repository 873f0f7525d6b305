/*
 * Shows the service-agreement and privacy-policy consent dialog. The constructor stores the two
 * URLs and the Activity in static fields and builds the message, and formatMessage turns the two
 * phrases into red clickable spans that open the matching URL through web_load. Disagree kills the
 * process; agree dismisses the dialog and saves the consent through DeviceUtils. Because the
 * fields are static, every span reads the URLs and Activity of the most recently constructed
 * dialog.
 */
package com.obmebex.sdkall.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obmebex.sdkall.utils.DeviceUtils;
import com.obmebex.sdkall.utils.ResourceIdUtil;

public class PrivacyDialog extends Dialog{
     // 不同意
	Button dia_btn_disagree;
    // 同意
	Button dia_btn_agree;

	public TextView dia_tv_title;
	public TextView dia_tv_message;
	static String agreement_url;
	static String privacy_url;
	static Activity mActivity;
	View exitView;

	public PrivacyDialog(final Activity context, String agreement, String privacy){
		// The theme is resolved by resource name, so a style named privacy_dialog_style must exist
		// in the app package.
		super(context, ResourceIdUtil.getStyleId(context, "privacy_dialog_style"));
        mActivity = context;
		agreement_url = agreement;
		privacy_url = privacy;
		Log.i("tag", "agreement_url = " + agreement_url);
		Log.i("tag", "privacy_url = " + privacy_url);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//加载布局
		int viewid = context.getResources().getIdentifier("privacydialog_show", "layout", context.getPackageName());
		this.setContentView(viewid);
		setCanceledOnTouchOutside(false);

		//获取控件资源
		dia_btn_disagree = findViewById(ResourceIdUtil.getViewId(context, "pri_btn_disagree"));
		dia_btn_agree = findViewById(ResourceIdUtil.getViewId(context, "pri_btn_agree"));
		dia_tv_title = findViewById(ResourceIdUtil.getViewId(context, "pri_tv_title"));
		dia_tv_message = findViewById(ResourceIdUtil.getViewId(context, "pri_tv_message"));

		//拼接显示内容
		dia_tv_title.setText("服务协议和隐私政策");
		String msg = "请你务必审慎阅读、充分理解服务协议和隐私政策各条款，包括但不限于：" +
				"为了向你提供完善的游戏服务，我们需要收集你的设备信息、" +
				"操作日志等个人信息。你可以在设置中查看、变更、删除个人信息并管理你的授权。";
		String[] linkTexts =  {"服务协议", "隐私政策"};
		// Offsets of the first match: 服务协议 starts at 13 and 隐私政策 at 18. Both lengths are 4, so
		// the links cover 13 to 17 and 18 to 22.
		int[] start = {msg.indexOf(linkTexts[0]),msg.indexOf(linkTexts[1])};
		int[] len = {linkTexts[0].length(), linkTexts[1].length()};
		SpannableString spannableString = formatMessage(context,msg, start, len);
		dia_tv_message.setText(spannableString);
		// LinkMovementMethod routes taps on the TextView to the spans' onClick handlers; without
		// it the links are drawn red but do nothing.
		dia_tv_message.setMovementMethod(LinkMovementMethod.getInstance());

		dia_btn_disagree.setOnClickListener(new View.OnClickListener()
		{
			//点击不同意后的相关操作
			@Override
			public void onClick(View v)
			{
				//退出游戏
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				PrivacyDialog.this.dismiss();
			}
		});

		dia_btn_agree.setOnClickListener(new View.OnClickListener()
		{
			//点击同意后的相关操作
			@Override
			public void onClick(View v)
			{
				PrivacyDialog.this.dismiss();
				//在点击同意后把isagree的值设置成true
				DeviceUtils.putSPstring(context,context.getPackageName(),"isagree","true");
			}
		});
	}

	/**
	 * Returns the message without spans when it is empty or start[0] is not below its length.
	 * Otherwise it adds one span per link, from start[i] to start[i]+len[i] with an exclusive end.
	 */
	public static SpannableString formatMessage(final Context context, String message,
												int[] start, int[] len) {
		if (!TextUtils.isEmpty(message) && start[0] < message.length()) {
			SpannableString result = new SpannableString(message);
			int end = start[0] + len[0];
			// Clamps an end that runs past the text. Example: length 20, start 18, len 4 gives 22,
			// which becomes 19.
			if (end > message.length()) {
				end = message.length() - 1;
			}
			result.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Log.i("tag", "11111111111111");

					// A null or empty URL shows a retry toast instead of launching a viewer.
					if(agreement_url != null && !agreement_url.equals("")) {
						web_load(mActivity, agreement_url);
					}else{
						Toast.makeText(mActivity, "出错了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
					ds.clearShadowLayer();
				}
			}, start[0], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			end = start[1] + len[1];
			if (end > message.length()) {
				end = message.length() - 1;
			}
			result.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Log.i("tag", "222222222222222");
					if(privacy_url != null && !privacy_url.equals("")){
						web_load(mActivity,privacy_url);
					}else {
						Toast.makeText(mActivity, "出错了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.RED);
					ds.clearShadowLayer();
				}
			}, start[1], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			return result;
		} else {
			return new SpannableString(message);
		}
	}

	/**
	 * The system picks the app for the ACTION_VIEW intent; if none can handle the URI,
	 * startActivity throws ActivityNotFoundException.
	 */
	public  static void web_load(Activity context, String url){
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(uri);
		context.startActivity(intent);
	}

}
