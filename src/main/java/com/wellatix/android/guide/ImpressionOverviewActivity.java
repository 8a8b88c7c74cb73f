package com.wellatix.android.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the picture lists of the gallery; nothing starts it as a screen.
 */
public class ImpressionOverviewActivity
{
	/**
	 * The items of the content named pName, or, when no such content exists, one image item per
	 * comma-separated image name, e.g. "hafen,markt".
	 */
	public static List<TravelItem> createImages(Context pContext, Resources pResources, String pName, String pPackageName)
	{
		TravelContent aContent = null;
		try {
			aContent = TravelContentRepository.readContent(pContext, pName + ".tlc", pName);
		} catch (Exception e) {
			Log.d("ImpressionOverview", "no content " + pName);
		}
		if (aContent != null)
			return aContent.getTravelItems();

		List<TravelItem> aItems = new ArrayList<TravelItem>();
		for (String aImage : pName.split(",")) {
			TravelItem aItem = new TravelItem();
			aItem.setImage(aImage.trim());
			aItems.add(aItem);
		}
		return aItems;
	}
}
