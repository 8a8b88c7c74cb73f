/*
 * Lists TravelItem search results in rows of the menu_screen_2 layout, one row per item showing
 * its headline and category. The adapter starts empty; callers append with addItems, and getView
 * fills each row from getItem at that position.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: headline and category per row.
 */
public class MenuScreenSearchAdapter extends ArrayAdapter<TravelItem> {

	public MenuScreenSearchAdapter(Context pContext) {
		super(pContext, R.layout.menu_screen_2, new ArrayList<TravelItem>());
	}

	public void addItems(List<TravelItem> pTravelItems) {
		addAll(pTravelItems);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		if (pConvertView == null) {
			// A recycled row is reused as is, but both texts are set on every call, so a reused
			// row never keeps the previous item's headline or category.
			pConvertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_screen_2, pParent, false);
		}
		TravelItem aTravelItem = getItem(pPosition);
		((TextView) pConvertView.findViewById(R.id.menu_screen_2_header)).setText(aTravelItem.getHeadline());
		((TextView) pConvertView.findViewById(R.id.menu_screen_2_cat)).setText(aTravelItem.getCat());
		return pConvertView;
	}
}
