// A stand-in for Google Analytics v2's EasyTracker, which is on no registry: only the members the
// app calls; the views go to the log through Tracker.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static final EasyTracker mInstance = new EasyTracker();
	private static final Tracker mTracker = new Tracker();

	Context mContext;

	public static EasyTracker getInstance() {
		return mInstance;
	}

	public void setContext(Context pContext) {
		mContext = pContext;
	}

	public static Tracker getTracker() {
		return mTracker;
	}
}
