package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * The action bar's shared actions: search, booking, nearby and map.
 */
public class MenuActionsHelper {

	/**
	 * @return true when the item was handled here
	 */
	public static boolean onSelect(Activity pActivity, MenuItem pItem) {
		int aId = pItem.getItemId();
		if (aId == R.id.action_bar_search) {
			pActivity.onSearchRequested();
		} else if (aId == R.id.menu_buchen) {
			pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pActivity.getString(R.string.booking_url))));
		} else if (aId == R.id.menu_in_der_naehe) {
			// the same screen again, now with distances
			Intent aIntent = new Intent(pActivity.getIntent());
			aIntent.putExtra(BundleId.FLAG_LOCATIONENABLED, true);
			pActivity.startActivity(aIntent);
		} else if (aId == R.id.action_bar_map) {
			showMap(pActivity);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Shows the intro item of the screen's content, e.g. "geo:52.5,13.4?q=52.5,13.4(Berlin)"; an
	 * intro without coordinates is searched by its headline ("geo:0,0?q=Berlin").
	 */
	private static void showMap(Activity pActivity) {
		try {
			DisplayContext aDisplayContext = (DisplayContext) pActivity.getIntent().getSerializableExtra(BundleId.TLC_CONTEXT);
			if (aDisplayContext.getTravelContent() == null) {
				aDisplayContext.loadContent(pActivity);
			}
			TravelItem aIntroItem = aDisplayContext.getTravelContent().getIntroItem();
			String aHeadline = Uri.encode(aIntroItem.getHeadline());
			String aLatLon = aIntroItem.getLatitude() + "," + aIntroItem.getLongitude();
			Uri aUri = Uri.parse(aIntroItem.getLatitude() == null ? "geo:0,0?q=" + aHeadline : "geo:" + aLatLon + "?q=" + aLatLon + "(" + aHeadline + ")");
			pActivity.startActivity(new Intent(Intent.ACTION_VIEW, aUri));
		} catch (Exception e) {
			Log.e("MenuActionsHelper", "failed to show the map", e);
		}
	}
}
