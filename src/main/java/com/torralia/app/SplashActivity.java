package com.torralia.app;

import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wellatix.android.guide.gttg.TTG_App;
import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.tlc.TravelContent;
import com.wellatix.android.guide.tlc.TravelContentRepository;
import com.wellatix.android.guide.tlc.TravelItem;

/**
 * Splash screen showing a device-specific image before the start screen opens.
 */
public class SplashActivity extends com.wellatix.android.guide.SplashActivity
{

/**
 * Focus can change many times, so this flag makes sure the delayed start is scheduled only once.
 */
boolean mInitDone = false;
/**
 * The timer, a tap and onStop all share this flag, so showStart runs at most once and never while
 * the splash is stopped; onRestart clears it again.
 */
public boolean mStartDone = false;
@Override
public void onWindowFocusChanged(boolean hasFocus)
{

    super.onWindowFocusChanged(hasFocus);
    if (!mInitDone)
    {

      Handler aHandler = new Handler();
      // The start screen opens 2000 ms after the window first gains focus, unless a tap has
      // already opened it.
      aHandler.postDelayed(new Runnable() {
      @Override
        public void run() {
              if (!mStartDone)
                  showStart();
      }
      }, 2000);

      mInitDone = true;
    }
  
   } // end on windowfocuschanged

  @Override
  protected void onStop(){
     super.onStop();
     mStartDone = true;
  }

  @Override
  protected void onRestart(){
     super.onRestart();
     // back on the splash: the next focus schedules the start again, and taps work again
     mStartDone = false;
     mInitDone = false;
  }

  @Override
	public void init()
	{
	 try {
     // Stores the first content code of the first item in main. On failure the trace is printed
     // and the splash is still shown.
     TravelContent aStartContent = TravelContentRepository.readContent(getResources(), R.raw.main, null);
       final TravelItem aItem = aStartContent.getTravelItems().get(0); 
    	TTG_App.saveProp(this, TTG_App.PROP_CONTENTCODE, aItem.getContentcodes()[0]);
    
    	Log.d("GUIDE", "GUIDE contentcode " + aItem.getContentcodes()[0]);
    } catch (Exception e) {
    e.printStackTrace();
    }
    	
		setContentView(R.layout.splash);
		boolean isTablet = isTabletDevice();
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.e("Breite", " " + metrics.widthPixels);
        Log.e("Hoehe", " " + metrics.heightPixels);
        
        Log.d("Memory", "Start Free: "+ Runtime.getRuntime().freeMemory());

        // find correct splash image for specific device
        // Note: images are named img_splash plus a suffix chosen by the height/width ratio
        int deviceWidth = metrics.widthPixels;
        int deviceHight = metrics.heightPixels;
        float deviceRatio = (float) deviceWidth / deviceHight; 
        String SPLASH_IMAGE_PREFIX = "img_splash";
        // Height divided by width picks the image. 480x800 gives 1.667 and "_480_550". 720x1280
        // gives 1.778 and, with width at least 720, "_720_918". Exactly 1.7, or 1.5 and below,
        // gives plain "img_splash".
        float ratio =   (float) deviceHight / deviceWidth;
        String SPLASH_IMAGE_SUFIX ; 
        if (ratio > 1.5 && ratio < 1.7) 
        SPLASH_IMAGE_SUFIX = "_480_550";
        else if (ratio > 1.7 && deviceWidth < 720)
        SPLASH_IMAGE_SUFIX = "_480_604";
        else if (ratio > 1.7 && deviceWidth >= 720)
        SPLASH_IMAGE_SUFIX = "_720_918";
        else SPLASH_IMAGE_SUFIX ="";
        
        int id_splash_main = getResources().getIdentifier( SPLASH_IMAGE_PREFIX + SPLASH_IMAGE_SUFIX, "drawable", getPackageName() );
        Log.e("Metrics_Splash", "ratio: " + SPLASH_IMAGE_PREFIX +  SPLASH_IMAGE_SUFIX + "  id: " + id_splash_main);

        ImageView img_splash_main = (ImageView) findViewById( R.id.splash_main_image );
        // getIdentifier returns 0 when no such drawable exists. The layout's own image is then
        // kept.
        if (id_splash_main != 0)
              img_splash_main.setImageResource(id_splash_main);
		
	}


	@Override
	public void onClick(View view)
	{
	  if (!mStartDone)
	    showStart();
	  
	
	}
	
	/**
	 * Starts the default travel guide.
	 */
	@Override
    public void showStart()
    {
    	Intent aIntent;
        // Set before starting, so a pending timer cannot start a second menu.
        mStartDone = true;

    	aIntent = new Intent(this, MenuHelper.getStartActivity(this));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

      // bind the start activity class to this app's package
         String classNameforIntent1 = aIntent.getComponent().getClassName().substring(aIntent
              .getComponent().getClassName().lastIndexOf("."));              
      aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent1);
      Log.d("GUIDE", "start " + classNameforIntent1);
  try {
 startActivityForResult(aIntent, 0);
 } catch (Exception e) {
 
    // First fallback: the class exactly as MenuHelper returns it. Second fallback: rebind that
    // class to this package again.
    try {
        aIntent = new Intent(this, MenuHelper.getStartActivity(this));
        Log.d("GUIDE", "start2 " + aIntent.getComponent().getClassName() );
        startActivityForResult(aIntent, 0);
    } catch (Exception e1) {
    
        // bind the start activity class to this app's package
        String classNameforIntent = aIntent.getComponent().getClassName().substring(aIntent
                .getComponent().getClassName().lastIndexOf("."));              
             aIntent.setClassName(getPackageName(), getPackageName() + classNameforIntent);
             Log.d("GUIDE", "start3 " + classNameforIntent );
             startActivityForResult(aIntent, 0);
    
    }
 }
        // The splash finishes once a start has been attempted, so Back does not return to it.
        finish();

    }	

	
}
