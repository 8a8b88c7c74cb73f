/*
 * Tests the package download activity against a local content server on port 8088 serving
 * "stubs/destinations". The AsyncTask executor is replaced by a queue, so a test decides when each
 * background part runs; runTasks drains the queue, idling the main looper after each part so its
 * result is delivered and can queue the next one. Activities start from a "manual_contentcode" or
 * "customer_order_json" extra, and the tests check the unpacked files, the saved destinations
 * list, the stored properties, the restart intent, and what is left after failure, going offline,
 * cancelling or a zip entry outside the target folder.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PackageDownloadActivityTest {

	/**
	 * %1$s is the content code, used in the destination, the package URL and the target folder;
	 * %2$s is appended inside the destination object, e.g. ", \"update\": \"true\"". The URL's
	 * port matches the server below.
	 */
	private static final String ORDER = "{\"destinations_exists\": [{\"contentcode\": \"%1$s\", \"headline\": \"Torralia\"%2$s}],"
			+ " \"downloads\": [{\"url\": \"http://localhost:8088/package/%1$s.zip\", \"targetdir\": \"%1$s\", \"headline\": \"Torralia\"}]}";

	private HttpServer mServer;
	// the AsyncTasks' background parts, run by the test one after the other
	private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();

	@Before
	public void setUp() throws Exception {
		// Fixed port 8088, since the package URLs in ORDER name it.
		mServer = ContentServer.start(new File("stubs/destinations"), 8088);
		// Each execute only adds its background part to mTasks, so nothing runs until the test
		// polls it.
		ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private PackageDownloadActivity start(String pKey, String pValue) {
		Intent aIntent = new Intent(RuntimeEnvironment.getApplication(), PackageDownloadActivity.class).putExtra(pKey, pValue);
		// setup runs the activity to resumed; its first task is queued but not yet run.
		return Robolectric.buildActivity(PackageDownloadActivity.class, aIntent).setup().get();
	}

	private void runTasks() {
		// Loops while tasks remain, since running one and idling the looper can queue another,
		// e.g. the next download step.
		while (!mTasks.isEmpty()) {
			mTasks.poll().run();
			ShadowLooper.idleMainLooper();
		}
	}

	private static TravelItem saved(PackageDownloadActivity pActivity, String pContentcode) throws Exception {
		// Reads the saved destinations list; a content code not in it gives null, as the
		// failed-download test expects.
		return TravelContentRepository.readContent(pActivity, TTG_App.FILE_DESTINATIONS_EXISTS).getTravelItemFromContentCode(pContentcode);
	}

	@Test
	public void manualDestinationIsDownloadedUnpackedAndTheAppRestarted() throws Exception {
		PackageDownloadActivity a = start("manual_contentcode", "tor_1002");
		runTasks();
		// One package, named "Valmonte", with a progress text ending in " KB".
		assertEquals("Package 1 of 1", ((TextView) a.findViewById(R.id.package_download_step)).getText().toString());
		assertEquals("Valmonte", ((TextView) a.findViewById(R.id.package_download_current)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.package_download_progress_text)).getText().toString().endsWith(" KB"));
		for (String aFile : new String[] { "main.tlc", "sights.tlc", "packageData.json" })
			assertTrue(aFile, new File(a.getFilesDir(), "tor_1002/" + aFile).isFile());
		assertEquals("Valmonte", saved(a, "tor_1002").getCat());
		assertEquals("tor_1002", TTG_App.loadProp(a, TTG_App.PROP_CONTENTCODE));
		assertEquals("Valmonte", TTG_App.loadProp(a, TTG_App.PROP_DEST_NAME));
		// After the download the app's properties point at the new destination and PREMIUM is
		// stored as "false".
		assertEquals("false", TTG_App.loadProp(a, TTG_App.PROP_PREMIUM));
		Intent aRestart = shadowOf(a).getNextStartedActivity();
		// The app is restarted through SplashActivity with the reload message as extra.
		assertEquals("com.torralia.app.SplashActivity", aRestart.getComponent().getClassName());
		assertEquals(a.getString(R.string.rz_reload), aRestart.getStringExtra("Reload"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void customerOrderReplacesASavedDestinationOnlyOnUpdate() throws Exception {
		PackageDownloadActivity a = start("customer_order_json", String.format(ORDER, "tor_1001", ""));
		runTasks();
		assertTrue(new File(a.getFilesDir(), "tor_1001/main.tlc").isFile());
		// Without an update field the order leaves the saved tor_1001 entry with headline "0"; the
		// second order, with "update": "true", replaces it.
		assertEquals("0", saved(a, "tor_1001").getHeadline());
		assertTrue(a.isFinishing());
		a = start("customer_order_json", String.format(ORDER, "tor_1001", ", \"update\": \"true\""));
		runTasks();
		assertNotEquals("0", saved(a, "tor_1001").getHeadline());
	}

	@Test
	public void unreachableServerOrOfflineDownloadsNothing() {
		// Stopped before the activity starts, so its downloads cannot connect.
		mServer.stop(0);
		PackageDownloadActivity a = start("manual_contentcode", "tor_1002");
		runTasks();
		assertFalse(new File(a.getFilesDir(), "tor_1002").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());

		// With no active network the activity shows the connection dialog and queues no task.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		a = start("manual_contentcode", "tor_1002");
		AlertDialog aAlert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.connection_problem), shadowOf(aAlert).getMessage().toString());
		assertTrue(mTasks.isEmpty());
		// The dialog's positive button finishes the activity.
		aAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedPackageDownloadSavesAndSwitchesNothing() throws Exception {
		// tor_9999 has no package on the server, so nothing is saved and no restart is started.
		PackageDownloadActivity a = start("customer_order_json", String.format(ORDER, "tor_9999", ""));
		runTasks();
		assertNull(saved(a, "tor_9999"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelRemovesTheNewMainTlc() {
		PackageDownloadActivity a = start("customer_order_json", String.format(ORDER, "tor_1002", ""));
		// Runs only the first background part, which writes main.tlc; cancelling before the rest
		// runs must delete it.
		mTasks.poll().run();
		File aMain = new File(a.getFilesDir(), "tor_1002/main.tlc");
		assertTrue(aMain.isFile());
		a.findViewById(R.id.package_download_cancel).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(aMain.exists());
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void zipEntryOutsideTheTargetFolderIsSkipped() throws Exception {
		// An in-memory zip with one entry whose "../" escapes the target folder and one in a
		// subfolder that has no folder entry.
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		ZipOutputStream aZip = new ZipOutputStream(aBytes);
		aZip.putNextEntry(new ZipEntry("../evil.tlc"));
		aZip.write(new byte[] { 1, 2, 3 });
		aZip.putNextEntry(new ZipEntry("images/a.jpg"));
		aZip.write(new byte[] { 1, 2, 3 });
		aZip.close();
		ZipInputStream aIn = new ZipInputStream(new ByteArrayInputStream(aBytes.toByteArray()));
		PackageDownloadActivity a = start("none", null);
		// The escaping entry writes 0 bytes and nothing appears next to the tor_1002 folder.
		assertEquals(0, a.writeFileNEU(aIn.getNextEntry(), aIn, "tor_1002"));
		assertFalse(new File(a.getFilesDir(), "evil.tlc").exists());
		// a file in a folder that has no entry of its own
		assertEquals(3, a.writeFileNEU(aIn.getNextEntry(), aIn, "tor_1002"));
	}
}
