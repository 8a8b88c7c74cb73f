/*
 * Checks a server for content updates and, on request, downloads and unpacks a content zip into
 * the app's files directory. A check runs on a background thread: after an optional delay it posts
 * the current content code, language and any local package data, then hops to the UI thread to
 * show either an update dialog or an information dialog. Accepting an update opens the download
 * activity, while the zip path streams entries to disk, reports progress through a Handler, and on
 * dismissal of the progress dialog shows a result dialog whose button restarts the splash screen.
 * The flags onUpdateCheck, noMoreCheck and stopThread are shared between these threads and gate
 * whether a new check starts and whether an update dialog appears.
 */
package com.wellatix.android.guide.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.wellatix.android.guide.PackageDownloadActivity;
import com.wellatix.android.guide.R;
import com.wellatix.android.guide.SplashActivity;
import com.wellatix.android.guide.gttg.TTG_App;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Acts as the dismiss listener of the download progress dialog and as the button listener of the
 * result dialog that follows it.
 */
public class UpdateChecker implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

	AlertDialog alert;
	private ProgressDialog progressDialog;
	int mProgressStatus = 0;
	/**
	 * Set by the download thread on any failure and read in onDismiss to choose the error dialog
	 * over the success dialog.
	 */
	boolean noValidZip = false;
	/**
	 * Message of the success dialog shown after a zip download.
	 */
	String mCurrentPostMessage = null;

	Context mContext;
	boolean stopThread = false;
	/**
	 * Created on the thread that builds this object, so progress updates posted to it run on that
	 * thread's looper, normally the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * noMoreCheck, once set by a Cancel button, makes every later checkForUpdates call on this
	 * instance do nothing; onUpdateCheck marks a check in progress.
	 */
	boolean noMoreCheck = false, onUpdateCheck = false;

	Thread updateThread = null;
	String[] urlArray = null;
	String[] mContentCodeArray = null;
	String mContentCode = null;
	private ProgressDialog waitDialog;
	
	public UpdateChecker(Context pContext) {
		this(pContext, null);
	}

	public UpdateChecker(Context pContext, ProgressDialog pWaitDialog) {
		this.mContext = pContext;
		this.waitDialog = pWaitDialog;
	}
	
	/**
	 * An interrupt during the start delay only cuts the sleep short: the thread still runs
	 * updateCheck, but stopThread keeps the update dialog from showing.
	 */
	public synchronized void stopCheck(){
		try {
		this.onUpdateCheck = false;
		stopThread = true;
		if(updateThread != null){
			updateThread.interrupt();
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Used for a user-started check: it does not test onUpdateCheck, so it starts even while
	 * another check is running, and the given wait dialog makes the outcome always reported.
	 */
	public synchronized void checkForUpdates(final int pSleepTime, final ProgressDialog pWaitDialog){
		this.waitDialog = pWaitDialog;
		if(noMoreCheck == false){
			onUpdateCheck = true;
			stopThread = false;
			updateThread = new Thread(){
				public void run() {
					try {
						sleep(pSleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					updateCheck();
				};
			};
			updateThread.start();
		}
	}	
	/**
	 * Used for background checks: it is skipped while a check is already marked in progress, and
	 * with no wait dialog set a reply without update data stays silent.
	 */
	public synchronized void checkForUpdates(final int pSleepTime){
		if(!onUpdateCheck && noMoreCheck == false){
			onUpdateCheck = true;
			stopThread = false;
			updateThread = new Thread(){
				public void run() {
					try {
						sleep(pSleepTime);
					} catch (InterruptedException e) {
					}
					updateCheck();
				};
			};
			updateThread.start();
		}
	}
    
    /**
     * Runs off the UI thread; mContext must be an Activity because every dialog is posted through
     * runOnUiThread.
     */
    private void updateCheck() {

		String currentContentCode = TTG_App.loadProp(mContext, TTG_App.PROP_CONTENTCODE);
		// The local package data lives at <files dir>/<content code>/packageData.json.
		String aFilenameNew = currentContentCode + "/" + "packageData.json";

		JSONObject requestJson = new JSONObject();

		try {
    		requestJson.put("contentcode", currentContentCode);
			requestJson.put("lang", TTG_App.getLanguage());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if(TTG_App.doesFileExist(mContext, aFilenameNew)){
			try {
				InputStream aInputStream = new FileInputStream(new File(mContext.getFilesDir(), aFilenameNew));
				
				InputStreamReader isr = new InputStreamReader(aInputStream);
				BufferedReader br = new BufferedReader(isr);
				try {
					// Lines are joined without separators, which is harmless for JSON since line
					// breaks are only whitespace there.
					StringBuilder sb = new StringBuilder();
					String line = br.readLine();
					while (line != null) {
						sb.append(line);
						line = br.readLine();
					}
					JSONObject jsonobj = new JSONObject(sb.toString());
					requestJson.put("packageData", jsonobj);
					 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				br.close();
			} catch (Exception e1) {
				// the request is sent without the local package data
			}
		}
		
		try {
			String updateURL = mContext.getString(R.string.destination_update_url);
			// callUrl returns null on an I/O error; the JSONObject constructor then throws, and
			// the outer catch treats it as a connection problem.
			String updateResponse = callUrl(updateURL, requestJson.toString());
			
			final JSONObject responseJson = new JSONObject(updateResponse);

			// Only a present, non-null update_data field counts as an update; its string is later
			// passed unchanged to the download activity.
			if(responseJson!=null && !responseJson.isNull("update_data")){
				((Activity) mContext).runOnUiThread(new Runnable(){
					public void run() {
						try {
							// we have an update message
							showUpdatePopup(responseJson.getString("message"), responseJson.getString("message_title"), true, responseJson.getString("update_data"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				
			}else if(waitDialog != null){
				((Activity) mContext).runOnUiThread(new Runnable(){
					public void run() {
						try {
							// no actual update, we inform the user since the waitDialog is not null
							String info_message = "Ein fehler ist aufgetreten";
							String info_title= "Fehler";
							
							// A server error object takes precedence; otherwise message and
							// message_title replace the defaults one by one, so a reply carrying
							// only a message keeps the default title.
							if(!responseJson.isNull("error")){
								info_message = responseJson.getJSONObject("error").getString("text");
							}else{
								if (!responseJson.isNull("message")) {
									info_message = responseJson.getString("message");
								}
								if (!responseJson.isNull("message_title")) {
									info_title = responseJson.getString("message_title");
								}
							}
							
							showInfoPopup(info_message, info_title);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Only failures reset the in-progress flag here; after a successful reply it stays set
			// until a dialog button or a download dismissal clears it.
			this.onUpdateCheck = false;
			// a manual check tells the user that it failed, which also closes its wait dialog
			if (waitDialog != null) {
				((Activity) mContext).runOnUiThread(new Runnable(){
					public void run() {
						showInfoPopup(mContext.getString(R.string.connection_problem), null);
					}
				});
			}
		}
	}

	/**
	 * Must be called on the UI thread because it creates and shows the progress dialog; the dialog
	 * cannot be cancelled, and its dismissal drives onDismiss.
	 */
	public void getUpdateContent(final String updateURL, final String currentContentCode) {
		this.progressDialog = new ProgressDialog(this.mContext);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMessage(this.mContext.getString(R.string.please_wait));
		this.progressDialog.setCancelable(false);
		this.progressDialog.setOnDismissListener(this);
		this.progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(updateURL);

					URLConnection connection = url.openConnection();
					ZipInputStream in = new ZipInputStream(connection.getInputStream());
					int lines = 0;

					connection.getContentLength();
					// Entries are unpacked under <files dir>/<content code>/, the same folder
					// updateCheck reads package data from.
					String path = UpdateChecker.this.mContext.getApplicationContext().getFilesDir() + "/" + currentContentCode + "/";
					new File(path).mkdirs();
					ZipEntry entry;

					while ((entry = in.getNextEntry()) != null) {
						lines += UpdateChecker.this.writeFile(entry, in, currentContentCode);
						// Progress compares the uncompressed bytes written so far with the
						// reported content length, recomputed after every entry.
						mProgressStatus = countProgress(connection.getContentLength(), lines);
						// Update the progress bar
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(mProgressStatus);
							}
						});
					}
					in.close();

				} catch (Exception e) {
					Log.e("LIB", "LIB Error loading data");
					Log.d("Wellatix", e.getMessage(), e);
					// Any failure, including a bad zip or a rejected entry path, ends the loop and
					// leads onDismiss to show the no-connection message.
					noValidZip = true;
				}
				// Reached on success and on failure alike, so the result dialog in onDismiss
				// always appears.
				progressDialog.dismiss();
			}
		}).start();
	}

	/**
	 * Returns a percentage, for example 500 bytes of 2000 gives round(0.25 * 100) = 25; a total of
	 * zero gives a float division by zero instead of an exception.
	 */
	public int countProgress(int gesamt, int lines) {
		return Math.round((float) lines / (float) gesamt * 100.0f);
	}

	/**
	 * Returns the bytes written for one entry, or 0 for a directory entry or when writing fails,
	 * since errors are logged and swallowed here.
	 */
	public int writeFile(ZipEntry entry, ZipInputStream zis, String currentContentCode) {
		int size;
		int sizetotal = 0;
		byte[] buffer = new byte[2048];
		String path;

		try {
			path = this.mContext.getApplicationContext().getFilesDir() + "/" + currentContentCode + "/";
			// The trailing separator stops a sibling folder whose name merely starts with the
			// content code from passing the prefix test.
			String basePath = new File(path).getCanonicalPath() + File.separator;
			path += entry.getName();

			File target = new File(path);
			// Resolving the canonical path turns names such as "../x" into their real location, so
			// an entry that would land outside the content folder is refused.
			if (!target.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Entry outside target directory: " + entry.getName());
			}

			// A directory entry creates its folder and counts 0 bytes; a file's folders are created
			// before it is written.
			if (entry.isDirectory()) {
				target.mkdirs();
				return sizetotal;
			}
			target.getParentFile().mkdirs();
			// Existing files are overwritten rather than appended to.
			FileOutputStream fos = new FileOutputStream(target, false);

			// Reads until the end of the current entry, where the zip stream returns -1 even
			// though later entries follow.
			while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
				sizetotal += size;
				fos.write(buffer, 0, size);
			}

			fos.flush();
			fos.close();

		} catch (Exception e) {
			Log.e("LIB", "LIB update Error unzip ");
			e.printStackTrace();
		}

		return sizetotal;
	}

	/**
	 * Clears the in-progress flag and shows the download outcome; both dialogs use this object as
	 * their button listener, so either button restarts the splash screen through onClick.
	 */
	public void onDismiss(DialogInterface dialog) {
		this.onUpdateCheck = false;
		if (this.noValidZip) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mContext.getString(R.string.no_connection)).setCancelable(false).setPositiveButton("Ok", this);
			alert = builder.create();
			alert.show();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mCurrentPostMessage).setCancelable(false).setPositiveButton(R.string.travel_content_loaded_next, this);
			alert = builder.create();
			alert.show();

		}
	}

	/**
	 * External general and parameter entities are switched off when the parser supports them; if
	 * it does not, parsing goes ahead with the factory's defaults.
	 */
	public static Document loadXMLFromString(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		return builder.parse(is);
	}

	/**
	 * Sends the JSON text as the raw POST body despite the form content type and returns the reply
	 * with a newline after every line, or null on any I/O error.
	 */
	private String callUrl(String pUrl, String parameters) {
		URL url;
		
		try {
			url = new URL(pUrl);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");

            OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
            request.write(parameters);
            request.flush();
            request.close();

            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            return sb.toString();

		} catch (IOException e) {
			e.printStackTrace();
		} 

		return null;
	}

	/**
	 * Returns 0 when the package information cannot be read.
	 */
	public int getVersion() {
		int v = 0;
		try {
			v = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Wellatix", e.getMessage(), e);
		} catch (Exception e) {
			Log.d("Wellatix", e.getMessage(), e);
		}
		return v;
	}
	
	/**
	 * Closes the wait dialog first so the information dialog replaces it; the Ok button only
	 * closes the dialog.
	 */
	public void showInfoPopup(String pMessage, String pTitle) {
		if(this.waitDialog != null){
			this.waitDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(pMessage).setTitle(pTitle).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert = builder.create();
		alert.show();		
	}
	
	/**
	 * The Cancel button, when offered, stops further checks on this instance; the dialog is built
	 * but not shown once stopCheck has run.
	 */
	public void showUpdatePopup(String pResponseMessage, String pResponseTitle, boolean canCancel, final String pUpdateData) {
		if(this.waitDialog != null){
			this.waitDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(pResponseMessage).setTitle(pResponseTitle).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startDownloader(pUpdateData);
			}
		});
		
		if (canCancel) {
			builder.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					UpdateChecker.this.onUpdateCheck = false;
					UpdateChecker.this.noMoreCheck = true;
				}
			});
		}
		alert = builder.create();
		if (stopThread == false) {
			alert.show();
		}
	}

	
	/**
	 * The update data string is passed as the customer_order_json extra for the download activity
	 * to process.
	 */
	private void startDownloader(String upDateData) {
		
		Intent intent = new Intent(this.mContext, PackageDownloadActivity.class);
		intent.putExtra("customer_order_json", upDateData);
		mContext.startActivity(intent);	
	}

	/**
	 * Offers the zip download path instead of the download activity: Ok calls getUpdateContent
	 * with the given URL and content code, and the status code is not used here.
	 */
	public void showUpdatePopup_alt(String pResponseMessage, final String pUdateURL, final String pCurrentContentCode, boolean canCancel, final String statusCode) {

		if(this.waitDialog != null){
			this.waitDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(pResponseMessage).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UpdateChecker.this.getUpdateContent(pUdateURL, pCurrentContentCode);

			}
		});

		if (canCancel) {
			builder.setNegativeButton(R.string.my_guide_send_cancel_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					UpdateChecker.this.onUpdateCheck = false;
					UpdateChecker.this.noMoreCheck = true;
				}
			});
		}
		
		alert = builder.create();
		if (stopThread == false) {
			alert.show();
		}
	}

	/**
	 * Starts the splash screen again with the reload extra and FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public void onClick(DialogInterface dialog, int which) {

		Intent aIntent = new Intent(mContext.getApplicationContext(), com.wellatix.android.guide.SplashActivity.class);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		aIntent.putExtra("Reload", mContext.getString(R.string.reload_app));
		String classNameforIntent1 = aIntent.getComponent().getClassName();
		// Keeps the simple class name with its leading dot, so for example ".SplashActivity" is
		// appended to the running app's package name.
		classNameforIntent1 = classNameforIntent1.substring(aIntent.getComponent().getClassName().lastIndexOf("."));
		aIntent.setClassName(mContext.getPackageName(), mContext.getPackageName() + classNameforIntent1);
		Log.d("Lid", "Lib update restart with " + classNameforIntent1);
		try {
			mContext.startActivity(aIntent);
		} catch (Exception e) {

			Intent aIntent1 = new Intent(mContext.getApplicationContext(), com.wellatix.android.guide.SplashActivity.class);
			aIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			aIntent1.putExtra("Reload", mContext.getString(R.string.reload_app));
			mContext.startActivity(aIntent1);
		}

	}

    /**
     * Returns true when the source folder is missing; returns false if the destination cannot be
     * created or on the first failed copy, leaving earlier copies in place.
     */
    public boolean copyAllFiles(String uri, String destUri) {
		File sourceDir = new File(uri);
		File destDir = new File(destUri);
		if (sourceDir.exists()) {
			if (destDir.exists() || destDir.mkdirs()) {
				// Only the direct children of the source folder are copied, each into the
				// destination folder under its own name.
				for (File src : sourceDir.listFiles()) {
					try {
						copy(src, destDir);
					} catch (IOException e) {
						Log.d("Wellatix", e.getMessage(), e);
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Copies one file in 1 KB blocks, replacing any file of the same name in the destination
	 * folder.
	 */
	private static void copy(final File src, final File dstDir) throws IOException {
		final InputStream in = new FileInputStream(src);
		final File dstFile = new File(dstDir.getPath() + "/" + src.getName());
		final OutputStream out = new FileOutputStream(dstFile);
		final byte buf[] = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}
}
