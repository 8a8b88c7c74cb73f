/*
 * Loads a bitmap for a content image, preferring the downloaded copy in the content code's folder
 * over an asset of the same name.
 */
package com.wellatix.android.guide.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellatix.android.guide.gttg.TTG_App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ResourceLoader {

	/**
	 * Reads files/<contentcode>/<file>, else the app's asset of that name; null when neither has it.
	 */
	public static Bitmap getBitmap(String pFile, Context pContext) {
		String aContentCode = TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE);
		File aFile = new File(pContext.getFilesDir(), aContentCode + "/" + pFile);
		// If the file exists but cannot be decoded, decodeFile returns null and the assets are not
		// tried.
		if (aFile.exists()) {
			return BitmapFactory.decodeFile(aFile.getAbsolutePath());
		}
		try {
			InputStream aStream = pContext.getAssets().open(pFile);
			try {
				return BitmapFactory.decodeStream(aStream);
			} finally {
				// Closing in finally releases the asset stream even when decoding throws.
				aStream.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
