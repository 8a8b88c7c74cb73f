/*
 * Queries the search-suggestion provider through the application's ContentResolver, checking the
 * column names, which headlines match a term, the row count with no term and the MIME types of the
 * suggest and shortcut paths. The second test checks that a selection, a selection argument, a
 * sort order, or a path the provider does not serve each makes the query throw
 * IllegalArgumentException.
 */
package com.torralia.app.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchItemsProviderTest {

	/**
	 * The search term goes after the trailing slash; the bare prefix queries with an empty term.
	 */
	private static final String SUGGEST = "content://wellatix.travelitems.djh/search_suggest_query/";
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void suggestsTheHeadlinesStartingWithTheTermInAnyCase() {
		Cursor aCursor = mResolver.query(Uri.parse(SUGGEST + "HAR"), null, null, null, null);
		assertArrayEquals(new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA }, aCursor.getColumnNames());
		StringBuilder aRows = new StringBuilder();
		while (aCursor.moveToNext()) {
			// Each row is flattened as id, text 1, "/", text 2, "/", intent data, ";", so
			// "0Harbour Hostel/Hostel/Harbour Hostel;" is id 0, a headline, its category, and the
			// headline again as intent data.
			aRows.append(aCursor.getLong(0)).append(aCursor.getString(1)).append('/').append(aCursor.getString(2))
					.append('/').append(aCursor.getString(3)).append(';');
		}
		assertEquals("0Harbour Hostel/Hostel/Harbour Hostel;1Harbour Promenade/Walk/Harbour Promenade;"
				+ "2Harbour walk/1 hour/Harbour walk;", aRows.toString());
		aCursor.close();
		// With no term every indexed headline is returned: 15 rows.
		assertEquals(15, mResolver.query(Uri.parse(SUGGEST), null, null, null, null).getCount());
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, mResolver.getType(Uri.parse(SUGGEST + "har")));
		assertEquals(SearchManager.SHORTCUT_MIME_TYPE,
				mResolver.getType(Uri.parse("content://wellatix.travelitems.djh/search_suggest_shortcut/1")));
	}

	@Test
	public void selectionSelectionArgsSortOrderAndUnknownPathsThrow() {
		// Each case is URI, selection, one selection argument, sort order; only one of them
		// deviates per case, and the last is a path outside search_suggest_query.
		String[][] aCases = { { SUGGEST + "har", "headline = ?", null, null }, { SUGGEST + "har", null, "x", null },
				{ SUGGEST + "har", null, null, "headline" }, { "content://wellatix.travelitems.djh/items", null, null, null } };
		for (String[] aCase : aCases) {
			try {
				mResolver.query(Uri.parse(aCase[0]), null, aCase[1], aCase[2] == null ? null : new String[] { aCase[2] }, aCase[3]);
				// fail throws AssertionError, which the catch below does not take, so a query that
				// returns normally fails the test.
				fail(aCase[0] + " " + aCase[1] + " " + aCase[2] + " " + aCase[3]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}
}
