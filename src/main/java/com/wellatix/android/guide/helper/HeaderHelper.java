package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;

/**
 * 
 *	Helper class for the header in the CONTENT_MAIN screen 
 *
 *
 */
public class HeaderHelper implements View.OnClickListener, ImageReceivedCallback{
	ListActivity mActivity;
	ImageView mMainImage;
	TextView mMainText;
	ImageView mExpandImage;
	
	public HeaderHelper(ListActivity pActivity){
		mActivity=pActivity;
	}
	
	public static void hideApplicationHeader(Activity pActivity){
		View aView=pActivity.findViewById(R.id.header);
		if(aView!=null){
			aView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * initializes the header with image
	 * @param pIntroItem describes the image and text 
	 * 
	 * Is called if no ad should be shown
	 */
	public void setupHeader(TravelItem pIntroItem){
		// A header is built only if the item has an image or a description.
		if(pIntroItem!=null && (pIntroItem.getImage()!=null || pIntroItem.getDescription()!=null)){
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header, null);

			boolean aShow=false;
			aShow |= initImage(aHeaderView, pIntroItem);
			aShow |= initExpand(aHeaderView, pIntroItem);
			
			// Added as non-selectable. On older platform versions, header views must be added
			// before the list's adapter is set.
			if(aShow){ 
				//If the header is visible add it to the list
				mActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}
	
	/**
	 * initializes the header with images and an ad
	 * @param pIntroItem describes the image and text 
	 * 
	 */
	public void setupHeaderWithAd(TravelItem pIntroItem){
		if(pIntroItem!=null && (pIntroItem.getImage()!=null || pIntroItem.getDescription()!=null)){
			View aHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.content_main_header_ad, null);

			boolean aShow=false;
			aShow |= initImage(aHeaderView, pIntroItem);
			aShow |= initExpand(aHeaderView, pIntroItem);
			
			if(aShow){ 
				//If the header is visible add it to the list
				mActivity.getListView().addHeaderView(aHeaderView, null, false);
			}
		}
	}
	
	/**
	 * Set the image in the header
	 */
	private boolean initImage(View pHeaderView, TravelItem pIntroItem){
		boolean aShow=false;
		ImageView aImageView = (ImageView)pHeaderView.findViewById(R.id.contentmainimage);
		
		if(aImageView!=null){
			if(pIntroItem.getImage()!=null){
				String imageName_without_suffix = pIntroItem.getImage().replace(".jpg", "");	
				
				try{
					String currentContentCode= TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
					// Cached content images live under "<contentcode>/<image>.jpg" in the files
					// directory.
					String aFileNameNew=currentContentCode+"/"+pIntroItem.getImage()+".jpg";

					File f_contentfile = new File(mActivity.getApplicationContext().getFilesDir(),aFileNameNew);
					// decodeFile returns null when the file is missing, and setDensity then
					// throws. The catch block is therefore the normal path for uncached images.
					Bitmap bMap =  BitmapFactory.decodeFile(f_contentfile.getAbsolutePath());
					// Marks the bitmap as 160 dpi so that it is scaled to the screen's density.
					bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Log.e("density ", mActivity.getApplicationContext().getResources().getDisplayMetrics().densityDpi+"");
					aImageView.setImageBitmap(bMap);

					mMainImage=aImageView;
					aShow=true;

				} catch(Exception e ){
					// getIdentifier returns 0 when no drawable of that name is bundled.
					int aIdentifier = mActivity.getResources().getIdentifier(pIntroItem.getImage(), "drawable", mActivity.getPackageName());
					if(aIdentifier != 0){
						aImageView.setImageResource(aIdentifier);
						mMainImage=aImageView;
						aShow=true;
					} else {
						String currentContentCode= TTG_App.loadProp(mActivity.getApplicationContext(), TTG_App.PROP_CONTENTCODE);
						String aUrl=mActivity.getString(R.string.image_url)+"/"+mActivity.getString(R.string.app_partner_id)+"/"+TTG_App.getDID(mActivity)+"?filename="+imageName_without_suffix+".jpg";
						// The download leaves aShow false, so the image stays hidden until
						// ImageDisplayer makes it visible. If there is also no description, the
						// header is not added at all.
						new ImageReceiver(aUrl,imageName_without_suffix+".jpg", this, aImageView, mActivity);
					}
				}
			}
			
			if (aShow) {
				aImageView.setOnClickListener(this);
				aImageView.setVisibility(View.VISIBLE);
			}
			else {
				aImageView.setVisibility(View.GONE);
			}
		}
		return aShow;
	}

	/**
	 * Setup of the expandable header
	 */
	private boolean initExpand(View pHeaderView, TravelItem pIntroItem){
		boolean aShow=false;
		//initilize or hide header
		View aView = pHeaderView.findViewById(R.id.contentmainheader);
		
		// The expander and text get listeners only when a description exists. This is what keeps
		// mExpandImage non-null when onClick reaches the else branch.
		if(pIntroItem.getDescription()!=null){
			//init the expander icon
			ImageView aImageView = (ImageView)pHeaderView.findViewById(R.id.contentmainexpand);
			aImageView.setTag("min");
			aImageView.setImageResource(R.drawable.expander_ic_minimized);
			mExpandImage=aImageView;
			mExpandImage.setOnClickListener(this);
			
			//init the Main Text
			TextView aTextView = (TextView)pHeaderView.findViewById(R.id.contentmaintext);
			aTextView.setText(pIntroItem.getDescription());
			mMainText=aTextView;
			mMainText.setOnClickListener(this);
			
			//make the header visible
			aView.setVisibility(View.VISIBLE);
			
			aShow=true;
		} else {
			//Cancel, nothing to show
			aView.setVisibility(View.GONE);
		}
		
		return aShow;
	}

	/**
	 * ClickListener 
	 * The Text expands, the Image switche between max and minimized
	 */
	public void onClick(View pArg0) {
		if(pArg0.equals(mMainImage)){
			// Toggles between the full display height and a quarter of it. For example, 1280 gives
			// 320.
			int aHeight=mActivity.getWindowManager().getDefaultDisplay().getHeight();
			if("min".equals(mMainImage.getTag())){
				//Maximize
				mMainImage.setTag("max");
				mMainImage.setMaxHeight(aHeight);
			}else{
				//Minimize
				mMainImage.setTag("min");
				mMainImage.setMaxHeight(aHeight/4);
			}
			//Make Changes take effect
			mMainImage.requestLayout();
		}else{
			if("min".equals(mExpandImage.getTag())){
				//Maximize
				mExpandImage.setTag("max");
				mExpandImage.setImageResource(R.drawable.expander_ic_maximized);
				// Expanded text is capped at 100 lines, and collapsed text shows 3.
				mMainText.setMaxLines(100);
			}else{
				//Minimize
				mExpandImage.setTag("min");
				mExpandImage.setImageResource(R.drawable.expander_ic_minimized);
				mMainText.setMaxLines(3);
			}
		}
	}

	public void onImageReceived(ImageDisplayer pDisplayer) {
		// The receiver calls back on its own thread, and the displayer touches views, so it has to
		// run on the UI thread.
		mActivity.runOnUiThread(pDisplayer);		
	}

	/**
	 * Errors are ignored, so the image simply stays hidden.
	 */
	public void onConnectionError(Exception pException) {
	}
}
