package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.TextView;

import com.torralia.app.StartActivityGrid;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImpressionGalleryActivityTest {

	private ImpressionGalleryActivity start(Intent pIntent) {
		// visible() lays out the Gallery so setSelection and the selected item take effect.
		return Robolectric.buildActivity(ImpressionGalleryActivity.class, pIntent).setup().visible().get();
	}

	private String[] select(ImpressionGalleryActivity pActivity, int pPosition) {
		((Gallery) pActivity.findViewById(R.id.impressiongallery)).setSelection(pPosition);
		// Idles the main looper so the selection change posted by the Gallery reaches its listener
		// before the views are read.
		ShadowLooper.idleMainLooper();
		return new String[] { String.valueOf(pActivity.getTitle()),
				((TextView) pActivity.findViewById(R.id.gallery_copyright)).getText().toString(),
				((TextView) pActivity.findViewById(R.id.impressiondescription)).getText().toString() };
	}

	@Test
	public void gridsPicturesShowTitleCopyrightAndDescriptionOfEachPicture() {
		StartActivityGrid aGrid = Robolectric.buildActivity(StartActivityGrid.class).create().get();
		aGrid.findViewById(R.id.start6).performClick();
		ImpressionGalleryActivity aGallery = start(shadowOf(aGrid).getNextStartedActivity());
		String[][] aExpected = {
				{ "Pictures / Harbour", "Photo: A. Lens", "Boats in the harbour in the morning." },
				{ "Pictures / Old town", "Photo: B. Frame", "A street below the cathedral." },
				{ "Pictures / Market", "Photo: A. Lens", "Fruit at the morning market." },
				{ "Pictures / Sunset", "", "" } };
		for (int i = 0; i < aExpected.length; i++) {
			assertEquals(Arrays.asList(aExpected[i]), Arrays.asList(select(aGallery, i)));
		}
	}

	@Test
	public void slideshowNamesBecomeTheItems() {
		// The names are separated by ", " with a space, and the second item's image is
		// "pic_sunset", so the space is not kept in the name.
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), ImpressionGalleryActivity.class)
				.putExtra("slideshow", "pic_harbour, pic_sunset").putExtra("title", "Harbour").putExtra(BundleId.IMP_POSITION, 1);
		ImpressionGalleryActivity aGallery = start(aIntent);
		Gallery aView = (Gallery) aGallery.findViewById(R.id.impressiongallery);
		assertEquals(2, aView.getCount());
		// IMP_POSITION 1 selects the second of the two items.
		assertEquals(1, aView.getSelectedItemPosition());
		assertEquals("pic_sunset", ((TravelItem) aView.getSelectedItem()).getImage());
		assertEquals("Harbour", String.valueOf(aGallery.getTitle()));
	}
}
