/*
 * Robolectric tests for PrivacyDialog, shown over an AgreementActivity. They read the two
 * clickable spans in the message text and check four things. Each span must open its URL with
 * ACTION_VIEW. Agreeing must close the dialog and store "true" under isagree in SharedPreferences
 * named after the package. An empty URL must show an error toast and start nothing. The spans must
 * cover exactly the two link names.
 */
package com.obmebex.sdkall.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.game.qyGame.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

	/**
	 * Collects every ClickableSpan over the whole message; the tests rely on index 0 being the
	 * agreement link and index 1 the privacy link.
	 */
	private static ClickableSpan[] links(PrivacyDialog dialog) {
		Spanned message = (Spanned) dialog.dia_tv_message.getText();
		return message.getSpans(0, message.length(), ClickableSpan.class);
	}

	@Test
	public void linksOpenTheirUrlsAndAgreeIsStored() {
		// Any running activity works as host; intents it starts are read back from its shadow.
		Activity game = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		PrivacyDialog dialog = new PrivacyDialog(game, "http://localhost/agreement", "http://localhost/privacy");
		dialog.show();
		assertEquals("服务协议和隐私政策", dialog.dia_tv_title.getText().toString());

		ClickableSpan[] links = links(dialog);
		links[0].onClick(dialog.dia_tv_message);
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/agreement", opened.getDataString());
		links[1].onClick(dialog.dia_tv_message);
		assertEquals("http://localhost/privacy", shadowOf(game).getNextStartedActivity().getDataString());

		dialog.dia_btn_agree.performClick();
		assertFalse(dialog.isShowing());
		// Stored as the String "true", not a boolean, in the preferences file named by the
		// package.
		assertEquals("true", game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE)
				.getString("isagree", null));
	}

	@Test
	public void anEmptyUrlShowsTheErrorToast() {
		Activity game = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		// An empty agreement URL and a null privacy URL; only the empty one is clicked here.
		PrivacyDialog dialog = new PrivacyDialog(game, "", null);
		links(dialog)[0].onClick(dialog.dia_tv_message);
		assertEquals("出错了，请稍后重试！", ShadowToast.getTextOfLatestToast());
		// Nothing may be started when the URL is empty.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void linkRangesCoverTheTwoNames() {
		Activity game = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		PrivacyDialog dialog = new PrivacyDialog(game, "a", "b");
		Spanned message = (Spanned) dialog.dia_tv_message.getText();
		ClickableSpan[] links = links(dialog);
		// Span ends are exclusive: 13 to 17 covers the four characters of 服务协议, and 18 to 22
		// covers the four of 隐私政策, one character further on.
		assertEquals(13, message.getSpanStart(links[0]));
		assertEquals(17, message.getSpanEnd(links[0]));
		assertEquals(18, message.getSpanStart(links[1]));
		assertEquals(22, message.getSpanEnd(links[1]));
		assertEquals("服务协议", message.subSequence(13, 17).toString());
		assertEquals("隐私政策", message.subSequence(18, 22).toString());
	}
}
