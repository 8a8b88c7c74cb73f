/*
 * Turns a list of TravelItem comments into rows that show an optional thumbnail, an author and
 * date line, a headline and a description, and opens a detail screen when a row is tapped. getView
 * reuses a recycled row when one is given and asks findImageResource for a thumbnail already
 * stored through ResourceLoader. On a miss, findImageResource starts an ImageReceiver download
 * that reports to the shared imageRenderCallback. The click listener picks the tablet dialog class
 * or the phone activity through TabletHelper and passes the item itself as an extra.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.fragments.TravelCommentDetailDialogTablet;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.Serializable;
import java.util.List;

/**
 * List adapter for comments display.
 */
public class MenuCommentsAdapter extends ArrayAdapter<TravelItem> implements Serializable {

	/**
	 * Handed to each ImageReceiver that findImageResource starts, together with the row's
	 * ImageView, so a downloaded thumbnail can be shown after getView has returned.
	 */
	protected ImageReceivedCallback imageRenderCallback;

	public MenuCommentsAdapter(Context pContext, int pTextViewResourceId, List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		LayoutInflater aInflater = LayoutInflater.from(getContext());

		// Only a null convertView causes inflation, so a recycled row still holds the previous
		// item's contents and every view below must be set again.
		if (pConvertView == null) {
			pConvertView = aInflater.inflate(R.layout.comment_adapter, pParent, false);
		}

		final TravelItem aTravelItem = getItem(pPosition);

		ImageView aImageView = (ImageView) pConvertView.findViewById(R.id.menu_comment_image);

		
		// check if we have a local image for the travel item
		Bitmap bm = findImageResource(aTravelItem, aImageView);
		if(bm != null) {
			aImageView.setImageBitmap(bm);
		} else {
			// Clearing the drawable matters for recycled rows: without it, a row whose item has no
			// stored thumbnail would keep the previous item's picture.
			aImageView.setImageDrawable(null);
		}

		TextView aDateTextView = (TextView) pConvertView.findViewById(R.id.comment_author_date);

		String aAuthorDate = aTravelItem.getEventdate(); 
		
		// With author X and event date D the line reads "Von X | D". With a null author only D is
		// shown.
		if(aTravelItem.getAuthor() != null) {
			aAuthorDate = "Von " + aTravelItem.getAuthor() + " | " + aAuthorDate;
		}
		aDateTextView.setText(aAuthorDate);
		TextView aHeadlineTextView = (TextView) pConvertView.findViewById(R.id.comment_headline);
		aHeadlineTextView.setText(aTravelItem.getHeadline());
		TextView aDescriptionTextView = (TextView) pConvertView.findViewById(R.id.comment_description);
		aDescriptionTextView.setText(aTravelItem.getDescription());

		ViewStub stub = (ViewStub) pConvertView.findViewById(R.id.ratingBarStubAdapter);
		// The rating bar stub is hidden on every row. A ViewStub that is never inflated takes no
		// space in the layout.
		stub.setVisibility(View.GONE);
		
		// A new listener replaces any earlier one on a recycled row and captures this row's final
		// TravelItem, so a tap opens the item currently shown.
		pConvertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent aIntent = new Intent(getContext(), TravelCommentDetailActivity.class);
				
				// setClass changes the target on the same Intent, so the extras added below reach
				// whichever screen is chosen.
				if(TabletHelper.isTablet(getContext())) {
					aIntent.setClass(getContext(), TravelCommentDetailDialogTablet.class);
				} 
			
				// putExtra only accepts the whole TravelItem because it is Serializable or
				// Parcelable. The headline is sent separately under its own key.
				aIntent.putExtra("tlc.travelitem", aTravelItem);
				aIntent.putExtra("tlc.title", aTravelItem.getHeadline());
				
				getContext().startActivity(aIntent);
			}
		});
		return pConvertView;
	}
	
	/**
	 * Try to find a local thumbnail for the specified travel item.
	 * If none is available, a download of the image is started.
	 * 
	 * @param pTravelItem
	 * @return Bitmap in case image was already there, null otherwise.
	 */
	protected Bitmap findImageResource(TravelItem pTravelItem, ImageView pImageView) {
		Bitmap bm = null;

		
		if(pTravelItem.getImage() != null) {
			
			// For image name abc the stored thumbnail is looked up as tn_abc.jpg. The download URL
			// is ImageReceiver.COMMENTS_URL followed by that same name.
			bm = ResourceLoader.getBitmap("tn_" + pTravelItem.getImage()+".jpg", getContext());
			
			// The constructed ImageReceiver is not kept and the method still returns null, so
			// getView clears the image for now. Any later picture has to arrive through
			// imageRenderCallback.
			if(bm == null) {
				new ImageReceiver(ImageReceiver.COMMENTS_URL + "tn_" + pTravelItem.getImage() + ".jpg", "tn_" + pTravelItem.getImage()+ ".jpg", imageRenderCallback, pImageView, this.getContext());
			}
		}
		return bm;
	}
}
