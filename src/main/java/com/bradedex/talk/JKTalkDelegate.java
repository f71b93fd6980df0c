/*
 * Relays host activity pause and resume events to the shared YIMClient instance; every other
 * lifecycle callback is left empty, so only these two transitions reach the client.
 */
package com.bradedex.talk;

import android.content.Intent;

import com.bradedex.sdk.JKDelegateBase;
import com.youme.imsdk.YIMClient;

public class JKTalkDelegate implements JKDelegateBase {

	public JKTalkDelegate() {
		super();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onCreate() {
		
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onPause() {
		// Paired with onResume below, so the client hears about both leaving and returning to the
		// foreground.
		YIMClient.getInstance().onPause(true);
	}

	@Override
	public void onRestart() {
		
	}

	@Override
	public void onResume() {
		YIMClient.getInstance().onResume();
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {
		
	}

}
