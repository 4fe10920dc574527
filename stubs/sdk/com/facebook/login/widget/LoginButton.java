// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only the members the app calls.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * The Facebook login button. No Facebook sign-in can happen here: a press reports onCancel to the
 * registered callback, or onSuccess with the current access token when one has been set.
 */
public class LoginButton extends Button {
	private FacebookCallback<LoginResult> callback;

	public LoginButton(Context context) {
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback == null)
					return;
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (token == null)
					callback.onCancel();
				else
					callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void setReadPermissions(String... permissions) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}
}
