/*
 * Shows one TravelItem taken from the starting Intent. onCreate reads the item, display-context
 * and title extras, then fills the header image, the texts, the subclass footer hook and the text
 * footer, in that order. The image comes from the content files or assets, then from a bundled
 * drawable, and only then from a download, which reports back through onImageReceived. Tapping the
 * image opens ImpressionGalleryActivity with the item's slideshow, or with its single image when
 * it has no slideshow.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.FooterHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Detail screen: image, headline, category and description of one item, with its footers.
 */
public class TravelDetailListActivity extends SherlockActivity implements ImageReceivedCallback
{
	protected TravelItem mTravelItem;
	/**
	 * Null when the caller sent none (comments).
	 */
	protected DisplayContext mDisplayContext;

	@Override
	public void onCreate(Bundle pIcicle)
	{
		super.onCreate(pIcicle);
		Intent aIntent = getIntent();
		// The item extra is required: every later step dereferences mTravelItem, so a missing
		// extra ends in a NullPointerException.
		mTravelItem = (TravelItem) aIntent.getSerializableExtra(BundleId.TLC_ITEM);
		mDisplayContext = (DisplayContext) aIntent.getSerializableExtra(BundleId.TLC_CONTEXT);
		setTitle(aIntent.getStringExtra(BundleId.TLC_TITLE));
		setContentView(R.layout.content_detail);

		// Runs after setContentView because this step and the ones below find their views in
		// content_detail.
		initDetailHeader();
		((TextView) findViewById(R.id.contentdetailheadline)).setText(mTravelItem.getHeadline());
		((TextView) findViewById(R.id.contentdetailcat)).setText(mTravelItem.getCat());
		((TextView) findViewById(R.id.contentdetaildescription)).setText(mTravelItem.getDescription());
		initDetailFooter();
		initFooter();
	}

	/**
	 * The image from the content files, a bundled drawable or a download; a tap opens the pictures.
	 */
	public void initDetailHeader()
	{
		ImageView aImageView = (ImageView) findViewById(R.id.contentdetailimage);
		String aImage = mTravelItem.getImage();
		if (aImage == null) {
			aImageView.setVisibility(View.GONE);
			return;
		}
		// ResourceLoader tries files/<contentcode>/ and then the assets. For example, the image
		// "hafen" is looked for as hafen.jpg there before the drawable named hafen is tried.
		Bitmap aBitmap = ResourceLoader.getBitmap(aImage + ".jpg", this);
		if (aBitmap != null) {
			aImageView.setImageBitmap(aBitmap);
		} else {
			int aIdentifier = getResources().getIdentifier(aImage, "drawable", getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and that is the signal to
			// download instead.
			if (aIdentifier != 0) {
				aImageView.setImageResource(aIdentifier);
			} else {
				String aUrl = getString(R.string.image_url) + "/" + getString(R.string.app_partner_id) + "/" + TTG_App.getDID(this) + "?filename=" + aImage + ".jpg";
				// The receiver gets this activity as its callback, so the image is set later,
				// through onImageReceived, on the UI thread.
				new ImageReceiver(aUrl, aImage + ".jpg", this, aImageView, this);
			}
		}
		aImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				if (mTravelItem.getSlideshow() == null)
					showImpressionView(mTravelItem.getImage());
				else
					startImpressionen();
			}
		});
	}

	/**
	 * The footer's buttons stay hidden here; subclasses show theirs.
	 */
	public void initDetailFooter()
	{
	}

	protected void initFooter()
	{
		ViewStub aViewStub = (ViewStub) findViewById(R.id.footer_stub);
		aViewStub.setLayoutResource(R.layout.footer_text);
		// inflate replaces the stub in the hierarchy, so a second call to initFooter would find no
		// stub and fail.
		View aView = aViewStub.inflate();
		((TextView) aView.findViewById(R.id.footer_text)).setText(getTitle());
		FooterHelper.adaptHome(this, aView);
	}

	/**
	 * Opens the gallery with the one image.
	 */
	public void showImpressionView(String pImage)
	{
		Intent aIntent = new Intent(this, ImpressionGalleryActivity.class);
		aIntent.putExtra("slideshow", pImage);
		aIntent.putExtra("title", mTravelItem.getHeadline());
		startActivity(aIntent);
	}

	/**
	 * Opens the gallery with the item's slideshow.
	 */
	public void startImpressionen()
	{
		showImpressionView(mTravelItem.getSlideshow());
	}

	public void onImageReceived(ImageDisplayer pDisplayer)
	{
		runOnUiThread(pDisplayer);
	}

	public void onConnectionError(Exception pException)
	{
	}
}
