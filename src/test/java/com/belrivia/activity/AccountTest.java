/*
 * Drives the login, registration, password-reset and binding screens in Robolectric against the
 * AccountServer from Server.get(), checking which screen opens next, the toasts, label texts, and
 * the token the app stores in the "account" shared preferences. Because the screens do their
 * network work off the main thread, the helpers poll with Wait.until for the next started
 * activity, a toast or a label text rather than asserting at once. Each test uses a different
 * phone number, so accounts added in one test cannot change the outcome of another.
 */
package com.belrivia.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivia.server.AccountServer;
import com.belrivia.support.Server;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs against the stand-in account server, each phone number its own account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final AccountServer server = Server.get();
	private final Application app = RuntimeEnvironment.getApplication();

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		// Reads the label as it is now, without waiting; use shows for text that arrives from a
		// request.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the label shows the text: set, and laid out again (a change from a worker thread is not). */
	private static void shows(Activity screen, int id, String text) {
		TextView label = screen.findViewById(id);
		Wait.until(text, () -> label.getText().toString().equals(text));
		// Idling the main looper runs any layout pass already posted there, so a layout request
		// still pending afterwards means the text was set off the main thread.
		shadowOf(getMainLooper()).idle();
		assertFalse("laid out", label.isLayoutRequested());
	}

	/** Waits for the screen to open the next one; returns its name. */
	private static String next(Activity from) {
		// A one-element array lets the lambda keep the intent it found; Robolectric's
		// getNextStartedActivity removes the intent it returns, so consecutive calls see
		// successive screens.
		Intent[] next = new Intent[1];
		Wait.until("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0].getComponent().getClassName();
	}

	private static void toast(String text) {
		// String.valueOf turns "no toast yet" into the text "null", which never equals the wanted
		// text, so the wait keeps polling.
		Wait.until(text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	private String token() {
		// The token is null until a sign-in or registration succeeds and the app saves it.
		return app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("token", null);
	}

	private static Activity signIn(String phone, String pwd) {
		// A fresh LoginActivity per call, so repeated sign-ins in one test each get their own
		// screen.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_password, pwd);
		login.findViewById(R.id.login_btn_login_blue).performClick();
		return login;
	}

	@Test
	public void signIn() {
		server.addAccount("13900450001", "secret1");
		Activity login = signIn("13900450001", "secret1");
		assertEquals(MainActivity.class.getName(), next(login));
		assertEquals("13900450001", server.phoneOf(token()));
		Wait.until("the login screen to close", login::isFinishing);
	}

	@Test
	public void signInRefused() {
		server.addAccount("13900450002", "secret1");
		signIn("13900450002", "secret2");
		toast("手机号或密码错误");
		signIn("13900450002", "1234");
		// These refusals come straight from the click, so they are asserted without waiting; the
		// next phone number has ten digits, one fewer than the others.
		assertEquals(app.getString(R.string.regisy_tv_phone3), ShadowToast.getTextOfLatestToast());
		Activity login = signIn("1390045000", "secret1");
		assertEquals(app.getString(R.string.regisy_tv_phone1), ShadowToast.getTextOfLatestToast());
		// No screen is opened and no token saved by any of the three refused attempts.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(token());
	}

	@Test
	public void register() {
		server.addAccount("13900450003", "secret1");
		Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_et_phone, "13900450003");
		shows(regist, R.id.regist_tv_phone, "该手机号已注册");
		type(regist, R.id.regist_et_phone, "13900450004");
		shows(regist, R.id.regist_tv_phone, app.getString(R.string.regisy_tv_phone2));
		regist.findViewById(R.id.regist_btn_get).performClick();
		// The button text turns into a count such as "59s" once the code request is sent.
		Wait.until("the countdown", () -> text(regist, R.id.regist_btn_get).matches("\\d+s"));
		Wait.until("the get button disabled", () -> !regist.findViewById(R.id.regist_btn_get).isClickable()); // set by a runOnUiThread posted after the countdown's message

		type(regist, R.id.regist_et_password, "secret1");
		type(regist, R.id.regist_et_get, "12345");
		regist.findViewById(R.id.regist_btn_ok).performClick();
		// A wrong code is refused at once, before any screen opens.
		assertEquals(app.getString(R.string.regisy_tv_phone4), ShadowToast.getTextOfLatestToast());
		// The right code is whatever the server issued for this number.
		type(regist, R.id.regist_et_get, server.code("13900450004"));
		regist.findViewById(R.id.regist_btn_ok).performClick();
		assertEquals(MainActivity.class.getName(), next(regist));
		assertEquals("secret1", server.password("13900450004"));
		assertEquals("13900450004", server.phoneOf(token()));
	}

	@Test
	public void forgottenPassword() {
		server.addAccount("13900450005", "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_tv_back_password).performClick();
		assertEquals(VerifyActivity.class.getName(), next(login));
		// Robolectric records the started intent but does not open the screen, so the test builds
		// VerifyActivity itself.
		Activity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		type(verify, R.id.regist_et_phone, "13900450005");
		shows(verify, R.id.regist_tv_phone, "该手机号已注册");
		verify.findViewById(R.id.regist_btn_get).performClick();
		Wait.until("the code", () -> server.code("13900450005") != null && !verify.findViewById(R.id.regist_btn_get).isClickable());
		type(verify, R.id.regist_et_get, server.code("13900450005"));
		type(verify, R.id.regist_et_password, "secret9");
		verify.findViewById(R.id.regist_btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), next(verify));
		// Signing in with the new password proves the reset reached the server.
		assertEquals(MainActivity.class.getName(), next(signIn("13900450005", "secret9")));
	}

	@Test
	public void bind() {
		server.addAccount("13900450006", "secret1");
		// Waiting for the next screen makes sure the sign-in finished and the token was saved
		// before binding.
		next(signIn("13900450006", "secret1"));
		Activity bind = Robolectric.buildActivity(BingUserActivity.class).setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
		// The bind button is reached by position, as the third child of the screen's root view.
		screen.getChildAt(2).performClick();
		toast("绑定成功：1");
	}

	@Test
	public void serverUnreachable() throws Exception {
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		server.stop();
		try {
			String failure = app.getString(R.string.net_failure);
			signIn("13900450007", "secret1");
			toast(failure);
			// Clearing toasts keeps the second wait from being met by the first sign-in's toast.
			ShadowToast.reset();
			Activity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
			type(verify, R.id.regist_et_phone, "13900450007");
			type(verify, R.id.regist_et_get, "123456");
			type(verify, R.id.regist_et_password, "secret9");
			verify.findViewById(R.id.regist_btn_ok).performClick();
			toast(failure);
		} finally {
			// The server restarts on the same port so later tests reach it at the same URL.
			server.start(port);
		}
	}
}
