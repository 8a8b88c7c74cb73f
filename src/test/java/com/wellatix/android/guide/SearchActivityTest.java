/*
 * Tests text search on a phone, where the search runs on a thread of its own, choosing a
 * suggestion, replacing a running search with a new intent, and the tablet's switch to
 * SearchFragmentActivity. A phone test holds the SearchItems class lock while the activity is set
 * up, so the search thread cannot finish and the running title ending in "..." can be checked; it
 * then polls until that suffix is gone. A tap on a result must start an item screen titled with
 * search_label.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.torralia.app.provider.SearchItemsProvider;
import com.wellatix.android.guide.fragments.SearchFragmentActivity;
import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	private static Intent search(String pQuery) {
		// An ACTION_SEARCH intent with the query in SearchManager.QUERY, as the platform's search
		// dialog sends it.
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, pQuery);
	}

	private static SearchActivity searched(String pQuery) throws Exception {
		SearchActivity aSearch;
		// the search thread waits for this lock (SearchItems.getInstance) until the screen is up
		synchronized (SearchItems.class) {
			aSearch = Robolectric.buildActivity(SearchActivity.class, search(pQuery)).setup().get();
			// While the lock is held the title reads " Results for \"<query>\": 0..." and the same
			// string is the tracker's last view.
			assertEquals(" Results for \"" + pQuery + "\": 0...", aSearch.getTitle().toString());
			assertEquals(aSearch.getTitle().toString(), EasyTracker.getTracker().getLastView());
		}
		// Waits up to 500 × 10 ms = 5 s for the "..." to go, idling the main looper so results
		// posted from the search thread are shown.
		for (int i = 0; i < 500 && aSearch.getTitle().toString().endsWith("..."); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return aSearch;
	}

	// taps the row and returns the headline of the item opened with the title search_label
	private static String tap(Activity pActivity, ListView pList, int pRow) {
		// The started intent's "tlc.title" must be search_label and its "tlc.travelitem" the row's
		// item.
		shadowOf(pList).performItemClick(pRow);
		Intent aIntent = shadowOf(pActivity).getNextStartedActivity();
		assertEquals(pActivity.getString(R.string.search_label), aIntent.getStringExtra("tlc.title"));
		return ((TravelItem) aIntent.getSerializableExtra("tlc.travelitem")).getHeadline();
	}

	@Test
	public void aWordInSeveralContentsListsEveryMatchAndTheCount() throws Exception {
		SearchActivity aSearch = searched("HARBOUR");
		// The query is in capitals and still finds 6 results, so matching ignores case.
		assertEquals(" Results for \"HARBOUR\": 6", aSearch.getTitle().toString());
		assertFalse(aSearch.findViewById(R.id.progresstext).isShown());
		ListView aList = aSearch.getListView();
		// populateItems lays out the list's children, without which getChildAt returns null.
		shadowOf(aList).populateItems();
		TextView aHeadline = (TextView) aList.getChildAt(1).findViewById(R.id.menu_screen_2_header);
		TextView aCat = (TextView) aList.getChildAt(1).findViewById(R.id.menu_screen_2_cat);
		assertEquals("Harbour Hostel Hostel", aHeadline.getText() + " " + aCat.getText());
		assertEquals("Cathedral", tap(aSearch, aList, 0));
	}

	@Test
	public void noResultOffersTheSearchDialogAgain() throws Exception {
		SearchActivity aSearch = searched("zeppelin");
		assertEquals(" Results for \"zeppelin\": 0", aSearch.getTitle().toString());
		TextView aText = (TextView) aSearch.findViewById(R.id.progresstext);
		// With no result the progress text stays shown with search_notfound, and tapping it opens
		// the search dialog again.
		assertTrue(aText.isShown());
		assertEquals(aSearch.getString(R.string.search_notfound), aText.getText().toString());
		assertSearchDialogOnTap(aSearch, aText);
	}

	private static void assertSearchDialogOnTap(Activity pActivity, TextView pText) {
		pText.performClick();
		// Reads the private field mSearchManager, then its mSearchDialog, which is only set once
		// the dialog has been shown.
		Object aManager = ReflectionHelpers.getField(pActivity, "mSearchManager");
		assertNotNull(ReflectionHelpers.getField(aManager, "mSearchDialog"));
	}

	@Test
	public void aChosenSuggestionOpensItsItem() {
		// the platform creates the provider, and so the index, when the app's process starts
		Robolectric.setupContentProvider(SearchItemsProvider.class);
		// The suggestion's intent data is its headline text, here "Town Beach", parsed as a Uri.
		Intent aView = new Intent(Intent.ACTION_VIEW, Uri.parse("Town Beach"));
		SearchActivity aSearch = Robolectric.buildActivity(SearchActivity.class, aView).setup().get();
		Intent aIntent = shadowOf(aSearch).getNextStartedActivity();
		assertEquals("Town Beach", ((TravelItem) aIntent.getSerializableExtra("tlc.travelitem")).getHeadline());
		// The activity only forwards a chosen suggestion, so it finishes after starting the item.
		assertTrue(aSearch.isFinishing());
		// a suggestion no longer in the index opens nothing
		aView.setData(Uri.parse("Atlantis"));
		// "Atlantis" is not in the index, so nothing is started.
		aSearch = Robolectric.buildActivity(SearchActivity.class, aView).setup().get();
		assertNull(shadowOf(aSearch).getNextStartedActivity());
	}

	@Test
	public void aNewSearchDropsTheRunningOne() throws Exception {
		ActivityController<SearchActivity> aController;
		synchronized (SearchItems.class) {
			// Both intents arrive while the lock is held, so the "harbour" search cannot finish
			// before "zeppelin" replaces it.
			aController = Robolectric.buildActivity(SearchActivity.class, search("harbour")).setup();
			aController.newIntent(search("zeppelin"));
		}
		SearchActivity aSearch = aController.get();
		// until the new search ends, and a little longer for the old one
		for (int i = 0; i < 500 && aSearch.getTitle().toString().endsWith("..."); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The extra 200 ms gives a late result of the dropped search time to arrive, so the check
		// below shows it does not overwrite the title.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" Results for \"zeppelin\": 0", aSearch.getTitle().toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletShowsTheSameResultsInTheFragmentSearch() {
		// On "large" only create is needed: the activity forwards the search to
		// SearchFragmentActivity, passing the query on in the intent.
		SearchActivity aSearch = Robolectric.buildActivity(SearchActivity.class, search("harbour")).create().get();
		Intent aIntent = shadowOf(aSearch).getNextStartedActivity();
		assertEquals(SearchFragmentActivity.class.getName(), aIntent.getComponent().getClassName());
		SearchFragmentActivity aTablet = Robolectric.buildActivity(SearchFragmentActivity.class, aIntent).setup().get();
		// The fragment screen shows the final count right after setup, with no polling.
		assertEquals(" Results for \"harbour\": 6", aTablet.getTitle().toString());
		assertFalse(aTablet.findViewById(R.id.progresstext).isShown());
		assertEquals("Cathedral", tap(aTablet, aTablet.getListView(), 0));

		// Started directly with the search intent, the fragment screen also handles the no-result
		// case itself.
		aTablet = Robolectric.buildActivity(SearchFragmentActivity.class, search("zeppelin")).setup().get();
		TextView aText = (TextView) aTablet.findViewById(R.id.progresstext);
		assertTrue(aText.isShown());
		assertSearchDialogOnTap(aTablet, aText);
	}
}
