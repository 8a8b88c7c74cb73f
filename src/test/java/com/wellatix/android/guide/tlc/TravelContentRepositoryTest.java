/*
 * Checks where TravelContentRepository reads and writes .tlc content and how TravelContent looks
 * items up and replaces them. setUp saves tor_1001 as the content code. write puts a one-item JSON
 * with a given headline at a path under the files folder. This lets a test hide a raw resource
 * behind a root-level file, and that file behind a copy in the content code folder.
 */
package com.wellatix.android.guide.tlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torralia.app.R;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelContentRepositoryTest {

	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		TTG_App.saveProp(mContext, TTG_App.PROP_CONTENTCODE, "tor_1001");
	}

	private void write(String pPath, String pHeadline) throws Exception {
		File aFile = new File(mContext.getFilesDir(), pPath);
		aFile.getParentFile().mkdirs();
		FileOutputStream aOut = new FileOutputStream(aFile);
		// The headline is joined in without escaping, so callers must pass text with no quotes or
		// backslashes.
		aOut.write(("{\"items\": [{\"headline\": \"" + pHeadline + "\"}]}").getBytes("UTF-8"));
		aOut.close();
	}

	private String firstHeadline(TravelContent pContent) {
		// Throws when the content has no items; each file that write creates holds exactly one.
		return pContent.getTravelItems().get(0).getHeadline();
	}

	@Test
	public void readsContentCodeFolderBeforeFilesBeforeRawResource() throws Exception {
		TravelContent aRaw = TravelContentRepository.readContent(mContext, "sights.tlc");
		// Before any file is written, sights.tlc comes from the raw resource, whose items record
		// the name without its extension as their source file.
		assertEquals("sights", aRaw.getTravelItems().get(0).getSourceFile());
		write("sights.tlc", "root");
		assertEquals("root", firstHeadline(TravelContentRepository.readContent(mContext, "sights.tlc")));
		// Each later write takes precedence: a root file over the raw resource, and the content
		// code folder over the root.
		write("tor_1001/sights.tlc", "downloaded");
		assertEquals("downloaded", firstHeadline(TravelContentRepository.readContent(mContext, "sights.tlc")));
		assertTrue(TravelContentRepository.doesFileExist(mContext, "sights.tlc"));
		assertFalse(TravelContentRepository.doesFileExist(mContext, "nowhere.tlc"));
		// A name found nowhere gives false and null, not an exception.
		assertNull(TravelContentRepository.readContent(mContext, "nowhere.tlc"));
	}

	@Test
	public void sourceFileIsTheNameOrTheResourceId() throws Exception {
		TravelContent aById = TravelContentRepository.readContent(mContext.getResources(), R.raw.main_menu_buttons, null);
		// With a null name, the source file falls back to the resource id written as a string.
		assertEquals(String.valueOf(R.raw.main_menu_buttons), aById.getTravelItems().get(0).getSourceFile());
		TravelContent aByName = TravelContentRepository.readContent(mContext.getResources(), R.raw.main_menu_buttons, "main_menu_buttons");
		assertEquals("main_menu_buttons", aByName.getTravelItems().get(0).getSourceFile());
	}

	@Test
	public void writesIntoContentCodeFolderOrFilesFolder() throws Exception {
		TravelContent aContent = TravelContentRepository.readContent(mContext.getResources(), R.raw.saved_destinations, null);
		TravelContentRepository.writeContent(mContext, "a.tlc", aContent);
		// The three-argument write goes to the content code folder; passing false writes to the
		// files root instead, and not to both places.
		TravelContentRepository.writeContent(mContext, "b.tlc", aContent, false);
		assertTrue(new File(mContext.getFilesDir(), "tor_1001/a.tlc").exists());
		assertTrue(new File(mContext.getFilesDir(), "b.tlc").exists());
		assertFalse(new File(mContext.getFilesDir(), "tor_1001/b.tlc").exists());
		// Reading a.tlc back finds the copy in the content code folder and keeps the item count
		// and the intro headline.
		TravelContent aRead = TravelContentRepository.readContent(mContext, "a.tlc");
		assertEquals(aContent.getTravelItems().size(), aRead.getTravelItems().size());
		assertEquals(aContent.getIntroItem().getHeadline(), aRead.getIntroItem().getHeadline());
	}

	@Test
	public void findsAndReplacesItemsByCodeAndContentCode() {
		TravelContent aContent = new TravelContent();
		TravelItem aFirst = new TravelItem();
		aFirst.setCode("1");
		aFirst.setContentcode("tor_1");
		TravelItem aSecond = new TravelItem();
		aSecond.setCode("2");
		aSecond.setContentcode("tor_2");
		aContent.getTravelItems().add(aFirst);
		aContent.getTravelItems().add(aSecond);
		// Lookups return the same item instance, and an unknown code gives null.
		assertSame(aSecond, aContent.getTravelItemFromCode("2"));
		assertSame(aFirst, aContent.getTravelItemFromContentCode("tor_1"));
		assertNull(aContent.getTravelItemFromCode("3"));
		TravelItem aNew = new TravelItem();
		aNew.setContentcode("tor_2");
		// Replacing by content code swaps the item at index 1 in place, so the list keeps its
		// order and its size of 2.
		aContent.setTravelItemByContentCode(aNew);
		assertSame(aNew, aContent.getTravelItems().get(1));
		assertEquals(2, aContent.getTravelItems().size());
	}
}
