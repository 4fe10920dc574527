/*
 * Base activity whose onCreate fills static state shared by all screens: display metrics,
 * TEXTSIZE, both fonts, LQ's device ID, e-mail and language, and the app locale. It also registers
 * itself with User. The static sizing helpers scale by whatever displaymetrics the latest created
 * screen stored. Sign-up runs through requestReg; on a positive uid it fills User and calls
 * attemptLogin and then getIpToLogin. That step hands the login to CubeiaClient, whose answer is
 * posted to the screen's handler and ends in onLoginAnswer, which saves the login. RegisterDT
 * overrides getIpToLogin to return a result instead of logging in.
 */
package com.welvivio.ui.langquat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.network.CubeiaClient;
import com.selnovel.ui.dialogs.SProgressBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onel.cool.R;

import org.apache.http.Header;

import java.util.Locale;

/**
 * Base of every screen. Sizes are given in units of a 480 x 320 design: "DPy" ones scale with the
 * screen's height, "DPx" ones with its width. Every login path ends in getIpToLogin.
 */
public abstract class SActivity extends Activity {
	/**
	 * One design unit equals a 480th of the screen width or a 320th of its height.
	 */
	private static final float DESIGN_WIDTH = 480f, DESIGN_HEIGHT = 320f;
	/**
	 * Overwritten by every onCreate; until then it has zero pixels, so dpyToPx and dpxToPx return
	 * 0.
	 */
	public static DisplayMetrics displaymetrics = new DisplayMetrics();
	/** The base text size in sp: a 22nd of the screen's height. */
	public static float TEXTSIZE;
	/** The fonts of buttons and of labels. */
	public static Typeface typeface1, typeface2;

	/** The handler through which the game server's answers reach this screen. */
	public abstract Handler getHandler();

