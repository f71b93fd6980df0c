/*
 * Tests JKHelperPort and JKDeviceHelper under Robolectric against a fresh GameActivity for each
 * test, so JKPortBase.m_context points at a live activity. Flows that start other activities are
 * played by hand: the test takes the next started intent from the ShadowActivity and feeds a
 * result back with receiveResult, which reaches the helper through GameActivity.onActivityResult.
 * Ports that act on the activity are followed by idle(), which runs the work queued on the main
 * looper. What a port sends back to the script is read from the log that
 * Cocos2dxJavascriptJavaBridge.evalString writes, and scriptCall parses it into the call's
 * arguments.
 */
package com.bradedex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.bradedex.example.GameActivity;
import com.youme.imsdk.YIMClient;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Applies FdImageDecoder to every test in the class, not only the media-store test that decodes an
 * image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JKHelperPortTest.FdImageDecoder.class)
public class JKHelperPortTest {

	/** Robolectric's legacy ImageDecoder lacks SDK 35's descriptor entry, which insertImage takes. */
	@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
	public static class FdImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
				ImageDecoder.Source src) throws IOException {
			// Reads the descriptor through a FileInputStream and hands it to the stream-based
			// nCreate with an 8192-byte buffer; length is ignored, so decoding reads from the
			// descriptor's current position to the end.
			return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
		}
	}

	/**
	 * Kept so a test can drive more lifecycle steps on the same activity.
	 */
	private ActivityController<GameActivity> controller;
	private Activity activity;
	private ShadowActivity shadowActivity;
	/**
	 * A cache-dir target for saved images; nothing creates it in setUp, so it exists only once a
	 * test or port writes it.
	 */
	private String path;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so GameActivity.onCreate has set
		// JKPortBase.m_context before any port is called.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		shadowActivity = shadowOf(activity);
		path = new File(activity.getCacheDir(), "head.png").getAbsolutePath();
	}

	private static void idle() {
		// Without this, ports that queue their work would leave no started activity or permission
		// request to check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void writePng(File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8x8 PNG gives a small but real image file that both decoders and the length check
			// accept.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The arguments of the one script call that the engine's bridge received. */
	private static JSONArray scriptCall(String method) throws Exception {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
		// Each test starts with an empty log, so a size of one means exactly one script call; a
		// second callback fails here.
		assertEquals(1, logs.size());
		String script = logs.get(0).msg, head = "JKPortBase." + method + "(";
		assertTrue(script, script.startsWith(head) && script.endsWith(");"));
		// Drops the prefix and the trailing ");" and wraps the rest in brackets, so the arguments
		// parse as a JSON array; e.g. callbackByMethodName("a","b",{"x":1}); yields
		// ["a","b",{"x":1}].
		return new JSONArray("[" + script.substring(head.length(), script.length() - 2) + "]");
	}

	@Test
	public void openCameraCapturesThroughTheFileProviderThenCrops() {
		// With CAMERA granted, openCamera goes straight to the capture intent instead of the
		// permission request of the next test.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		JKHelperPort.openCamera(path);
		idle();
		IntentForResult capture = shadowActivity.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture writes to a fixed file behind the helper's FileProvider, not to path.
		assertEquals("content://com.bradedex.helper.bradedex.fileprovider/external/temp_ddtPhotoImg.png", output.toString());

		// The result carries no data, yet the crop still gets output's Uri, so the helper
		// continues from the Uri it chose, not from the result intent.
		shadowActivity.receiveResult(capture.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getData());
		assertEquals(512, crop.intent.getIntExtra("outputX", 0));
		assertEquals(512, crop.intent.getIntExtra("outputY", 0));
	}

	@Test
	public void openCameraWithoutCameraAsksForItAndStops() {
		JKHelperPort.openCamera(path);
		idle();
		assertEquals(Manifest.permission.CAMERA, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
		// Request code 101 is the only started activity without the grant; the null that follows
		// shows no capture intent is started.
		assertEquals(101, shadowActivity.getNextStartedActivityForResult().requestCode);
		assertNull(shadowActivity.getNextStartedActivityForResult());
	}

	@Test
	public void openPhotoPicksCropsSavesAndCallsBack() throws Exception {
		JKHelperPort.openPhoto(path);
		idle();
		IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowActivity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowActivity.getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());

		// getPath of the EXTRA_OUTPUT Uri is used as a local file, so writing a PNG there plays
		// the crop app's part.
		writePng(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowActivity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// A non-empty file at path shows the cropped image was copied to the caller's path.
		assertTrue(new File(path).length() > 0);
		// No idle() is needed: runOnGLThread reaches runOnUiThread, which runs at once when called
		// on the main thread, as this test is.
		JSONArray args = scriptCall("callbackByMethodName");
		// The callback names the class with slashes, not dots; its JSON payload carries the saved
		// path as imgPath.
		assertEquals("com/bradedex/helper/JKHelperPort", args.getString(0));
		assertEquals("openPhoto", args.getString(1));
		assertEquals(path, args.getJSONObject(2).getString("imgPath"));
	}

	@Test
	public void aCancelledPickOrCropEndsTheFlow() {
		JKHelperPort.openPhoto(path);
		idle();
		Intent pick = shadowActivity.getNextStartedActivityForResult().intent;
		Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// A cancelled pick starts no crop, even when the result carries data.
		shadowActivity.receiveResult(pick, Activity.RESULT_CANCELED, picked);
		assertNull(shadowActivity.getNextStartedActivityForResult());

		shadowActivity.receiveResult(pick, Activity.RESULT_OK, picked);
		// After a successful pick, cancelling the crop leaves path unwritten and sends nothing to
		// the script.
		shadowActivity.receiveResult(shadowActivity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertFalse(new File(path).exists());
		assertTrue(ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).isEmpty());
	}

	@Test
	public void openUrlViewsTheUrl() {
		JKHelperPort.openUrl("https://example.org/news");
		idle();
		Intent view = shadowActivity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());
	}

	@Test
	public void vibrateForTheGivenMilliseconds() {
		// The duration arrives as a decimal string and is parsed to milliseconds.
		JKHelperPort.vibrate("300");
		idle();
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void getTotalMemoryIsMemTotalInKb() throws IOException {
		String first = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
		// Expected value is the digits of the first /proc/meminfo line, e.g. "MemTotal: 16318156
		// kB" gives "16318156"; the port's answer must match these digits as a string.
		assertEquals(first.replaceAll("\\D", ""), JKHelperPort.getTotalMemory(""));
	}

	@Test
	public void getNetTypeMapsTheActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetType runs without idle(), so it answers at once from the current active network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("wifi", JKHelperPort.getNetType(""));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G", JKHelperPort.getNetType(""));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("noNet", JKHelperPort.getNetType(""));
	}

	@Test
	public void getPhotoPathIsTheDcimFolder() {
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
				JKHelperPort.getPhotoPath(""));
	}

	@Test
	public void joinQQGroupStartsTheGroupIntentOrFails() {
		assertEquals("success", JKHelperPort.joinQQGroup("abc123"));
		// The data ends with the percent-encoded "&k=abc123", so the key is appended inside an
		// encoded query.
		assertTrue(shadowActivity.getNextStartedActivity().getDataString().endsWith("%26k%3Dabc123"));
		// checkActivities(true) makes starting an unresolved intent throw, so joinQQGroup answers
		// "fail" when nothing handles its intent.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("fail", JKHelperPort.joinQQGroup("abc123"));
	}

	@Test
	public void checkPermissionGrantedAnswersOneOrZero() {
		// Answers are the strings "1" and "0", not booleans.
		assertEquals("0", JKHelperPort.checkPermissionGranted(Manifest.permission.CAMERA));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("1", JKHelperPort.checkPermissionGranted(Manifest.permission.CAMERA));
	}

	@Test
	public void requestPermissionAsksOnlyWhenNotGranted() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
		JKHelperPort.requestPermission(Manifest.permission.VIBRATE);
		idle();
		// A permission already granted triggers no request at all.
		assertNull(shadowActivity.getLastRequestedPermission());
		JKHelperPort.requestPermission(Manifest.permission.CAMERA);
		idle();
		assertEquals(Manifest.permission.CAMERA, shadowActivity.getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void saveToPhotoPathInsertsIntoTheMediaStoreAndScans() throws Exception {
		writePng(new File(path));
		// The port takes JSON with the source path and a fileName; the fileName becomes the
		// MediaStore DISPLAY_NAME.
		JKHelperPort.saveToPhotoPath("{\"path\":\"" + path + "\",\"fileName\":\"shot\"}");
		idle();
		List<InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
		assertEquals(1, inserts.size());
		assertEquals("shot", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		// Besides the insert, the source path is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
	}

	@Test
	public void callbackByEventNameHandsTheEventToTheScript() throws Exception {
		// Like the other callbacks, this runs without idle(), because the GL-thread hop runs at
		// once on the main thread.
		JKDeviceHelper.callbackByEventName("login", "ok");
		JSONArray args = scriptCall("sdkCallBaclMethodByPassport");
		assertEquals("login", args.getJSONObject(0).getString("eventName"));
		assertEquals("ok", args.getJSONObject(0).getString("data"));
	}

	@Test
	public void getUUIDIsNewEachCall() {
		String first = JKDeviceHelper.getUUID("");
		// Round-tripping through UUID.fromString shows the value is a canonical UUID string; a
		// second call must return a different one.
		assertEquals(first, UUID.fromString(first).toString());
		assertNotEquals(first, JKDeviceHelper.getUUID(""));
	}

	@Test
	public void talkDelegateForwardsPauseAndResume() {
		// Clears any entries the setup lifecycle logged, so only the pause and resume below are
		// counted.
		ShadowLog.clear();
		controller.pause().resume();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(YIMClient.TAG);
		assertEquals(2, logs.size());
		// The delegate's onPause passes true to the client's onPause.
		assertEquals("onPause(true)", logs.get(0).msg);
		assertEquals("onResume()", logs.get(1).msg);
	}
}
