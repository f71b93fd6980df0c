package com.youme.imsdk;

import android.util.Log;

/**
 * Stand-in for the YIM voice/IM service's client, which no registry serves. The singleton's two
 * calls write to the Android log what they were told.
 */
public class YIMClient {

	public static final String TAG = "YIMClient";

	private static final YIMClient instance = new YIMClient();

	public static YIMClient getInstance() {
		return instance;
	}

	public void onPause(boolean pauseReceiveMessage) {
		Log.i(TAG, "onPause(" + pauseReceiveMessage + ")");
	}

	public void onResume() {
		Log.i(TAG, "onResume()");
	}
}
