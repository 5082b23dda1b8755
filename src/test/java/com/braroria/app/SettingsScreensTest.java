/*
 * Checks the settings screens and those opened from them by logging in as a set user, using the
 * click, type, logIn and awaitNext helpers from AccountScreensTest. Most tests first submit bad
 * input and expect a prompt toast. They then submit good input and prove the change held by
 * logging in again or relaunching the screen. page waits for the HTML a WebView was given, and
 * waitClosed advances one second of looper time to see a screen close itself.
 */
package com.braroria.app;

import static com.braroria.app.AccountScreensTest.click;
import static com.braroria.app.AccountScreensTest.logIn;
import static com.braroria.app.AccountScreensTest.awaitNext;
import static com.braroria.app.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Switch;

import com.braroria.app.common.Const;
import com.braroria.app.common.activity.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsScreensTest extends AppTestSupport {

	/**
	 * Polls until the WebView's shadow records a loadData call, then returns the HTML passed in,
	 * so pages shown from data can be checked by text.
	 */
	private static String page(Activity a) {
		WebView w = (WebView) a.findViewById(R.id.web_view);
		waitFor(() -> shadowOf(w).getLastLoadData() != null);
		return shadowOf(w).getLastLoadData().data;
	}

	/** The screen closes itself a second after its toast. */
	private static void waitClosed(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsShowTheUserAndClearTheCache() throws IOException {
		loginAs("1");
		// A 4096-byte file in the cache directory makes the cache size non-zero before it is
		// cleared.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		SettingActivity a = launch(SettingActivity.class, null);
		waitFor(() -> "樱花酱".equals(text(a, R.id.app_title)));
		assertFalse("0.00KB".equals(text(a, R.id.cache_size_txt)));

		click(a, R.string.txt_clear_cache);
		// Clearing happens within the click: the size reads zero and the file is gone right after
		// it.
		assertEquals("0.00KB", text(a, R.id.cache_size_txt));
		assertEquals(a.getString(R.string.prompt_clear_cache_success), lastToast());
		assertFalse(cached.exists());
	}

	@Test
	public void pushStateSwitchIsKeptByTheServer() {
		loginAs("2");
		SettingActivity s = launch(SettingActivity.class, null);
		click(s, R.string.txt_push_notification);
		Intent open = awaitNext(s);
		SetPushStateActivity a = launch(SetPushStateActivity.class, open);
		Switch content = (Switch) a.findViewById(R.id.selected_content_push_btn);
		// Waits for the server's starting state, in which content push is on.
		waitFor(content::isChecked);
		content.performClick();

		// Each round launches a fresh screen and waits for its states to load, shown by private
		// message push being on. It repeats until the server reports content push off.
		waitFor(() -> {
			SetPushStateActivity again = launch(SetPushStateActivity.class, open);
			waitFor(((Switch) again.findViewById(R.id.private_message_push_btn))::isChecked);
			return !((Switch) again.findViewById(R.id.selected_content_push_btn)).isChecked();
		});
	}

	@Test
	public void bindPhoneChecksTheNumberThenBindsIt() {
		loginAs("3");
		BindPhoneActivity a = launch(BindPhoneActivity.class, new Intent().putExtra("type", "1"));
		assertEquals(a.getString(R.string.title_bind_phone), text(a, R.id.app_title));
		// Ten digits are refused.
		type(a, R.id.content_edittext, "1391111222");
		a.findViewById(R.id.btn_fn).performClick();
		assertEquals(a.getString(R.string.prompt_input_correct_phone), lastToast());

		type(a, R.id.content_edittext, "13911112222");
		a.findViewById(R.id.btn_fn).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("13911112222", shadowOf(a).getResultIntent().getStringExtra("content"));

		// Clearing the user and logging in with the new number proves it is now bound to user "3".
		BraroRia.userId = null;
		logIn("13911112222", "123456");
		assertEquals("3", BraroRia.userId);
	}

	@Test
	public void modifyPasswordChecksTheInputThenChangesIt() {
		loginAs("4");
		ModifyPasswordActivity a = launch(ModifyPasswordActivity.class, null);
		// The checks run in order: empty old password first, then a mismatched confirmation, then
		// a new password the format check refuses.
		a.findViewById(R.id.btn_fn).performClick();
		assertEquals(a.getString(R.string.prompt_input_old_password), lastToast());
		type(a, R.id.old_password_edittext, "123456");
		type(a, R.id.new_password_edittext, "abc123");
		type(a, R.id.confirm_password_edittext, "abc124");
		a.findViewById(R.id.btn_fn).performClick();
		assertEquals(a.getString(R.string.prompt_not_equal_password), lastToast());
		type(a, R.id.new_password_edittext, "!abc");
		type(a, R.id.confirm_password_edittext, "!abc");
		a.findViewById(R.id.btn_fn).performClick();
		assertEquals(a.getString(R.string.prompt_input_correct_password), lastToast());

		type(a, R.id.new_password_edittext, "abc123");
		type(a, R.id.confirm_password_edittext, "abc123");
		a.findViewById(R.id.btn_fn).performClick();
		waitFor(a::isFinishing);
		// Logging in again with the new password proves it was changed for user "4".
		BraroRia.userId = null;
		logIn("13800000004", "abc123");
		assertEquals("4", BraroRia.userId);
	}

	@Test
	public void feedbackChecksTheTextAndTheMailThenIsSent() {
		loginAs("1");
		SettingActivity s = launch(SettingActivity.class, null);
		click(s, R.string.txt_feed_back);
		FeedBackActivity a = launch(FeedBackActivity.class, awaitNext(s));
		// Empty feedback is refused first, then a malformed mail address.
		a.findViewById(R.id.txt_send).performClick();
		assertEquals(a.getString(R.string.prompt_input_feed_back), lastToast());
		type(a, R.id.feed_back_info, "希望增加更多城市");
		type(a, R.id.email_edittext, "wang@");
		a.findViewById(R.id.txt_send).performClick();
		assertEquals(a.getString(R.string.prompt_error_email), lastToast());

		type(a, R.id.email_edittext, "wang@example.com");
		a.findViewById(R.id.txt_send).performClick();
		waitFor(() -> "感谢您的反馈".equals(lastToast()));
		waitClosed(a);
	}

	@Test
	public void findErrorChecksTheTextThenIsSent() {
		loginAs("2");
		FindErrorActivity a = launch(FindErrorActivity.class, new Intent().putExtra("id", "1"));
		// An empty error report is refused.
		a.findViewById(R.id.send_error_info).performClick();
		assertEquals(a.getString(R.string.prompt_find_error), lastToast());

		type(a, R.id.error_info, "营业时间已经改了");
		a.findViewById(R.id.send_error_info).performClick();
		waitFor(() -> a.getString(R.string.prompt_find_error_success).equals(lastToast()));
		waitClosed(a);
	}

	@Test
	public void helpTermsAndInfoPagesShowTheirHtml() {
		loginAs("1");
		SettingActivity s = launch(SettingActivity.class, null);
		click(s, R.string.txt_helper);
		assertTrue(page(launch(WebViewActivity.class, awaitNext(s))).contains("使用帮助"));

		// With no user logged in, the terms link on the log-in page opens its own HTML page.
		BraroRia.userId = null;
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.terms).performClick();
		assertTrue(page(launch(WebViewActivity.class, awaitNext(login))).contains("注册即表示您同意"));

		// WebInfoActivity shows the HTML passed under its own intent key.
		Intent info = new Intent().putExtra(WebInfoActivity.Intent_Data_Key, "<p>满100减10</p>");
		assertTrue(page(launch(WebInfoActivity.class, info)).contains("满100减10"));
	}

	@Test
	public void logOutForgetsTheUserAndOpensTheLogInPage() {
		loginAs("1");
		SettingActivity a = launch(SettingActivity.class, null);
		// Logging off needs the confirm dialog's positive button.
		click(a, R.string.txt_log_off);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent login = awaitNext(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The log-in page is asked to open at view position 1.
		assertEquals(1, login.getIntExtra("viewPosition", 0));
		assertNull(BraroRia.userId);
		// The user id is cleared both in memory and in the settings preferences.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_SETTINGS, Context.MODE_PRIVATE)
				.getString(Const.PREF_USER_ID, null));
		assertTrue(a.isFinishing());
	}
}
