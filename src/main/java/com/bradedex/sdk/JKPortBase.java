package com.bradedex.sdk;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * Base of the static ports that the game's script calls. Results go back to the script as one
 * call, JKPortBase.&lt;method&gt;(...), evaluated on the engine's GL thread.
 */
public class JKPortBase {

	/** The game's activity, a Cocos2dxActivity; the activity sets it when it is created. */
	public static Context m_context = null;

	/** Hands {"eventName":..., "data":...} to the script's JKPortBase.sdkCallBaclMethodByPassport. */
	public static void sdkCallBaclMethodByPassport(String json) {
		evalScript("sdkCallBaclMethodByPassport(" + json + ")");
	}

	/** Hands the result of the script's call funName on className to JKPortBase.callbackByMethodName. */
	public static void callbackByMethodName(String className, String funName, JSONObject json) {
		evalScript("callbackByMethodName(\"" + className + "\",\"" + funName + "\"," + json + ")");
	}

	private static void evalScript(String call) {
		final String script = "JKPortBase." + call + ";";
		((Cocos2dxActivity) m_context).runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}
}
