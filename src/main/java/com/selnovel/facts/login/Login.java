package com.selnovel.facts.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.selnovel.logic.LQ;
import com.selnovel.logic.User;
import com.welvivio.ui.langquat.SActivity;
import com.facebook.FacebookSdk;
import com.loopj.android.http.RequestParams;
import com.onel.cool.R;

/**
 * The login screen of the fragments: FragLogin (0) and FragReg (1) in one container.
 */
public class Login extends SActivity {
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
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.fact_login);
		setFragment(firstFragment());
	}

	/** The fragment the screen opens on. */
	protected int firstFragment() {
		return 0;
	}

	public void setFragment(int index) {
		getFragmentManager().beginTransaction()
				.replace(R.id.container, index == 1 ? new FragReg() : new FragLogin()).commit();
	}

	public void gotoHomeOption(String username, int uid, String pass) {
		User.getInstance().setLoginname(username);
		User.getInstance().set_userid(uid);
		User.accesstoken = pass;
		getIpToLogin();
	}

	public void checkReg(String username, String txt_pass, boolean autoLogin) {
		checkReg(username, txt_pass, null, autoLogin);
	}

	/** Signs the name up as Home3C does; the device account (autoLogin) is an e-mail, free of the name rule. */
	public void checkReg(String username, String txt_pass, Button button, boolean autoLogin) {
		String url = "https://services.example/Register.aspx";
		requestReg(url, new RequestParams("u", username, "did", LQ.devID, "p", txt_pass, "o", 5000), username, txt_pass,
				button, !autoLogin);
	}
}
