// Stand-in for the Zing Me SDK (a sign-in service that can't be had here): only the members the app calls.
package com.vng.zingme.sdk.android;

import android.content.Context;

public class ZingMeSDK {
	private static ZingMeSDK instance;

	public static synchronized ZingMeSDK getInstance() {
		if (instance == null)
			instance = new ZingMeSDK();
		return instance;
	}

	/** Ends the SDK's session; there is none here. */
	public void finalize(Context context) {
	}
}
