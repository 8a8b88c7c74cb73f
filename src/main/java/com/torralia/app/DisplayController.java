/*
 * Turns a travel item into the Intent that opens it, chosen by its screen type. Detail-list items
 * open TravelDetailListActivity, and menu_screen_4 items open TravelMenuActivity with a
 * DisplayContext that is loaded first. A hostel-menu item is switched to menu_screen_4 when its
 * .tlc file exists; otherwise it is replaced by item code 106 from main_menu_buttons. Both are
 * passed to the library's DisplayController. A null or unmatched screen type gives null.
 */
package com.torralia.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellatix.android.guide.ScreenType;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.ProjectDisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

public class DisplayController implements ProjectDisplayController {
    
    @Override
    public Intent handle(Context pContext, TravelItem pTravelItem)
            throws Exception {
      
        Intent aIntent = null;
        
        if(pTravelItem.getScreentype()!=null)
        {
            // valueOf throws IllegalArgumentException for a string that names no ScreenType
            // constant, and the throws clause passes that on to the caller.
            ScreenType aTyp = ScreenType.valueOf(pTravelItem.getScreentype());
            if(aTyp == ScreenType.detaillistscreen)
            {
                aIntent = new Intent(pContext, TravelDetailListActivity.class);
                aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                aIntent.putExtra("tlc.travelitem", pTravelItem);
                DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
                aIntent.putExtra("tlc.displaycontext", aDisplayContext);

                return aIntent;
            }
            else if(aTyp == ScreenType.menu_screen_myhostel)
            {
              // check if hostel content is available
                if (TravelContentRepository.doesFileExist(pContext, pTravelItem.getContent() + ".tlc"))
                {
                    // This changes the caller's own item, so the item keeps the menu_screen_4 type
                    // after this call.
                    pTravelItem.setScreentype(ScreenType.menu_screen_4.name());
                    aIntent = com.wellatix.android.guide.tlc.DisplayController.handle(pContext, pTravelItem);
                    return aIntent;
                }
                // we have no hostel
                else
                {
                    TravelContent aStartContent = TravelContentRepository.readContent(pContext.getResources(), R.raw.main_menu_buttons, null);
                    final TravelItem aItem = aStartContent.getTravelItemFromCode("106");
                    // If main_menu_buttons has no item with code 106, nothing is returned here and
                    // the method ends with a null result.
                    if (aItem != null)
                       return com.wellatix.android.guide.tlc.DisplayController.handle(pContext, aItem);
                }
            }
            else if(aTyp == ScreenType.menu_screen_4)
            {
                // A failure while loading the content returns null instead of throwing, so callers
                // see the same result as for an unmatched type.
                try {
                      DisplayContext aDisplayContext = new DisplayContext(pTravelItem);
                      aDisplayContext.loadContent(pContext);
                    aIntent = new Intent(pContext, TravelMenuActivity.class);
                    aIntent.putExtra("tlc.title", pTravelItem.getHeadline());
                    aIntent.putExtra("tlc.displaycontext", aDisplayContext);
                    return aIntent;
                } catch (Exception e) {
                    Log.d("GTTG", "DisplayController Error " + e);
                    return null;
                }
            }
        }
        return aIntent;
    }
}
