/*
 * Checks routing through this package's controller, installed as the library's sub-controller. The
 * "My hostel" item opens the hostels' menu (code "106") until a menu has been saved, and after
 * that opens the saved menu itself. It also checks that a screentype with no ScreenType constant
 * throws.
 */
package com.torralia.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.wellatix.android.guide.BundleId;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayControllerTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	private DisplayContext open(TravelItem pItem) throws Exception {
		// The unqualified DisplayController here is this package's class, installed before every
		// routing call. TravelMenuActivity below is likewise this package's class, not the
		// library's.
		com.wellatix.android.guide.tlc.DisplayController.subController = new DisplayController();
		Intent aIntent = com.wellatix.android.guide.tlc.DisplayController.handle(mContext, pItem);
		assertEquals(TravelMenuActivity.class.getName(), aIntent.getComponent().getClassName());
		return (DisplayContext) aIntent.getSerializableExtra(BundleId.TLC_CONTEXT);
	}

	@Test
	public void myHostelOpensTheSavedMenuElseTheHostels() throws Exception {
		TravelItem aMyHostel = TravelContentRepository.readContent(mContext.getResources(), R.raw.main_menu_buttons, null).getTravelItemFromCode("102");
		assertEquals("106", open(aMyHostel).getmSourceTravelItem().getCode());
		// The template is read from the raw resource of that name, because no file of that name
		// exists yet. It is then saved as my_hostel_en.tlc in the content-code folder.
		TravelContentRepository.writeContent(mContext, "my_hostel_en.tlc", TravelContentRepository.readContent(mContext, "tlc_template_my_hostel_menu.tlc"));
		DisplayContext aSaved = open(aMyHostel);
		assertEquals("102", aSaved.getmSourceTravelItem().getCode());
		assertEquals("My hostel", aSaved.getTravelContent().getIntroItem().getHeadline());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownScreentypeThrows() throws Exception {
		TravelItem aItem = new TravelItem();
		aItem.setScreentype("mapscreen");
		open(aItem);
	}
}
