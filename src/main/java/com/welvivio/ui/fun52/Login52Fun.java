/*
 * Presents a login screen that signs the player into the game by one of three routes: a Facebook
 * access token, a typed name and password, or an automatic login whose login name is "3" and whose
 * token is LQ.email. Each route first fills the shared User singleton (login name, the static
 * accesstoken, sometimes avatar_url) and only then calls the inherited getIpToLogin, so that order
 * must be kept. On creation tryLogin runs at once: an existing Facebook token wins, otherwise
 * tryDirectlyLogin acts on the saved "username" preference. Results from the registration screen
 * and from the Facebook login flow both arrive through onActivityResult.
 */
package com.welvivio.ui.fun52;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.util.TelephonyInfo;
import com.welvivio.ui.dautruong.RegisterDT;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.onel.cool.R;

public class Login52Fun extends SActivity {
	private static final int RCODE = 1001;

	private static final String TAG = "Login52Fun";

	/**
	 * Request code for the registration screen; onActivityResult compares against it to start a
	 * login after a successful registration.
	 */
	private static final int REGCODE = 1002;

	Button btnReg, login, btnAutoLogin;

	/**
	 * Created in onCreate and given every activity result, so the Facebook SDK can deliver
	 * outcomes to the callback registered on authButton.
	 */
	CallbackManager callbackManager;

	LoginButton authButton;

	/**
	 * Exposed through getHandler; its shandleMessage returns false without acting on the message.
	 */
	Handler handler = new Handler(new Scallback() {

		@Override
		public boolean shandleMessage(Message msg) {

			return false;
		}

	});

	private View.OnClickListener loginOnclick = new View.OnClickListener() {
		public void onClick(View v) {

			String uname = ((TextView) findViewById(R.id.loginname)).getText()
					.toString();
			String pass = ((TextView) findViewById(R.id.loginpass)).getText()
					.toString();
			User.getInstance().setLoginname(uname);
			// Manual login always uses user id 1, and the typed password travels in the static
			// User.accesstoken field, the same slot that holds the Facebook token on the other
			// route.
			User.getInstance().set_userid(1);
			User.accesstoken = pass;

			getIpToLogin();
		}
	};

