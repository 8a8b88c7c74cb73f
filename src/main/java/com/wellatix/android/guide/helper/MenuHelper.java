package com.wellatix.android.guide.helper;

import android.content.Context;

import com.wellatix.android.guide.StartActivity;

public class MenuHelper {

	/**
	 * The app's own start grid, <packageName>.StartActivityGrid, where the app has one, else the
	 * library's start list.
	 */
	public static Class<?> getStartActivity(Context pContext) {
		try {
			return Class.forName(pContext.getPackageName() + ".StartActivityGrid");
		} catch (ClassNotFoundException e) {
			return StartActivity.class;
		}
	}
}
