package com.wellatix.android.guide.tlc;

import android.content.Context;

import org.json.JSONException;

import java.io.IOException;
import java.io.Serializable;

/**
 * The item a screen was opened for, and the content that item names once loaded.
 */
public class DisplayContext implements Serializable {

	private final TravelItem mSourceTravelItem;
	private TravelContent mTravelContent;

	public DisplayContext(TravelItem pSourceTravelItem) {
		mSourceTravelItem = pSourceTravelItem;
	}

	public TravelItem getmSourceTravelItem() {
		return mSourceTravelItem;
	}

	public TravelContent getTravelContent() {
		return mTravelContent;
	}

	/**
	 * Reads "<content>.tlc" of the source item, as TravelContentRepository finds it.
	 */
	public void loadContent(Context pContext) throws IOException, JSONException {
		mTravelContent = TravelContentRepository.readContent(pContext, mSourceTravelItem.getContent() + ".tlc");
	}
}
