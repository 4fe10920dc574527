/*
 * Drives one activity through a scripted run of user actions and reports what ends up on screen.
 * start builds the chosen screen and hands each action to act. act finds views through find and
 * calls settle after every action. settle pumps the main looper and keeps the screens stack in
 * step with screens started for a result or finishing. The top of that stack is the screen each
 * action and the final report work on. act remembers the last dialog and toast it saw, so only new
 * ones are printed.
 */
package com.onel.cool;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.facts.login.Login;
import com.selnovel.logic.LQ;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import standin.StandInServers;

/**
 * Starts one screen under Robolectric, the host here, with the stand-in servers running; then does
 * what a user would (-Dactions), prints the texts that show and writes target/SCREEN.png.
 * Actions, split by ";": type:ID=TEXT, click:ID, select:ID=POSITION, back, restart (the next start
 * of the screen), shutdown (LoginDT's "shutdown" intent). A screen that one opens for a result is
 * followed, and its result handed back when it finishes. -Dgame=c3kh or c3lao sets LQ.gameApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class Launcher {
	/**
	 * Stack of running screens with the one in front on top; settle pushes a screen opened for a
	 * result and pops it when it finishes.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * The last toast already printed, compared by identity so a toast is reported only once.
	 */
	private Toast toast;
	/**
	 * The last dialog act has seen, whether or not it was printed.
	 */
	private Dialog shown;

	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "LoginDT");
		// An empty or missing property leaves LQ.gameApp as it is; any other value must be exactly
		// a Game constant name, or valueOf throws IllegalArgumentException.
		if (System.getProperty("game", "").length() > 0)
			LQ.gameApp = LQ.Game.valueOf(System.getProperty("game"));
		StandInServers.start();
		// Gives SActivity.onCreate one device account, so LQ.email gets this name.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("nguoichoi@gmail.com", "com.google"));
		// The comparison is case-sensitive and any unknown name falls through to LoginDT, so
		// "home3c" starts LoginDT.
		Class<? extends Activity> start = screen.equals("Login52Fun") ? Login52Fun.class
				: screen.equals("Home3C") ? Home3C.class : screen.equals("Home") ? Home.class
				: screen.equals("Login") ? Login.class : LoginDT.class;
		screens.push(Robolectric.buildActivity(start).setup());
		// Settles before the first action so anything the screen posts or starts during setup is
		// handled first.
		settle();
		// Blank pieces are skipped, so "click:a;;back" runs two actions.
		for (String action : System.getProperty("actions", "").split(";"))
			if (action.trim().length() > 0)
				act(action.trim(), start);
		// The PNG is named after the requested screen, not the one on top, so a run that ends on a
		// screen opened for a result still writes target/LoginDT.png.
		report(screen);
	}

	/**
	 * Splits an action of the form verb:target=value and runs it on the screen in front, then
	 * settles and prints any new dialog or toast.
	 */
	private void act(String action, Class<? extends Activity> start) throws ClassNotFoundException {
		System.out.println("> " + action);
		// Read before the action; restart replaces the top controller, but the old reference is
		// not used after the switch.
		Activity top = screens.peek().get();
		// Limit 2 keeps later colons in the text, so "type:edt=a:b" types "a:b".
		String[] parts = action.split(":", 2);
		// back, restart and shutdown have no colon, so their target stays empty.
		String target = parts.length > 1 ? parts[1] : "", value = "";
		// Only the first "=" splits, so "type:pass=a=b" types "a=b" into pass.
		if (target.contains("=")) {
			value = target.substring(target.indexOf('=') + 1);
			target = target.substring(0, target.indexOf('='));
		}
		// The id must name an EditText in a showing dialog or the screen; an unknown id gives null
		// and setText throws.
		if (parts[0].equals("type"))
			((EditText) find(top, target)).setText(value);
		else if (parts[0].equals("click"))
			find(top, target).performClick();
		else if (parts[0].equals("select")) {
			AdapterView<?> list = (AdapterView<?>) find(top, target);
			// POSITION must be a decimal integer or parseInt throws NumberFormatException.
			list.setSelection(Integer.parseInt(value));
			// The screen's item-selected listener is called directly with the same position, a
			// null view and id 0.
			list.getOnItemSelectedListener().onItemSelected(list, null, Integer.parseInt(value), 0);
		} else if (parts[0].equals("back")) {
			// Both halves of a key press are sent, down then up.
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (parts[0].equals("restart")) {
			// Only the top controller is closed and the starting class is built again; with
			// [LoginDT, RegisterDT] on the stack the result is [LoginDT, LoginDT].
			screens.pop().pause().stop().destroy();
			screens.push(Robolectric.buildActivity(start).setup());
		} else if (parts[0].equals("shutdown"))
			screens.peek().newIntent(new Intent().putExtra("shutdown", true));
		settle();
		// Only a showing AlertDialog not seen at the previous action is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != shown)
			System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		shown = dialog;
		// A null latest toast equals the initial null, so nothing prints until some toast appears.
		if (ShadowToast.getLatestToast() != toast)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		toast = ShadowToast.getLatestToast();
	}

	/** The view with that id name in the newest dialog showing that has it, else in the screen. */
	private View find(Activity top, String name) {
		// getIdentifier gives 0 when no id has that name.
		int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks the shown dialogs from newest to oldest and skips hidden ones, so a view in the
		// newest showing dialog wins over the screen.
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null)
				return dialogs.get(i).findViewById(id);
		return top.findViewById(id);
	}

	/** Lets the servers answer, follows a screen opened for a result, and hands back a result. */
	private void settle() throws ClassNotFoundException {
		// Each of the 75 rounds runs the main looper's pending work and then sleeps 20 ms, about
		// 1.5 s in all. Each round handles at most one screen change.
		for (int i = 0; i < 75; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = screens.peek().get();
			ShadowActivity.IntentForResult next = shadowOf(top).peekNextStartedActivityForResult();
			// An intent with no component is left queued and not followed.
			if (next != null && next.intent.getComponent() != null) {
				shadowOf(top).getNextStartedActivityForResult();
				// The new screen is built with the caller's own intent, so it sees the extras it
				// was started with.
				screens.push(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
						.asSubclass(Activity.class), next.intent).setup());
			} else if (top.isFinishing() && screens.size() > 1) {
				screens.pop();
				// Passes the intent the finished screen was started with, which the shadow matches
				// to the request code, plus the result code and data that screen set.
				shadowOf(screens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
						shadowOf(top).getResultIntent());
			}
			try {
				// Real time for background threads, such as the game client's worker, to post
				// their answers before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop goes on.
				Thread.currentThread().interrupt();
			}
		}
	}

	private void report(String name) throws Exception {
		Activity top = screens.peek().get();
		System.out.println("== " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finished)" : ""));
		print(top.getWindow().getDecorView(), "");
		// The target directory must exist, or FileOutputStream throws.
		png(top.getWindow().getDecorView(), "target/" + name + ".png");
		// Only the most recent dialog is checked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			if (dialog instanceof AlertDialog)
				System.out.println("message: " + shadowOf((AlertDialog) dialog).getMessage());
			print(dialog.getWindow().getDecorView(), "");
			png(dialog.getWindow().getDecorView(), "target/" + name + "-dialog.png");
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// Takes the next started activity off the queue and prints only that one.
		Intent started = shadowOf(top).getNextStartedActivity();
		if (started != null)
			System.out.println("started: " + started.getAction() + " " + started.getDataString() + " " + started.getExtras());
		// Prints "(none)" until onLoginAnswer has saved a login.
		System.out.println("saved login: "
				+ PreferenceManager.getDefaultSharedPreferences(top).getString("username", "(none)"));
		System.out.println("players in the game: " + StandInServers.online());
	}

	/**
	 * GONE and INVISIBLE views are skipped with all their children. A TextView, including a Button
	 * or EditText, prints one line, and its children are not walked.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Views without an id (NO_ID is -1) have no entry name, so only positive ids are
			// looked up.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText() + "\""
					+ (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
		} else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + " ");
	}

	private static void png(View view, String file) throws Exception {
		// A view never laid out is measured within the display and laid out at its measured size;
		// at w640dp-h360dp-hdpi (density 1.5) that bound is 960 x 540 px.
		if (view.getWidth() == 0) {
			int w = view.getResources().getDisplayMetrics().widthPixels, h = view.getResources().getDisplayMetrics().heightPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		// createBitmap throws if the width or height is still 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file);
	}
}
