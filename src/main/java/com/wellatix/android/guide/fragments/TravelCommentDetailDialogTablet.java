/*
 * Tablet form of the comment detail screen: it shows the header bar with the window title and
 * leaves the footer empty. It loads the detail image with a default picture and a download
 * fallback. It opens the comment editor and the publish screen as dialog activities, started for a
 * result with request code 2.
 */
package com.wellatix.android.guide.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.TravelCommentDetailActivity;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.ResourceLoader;

/**
 * 
 * Detailscreen for comments on tablets
 * 
 */
public class TravelCommentDetailDialogTablet extends TravelCommentDetailActivity {
	
	@Override
	public void onCreate(Bundle icicle){
		super.onCreate(icicle);
		
		//Make the header visible
		((RelativeLayout)findViewById(R.id.header)).setVisibility(View.VISIBLE);
		TextView titleTextView = (TextView)findViewById(R.id.title);
		titleTextView.setText(getTitle());
	}
	
	/**
	 * Left empty, so the tablet screen sets up no footer.
	 */
	@Override
	protected void initFooter(){
	}
	
	@Override
	public void initDetailHeader(){
		final ImageView aImageView = (ImageView)findViewById(R.id.contentdetailimage);
		boolean aShowImage=false;
		
		if(mTravelItem.getImage() != null){
			Bitmap bm= ResourceLoader.getBitmap(mTravelItem.getImage() + ".jpg", this);
			if(bm == null) {
				bm= ResourceLoader.getBitmap("defaultbild.jpg", this);
				// With no local copy, the default picture stays shown. Only names containing
				// "comment" are downloaded from COMMENTS_URL. The ImageReceiver thread starts at
				// construction and later replaces the picture through this activity's callback.
				if( mTravelItem.getImage().indexOf("comment")!=-1)  {
					new ImageReceiver(ImageReceiver.COMMENTS_URL+mTravelItem.getImage()+".jpg",
							mTravelItem.getImage()+".jpg",
							this, aImageView, this);
					
				} 
			}
			
			aImageView.setImageBitmap(bm);
			aImageView.setTag("min");
			aImageView.setOnClickListener( new View.OnClickListener(){
				public void onClick(View pArg0) {
					// Without a slideshow, the single image opens in the impression view;
					// otherwise the slideshow is started.
					if (mTravelItem.getSlideshow() == null) {
						showImpressionView(mTravelItem.getImage());
					}
					else {
						startImpressionen();
					}
				}
			});
			aShowImage=true;
		} else {
			aImageView.setTag("min");
			Bitmap bm= ResourceLoader.getBitmap("defaultbild.jpg", this);
			aImageView.setImageBitmap(bm);
			aImageView.setOnClickListener( new View.OnClickListener(){
				public void onClick(View pArg0) {
					mTravelItem.getSlideshow();
				}
			});
			aShowImage=true;
		}
		
		if (aShowImage) {
			aImageView.setVisibility(View.VISIBLE);
		}
		else {
			aImageView.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void showCommentEditView(){
		Intent aIntent=new Intent(this, CommentNewDialogActivity.class);
		aIntent.putExtra("tlc.ctravelitem", mTravelItem);
		try{
			startActivityForResult(aIntent, 2);
		}catch (Exception e){
			// If the start fails, the class name is rebuilt inside the running app's package. The
			// substring keeps the leading dot, so the target becomes getPackageName() +
			// ".CommentNewDialogActivity", and the start is tried once more.
			String classNameforIntent=aIntent.getComponent().getClassName().substring(aIntent.getComponent().getClassName().lastIndexOf("."));
			aIntent.setClassName( this.getPackageName() , this.getPackageName()+classNameforIntent);
			startActivityForResult(aIntent, 2);
		}
	}
	
	@Override
	protected void showCommentPublishScreen() {
		Intent aIntent=new Intent(this, PublishCommentDialogActivity.class);
		aIntent.putExtra("tlc.title", mTravelItem.getHeadline());
		aIntent.putExtra("tlc.travelitem", mTravelItem);
		try{
			// A failure to start the publish screen is swallowed, so the user stays on this
			// screen.
			startActivityForResult(aIntent, 2);
		}catch (Exception e){}
	}
	
}
