package com.quanovo.libv2.view.drampicker;

import android.content.Context;

public class Util
{
	/**
	 * The display density, e.g. 3.0 on an xxhdpi screen.
	 */
	public static float getDisplayScale(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
