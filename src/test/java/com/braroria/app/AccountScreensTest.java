/*
 * Drives the account screens end to end against the test API server. Helpers find views by their
 * text, type into fields, read field errors and wait for the next started activity. Each test runs
 * one flow, whether log in, sign up, third-party sign-in or password recovery. It then checks the
 * screens that start, the field errors, and the logged-in user id in BraroRia.userId and in the
 * settings preferences.
 */
package com.braroria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.app.common.Const;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh server from AppTestSupport and starts logged out.
 */
public class AccountScreensTest extends AppTestSupport {

	/** Waits for the screen the activity starts: some start only once the stand-in has answered. */
	static Intent awaitNext(Activity a) {
		// A one-element array lets the lambda hand the intent out, because a lambda cannot assign
		// a local; getNextStartedActivity removes the intent it returns, so it is kept on the
		// first non-null read.
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** The shown view whose text is the given string. */
	static View view(Activity a, int stringId) {
		// Hidden views, such as those on another pager page, are dropped; get(0) then throws when
		// no shown view has the text.
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !v.isShown());
		return found.get(0);
	}

	/** Taps it, as a user does: the tap goes to it or to the row that holds it. */
	static void click(Activity a, int stringId) {
		// Climbs the parents until one takes clicks, so a label inside a clickable row taps the
		// row.
		View v = view(a, stringId);
		while (!v.isClickable()) v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Clears the error as well, so a later error read reflects only the next submit.
	 */
	static EditText type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		e.setError(null);
		return e;
	}

	/**
	 * Returns null when the field shows no error, which the tests treat as the field having
	 * passed.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * The viewPosition extra picks the LoginActivity page: 1 opens the log-in page and 0 the
	 * sign-up page, as the greetings test checks.
	 */
	static Intent page(int viewPosition) {
		return new Intent().putExtra("viewPosition", viewPosition);
	}

	/** Logs in on the log-in page and returns the screen that follows. */
	static Intent logIn(String mobile, String password) {
		LoginActivity a = launch(LoginActivity.class, page(1));
		type(a, R.id.mobile_num, mobile);
		type(a, R.id.password, password);
		// The answer comes from the server on another thread, so awaitNext keeps running the
		// looper until the next screen starts.
		a.findViewById(R.id.email_sign_in_button).performClick();
		return awaitNext(a);
	}

	/** Types the code the stand-in sent once it has reached the screen, then taps submit. */
	private void submitCode(Activity a, String mobile, View submit) {
		// The lambda runs again on every looper turn: until the server has recorded a code for
		// this number it returns false, then it types the code and taps submit, and the wait ends
		// once the code field shows no error.
		waitFor(() -> {
			String code = api.lastSmsCode(mobile);
			if (code == null) return false;
			type(a, R.id.sign_up_code, code);
			submit.performClick();
			return error(a, R.id.sign_up_code) == null;
		});
	}

	private static String savedUser() {
		// The user id the app stored at log in, or null when none is saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(Const.PREF_SETTINGS, Context.MODE_PRIVATE)
				.getString(Const.PREF_USER_ID, null);
	}

	@Test
	public void logInSavesTheUserAndOpensTheFrontPage() {
		// 13800000001 with password 123456 logs in as user "1", both in memory and in the
		// preferences.
		Intent front = logIn("13800000001", "123456");
		assertEquals(FrontPageActivity.class.getName(), front.getComponent().getClassName());
		assertEquals("1", BraroRia.userId);
		assertEquals("1", savedUser());
	}

	private static int shownPage(Intent toLogin) {
		return ((ViewPager) launch(LoginActivity.class, toLogin).findViewById(R.id.pager)).getCurrentItem();
	}

	@Test
	public void greetingsButtonsOpenTheSignUpAndTheLogInPages() {
		GreetingsActivity g = launch(GreetingsActivity.class, null);
		g.findViewById(R.id.to_login).performClick();
		assertEquals(1, shownPage(awaitNext(g)));
		g = launch(GreetingsActivity.class, null);
		click(g, R.string.sign_up);
		assertEquals(0, shownPage(awaitNext(g)));
	}

