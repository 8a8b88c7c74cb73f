/*
 * Supplies gallery views for a list of image items. Each view is inflated afresh and, if
 * requested, sized to the full screen. Its picture is looked up in
 * files/<contentcode>/<image>.jpg, then as a bundled drawable, and otherwise downloaded through
 * ImageReceiver, which reports to the given callback.
 */
package com.wellatix.android.guide.content;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

/**
 * Gallery adapter over image items: the image from the content files, a bundled drawable or a
 * download.
 */
public class ImpressionAdapter extends BaseAdapter {

	private Context mContext;
	private List<TravelItem> mTravelItems;
	private int mLayoutResId;
	private ImageReceivedCallback mCallback;
	private Resources mResources;
	private int mWidth;
	private int mHeight;
	private boolean mFullScreen;

	/**
	 * With pFullScreen each picture takes pWidth x pHeight pixels.
	 */
	public ImpressionAdapter(Context pContext, List<TravelItem> pTravelItems, int pLayoutResId, ImageReceivedCallback pCallback, Resources pResources, int pWidth, int pHeight, boolean pFullScreen) {
		mContext = pContext;
		mTravelItems = pTravelItems;
		mLayoutResId = pLayoutResId;
		mCallback = pCallback;
		mResources = pResources;
		mWidth = pWidth;
		mHeight = pHeight;
		mFullScreen = pFullScreen;
	}

	public int getCount() {
		return mTravelItems.size();
	}

	public TravelItem getItem(int pPosition) {
		return mTravelItems.get(pPosition);
	}

	public long getItemId(int pPosition) {
		return pPosition;
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// a new view per call, so a pending download never lands in a row reused for another picture
		View aView = LayoutInflater.from(mContext).inflate(mLayoutResId, pParent, false);
		if (mFullScreen) {
			// With pFullScreen set, a width of 480 and a height of 800 make every view exactly 480
			// x 800 pixels, whatever size the layout declares.
			aView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		}
		ImageView aImageView = (ImageView) aView.findViewById(R.id.impression_image);
		String aImage = getItem(pPosition).getImage();

		// The content code is read on every getView call. It names the subfolder of the app's
		// files dir, for example files/<code>/hafen.jpg.
		String aContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);
		// decodeFile returns null for a missing or unreadable file, and that falls through to the
		// drawable lookup.
		Bitmap aBitmap = BitmapFactory.decodeFile(new File(mContext.getFilesDir(), aContentCode + "/" + aImage + ".jpg").getAbsolutePath());
		if (aBitmap != null) {
			aImageView.setImageBitmap(aBitmap);
		} else {
			int aIdentifier = mResources.getIdentifier(aImage, "drawable", mContext.getPackageName());
			if (aIdentifier != 0) {
				aImageView.setImageResource(aIdentifier);
			} else {
				String aUrl = mContext.getString(R.string.image_url) + "/" + mContext.getString(R.string.app_partner_id) + "/" + TTG_App.getDID(mContext) + "?filename=" + aImage + ".jpg";
				// The result reaches the view through mCallback, so the callback's owner must post
				// the displayer to the UI thread.
				new ImageReceiver(aUrl, aImage + ".jpg", mCallback, aImageView, mContext);
			}
		}
		return aView;
	}
}
