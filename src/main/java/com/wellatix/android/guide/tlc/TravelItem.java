/*
 * Holds one content entry: string fields, optional coordinates, an optional list of content codes,
 * a source file name and a distance. The JSON constructor reads each field from the key of the
 * same name and leaves it null when that key is absent. toJson writes back only the non-null
 * fields, so a read followed by a write keeps the same set of keys. sourceFile and distance never
 * enter the JSON: the repository stamps sourceFile on every read, and distance stays 0 until
 * setDistance is called. Being Serializable lets items and contents travel as intent extras.
 */
package com.wellatix.android.guide.tlc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Locale;

/**
 * One entry of a .tlc content file. The JSON keys are the property names; sourceFile is set when the
 * content is read, the distance by the location-aware adapters.
 */
public class TravelItem implements Serializable {
	private String headline;
	private String cat;
	private String description;
	private String screentype;
	private String type;
	private String content;
	private String code;
	private String contentcode;
	private String icon;
	private String image;
	private String imgbeschreibung;
	private String author;
	private String eventdate;
	private String slideshow;
	private String contactdata;
	/**
	 * This holds the text of the "json" key as a plain string, not as a parsed object.
	 */
	private String json;
	private String sourceFile;
	private String[] contentcodes;
	private Double latitude;
	private Double longitude;
	/**
	 * Distance is a primitive float, so an item that was never located reports 0 and formats as "0
	 * m".
	 */
	private float distance;

	public TravelItem() {
	}

	/**
	 * This constructor is package-private, so only code in this package, such as the repository's
	 * parser, builds items from JSON.
	 */
	TravelItem(JSONObject pJson) throws JSONException {
		// optString with a null fallback keeps an absent key null rather than an empty string, and
		// toJson then omits it again.
		headline = pJson.optString("headline", null);
		cat = pJson.optString("cat", null);
		description = pJson.optString("description", null);
		screentype = pJson.optString("screentype", null);
		type = pJson.optString("type", null);
		content = pJson.optString("content", null);
		code = pJson.optString("code", null);
		contentcode = pJson.optString("contentcode", null);
		icon = pJson.optString("icon", null);
		image = pJson.optString("image", null);
		imgbeschreibung = pJson.optString("imgbeschreibung", null);
		author = pJson.optString("author", null);
		eventdate = pJson.optString("eventdate", null);
		slideshow = pJson.optString("slideshow", null);
		contactdata = pJson.optString("contactdata", null);
		json = pJson.optString("json", null);
		// Coordinates are boxed Doubles so that an absent key stays null. A value that can't be
		// read as a number makes getDouble throw JSONException, and the whole content read then
		// fails.
		latitude = pJson.has("latitude") ? pJson.getDouble("latitude") : null;
		longitude = pJson.has("longitude") ? pJson.getDouble("longitude") : null;
		JSONArray aCodes = pJson.optJSONArray("contentcodes");
		// Without a "contentcodes" array the field stays null, not an empty array.
		if (aCodes != null) {
			contentcodes = new String[aCodes.length()];
			for (int i = 0; i < contentcodes.length; i++)
				contentcodes[i] = aCodes.getString(i);
		}
	}

	JSONObject toJson() throws JSONException {
		JSONObject aJson = new JSONObject();
		// putOpt ignores a null value, so a null field produces no key at all.
		aJson.putOpt("headline", headline);
		aJson.putOpt("cat", cat);
		aJson.putOpt("description", description);
		aJson.putOpt("screentype", screentype);
		aJson.putOpt("type", type);
		aJson.putOpt("content", content);
		aJson.putOpt("code", code);
		aJson.putOpt("contentcode", contentcode);
		aJson.putOpt("icon", icon);
		aJson.putOpt("image", image);
		aJson.putOpt("imgbeschreibung", imgbeschreibung);
		aJson.putOpt("author", author);
		aJson.putOpt("eventdate", eventdate);
		aJson.putOpt("slideshow", slideshow);
		aJson.putOpt("contactdata", contactdata);
		aJson.putOpt("json", json);
		aJson.putOpt("latitude", latitude);
		aJson.putOpt("longitude", longitude);
		if (contentcodes != null) {
			JSONArray aCodes = new JSONArray();
			for (String aCode : contentcodes)
				aCodes.put(aCode);
			aJson.put("contentcodes", aCodes);
		}
		return aJson;
	}

	/**
	 * The distance that the location-aware adapter set, e.g. "850 m" or "1.2 km".
	 */
	public String getDistanceFormatted() {
		// Below 1000 the distance is rounded to whole metres: 849.6 gives "850 m", and 999.6 gives
		// "1000 m". From 1000 on it is shown in kilometres with one decimal: 1234 gives "1.2 km".
		// Locale.US keeps the decimal separator a dot.
		if (distance < 1000)
			return Math.round(distance) + " m";
		return String.format(Locale.US, "%.1f km", distance / 1000);
	}

	public void setDistance(float pDistance) {
		distance = pDistance;
	}

	public String[] getContentcodes() {
		return contentcodes;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String pHeadline) {
		headline = pHeadline;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String pCat) {
		cat = pCat;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String pDescription) {
		description = pDescription;
	}

	public String getScreentype() {
		return screentype;
	}

	public void setScreentype(String pScreentype) {
		screentype = pScreentype;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String pContent) {
		content = pContent;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String pCode) {
		code = pCode;
	}

	public String getContentcode() {
		return contentcode;
	}

	public void setContentcode(String pContentcode) {
		contentcode = pContentcode;
	}

	public String getIcon() {
		return icon;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String pImage) {
		image = pImage;
	}

	public String getImgbeschreibung() {
		return imgbeschreibung;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String pAuthor) {
		author = pAuthor;
	}

	public String getEventdate() {
		return eventdate;
	}

	public void setEventdate(String pEventdate) {
		eventdate = pEventdate;
	}

	public String getSlideshow() {
		return slideshow;
	}

	public void setContactData(String pContactData) {
		contactdata = pContactData;
	}

	public void setJson(String pJson) {
		json = pJson;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String pSourceFile) {
		sourceFile = pSourceFile;
	}
}
