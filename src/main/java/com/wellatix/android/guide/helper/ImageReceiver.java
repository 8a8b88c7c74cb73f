/*
 * Background thread that downloads an image and hands an ImageDisplayer to the callback. On an I/O
 * error it retries the URL as .png. If that also fails, it falls back to the copy stored under the
 * content-code folder.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageReceiver extends Thread{
	String url;
	String imagename;
	ImageReceivedCallback callback;
	ImageView view;
	Context context;
	public static String COMMENTS_URL="http://comments.guide-host.example/images/";
	
	public ImageReceiver(String pUrl, String pImagename, ImageReceivedCallback pCallback, ImageView pView, Context pContext){
		//Change url because of inconstant pages 
		url=pUrl.replace(".jpg.jpg",".jpg").replace(".png.jpg",".png");
		imagename=pImagename.replace(".jpg.jpg",".jpg").replace(".png.jpg",".jpg");
		callback=pCallback;
		view=pView;
		context=pContext;
		
		// The thread starts once all fields are set, so constructing the object is enough to begin
		// the download.
		start();
	}
	
	public void run(){
		try{
			Log.d("Url wird aufgerufen", url);
			URL aUrl=new URL(url);
			HttpURLConnection aConnection=(HttpURLConnection) aUrl.openConnection() ;
			aConnection.connect();
			Bitmap bitmap = BitmapFactory.decodeStream(aConnection.getInputStream());
			
			ImageDisplayer aDisplayer=new ImageDisplayer(view, bitmap, context, imagename);
			// The callback runs on this worker thread, not the UI thread. A null bitmap from an
			// undecodable response is still passed on, and ImageDisplayer only logs it.
			callback.onImageReceived(aDisplayer);
			
		}catch (IOException e ) {
			// retry with the .png variant of the image
			try {
				// Every ".jpg" in the URL is replaced, so ".../x.jpg" is requested as ".../x.png".
				URL aUrl=new URL(url.replace(".jpg", ".png"));
				HttpURLConnection aConnection=(HttpURLConnection) aUrl.openConnection() ;
				aConnection.connect();
				Bitmap bitmap = BitmapFactory.decodeStream(aConnection.getInputStream());
				ImageDisplayer aDisplayer=new ImageDisplayer(view, bitmap, context, imagename);
				callback.onImageReceived(aDisplayer);
			}catch(IOException e1){
				Log.w("GuideApp",e1);
				
				// fall back to the locally stored image
				String currentContentCode= TTG_App.loadProp(context, TTG_App.PROP_CONTENTCODE);
				String aFileNameNew=currentContentCode+"/"+imagename;
				
				Log.d("mf_ImageReciever", "Name:"+aFileNameNew);
				File f_contentfile = new File(context.getFilesDir(),aFileNameNew);
				Bitmap bMap =  BitmapFactory.decodeFile(f_contentfile.getAbsolutePath());
				ImageDisplayer aDisplayer=new ImageDisplayer(view, bMap, context, imagename);
				callback.onImageReceived(aDisplayer);
			}catch(Exception e1){
				callback.onConnectionError(e1);
				
				e.printStackTrace();
				e1.printStackTrace();
			}

		}
	}
	
}
