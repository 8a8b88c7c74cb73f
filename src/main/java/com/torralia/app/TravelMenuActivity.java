package com.torralia.app;

import com.actionbarsherlock.view.Menu;

public class TravelMenuActivity extends com.wellatix.android.guide.TravelMenuActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean aResult;
        
        // Hotel intros get a reduced action bar where only the map action stays visible. Every
        // other intro, one without a type too, uses the inherited menu.
        if(mIntroItem != null && "hotel".equals(mIntroItem.getType()))
        {
            this.getSupportMenuInflater().inflate(R.menu.travel_menu_actionbar, menu);
            menu.findItem(R.id.action_bar_search).setVisible(false);
            menu.findItem(R.id.menu_buchen).setVisible(false);
            menu.findItem(R.id.menu_in_der_naehe).setVisible(false);
            menu.findItem(R.id.action_bar_map).setVisible(true);
            aResult = true;
        }
        else
        {
            aResult = super.onCreateOptionsMenu(menu);
        }
        return aResult;
    }
    
}
