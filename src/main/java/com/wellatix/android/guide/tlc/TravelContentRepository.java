/*
 * Loads TravelContent from JSON text and saves it back in the same shape. A read looks in the
 * content-code folder, then directly in the app's files folder, and only then asks for a raw
 * resource. Writes go to the content-code folder by default, so a saved copy hides the shipped
 * resource on the next read. The folder name is taken from the PROP_CONTENTCODE property on every
 * call.
 */
package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.res.Resources;

import com.wellatix.android.guide.gttg.TTG_App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes .tlc content: JSON {"intro": {ITEM}, "items": [{ITEM}, ...]}. Downloaded content
 * in files/<contentcode>/ comes before files/, which comes before the shipped raw resource.
 */
public class TravelContentRepository {

	/**
	 * Items' source file is the given name, or the resource id as text when the name is null.
	 */
	public static TravelContent readContent(Resources pResources, int pResId, String pName) throws IOException, JSONException {
		// When pName is null, each item's source file is the resource id written as decimal text.
		return parse(pResources.openRawResource(pResId), pName != null ? pName : String.valueOf(pResId));
	}

	public static TravelContent readContent(Context pContext, String pFile) throws IOException, JSONException {
		return readContent(pContext, pFile, null);
	}

	/**
	 * Falls back to the raw resource pResourceName (or the file name without ".tlc"); null when none
	 * exists.
	 */
	public static TravelContent readContent(Context pContext, String pFile, String pResourceName) throws IOException, JSONException {
		// Every ".tlc" is removed, not only a trailing one: "sights.tlc" gives "sights". That name
		// becomes the items' source file and, when pResourceName is null, also the raw resource
		// name.
		String aName = pFile.replace(".tlc", "");
		File aFile = findFile(pContext, pFile);
		if (aFile != null)
			return parse(new FileInputStream(aFile), aName);
		// getIdentifier returns 0 when no raw resource has that name, which is how a content found
		// nowhere becomes null rather than an exception.
		int aResId = pContext.getResources().getIdentifier(pResourceName != null ? pResourceName : aName, "raw", pContext.getPackageName());
		if (aResId == 0)
			return null;
		return parse(pContext.getResources().openRawResource(aResId), aName);
	}

	public static void writeContent(Context pContext, String pFile, TravelContent pContent) throws IOException, JSONException {
		writeContent(pContext, pFile, pContent, true);
	}

	/**
	 * Writes files/<contentcode>/<file>, or files/<file> when pInContentCodeFolder is false.
	 */
	public static void writeContent(Context pContext, String pFile, TravelContent pContent, boolean pInContentCodeFolder) throws IOException, JSONException {
		File aDir = pInContentCodeFolder ? contentCodeDir(pContext) : pContext.getFilesDir();
		aDir.mkdirs();
		JSONObject aJson = new JSONObject();
		// A null intro is left out, but "items" is always written, even as an empty array. parse
		// reads both forms back to the same content.
		if (pContent.getIntroItem() != null)
			aJson.put("intro", pContent.getIntroItem().toJson());
		JSONArray aItems = new JSONArray();
		for (TravelItem aItem : pContent.getTravelItems())
			aItems.put(aItem.toJson());
		aJson.put("items", aItems);
		// FileOutputStream truncates an existing file, so a save replaces the whole previous
		// content.
		FileOutputStream aOut = new FileOutputStream(new File(aDir, pFile));
		aOut.write(aJson.toString().getBytes("UTF-8"));
		aOut.close();
	}

	public static boolean doesFileExist(Context pContext, String pFile) {
		// Only the two files folders are checked here. A content that exists only as a raw
		// resource gives false, although readContent would return it.
		return findFile(pContext, pFile) != null;
	}

	private static File contentCodeDir(Context pContext) {
		return new File(pContext.getFilesDir(), TTG_App.loadProp(pContext, TTG_App.PROP_CONTENTCODE));
	}

	private static File findFile(Context pContext, String pFile) {
		File aFile = new File(contentCodeDir(pContext), pFile);
		if (!aFile.exists())
			aFile = new File(pContext.getFilesDir(), pFile);
		return aFile.exists() ? aFile : null;
	}

	private static TravelContent parse(InputStream pIn, String pSourceFile) throws IOException, JSONException {
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		byte[] aBuffer = new byte[4096];
		int aRead;
		// The whole stream is collected before decoding, so a multi-byte UTF-8 character split
		// across two 4096-byte chunks still decodes correctly.
		while ((aRead = pIn.read(aBuffer)) != -1)
			aBytes.write(aBuffer, 0, aRead);
		pIn.close();
		// Malformed text such as "{" throws JSONException to the caller.
		JSONObject aJson = new JSONObject(aBytes.toString("UTF-8"));
		TravelContent aContent = new TravelContent();
		if (aJson.has("intro"))
			aContent.setIntroItem(item(aJson.getJSONObject("intro"), pSourceFile));
		JSONArray aItems = aJson.optJSONArray("items");
		// A missing "items" array gives an empty item list, not an error.
		for (int i = 0; aItems != null && i < aItems.length(); i++)
			aContent.getTravelItems().add(item(aItems.getJSONObject(i), pSourceFile));
		return aContent;
	}

	private static TravelItem item(JSONObject pJson, String pSourceFile) throws JSONException {
		TravelItem aItem = new TravelItem(pJson);
		aItem.setSourceFile(pSourceFile);
		return aItem;
	}
}
