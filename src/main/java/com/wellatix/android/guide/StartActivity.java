/*
 * Lists the start entries read from the raw resource main_menu_buttons through a
 * MenuScreen4Adapter, and turns a tapped entry into an Intent via DisplayController. An entry
 * whose Intent carries the search action opens the search dialog instead of being started. Images
 * that the adapter downloads arrive through onImageReceived on the download's thread and are
 * posted to the UI thread.
 */
package com.wellatix.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Start list: the items of raw main_menu_buttons, each opened through the DisplayController.
 */
public class StartActivity extends SherlockListActivity implements ImageReceivedCallback
{
	@Override
	public void onCreate(Bundle pIcicle)
	{
		super.onCreate(pIcicle);
		init();
	}

	public void init()
	{
		setContentView(R.layout.start_list);
		try {
			TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main_menu_buttons, null);
			setListAdapter(new MenuScreen4Adapter(this, R.layout.menu_screen_4, aStartContent.getTravelItems(), this, "start"));
		} catch (Exception e) {
			// If the content fails to load, the list never gets an adapter and stays empty; the
			// failure is only logged.
			Log.e(getClass().getName(), "failed to load start links", e);
		}
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId)
	{
		TravelItem aTravelItem = (TravelItem) pListView.getItemAtPosition(pPosition);
		try {
			Intent aIntent = DisplayController.handle(this, aTravelItem);
			// the search item opens the search dialog
			if (Intent.ACTION_SEARCH.equals(aIntent.getAction()))
				onSearchRequested();
			else
				startActivity(aIntent);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to open travel item", e);
		}
	}

	public void onImageReceived(ImageDisplayer pDisplayer)
	{
		// Runs the displayer on the UI thread, because the callback comes from the download's own
		// thread and views may only be changed on the UI thread.
		runOnUiThread(pDisplayer);
	}

	public void onConnectionError(Exception pException)
	{
	}
}
