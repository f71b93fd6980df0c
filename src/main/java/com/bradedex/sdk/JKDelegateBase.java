package com.bradedex.sdk;

import android.content.Intent;

/**
 * The game's activity hands its lifecycle and results to each delegate.
 */
public interface JKDelegateBase {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onCreate();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStart();

	void onStop();
}
