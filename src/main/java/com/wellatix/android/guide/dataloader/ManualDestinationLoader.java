package com.wellatix.android.guide.dataloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the content server which packages make up a destination.
 */
public class ManualDestinationLoader {

	/**
	 * GETs pUrl?contentcode=..&lang=.. and returns the answer's JSON text (destinations_exists,
	 * downloads), or an empty text on any failure, an answer other than 200 included.
	 */
	public static String getExistDownloadJsonForManualDL(String pContentcode, String pLang, String pUrl) {
		try {
			URL aUrl = new URL(pUrl + "?contentcode=" + URLEncoder.encode(pContentcode, "UTF-8") + "&lang=" + URLEncoder.encode(pLang, "UTF-8"));
			HttpURLConnection aConnection = (HttpURLConnection) aUrl.openConnection();

			if (aConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}

			BufferedReader aReader = new BufferedReader(new InputStreamReader(aConnection.getInputStream()));
			StringBuilder aBuilder = new StringBuilder();
			String aLine = null;

			while ((aLine = aReader.readLine()) != null) {
				aBuilder.append(aLine + "\n");
			}
			aReader.close();

			return aBuilder.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}
}
