/*
 * Login screen of the game, with four ways to sign in: the Facebook login button, a username and
 * password posted to a login service, a quick device login, and credentials stored in the default
 * shared preferences. Each path puts a login name and the static User.accesstoken on User and then
 * calls the inherited getIpToLogin, which carries the login on from there. onCreate builds and
 * sizes the views. When a connection exists, it records the network operator and dual-SIM state
 * and calls tryLogin, which prefers a current Facebook token over stored credentials. A
 * reset-password dialog can open the dialer on the hotline or open the SMS app with a request
 * already filled in.
 */
package com.welvivio.ui.dautruong;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.selnovel.network.CubeiaClient;
import com.selnovel.util.TelephonyInfo;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onel.cool.R;
import com.vng.zingme.sdk.android.ZingMeSDK;

import org.apache.http.Header;

/**
 * Screen sizing helpers, displaymetrics, toasts, waiting dialogs and getIpToLogin come from
 * SActivity and are used here without being defined.
 */
public class LoginDT extends SActivity{
	/**
	 * Request code used only by gotoAppStore, so its result reaches the non-registration branch of
	 * onActivityResult.
	 */
	private static final int RCODE = 1001;
	/**
	 * Request code for RegisterDT; a RESULT_OK under this code starts a login straight away.
	 */
	private static final int REGCODE = 1002;
	private static final String TAG = "LoginAtc";
	private Button login, reg, autoLogin;
	private EditText loginname, loginpass;
	
	LoginButton authButton;
	RelativeLayout re_account, re_taikhoan, re_matkhau;
	TextView txt_taikhoan, txt_matkhau, btn_quenpass;
	private TextView tv_hotline;
	
	private ImageView logoGame;
	
	
	private Dialog forgetPasswordDialog;
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper; getHandler
	 * hands it out.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Mirrors the text of the reset dialog's input field; showDialogResetPass sets it back to null
	 * each time the dialog opens.
	 */
	String name_resetPass = "";
	/**
	 * Defaults to 0; for results other than REGCODE, onActivityResult calls getIpToLogin only when
	 * this is above 0.
	 */
	private int latestVersion;
	
	SharedPreferences prefs;
	
