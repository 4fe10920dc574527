/*
 * Runs the entry screen where a player gets into the game with Facebook, a stored or typed
 * account, a new signup, or as a guest with no account. onCreate builds and sizes the views, picks
 * per-game artwork and language choices, and wires the buttons, then calls tryLogin, which tries a
 * Facebook token first and stored preferences second. The login paths fill the User singleton and
 * its static fields (login name, accesstoken, avatar) and then hand off to the inherited
 * getIpToLogin or attemptLogin. The login and signup buttons share the isLogin and isSignup flags:
 * the first tap on a button switches the form into that mode, and the next tap submits it.
 */
package com.welvivio.ui.threeC;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.RequestParams;
import com.onel.cool.R;

import java.util.Locale;

public class Home3C extends SActivity {

	LinearLayout layout_control;
	TextView txt_quenmatkhau,txt_hotline;
	EditText edt_usename, edt_pass, edt_repass;
	Button bt_dki, bt_dnhap,bt_choingay;
	ImageView background,call_hotline;
	RelativeLayout hotline;
	LoginButton authButton;
	/**
	 * Six spacer views that initUI sizes together; view[1] is shown and hidden along with edt_pass
	 * when the form switches modes.
	 */
	View[] view = new View[6];
	/**
	 * Starts true, so the first tap on the login button submits right away, while the first tap on
	 * the signup button only switches the form into signup mode.
	 */
	boolean isLogin = true;
	boolean isSignup = false;
	CallbackManager callbackManager;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply with this code triggers an
	 * automatic login.
	 */
	private final static int REGCODE = 1002;
	/**
	 * Returns false for every message, so this screen consumes none of the messages sent through
	 * the handler that getHandler exposes.
	 */
	Handler handler = new Handler(new Scallback() {
		@Override
		public boolean shandleMessage(Message msg) {
			return false;
		}
	});

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initializes the Facebook SDK before setContentView, because the layout inflates a
		// LoginButton that relies on it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.home_3c);
		background = (ImageView) findViewById(R.id.background);
		// Only the c3kh and c3lao games replace the background; any other game keeps the image set
		// in the layout.
		if (LQ.gameApp == LQ.Game.c3kh)
			background.setImageResource(R.drawable.ilucky_bg);
		else if (LQ.gameApp==LQ.Game.c3lao)
			background.setImageResource(R.drawable.bg_home_3clao);
		hotline = (RelativeLayout) findViewById(R.id.hotline);
		txt_hotline = (TextView) findViewById(R.id.txt_hotline);
		call_hotline = (ImageView) findViewById(R.id.call);
		bt_choingay = (Button) findViewById(R.id.bt_choingay);
		// Created before registerCallback uses it; onActivityResult forwards results to it so the
		// button's callback can fire.
		callbackManager = CallbackManager.Factory.create();
		authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setVisibility(View.VISIBLE);
		authButton.setBackgroundResource(R.drawable.c3gold_loginfacebook);
		// The text and compound drawables are cleared so only the game's own Facebook artwork
		// shows on the button.
		authButton.setText("");
		authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		authButton.setReadPermissions("user_friends");
		// These callbacks only log or show a toast; the game login for a Facebook account runs
		// through tryLogin and loginToGameByFBAcc, which read AccessToken.getCurrentAccessToken().
		authButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						System.out.println("OKKKKKKKK");
						System.out.println(loginResult.getAccessToken());
					}

					@Override
					public void onError(FacebookException exception) {
						System.out.println("ERRORRRRRRR");
						System.out.println(exception.getMessage());
						showShortToast("FB login error");
					}

					@Override
					public void onCancel() {
						showShortToast("FB cancel login");
					}
				});
		// and for registered user
		bt_dki = (Button) findViewById(R.id.bt_dki);
		bt_dnhap = (Button) findViewById(R.id.bt_dnhap);
		// Wraps the hotline number in a yellow font tag so only the number is colored.
		Spanned sp = Html.fromHtml("Hotline : <font color='yellow'>"
				+ LQ.HOTLINE + "</font>");
		txt_hotline.setText(sp);
		TelephonyManager tMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Stores the operator code from TelephonyManager in the shared User state.
		User.network = tMgr.getNetworkOperator();

		layout_control = (LinearLayout) findViewById(R.id.layout_control);
		edt_usename = (EditText) findViewById(R.id.edt_usename);
		edt_pass = (EditText) findViewById(R.id.edt_pass);
		edt_repass = (EditText) findViewById(R.id.edt_repass);
		txt_quenmatkhau = (TextView) findViewById(R.id.txt_quenmatkhau);
		view[0] = findViewById(R.id.view1);
		view[1] = findViewById(R.id.view2);
		view[2] = findViewById(R.id.view3);
		view[3] = findViewById(R.id.view4);
		view[4] = findViewById(R.id.view5);
		view[5] = findViewById(R.id.view6);
		initUI();
		bt_dki.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap here clears isLogin, so the next tap on the login button switches the
				// form back to login mode instead of submitting.
				isLogin = false;
				// First tap: shows the second password field, changes edt_repass into the confirm
				// field and empties all three inputs.
				if (!isSignup) {
					edt_pass.setVisibility(View.VISIBLE);
					view[1].setVisibility(View.VISIBLE);
					edt_repass.setHint(getString(R.string.c3_home_repass));
					isSignup = true;
					edt_usename.setText("");
					edt_pass.setText("");
					edt_repass.setText("");
				} else {
					String uname = ((TextView) findViewById(R.id.edt_usename))
							.getText().toString();
					String pass1 = ((TextView) findViewById(R.id.edt_pass))
							.getText().toString();
					String pass2 = ((TextView) findViewById(R.id.edt_repass))
							.getText().toString();
					if (uname != null && pass1 != null && pass2 != null) {
						// Both names and passwords need at least 6 characters; for example "abc12"
						// (5) is rejected with a dialog, and "abc123" passes on to the next check.
						if (uname.length() < 6) {
							showInfoDialog("Tên đăng nhập không được nhỏ hơn 6 ký tự.");
							return;
						}
						if (pass1.length() < 6 || pass2.length() < 6) {
							showInfoDialog("Mật khẩu không được nhỏ hơn 6 ký tự.");
							return;
						}
						if (!pass1.equals(pass2)) {
							showInfoDialog(getString(R.string.c3_reg_error2));
							return;
						}
						// The chosen password travels in User.accesstoken, the same field that
						// holds the Facebook token or the guest email on the other paths.
						User.getInstance().setLoginname(uname);
						User.getInstance().set_userid(1);
						User.accesstoken = pass1;
						User.onreg = true;
						getIpToLogin();
					} else {
						showInfoDialog(getString(R.string.c3_napthe_error2));
					}
				}
			}
		});

		bt_dnhap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSignup = false;

				if (!isLogin) {
					// Login mode hides edt_pass and its spacer; edt_repass then acts as the single
					// password field.
					edt_pass.setVisibility(View.GONE);
					view[1].setVisibility(View.GONE);
					edt_repass.setHint(getString(R.string.c3_home_pass));
					isLogin = true;
					edt_usename.setText("");
					edt_pass.setText("");
					edt_repass.setText("");
				} else {
					String uname = ((TextView) findViewById(R.id.edt_usename))
							.getText().toString();
					// Reads the password from edt_repass, not edt_pass, because edt_pass is hidden
					// in login mode; unlike signup, no length checks run here.
					String pass = ((TextView) findViewById(R.id.edt_repass))
							.getText().toString();
					User.getInstance().setLoginname(uname);
					User.getInstance().set_userid(1);
					User.accesstoken = pass;
					attemptLogin();
				}
			}
		});
		bt_choingay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login name "3" marks a guest, with LQ.email as its credential; tryDirectlyLogin
				// rebuilds this same pair when the stored username is "3".
				User.getInstance().setLoginname("3");
				User.getInstance().avatar_url="http://services.portal-zero.example//mservices/avatars/1.png";
				User.accesstoken=LQ.email;
				getIpToLogin();
				
			}
		});
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);
		// Only c3kh and c3lao show a language picker; every other game hides it.
		if (LQ.gameApp == LQ.Game.c3kh) {
			spinner.setVisibility(View.VISIBLE);
			// Create an ArrayAdapter using the string array and a default
			// spinner
			// layout
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this,
							R.array.country_arrays_khmer_lower_devices,
							android.R.layout.simple_spinner_item);
			// API 17 and above use the full array, and older devices use the lower_devices array;
			// both must keep English, Khmer, Vietnamese at positions 0 to 2, matching the
			// selection code below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				adapter = ArrayAdapter
						.createFromResource(this,
								R.array.country_arrays_khmer,
								android.R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinner.setAdapter(adapter);
			setViewSizeByDPy(R.id.spinner1, 120, 40);
			// Preselects the entry for the current language; any other value leaves the spinner's
			// default selection.
			if (LQ.languages.equalsIgnoreCase("en_US"))
				spinner.setSelection(0);
			else if (LQ.languages.equalsIgnoreCase("kh"))
				spinner.setSelection(1);
			else if (LQ.languages.equalsIgnoreCase("vi"))
				spinner.setSelection(2);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					// Maps positions to language codes in the same order the preselection above
					// uses.
					if (position == 0)
						changeLanguage("en_US");
					else if (position == 1)
						changeLanguage("kh");
					else if (position == 2)
						changeLanguage("vi");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else if(LQ.gameApp == LQ.Game.c3lao){
			spinner.setVisibility(View.VISIBLE);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this,
							R.array.country_arrays_lao_lower_devices,
							android.R.layout.simple_spinner_item);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				adapter = ArrayAdapter
						.createFromResource(this,
								R.array.country_arrays_lao,
								android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinner.setAdapter(adapter);
			setViewSizeByDPy(R.id.spinner1, 120, 40);
			// Same scheme as the Khmer branch, with "la" at position 1.
			if (LQ.languages.equalsIgnoreCase("en_US"))
				spinner.setSelection(0);
			else if (LQ.languages.equalsIgnoreCase("la"))
				spinner.setSelection(1);
			else if (LQ.languages.equalsIgnoreCase("vi"))
				spinner.setSelection(2);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
										   int position, long id) {
					if (position == 0)
						changeLanguage("en_US");
					else if (position == 1)
						changeLanguage("la");
					else if (position == 2)
						changeLanguage("vi");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else {
			spinner.setVisibility(View.INVISIBLE);

		}

		tryLogin();
	}

	private void updateWithToken(AccessToken currentAccessToken) {
		System.out.println("updateWithToken");
		if (currentAccessToken != null) {
			System.out.println("da login");
		} else {
			System.out.println("chua login");
		}
	}

	/**
	 * Saves a newly picked language under the "appLanguage" preference, switches the app locale,
	 * and re-applies the localized texts to the visible views so the screen updates without a
	 * restart.
	 */
	private void changeLanguage(String slanguage) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String clanguage = prefs.getString("appLanguage", LQ.languages);
		// Picking the language that is already stored does nothing; for example, with "kh" stored,
		// position 1 is a no-op and position 2 stores "vi".
		if (!slanguage.equalsIgnoreCase(clanguage)) {
			prefs.edit().putString("appLanguage", slanguage).commit();
			LQ.languages = slanguage;
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// The whole code is lowercased and used as the language, so "en_US" becomes new
			// Locale("en_us"), not language "en" with country "US".
			conf.locale = new Locale(LQ.languages.toLowerCase());
			Locale.setDefault(new Locale(LQ.languages.toLowerCase()));
			res.updateConfiguration(conf, dm);
			((EditText) findViewById(R.id.edt_usename))
					.setHint(R.string.c3_login_username);
			((EditText) findViewById(R.id.edt_repass))
					.setHint(R.string.c3_home_pass);
			((TextView) findViewById(R.id.bt_dnhap))
					.setText(R.string.c3_home_dangnhap);
			((TextView) findViewById(R.id.bt_dki))
					.setText(R.string.c3_home_dangky);
			((TextView) findViewById(R.id.txt_quenmatkhau))
					.setText(R.string.c3_home_forgotpass);
			((TextView) findViewById(R.id.bt_choingay))
					.setText(R.string.c3_home_choingay);
			// The Facebook button is given text here, although onCreate cleared it.
			authButton.setText(R.string.c3_home_facebook);
		}
	}

	/**
	 * Relaunches this screen with the intent that started it, finishing the current instance
	 * first.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Sizes, margins and text sizes go through the base class's density-scaled helpers, so the
	 * layout keeps its proportions across screens.
	 */
	public void initUI() {
		setMarginLeftByRelativeByDpx(txt_hotline, 2);
		setMarginTopByRelativeByDpy(txt_hotline, 5);
		setViewSizeByDPy(call_hotline, 22, 22);
		setViewSizeByDPy(bt_dki, 95, 40);
		setViewSizeByDPy(bt_dnhap, 95, 40);
		setViewHeightByDPy(bt_choingay, 40);
		setViewHeightByDPy(authButton, 40);
		setViewHeightByDPy(edt_pass, 30);
		setViewHeightByDPy(edt_repass, 30);
		setViewHeightByDPy(edt_usename, 30);
		setViewWidthByDPy(layout_control, 200);
		setMarginRightByRelativeByDpy(layout_control, 20);
		setViewsHeightByDPy(view, 7);
		setViewTextSize(bt_choingay, TEXTSIZE + 2);
		setViewTextSize(bt_dki, TEXTSIZE + 2);
		setViewTextSize(bt_dnhap, TEXTSIZE + 2);
		setViewTextSize(txt_hotline, TEXTSIZE + 2);
		// The left padding keeps the button's text clear of the Facebook artwork on the left of
		// the background.
		authButton.setPadding(dpyToPx(32), 0, 0, 0);
		edt_usename.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		// No extract UI and no fullscreen keep the form visible while typing in landscape, and
		// IME_ACTION_NEXT moves focus to the next field.
		edt_usename.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
	}

	/**
	 * Auto-login from saved preferences: "3" means guest, the default "1" means nothing to log in
	 * with, and any other name is sent with its saved password.
	 */
	private void tryDirectlyLogin() {
		Log.i("silver", "tryDirectlyLogin");
		// Cleared first, so when neither branch runs, no token from an earlier path stays in User.
		User.accesstoken = null;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(User.getSActivity());
		String storedUsername = settings.getString("username", "1");
		// For example, a stored "3" logs in as a guest, a missing key reads as "1" and skips
		// auto-login, and "player01" logs in with its stored password.
		if (storedUsername.equalsIgnoreCase("3")) {
			User.getInstance().setLoginname("3");
			User.accesstoken = LQ.email;
			getIpToLogin();
		} else if (!storedUsername.equalsIgnoreCase("1")) {
			String storedPassword = settings.getString("password", "1");
			User.getInstance().setLoginname(storedUsername);
			User.accesstoken = storedPassword;
			System.out.println("dang nhap thuong");
			getIpToLogin();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the display name each time the screen returns to the foreground.
		User.getInstance().setDisplayName("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Login.class activity result");
		super.onActivityResult(requestCode, resultCode, data);
		// Must be forwarded so the Facebook LoginButton receives the result of its login flow.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGCODE) {
			if (resultCode == RESULT_OK) {
				getIpToLogin();
				System.out.println("automatic login after regis");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Startup login: a live Facebook token takes priority; otherwise saved credentials are tried.
	 */
	private void tryLogin() {
		Log.i("silver", "tryLogin");
		System.out.println("before call updateWithToken");
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		if (currentAccessToken != null) {
			loginToGameByFBAcc();
		} else {
			System.out.println("chua login");
			tryDirectlyLogin();
		}
	}

	/**
	 * Expects a non-null current token, which tryLogin checks before calling; login name "1" marks
	 * a Facebook account, and the avatar URL is built from the Facebook user id.
	 */
	void loginToGameByFBAcc() {
		System.out.println("da login");
		AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
		User.accesstoken = currentAccessToken.getToken();
		String fbid = currentAccessToken.getUserId();
		User.getInstance().avatar_url = buildFBAvatar(fbid);
		User.getInstance().setLoginname("1");
		System.out.println("chuan bi getIpToLogin");
		getIpToLogin();
	}

	/**
	 * Chooses the registration endpoint and operation code by game: c3 and c3kh use 5000 with
	 * their own hosts, and every other game uses 6000.
	 */
	public void checkReg(final String username, final String txt_pass) {
		String url;
		int op;
		if (LQ.gameApp == LQ.Game.c3) {
			op = 5000;
			url = "https://services.portal-one.example/Register.aspx";
		} else if (LQ.gameApp == LQ.Game.c3kh) {
			op = 5000;
			url = "https://services.portal-two.example/Register.aspx";
		} else {
			op = 6000;
			url = "https://mservices.portal-three.example/Register.aspx";
		}

		// Sends username, device id, password and operation code as u, did, p and o, and passes
		// bt_dki on to requestReg.
		requestReg(url, new RequestParams("u", username, "did", LQ.devID, "p", txt_pass, "o", op), username, txt_pass,
				bt_dki, true);
	}
}
