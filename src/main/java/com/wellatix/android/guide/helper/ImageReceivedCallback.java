package com.wellatix.android.guide.helper;

/**
 * Called by ImageReceiver on its own thread once a download has finished or failed.
 */
public interface ImageReceivedCallback {

	public void onImageReceived(ImageDisplayer pDisplayer);

	public void onConnectionError(Exception pException);
}
