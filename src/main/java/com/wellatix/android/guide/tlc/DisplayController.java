/*
 * Turns a TravelItem into the Intent that opens its screen. A project controller placed in the
 * static subController gets the first say. When it is absent or returns null, the item's
 * screentype string is mapped to a ScreenType constant and switched on. Menu-like types load their
 * content at once through DisplayContext.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.ImpressionGalleryActivity;
import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.TravelDetailListActivity;
import com.wellatix.android.guide.TravelMenuActivity;

/**
 * Routes a TravelItem to the intent of its screen. The project's sub-controller is asked first;
 * an unknown screentype throws.
 */
public class DisplayController {

	/**
	 * This field is public and static: whatever the app or a test assigns here applies to every
	 * later handle call until it is replaced.
	 */
	public static ProjectDisplayController subController;

	public static Intent handle(Context pContext, TravelItem pTravelItem) throws Exception {
		Intent aIntent = null;
		if (subController != null) {
			aIntent = subController.handle(pContext, pTravelItem);
			if (aIntent != null)
				return aIntent;
		}
		// Enum valueOf throws IllegalArgumentException for a name with no constant, such as
		// "mapscreen", and NullPointerException for a null screentype. Any constant not listed
		// below leaves aIntent null, so handle returns null.
		switch (ScreenType.valueOf(pTravelItem.getScreentype())) {
		case menu_screen_2:
		case menu_screen_4:
		case menu_screen_5:
		case commentscreen:
			aIntent = menuIntent(pContext, pTravelItem);
			break;
		case menu_screen_ar:
			aIntent = menuIntent(pContext, pTravelItem);
			// The AR screen is the plain menu intent plus FLAG_LOCATIONENABLED set to true.
			aIntent.putExtra(BundleId.FLAG_LOCATIONENABLED, true);
			break;
		case detaillistscreen:
			aIntent = new Intent(pContext, TravelDetailListActivity.class);
			aIntent.putExtra(BundleId.TLC_TITLE, pTravelItem.getHeadline());
			aIntent.putExtra(BundleId.TLC_ITEM, pTravelItem);
			// Unlike menuIntent, this DisplayContext is not loaded here, so its content stays null
			// until loadContent is called.
			aIntent.putExtra(BundleId.TLC_CONTEXT, new DisplayContext(pTravelItem));
			break;
		case impressionscreen:
			aIntent = new Intent(pContext, ImpressionGalleryActivity.class);
			aIntent.putExtra(BundleId.TLC_ITEM, pTravelItem);
			break;
		case searchscreen:
			// This intent carries only the search action and no component.
			aIntent = new Intent(Intent.ACTION_SEARCH);
			break;
		default:
			break;
		}
		return aIntent;
	}

	private static Intent menuIntent(Context pContext, TravelItem pTravelItem) throws Exception {
		DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
		// Loading happens before the intent is built, so an IOException or JSONException aborts
		// handle with no intent. A content that exists nowhere gives a null content without any
		// exception.
		aDisplayContext.loadContent(pContext);
		Intent aIntent = new Intent(pContext, TravelMenuActivity.class);
		aIntent.putExtra(BundleId.TLC_TITLE, pTravelItem.getHeadline());
		aIntent.putExtra(BundleId.TLC_CONTEXT, aDisplayContext);
		return aIntent;
	}
}
