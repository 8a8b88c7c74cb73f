/*
 * Shows search results. An ACTION_VIEW intent from a chosen suggestion opens that item and closes
 * this screen at once. A query intent is matched, ignoring case, against the headline, category
 * and description of every item in the searchable contents. Matches fill a
 * MenuScreenSearchAdapter, the title shows the query and the hit count, and a tapped result opens
 * through DisplayController with the search label as its title.
 */
package com.wellatix.android.guide.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet search: SearchActivity hands its intent over. The same search over the searchable
 * contents; a tapped result opens its item.
 */
public class SearchFragmentActivity extends SherlockListActivity {

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);
		Intent aIntent = getIntent();
		// a chosen suggestion opens its item directly
		if (Intent.ACTION_VIEW.equals(aIntent.getAction())) {
			launchDetail(SearchItems.getInstance().getSelection(aIntent.getDataString()));
			finish();
			return;
		}
		String aQuery = aIntent.getStringExtra(SearchManager.QUERY);
		setContentView(R.layout.main);
		MenuScreenSearchAdapter aAdapter = new MenuScreenSearchAdapter(this);
		// The query is lowercased once here, so contains only has to lowercase the item texts. A
		// missing query extra fails here with a NullPointerException.
		aAdapter.addItems(findMatches(aQuery.toLowerCase()));
		setListAdapter(aAdapter);

		findViewById(android.R.id.progress).setVisibility(View.GONE);
		TextView aProgressText = (TextView) findViewById(R.id.progresstext);
		// This text is set whether or not there are results, and tapping it opens the search
		// dialog again.
		aProgressText.setText(R.string.search_notfound);
		aProgressText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				onSearchRequested();
			}
		});
		// For example, the query "hafen" with three hits gives the search_results text for hafen
		// followed by " 3".
		setTitle(" " + getString(R.string.search_results, aQuery) + " " + aAdapter.getCount());
	}

	/**
	 * Items whose headline, category or description contains the query.
	 */
	private List<TravelItem> findMatches(String pQuery) {
		List<TravelItem> aMatches = new ArrayList<TravelItem>();
		for (String aName : SearchItems.getInstance().checkSearchable(getResources())) {
			try {
				TravelContent aTravelContent = TravelContentRepository.readContent(getApplicationContext(), aName + ".tlc", aName);
				// Names with no content, and reads that fail, are skipped, so one broken file does
				// not stop the rest of the search.
				if (aTravelContent == null)
					continue;
				for (TravelItem aTravelItem : aTravelContent.getTravelItems()) {
					if (contains(aTravelItem.getHeadline(), pQuery) || contains(aTravelItem.getCat(), pQuery) || contains(aTravelItem.getDescription(), pQuery))
						aMatches.add(aTravelItem);
				}
			} catch (Exception e) {
				Log.e("SearchFragmentActivity", "no content " + aName, e);
			}
		}
		return aMatches;
	}

	private boolean contains(String pSource, String pQuery) {
		// Null fields never match, and pQuery arrives already lowercase.
		return pSource != null && pSource.toLowerCase().contains(pQuery);
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId) {
		launchDetail((TravelItem) pListView.getItemAtPosition(pPosition));
	}

	private void launchDetail(TravelItem pTravelItem) {
		try {
			Intent aIntent = DisplayController.handle(this, pTravelItem);
			aIntent.putExtra("tlc.title", getString(R.string.search_label));
			startActivity(aIntent);
		} catch (Exception e) {
			Log.e("SearchFragmentActivity", "failed to open travel item", e);
		}
	}
}
