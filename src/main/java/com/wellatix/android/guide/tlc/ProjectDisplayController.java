package com.wellatix.android.guide.tlc;

import android.content.Context;
import android.content.Intent;

/**
 * A project's own routing, asked first by DisplayController; null leaves the item to the library.
 */
public interface ProjectDisplayController {

	Intent handle(Context pContext, TravelItem pTravelItem) throws Exception;
}
