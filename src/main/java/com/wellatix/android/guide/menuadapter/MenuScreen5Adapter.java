/*
 * Builds rows with an icon, a headline and, when the inherited mShowDistance is set, a distance
 * for a list of TravelItems. findImageResource supplies a bundled drawable by trying tn_ plus the
 * image name, then the bare icon name. Items with both an image and an icon but no bundled tn_
 * drawable get a file decoded from the content directory instead. Any exception during that decode
 * starts an ImageReceiver download whose result goes to imageRenderCallback.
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

public class MenuScreen5Adapter extends AbstractLocationAwareAdapter {
	
	/**
	 * Stored and passed to the debug log in getView. Nothing else in this class reads it.
	 */
	protected String iconSource;
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	
	public MenuScreen5Adapter(Context pContext, int pTextViewResourceId,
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

		// A fresh row is inflated on every call and pConvertView is ignored, so no earlier item's
		// state carries over.
		View aView = aInflater.inflate(R.layout.menu_screen_5, pParent, false);
		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_5_icon);
		Log.d("Source", iconSource);
		Log.d("Image", " "+aTravelItem.getImage());
		Log.d("Icon", " "+aTravelItem.getIcon());

		int aResourceId = findImageResource(aTravelItem);
		if(aImageView == null) Log.d("Postition", "pos:"+pPosition);
		// A zero id means no bundled drawable matched, so the layout's default icon stays.
		if(aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		}

		if(aTravelItem.getImage() != null) {
			
			// Repeats the tn_ lookup from findImageResource. A nonzero id means that thumbnail is
			// already set, so the file branch is skipped.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", " "+aResourceId);
			if(aTravelItem.getIcon() != null && aTravelItem.getImage() != null && aResourceId == 0) {
				
				String imageName = aTravelItem.getImage();
				
				// Only .jpg is checked: abc becomes abc.jpg, while abc.jpg is left unchanged.
				if(!imageName.contains(".jpg")) {
					imageName += ".jpg";
				}				
				
				// load the image from the content files, download it on failure
				try{
					String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
			  		
			        // Here the path uses the adjusted name, so for content code C both abc and
			        // abc.jpg map to C/tn_abc.jpg under getFilesDir().
			        String aFileNameNew = currentContentCode +"/tn_" + imageName;
			        BitmapFactory.Options opt = new BitmapFactory.Options();
			        // Sample size 1 decodes at full resolution. Only the tablet branch changes it.
			        opt.inSampleSize=1;
			        
					// tablets use the full-size image, scaled down
					if(TabletHelper.isTablet(getContext())){
						// Tablets always switch to the full-size C/abc.jpg, without checking
						// whether a thumbnail exists, and decode it at a quarter of each
						// dimension.
						aFileNameNew = currentContentCode +"/"+ imageName;	
						opt.inSampleSize=4;
					}
			        // decodeFile returns null for a missing or undecodable file. The setDensity
			        // call then throws, sending control to the catch block and the download.
			        Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(),aFileNameNew ).getAbsolutePath(),opt);
			        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

			        aImageView.setImageBitmap(bMap);
				}catch (Exception e) {
					  // The log line uses the raw image name, while the URL and the saved file
					  // name use the adjusted imageName.
					  Log.d("File I/O", "File tn_"+aTravelItem.getImage()+".jpg not found trying to download the file");
					  String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id) + "/"  + TTG_App.getDID(getContext()) + "?filename=tn_" + imageName + ".jpg";
					  Log.d("Image", imageLink);
					  new ImageReceiver(imageLink, "tn_" + imageName + ".jpg", imageRenderCallback, aImageView, super.getContext());
				}					
			}
			
		}
		
		TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_5_header);
		aTextView.setText(aTravelItem.getHeadline());
		
		// When distances are off, the distance view keeps its layout visibility. Otherwise
		// latitude alone decides between showing the formatted distance and hiding the view with
		// GONE.
		if(mShowDistance){
			aTextView = (TextView) aView.findViewById(R.id.menu_screen_5_distance);
			if(aTravelItem.getLatitude() != null) {
				aTextView.setText(aTravelItem.getDistanceFormatted());
				aTextView.setVisibility(View.VISIBLE);
			} else {
				aTextView.setVisibility(View.GONE);
			}
		}
		return aView;
	}
	

	@Override
	public TravelItem getItem(int pPosition) {
		return super.getItem(pPosition);
	}
	

	/**
	 * Returns the tn_<image> drawable id if one exists, otherwise the id for the bare icon name,
	 * with no img_ prefix stage. For image abc and icon pool it tries tn_abc, then pool, and
	 * returns 0 when neither exists.
	 */
	protected int findImageResource(TravelItem pTravelItem) {
		int aIdentifier = 0;
		
		if(pTravelItem.getImage() != null) {
			aIdentifier = decodeDrawableName("tn_", pTravelItem.getImage());
		}
		if(aIdentifier == 0 && pTravelItem.getIcon() != null) {
			aIdentifier = getContext().getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getContext().getPackageName());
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
