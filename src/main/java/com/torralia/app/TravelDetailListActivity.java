/*
 * Extends the guide's detail screen so that items of type "hotel" get an add button in the footer.
 * Tapping it builds a personal hostel menu from a bundled template. It copies the intro image from
 * the hotel's own source content and points the template's "details" entry at that source. It then
 * writes the menu under a language-dependent file name and shows a confirmation dialog. It relies
 * on the inherited mTravelItem and mDisplayContext being set before the footer is built.
 */
package com.torralia.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.io.File;
import java.util.Locale;

public class TravelDetailListActivity extends com.wellatix.android.guide.TravelDetailListActivity {
	@Override
	public void initDetailFooter() {
        // The inherited footer setup runs first; the hotel button is only added on top of it.
        super.initDetailFooter();
        
        //bei Hotels Add-Button anzeigen, das diesen Hötel in Mein DJH speichert
        if(mTravelItem.getType() != null && mTravelItem.getType().equals("hotel")) {
        	Button aHotel = (Button) this.findViewById(R.id.contentdetailfooterhoteladd);
    		aHotel.setVisibility(View.VISIBLE);
    		
    		aHotel.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				try {
    			        //filename ermitteln
    					TravelItem aSourceItem = mDisplayContext.getmSourceTravelItem();
    			        String aHostelFileName = null;
    			        try {
    			            // The source file may hold a numeric resource id as text, which is
    			            // turned into its entry name. A plain name such as "berlin" makes
    			            // parseInt throw, so the name stays null and the raw string is used
    			            // below.
    			            aHostelFileName = getResources().getResourceEntryName(Integer.parseInt(aSourceItem.getSourceFile()));
    			        } catch(Exception e) {
    			            // quite normal
    			        }
    			        if(aHostelFileName == null)
    			            aHostelFileName = aSourceItem.getSourceFile();
    			        Log.d("DJH", "DJH aSourceItem "+aHostelFileName);
    			        
    			        //my_hostel.tlc in das File Directory
    			        TravelContent aMyHostelMenu = TravelContentRepository.readContent(getResources(), R.raw.tlc_template_my_hostel_menu, null);
    					// Loads the hotel's own content by name plus ".tlc", for example
    					// "berlin.tlc".
    					TravelContent aSourceTravelContent = TravelContentRepository. readContent(getApplicationContext(), aHostelFileName + ".tlc", null);
    			        if( aSourceTravelContent.getIntroItem() != null )
    			        {
    			        	Log.d("DJH", "DJH aSourceItem image "+aSourceTravelContent.getIntroItem().getImage());
    			        	aMyHostelMenu.getIntroItem().setImage(aSourceTravelContent.getIntroItem().getImage());
    			        }
    			        else
    			        {
    			        	// Without a source intro, the template's image is cleared so it does
    			        	// not show the template's own picture.
    			        	aMyHostelMenu.getIntroItem().setImage(null);
    			        }
    			        aMyHostelMenu.getTravelItemFromCode("details").setContent(aHostelFileName);
    			        String currentContentCode = TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_CONTENTCODE);
    			        // mkdirs creates the per-content-code folder and does nothing if it
    			        // already exists.
    			        String path = getFilesDir().getAbsolutePath() + "/" + currentContentCode + "/";
    			        File aDir = new File(path);
    			        aDir.mkdirs();
    			        String aCurrentLocale = Locale.getDefault().getLanguage();
    			        String aMyJH_FileName = "my_hostel.tlc";
    			        // Any language other than "de", for example "fr", is saved as
    			        // my_hostel_en.tlc.
    			        if(!aCurrentLocale.equals("de"))
    			        	aMyJH_FileName = "my_hostel_en.tlc";
    			        TravelContentRepository.writeContent(getApplicationContext(), aMyJH_FileName, aMyHostelMenu);
    			        
    			        //Info anzeigen, was passiert ist
    			        showSaveMyJHInfo();
    					
    				} catch (Exception e) {
    					// Any failure in the save only prints a trace; the dialog is skipped
    					// because it sits inside the try.
    					e.printStackTrace();
    				}

    			}
    		});
        }
    }
	
	/**
	 * The dialog cannot be cancelled by back or outside taps; OK only dismisses it.
	 */
	private void showSaveMyJHInfo() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.djh_save_my_jh)
	           .setCancelable(false)
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	           }
	    });
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	}
}
