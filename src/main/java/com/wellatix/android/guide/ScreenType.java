package com.wellatix.android.guide;

/**
 * The screen types a TravelItem's screentype names; tlc.DisplayController routes by them.
 */
public enum ScreenType {
	detaillistscreen, menu_screen_2, menu_screen_4, menu_screen_5, menu_screen_myhostel, menu_screen_ar,
	commentscreen, impressionscreen, searchscreen
}
