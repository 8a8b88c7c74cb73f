/*
 * Robolectric tests that drive the start grid into menu and detail screens of the destination
 * "tor_1001", checking which options-menu items a hostel screen shows and that saving a hostel
 * makes the grid reopen it. Each step clicks a grid button or list row, takes the intent the
 * shadow recorded and builds the next activity from it, so every screen is a real activity.
 * saveAndReopen holds the whole save flow and runs once per locale, because only the saved file
 * name differs.
 */
package com.torralia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.TextView;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelDetailListActivityTest {

	/**
	 * Built fresh before each test and only created, never resumed; it serves as the launcher
	 * whose buttons start the other screens.
	 */
	private StartActivityGrid mGrid;

	@Before
	public void setUp() {
		// Stored before the grid is built, so the content code is already set when the grid's
		// onCreate runs.
		TTG_App.saveProp(RuntimeEnvironment.getApplication(), TTG_App.PROP_CONTENTCODE, "tor_1001");
		mGrid = Robolectric.buildActivity(StartActivityGrid.class).create().get();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T start(Intent pIntent) throws Exception {
		// The class is looked up from the intent's component by name, and the cast is unchecked:
		// if the caller's T does not match that class, the ClassCastException surfaces at the
		// caller's assignment.
		return Robolectric.buildActivity((Class<T>) Class.forName(pIntent.getComponent().getClassName()), pIntent).setup().get();
	}

	// taps the grid's button, or the list's row
	private <T extends Activity> T open(Activity pA, int pId) throws Exception {
		// For a list, pId is a row position passed with no view and id 0; for any other activity
		// it is a view id to click.
		if (pA instanceof ListActivity)
			((ListActivity) pA).getListView().performItemClick(null, pId, 0);
		else
			pA.findViewById(pId).performClick();
		// getNextStartedActivity removes the recorded intent; if the tap started nothing it
		// returns null, and start fails on getComponent.
		return start(shadowOf(pA).getNextStartedActivity());
	}

	private TravelItem source(Activity pA) {
		// Reads the DisplayContext extra the screen was opened with and returns the item it was
		// opened from.
		return ((DisplayContext) pA.getIntent().getSerializableExtra(BundleId.TLC_CONTEXT)).getmSourceTravelItem();
	}

	@Test
	public void aHotelMenuShowsOnlyTheMap() throws Exception {
		TravelMenuActivity aHostels = open(mGrid, R.id.start2);
		// The child is opened first, from row 1 of the hostel list, and the list itself is checked
		// second; only the list keeps search, booking and nearby, and both keep the map.
		for (TravelMenuActivity aA : new TravelMenuActivity[] { open(aHostels, 1), aHostels }) {
			RoboMenu aMenu = new RoboMenu(aA);
			aA.onCreateOptionsMenu(aMenu);
			aA.onPrepareOptionsMenu(aMenu);
			boolean aAll = aA == aHostels;
			assertEquals(aAll, aMenu.findItem(R.id.action_bar_search).isVisible());
			assertEquals(aAll, aMenu.findItem(R.id.menu_buchen).isVisible());
			assertEquals(aAll, aMenu.findItem(R.id.menu_in_der_naehe).isVisible());
			assertTrue(aMenu.findItem(R.id.action_bar_map).isVisible());
		}
		// an intro without a type keeps the whole menu
		Files.write(new File(mGrid.getFilesDir(), "plain.tlc").toPath(), "{'intro': {'headline': 'Plain'}}".getBytes());
		// The content "plain" names the plain.tlc file written just above, and menu_screen_4 makes
		// DisplayController open a TravelMenuActivity for it.
		TravelItem aPlain = new TravelItem();
		aPlain.setScreentype("menu_screen_4");
		aPlain.setContent("plain");
		TravelMenuActivity aA = start(new DisplayController().handle(mGrid, aPlain));
		RoboMenu aMenu = new RoboMenu(aA);
		aA.onCreateOptionsMenu(aMenu);
		assertTrue(aMenu.findItem(R.id.menu_buchen).isVisible());
	}

	private void saveAndReopen(String pFile) throws Exception {
		// before any save: the hostel list
		assertEquals("106", source(open(mGrid, R.id.start3)).getCode());
		// Grid button start2, then row 1, then row 1 again, reaches one hostel's detail screen.
		TravelDetailListActivity aDetail = open(open(open(mGrid, R.id.start2), 1), 1);
		assertEquals("Hostel", ((TextView) aDetail.findViewById(R.id.contentdetailcat)).getText().toString());
		aDetail.findViewById(R.id.contentdetailimage).performClick();
		assertEquals("pic_hostel_harbour", shadowOf(aDetail).getNextStartedActivity().getStringExtra("slideshow"));
		// The add footer both shows the confirmation dialog and writes the hostel file into the
		// content-code folder.
		aDetail.findViewById(R.id.contentdetailfooterhoteladd).performClick();
		assertEquals(aDetail.getString(R.string.djh_save_my_jh), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(new File(aDetail.getFilesDir(), "tor_1001/" + pFile).exists());
		TravelMenuActivity aMine = open(mGrid, R.id.start3);
		// After the save, start3 opens a menu whose source content plus ".tlc" is exactly the
		// saved file name.
		assertEquals(pFile, source(aMine).getContent() + ".tlc");
		TravelContent aSaved = TravelContentRepository.readContent(aDetail, pFile);
		assertEquals("pic_hostel_harbour", aSaved.getIntroItem().getImage());
		assertEquals("hostel_harbour", source(open(aMine, 1)).getContent());
	}

	@Test
	public void aHostelIsSavedAndTheGridReopensIt() throws Exception {
		saveAndReopen("my_hostel_en.tlc");
	}

	@Test
	@Config(qualifiers = "de")
	public void inGermanTheHostelIsSavedUnderItsGermanName() throws Exception {
		// With the German qualifier the same flow saves to "my_hostel.tlc" instead of
		// "my_hostel_en.tlc".
		saveAndReopen("my_hostel.tlc");
	}
}
