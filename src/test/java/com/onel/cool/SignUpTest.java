/*
 * Exercises the sign-up paths of the Login, RegisterDT, Home3C and Home screens against the
 * account service and game server of StandInServers. It covers form checks that answer at once
 * with a dialog, sign-ups that reach the servers, and a result handed back from one screen to
 * another. A sign-up counts as done when the greeting toast appears and the name is in
 * StandInServers.online(). Names from newName belong to no account yet; taken names come from
 * newAccount.
 */
package com.onel.cool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selnovel.facts.login.Login;
import com.selnovel.logic.LQ;
import com.welvivio.ui.dautruong.LoginDT;
import com.welvivio.ui.dautruong.RegisterDT;
import com.welvivio.ui.threeC.Home3C;
import com.welvivio.ui.threeCgold.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends Screens {

	/**
	 * Types the name, then the password and the repeated password, and presses bt_ok, so the
	 * registration form's views must already be on screen.
	 */
	private static void fillFragReg(Activity screen, String name, String pass, String repass) {
		type(screen, R.id.name, name);
		submit(screen, R.id.pass, pass, R.id.repass, repass, R.id.bt_ok);
	}

	@Test
	public void fragRegSignsUpAndEndsLoggedIn() {
		Login screen = start(Login.class);
		click(screen, R.id.btnReg);
		// Running the main looper lets the registration fragment attach so that its fields can be
		// found.
		shadowOf(Looper.getMainLooper()).idle();
		String name = newName();
		fillFragReg(screen, name, "secret1", "secret1");
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));
		// bt_ok must be enabled again once the sign-up has finished.
		assertTrue(screen.findViewById(R.id.bt_ok).isEnabled());
	}

	@Test
	public void fragRegAnswersEachBadFormWithItsMessage() {
		Login screen = start(Login.class);
		// setFragment(1) brings up the form that fillFragReg fills, without pressing btnReg.
		screen.setFragment(1);
		shadowOf(Looper.getMainLooper()).idle();
		type(screen, R.id.name, "someone1");
		click(screen, R.id.bt_ok);
		// Each local check answers synchronously with its dialog: an empty field, then mismatched
		// passwords, a bad name and a short password.
		assertEquals("Bạn cần nhập đầy đủ thông tin.", dialog());
		fillFragReg(screen, "someone1", "secret1", "secret2");
		assertEquals("Mật khẩu chưa khớp!", dialog());
		fillFragReg(screen, "ab", "secret1", "secret1");
		assertEquals(screen.getString(R.string.c3_reg_error3), dialog());
		fillFragReg(screen, "someone1", "abc", "abc");
		assertEquals(screen.getString(R.string.c3_reg_error4), dialog());

		String taken = newAccount();
		// A taken name passes the local checks, but the service's register returns -2 for it, so
		// the sign-up is refused and nothing goes online.
		fillFragReg(screen, taken, "secret9", "secret9");
		waitForToast(screen.getString(R.string.c3_reg_error6));
		assertFalse(StandInServers.online().contains(taken));

		// Closing the form removes its views, so bt_ok can no longer be found, and the login view
		// with its quick-play button shows again.
		click(screen, R.id.close);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.findViewById(R.id.bt_ok));
		assertTrue(screen.findViewById(R.id.btnAutoLogin).isShown());
	}

	@Test
	public void theNameRuleTurnsAwayBadNamesButNotTheDeviceEmail() {
		Login screen = start(Login.class);
		// Each name must be refused with c3_reg_error3, and each probes one way a name can be bad:
		// a length of 5 or 26, a leading underscore, a trailing dot, adjacent separators or a
		// space.
		for (String bad : new String[] { "abcde", "_abcdef", "abcdef.", "abc..def", "abc_.def", "abc def",
				"abcdefghijklmnopqrstuvwxyz" }) {
			screen.checkReg(bad, "secret1", false);
			assertEquals(bad, screen.getString(R.string.c3_reg_error3), dialog());
			// Dismissing the dialog makes dialog() return null until the next check shows its own.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// A name such as player7x.a_b, with a dot and an underscore inside it, must pass and go on
		// to sign up.
		String good = newName() + ".a_b";
		screen.checkReg(good, "secret1", false);
		waitForToast("Xin chào " + good);
	}

	@Test
	public void fragLoginChecksTheAccountThenLogsInAndItsAuthButtonHandsBack() {
		String name = newAccount();
		Login screen = start(Login.class);
		submit(screen, R.id.loginname, name, R.id.loginpass, "wrong12", R.id.btnlogin);
		waitForToast("Tài khoản hoặc mật khẩu không đúng!");
		type(screen, R.id.loginpass, "secret1");
		click(screen, R.id.btnlogin);
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));

		click(screen, R.id.authButton);
		// After the login, the auth button finishes the screen with RESULT_OK for its caller.
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void fragLoginsDeviceLoginSignsTheDeviceUpFirst() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("device1@example.com", "com.google"));
		Login screen = start(Login.class);
		click(screen, R.id.btnAutoLogin);
		waitForToast("Xin chào device1@example.com");
		assertTrue(StandInServers.online().contains("device1@example.com"));
		// Unlike LoginDT's quick play, which saves "3", this path saves the device e-mail itself
		// as the username.
		assertEquals("device1@example.com", saved("username"));
	}

	@Test
	public void registerDTFromLoginDTHandsTheLoginBackToItsCaller() {
		LoginDT caller = start(LoginDT.class);
		click(caller, R.id.btnReg);
		ShadowActivity.IntentForResult opened = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(RegisterDT.class.getName(), opened.intent.getComponent().getClassName());

		RegisterDT closed = Robolectric.buildActivity(RegisterDT.class, opened.intent).setup().get();
		closed.onBackPressed();
		// Backing out of RegisterDT reports RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

		RegisterDT reg = Robolectric.buildActivity(RegisterDT.class, opened.intent).setup().get();
		String name = newName();
		fillFragReg(reg, name, "secret1", "secret1");
		waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// RegisterDT signs up and finishes with RESULT_OK, but it does not log in; the name goes
		// online only after the caller receives the result.
		assertFalse(StandInServers.online().contains(name));

		shadowOf(caller).receiveResult(opened.intent, Activity.RESULT_OK, new Intent());
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));
	}

	@Test
	public void home3CCheckRegSignsUpAtItsBrandsServiceThenLogsIn() {
		// LQ.gameApp selects the brand, and freshStart resets it to c3 before the next test.
		LQ.gameApp = LQ.Game.c3lao;
		Home3C screen = start(Home3C.class);
		screen.checkReg("bad", "secret1");
		assertEquals(screen.getString(R.string.c3_reg_error3), dialog());
		String name = newName();
		screen.checkReg(name, "secret1");
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));
	}

	@Test
	public void home3CAndHomeSignUpOnTheSecondPressOfDki() {
		for (Class<? extends Activity> kind : List.of(Home3C.class, Home.class)) {
			Activity screen = start(kind);
			// On both home screens the first press of bt_dki reveals the password field; each
			// later press checks the form and then signs up.
			click(screen, R.id.bt_dki);
			assertTrue(screen.findViewById(R.id.edt_pass).isShown());
			String name = newName();
			type(screen, R.id.edt_usename, "abc");
			click(screen, R.id.bt_dki);
			assertEquals("Tên đăng nhập không được nhỏ hơn 6 ký tự.", dialog());
			type(screen, R.id.edt_usename, name);
			submit(screen, R.id.edt_pass, "abc", R.id.edt_repass, "abc", R.id.bt_dki);
			assertEquals("Mật khẩu không được nhỏ hơn 6 ký tự.", dialog());
			submit(screen, R.id.edt_pass, "secret1", R.id.edt_repass, "secret2", R.id.bt_dki);
			assertEquals(screen.getString(R.string.c3_reg_error2), dialog());
			type(screen, R.id.edt_repass, "secret1");
			click(screen, R.id.bt_dki);
			waitForToast("Xin chào " + name);
			assertTrue(StandInServers.online().contains(name));
			// Registering the same name again returns -2, which shows the account now exists at
			// the service.
			assertEquals(-2, StandInServers.register(name, "other12"));
		}
	}
}
