/*
 * Exercises StartActivityGrid through a subclass that counts search requests instead of showing
 * the search dialog. Each test gets a fresh grid, because JUnit makes a new instance per test
 * method and the controller is built in a field initializer. Buttons are looked up by the resource
 * name "start" plus their number. The unqualified TravelMenuActivity and TravelDetailListActivity
 * are this package's classes, so each assertion also shows whether the project or the library
 * routed the button.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.ImpressionGalleryActivity;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityGridTest {

	/** The grid, counting its search dialog requests. */
	public static class Grid extends StartActivityGrid {
		int mSearches;

		@Override
		public boolean onSearchRequested() {
			mSearches++;
			// Returning true reports the request as handled without showing anything.
			return true;
		}
	}

	private final ActivityController<Grid> mController = Robolectric.buildActivity(Grid.class).setup();
	private final Grid mGrid = mController.get();

	/** Stops the grid's update check, so it can't reach a later test's server. */
	@After
	public void tearDown() {
		mController.destroy();
	}

	private Intent tap(int pButton) {
		mGrid.findViewById(mGrid.getResources().getIdentifier("start" + pButton, "id", mGrid.getPackageName())).performClick();
		return shadowOf(mGrid).getNextStartedActivity();
	}

	private Intent assertOpens(int pButton, Class<?> pScreen, String pTitle) {
		Intent aIntent = tap(pButton);
		assertEquals(pScreen.getName(), aIntent.getComponent().getClassName());
		assertEquals(pTitle, aIntent.getStringExtra(BundleId.TLC_TITLE));
		return aIntent;
	}

	private static DisplayContext context(Intent pIntent) {
		return (DisplayContext) pIntent.getSerializableExtra(BundleId.TLC_CONTEXT);
	}

	@Test
	public void eachButtonOpensTheScreenItsScreentypeRoutesTo() {
		assertNotNull(assertOpens(7, TravelDetailListActivity.class, "About the city").getSerializableExtra(BundleId.TLC_ITEM));
		// Button 2 lands on this package's menu activity and button 1 on the library's; both carry
		// loaded content.
		assertNotNull(context(assertOpens(2, TravelMenuActivity.class, "Hostels")).getTravelContent());
		assertNotNull(context(assertOpens(1, com.wellatix.android.guide.TravelMenuActivity.class, "Sights")).getTravelContent());
		assertOpens(5, com.wellatix.android.guide.TravelMenuActivity.class, "Comments");
		// The impression screen gets the item but no title extra.
		assertOpens(6, ImpressionGalleryActivity.class, null);
	}

	@Test
	public void searchButtonOpensTheSearchDialog() {
		// The search button starts no activity and asks for the search dialog exactly once.
		assertNull(tap(8));
		assertEquals(1, mGrid.mSearches);
	}

	@Test
	public void arHintShowsOnceAndItsOkOpensTheScreen() {
		// The first AR tap starts nothing and shows the hint; its OK button then opens the screen
		// with location enabled.
		assertNull(tap(4));
		AlertDialog aHint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mGrid.getString(R.string.ar_info), shadowOf(aHint).getMessage().toString());
		aHint.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(mGrid).getNextStartedActivity().getBooleanExtra(BundleId.FLAG_LOCATIONENABLED, false));
		assertTrue(tap(4).getBooleanExtra(BundleId.FLAG_LOCATIONENABLED, false));
		// The second tap opens the screen directly, and the latest alert is still the first hint,
		// so no new hint was shown.
		assertSame(aHint, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buttonsWhoseLookupFailsOpenNothing() throws Exception {
		// broken.tlc holds "{", which parse rejects with JSONException.
		Files.write(new File(mGrid.getFilesDir(), "broken.tlc").toPath(), "{".getBytes());
		// an icon without an f_ variant, and content that doesn't read
		Files.write(new File(mGrid.getFilesDir(), "grid.tlc").toPath(),
				"{'items': [{'screentype': 'menu_screen_ar', 'content': 'broken', 'icon': 'city'}]}".getBytes());
		// The file is found as files/grid.tlc, because findFile falls back there when the
		// content-code folder lacks it.
		TravelItem aItem = TravelContentRepository.readContent(mGrid, "grid.tlc").getTravelItems().get(0);
		mGrid.initIconAndAction(1, aItem);
		mGrid.initIconAndActionSecondNavi(7, aItem);
		assertNotNull(((ImageView) mGrid.findViewById(R.id.start1).findViewById(R.id.start_icon)).getDrawable());
		assertNull(tap(1));
		// On this fresh grid the first tap shows the AR hint. Accepting it tries to read
		// broken.tlc, and because that read throws, nothing starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(mGrid).getNextStartedActivity());
		// The second tap skips the hint and still starts nothing; button 7 fails the same way.
		assertNull(tap(1));
		assertNull(tap(7));
	}

	@Test
	public void hintDialogImageOpensTheMarket() {
		// The latest dialog here is the one shown while the grid was set up; clicking its image
		// opens a market details URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.info_pop_image).performClick();
		assertTrue(shadowOf(mGrid).getNextStartedActivity().getDataString().startsWith("market://details?id="));
	}

	@Test
	public void backReturnsForceFinish() {
		mGrid.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(mGrid).getResultCode());
		// The extra is the string "true", not a boolean, so it is read with getStringExtra.
		assertEquals("true", shadowOf(mGrid).getResultIntent().getStringExtra("force_finish"));
		assertTrue(mGrid.isFinishing());
	}

	@Test
	public void submittedQueryStartsTheSearch() {
		// Calls the query listener method directly, as a submit from the search view would.
		mGrid.onQueryTextSubmit("beach");
		Intent aIntent = shadowOf(mGrid).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), aIntent.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEARCH, aIntent.getAction());
		assertEquals("beach", aIntent.getStringExtra(SearchManager.QUERY));
	}
}
