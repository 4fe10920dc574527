// Stand-in for the Facebook SDK (a sign-in service that can't be had here): only the members the app calls.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	/** The real SDK reads its app id here; the stand-in needs nothing. */
	public static void sdkInitialize(Context context) {
	}
}
