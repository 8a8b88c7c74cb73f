/*
 * Holds one parsed content file: an optional intro item and the ordered item list, with linear
 * lookups by code or content code. getTravelItems returns the live list, which the repository
 * fills while parsing.
 */
package com.wellatix.android.guide.tlc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one .tlc file: its intro item and its items.
 */
public class TravelContent implements Serializable {

	private TravelItem mIntroItem;
	private final List<TravelItem> mTravelItems = new ArrayList<TravelItem>();

	public TravelItem getIntroItem() {
		return mIntroItem;
	}

	public void setIntroItem(TravelItem pIntroItem) {
		mIntroItem = pIntroItem;
	}

	public List<TravelItem> getTravelItems() {
		return mTravelItems;
	}

	public TravelItem getTravelItemFromCode(String pCode) {
		// Returns the first match. Items with a null code never match, and a null pCode throws.
		for (TravelItem aItem : mTravelItems) {
			if (pCode.equals(aItem.getCode()))
				return aItem;
		}
		return null;
	}

	public TravelItem getTravelItemFromContentCode(String pContentCode) {
		for (TravelItem aItem : mTravelItems) {
			if (pContentCode.equals(aItem.getContentcode()))
				return aItem;
		}
		return null;
	}

	/**
	 * Replaces the item with the same content code.
	 */
	public void setTravelItemByContentCode(TravelItem pTravelItem) {
		// Every item with an equal content code is replaced, not just the first; when nothing
		// matches, nothing is added. pTravelItem needs a non-null content code.
		for (int i = 0; i < mTravelItems.size(); i++) {
			if (pTravelItem.getContentcode().equals(mTravelItems.get(i).getContentcode()))
				mTravelItems.set(i, pTravelItem);
		}
	}
}
