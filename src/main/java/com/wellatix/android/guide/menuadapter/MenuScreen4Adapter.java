/*
 * Builds single-line rows with an icon and a headline for a list of TravelItems, tinting the first
 * row with list_focus when the inherited highlightFirstItem flag is set. findImageResource first
 * looks for a bundled drawable. Items with both an image and an icon but no bundled tn_ drawable
 * get a thumbnail decoded from the content files under the current content code. Any exception
 * during that decode starts an ImageReceiver download that reports to imageRenderCallback.
 */
package com.wellatix.android.guide.menuadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatix.android.guide.R;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.ImageReceiver;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.List;

public class MenuScreen4Adapter extends AbstractLocationAwareAdapter {
	
	/**
	 * Stored and written to the debug log in getView. Nothing else in this class reads it.
	 */
	protected String iconSource;
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	
	public MenuScreen4Adapter(Context pContext, int pTextViewResourceId,
			List<TravelItem> pObjects, ImageReceivedCallback imageRenderCallback, String iconSource) {
		super(pContext, pTextViewResourceId, pObjects);
		this.imageRenderCallback = imageRenderCallback;
		this.iconSource = iconSource;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		
		LayoutInflater aInflater = LayoutInflater.from(getContext());

		// A fresh row is inflated on every call and pConvertView is ignored, so no earlier row's
		// state carries over.
		View aView = aInflater.inflate(R.layout.menu_screen_4, pParent, false);
		// Only position 0 needs a background set. The other rows are new views with the layout's
		// default, so no highlight colour can leak onto them.
		if(pPosition == 0 && highlightFirstItem){
			aView.setBackgroundColor(getContext().getResources().getColor(R.color.list_focus));
		}
		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_4_icon);
		
		Log.d("Source","iconSource "+iconSource);
		Log.d("Image", " "+aTravelItem.getImage());
		Log.d("Icon", " "+aTravelItem.getIcon());
		int aResourceId = findImageResource(aTravelItem);
		// Sets the bundled drawable only when one was found and the layout provides the icon view.
		if(aResourceId != 0 && aImageView != null) {
			aImageView.setImageResource(aResourceId);
		}

		if(aTravelItem.getImage() != null) {
			
			// Repeats the tn_ lookup from findImageResource. A nonzero id means that thumbnail is
			// already shown, so the file branch is skipped.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", " "+aResourceId);
			if(aTravelItem.getIcon() != null && aTravelItem.getImage() != null && aResourceId == 0) {
				
				String imageName = aTravelItem.getImage();
				
				// Only .jpg is checked here, so abc becomes abc.jpg and abc.png becomes
				// abc.png.jpg. The adjusted name feeds only the log and the download in the catch
				// block.
				if(!imageName.contains(".jpg")) {
					imageName += ".jpg";
				}				
				
				// load the image from the content files, download it on failure
				try{
			        BitmapFactory.Options opt = new BitmapFactory.Options();

			    	String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
			    	
			        // For content code C and image abc the path is C/tn_abc.jpg, relative to
			        // getFilesDir(), built from the raw image name.
			        String aFileNameNew = currentContentCode +"/tn_" + aTravelItem.getImage()+ ".jpg";
			        
					// tablets use the full-size image, scaled down, if the thumbnail exists
					if(TabletHelper.isTablet(getContext())){
						// The thumbnail's existence gates the switch: when C/tn_abc.jpg exists,
						// C/abc.jpg is decoded instead at a quarter of each dimension. Otherwise
						// the tablet decodes the thumbnail path with default options.
						if((new File(getContext().getFilesDir(),aFileNameNew)).exists()){
							aFileNameNew = currentContentCode +"/"+ aTravelItem.getImage()+ ".jpg";					
							opt.inSampleSize=4;
						}
					}else{      
						opt.inSampleSize=1;		        
					} 
		        
			        // A missing or undecodable file makes decodeFile return null. setDensity then
			        // throws, and the catch block starts the download.
			        Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(),aFileNameNew ).getAbsolutePath(),opt);
			        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			         
			        aImageView.setImageBitmap(bMap);
				}catch (Exception e) {
					  Log.d("File I/O", "File tn_"+imageName+".jpg not found trying to download the file");
					  // The URL is built from the image_url string, the partner id, the device id
					  // from TTG_App.getDID and a filename query parameter.
					  String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id) + "/"  + TTG_App.getDID(getContext()) + "?filename=tn_" + imageName + ".jpg";
					  Log.d("Image", imageLink);
					  new ImageReceiver(imageLink, "tn_" + imageName + ".jpg", imageRenderCallback, aImageView, super.getContext());
				}			
			}
			
		}
		
		TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_4_text);
		Log.d("menuadap4","Pos: "+pPosition+" Head: "+aTravelItem.getHeadline()+" =NULL: "+(aView==null));		
		aTextView.setText(aTravelItem.getHeadline());

		return aView;
	}

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}

	/**
	 * Returns the first nonzero drawable id among tn_<image>, img_<icon> and <icon>. For image abc
	 * and icon pool it tries tn_abc, img_pool and pool in that order, and returns 0 when none
	 * exist.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		
		if(pTravelItem.getImage() != null) {
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}
		if(aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier("img_"+pTravelItem.getIcon(), "drawable", getContext().getPackageName());
		
			if(aIdentifier == 0){
				aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
			}
		} 
		return aIdentifier;
	}

	protected int decodeDrawableName(String pPrefix, String pResourceName) {
		// A null prefix counts as empty. getIdentifier returns 0 when no drawable of that name
		// exists in this package, and each miss is logged as a warning.
		int aIdentifier = getContext().getResources().getIdentifier((pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());

		if(aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}
		return aIdentifier;
	}
}