	CallbackManager callbackManager;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "ONCREATE");
		
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the layout inflates a Facebook
		// LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
         
		setContentView(R.layout.login);
		
		re_taikhoan = (RelativeLayout) findViewById(R.id.re_taikhoan);
		re_matkhau = (RelativeLayout) findViewById(R.id.re_matkhau);
		re_account = (RelativeLayout) findViewById(R.id.re_accout);
		logoGame = (ImageView) findViewById(R.id.logo);
		
		txt_taikhoan = (TextView) findViewById(R.id.txt_taikhoan);
		loginname = (EditText) findViewById(R.id.loginname);
		
		txt_matkhau = (TextView) findViewById(R.id.txt_matkhau);
		loginpass = (EditText) findViewById(R.id.loginpass);
		
		tv_hotline = (TextView) findViewById(R.id.tv_hotline);
		tv_hotline.setText("Hotline: " + LQ.HOTLINE);
		tv_hotline.setVisibility(View.VISIBLE);
		
		// Must exist before registerCallback below; onActivityResult forwards results to it, and
		// that is what fires the callback.
		callbackManager=CallbackManager.Factory.create();
		
		authButton = (LoginButton)findViewById(R.id.authButton);
		authButton.setVisibility(View.VISIBLE);
		authButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		authButton.setReadPermissions("user_friends");
		authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		    	System.out.println("OKKKKKKKK");
		    	System.out.println(loginResult.getAccessToken());
		    	// updateWithToken ignores this token's value; loginToGameByFBAcc reads
		    	// AccessToken.getCurrentAccessToken instead.
		    	updateWithToken(loginResult.getAccessToken());
		    }

		    @Override
		    public void onCancel() {
		    	showShortToast("FB cancel login");
		    	
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	System.out.println("ERRORRRRRRR");
		    	System.out.println(exception.getMessage());
		    	showShortToast("FB login error");
		    	
		    }
		});
		
		login = (Button) this.findViewById(R.id.btnlogin);
		login.setOnClickListener(loginOnclick);
		reg = (Button) this.findViewById(R.id.btnReg);
		reg.setOnClickListener(regOnclick);
		autoLogin = (Button) this.findViewById(R.id.btnAutoLogin);
		autoLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "3" marks the quick login with the device account
				User.getInstance().setLoginname("3"); 
				User.getInstance().avatar_url = "http://avatars.example//mservices/avatars/1.png";
				// For quick login the token sent is LQ.email, not a password.
				User.accesstoken = LQ.email;
				getIpToLogin();
			}
		});
		
		btn_quenpass = (TextView) findViewById(R.id.btn_quenpass);
		btn_quenpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogResetPass();
			}
		});
		
		
		initializeView();
		
		// Without a connection nothing is recorded and no automatic login runs, so the user must
		// press a button.
		if (hasConnection(this)) {
			TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String network = tMgr.getNetworkOperator();
			User.network = network;
			User.isDualSim = TelephonyInfo.getInstance(this).isDualSIM();
			
			// An empty operator string, such as when no SIM is present, forces isDualSim to true
			// whatever TelephonyInfo reported.
			if (network.length() < 1)
				User.isDualSim = true;
			tryLogin();
		}
		
	}
	
	/**
	 * Starts the game login only for a non-null token; a null token is only logged.
	 */
	private void updateWithToken(AccessToken currentAccessToken) {
		System.out.println("updateWithToken");
        if (currentAccessToken != null) {
        	 System.out.println("da login");
        	 loginToGameByFBAcc();
        } else {
            System.out.println("chua login");
        }           
    }
	
	private void initializeView() {

		Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/UTMAMBROSIA.TTF");
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/UTMFACEBOOKBKT.TTF");

		
		// The logo takes 3/5 of the screen width, e.g. 1080 px gives 1080*3/5 = 648 px.
		logoGame.getLayoutParams().width = displaymetrics.widthPixels * 3/5;
		logoGame.getLayoutParams().height = dpyToPx(70);
		((RelativeLayout.LayoutParams) logoGame.getLayoutParams()).topMargin = dpyToPx(5);
		
		// Integer division runs before the multiply, so 1080 px gives 108*5 = 540 and 1089 px also
		// gives 540.
		re_taikhoan.getLayoutParams().width = displaymetrics.widthPixels/10 * 5;
		re_taikhoan.getLayoutParams().height = dpyToPx(35);
		((RelativeLayout.LayoutParams) re_taikhoan.getLayoutParams()).topMargin = dpyToPx(5);
		
		setViewWidthByDPy(txt_taikhoan, 75); 
		txt_taikhoan.setTypeface(tf2);
		((RelativeLayout.LayoutParams) loginname.getLayoutParams()).leftMargin = dpyToPx(10);
		
		re_matkhau.getLayoutParams().width = displaymetrics.widthPixels/10 * 5;
		re_matkhau.getLayoutParams().height = dpyToPx(35);
		((RelativeLayout.LayoutParams) re_matkhau.getLayoutParams()).topMargin = dpyToPx(5);
		
		setViewWidthByDPy(txt_matkhau, 75); 
		txt_matkhau.setTypeface(tf2);
		((RelativeLayout.LayoutParams) loginpass.getLayoutParams()).leftMargin = dpyToPx(10);
		
		re_account.getLayoutParams().width = displaymetrics.widthPixels/10 * 5;
		re_account.getLayoutParams().height = dpyToPx(40);
		((RelativeLayout.LayoutParams) re_account.getLayoutParams()).topMargin = dpyToPx(5);
		setViewWidthByDPy(reg, 110); setViewWidthByDPy(login, 110);
		reg.setTypeface(tf1); login.setTypeface(tf1);
		
		autoLogin.getLayoutParams().width = displaymetrics.widthPixels/10 * 5;
		autoLogin.getLayoutParams().height = dpyToPx(40);
		((RelativeLayout.LayoutParams) autoLogin.getLayoutParams()).topMargin = dpyToPx(5);
		autoLogin.setTypeface(tf1);
		authButton.getLayoutParams().width = displaymetrics.widthPixels/10 * 5;
		authButton.getLayoutParams().height = dpyToPx(40);
		((RelativeLayout.LayoutParams) authButton.getLayoutParams()).topMargin = dpyToPx(5);

		loginname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		loginname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
		
		// The base text size is one twenty-second of the screen height converted to sp, e.g. 720
		// px gives about 32.7 px before conversion; views tagged size18 get 12 more than those
		// tagged size16.
		float size = pixelsToSp((float) displaymetrics.heightPixels/22);
		setTextSizeByTag((ViewGroup) this.findViewById(R.id.root), "size16",  size);
		setTextSizeByTag((ViewGroup) this.findViewById(R.id.root), "size18", 12 + size);
		setViewTextSize(authButton,  size);
		findViewById(R.id.loginpass).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard once the password field loses focus.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(findViewById(R.id.loginpass).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		
		((RelativeLayout.LayoutParams) tv_hotline.getLayoutParams()).leftMargin = dpyToPx(10);
		((RelativeLayout.LayoutParams) tv_hotline.getLayoutParams()).bottomMargin = dpyToPx(5);
		
		((RelativeLayout.LayoutParams) btn_quenpass.getLayoutParams()).rightMargin = dpyToPx(10);
		((RelativeLayout.LayoutParams) btn_quenpass.getLayoutParams()).bottomMargin = dpyToPx(5);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		User.getInstance().setDisplayName("");//set here to prevent displayname != null
	}

	/**
	 * Posts u, did and p to the login service; the response body must parse as an integer and only
	 * the value 1 counts as success.
	 */
	private View.OnClickListener loginOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// xu ly dang nhap
			final String uname = ((TextView) LoginDT.this.findViewById(R.id.loginname)).getText().toString();
			final String pass = ((TextView) LoginDT.this.findViewById(R.id.loginpass)).getText().toString();
			String url = "https://login.example/ServiceGame/RegisterLogin.aspx";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, new RequestParams("u", uname, "did", LQ.devID, "p", pass), new AsyncHttpResponseHandler(){

				@Override
				public void onStart() {
					// called before request is started
					super.onStart();
					// Disabling the button prevents a second post while this one runs; onFinish
					// enables it again after either success or failure.
					login.setEnabled(false);
					showWaitingDialogWithTitle(getString(R.string.c3_home_logintogame));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					// called when response HTTP status is "200 OK"
					
					try {
						// A body of "1" logs in, "0" shows the wrong-credentials toast, and a
						// non-numeric body throws and is caught below with the generic error
						// toast.
						int uid = Integer.valueOf(new String(response));
						if (uid == 1) {
							User.getInstance().setLoginname(uname);
							User.getInstance().set_userid(uid);
							// The typed password is kept as the access token that getIpToLogin
							// goes on with.
							User.accesstoken = pass;
							getIpToLogin();
						}
						else {
							Log.i("LOGIN LANG QUAT", "Không đăng nhập thành công.");
							LoginDT.this.showShortToast("Tài khoản hoặc mật khẩu không đúng!");
							
						} 
					} catch (Exception e) {
						
						e.printStackTrace();
						LoginDT.this.showShortToast("Có lỗi khi đăng nhập tài khoản, hãy thử lại");
					}
					
				}

				// Called for a non-2xx status or a network error; onFinish still runs afterwards.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					// called when the request fails
					LoginDT.this.showShortToast("Có lỗi khi đăng nhập tài khoản, hãy thử lại");
				}

				@Override
				public void onFinish() {
					// called after the request has finished
					
					super.onFinish();
					login.setEnabled(true);
					dismissWaitingDialog();
				}
			});
			
			

		}
	};

	private View.OnClickListener regOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// RegisterDT returns to onActivityResult under REGCODE.
			intentForResult(RegisterDT.class, REGCODE);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("Login.class activity result");
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the Facebook button's callback would never receive its login
		// result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		
		// Registration that ends with anything other than RESULT_OK does nothing here.
		if (requestCode == REGCODE) {
			if (resultCode == RESULT_OK) {
				getIpToLogin();
				System.out.println("automatic login after regis");
			}
		}
		else {
			if (latestVersion > 0)
			{
				getIpToLogin();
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	/**
	 * Reads the "username" preference from User.getSActivity(); an absent value falls back to "1",
	 * and the comparisons below ignore case.
	 */
	private void tryDirectlyLogin() {
		
		// Clears any earlier token so a failed lookup does not reuse it.
		User.accesstoken = null;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(User.getSActivity());
		// "3" means quick login, "1" means no stored account
		String storedUsername = preferences.getString(
				"username", "1");
		if (storedUsername.equalsIgnoreCase("3")) {
			((TextView) findViewById(R.id.loginname)).setText("");
			((TextView) findViewById(R.id.loginpass)).setText("");
			User.getInstance().setLoginname("3");
			User.accesstoken = LQ.email;
			getIpToLogin();
		}
		else if (!storedUsername.equalsIgnoreCase("1")) {
			// A missing stored password falls back to "1" and is still sent as the token.
			String storedPassword = preferences.getString("password", "1");
			((TextView) findViewById(R.id.loginname))
					.setText(storedUsername);
			((TextView) findViewById(R.id.loginpass))
					.setText(storedPassword);
			User.getInstance().setLoginname(storedUsername);
			User.accesstoken = storedPassword;
			getIpToLogin();
		} else {
			((TextView) findViewById(R.id.loginname)).setText("");
			((TextView) findViewById(R.id.loginname)).setText("");
			
		}
	}
	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onBackPressed() {
		finishGame();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "NEW INTENT");
		
		// A "shutdown" extra sends a logout, finalizes the SDK and closes the screen before the
		// superclass handles the intent.
		if (intent.hasExtra("shutdown")) {
			CubeiaClient.getInstance().sendLogout();
			ZingMeSDK.getInstance().finalize(getApplicationContext());
			finish();
		}
		super.onNewIntent(intent);
	}
	
	private void tryLogin() {
		Log.i("silver", "tryLogin");
		System.out.println("before call updateWithToken");
		// A saved Facebook session takes precedence over any credentials stored in preferences.
		if (AccessToken.getCurrentAccessToken() != null) {
			loginToGameByFBAcc();
		}
		else {
			System.out.println("chua login");
			tryDirectlyLogin();
		}
	}

	/**
	 * Requires a current access token; both callers check for null first, and a null here would
	 * throw at getToken.
	 */
	void loginToGameByFBAcc()
	{
		System.out.println("da login");
        AccessToken currentAccessToken=AccessToken.getCurrentAccessToken();
        User.accesstoken=currentAccessToken.getToken();
        String fbid = currentAccessToken.getUserId();
      	// The avatar URL is built from the Facebook user id, not from the token.
      	User.getInstance().avatar_url = buildFBAvatar(fbid);
      	User.getInstance().setLoginname("1"); 
        
        System.out.println("chuan bi getIpToLogin");
        getIpToLogin();
	}

	
	/**
	 * Opens the given string as a URI with ACTION_VIEW; if no app can handle it, the exception is
	 * swallowed and nothing happens.
	 */
	protected void gotoAppStore(String appID) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appID));
			startActivityForResult(intent, RCODE);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	/**
	 * Builds a new dialog on every call and replaces the field, so the click listeners always
	 * dismiss the latest one.
	 */
	public void showDialogResetPass() {
		View rv = getLayoutInflater().inflate(R.layout.reset_pass, null);
		forgetPasswordDialog = new Dialog(this);
		name_resetPass = null;
		
		
		LinearLayout root  = (LinearLayout)rv.findViewById(R.id.root);
		EditText input = (EditText)rv.findViewById(R.id.ed_name);
		Button call = (Button)rv.findViewById(R.id.call);
		Button sendSms = (Button) rv.findViewById(R.id.sendsms);
		final TextView content = (TextView) rv.findViewById(R.id.content);
		
		SActivity.setViewSizeByDPx(root, 380, 195);
		setViewSizeByDPx(call, 120, 40); setViewSizeByDPx(sendSms, 120, 40);
		setViewSizeByDPx(input, 200, 35);
		setViewTextSize(content, TEXTSIZE - 3.5f); setViewTextSize(call, TEXTSIZE + 1.5f); setViewTextSize(sendSms, TEXTSIZE + 1.5f);
		
		content.setPadding(dpyToPx(22), dpyToPx(20), dpyToPx(22), 0);
		
		content.setTypeface(typeface2);
		call.setTypeface(typeface1); sendSms.setTypeface(typeface1); 
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
		input.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// After the user clears the field this holds "" rather than null, which is why the
				// send handler checks for both.
				name_resetPass = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// ACTION_DIAL only fills in the number in the dialer; it does not place the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + LQ.HOTLINE));
				startActivity(callIntent);
				forgetPasswordDialog.dismiss();
			}
		});
		
		sendSms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (name_resetPass == null) {
					showInfoDialog("Bạn cần nhập usename!");
				} else if (name_resetPass.equalsIgnoreCase("")) {
					showInfoDialog("Bạn cần nhập usename!");
				} else {
					// open the SMS app with the reset request prefilled
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("address", "8538");
					// For a username "abc" the message body becomes "bl abc reset".
					i.putExtra("sms_body", "bl " + name_resetPass + " reset");
					// This MIME type targets the SMS app; if none exists, a toast is shown, and
					// the dialog is dismissed either way.
					i.setType("vnd.android-dir/mms-sms");

					try {
						startActivity(i);
					} catch (ActivityNotFoundException ex) {
						showShortToast("Không mở được ứng dụng tin nhắn!");
					}

					forgetPasswordDialog.dismiss();
				}
			}
		});
		
		// Window features must be requested before setContentView, or the framework throws.
		forgetPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgetPasswordDialog.setContentView(rv);
		// A transparent window background lets the inflated layout's own background show instead
		// of the default frame.
		forgetPasswordDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		forgetPasswordDialog.show();
		forgetPasswordDialog.setCanceledOnTouchOutside(true);
	}

	

}
