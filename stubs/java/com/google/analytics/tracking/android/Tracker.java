// A stand-in for Google Analytics v2's Tracker: logs each view sent and keeps the last one's name.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	String mLastView;

	public void sendView(String pViewName) {
		mLastView = pViewName;
		Log.i("EasyTracker", "sendView: " + pViewName);
	}

	public String getLastView() {
		return mLastView;
	}
}