	private View.OnClickListener regOnclick = new View.OnClickListener() {
		public void onClick(View v) {
			intentForResult(RegisterDT.class, REGCODE);
		}
	};

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The "username" preference defaults to "1", meaning nothing stored; "3" selects automatic
	 * login; any other value, e.g. "abc", is a saved account whose "password" preference is shown
	 * in the form and used to log in at once.
	 */
	private void tryDirectlyLogin() {
		Log.i("silver", "tryDirectlyLogin");
		// Cleared first, so in the nothing-stored branch no earlier token is left behind.
		User.accesstoken = null;

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(User.getSActivity());
		String username = preferences.getString("username", "1");
		if (username.equalsIgnoreCase("3")) {
			// stored "3": automatic login with the device e-mail
			((TextView) findViewById(R.id.loginname)).setText("");
			((TextView) findViewById(R.id.loginpass)).setText("");
			User.getInstance().setLoginname("3");
			User.accesstoken = LQ.email;
			getIpToLogin();
			
		} else if (username.equalsIgnoreCase("1")) {
			// nothing stored
			((TextView) findViewById(R.id.loginname)).setText("");
			((TextView) findViewById(R.id.loginpass)).setText("");
			// Nothing stored: no login is attempted, the waiting dialog is closed and the user
			// stays on the empty form.
			dismissWaitingDialog();
			
		} else {
			String password = preferences.getString("password", "1");

			((TextView) findViewById(R.id.loginname)).setText(username);
			((TextView) findViewById(R.id.loginpass)).setText(password);
			User.getInstance().setLoginname(username);
			User.accesstoken = password;

			getIpToLogin();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the layout inflates a Facebook
		// LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.login_52fun);

		login = (Button) findViewById(R.id.btnlogin);
		btnReg = (Button) findViewById(R.id.btnReg);

		callbackManager = CallbackManager.Factory.create();
		authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setVisibility(View.VISIBLE);
		authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		authButton.setReadPermissions("user_friends");
		authButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						System.out.println("OKKKKKKKK");
						System.out.println(loginResult.getAccessToken());
						// Goes through updateWithToken, whose login step then reads
						// AccessToken.getCurrentAccessToken rather than this argument.
						updateWithToken(loginResult.getAccessToken());
					}

					@Override
					public void onError(FacebookException error) {
						System.out.println("ERRORRRRRRR");
						System.out.println(error.getMessage());
						showShortToast("FB login error");
					}

					@Override
					public void onCancel() {
						showShortToast("FB cancel login");
					}

				});

		login.setOnClickListener(loginOnclick);
		btnReg.setOnClickListener(regOnclick);

		btnAutoLogin = (Button) findViewById(R.id.btnAutoLogin);

		initializeView();

		btnAutoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Same login as the stored-"3" branch of tryDirectlyLogin, plus a fixed avatar
				// URL.
				User.getInstance().setLoginname("3");
				User.getInstance().avatar_url = "http://avatars.example//mservices/avatars/1.png";
				User.accesstoken = LQ.email;
				getIpToLogin();
			}
		});

		// Called before User.network and User.isDualSim are assigned below, so any login it starts
		// begins before those fields are set.
		tryLogin();

		TelephonyManager teleManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		User.network = teleManager.getNetworkOperator();

		User.isDualSim = TelephonyInfo.getInstance(this).isDualSIM();

	}

	/**
	 * Expects a current Facebook token; tryLogin checks for it before calling. Login name "1"
	 * marks this route, and the avatar URL is built from the Facebook user id.
	 */
	void loginToGameByFBAcc() {
		System.out.println("da login");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		User.accesstoken = accessToken.getToken();
		String fbid = accessToken.getUserId();
		User.getInstance().avatar_url = buildFBAvatar(fbid);

		User.getInstance().setLoginname("1");
		System.out.println("chuan bi getIpToLogin");
		getIpToLogin();
		
	}

	private void tryLogin() {
		Log.i("silver", "tryLogin");
		
		System.out.println("before call updateWithToken");
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		if (accessToken != null) {
			loginToGameByFBAcc();
		}else {
			System.out.println("chua login");
			
			tryDirectlyLogin();
			
		}
	}

	/**
	 * A null token only logs a message; no login is started.
	 */
	private void updateWithToken(AccessToken currentAccessToken) {

		System.out.println("updateWithToken");
		 if (currentAccessToken != null) {
			 System.out.println("da login");
			 loginToGameByFBAcc();
		 }else {
			 System.out.println("chua login");
		}
	}

	/**
	 * Sizes and margins are given in dpy units and converted with dpyToPx; text sizes are offsets
	 * from TEXTSIZE, e.g. the login and register buttons use TEXTSIZE + 2.
	 */
	private void initializeView() {

		setViewHeightByDPy(R.id.logo, 70);
		findViewById(R.id.logo).setPadding(dpyToPx(5), dpyToPx(5), dpyToPx(5),
				dpyToPx(5));
		setViewSizeByDPy(R.id.lqlogin, 220, 230);
		setViewSizeByDPy(R.id.btnAutoLogin, 135, 55);
		((RelativeLayout.LayoutParams) findViewById(R.id.btnAutoLogin).getLayoutParams()).leftMargin = dpyToPx(140);
		((RelativeLayout.LayoutParams) findViewById(R.id.btnAutoLogin).getLayoutParams()).topMargin = dpyToPx(155);
		((RelativeLayout.LayoutParams) findViewById(R.id.lqlogin).getLayoutParams()).rightMargin = dpyToPx(10);
		setViewSizeByDPy(R.id.loginname, 140, 30);
		setViewSizeByDPy(R.id.loginpass, 140, 30);

		((RelativeLayout.LayoutParams) findViewById(R.id.loginpass).getLayoutParams()).topMargin = dpyToPx(5);

		setViewSizeByDPy(R.id.btnlogin, 110, 35);
		((RelativeLayout.LayoutParams) findViewById(R.id.btnlogin).getLayoutParams()).topMargin = dpyToPx(5);

		setViewSizeByDPy(R.id.btnReg, 110, 35);
		((RelativeLayout.LayoutParams) findViewById(R.id.authButton).getLayoutParams()).topMargin = dpyToPx(5);

		this.setViewTextSize(R.id.loginname, TEXTSIZE);
		this.setViewTextSize(R.id.loginpass, TEXTSIZE);
		this.setViewTextSize(R.id.btnlogin, TEXTSIZE + 2f);
		this.setViewTextSize(R.id.btnReg, TEXTSIZE + 2f);
		this.setViewTextSize(R.id.authButton, TEXTSIZE - 2.5f);

		this.setViewTextSize(R.id.btn_quenpass, TEXTSIZE + 0.5f);

		this.setViewTextSize(R.id.txt1, TEXTSIZE + 1.5f);
		this.setViewTextSize(R.id.txt2, TEXTSIZE + 1.5f);

		setViewSizeByDPy(R.id.authButton, 210, 35);

	}

	@Override
	public void onBackPressed() {
		// Back leaves through finishGame instead of the default finish.
		finishGame();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The display name is reset to empty each time the screen comes back to the front.
		User.getInstance().setDisplayName("");

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Login.class activity result");
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded first, so Facebook login outcomes reach their callback
		// whatever the request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// After a successful registration, login starts straight away with whatever the User
		// fields hold at that point.
		if (requestCode == REGCODE && resultCode == RESULT_OK) {

			// AutoLogin.
			getIpToLogin();
			System.out.println("automatic login after regis");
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

}
