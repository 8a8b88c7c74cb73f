/*
 * Start menu made of fixed slots with the view ids start1 to start10, filled from the
 * main_menu_buttons raw content. onCreate installs this app's DisplayController, inflates the
 * layout, binds an icon and click handler to each slot, creates the update checker and shows a
 * hint dialog that cannot be cancelled. onResume starts update checks and onDestroy stops them and
 * dismisses the dialog. Each tap resolves its travel item to an Intent through lookupContext, and
 * AR items first show an info dialog, once. Submitting a query in the search view opens
 * SearchActivity.
 */
package com.torralia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.wellatix.android.guide.SearchActivity;
import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuActionsHelper;
import com.wellatix.android.guide.helper.UpdateChecker;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartActivityGrid extends SherlockActivity implements 
SearchView.OnQueryTextListener
{
	private ListAdapter mListAdapter;
	/**
	 * lookupContext writes the most recent Intent resolved for each item here, including null
	 * results.
	 */
	private final Map<TravelItem, Intent> mContextMap = new HashMap<TravelItem, Intent>();
	/**
	 * Read from the optional "Internet" launch extra; when present it is shown as a long toast
	 * once the grid is built.
	 */
	public String internetMessage;
	public ImageView bgImageView;
	ViewTreeObserver observer;
	ViewTreeObserver.OnPreDrawListener viewTreeObserver;
	public final String PRESENT_IN_MODAL = "present_in_modal";	

	/**
	 * Animation displayed when the grid item was clicked.
	 */
	protected Animation animation;
	
	/**
	 * Request code passed to the Play services error dialog.
	 */
	private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;
	
	@Override
	public void onCreate(Bundle icicle)
    {
      // Keeps the soft keyboard hidden when the screen opens.
      getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(icicle);
        
  	  // Runs after super.onCreate because it calls setContentView and then looks up the slot views
  	  // in that layout.
  	  initGridView();
  
        // Created here so onResume, which always follows onCreate, and onDestroy can use it
        // without a null check.
        updateThread=new UpdateChecker(this);

           // The dialog is built and shown again each time the activity is created, including when
           // it is recreated.
           showNewAppHintDialog();
        }			
		

	
	UpdateChecker updateThread=null;
	/**
	 * Assigned in showNewAppHintDialog during onCreate; onDestroy dismisses it.
	 */
	private Dialog mTravelguideHintDialog;
	
	private void showNewAppHintDialog() {
       mTravelguideHintDialog = new Dialog(this);
       // With both outside taps and back disabled, no built-in action closes this dialog.
       mTravelguideHintDialog.setCanceledOnTouchOutside(false);
       mTravelguideHintDialog.setCancelable(false);
       mTravelguideHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       // A transparent window background leaves only the information_pop layout visible.
       mTravelguideHintDialog.getWindow().setBackgroundDrawable(
                       new ColorDrawable(android.graphics.Color.TRANSPARENT));
       View aPopLayout = getLayoutInflater().inflate(R.layout.information_pop, null);
       
  
       mTravelguideHintDialog.setContentView(aPopLayout);
       
       mTravelguideHintDialog.show();
       
       
       // Looked up on the dialog after setContentView, because the view lives in the dialog's
       // layout and not in the activity's.
       final View appstore = mTravelguideHintDialog.findViewById(R.id.info_pop_image);
       appstore.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View aView) {
               // ACTION_VIEW with a market: URI needs an installed app that handles that scheme to
               // start.
               Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.guide"));
               startActivity(intent);

           }
       });
       
    }
	

    
	@Override 
	protected void onResume() 
	 {
	
	    super.onResume();
	    // Starts the checks again on every resume; onDestroy ends them with stopCheck.
	    updateThread.checkForUpdates(3000);
	 }
	
	
    @Override
	public   void onBackPressed()
	{

		// Back returns the launching Intent with force_finish set to the string "true" as a
		// RESULT_OK result, so an activity that started this screen for a result receives the
		// flag.
		Intent aIntent = getIntent();
	    aIntent.putExtra("force_finish", "true");
	    setResult(android.app.Activity.RESULT_OK, aIntent);
	    finish();
		
	}
	


		/**
		 * Starts from app_name and uses the cat of the first item in author.tlc when that content
		 * has any items. It also gives the parent of the window's title view the headline_bg
		 * background if that view exists. Any exception is logged, and the title found so far is
		 * returned.
		 */
		public  String getMenuTitle() {
			String aTitle = getString(R.string.app_name);
			try {
				TravelContent aTc = TravelContentRepository.readContent(getApplicationContext(), "author.tlc");
				Log.d("getMenuTitle", "OR " +aTc);
				if (aTc != null && aTc.getTravelItems() != null && aTc.getTravelItems().size()>0)
				{
					TravelItem aTi = aTc.getTravelItems().get(0);
					aTitle = aTi.getCat();
				}
				View aTitleId = getWindow().findViewById(android.R.id.title);
				if (aTitleId != null) 
				{
				    // Action bar Background
				    View aTitleCont = (View) aTitleId.getParent();	
				    aTitleCont.setBackgroundResource(R.drawable.headline_bg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		  return aTitle;

    	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Returning false shows no options menu; action bar selections still reach
	    // onOptionsItemSelected.
	    return false;
	}
	
	  @Override
	   public boolean onOptionsItemSelected(MenuItem item) {  
		  // MenuActionsHelper handles the item first. Only when it declines does home finish the
		  // activity, and the super call still runs after that.
		  boolean aResult = MenuActionsHelper.onSelect(this, item);
		  if (!aResult) 
		  {
	    	  if (item.getItemId() == android.R.id.home )
	    	  {
              finish();
	    	  }
	    	  aResult = super.onOptionsItemSelected(item);
		  }
	    return aResult; 
	  }
	    

	private void initHeaderImage()
	{
	}

	private void initDestinationImage()
	{
	}

	
	
	/**
	 * Initializes the grid view.
	 */
	protected void initGridView()
	{
		// Sets subController before the icons are bound, so the lookups that initIconsAndActions
		// posts run with it already in place.
		initProjectDisplayController();
		
	    Bundle aExtras = getIntent().getExtras();
	    if(aExtras != null)
	    {
	    	internetMessage=aExtras.getString("Internet");
	    }	
		// The layout must be set before initIconsAndActions looks up the startN slot views.
		setContentView(R.layout.start);
		
		createAnimation();
		initIconsAndActions();
	
		if (internetMessage != null)  {
		  Toast.makeText(this, internetMessage, Toast.LENGTH_LONG).show();
		  }
		
		
	}
	
	
	/**
	 * subController is a static field shared across the app; StartActivity.init sets it too, and
	 * the last assignment holds.
	 */
	public void initProjectDisplayController()  {
	    // special for start activity grid
	    com.wellatix.android.guide.tlc.DisplayController.subController = new DisplayController();
	}
	
	protected void setGridLayoutBackground()
	{
	}
	
	private void createAnimation()
	{
		// Fades from 60% to full opacity over 100 ms; the one instance is shared by every slot's
		// icon.
		AlphaAnimation anim = new AlphaAnimation(0.6f, 1.0f);
		anim.setDuration(100);
		animation = anim;
	}
	
	/**
	 * Initialize the image views representing the features (icons) on the menu screen.
	 */
	public void initIconsAndActions()
	{
		
		try 
        {
			// The raw resource is found by name at run time.
			final int resID=getResources().getIdentifier("main_menu_buttons", "raw", getPackageName());
			
            TravelContent aStartContent = TravelContentRepository.readContent(getResources(), resID, null);
            Log.d("GUIDE", "GUIDE aStartContent " + aStartContent);
            final List<TravelItem> aStartLinks = aStartContent.getTravelItems();
            // Counting starts at 1 to match the ids start1 to start10. Slots 1 to 6 get
            // initIconAndAction and slots 7 to 10 get initIconAndActionSecondNavi. With 12 items,
            // items 11 and 12 hit the return and are never bound.
            int aStartLinkCount = 1;
            for (final TravelItem aTravelItem : aStartLinks) {
              
                if(aStartLinkCount <= 10){
                    // A Handler made without a looper uses the current thread's, here the UI
                    // thread. Each lookup therefore runs after setup finishes, and its only
                    // lasting effect is the entry in mContextMap.
                    new Handler().post(new Runnable () {
                        @Override
                        public void run() {
                            lookupContext(aTravelItem); } } );

                    if(aStartLinkCount < 7 ) {
                    // The post-increment passes the current slot number and then advances it, so
                    // each item takes the next id.
                    initIconAndAction(aStartLinkCount++, aTravelItem);
                    } else {                
                    initIconAndActionSecondNavi(aStartLinkCount++, aTravelItem); 
                    }
                       
                }                
                else
                return;
            }
        }
        catch (final Exception ex)
        {
            // An exception stops the binding of all later items; slots bound before it keep their
            // handlers.
            Log.e(getClass().getName(), "failed to load start links", ex);
        }
		
		

	}

	/**
	 * Sets the start image for the menu entry (equals grid item) with the given index and associates this item with a travel item.
	 * Note: The first start link is lookup with id start1 (not 0) as index 
	 * @param pStartLinkIndex the index of the start link
	 * @param pTravelItem the associated travel item
	 */
	public void initIconAndAction(final int pStartLinkIndex, final TravelItem pTravelItem)
	{
		// The slot is found by the generated name, for example index 3 gives the id start3.
		int aResID = getResources().getIdentifier("start" + pStartLinkIndex, "id", getPackageName());
		View aView = findViewById(aResID);
		aView.setClickable(true);
		aView.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						
						ImageView aIconView = (ImageView)v.findViewById(R.id.start_icon); 
						// The shared animation is initialized with this icon's and slot's sizes
						// before each start, because the same instance serves every slot.
						animation.initialize(aIconView.getWidth(), aIconView.getHeight(), v.getWidth(), v.getHeight());
						aIconView.startAnimation(animation);
						// AR items show the info dialog until PROP_AR_INFO holds "no". showArInfo
						// saves "no" as soon as it runs, so the dialog appears at most once.
						if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar") && !TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_AR_INFO).equals("no"))
             				{
	                 	   showArInfo(pTravelItem);   
	             		    }
						else
						{
							// Resolved again on each tap; the cached map entry is not used here. A failed
							// lookup, or an intent that no activity takes, opens nothing.
							Intent aIntent = lookupContext(pTravelItem);
							if (aIntent == null || aIntent.resolveActivity(getPackageManager()) == null)
								return;
		                    Log.d("GTTG", "GUIDE lookupContext " + aIntent.getAction() + " " + aIntent.resolveActivity(getPackageManager()).getClassName() );
							startActivity(aIntent);
						}
					}
				}
		);
		ImageView aIconView = (ImageView)aView.findViewById(R.id.start_icon);
		int aIconResourceId = 0;
        int aFocusIconResourceId=0;
        
		if (pTravelItem.getIcon() != null)
		{
			// The pressed, selected and focused image uses the same name with an "f_" prefix; for
			// example, the icon name ic_map looks for f_ic_map.
			aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
			aFocusIconResourceId = getResources().getIdentifier("f_"+pTravelItem.getIcon(), "drawable", getPackageName());
			// Without such a variant the icon itself is shown in those states.
			if (aFocusIconResourceId == 0)
				aFocusIconResourceId = aIconResourceId;
		}
        
		if (aIconResourceId != 0)
		{
			// StateListDrawable uses the first state set that matches, so the empty default set
			// must be added last or it would hide the other three.
			final StateListDrawable states = new StateListDrawable();

            states.addState(new int[] { android.R.attr.state_pressed}, getResources()
                    .getDrawable(aFocusIconResourceId));

            states.addState(new int[] { android.R.attr.state_selected},
                    getResources().getDrawable(aFocusIconResourceId));

            states.addState(new int[] { android.R.attr.state_focused}, getResources()
                    .getDrawable(aFocusIconResourceId));

            states.addState(new int[] { }, getResources()
                    .getDrawable(aIconResourceId));
			aIconView.setImageDrawable(states);
		}
		else
		{
			// With no icon name, or no drawable with that name, the slot shows no image.
			aIconView.setImageDrawable(null);
		}
	}
	
	/**
	 * Binds a slot the same way as initIconAndAction, with two differences. It does not check
	 * whether an activity handles the resolved Intent, and an ACTION_SEARCH Intent opens the
	 * search UI through onSearchRequested instead of being started.
	 */
	public void initIconAndActionSecondNavi(final int pStartLinkIndex, final TravelItem pTravelItem)
	    {
	        final int aResID = getResources().getIdentifier("start" + pStartLinkIndex, "id", getPackageName());
	        final View aView = findViewById(aResID);
	        aView.setClickable(true);
	        aView.setOnClickListener(
	                new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(final View v)
	                    {
	                 
	                   
	                        ImageView aIconView = (ImageView)v.findViewById(R.id.start_icon); 
	                        animation.initialize(aIconView.getWidth(), aIconView.getHeight(), v.getWidth(), v.getHeight());
	                        aIconView.startAnimation(animation);
	                        
	                        if (pTravelItem.getScreentype() != null && pTravelItem.getScreentype().equals("menu_screen_ar") && !TTG_App.loadProp(getApplicationContext(), TTG_App.PROP_AR_INFO).equals("no"))
	                        {
	                     	   showArInfo(pTravelItem);   
	                        }
	                        else
	                        {
	                        	final Intent aIntent = lookupContext(pTravelItem);
	                        	// a failed lookup opens nothing
	                        	if (aIntent == null)
	                        		return;
	                      	
	                    	// Checking for null before equals lets Intents without an action fall
	                    	// through to startActivity.
	                    	if(aIntent.getAction() != null && aIntent.getAction().equals(Intent.ACTION_SEARCH))
	                    	{
	                    	 onSearchRequested();
	                    	}
	                    	else
	                        startActivity(aIntent);
	                        }

	                    }
	                });

	        Log.d("StartActivityGrid", "GTTG initIconAndActionSecondNavi "+pTravelItem.getHeadline());
	        
	         final ImageView aIconView = (ImageView)aView.findViewById(R.id.start_icon);
	        int aIconResourceId = 0;
	        int aFocusIconResourceId=0;
	        if (pTravelItem.getIcon() != null)
	        {
	            aIconResourceId = getResources().getIdentifier(pTravelItem.getIcon(), "drawable", getPackageName());
	            aFocusIconResourceId = getResources().getIdentifier("f_"+pTravelItem.getIcon(), "drawable", getPackageName());
	            if (aFocusIconResourceId == 0)
	                aFocusIconResourceId = aIconResourceId;
	        }

	        if (aIconResourceId != 0)
	        {
	            final StateListDrawable states = new StateListDrawable();
	            states.addState(new int[] { android.R.attr.state_pressed}, getResources()
	                    .getDrawable(aFocusIconResourceId));

	            states.addState(new int[] { android.R.attr.state_selected},
	                    getResources().getDrawable(aFocusIconResourceId));

	            states.addState(new int[] { android.R.attr.state_focused}, getResources()
	                    .getDrawable(aFocusIconResourceId));

	            states.addState(new int[] { }, getResources()
	                    .getDrawable(aIconResourceId));
	           
	            aIconView.setImageDrawable(states);
	        }
	        else
	        {
	            aIconView.setImageDrawable(null);
	        }
	    }
	
	// resolves the intent for a travel item and remembers it in the context map
	protected synchronized Intent lookupContext(final TravelItem pTravelItem)
	{

	    // synchronized on this activity, so the posted lookups and the tap lookups never write the
	    // HashMap at the same time. The result stays null when handle throws.
	    Intent aContext = null;
	    {
	        try
	        {
	            // The Intent is resolved again on every call; the map is never read here.
	            aContext = com.wellatix.android.guide.tlc.DisplayController.handle(this, pTravelItem);
	            // Stored only when handle returns normally, including a null result; a throw
	            // leaves the map unchanged.
	            mContextMap.put(pTravelItem, aContext);
	        }
	        catch (final Exception ex)
	        {
	            Log.e(StartActivityGrid.class.getName(), "failed to show load travelitem context", ex);
	        }
	    }
	    return aContext;
	}

	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long id)
	{
	}
	

	
	public void showTravelDialog(int pContentResource, String pDescription)
	{
	}



	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes are ignored; returning false leaves them to the SearchView's default
		// handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting opens SearchActivity; returning false also lets the SearchView run its
		// default submit handling.
		startSearch(query, this);
		return false;
	}
	
    /**
     * Starts a search for the given query text.
     * 
     * @param pQuery The query text to search for.
     * @param pActivity The activity starting the search.
     */
    static void startSearch(CharSequence pQuery, Activity pActivity) 
    {
    	// A null query starts nothing.
    	if(pQuery != null)
    	{
    		Intent aIntent = new Intent(pActivity, SearchActivity.class);		
    		aIntent.setAction(Intent.ACTION_SEARCH);
    		// The query goes under SearchManager.QUERY, the standard key for search Intents, and a
    		// true flag goes under the ACTION_SEARCH string.
    		aIntent.putExtra(Intent.ACTION_SEARCH, true);
    		aIntent.putExtra(SearchManager.QUERY, pQuery.toString());
    		pActivity.startActivity(aIntent);
    	}
    }
    
    @Override
      protected void onDestroy() {

    	// stopCheck ends the checks that onResume started, and dismissing the dialog before
    	// super.onDestroy keeps its window from outliving the activity.
    	updateThread.stopCheck();
    	mTravelguideHintDialog.dismiss();
    	super.onDestroy();
      }

	private void cleanImage(ImageView pImageView) 
	{
		if (pImageView != null)
		{
		Drawable aDrawable = pImageView.getDrawable();
		if (aDrawable != null && aDrawable instanceof BitmapDrawable)
		{
			BitmapDrawable aBitmapDrawable = (BitmapDrawable) aDrawable;
			Bitmap aBitmap = aBitmapDrawable.getBitmap();
			if (aBitmap != null){
				Log.d("TOC", "Splash Recycle image");
				aBitmap.recycle();
			}
			
		}
		pImageView.setImageDrawable(null);
		
	    }
	}
	
	private void checkGooglePlayServicesVersion()
	{
	   // check if google play services are available
	   int aResultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

       if (aResultCode != ConnectionResult.SUCCESS) {
           if (GooglePlayServicesUtil.isUserRecoverableError(aResultCode)) {
               GooglePlayServicesUtil.getErrorDialog(aResultCode, this,
                       REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
           } else {
               Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG)
                       .show();
               finish();
           }
           return;
       }
	}
	
	protected void showArInfo(final TravelItem pTravelItem)	{
	   
	    // Saved before the dialog appears, so the info shows only once even if the user leaves
	    // without pressing OK.
	    TTG_App.saveProp(this, TTG_App.PROP_AR_INFO, "no");  

	  AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
	  aBuilder.setMessage(R.string.ar_info);
	  // Since the dialog cannot be cancelled, OK is its only way out, and OK goes on to the
	  // selected screen.
	  aBuilder.setCancelable(false);
	  aBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
	              // continue to the selected screen
	        Intent aIntent = lookupContext(pTravelItem);
		// A failed lookup closes the dialog without opening anything.
		if (aIntent != null)
			startActivity(aIntent);
	      }
	  });
	
	  
	  AlertDialog aAlert = aBuilder.create();
	  aAlert.show(); 
	  
	  }

		
	
	}
