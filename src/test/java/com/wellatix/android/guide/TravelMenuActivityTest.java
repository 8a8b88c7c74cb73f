/*
 * Opens TravelMenuActivity under Robolectric with the intent that DisplayController.handle builds
 * from a TravelItem. It then checks what the list rows, the intro header, the action bar items and
 * the around-me distances show. Every screen is opened through open, and row views are read back
 * through text, which builds each row from the list's adapter. Some tests first write .tlc files,
 * an image or a content code into the app's files folder. The other content names used here
 * resolve without any setup.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TravelMenuActivityTest {

	/**
	 * The screen type picks the screen and the content names the .tlc content, and the headline is
	 * set to that same name; the first test expects it back as the title.
	 */
	private TravelMenuActivity open(String pType, String pContent) throws Exception {
		TravelItem aItem = new TravelItem();
		aItem.setScreentype(pType);
		aItem.setContent(pContent);
		aItem.setHeadline(pContent);
		// The static subController is reset before every handle call, so each open starts from the
		// same value whatever earlier opens or tests left in it.
		DisplayController.subController = null;
		Intent aIntent = DisplayController.handle(RuntimeEnvironment.getApplication(), aItem);
		return Robolectric.buildActivity(TravelMenuActivity.class, aIntent).setup().visible().get();
	}

	// the text of view pId in the list's row pRow (row 0: the header)
	private String text(TravelMenuActivity pA, int pRow, int pId) {
		ListView aList = pA.getListView();
		// A null convert view makes the adapter inflate a new row on each call, so nothing is
		// recycled between reads.
		TextView aText = (TextView) aList.getAdapter().getView(pRow, null, aList).findViewById(pId);
		// A hidden view reads as null rather than as its text, which lets a test assert that a
		// field is not shown, as the last around-me check does.
		return aText.getVisibility() == View.VISIBLE ? aText.getText().toString() : null;
	}

	@Test
	public void rowsUseTheAdapterOfTheScreenTypeAndOpenTheirItem() throws Exception {
		TravelMenuActivity aA = open("menu_screen_2", "sights");
		assertEquals("sights", aA.getTitle());
		// Each screen type must bind its own row layout: an adapter of the wrong type gives a row
		// without these ids, and text then fails with a NullPointerException.
		assertEquals("Old Town Hall", text(aA, 1, R.id.menu_screen_2_header));
		assertEquals("Architecture", text(aA, 1, R.id.menu_screen_2_cat));
		assertEquals("Harbour Hostel", text(open("menu_screen_4", "hostels"), 1, R.id.menu_screen_4_text));
		assertEquals("Fish House", text(open("menu_screen_5", "restaurants"), 1, R.id.menu_screen_5_header));
		assertEquals("Lovely harbour", text(open("commentscreen", "comments"), 1, R.id.comment_headline));
		// Position 1 is the first item below the header; its click must start
		// TravelDetailListActivity with that row's TravelItem as a serializable extra.
		aA.getListView().performItemClick(null, 1, 0);
		Intent aNext = shadowOf(aA).getNextStartedActivity();
		assertEquals(TravelDetailListActivity.class.getName(), aNext.getComponent().getClassName());
		assertEquals("Old Town Hall", ((TravelItem) aNext.getSerializableExtra(BundleId.TLC_ITEM)).getHeadline());
	}

	@Test
	public void theHeaderExpandsAndShowsWhatTheIntroHas() throws Exception {
		View aHeader = header("sights");
		TextView aText = (TextView) aHeader.findViewById(R.id.contentmaintext);
		ImageView aImage = (ImageView) aHeader.findViewById(R.id.contentmainimage);
		assertEquals(View.VISIBLE, aImage.getVisibility());
		// The intro text starts collapsed at 3 lines; a click on it expands it to 100, and the
		// expand control collapses it again.
		assertEquals(3, aText.getMaxLines());
		aText.performClick();
		assertEquals(100, aText.getMaxLines());
		aHeader.findViewById(R.id.contentmainexpand).performClick();
		assertEquals(3, aText.getMaxLines());
		// Two clicks on the image toggle its max height; the height after the first click must be
		// the smaller one and above zero.
		aImage.performClick();
		int aMin = aImage.getMaxHeight();
		aImage.performClick();
		assertTrue(aMin < aImage.getMaxHeight() && aMin > 0);
		// an intro with the image alone, one with the text alone, none
		Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain.tlc").toPath(),
				"{\"intro\": {\"image\": \"city\"}}".getBytes());
		// The plain intro has an image but no text or headline, so the header part must be gone
		// while the image stays visible.
		aHeader = header("plain");
		assertEquals(View.GONE, aHeader.findViewById(R.id.contentmainheader).getVisibility());
		assertEquals(View.VISIBLE, aHeader.findViewById(R.id.contentmainimage).getVisibility());
		assertEquals(View.GONE, header("restaurants").findViewById(R.id.contentmainimage).getVisibility());
		assertEquals(0, open("menu_screen_4", "images").getListView().getHeaderViewsCount());
	}

	private View header(String pContent) throws Exception {
		// Position 0 of the adapter is the header view when the list has one; it is built here
		// with a null parent and used detached from the list.
		return open("menu_screen_4", pContent).getListView().getAdapter().getView(0, null, null);
	}

	@Test
	public void theActionBarSearchesBooksShowsNearbyAndTheMap() throws Exception {
		TravelMenuActivity aA = open("menu_screen_4", "hostels");
		// The menu is filled by calling the create and prepare callbacks directly on a RoboMenu,
		// in the same order Android uses, and items are then picked from it by id.
		RoboMenu aMenu = new RoboMenu(aA);
		aA.onCreateOptionsMenu(aMenu);
		aA.onPrepareOptionsMenu(aMenu);
		aA.onOptionsItemSelected(aMenu.findItem(R.id.menu_buchen));
		// getNextStartedActivity takes each intent off Robolectric's queue, so the following calls
		// read the intents that the later items start, in order.
		assertEquals(aA.getString(R.string.booking_url), shadowOf(aA).getNextStartedActivity().getDataString());
		aA.onOptionsItemSelected(aMenu.findItem(R.id.action_bar_map));
		assertEquals("geo:0,0?q=Hostels", shadowOf(aA).getNextStartedActivity().getDataString());
		aA.onOptionsItemSelected(aMenu.findItem(R.id.menu_in_der_naehe));
		Intent aNearby = shadowOf(aA).getNextStartedActivity();
		// Nearby must relaunch TravelMenuActivity itself with the location flag set.
		assertTrue(aNearby.getBooleanExtra(BundleId.FLAG_LOCATIONENABLED, false));
		assertEquals(TravelMenuActivity.class.getName(), aNearby.getComponent().getClassName());
		// Search only has to report the item as handled; no started intent is checked for it.
		assertTrue(aA.onOptionsItemSelected(aMenu.findItem(R.id.action_bar_search)));
		// Clicking the home id acts as the up button, which must finish the activity.
		shadowOf(aA).clickMenuItem(android.R.id.home);
		assertTrue(aA.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void aTabletShowsTheFullPictureOfAnImageNamedWithItsExtension() throws Exception {
		// The image and food.tlc go into the tor_1001 folder and that content code is saved before
		// opening, so both are looked up there; the large qualifier selects tablet resources.
		File aDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tor_1001");
		aDir.mkdirs();
		Files.copy(new File("assets/defaultbild.jpg").toPath(), new File(aDir, "x.jpg").toPath());
		Files.write(new File(aDir, "food.tlc").toPath(), "{'items': [{'headline': 'X', 'image': 'x.jpg', 'icon': 'ic_start_restaurants'}]}".getBytes());
		TTG_App.saveProp(RuntimeEnvironment.getApplication(), TTG_App.PROP_CONTENTCODE, "tor_1001");
		ListView aList = open("menu_screen_5", "food").getListView();
		// Row 0 is read because this content has no intro, so no header view comes before the
		// item.
		ImageView aIcon = (ImageView) aList.getAdapter().getView(0, null, aList).findViewById(R.id.menu_screen_5_icon);
		// the full picture, 80 x 60, decoded at a quarter
		assertEquals(20, ((BitmapDrawable) aIcon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aroundMeShowsTheDistanceFromTheLastKnownLocation() throws Exception {
		Location aHere = new Location(LocationManager.GPS_PROVIDER);
		aHere.setLatitude(40.4168);
		aHere.setLongitude(-3.7038);
		LocationManager aManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The last known GPS fix is set on the shadow LocationManager before the activity opens,
		// so it is already there when the rows are built.
		shadowOf(aManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aHere);
		TravelMenuActivity aA = open("menu_screen_ar", "places");
		assertEquals("0 m", text(aA, 1, R.id.menu_screen_5_distance));
		assertEquals("1.9 km", text(aA, 3, R.id.menu_screen_5_distance));
		// The same content on menu_screen_5 must hide the distance view, which text reports as
		// null.
		assertNull(text(open("menu_screen_5", "places"), 1, R.id.menu_screen_5_distance));
	}
}
