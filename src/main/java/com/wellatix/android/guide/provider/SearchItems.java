/*
 * Keeps one shared list of TravelItems, gathered from every content named in the
 * searchable_contents array, for prefix and exact headline lookups. ensureLoaded has to run first,
 * because until then both lookups search an empty list. The loader and both lookups share the
 * instance lock, so a lookup never sees a list that is still being filled.
 */
package com.wellatix.android.guide.provider;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of the searchable contents, loaded once, for the search suggestions.
 */
public class SearchItems {

	private static SearchItems sInstance;
	private final List<TravelItem> mTravelItems = new ArrayList<TravelItem>();
	private boolean mLoaded = false;

	public static synchronized SearchItems getInstance() {
		if (sInstance == null) {
			sInstance = new SearchItems();
		}
		return sInstance;
	}

	/**
	 * The names of the searchable contents.
	 */
	public String[] checkSearchable(Resources pResources) {
		return pResources.getStringArray(R.array.searchable_contents);
	}

	public synchronized void ensureLoaded(Resources pResources, String pPackageName, Context pContext) {
		if (mLoaded) {
			return;
		}
		for (String aName : checkSearchable(pResources)) {
			try {
				// Each name is read as "<name>.tlc" from the files folders first, then from the
				// raw resource of that same name. A null result, when neither exists, adds
				// nothing.
				TravelContent aTravelContent = TravelContentRepository.readContent(pContext, aName + ".tlc", aName);
				if (aTravelContent != null) {
					mTravelItems.addAll(aTravelContent.getTravelItems());
				}
			} catch (Exception e) {
				// A content that fails to read is logged and skipped, so the remaining names still
				// load.
				Log.e("SearchItems", "failed to load " + aName, e);
			}
		}
		// The flag is set even after failures, so a name that failed is not retried on later
		// calls.
		mLoaded = true;
	}

	/**
	 * The items whose headline starts with pQuery, in any case.
	 */
	public synchronized List<TravelItem> getLeadingMatches(String pQuery) {
		// An empty query matches every item that has a headline. The query "be" matches both
		// "Beach bars" and "beer garden".
		String aQuery = pQuery.toLowerCase();
		List<TravelItem> aMatches = new ArrayList<TravelItem>();
		for (TravelItem aTravelItem : mTravelItems) {
			if (aTravelItem.getHeadline() != null && aTravelItem.getHeadline().toLowerCase().startsWith(aQuery)) {
				aMatches.add(aTravelItem);
			}
		}
		return aMatches;
	}

	/**
	 * The item with that headline, null when there is none.
	 */
	public synchronized TravelItem getSelection(String pHeadline) {
		for (TravelItem aTravelItem : mTravelItems) {
			// The match is exact and case-sensitive; when two headlines are equal, the first item
			// in load order wins.
			if (pHeadline.equals(aTravelItem.getHeadline())) {
				return aTravelItem;
			}
		}
		return null;
	}
}
