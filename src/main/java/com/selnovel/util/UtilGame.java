package com.selnovel.util;

import android.content.Context;

public class UtilGame {

	/** A size in pixels as scaled points on this device. */
	public static float pixelsToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
