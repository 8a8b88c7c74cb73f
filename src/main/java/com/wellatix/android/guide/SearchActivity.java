/*
 * Searches the text of several travel content files for a query and lists the matching items; on
 * tablets the intent is forwarded to SearchFragmentActivity. A VIEW intent opens one selected item
 * directly, and a SEARCH intent runs a search. The search runs on a worker thread, scanning one
 * resource at a time and posting its matches to the list on the UI thread. mSearchThread marks the
 * current search: a worker that no longer matches it, or is interrupted, stops before posting
 * more. The title shows the result count with "..." until the search ends.
 */
package com.wellatix.android.guide;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.menuadapter.MenuScreenSearchAdapter;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SherlockListActivity implements AdapterView.OnItemClickListener {

	private static final int MENU_SEARCH = 1;
	private MenuScreenSearchAdapter mSearchResultsAdapter;
	private ProgressBar mSearchProgressBar;
	private TextView mSearchProgressText;
	protected String mQuery;
	protected String mHeaderTemplate;
	/**
	 * Volatile because the worker reads it to tell whether it is still the current search, while
	 * the UI thread replaces or clears it.
	 */
	private volatile Thread mSearchThread;

	@Override
	public void onCreate(Bundle pIcicle) {
		super.onCreate(pIcicle);

		// fuer Tablet Darstellung
		if (TabletHelper.isTablet(getApplicationContext())) {
			Intent intent = getIntent();
			intent.setClass(getApplicationContext(), SearchFragmentActivity.class);
			startActivity(intent);
			finish();
			return;
		} else {
			Log.d("im searchactivity", "searchactivity ja");
			// Window features must be requested before search sets the content view.
			requestWindowFeature(Window.FEATURE_PROGRESS);
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			init(getIntent());
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
	}

	@Override protected void onNewIntent(Intent pIntent) {
		super.onNewIntent(pIntent);
		mQuery = null;
		mHeaderTemplate = null;
		mSearchResultsAdapter = null;
		// Clearing the thread makes a running search see it is no longer current and stop at its
		// next check.
		mSearchThread = null;
		mSearchProgressBar = null;
		mSearchProgressText = null;
		init(pIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only interrupts; the worker notices it after finishing the resource it is reading.
		cancelSearch();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		pMenu.add(0, MENU_SEARCH, 0, R.string.search_menu).setIcon(android.R.drawable.ic_search_category_default).setAlphabeticShortcut('s');
		return super.onCreateOptionsMenu(pMenu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean aResult;
		switch (pItem.getItemId()) {
		case MENU_SEARCH:
			onSearchRequested();
			aResult = true;
			break;
		default:
			// Home closes the screen and is still passed on to the superclass.
			if (pItem.getItemId() == android.R.id.home) {
				finish();
			}
			aResult = super.onOptionsItemSelected(pItem);
			break;
		}
		return aResult;
	}

	void init(Intent pIntent) {
		setTitle(R.string.search_label);
		// Any other action does nothing: no layout is set and no search runs.
		if (Intent.ACTION_VIEW.equals(pIntent.getAction())) {
			view(pIntent);
		} else if (Intent.ACTION_SEARCH.equals(pIntent.getAction())) {
			search(pIntent);
		}
	}

	void view(Intent pIntent) {
		// The data string is the key into SearchItems for the chosen item; the activity closes
		// right after opening it.
		String aSelection = pIntent.getDataString();
		TravelItem aTravelItem = SearchItems.getInstance().getSelection(aSelection);
		launchDetail(aTravelItem);
		finish();
	}

	void search(Intent pIntent) {
		mQuery = pIntent.getStringExtra(SearchManager.QUERY);
		mHeaderTemplate = getString(R.string.search_results, mQuery);
		setContentView(R.layout.main);
		initList();
		initProgress();
		updateHeader(false);
		executeSearch();
	}

	/**
	 * Fills the footer stub with the search label and the home handling from FooterHelper.
	 */
	void initFooter() {
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		View aView = aViewStub.inflate();
		TextView aTextView = (TextView) aView.findViewById(R.id.footer_text);
		aTextView.setText(R.string.search_label);
		FooterHelper.adaptHome(this, aView);
	}

	void initList() {
		mSearchResultsAdapter = new MenuScreenSearchAdapter(this);
		ListView aListView = getListView();
		aListView.setAdapter(mSearchResultsAdapter);
		aListView.setOnItemClickListener(this);
		aListView.setFastScrollEnabled(true);
	}

	void initProgress() {
		mSearchProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mSearchProgressText = (TextView) findViewById(R.id.progresstext);
		// Holds the in-progress text and later the not-found message.
		mSearchProgressText.setText(R.string.p_data_search);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports a screen view named after the current title.
		if (getTitle() != null) {
			EasyTracker.getInstance().setContext(getApplicationContext());
			EasyTracker.getTracker().sendView(getTitle().toString());
		}

	}

	protected void executeSearch() {
		Log.d("im searchactivity", "searchactivity executeSearch");
		setProgressBarVisibility(true);
		setProgressBarIndeterminateVisibility(true);
		// The new thread is stored before it starts, so its own identity check passes and any
		// older search fails its check.
		mSearchThread = new Thread(new Runnable() {

			@Override
			public void run() {
				findMatches(getResources(), mQuery);
				// a search replaced by a new one leaves the new one's views alone
				if (mSearchThread != Thread.currentThread())
					return;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With no results the spinner goes away and the text becomes a tappable
						// not-found message that opens search again.
						if (mSearchResultsAdapter.getCount() == 0) {
							mSearchProgressBar.setVisibility(View.GONE);
							mSearchProgressText.setPadding(10, 10, 10, 10);
							mSearchProgressText.setBackgroundResource(R.drawable.view_item_bg);
							mSearchProgressText.setText(R.string.search_notfound);
							mSearchProgressText.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View pV) {
									Log.d("im searchactivity", "searchactivity onSearchRequested");
									onSearchRequested();

								}
							});
						}
						// The final header omits the trailing "...".
						updateHeader(true);
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);

					}
				});
			}
		}, "Searching");
		mSearchThread.start();
	}

	@Override
	public void onItemClick(AdapterView<?> pAdapterView, View pV, int pPosition, long pId) {
		TravelItem aTravelItem = (TravelItem) pAdapterView.getItemAtPosition(pPosition);
		launchDetail(aTravelItem);
	}

	private void launchDetail(TravelItem pTravelItem) {

		Intent aIntent = null;
		try {
			// Any failure building the intent leaves it null, so nothing opens.
			aIntent = DisplayController.handle(this, pTravelItem);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// an item that can't be shown opens nothing
		if (aIntent == null)
			return;
		aIntent.putExtra("tlc.title", getString(R.string.search_label));
		// If starting fails, retries with the class's simple name under this app's package, e.g.
		// "a.b.Detail" gives ".Detail" appended to the package name, then under a sibling "ttg"
		// package, so "x.y.app" becomes "x.y.ttg.Detail".
		try {
			startActivity(aIntent);
		} catch (Exception e) {
			try {
				String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
				aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
				startActivity(aIntent);
			} catch (Exception ee) {
				try {
					String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
					aIntent.setClassName(getPackageName(), getPackageName().substring(0, getPackageName().lastIndexOf('.') + 1) + "ttg" + classNameforIntent);
					startActivity(aIntent);
				} catch (Exception eee) {
					Log.e(getClass().getName(), "failed", eee);
				}
			}
		}

	}

	private void findMatches(Resources pResources, String pQuery) {
		// The query is lowercased once; doesMatch lowercases each field with the default locale.
		pQuery = pQuery.toLowerCase();
		try {
			String[] aSearchableResource = SearchItems.getInstance().checkSearchable(pResources);
			final int aSearchResourceSize = aSearchableResource.length;
			// The bar's maximum is the number of resources, advanced by one per resource.
			mSearchProgressBar.setMax(aSearchResourceSize);

			for (int i = 0; i < aSearchableResource.length; i++) {
				String aResourceName = aSearchableResource[i];
				List<TravelItem> aMatchingItems = new ArrayList<TravelItem>();
				Log.d("Search", "GTTG Search" + aResourceName);
				TravelContent aTravelContent = null;
				try {
					// Each resource name is read as "<name>.tlc"; a failure is logged and that
					// resource contributes nothing.
					aTravelContent = TravelContentRepository.readContent(this.getApplicationContext(), aResourceName + ".tlc", aResourceName);
				} catch (Exception ex) {
					Log.e("Wellatix", "keine Resource", ex);
				}
				if (aTravelContent != null && aTravelContent.getTravelItems() != null) {
					List<TravelItem> aTravelItems = aTravelContent.getTravelItems();
					for (TravelItem aTravelItem : aTravelItems) {
						// An item matches when its headline, category or description contains the
						// query.
						boolean aMatch = doesMatch(aTravelItem.getHeadline(), pQuery);
						aMatch |= doesMatch(aTravelItem.getCat(), pQuery);
						aMatch |= doesMatch(aTravelItem.getDescription(), pQuery);
						if (aMatch) {
							aMatchingItems.add(aTravelItem);
						}
					}
				}
				// Checked after each resource and before posting, so a superseded or interrupted
				// search adds no further items.
				if (mSearchThread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
					return;
				}
				if (!aMatchingItems.isEmpty()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSearchResultsAdapter.addItems(aMatchingItems);
							updateHeader(false);
						}

					});
				}
				// Divides before multiplying, e.g. 10000 / 3 = 3333, times 2 gives 6666; an empty
				// resource list skips the loop, so the division never sees zero.
				setProgress((Window.PROGRESS_END / aSearchResourceSize) * (i));
				mSearchProgressBar.setProgress(i);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "failed to search in resources", ex);
		}

	}

	private boolean doesMatch(String pSource, String pQuery) {
		// A null field never matches; an empty query matches every non-null field, since indexOf
		// of "" is 0.
		return (pSource == null) ? false : pSource.toLowerCase().indexOf(pQuery) != -1;
	}

	private void cancelSearch() {
		if (mSearchThread != null && mSearchThread.isAlive()) {
			Log.e("thread working", "destroy activity");
			mSearchThread.interrupt();
		}
	}

	protected void updateHeader(boolean pFinished) {
		// Builds a title such as " <template> 12...", with the leading space and the current
		// adapter count.
		StringBuilder aBuilder = new StringBuilder(" " + mHeaderTemplate);
		aBuilder.append(" ").append(mSearchResultsAdapter.getCount());
		if (!pFinished) {
			aBuilder.append("...");
		}
		setTitle(aBuilder);
	}

}