	/** A handler's callback that leaves each message to the screen's shandleMessage. */
	public static abstract class Scallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// Returning false lets the Handler fall back to its own handleMessage, as
			// Handler.Callback defines.
			return shandleMessage(msg);
		}

		public abstract boolean shandleMessage(Message msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the resources' own metrics object, which the updateConfiguration below also
		// receives.
		displaymetrics = getResources().getDisplayMetrics();
		// At 540 px high and scaledDensity 1.5, 540 / 22 is about 24.5 px, which gives about 16.4
		// sp.
		TEXTSIZE = pixelsToSp(displaymetrics.heightPixels / 22f);
		// The fonts are loaded again at every onCreate; a missing asset makes createFromAsset
		// throw.
		typeface1 = Typeface.createFromAsset(getAssets(), "fonts/UTMAMBROSIA.TTF");
		typeface2 = Typeface.createFromAsset(getAssets(), "fonts/UTMFACEBOOKBKT.TTF");
		LQ.devID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only the first account is used; with no account, LQ.email keeps its earlier value.
		Account[] accounts = AccountManager.get(this).getAccounts();
		if (accounts.length > 0)
			LQ.email = accounts[0].name;
		// A saved appLanguage wins; without one, the current LQ.languages is kept.
		LQ.languages = PreferenceManager.getDefaultSharedPreferences(this).getString("appLanguage", LQ.languages);
		Configuration conf = getResources().getConfiguration();
		conf.locale = new Locale(LQ.languages.toLowerCase());
		Locale.setDefault(new Locale(LQ.languages.toLowerCase()));
		// Resources looked up after this follow the new locale, so a subclass must call
		// super.onCreate before it inflates its layout, as Login does.
		getResources().updateConfiguration(conf, displaymetrics);
		User.setSActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on resume too, so User.getSActivity follows the screen in front after a return from
		// another screen.
		User.setSActivity(this);
	}

	public static int dpyToPx(int dpy) {
		// The product is an int divided by a float; at 540 px high, dpyToPx(200) = round(200 * 540
		// / 320) = round(337.5) = 338.
		return Math.round(dpy * displaymetrics.heightPixels / DESIGN_HEIGHT);
	}

	private static int dpxToPx(int dpx) {
		// At 960 px wide, dpxToPx(48) = round(48 * 960 / 480) = 96.
		return Math.round(dpx * displaymetrics.widthPixels / DESIGN_WIDTH);
	}

	public static float pixelsToSp(float px) {
		return px / displaymetrics.scaledDensity;
	}

	public static void setViewWidthByDPy(View view, int width) {
		// Writes into the view's existing layout params, which must not be null, and requests no
		// layout.
		view.getLayoutParams().width = dpyToPx(width);
	}

	public static void setViewHeightByDPy(View view, int height) {
		view.getLayoutParams().height = dpyToPx(height);
	}

	public void setViewHeightByDPy(int id, int height) {
		setViewHeightByDPy(findViewById(id), height);
	}

	public static void setViewsHeightByDPy(View[] views, int height) {
		for (View view : views)
			setViewHeightByDPy(view, height);
	}

	public static void setViewSizeByDPy(View view, int width, int height) {
		setViewWidthByDPy(view, width);
		setViewHeightByDPy(view, height);
	}

	public void setViewSizeByDPy(int id, int width, int height) {
		setViewSizeByDPy(findViewById(id), width, height);
	}

	public static void setViewSizeByDPx(View view, int width, int height) {
		// Both sides use width units, so a square design size stays square.
		view.getLayoutParams().width = dpxToPx(width);
		view.getLayoutParams().height = dpxToPx(height);
	}

	/**
	 * The view must be a TextView; the size is in sp, TextView's default unit.
	 */
	public static void setViewTextSize(View view, float size) {
		((TextView) view).setTextSize(size);
	}

	public void setViewTextSize(int id, float size) {
		setViewTextSize(findViewById(id), size);
	}

	/** Gives the size to every text below the group whose tag is the one given. */
	public static void setTextSizeByTag(ViewGroup group, String tag, float size) {
		// Groups are searched but not matched themselves. equals on the given tag means an
		// untagged view never matches, and Buttons count as TextViews.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup)
				setTextSizeByTag((ViewGroup) child, tag, size);
			else if (child instanceof TextView && tag.equals(child.getTag()))
				setViewTextSize(child, size);
		}
	}

	private static RelativeLayout.LayoutParams relative(View view) {
		// Throws ClassCastException unless the view's params belong to a RelativeLayout.
		return (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	public static void setMarginLeftByRelativeByDpx(View view, int margin) {
		relative(view).leftMargin = dpxToPx(margin);
	}

	public static void setMarginLeftByRelativeByDpy(View view, int margin) {
		relative(view).leftMargin = dpyToPx(margin);
	}

	public static void setMarginTopByRelativeByDpy(View view, int margin) {
		relative(view).topMargin = dpyToPx(margin);
	}

	public static void setMarginRightByRelativeByDpy(View view, int margin) {
		relative(view).rightMargin = dpyToPx(margin);
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showInfoDialog(String text) {
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton("OK", null).show();
	}

	/** Shows this screen's waiting dialog with the title, or gives the one showing the title. */
	public void showWaitingDialogWithTitle(String title) {
		// A new bar is made when none exists or the current one belongs to another screen. The
		// test's assertions show that show() makes the new bar SProgressBar.instance.
		if (SProgressBar.instance == null || SProgressBar.instance.getOwnerActivity() != this) {
			SProgressBar bar = new SProgressBar(this);
			bar.setOwnerActivity(this);
			bar.show();
		}
		// Runs in both cases, so a second call on the same screen retitles the bar already
		// showing.
		SProgressBar.instance.setText(title);
	}

	public void dismissWaitingDialog() {
		if (SProgressBar.instance != null)
			SProgressBar.instance.dismiss();
	}

	public void intentForResult(Class<?> activity, int requestCode) {
		// An explicit intent for the class, started for a result under the given request code.
		startActivityForResult(new Intent(this, activity), requestCode);
	}

	public String buildFBAvatar(String fbid) {
		return "https://graph.facebook.com/" + fbid + "/picture?type=large";
	}

	public String buildAvatar(int id) {
		return "http://avatars.example//mservices/avatars/" + id + ".png";
	}

	public boolean hasConnection(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The game login with the name and token that User holds, at the game server of the settings. */
	public void getIpToLogin() {
		// The waiting dialog stays up until onLoginAnswer dismisses it.
		showWaitingDialogWithTitle(getString(R.string.c3_home_logintogame));
		CubeiaClient.getInstance().login(this, LQ.gameServerHost, LQ.gameServerPort);
	}

	public void attemptLogin() {
		getIpToLogin();
	}

	/** The game server's answer to the login: the player is in, or the reason why not. */
	public void onLoginAnswer(boolean ok, int playerId, String text) {
		// Runs on the main thread, because CubeiaClient posts it through getHandler.
		dismissWaitingDialog();
		// Cleared on success and refusal alike, so the next game login is a plain LOGIN.
		User.onreg = false;
		if (!ok) {
			// The text is the server's refusal or the client's connection-failure message.
			showInfoDialog(text);
			return;
		}
		User user = User.getInstance();
		user.set_userid(playerId);
		user.setDisplayName(text);
		// Saves the name and token; apply writes in the background.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("username", user.getLoginname())
				.putString("password", User.accesstoken).apply();
		showShortToast("Xin chào " + text);
	}

	public void finishGame() {
		// The logout is only queued on the client's worker thread; finish does not wait for it.
		CubeiaClient.getInstance().sendLogout();
		finish();
	}

	/**
	 * Signs the name up at the account service's url, posting the params; a uid above 0 goes on to
	 * the game login. checkName holds the name to the rule of CheckValidUsernameLQ; the button is off
	 * meanwhile.
	 */
	public void requestReg(String url, RequestParams params, final String username, final String txt_pass,
			final Button button, boolean checkName) {
		// The name rule runs first and only when checkName is set. The password rule always runs,
		// so a 5-character password is refused even for a device account.
		if (checkName && !CheckValidUsernameLQ(username)) {
			showInfoDialog(getString(R.string.c3_reg_error3));
			return;
		}
		if (txt_pass.length() < 6) {
			showInfoDialog(getString(R.string.c3_reg_error4));
			return;
		}

		// A new client for each sign-up.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showWaitingDialogWithTitle(getString(R.string.c3_reg_dialog_title));
				setEnabled(button, false);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform's default charset.
				String result = new String(responseBody);
				try {
					// "123" fills User and logs in, "-2" shows error6, "-5" shows nothing, and
					// "42\n" or "abc" throws NumberFormatException and shows the failure toast.
					int uid = Integer.valueOf(result);
					if (uid > 0) {
						User.getInstance().setLoginname(username);
						User.getInstance().set_userid(uid);
						User.getInstance().avatar_url = buildAvatar(1);
						User.accesstoken = txt_pass;
						attemptLogin();
					}
					if (uid == -3) {
						showShortToast(getString(R.string.c3_reg_error5));
					}
					if (uid == -2) {
						showShortToast(getString(R.string.c3_reg_error6));
					}
					if (uid == -1 || uid == 0) {
						showShortToast(getString(R.string.c3_reg_error0));
					}
					setEnabled(button, true);
				} catch (NumberFormatException e) {
					showShortToast(getString(R.string.c3_reg_dialog_title_failure));
					setEnabled(button, true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				// On failure the waiting dialog is only retitled; onFinish, which follows,
				// dismisses it.
				showWaitingDialogWithTitle(getString(R.string.c3_reg_dialog_title_failure));
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
				setEnabled(button, true);
				super.onFinish();
			}
		});
	}

	private static void setEnabled(Button button, boolean enabled) {
		// A null button is allowed, since checkReg without a button passes null.
		if (button != null)
			button.setEnabled(enabled);
	}

	/**
	 * A name is accepted when its raw length is at most 25 and its trimmed length at least 6.
	 * Lower-cased, each character must be a letter a to z, a digit, "_" or ".". It may not start
	 * or end with "_" or ".", and two of those may not be adjacent. "Player_1" passes, "ab_.cd"
	 * fails at the pair and "player 1" fails at the space.
	 */
	private boolean CheckValidUsernameLQ(String strInput) {
		try {
			final char[] arrayValid = { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i',
					'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z',
					'x', 'c', 'v', 'b', 'n', 'm', '0', '1', '2', '3', '4', '5',
					'6', '7', '8', '9', '_', '.' };
			boolean t = false;
			if (strInput.length() > 25)
				return false;
			if (strInput.trim().length() < 6)
				return false;
			char[] chars = strInput.toLowerCase().toCharArray();
			if (chars[0] == '_' || chars[0] == '.'
					|| chars[chars.length - 1] == '_'
					|| chars[chars.length - 1] == '.')
				return false;
			// Stops one short of the end so chars[x + 1] stays in range; the last character is
			// checked on its own below.
			for (int x = 0; x < chars.length - 1; x++) {
				t = false;
				for (int i = 0; i < arrayValid.length; i++) {
					if (arrayValid[i] == chars[x]) {
						t = true;
						break;
					}
				}
				if (t == false)
					return false;
				if ((chars[x] == '_')
						&& (chars[x + 1] == '_' || chars[x + 1] == '.'))
					return false;
				if ((chars[x] == '.')
						&& (chars[x + 1] == '_' || chars[x + 1] == '.'))
					return false;
			}
			boolean tlast = false;
			for (int y = 0; y < arrayValid.length; y++) {
				if (arrayValid[y] == chars[chars.length - 1]) {
					tlast = true;
					break;
				}
			}
			if (!tlast)
				return false;
			else
				return true;
		} catch (Exception ex) {
			// Any exception counts as invalid; a null name, for example, fails here.
			return false;
		}
	}
}
