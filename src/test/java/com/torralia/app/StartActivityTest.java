/*
 * Checks that StartActivity hides its header and lists ten start items, and that clicking a row
 * routes it through DisplayController. "Sights" opens the library's menu activity, and "My hostel"
 * opens this package's menu activity titled "Hostels".
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void listsTheStartItemsWithoutHeaderAndATapOpensOne() {
		// The static sub-controller outlives a single test, so it is cleared first; a value left
		// by another test in the same process can't steer the routing.
		com.wellatix.android.guide.tlc.DisplayController.subController = null;
		StartActivity aStart = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(View.GONE, aStart.findViewById(R.id.header_welle).getVisibility());
		ListView aList = aStart.getListView();
		assertEquals(10, aList.getCount());
		assertEquals("Sights", ((TravelItem) aList.getItemAtPosition(0)).getHeadline());
		shadowOf(aList).performItemClick(0);
		Intent aIntent = shadowOf(aStart).getNextStartedActivity();
		// The fully qualified name marks the library's menu activity, as opposed to this package's
		// TravelMenuActivity checked below.
		assertEquals(com.wellatix.android.guide.TravelMenuActivity.class.getName(), aIntent.getComponent().getClassName());
		assertEquals("Sights", aIntent.getStringExtra(BundleId.TLC_TITLE));
		// "My hostel", none saved: the project's routing opens the hostels' menu
		shadowOf(aList).performItemClick(2);
		aIntent = shadowOf(aStart).getNextStartedActivity();
		assertEquals(TravelMenuActivity.class.getName(), aIntent.getComponent().getClassName());
		assertEquals("Hostels", aIntent.getStringExtra(BundleId.TLC_TITLE));
	}
}
