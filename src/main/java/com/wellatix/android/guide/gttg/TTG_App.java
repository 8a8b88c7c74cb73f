/*
 * Application subclass that holds app-wide flags and static helpers. It names the properties kept
 * in a private "APP_SETTINGS" preference store and saves and loads string values there. It also
 * checks whether a file exists under the app's files directory, picks the UI language, and derives
 * the content id from the stored content code.
 */
package com.wellatix.android.guide.gttg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.Locale;

// erweiterte Applikaionsklasse zum Speichern von statischen Variablen
public class TTG_App extends Application {

   // Variablen mit Pfadangaben ...
   public static String ZIP_DIR_TMP = "tmp_zip_dir";

   // Dateinamen zum Permanenten Speichern ...
   public static String FILE_DESTINATIONS_EXISTS = "saved_destinations.tlc";

   // --------------------------------------------
   // Konstanten fuer saveProp / leadProp- Funktio
   // --------------------------------------------
   // Propertys
   public static String PROP_CONTENTCODE = "contentcode";
   public static String PROP_DEST_NAME= "destinationname";
   public static String PROP_DEST_NAME_FULL = "destinationname_full";
   public static String PROP_ISTablet = "isTablet";
   public static String PROP_TimeUsed = "timeUsed";
   public static String PROP_USEADMOB = "useAdMob";
   public static String PROP_AR_INFO = "arInfo";
   
   public static String PROP_DE_ONLY = "de_only";
   public static String PROP_DEVICE_CODE = "devicecode";
   public static String PROP_HDPI_AND_MORE = "hdpi.more";
   
   public static String PROP_MENU_IMAGE_PREFIX="image.prefix";
   
   // Kommentar-Properties
   public static String PROP_COMMENTS_IS_USER_LOGGED_IN = "commentsIsUserLoggedIn";
   public static String PROP_COMMENTS_USER_URL_PARA = "commentsUserUrlPara";
   public static String PROP_LATEST_APP_VERSION="latest.appversion";
   public static String PROP_CUSTOM_INFO="custom.info";
   
   // Information über premium version
   public static String PROP_PREMIUM="premium";
   
   /**
    * Per-process flags, defaulting to premium and offmaps on and content unavailable. They live
    * only in memory and are not written to the preference store.
    */
   boolean premium = true;
   boolean offmaps = true; 
   boolean isContentAvilable = false;

   @Override
   public void onCreate() {
      super.onCreate();
   }

   /**
    * commit() writes synchronously, so a loadProp right after this call returns the new value.
    */
   public static void saveProp(Context pContext, String pPropName, String pPropValue) {
      Log.d("HC", "HC saveProp " + pPropName + "=" + pPropValue);
      SharedPreferences aProperties = pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
      SharedPreferences.Editor aEdit = aProperties.edit();
      aEdit.putString(pPropName, pPropValue);
      aEdit.commit();
   }
   
   /**
    * A missing key comes back as the string "0" rather than null. getDID passes this on, returning
    * "0" when no content code is stored.
    */
   public static String loadProp(Context pContext, String pPropName) {
      SharedPreferences aProperties = pContext.getApplicationContext().getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
      return aProperties.getString(pPropName, "0");
   }

/**
 * @return the isContentAvilable
 */
public boolean isContentAvilable() {
	return isContentAvilable;
}

/**
 * @param isContentAvilable the isContentAvilable to set
 */
public void setContentAvilable(boolean isContentAvilable) {
	this.isContentAvilable = isContentAvilable;
}

/**
 * @return the offmaps
 */
public boolean isOffmaps() {
	return offmaps;
}

/**
 * @param offmaps the offmaps to set
 */
public void setOffmaps(boolean offmaps) {
	this.offmaps = offmaps;
}

/**
 * @return the premium
 */
public boolean isPremium() {
	return premium;
}

/**
 * @param premium the premium to set
 */
public void setPremium(boolean premium) {
	this.premium = premium;
}


/**
 * pFilename is resolved relative to the app's private files directory and may include a subfolder
 * such as the content-code folder.
 */
public static boolean doesFileExist(Context pContext, String pFilename){
	File f_destinations = new File(pContext.getFilesDir(), pFilename);
	return f_destinations.exists();
}

/**
 * Only German is kept; any other device language, such as "fr", yields "en".
 */
public static String getLanguage(){
	String aLang="en";
	if (Locale.getDefault().getLanguage().equals("de")) {
		aLang="de";
	} 

	return aLang;
}

public static String getDID(Context pContext){
	// The content code is split on underscores and the second part is the id: "xy_4711_a" gives
	// "4711". A code without an underscore, like "4711", is returned whole.
	String[] splits = loadProp(pContext,PROP_CONTENTCODE).split("_");
	String did="";
	
	if(splits.length>1) {
		did=splits[1];
	} else {
		did=loadProp(pContext,PROP_CONTENTCODE);
	}
	
	return did; 
}

}
