/*
 * After the base setup, installs this app's DisplayController as the library's subController and
 * hides the header_welle view.
 */
package com.torralia.app;

import android.util.Log;
import android.view.View;

public class StartActivity extends com.wellatix.android.guide.StartActivity
{
	
	@Override
	public void init()
	{
		super.init();
		com.wellatix.android.guide.tlc.DisplayController.subController = new DisplayController();
		Log.d("GUIDE", "start guide StartActivity");
		View aHeaderView = findViewById(R.id.header_welle);
		aHeaderView.setVisibility(View.GONE);
	}
	
}
