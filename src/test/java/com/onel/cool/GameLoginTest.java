/*
 * Drives each login screen through Robolectric against the account service and game server that
 * StandInServers runs on this machine. It types into fields and presses buttons through the
 * Screens helpers, then runs the main looper until the toast or dialog for each answer appears. A
 * login counts as done when three things hold: the greeting toast shows, the name is in
 * StandInServers.online(), and the login is saved in the default shared preferences. Each test
 * starts from Screens.freshStart, and newAccount gives each test a fresh name with the password
 * secret1.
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
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.selnovel.facts.login.Login;
import com.selnovel.logic.LQ;
import com.selnovel.ui.dialogs.SProgressBar;
import com.welvivio.ui.dautruong.LoginDT;
import com.welvivio.ui.fun52.Login52Fun;
import com.welvivio.ui.threeC.Home3C;
import com.welvivio.ui.threeCgold.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GameLoginTest extends Screens {

	@Test
	public void everyLaunchEntryOfTheManifestOpensItsScreen() throws Exception {
		List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// The manifest must declare exactly five launcher activities, so adding or removing a
		// launcher entry changes this count.
		assertEquals(5, entries.size());
		for (ResolveInfo entry : entries) {
			// Each entry's class is loaded by name and started; asSubclass fails the test if a
			// launcher entry is not an Activity.
			Activity screen = start(Class.forName(entry.activityInfo.name).asSubclass(Activity.class));
			// A screen passes if it has either the quick-play button or bt_choingay; the message
			// names the class that had neither.
			assertTrue(entry.activityInfo.name, screen.findViewById(R.id.btnAutoLogin) != null
					|| screen.findViewById(R.id.bt_choingay) != null);
		}
	}

	@Test
	public void loginDTChecksTheAccountThenLogsInAndSavesTheLogin() {
		String name = newAccount();
		LoginDT screen = start(LoginDT.class);
		submit(screen, R.id.loginname, name, R.id.loginpass, "secret1", R.id.btnlogin);
		// The greeting comes only after the servers have answered, so the checks below must wait
		// for it rather than run straight after the click.
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));
		assertEquals(name, saved("username"));
		assertEquals("secret1", saved("password"));
	}

	@Test
	public void aWrongPasswordIsToldByTheAccountCheckOrByTheGameServer() {
		String name = newAccount();
		LoginDT dt = start(LoginDT.class);
		submit(dt, R.id.loginname, name, R.id.loginpass, "wrong12", R.id.btnlogin);
		// On LoginDT a wrong password stops at the account check's toast. On Login52Fun it reaches
		// the game server, whose session refuses a known name with a wrong password using the
		// dialog text below.
		waitForToast("Tài khoản hoặc mật khẩu không đúng!");

		Login52Fun fun = start(Login52Fun.class);
		submit(fun, R.id.loginname, name, R.id.loginpass, "wrong12", R.id.btnlogin);
		waitForDialog("Sai tên đăng nhập hoặc mật khẩu.");
		// The session adds a player only when there is no refusal, so neither screen puts the name
		// online or saves a login.
		assertFalse(StandInServers.online().contains(name));
		assertNull(saved("username"));
	}

	@Test
	public void login52FunWaitsForTheGameServerThenLetsThePlayerIn() {
		String name = newAccount();
		Login52Fun screen = start(Login52Fun.class);
		submit(screen, R.id.loginname, name, R.id.loginpass, "secret1", R.id.btnlogin);
		// Right after the click the progress bar shows while the answer is pending; once the
		// greeting appears, the static instance has been cleared to null.
		assertTrue(SProgressBar.instance.isShowing());
		waitForToast("Xin chào " + name);
		assertNull(SProgressBar.instance);
		assertTrue(StandInServers.online().contains(name));
	}

	@Test
	public void home3CLogsInThroughAttemptLogin() {
		String name = newAccount();
		Home3C screen = start(Home3C.class);
		submit(screen, R.id.edt_usename, name, R.id.edt_repass, "secret1", R.id.bt_dnhap);
		waitForToast("Xin chào " + name);
		assertTrue(StandInServers.online().contains(name));
	}

	@Test
	public void homeHoldsTheLoginToItsLengthsThenLogsIn() {
		String name = newAccount();
		Home screen = start(Home.class);
		assertEquals(screen.getString(R.string.c3_home_pass), ((TextView) screen.findViewById(R.id.edt_repass)).getHint());
		submit(screen, R.id.edt_usename, "abc", R.id.edt_repass, "secret1", R.id.bt_dnhap);
		// Names and passwords shorter than six characters get a dialog at once, before any server
		// is asked, so no wait is needed.
		assertEquals("Tên đăng nhập phải có ít nhất 6 ký tự.", dialog());
		submit(screen, R.id.edt_usename, name, R.id.edt_repass, "abc", R.id.bt_dnhap);
		assertEquals("Mật khẩu phải có ít nhất 6 ký tự.", dialog());
		// Only the password is retyped; the valid name from the previous submit is still in its
		// field.
		type(screen, R.id.edt_repass, "secret1");
		click(screen, R.id.bt_dnhap);
		waitForToast("Xin chào " + name);
	}

	@Test
	public void withTheServersDownTheScreenSaysSoAndStaysUsable() throws Exception {
		// Both servers are closed but their accounts stay in memory, and the finally block
		// restarts them so later tests find them running.
		StandInServers.stop();
		try {
			LoginDT dt = start(LoginDT.class);
			submit(dt, R.id.loginname, "someone", R.id.loginpass, "secret1", R.id.btnlogin);
			// This toast can appear only once the HTTP client has stopped retrying the refused
			// request.
			waitForToast("Có lỗi khi đăng nhập tài khoản, hãy thử lại");
			// After the failure the login button must be enabled again, so the player can retry.
			assertTrue(dt.findViewById(R.id.btnlogin).isEnabled());

			Login52Fun fun = start(Login52Fun.class);
			click(fun, R.id.btnAutoLogin);
			waitForDialog("Không kết nối được máy chủ game, hãy thử lại.");
			assertNull(SProgressBar.instance);
		} finally {
			StandInServers.start();
		}
	}

	@Test
	public void quickPlayLogsInWithTheDeviceAccount() {
		// Robolectric's AccountManager shadow gives the device one Google account, which LoginDT
		// reads into LQ.email when it starts.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("quick@example.com", "com.google"));
		LoginDT screen = start(LoginDT.class);
		assertEquals("quick@example.com", LQ.email);
		click(screen, R.id.btnAutoLogin);
		waitForToast("Xin chào quick@example.com");
		assertTrue(StandInServers.online().contains("quick@example.com"));
		// The saved username is "3", the same marker the game session treats as a device e-mail
		// login whose token is the e-mail itself.
		assertEquals("3", saved("username"));
	}

	@Test
	public void aSavedLoginLogsInByItselfAtTheNextStart() {
		String name = newAccount();
		Login52Fun first = start(Login52Fun.class);
		submit(first, R.id.loginname, name, R.id.loginpass, "secret1", R.id.btnlogin);
		waitForToast("Xin chào " + name);
		// Clearing the toasts makes the next wait see only a greeting from Home's own start, not
		// the one left by the first screen.
		ShadowToast.reset();

		// No field is filled, so the greeting can come only from the login the first screen saved
		// in preferences.
		start(Home.class);
		waitForToast("Xin chào " + name);
	}

	@Test
	public void aFacebookTokenLogsInAsPlayerOneAndNoneCancels() {
		LoginDT screen = start(LoginDT.class);
		// With no current token the LoginButton reports cancel, and that toast is checked at once
		// without a wait.
		click(screen, R.id.authButton);
		assertEquals("FB cancel login", toast());
		AccessToken.setCurrentAccessToken(new AccessToken("token42", "fb42"));
		click(screen, R.id.authButton);
		// With a token set, the button reports success. The saved username "1" and the online
		// entry fb:token42 show that the game server took it as a Facebook login.
		waitFor(() -> "1".equals(saved("username")));
		assertTrue(StandInServers.online().contains("fb:token42"));

		AccessToken.setCurrentAccessToken(new AccessToken("token43", "fb43"));
		// Login52Fun is started after the token is set and must log that token in without any
		// press.
		start(Login52Fun.class);
		waitFor(() -> StandInServers.online().contains("fb:token43"));
	}

	@Test
	public void leavingTheGameLogsOutAtTheGameServer() {
		String name = newAccount();
		ActivityController<LoginDT> dt = Robolectric.buildActivity(LoginDT.class).setup();
		submit(dt.get(), R.id.loginname, name, R.id.loginpass, "secret1", R.id.btnlogin);
		waitForToast("Xin chào " + name);
		// Delivering an intent with the shutdown extra to the running LoginDT must finish it. Once
		// the logout or closed connection reaches the game server, the session drops the name from
		// the online list.
		dt.newIntent(new Intent().putExtra("shutdown", true));
		assertTrue(dt.get().isFinishing());
		waitFor(() -> !StandInServers.online().contains(name));

		Login52Fun fun = start(Login52Fun.class);
		// Login52Fun logs in again by itself from the login saved above; pressing back must finish
		// it and end that session too.
		waitFor(() -> StandInServers.online().contains(name));
		fun.onBackPressed();
		assertTrue(fun.isFinishing());
		waitFor(() -> !StandInServers.online().contains(name));
	}
}
