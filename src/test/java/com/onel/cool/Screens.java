package com.onel.cool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.ui.dialogs.SProgressBar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServers;

/** What the screen tests share: the stand-in servers, a fresh start, and waits for the answers. */
public abstract class Screens {
	private static final AtomicInteger names = new AtomicInteger();

	/** Started in the test's Android environment, so that the service's TLS is that of the screens. */
	@Before
	public void freshStart() throws Exception {
		StandInServers.start();
		User.onreg = false;
		LQ.gameApp = LQ.Game.c3;
		LQ.languages = "vi";
		LQ.email = null;
		AccessToken.setCurrentAccessToken(null);
	}

	/** The animator's frames live on the main looper, which each test starts empty: a bar left running would stop every later one. */
	@After
	public void closeWaitingDialog() {
		if (SProgressBar.instance != null)
			SProgressBar.instance.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A name that no account has yet. */
	static String newName() {
		return "player" + names.incrementAndGet() + "x";
	}

	/** A new account at the stand-in service, with the password secret1. */
	static String newAccount() {
		String name = newName();
		StandInServers.register(name, "secret1");
		return name;
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Types the name and the password into their fields, then presses the button. */
	static void submit(Activity screen, int nameField, String name, int passField, String pass, int button) {
		type(screen, nameField, name);
		type(screen, passField, pass);
		click(screen, button);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Runs the main looper until the servers' answers have done what is asked (the HTTP client retries a refused request for about 8 s). */
	static void waitFor(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end)
				fail("no answer; last toast " + toast() + ", last dialog " + dialog());
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	static void waitForDialog(String text) {
		waitFor(() -> text.equals(dialog()));
	}

	static String saved(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}
}