	@Test
	public void logInChecksEmptyFieldsAndAWrongPassword() {
		LoginActivity a = launch(LoginActivity.class, page(1));
		// With both fields empty only the mobile field gets an error, because the password check
		// comes after it.
		a.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(a.getString(R.string.error_field_required), error(a, R.id.mobile_num));
		type(a, R.id.mobile_num, "13800000001");
		a.findViewById(R.id.email_sign_in_button).performClick();
		assertEquals(a.getString(R.string.error_field_required), error(a, R.id.password));

		type(a, R.id.password, "654321");
		a.findViewById(R.id.email_sign_in_button).performClick();
		// A wrong password is known only once the server answers, so the error is awaited rather
		// than read at once.
		waitFor(() -> error(a, R.id.password) != null);
		assertEquals(a.getString(R.string.error_incorrect_password), error(a, R.id.password));
		// a password with a percent sign is sent too
		type(a, R.id.password, "50%off");
		a.findViewById(R.id.email_sign_in_button).performClick();
		waitFor(() -> error(a, R.id.password) != null);
		assertEquals(a.getString(R.string.error_incorrect_password), error(a, R.id.password));
		assertNull(BraroRia.userId);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void signUpGoesThroughCodeAndNicknameToTheProfileThenTheNewUserLogsIn() {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.sign_up_mobile, "13900001234");
		click(login, R.string.send_sign_up_code);
		// The intent the log-in screen started is used to launch the code screen, as the system
		// would.
		CheckSmsCodeActivity check = launch(CheckSmsCodeActivity.class, awaitNext(login));

		type(check, R.id.sign_up_password, "abc123");
		type(check, R.id.sign_up_password2, "abc123");
		type(check, R.id.sign_up_nickname, "新旅友");
		// The passwords and the nickname are filled before the code arrives, so one submit carries
		// the whole form.
		submitCode(check, "13900001234", view(check, R.string.step_next));
		Intent profile = awaitNext(check);
		assertEquals("新旅友", profile.getStringExtra("nickname"));
		assertTrue(BraroRia.userId != null); // logged in before the profile opens
		String newUser = BraroRia.userId;

		CompleteProfileActivity p = launch(CompleteProfileActivity.class, profile);
		// With no gender chosen, step_next shows only the select_gender toast; after that, each
		// tap moves the profile on to its next question.
		click(p, R.string.step_next);
		assertEquals(p.getString(R.string.select_gender), lastToast());
		p.findViewById(R.id.rdo_female).performClick();
		click(p, R.string.step_next);
		p.findViewById(R.id.age_80s).performClick();
		click(p, R.string.step_next);
		p.findViewById(R.id.budget_10k).performClick();
		p.findViewById(R.id.btn_finish).performClick();
		assertEquals(FrontPageActivity.class.getName(), awaitNext(p).getComponent().getClassName());

		// Clearing the in-memory user makes the log-in below set it again, which shows the new
		// password works for the new account.
		BraroRia.userId = null;
		logIn("13900001234", "abc123");
		assertEquals(newUser, BraroRia.userId);
	}

