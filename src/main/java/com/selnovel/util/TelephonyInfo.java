/*
 * Reports whether the device has more than one SIM slot, by asking the context's TelephonyManager
 * for its phone count.
 */
package com.selnovel.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device's SIM slots.
 */
public class TelephonyInfo {
	private final TelephonyManager telephony;

	private TelephonyInfo(Context context) {
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static TelephonyInfo getInstance(Context context) {
		return new TelephonyInfo(context);
	}

	public boolean isDualSIM() {
		return telephony.getPhoneCount() > 1;
	}
}
