package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.location.Location;
import android.widget.ArrayAdapter;

import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Base of the menu adapters; once a location is set, rows show their item's distance.
 */
public abstract class AbstractLocationAwareAdapter extends ArrayAdapter<TravelItem> {

	protected boolean mShowDistance = false;
	protected boolean highlightFirstItem = false;

	public AbstractLocationAwareAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects) {
		super(pContext, pTextViewResourceId, pObjects);
	}

	/**
	 * Sets the distance of every item with latitude and longitude and turns the distances on.
	 */
	public void setLocation(Location pLocation) {
		float[] aResult = new float[1];
		for (int i = 0; i < getCount(); i++) {
			TravelItem aTravelItem = getItem(i);
			if (aTravelItem.getLatitude() != null && aTravelItem.getLongitude() != null) {
				Location.distanceBetween(pLocation.getLatitude(), pLocation.getLongitude(), aTravelItem.getLatitude(), aTravelItem.getLongitude(), aResult);
				aTravelItem.setDistance(aResult[0]);
			}
		}
		mShowDistance = true;
		notifyDataSetChanged();
	}
}
