/*
 * Tests the comments feature from the start grid's start5 button: the list rows, thumbnails
 * already stored or downloaded, the phone and tablet detail screens, the new-comment form and the
 * publish chooser. Tests run with a phone-sized qualifier unless a test sets "large", which
 * switches the detail to the tablet dialog. Every next screen is built from the intent its
 * predecessor recorded, with visible() so isShown works on footer views. COMMENTS_URL is static
 * and reset before each test, because the download test replaces it with its own server's address.
 */
package com.wellatix.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torralia.app.StartActivityGrid;
import com.wellatix.android.guide.fragments.CommentNewDialogActivity;
import com.wellatix.android.guide.fragments.PublishCommentDialogActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.sun.net.httpserver.HttpServer;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CommentsTest {

	@Before
	public void noImageServer() {
		// Reset here since a previous test may have left it pointing at its own, now stopped,
		// server.
		ImageReceiver.COMMENTS_URL = "http://localhost:1/";
	}

	private static Activity start(Intent pIntent) throws Exception {
		// asSubclass rejects a non-activity class; visible() attaches the window so isShown and
		// decor-view lookups see real state.
		Class<? extends Activity> aClass = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(aClass, pIntent).setup().visible().get();
	}

	private static Intent next(Activity pActivity) {
		// Removes the recorded intent from the shadow, so each call returns the next one started,
		// or null.
		return shadowOf(pActivity).getNextStartedActivity();
	}

	/** The comments' list, opened from the start grid. */
	private static ListView openComments() throws Exception {
		// The grid is only created, not resumed; it only needs its button to start the list.
		StartActivityGrid aGrid = Robolectric.buildActivity(StartActivityGrid.class).create().get();
		aGrid.findViewById(R.id.start5).performClick();
		return ((TravelMenuActivity) start(next(aGrid))).getListView();
	}

	private static int size(ListView pList) {
		// The adapter counts header rows too, so they are subtracted to get the number of
		// comments; 3 means three comments.
		return pList.getAdapter().getCount() - pList.getHeaderViewsCount();
	}

	private static View row(ListView pList, int pIndex) {
		// Builds a fresh row with no view to recycle; index 0 is the first comment, past any
		// headers.
		return pList.getAdapter().getView(pList.getHeaderViewsCount() + pIndex, null, pList);
	}

	private static String text(View pView, int pId) {
		return ((TextView) pView.findViewById(pId)).getText().toString();
	}

	/** Taps the first comment and opens what that starts. */
	private static Activity openFirst() throws Exception {
		// The row's context is the list's activity, whose shadow records the detail intent the
		// click starts.
		View aRow = row(openComments(), 0);
		aRow.performClick();
		return start(next((Activity) aRow.getContext()));
	}

	@Test
	public void listShowsAuthorDateHeadlineAndText() throws Exception {
		ListView aList = openComments();
		assertEquals(3, size(aList));
		View aRow = row(aList, 0);
		// The first row's line is "Von " plus author, " | " and the date as dd.MM.yyyy; the second
		// row shows only its date.
		assertEquals("Von Anna | 12.05.2024", text(aRow, R.id.comment_author_date));
		assertEquals("Lovely harbour", text(aRow, R.id.comment_headline));
		assertEquals("We walked along the promenade every evening.", text(aRow, R.id.comment_description));
		assertEquals("20.06.2024", text(row(aList, 1), R.id.comment_author_date));
		// The first comment's thumbnail is set and the third's is empty, checking both cases of
		// the image binding.
		assertNotNull(thumb(aRow).getDrawable());
		assertNull(thumb(row(aList, 2)).getDrawable());
		// the row with a picture, recycled for the comment without one
		assertNull(thumb(aList.getAdapter().getView(aList.getHeaderViewsCount() + 2, aRow, aList)).getDrawable());
	}

	private static ImageView thumb(View pRow) {
		return (ImageView) pRow.findViewById(R.id.menu_comment_image);
	}

	@Test
	public void thumbnailNotInTheFilesIsDownloaded() throws Exception {
		// Read relative to the working directory, so the test must run from the project folder.
		final byte[] aJpeg = Files.readAllBytes(Paths.get("assets/tn_comment_1.jpg"));
		// One-element array so the handler lambda can record the requested path.
		final String[] aPath = new String[1];
		// Port 0 lets the system choose a free port, read back when COMMENTS_URL is built.
		HttpServer aServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		aServer.createContext("/", x -> {
			aPath[0] = x.getRequestURI().getPath();
			x.sendResponseHeaders(200, aJpeg.length);
			x.getResponseBody().write(aJpeg);
			x.close();
		});
		aServer.start();
		ImageReceiver.COMMENTS_URL = "http://localhost:" + aServer.getAddress().getPort() + "/";
		Context aContext = RuntimeEnvironment.getApplication();
		File aDir = new File(aContext.getFilesDir(), TTG_App.loadProp(aContext, TTG_App.PROP_CONTENTCODE));
		aDir.mkdirs();
		// A comments.tlc with one item whose image "comment_9" has no thumbnail on the device, so
		// the list has to request "tn_" + image + ".jpg" from the server.
		Files.write(new File(aDir, "comments.tlc").toPath(), "{'items': [{'image': 'comment_9'}]}".getBytes());
		ImageView aThumb = thumb(row(openComments(), 0));
		// Waits up to 250 × 20 ms = 5 s, idling the main looper each time so a result posted from
		// the download thread reaches the view.
		for (int i = 0; i < 250 && aThumb.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		aServer.stop(0);
		assertEquals("/tn_comment_9.jpg", aPath[0]);
		assertNotNull(aThumb.getDrawable());
	}

	@Test
	public void phoneDetailAndItsFooterDialogs() throws Exception {
		Activity aDetail = openFirst();
		// On the phone qualifier the tap opens TravelCommentDetailActivity, titled with the
		// comment's headline.
		assertEquals(TravelCommentDetailActivity.class, aDetail.getClass());
		assertEquals("Lovely harbour", aDetail.getTitle());
		assertFooterDialogs(aDetail);
	}

	private static void assertFooterDialogs(Activity pDetail) {
		// Both footer buttons must be shown before clicking, then each click must start its dialog
		// activity.
		assertTrue(pDetail.findViewById(R.id.comment_write).isShown());
		assertTrue(pDetail.findViewById(R.id.comment_publish).isShown());
		pDetail.findViewById(R.id.comment_write).performClick();
		Intent aWrite = next(pDetail);
		assertEquals(CommentNewDialogActivity.class.getName(), aWrite.getComponent().getClassName());
		// The write intent carries the tapped comment, whose code is "c1".
		assertEquals("c1", ((TravelItem) aWrite.getSerializableExtra(BundleId.TLC_COMMENT_ITEM)).getCode());
		pDetail.findViewById(R.id.comment_publish).performClick();
		assertEquals(PublishCommentDialogActivity.class.getName(), next(pDetail).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletDetailShowsHeaderAndOpensPicturesAndDialogs() throws Exception {
		Activity aDetail = openFirst();
		// With "large" the same tap opens the tablet dialog, which shows the header and puts the
		// headline in its title view.
		assertEquals(TravelCommentDetailDialogTablet.class, aDetail.getClass());
		assertEquals(View.VISIBLE, aDetail.findViewById(R.id.header).getVisibility());
		assertEquals("Lovely harbour", text(aDetail.getWindow().getDecorView(), R.id.title));
		aDetail.findViewById(R.id.contentdetailimage).performClick();
		// Tapping the picture starts a slideshow named by the comment's image, "comment_1".
		assertEquals("comment_1", next(aDetail).getStringExtra("slideshow"));
		assertFooterDialogs(aDetail);
	}

	@Test
	public void newCommentIsListedCancelChangesNothing() throws Exception {
		Activity aDetail = openFirst();
		aDetail.findViewById(R.id.comment_write).performClick();
		Intent aWrite = next(aDetail);
		// The same write intent is started twice, so each form starts empty.
		Activity aForm = start(aWrite);
		aForm.findViewById(R.id.comment_new_cancel).performClick();
		// Cancel returns RESULT_CANCELED and the reopened list still has three comments.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(aForm).getResultCode());
		assertEquals(3, size(openComments()));

		aForm = start(aWrite);
		((EditText) aForm.findViewById(R.id.comment_new_name)).setText("Mia");
		((EditText) aForm.findViewById(R.id.comment_new_headline)).setText("Sunny");
		((EditText) aForm.findViewById(R.id.comment_new_text)).setText("Warm sea.");
		aForm.findViewById(R.id.comment_new_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aForm).getResultCode());
		assertTrue(aForm.isFinishing());
		// The saved comment is appended as the fourth row, index 3, dated today in the list's date
		// format.
		View aRow = row(openComments(), 3);
		assertEquals("Von Mia | " + new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(aRow, R.id.comment_author_date));
		assertEquals("Sunny", text(aRow, R.id.comment_headline));
		assertEquals("Warm sea.", text(aRow, R.id.comment_description));
	}

	@Test
	public void publishHandsHeadlineAndTextToTheChooser() throws Exception {
		Activity aDetail = openFirst();
		aDetail.findViewById(R.id.comment_publish).performClick();
		Activity aPublish = start(next(aDetail));
		// The publish screen shows the headline of the comment it was opened for.
		assertEquals("Lovely harbour", text(aPublish.getWindow().getDecorView(), R.id.comment_publish_headline));
		aPublish.findViewById(R.id.comment_publish_button).performClick();
		Intent aChooser = next(aPublish);
		assertEquals(Intent.ACTION_CHOOSER, aChooser.getAction());
		// The chooser wraps an ACTION_SEND intent whose subject is the headline and whose text is
		// the comment's description.
		Intent aSend = aChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, aSend.getAction());
		assertEquals("Lovely harbour", aSend.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("We walked along the promenade every evening.", aSend.getStringExtra(Intent.EXTRA_TEXT));
	}
}
