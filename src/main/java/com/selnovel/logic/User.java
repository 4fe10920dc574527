package com.selnovel.logic;

import com.welvivio.ui.langquat.SActivity;

/**
 * The player of this device: the login that every screen builds and the game login sends.
 */
public class User {
	private static User instance;
	private static SActivity sActivity;
	/** The password, the device e-mail (login name "3") or the Facebook token (login name "1"). */
	public static String accesstoken;
	public static String network;
	public static boolean isDualSim;
	/** Set when the game login is to sign the name up first. */
	public static boolean onreg;
	public String avatar_url;
	private String loginname, displayName;
	private int userid;

	public static synchronized User getInstance() {
		if (instance == null)
			instance = new User();
		return instance;
	}

	/** The screen in front. */
	public static SActivity getSActivity() {
		return sActivity;
	}

	public static void setSActivity(SActivity activity) {
		sActivity = activity;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void set_userid(int userid) {
		this.userid = userid;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
