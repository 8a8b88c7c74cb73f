/*
 * Exercises UpdateChecker against a ContentServer that each test starts on port 8088 over the
 * destinations folder, with tor_1001 saved as the content code. Alerts appear only after the
 * server has answered, so awaitAlert polls the main looper until a matching alert shows. clickOk
 * presses that alert's positive button and returns the intent it started. The tests cover the
 * update offer made by StartActivityGrid, the messages and errors shown over a wait dialog, and
 * unpacking a zip package into the files folder.
 */
package com.wellatix.android.guide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.torralia.app.StartActivityGrid;
import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	private HttpServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ContentServer.start(new File("stubs/destinations"), 8088);
		TTG_App.saveProp(RuntimeEnvironment.getApplication(), TTG_App.PROP_CONTENTCODE, "tor_1001");
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	/** Waits (10 s at most) for a shown alert, not a progress dialog, whose message holds pText. */
	private static AlertDialog awaitAlert(String pText) throws InterruptedException {
		// 1000 rounds of 10 ms make up the 10 s; idling the looper first lets posted dialog code
		// run before the latest alert is read.
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			AlertDialog aAlert = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so it has to be skipped explicitly;
			// String.valueOf turns a null message into "null" instead of failing.
			if (aAlert != null && aAlert.isShowing() && !(aAlert instanceof ProgressDialog)
					&& String.valueOf(shadowOf(aAlert).getMessage()).contains(pText))
				return aAlert;
			Thread.sleep(10);
		}
		throw new AssertionError("no alert: " + pText);
	}

	private static Intent clickOk(Activity pActivity, AlertDialog pAlert) {
		pAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers a button's listener through its handler, so the looper is idled
		// before the started intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(pActivity).getNextStartedActivity();
	}

	@Test
	public void gridOffersTheNewerPackageAndOkOpensTheDownload() throws Exception {
		// Only building the grid happens here; the update alert is expected to follow from that
		// alone.
		StartActivityGrid aGrid = Robolectric.buildActivity(StartActivityGrid.class).setup().get();
		Intent aIntent = clickOk(aGrid, awaitAlert("Version 2 of Torralia"));
		assertEquals(PackageDownloadActivity.class.getName(), aIntent.getComponent().getClassName());
		// The download intent must carry order JSON that names the tor_1001 package zip.
		assertTrue(aIntent.getStringExtra("customer_order_json").contains("/package/tor_1001.zip"));
	}

	@Test
	public void waitDialogShowsTheMessageOrTheErrorText() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File aData = new File(a.getFilesDir(), "tor_1001/packageData.json");
		aData.getParentFile().mkdirs();
		// The copied packageData.json gives the local version the same value as the served one, so
		// the check is expected to report no update.
		Files.copy(new File("stubs/destinations/tor_1001/packageData.json").toPath(), aData.toPath());
		ProgressDialog aWait = ProgressDialog.show(a, null, null);
		new UpdateChecker(a).checkForUpdates(0, aWait);
		assertEquals("No update", shadowOf(awaitAlert("Torralia is up to date")).getTitle().toString());
		// The wait dialog passed in must be closed once the answer's alert shows.
		assertFalse(aWait.isShowing());

		TTG_App.saveProp(a, TTG_App.PROP_CONTENTCODE, "tor_9999");
		new UpdateChecker(a).checkForUpdates(0, ProgressDialog.show(a, null, null));
		// An unknown content code must bring the server's error text up in an alert.
		awaitAlert("Unknown destination: tor_9999");

		// With the server stopped, the connection_problem text is expected, and the wait dialog
		// must close again.
		mServer.stop(0);
		aWait = ProgressDialog.show(a, null, null);
		new UpdateChecker(a).checkForUpdates(0, aWait);
		awaitAlert(a.getString(R.string.connection_problem));
		assertFalse(aWait.isShowing());
	}

	@Test
	public void directZipUpdateUnpacksAndRestartsOrTellsNoConnection() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateChecker aChecker = new UpdateChecker(a);
		// The zip is fetched straight from its URL; an empty text matches any shown alert, and its
		// OK must restart through SplashActivity with the reload_app text as the Reload extra.
		aChecker.getUpdateContent("http://localhost:8088/package/tor_1002.zip", "tor_1002");
		Intent aIntent = clickOk(a, awaitAlert(""));
		assertTrue(new File(a.getFilesDir(), "tor_1002/main.tlc").isFile());
		assertEquals("com.torralia.app.SplashActivity", aIntent.getComponent().getClassName());
		assertEquals(a.getString(R.string.reload_app), aIntent.getStringExtra("Reload"));

		// No tor_9999 folder exists, so the server answers 404, and the no_connection text is
		// expected.
		aChecker.getUpdateContent("http://localhost:8088/package/tor_9999.zip", "tor_9999");
		awaitAlert(a.getString(R.string.no_connection));

		// a file in a folder, after the folder's own entry and without one
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		// All entries are empty: a folder entry, a file after it, and a file whose folder has no
		// entry of its own, so writeFile has to create missing parent folders.
		ZipOutputStream aZip = new ZipOutputStream(aBytes);
		for (String aName : new String[] { "images/", "images/a.jpg", "more/b.jpg" })
			aZip.putNextEntry(new ZipEntry(aName));
		aZip.close();
		ZipInputStream aIn = new ZipInputStream(new ByteArrayInputStream(aBytes.toByteArray()));
		for (ZipEntry aEntry; (aEntry = aIn.getNextEntry()) != null;)
			aChecker.writeFile(aEntry, aIn, "tor_1002");
		assertTrue(new File(a.getFilesDir(), "tor_1002/images/a.jpg").isFile());
		assertTrue(new File(a.getFilesDir(), "tor_1002/more/b.jpg").isFile());
	}
}
