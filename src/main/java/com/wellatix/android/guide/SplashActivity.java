/*
 * Shows the splash layout and, once its content area is tapped, opens the start screen that
 * MenuHelper picks.
 */
package com.wellatix.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatix.android.guide.helper.MenuHelper;
import com.wellatix.android.guide.helper.TabletHelper;

/**
 * Splash screen; apps override init and showStart. A tap on the splash reaches onClick.
 */
public class SplashActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle pIcicle)
	{
		super.onCreate(pIcicle);
		init();
		findViewById(android.R.id.content).setOnClickListener(this);
	}

	public void init()
	{
		setContentView(R.layout.splash);
	}

	public void showStart()
	{
		startActivity(new Intent(this, MenuHelper.getStartActivity(this)));
		// Finishing removes the splash from the back stack, so Back from the start screen leaves
		// the app instead of showing the splash again.
		finish();
	}

	public boolean isTabletDevice()
	{
		return TabletHelper.isTablet(this);
	}

	public void onClick(View pView)
	{
		showStart();
	}
}
