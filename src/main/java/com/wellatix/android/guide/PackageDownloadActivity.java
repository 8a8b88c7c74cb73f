/*
 * Downloads the zip packages listed in a JSON order, unzips each into a folder under the app's
 * files directory, then records the destinations and restarts the app on the first one. The order
 * comes from the customer_order_json extra, or is fetched in the background through
 * ManualDestinationLoader when manual_contentcode is given. Downloads run one at a time:
 * startDestinationDownload starts a DownloadZipTask for index n, and that task's onPostExecute
 * calls startDestinationDownload(n + 1). Past the last index it stores the saved destinations and
 * calls switchRZ. The cancel button sets userCancel and cancels the running task, whose
 * onCancelled cleans up and finishes the activity.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatix.android.guide.dataloader.ManualDestinationLoader;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.TabletHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         get URL via intent OR from Json
 */
public class PackageDownloadActivity extends Activity
{
	View json_request_layout;
	View package_download_layout;
	TextView packageDownloadStep;
	TextView currentPackageName;

	ProgressBar progressBar;
	TextView progressText;

	Button packageDownloadCancel;

	/**
	 * Order JSON from the intent; only used when manual_contentcode is null.
	 */
	String customer_order_json;
	
	/**
	 * When set, the order JSON is fetched from the loader URL instead of taken from the intent.
	 */
	String manual_contentcode;
	/**
	 * Number of entries in destinationDownloads; zero means no download starts and nothing is
	 * stored or switched.
	 */
	int downloadcount = 0;
	
	/**
	 * Destinations to record and switch to; entry 0 becomes the current one after all downloads.
	 */
	JSONArray destinationExist;
	/**
	 * One object per package, each read for headline, url and targetdir.
	 */
	JSONArray destinationDownloads;

	/**
	 * Read by the unzip loop on the background thread before each zip entry, so a cancel stops
	 * after the entry being written.
	 */
	boolean userCancel = false;
	/**
	 * The task for the current download; replaced for each package, and the one stopDownload
	 * cancels.
	 */
	DownloadZipTask mDownloadZipTask;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// On a tablet in portrait only landscape is requested and init is skipped, so no download
		// starts from a portrait create on a tablet.
		if (TabletHelper.isTablet(getApplicationContext()) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
		{		
			Bundle extras = getIntent().getExtras();
	    	// Without extras both inputs stay null and init shows the layout but starts nothing.
	    	if(extras != null)
	    	{	    		
	    		manual_contentcode = extras.getString("manual_contentcode");
	    		customer_order_json = extras.getString("customer_order_json");
	    	}
	    	
	    	init();
		}
	}

