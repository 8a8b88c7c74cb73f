package com.wellatix.android.guide.helper;

import android.content.Context;
import android.content.res.Configuration;

public class TabletHelper {

	/**
	 * Large screens or more, or a smallest width of 600 dp, count as tablets.
	 */
	public static boolean isTablet(Context pContext) {
		Configuration aConfig = pContext.getResources().getConfiguration();
		int aSize = aConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return aSize >= Configuration.SCREENLAYOUT_SIZE_LARGE || aConfig.smallestScreenWidthDp >= 600;
	}
}
