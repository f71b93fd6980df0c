/*
 * Hosts the game in the engine's activity and connects the helper layer to it. onCreate stores the
 * activity in JKPortBase.m_context, which JKPortBase casts back to Cocos2dxActivity to reach the
 * GL thread when it runs script. Every lifecycle callback and onNewIntent is passed to one
 * JKTalkDelegate after the superclass call. Activity results go first to JKDeviceHelper's
 * singleton and then to the delegate.
 */
package com.bradedex.example;

import android.content.Intent;
import android.os.Bundle;

import com.bradedex.helper.JKDeviceHelper;
import com.bradedex.sdk.JKPortBase;
import com.bradedex.talk.JKTalkDelegate;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The host's part, as a game's own activity does it: sets JKPortBase.m_context, hands activity
 * results to JKDeviceHelper, and hands its lifecycle to the JKTalkDelegate.
 */
public class GameActivity extends Cocos2dxActivity {

	private final JKTalkDelegate talkDelegate = new JKTalkDelegate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the delegate starts, so any port that calls back into the script from here on
		// finds this activity; JKPortBase casts the field to Cocos2dxActivity.
		JKPortBase.m_context = this;
		talkDelegate.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		talkDelegate.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		talkDelegate.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		talkDelegate.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		talkDelegate.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		talkDelegate.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		talkDelegate.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		talkDelegate.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper sees each result before the delegate; pick, capture and crop flows continue
		// from here.
		JKDeviceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		talkDelegate.onActivityResult(requestCode, resultCode, data);
	}
}