	void init()
	{
		setContentView(R.layout.package_download);
		
		json_request_layout = findViewById(R.id.json_request_layout);
		package_download_layout = findViewById(R.id.package_download_layout);
		
		packageDownloadStep = (TextView) findViewById(R.id.package_download_step);
		currentPackageName = (TextView) findViewById(R.id.package_download_current);
		
		progressBar = (ProgressBar) findViewById(R.id.package_download_progress);
		progressText = (TextView) findViewById(R.id.package_download_progress_text);
	
		packageDownloadCancel = (Button) findViewById(R.id.package_download_cancel);
		packageDownloadCancel.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v) 
			{
				stopDownload();		
			}
		});


		// manual_contentcode wins when both inputs are present; with neither, the screen stays
		// idle.
		if(isOnline())
		{	
			if(manual_contentcode != null)
			{
				startManualDestinationDownload();
			}
			else if(customer_order_json != null)
			{
				analyseJsonStartDownload(customer_order_json);
			}
		} 
		else 
		{		
			// The dialog can't be dismissed by back, so its button is the only way out and it
			// closes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setMessage(getString(R.string.connection_problem))
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									PackageDownloadActivity.this.finish();
								}
							});
			
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	
	private void startManualDestinationDownload() 
	{
		// Passes content code, device language code (for example "de") and loader URL, read in
		// that order as params[0..2] by doInBackground.
		ManualDestinationDownloadTask mddt = new ManualDestinationDownloadTask();
		String locale = Locale.getDefault().getLanguage();
		String url_string = getString(R.string.manuel_destination_loader_url);
		mddt.execute(manual_contentcode, locale, url_string);
	}
	

	/**
	 * AsyncTask to load the Json from Manual Destination URL
	 * 
	 */	
	private class ManualDestinationDownloadTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs on the UI thread with the loader's JSON; hides the request view before the download
		 * screen takes over.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			json_request_layout.setVisibility(View.INVISIBLE);
			
			analyseJsonStartDownload(result);			
		}

		@Override
		protected void onPreExecute()
		{
			// Shows the request view while the order is fetched and hides the download view until
			// the first package starts.
			json_request_layout.setVisibility(View.VISIBLE);
			package_download_layout.setVisibility(View.INVISIBLE);				
		}

		@Override
		protected String doInBackground(String... params) 
		{
			// Runs off the UI thread, so the network call does not block the screen.
			return ManualDestinationLoader.getExistDownloadJsonForManualDL(params[0], params[1], params[2]);
		}
	}
	
	
	/**
	 * analyse Json and start the downloads
	 * 
	 * @param jsonIn
	 */
	private void analyseJsonStartDownload(String jsonIn)
	{
		JSONObject jsonObject;

		try 
		{	
			// Both "destinations_exists" and "downloads" must be arrays; a missing key or bad text
			// throws JSONException and lands in the catch.
			jsonObject = new JSONObject(jsonIn);
			
			destinationExist = jsonObject.getJSONArray("destinations_exists");
			destinationDownloads = jsonObject.getJSONArray("downloads");

			if(destinationDownloads != null)
			{
				downloadcount = destinationDownloads.length();
			}

			// Starts only the first package; each finished task starts the next in turn.
			if (downloadcount > 0)
				startDestinationDownload(0);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// no usable order: tell the user and leave the empty download screen
			Toast.makeText(this, R.string.connection_problem, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	
	/**
	 * start the Download in an AsyncTask with current position in array
	 * if download position >= size -> store destinations and switch RZ
	 * 
	 * @param downloadnumber
	 */
	private void startDestinationDownload(int downloadnumber)
	{
		// Index below the count starts a package; reaching the count ends the chain, e.g. with 3
		// downloads index 3 goes to storing and switching.
		if(downloadnumber < downloadcount)
		{
			try 
			{
				JSONObject currentDownloadJson = destinationDownloads.getJSONObject(downloadnumber);
				
				// Shows a 1-based step, so index 0 of 3 reads as step 1 of 3.
				packageDownloadStep.setText(getString(R.string.package_download_step) + " " + (downloadnumber + 1) + " " + getString(R.string.package_download_step_of) + " " + downloadcount);
				currentPackageName.setText(currentDownloadJson.getString("headline"));
				
				mDownloadZipTask = new DownloadZipTask();
				// The index travels as the third parameter and comes back as doInBackground's
				// result, which is how onPostExecute knows the next index.
				String[] params =
					{
						currentDownloadJson.getString("url"), 
						currentDownloadJson.getString("targetdir"),
						downloadnumber + ""
					}; //url / unziplocation / download number
				
				mDownloadZipTask.execute(params);
			} 
			catch (JSONException e) 
			{
				// A missing headline, url or targetdir ends the chain here: no further download,
				// no store, no switch.
				e.printStackTrace();
			}
		}
		else
		{	
			//save the downloaded destinations to saved_destinations.tlc
			storeSavedDestinations();			
			
			try 
			{
				// Both outcomes switch to the first entry of destinations_exists; an empty array
				// throws JSONException, which is printed and leaves the activity open.
				if(new File(getFilesDir(), destinationExist.getJSONObject(0).getString("contentcode") + "/main.tlc").exists())
				{
					switchRZ(destinationExist.getJSONObject(0));
				}
				else
				{
					switchRZ(destinationExist.getJSONObject(0));
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * AsyncTask to download and unzip the File
	 *
	 */
	private class DownloadZipTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Set in doInBackground and read in onCancelled to find the main.tlc to remove.
		 */
		String currentUnzipLocation;
		/**
		 * Recorded before unzipping so a cancel only deletes a main.tlc this download created.
		 */
		boolean mainExistsBeforeStart = false;
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			
			// Removes a partly unzipped package's main.tlc only if it did not exist before this
			// download began.
			if(new File(getFilesDir(), currentUnzipLocation + "/main.tlc").exists() && mainExistsBeforeStart == false)
			{
				new File(getFilesDir(), currentUnzipLocation + "/main.tlc").delete();
			}
			
			// Cancel by the user and a failed download both end here, closing the activity.
			PackageDownloadActivity.this.finish();
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The result is the index passed as params[2], so "0" leads to download 1.
			int nextDownload = Integer.parseInt(result) + 1;
			
			// Pauses one second on the UI thread before starting the next package.
			synchronized(this)
			{
				try 
				{
					wait(1000);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}			
			}
			
			startDestinationDownload(nextDownload);
		}
		
		@Override
		protected void onPreExecute() 
		{			
			// Each package starts its bar from zero.
			progressBar.setProgress(0);
			package_download_layout.setVisibility(View.VISIBLE);			
		}	
		
		@Override
		protected String doInBackground(String... params) //urlString/currentUnzipLocation/download number
		{
			String urlString = params[0]; 
			String destinationIn = params[1];
			currentUnzipLocation = destinationIn;
			
			// Checked before any entry is written, so it reflects the state before this download.
			mainExistsBeforeStart = new File(getFilesDir(), destinationIn + "/main.tlc").exists();
			
	        try
	        {	            
	            URL sourceURL = new URL(urlString);
	            URLConnection connection = sourceURL.openConnection();
	            	            
	            // Entries are unzipped straight from the network stream, with no temporary file.
	            ZipInputStream zipInput = new ZipInputStream(connection.getInputStream());
	            
	            ZipEntry entry = null;
	            
	            // Content length is the response size or -1 when unknown; in the unknown case no
	            // progress is published.
	            int fileLength = connection.getContentLength();
	            int lines = 0;
	            
	            // userCancel is checked between entries, so the entry being written always
	            // finishes first.
	            while ((entry = zipInput.getNextEntry()) != null && userCancel == false)
	            {
	                System.out.println("Unzipping: " + entry.getName());
	                // Adds the uncompressed bytes written for this entry to the running total.
	                lines = lines + writeFileNEU(entry, zipInput, destinationIn);	  
	                
	                if(fileLength > 0)
	                {
	                	// The long multiply keeps large totals from overflowing int, e.g.
	                	// 30,000,000 bytes times 100 is past the int range; 512,000 of 1,024,000
	                	// gives 50.
	                	publishProgress((int) (lines * 100L / fileLength), fileLength, lines);
	                }
	            }
	            
	            zipInput.close();	          
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        	// a failed download ends as a cancel does: no further download, no switch
	        	cancel(false);
	        }
	        
	        // Returned even after a failure; after cancel(false) AsyncTask calls onCancelled
	        // instead of onPostExecute.
	        return params[2];
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
			
			// Values arrive as percent, total length, bytes written, in the order publishProgress
			// passed them.
			int progress = values[0];
			int filesize = values[1];
			int current = values[2];

			// Bytes written are uncompressed and can exceed the response length; then the text
			// shows total over total, e.g. 2,048,000 of 1,024,000 reads "1000 KB / 1000 KB".
			if(current <= filesize)
			{
				progressText.setText((current / 1024) + " KB / " + (filesize / 1024 ) + " KB");
			}
			else
			{
				progressText.setText((filesize / 1024 ) + " KB / " + (filesize / 1024 ) + " KB");
			}
			
			progressBar.setProgress(progress);
		}
	}

	
	/**
	 * write ZipInput to Dir destinationIn
	 * 
	 * @param entry
	 * @param zis
	 * @param destinationIn
	 * @return number of bytes written
	 */
	public int writeFileNEU(ZipEntry entry, ZipInputStream zis, String destinationIn)
	{
		// Returns the bytes written for this entry: zero for folders, skipped entries, or a
		// failure before writing.
		int sizetotal = 0;	
		byte[] buffer = new byte[2048];
	
		try
		{	
			// Target folder is the app's files directory plus destinationIn; it is created on
			// first use.
			String path = getApplicationContext().getFilesDir()+"/"+destinationIn + "/";
			
			File directory = new File(path);
			
			if (!directory.exists()) 
				directory.mkdirs();

			path += entry.getName();
			
			// Entries whose path resolves outside the target folder, such as ones climbing with
			// "..", are skipped and count zero bytes.
			if (!isInsideDirectory(directory, new File(path)))
			{
				System.out.println("Skipping entry outside target folder: " + entry.getName());
				return sizetotal;
			}
	
			// Write the Child Files
			if (!entry.isDirectory()) 
			{		
				// Creates parent folders, so a file entry works even when its folder entry comes
				// later or not at all.
				new File(path).getParentFile().mkdirs();
				// false overwrites an existing file rather than appending.
				FileOutputStream fos = new FileOutputStream(new File(path), false);		
				
				int size;
				
				// ZipInputStream returns -1 at the end of the current entry, so this reads one
				// entry only.
				while((size = zis.read(buffer, 0, buffer.length)) != -1)
				{
					sizetotal += size;			
					fos.write(buffer, 0, size);
				}		
				
				fos.flush();
				fos.close();
			}
	
			// Creating Folder for the first time
			if (entry.isDirectory()) 
			{
				File newDir = new File(path);
				
				if (!newDir.exists()) 
				{
					boolean success = newDir.mkdirs();
					
					if (!success) 
					{
						System.out.println("Problem creating Folder");
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure is printed and the bytes counted so far are returned, so the caller's
			// loop goes on to the next entry.
			e.printStackTrace();
		}
		
		return sizetotal;
	}
	
	/**
	 * Appends a separator so a sibling like "files/dest2" does not pass as inside "files/dest";
	 * canonical paths resolve ".." first.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException
	{
		String basePath = base.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}
	
	
	/**
	 * stores all the downloads in the saved_destinations TravelContent File 
	 * called when all downloads are finished
	 */
	private void storeSavedDestinations() 
	{
		try 
		{	
			// Falls back to the bundled saved_destinations resource when the stored file has no
			// items.
			TravelContent sd = TravelContentRepository.readContent(this, TTG_App.FILE_DESTINATIONS_EXISTS);
			
			if (sd == null || sd.getTravelItems() == null)
			{
				sd = TravelContentRepository.readContent(getResources(), R.raw.saved_destinations, null);
			}			
			
			for (int j = 0; j < destinationExist.length(); j++) 
			{
				JSONObject firstJSONObject = destinationExist.getJSONObject(j);
				TravelItem ti = new TravelItem();
				
				ti.setCat(firstJSONObject.getString("headline"));
				// The headline field holds the current time in milliseconds, not a title.
				ti.setHeadline("" + new Date().getTime());
				ti.setContentcode(firstJSONObject.getString("contentcode"));
				ti.setCode(firstJSONObject.getString("contentcode"));
				
				// The premium flag is stored as contact data, defaulting to "false".
				if(firstJSONObject.has("premium"))
				{
					ti.setContactData(firstJSONObject.getString("premium"));
				}
				else
				{
					ti.setContactData("false");
				}
				
				ti.setJson(firstJSONObject.toString());
				
				// An entry with the same content code is replaced only when "update" is "true" in
				// any case; otherwise it is kept as is, and unknown codes are appended.
				TravelItem tmpItem = sd.getTravelItemFromContentCode(firstJSONObject.getString("contentcode"));
				
				if(tmpItem != null)
				{
					// Wenn UDPATE == TRUE dann RE-SET
					if(firstJSONObject.has("update") && firstJSONObject.getString("update").equalsIgnoreCase("true"))
						sd.setTravelItemByContentCode(ti);						
				}
				else
				{
					sd.getTravelItems().add(ti);
				}
			}
			
			TravelContentRepository.writeContent(this, TTG_App.FILE_DESTINATIONS_EXISTS, sd, false);
			
			return;
			
		} 
		catch (Exception ex) 
		{
			// Any failure before the write skips saving altogether, without a message.
			;
		}
	}	
	
	
	/**
	 * save the given destination as current RZ and restart the app
	 * @param firstJSONObject
	 */
	private void switchRZ(JSONObject firstJSONObject)
	{
		try
		{
			Log.w("Wellatix"	, "switch RZ zu CC:" + firstJSONObject.getString("contentcode") + "name " + firstJSONObject.getString("headline"));
			
			// The headline is saved both as name and full name; premium defaults to "false".
			TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE             , firstJSONObject.getString("contentcode"));
			TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME               , firstJSONObject.getString("headline"));
			TTG_App.saveProp(this, TTG_App.PROP_DEST_NAME_FULL          , firstJSONObject.getString("headline"));
			
			if(firstJSONObject.has("premium"))
			{
				TTG_App.saveProp(this, TTG_App.PROP_PREMIUM      , firstJSONObject.getString("premium"));
			}
			else
			{
				TTG_App.saveProp(this, TTG_App.PROP_PREMIUM      , "false");
			}

		} catch (JSONException e)
		{
			// A JSON failure partway leaves the properties already saved and the restart still
			// happens.
			e.printStackTrace();
		}
		
		// RZ switch to RZ Activity
		Intent aIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());			
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		aIntent.putExtra("Reload", getString(R.string.rz_reload));
		startActivity(aIntent);	
	
		finish();
	}

	/**
	 * stop the Download and finish the Activity
	 */
	
	private void stopDownload()
	{
		// The flag is set first so the unzip loop stops at the next entry even if the interrupt
		// from cancel(true) is not noticed.
		userCancel = true;
		mDownloadZipTask.cancel(true);		
	}
	
	
	/**
	 * check here if the Phone is Online or not - return true/false
	 * @return
	 */
    private boolean isOnline() 
    {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	// True only when there is an active network that is connected or connecting; no service or
    	// no network gives false.
    	return cm != null && cm.getActiveNetworkInfo() != null ?  cm.getActiveNetworkInfo().isConnectedOrConnecting() : false;
    }
}
