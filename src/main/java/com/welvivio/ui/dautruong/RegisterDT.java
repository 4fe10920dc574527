package com.welvivio.ui.dautruong;

import com.selnovel.facts.login.Login;

/**
 * The sign-up screen of LoginDT and Login52Fun: Login opened on FragReg. The login it reaches is
 * handed back as RESULT_OK, and the caller logs in with what User then holds.
 */
public class RegisterDT extends Login {

	@Override
	protected int firstFragment() {
		return 1;
	}

	@Override
	public void getIpToLogin() {
		setResult(RESULT_OK);
		finish();
	}
}
