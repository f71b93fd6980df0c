package com.bradedex.example;

import com.bradedex.helper.JKHelperPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's script under Robolectric: starts the game's activity and calls a few entry
 * points as the script does. Run it with: mvn -q test -Dtest=GameScript
 */
@RunWith(RobolectricTestRunner.class)
public class GameScript {

	@Test
	public void play() {
		Robolectric.setupActivity(GameActivity.class);
		System.out.println("getTotalMemory: " + JKHelperPort.getTotalMemory("") + " kB");
		System.out.println("getNetType: " + JKHelperPort.getNetType(""));
		System.out.println("getPhotoPath: " + JKHelperPort.getPhotoPath(""));
	}
}