	@Test
	public void signUpChecksTheMobileTheCodeThePasswordAndTheNickname() {
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.sign_up_mobile, "1390000123");
		click(login, R.string.send_sign_up_code);
		// A ten-digit number fails the local check at once, and no code screen starts.
		assertEquals(login.getString(R.string.bad_mobile_num), error(login, R.id.sign_up_mobile));
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.sign_up_mobile, "13900001234");
		click(login, R.string.send_sign_up_code);

		CheckSmsCodeActivity a = launch(CheckSmsCodeActivity.class, awaitNext(login));
		View submit = view(a, R.string.step_next);
		// A seven-digit code is rejected without waiting for the server, because the error is read
		// right after the tap.
		type(a, R.id.sign_up_code, "0000000");
		submit.performClick();
		assertEquals(a.getString(R.string.msg_invalid_code), error(a, R.id.sign_up_code));
		submitCode(a, "13900001234", submit);
		// With the right code but no password yet, the password check is the next one to fail.
		assertEquals(a.getString(R.string.msg_invalid_pass), error(a, R.id.sign_up_password));
		type(a, R.id.sign_up_password, "abc123");
		type(a, R.id.sign_up_password2, "abc124");
		submit.performClick();
		assertEquals(a.getString(R.string.prompt_not_equal_password), error(a, R.id.sign_up_password2));
		type(a, R.id.sign_up_password2, "abc123");
		submit.performClick();
		assertEquals(a.getString(R.string.msg_invalid_nickname), error(a, R.id.sign_up_nickname));
		type(a, R.id.sign_up_nickname, "樱花酱");
		submit.performClick();
		// This nickname is refused only after the server answers, so the error is awaited, and no
		// profile screen starts.
		waitFor(() -> error(a, R.id.sign_up_nickname) != null);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void thirdPartySignInConfirmsTheNicknameThenCompletesTheProfileOnlyTheFirstTime() {
		LoginActivity login = launch(LoginActivity.class, page(1));
		click(login, R.string.login_via_qq);
		Intent third = awaitNext(login);
		// The QQ sign-in logs the user in and saves the id before the nickname screen opens with
		// the third-party caller code.
		assertEquals(CheckSmsCodeActivity.CALLER_THIRD_PARTY, third.getIntExtra(CheckSmsCodeActivity.CALLER, -1));
		assertTrue(BraroRia.userId != null && BraroRia.userId.equals(savedUser()));

		CheckSmsCodeActivity a = launch(CheckSmsCodeActivity.class, third);
		// In third-party mode the code field is hidden and the nickname field is prefilled from
		// the nickname extra.
		assertEquals(View.GONE, a.findViewById(R.id.sign_up_code).getVisibility());
		assertEquals(third.getStringExtra("nickname"),
				((TextView) a.findViewById(R.id.sign_up_nickname)).getText().toString());
		// The avatar loads asynchronously, so the test waits until the image view holds a bitmap
		// before going on.
		waitFor(() -> ((ImageView) a.findViewById(R.id.avatar)).getDrawable() instanceof BitmapDrawable);
		click(a, R.string.step_next);
		Intent profile = awaitNext(a);
		assertEquals(CompleteProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(third.getStringExtra("nickname"), profile.getStringExtra("nickname"));
		assertTrue(profile.getStringExtra("avatarPath").endsWith(".jpg"));

		String user = BraroRia.userId;
		// A second QQ sign-in by the same account skips the nickname and profile screens and goes
		// straight to the front page.
		LoginActivity returning = launch(LoginActivity.class, page(1));
		click(returning, R.string.login_via_qq);
		assertEquals(FrontPageActivity.class.getName(), awaitNext(returning).getComponent().getClassName());
		assertEquals(user, BraroRia.userId);
	}

	@Test
	public void recoverPasswordThenLogInWithTheNewOne() {
		LoginActivity login = launch(LoginActivity.class, page(1));
		click(login, R.string.password_forgot);
		RecoverPasswordActivity r = launch(RecoverPasswordActivity.class, awaitNext(login));
		type(r, R.id.mobile_num, "1380000000");
		r.findViewById(R.id.to_send_code).performClick();
		assertEquals(r.getString(R.string.bad_mobile_num), error(r, R.id.mobile_num));
		type(r, R.id.mobile_num, "13800000002");
		r.findViewById(R.id.to_send_code).performClick();

		CheckSmsCodeActivity a = launch(CheckSmsCodeActivity.class, awaitNext(r));
		// In recovery mode the nickname field is hidden and the submit button is
		// btn_recover_passwd_submit, not step_next.
		assertEquals(View.GONE, a.findViewById(R.id.sign_up_nickname).getVisibility());
		type(a, R.id.sign_up_password, "654321");
		type(a, R.id.sign_up_password2, "654321");
		submitCode(a, "13800000002", a.findViewById(R.id.btn_recover_passwd_submit));
		assertEquals(FrontPageActivity.class.getName(), awaitNext(a).getComponent().getClassName());

		logIn("13800000002", "654321");
		assertEquals("2", BraroRia.userId);
	}
}
