/*
 * Runnable that saves a downloaded bitmap as a JPEG in a folder named after the current content
 * code under the files directory, then shows it in the target view. It touches the view, so it
 * must run on the UI thread, as HeaderHelper.onImageReceived arranges with runOnUiThread.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayer implements Runnable{

	public ImageView view;
	public Bitmap bmp;
	Context context;
	String filename;
	
	public ImageDisplayer(ImageView pView, Bitmap pBmp, Context pContext, String pFilename){
		filename = pFilename;
		view=pView;
		context = pContext;
		bmp=pBmp;
	}
	
	public void run(){
		if(bmp!=null){
			Log.d("Filename-ImageDisplayer", filename);
			try{	
				String currentContentCode= TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
				String aFileNameNew=currentContentCode+"/"+filename;

			    // The content-code folder must already exist. A write failure is only logged, and
			    // the image is still displayed below.
			    FileOutputStream aFileOutputStream = new FileOutputStream(new File(context.getFilesDir(),aFileNameNew));
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, aFileOutputStream);
			    aFileOutputStream.close();
			}catch(IOException e){
				Log.e("Error I/O", "Could not write " +filename );
			}catch(Exception e){
				e.printStackTrace();
				Log.e("Error ImageDisplayer", " " +e.getMessage() +" " +e.toString() );
			}
			bmp.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			view.setImageBitmap(bmp);
			view.setVisibility(View.VISIBLE);
		}else{
			Log.e("Error ImageDisplayer", "cant display Bitmap, Bitmap is null " +filename );
		}
	}
	
	
}
