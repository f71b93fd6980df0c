/*
 * Exposes static entry points for the port bridge. Query methods call the JKDeviceHelper singleton
 * directly on the calling thread and return its string. Action methods go through pushMessage with
 * a code from 1 to 6, which moves the work onto the UI thread of the activity in m_context.
 */
package com.bradedex.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bradedex.sdk.JKPortBase;

public class JKHelperPort extends JKPortBase{

	/**
	 * Created on first use inside a UI-thread runnable and reused for every later action.
	 */
	public static Handler m_Handler = null;

	public static void openCamera(String s) {
		JKHelperPort.pushMessage(1, s);
	}

	public static void openPhoto(String s) {
		JKHelperPort.pushMessage(2, s);
	}

	public static void openUrl(String s) {
		JKHelperPort.pushMessage(3, s);
	}

	public static void vibrate(String time) {
		JKHelperPort.pushMessage(4, time);
	}

	public static String getTotalMemory(String param) {
		return JKDeviceHelper.getInstance().getTotalMemory();
	}

	public static String getNetType(String param) {
		return JKDeviceHelper.getInstance().getNetType();
	}

	public static String getPhotoPath(String param) {
		return JKDeviceHelper.getInstance().getPhotoPath();
	}

	public static String joinQQGroup(String sKey) {
		return JKDeviceHelper.getInstance().joinQQGroup(sKey);
	}

	public static String checkPermissionGranted(String permission) {
		return JKDeviceHelper.getInstance().checkPermissionGranted(permission);
	}

	public static void requestPermission(String permission) {
		JKHelperPort.pushMessage(6, permission);
	}

	public static void saveToPhotoPath(String sJson) {
		JKHelperPort.pushMessage(5, sJson);
	}

	private static void pushMessage(final int msgWhat, final String sJson) {
		((Activity)m_context).runOnUiThread(new Runnable() {
			public void run() {

				if (m_Handler == null) {
					m_Handler = new Handler() {
						public void handleMessage(Message msg) {

							String json = msg.obj.toString();	
							// The codes match the senders above: 1 camera, 2 photo picker, 3 URL,
							// 4 vibrate, 5 save to gallery, 6 permission request; any other code
							// is ignored.
							switch (msg.what) {
							case 1:
								JKDeviceHelper.getInstance().openCamera(json);
								break;
							case 2:
								JKDeviceHelper.getInstance().openPhoto(json);
								break;
							case 3:
								JKDeviceHelper.getInstance().openUrl(json);
								break;
							case 4:
								JKDeviceHelper.getInstance().vibrate(json);
								break;
							case 5:
								JKDeviceHelper.getInstance().saveToPhotoPath(json);
								break;
							case 6:
								JKDeviceHelper.getInstance().requestPermission(json);
								break;
							default:
								break;
							}

						}
					};
				}

				Message m = Message.obtain();
				m.obj =sJson;
				m.what = msgWhat;
				// The message is handled later, after this runnable returns, so the action method
				// has already returned to its caller.
				m_Handler.sendMessage(m);
			}
		});
	}
}
