/*
 * Builds a row for each TravelItem with an icon, a headline, a category and, when the inherited
 * mShowDistance is set, a formatted distance. findImageResource first looks for a bundled
 * drawable. Items that have both an image and an icon but no bundled tn_ drawable get a thumbnail
 * file decoded from the app's files directory under the current content code. Any exception during
 * that decode starts an ImageReceiver download that reports to imageRenderCallback.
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

public class MenuScreen2Adapter extends AbstractLocationAwareAdapter {
	
	/**
	 * Stored and written to the debug log in getView. Nothing else in this class reads it.
	 */
	protected String iconSource;
	protected TravelItem mainTravelItem;
	protected ImageReceivedCallback imageRenderCallback;
	
	public MenuScreen2Adapter(Context pContext, int pTextViewResourceId,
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

		// A fresh row is inflated on every call and pConvertView is ignored, so nothing from an
		// earlier item can carry over, at the cost of one inflation per row.
		View aView = aInflater.inflate(R.layout.menu_screen_2, pParent, false);
		TravelItem aTravelItem = getItem(pPosition);
		ImageView aImageView = (ImageView) aView.findViewById(R.id.menu_screen_2_icon);
		
		Log.d("Source","MenuScreen2Adapter Source "+iconSource);
		Log.d("Image","MenuScreen2Adapter Image "+aTravelItem.getImage());
		Log.d("Icon","MenuScreen2Adapter Icon "+aTravelItem.getIcon());
		
		// check if we have an app-local resource for the travel item
		int aResourceId = findImageResource(aTravelItem);
		if(aImageView == null) Log.d("Postition", "pos:"+pPosition);
		// A zero id means no drawable matched, so the layout's own image is left in place.
		if(aResourceId != 0) {
			aImageView.setImageResource(aResourceId);
		}

		if(aTravelItem.getImage() != null) {
			
			// Repeats the tn_ lookup that findImageResource already made. A nonzero id means the
			// bundled thumbnail was set above, so the file branch is skipped.
			aResourceId = decodeDrawableName("tn_", aTravelItem.getImage());
			Log.d("res-Id", " "+aResourceId);
			if(aTravelItem.getIcon() != null && aTravelItem.getImage() != null && aResourceId == 0) {
				
				String imageName = aTravelItem.getImage();
				
				// Adds .jpg when the name holds neither .jpg nor .png, so abc becomes abc.jpg and
				// abc.png stays as it is. The adjusted name feeds only the download in the catch
				// block, while the file path below uses the raw image name.
				if(!(imageName.contains(".jpg") || imageName.contains(".png"))) {
					imageName += ".jpg";
				}				
				
				// load the image from the content files, download it on failure
				try{
			        BitmapFactory.Options opt = new BitmapFactory.Options();

			    	String currentContentCode = TTG_App.loadProp(getContext(), TTG_App.PROP_CONTENTCODE);
			    	
			        // For content code C and image abc the path is C/tn_abc.jpg, relative to
			        // getFilesDir().
			        String aFileNameNew = currentContentCode +"/tn_" + aTravelItem.getImage()+ ".jpg";
			        
					// tablets use the full-size image, scaled down, if the thumbnail exists
					if(TabletHelper.isTablet(getContext())){
						// On a tablet the thumbnail's existence acts only as a gate. When
						// C/tn_abc.jpg exists, C/abc.jpg is decoded instead at sample size 4,
						// which is a quarter of each dimension. Otherwise the thumbnail path and
						// default options are kept.
						if((new File(getContext().getFilesDir(),aFileNameNew)).exists()){
							aFileNameNew = currentContentCode +"/"+ aTravelItem.getImage()+ ".jpg";					
							opt.inSampleSize=4;
						}
					}else{      
						opt.inSampleSize=1;		        
					} 
		        
			        // decodeFile returns null rather than throwing when the file is missing or
			        // cannot be decoded. The setDensity call then throws a NullPointerException,
			        // which lands in the catch block and starts the download.
			        Bitmap bMap = BitmapFactory.decodeFile(new File(getContext().getFilesDir(),aFileNameNew ).getAbsolutePath(),opt);
			        // DENSITY_DEFAULT is 160 dpi, so the ImageView scales the bitmap as a
			        // medium-density image.
			        bMap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			         
			        aImageView.setImageBitmap(bMap);
				}catch (Exception e) {
					  Log.d("File I/O", "File tn_"+aTravelItem.getImage()+".jpg not found trying to download the file");
					  // The URL is built from the image_url string, the partner id, the device id
					  // from TTG_App.getDID and a filename query parameter.
					  String imageLink = getContext().getString(R.string.image_url) + "/" + getContext().getString(R.string.app_partner_id) + "/"  + TTG_App.getDID(getContext()) + "?filename=tn_" + imageName + ".jpg";
					  Log.d("Image", imageLink);
					  new ImageReceiver(imageLink, "tn_" + imageName + ".jpg", imageRenderCallback, aImageView, super.getContext());
				}			
			}
			
		}
		
		TextView aTextView = (TextView) aView.findViewById(R.id.menu_screen_2_header);
		aTextView.setText(aTravelItem.getHeadline());
		aTextView = (TextView) aView.findViewById(R.id.menu_screen_2_cat);
		aTextView.setText(aTravelItem.getCat());

		// When distances are off, the distance view keeps whatever visibility the layout gives it.
		if(mShowDistance){
			aTextView = (TextView) aView.findViewById(R.id.menu_screen_2_distance);
			// Latitude alone decides whether a distance is shown. Items without one have the view
			// removed from layout with GONE.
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
	 * Returns the first nonzero drawable id among tn_<image>, img_<icon> and <icon>. For image abc
	 * and icon pool it tries tn_abc, then img_pool, then pool, and returns 0 when none exist or
	 * both names are null.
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
		// A null prefix counts as empty. getIdentifier returns 0 when this package has no drawable
		// of that name, and each miss is logged as a warning.
		int aIdentifier = getContext().getResources().getIdentifier((pPrefix == null ? "" : pPrefix) + pResourceName, "drawable", getContext().getPackageName());

		if(aIdentifier == 0) {
			Log.w(getClass().getName(), "failed to load drawable resource: " + pResourceName);
		}
		return aIdentifier;
	}
}
