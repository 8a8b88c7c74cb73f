/*
 * Shows a menu screen for the DisplayContext passed in the Intent. It loads the context's content
 * if that is not loaded yet, puts the intro item into the list header, and fills the list with an
 * adapter chosen by the source item's screen type. When the location flag is set and the adapter
 * is location-aware, the adapter gets the last known location so rows show distances. Taps go
 * through DisplayController, action-bar actions go through MenuActionsHelper, and Up finishes the
 * screen.
 */
package com.wellatix.android.guide;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.wellatix.android.guide.helper.HeaderHelper;
import com.wellatix.android.guide.helper.ImageDisplayer;
import com.wellatix.android.guide.helper.ImageReceivedCallback;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.menuadapter.AbstractLocationAwareAdapter;
import com.wellatix.android.guide.menuadapter.MenuCommentsAdapter;
import com.wellatix.android.guide.menuadapter.MenuScreen2Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen4Adapter;
import com.wellatix.android.guide.menuadapter.MenuScreen5Adapter;
import com.wellatix.android.guide.tlc.DisplayContext;
import com.wellatix.android.guide.tlc.DisplayController;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

/**
 * Menu screen: the content's header and one row per item, with the adapter of the source item's
 * screen type.
 */
public class TravelMenuActivity extends SherlockListActivity implements ImageReceivedCallback
{
	protected TravelItem mIntroItem;

	@Override
	public void onCreate(Bundle pIcicle)
	{
		super.onCreate(pIcicle);
		setTitle(getIntent().getStringExtra(BundleId.TLC_TITLE));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try {
			DisplayContext aDisplayContext = (DisplayContext) getIntent().getSerializableExtra(BundleId.TLC_CONTEXT);
			// The serialized context can arrive without its content, so loadContent fills it
			// before getTravelContent is read again.
			if (aDisplayContext.getTravelContent() == null) {
				aDisplayContext.loadContent(this);
			}
			TravelContent aContent = aDisplayContext.getTravelContent();
			mIntroItem = aContent.getIntroItem();
			// the header must be added before the adapter
			new HeaderHelper(this).setupHeader(mIntroItem);
			// For example, a source item with screen type menu_screen_ar gets a
			// MenuScreen5Adapter, while an unknown or null type falls back to a
			// MenuScreen4Adapter.
			ArrayAdapter<TravelItem> aAdapter = createAdapter(aDisplayContext.getmSourceTravelItem().getScreentype(), aContent.getTravelItems());
			// The nearby action sets this flag when it restarts this screen with the same Intent.
			// If no provider knows a location, the adapter is left without distances.
			if (getIntent().getBooleanExtra(BundleId.FLAG_LOCATIONENABLED, false) && aAdapter instanceof AbstractLocationAwareAdapter) {
				Location aLocation = getLastKnownLocation();
				if (aLocation != null)
					((AbstractLocationAwareAdapter) aAdapter).setLocation(aLocation);
			}
			setListAdapter(aAdapter);
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to load menu content", e);
		}
	}

	private ArrayAdapter<TravelItem> createAdapter(String pScreenType, List<TravelItem> pItems)
	{
		// The comparison calls equals on the enum name, so a null pScreenType gives false instead
		// of failing.
		if (ScreenType.menu_screen_2.name().equals(pScreenType))
			return new MenuScreen2Adapter(this, R.layout.menu_screen_2, pItems, this, "menu");
		if (ScreenType.menu_screen_5.name().equals(pScreenType) || ScreenType.menu_screen_ar.name().equals(pScreenType))
			return new MenuScreen5Adapter(this, R.layout.menu_screen_5, pItems, this, "menu");
		if (ScreenType.commentscreen.name().equals(pScreenType))
			return new MenuCommentsAdapter(this, R.layout.comment_adapter, pItems, this);
		return new MenuScreen4Adapter(this, R.layout.menu_screen_4, pItems, this, "menu");
	}

	/**
	 * The last known location of any provider that has one.
	 */
	private Location getLastKnownLocation()
	{
		LocationManager aLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Providers are tried in the order getAllProviders returns them, and the first non-null
		// fix wins, however old or imprecise it is.
		for (String aProvider : aLocationManager.getAllProviders()) {
			Location aLocation = aLocationManager.getLastKnownLocation(aProvider);
			if (aLocation != null)
				return aLocation;
		}
		return null;
	}

	@Override
	protected void onListItemClick(ListView pListView, View pView, int pPosition, long pId)
	{
		// the position counts the header row too
		TravelItem aTravelItem = (TravelItem) getListView().getItemAtPosition(pPosition);
		try {
			startActivity(DisplayController.handle(this, aTravelItem));
		} catch (Exception e) {
			Log.e(getClass().getName(), "failed to open travel item", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		getSupportMenuInflater().inflate(R.menu.travel_menu_actionbar, pMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		boolean aResult = MenuActionsHelper.onSelect(this, pItem);
		if (!aResult)
		{
			// Home is the Up arrow enabled in onCreate. It finishes the screen, and the superclass
			// still receives the item.
			if (pItem.getItemId() == android.R.id.home)
				finish();
			aResult = super.onOptionsItemSelected(pItem);
		}
		return aResult;
	}

	public void onImageReceived(ImageDisplayer pDisplayer)
	{
		// Downloads call back on their own thread, so the displayer is handed to the UI thread,
		// where views may change.
		runOnUiThread(pDisplayer);
	}

	public void onConnectionError(Exception pException)
	{
	}
}
