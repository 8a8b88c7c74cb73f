/*
 * Checks how gallery images and ImageReceiver results are found: fetched from a ContentServer on
 * port 8088, saved under the tor_1001 folder, and taken from that saved copy once the server is
 * stopped. The test class is itself the ImageReceivedCallback, so onImageReceived stores the
 * displayer that receive reads back. setUp saves the content code and creates its folder, and
 * tearDown stops any server still set in mServer. Tests that stop the server themselves null the
 * field so it is not stopped twice.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.wellatix.android.guide.ImpressionGalleryActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageReceiverTest implements ImageReceivedCallback {

	@Rule
	public TemporaryFolder mServed = new TemporaryFolder();
	private Context mContext;
	private HttpServer mServer;
	private ImageDisplayer mDisplayer;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		TTG_App.saveProp(mContext, TTG_App.PROP_CONTENTCODE, "tor_1001");
		new File(mContext.getFilesDir(), "tor_1001").mkdirs();
		// as on a device: no bitmap for a missing file
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	@After
	public void tearDown() {
		if (mServer != null)
			mServer.stop(0);
	}

	/**
	 * receive clears this field before it starts and dereferences it after join, so each receive
	 * expects this callback within the wait, even for a missing file, where bmp is null.
	 */
	public void onImageReceived(ImageDisplayer pDisplayer) {
		mDisplayer = pDisplayer;
	}

	public void onConnectionError(Exception pException) {
	}

	private ImageView galleryImage(String pSlideshow) {
		Intent aIntent = new Intent(mContext, ImpressionGalleryActivity.class).putExtra("slideshow", pSlideshow);
		return (ImageView) Robolectric.buildActivity(ImpressionGalleryActivity.class, aIntent).setup().visible().get()
				.findViewById(R.id.impression_image);
	}

	@Test
	public void pictureOnlyOnTheServerIsDownloadedSavedAndShown() throws Exception {
		mServer = ContentServer.start(new File("stubs/destinations"), 8088);
		ImageView aImage = galleryImage("sight_new");
		File aSaved = new File(mContext.getFilesDir(), "tor_1001/sight_new.jpg");
		// The loop sleeps and runs pending main-looper tasks until a drawable appears, for at most
		// 100 rounds of 50 ms, 5 s in all, because the image arrives after setup has returned.
		for (int i = 0; i < 100 && aImage.getDrawable() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(aImage.getDrawable());
		assertTrue(aSaved.length() > 0);
		mServer.stop(0);
		mServer = null;
		// With the server stopped, a second gallery must show the saved file at once, without any
		// idling.
		assertNotNull(galleryImage("sight_new").getDrawable());
	}

	private Bitmap receive(String pName) throws Exception {
		mDisplayer = null;
		// The path ends in /1001, which the server matches against a destination folder name
		// ending in _1001, and the name goes in as the filename query; join(5000) bounds the wait
		// at 5 s.
		new ImageReceiver(mContext.getString(R.string.image_url) + "/torralia/1001?filename=" + pName, pName, this, new ImageView(mContext), mContext).join(5000);
		return mDisplayer.bmp;
	}

	@Test
	public void pngIsTriedAfterTheJpgThenTheCachedFile() throws Exception {
		File aFolder = mServed.newFolder("x_1001");
		// The served folder holds only.png and no only.jpg, so the bitmap for only.jpg has to come
		// from the png.
		Files.copy(new File("res/drawable/pic_sunset.png").toPath(), new File(aFolder, "only.png").toPath());
		mServer = ContentServer.start(mServed.getRoot(), 8088);
		assertNotNull(receive("only.jpg"));
		// Running the displayer by hand comes before the saved-file check, which expects
		// tor_1001/only.jpg afterwards.
		mDisplayer.run();
		assertTrue(new File(mContext.getFilesDir(), "tor_1001/only.jpg").length() > 0);
		assertNull(receive("missing.jpg"));
		// server gone: the saved copy
		mServer.stop(0);
		mServer = null;
		assertNotNull(receive("only.jpg"));
	}
}
