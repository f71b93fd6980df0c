/*
 * Provides the device and media helpers behind the port bridge, using the activity held in
 * JKHelperPort.m_context for every system call. Query methods return plain strings such as "wifi",
 * "1" or a memory size, so the bridge never receives null. The image flow runs across several
 * calls. openCamera or openPhoto records funName and imgPath and launches an activity, and
 * onActivityResult passes that result to startPhotoZoom, which launches a crop into the copy file.
 * When the crop result arrives, onActivityResult decodes that file, saves it as a PNG at imgPath
 * and reports back through JKHelperPort.callbackByMethodName. The flow only continues when
 * activity results reach onActivityResult.
 */
package com.bradedex.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bradedex.sdk.JKPortBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single shared instance keeps the state of the image flow in progress (funName, className and
 * the static imgPath) between launching an activity and handling its result.
 */
public class JKDeviceHelper {
	public static JKDeviceHelper instance = null;
	public static JKDeviceHelper getInstance()
	{
		if (null == instance){
			instance = new JKDeviceHelper();
			// className is set only here and is passed back unchanged with each image callback.
			instance.className = "com/bradedex/helper/JKHelperPort";
		}
		return instance;
	}

	/**
	 * deug gates SDKLog and defaults to true; setDeug is private, so only this class can turn
	 * logging off.
	 */
	private boolean deug = true;

	private void setDeug(boolean d)
	{
		deug = d;
	}

	private void SDKLog(String log)
	{
		if(deug == true) {
			Log.v("JKDeviceHelper", log);
		}
	}

	/**
	 * Any active network that is neither wifi nor mobile, such as ethernet, also yields "noNet",
	 * because net starts with that value and no branch changes it.
	 */
	public String getNetType() {
		ConnectivityManager cm = (ConnectivityManager) JKHelperPort.m_context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return "noNet";
		}
		int type = activeNetInfo.getType();
		String net = "noNet";
		if (type == ConnectivityManager.TYPE_WIFI) {
			net =  "wifi";
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			int subtype = activeNetInfo.getSubtype();
			// 2G, 3G and LTE subtypes are matched. Every other subtype, such as NR, falls to "5G".
			if (subtype == TelephonyManager.NETWORK_TYPE_IDEN || subtype == TelephonyManager.NETWORK_TYPE_GPRS
					|| subtype == TelephonyManager.NETWORK_TYPE_EDGE || subtype == TelephonyManager.NETWORK_TYPE_CDMA
					|| subtype == TelephonyManager.NETWORK_TYPE_1xRTT || subtype == TelephonyManager.NETWORK_TYPE_GSM) {
				net =  "2G";
			} else if (subtype == TelephonyManager.NETWORK_TYPE_HSPAP || subtype == TelephonyManager.NETWORK_TYPE_UMTS
					|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_B || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subtype == TelephonyManager.NETWORK_TYPE_HSUPA || subtype == TelephonyManager.NETWORK_TYPE_HSPA
					|| subtype == TelephonyManager.NETWORK_TYPE_EHRPD || subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
				net =  "3G";
			} else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
				net =  "4G";
			} else {
				net =  "5G";
			}
		}
		return net;
	}

	/**
	 * Returns "success" when startActivity accepts the intent and "fail" when it throws, for
	 * example when no installed app handles the scheme.
	 */
	public  String joinQQGroup(String key) {
		Intent intent = new Intent();
		// key is appended as is after the already encoded query and is not encoded here.
		intent.setData(Uri.parse(
				"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			JKHelperPort.m_context.startActivity(intent);
			return "success";
		} catch (Exception e) {
			return "fail";
		}
	}

	/**
	 * Sends a JSON string of the form {"eventName":..., "data":...} to JKPortBase; a JSON error is
	 * only logged, and then nothing is sent.
	 */
	public static void callbackByEventName(String eventName,String data)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("eventName", eventName);
			jsonObject.put("data", data);
			JKPortBase.sdkCallBaclMethodByPassport(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * param is ignored, and each call returns a new random UUID string.
	 */
	public static String getUUID(String param) {
		return UUID.randomUUID().toString();
	}

	public String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";
		String firstLine = "";
		String[] fields;
		long totalMemory = 0;
		try {
			FileReader localFileReader = new FileReader(memInfoPath);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统内存大小
			// A first line such as "MemTotal:   3876543 kB" splits into ["MemTotal:", "3876543",
			// "kB"], so fields[1] holds the size in kB.
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}
			totalMemory = Integer.parseInt(fields[1]); // 获得系统总内存，单位是KB
			localBufferedReader.close();
		} catch (IOException e) {
		}
		// An IOException leaves totalMemory at 0, so the result is "0".
		return Long.toString(totalMemory);
	}

	/**
	 * Absolute path of the shared public DCIM directory on external storage.
	 */
	public String getPhotoPath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	//获取权限状态
	public String checkPermissionGranted(String permission) {
		// The result is the string "1" when the permission is granted and "0" otherwise.
		if(ActivityCompat.checkSelfPermission(JKHelperPort.m_context, permission) != PackageManager.PERMISSION_GRANTED){
			return "0";
		}
		return "1";
	}

	//获取权限
	public void requestPermission(String permission) {
		// Asks only when the permission is not yet granted; the user's answer goes to the
		// activity's permission callback, and this method reports nothing.
		if(ActivityCompat.checkSelfPermission(JKHelperPort.m_context, permission) != PackageManager.PERMISSION_GRANTED){
			//请求权限
			final int REQUEST_PERMISSIONS = 101;
			ActivityCompat.requestPermissions((Activity)JKHelperPort.m_context,new String[]{permission}, REQUEST_PERMISSIONS);
		}
	}

	/**
	 * Returns "" when the key is absent or its value cannot be read, so callers never get null.
	 */
	private String getJsonString(JSONObject jsonObject,String name)
	{
		if (jsonObject.has(name)) {
			try {
				return jsonObject.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	//保存到相册
	public void saveToPhotoPath(String sJson) {
		//fileName为保存的文件名
		String path = "";
		// sJson is expected to look like {"path":..., "fileName":...}; malformed JSON is logged,
		// both values stay "", and the method goes on.
		String fileName = "";
		try {
			JSONObject jsonObject = new JSONObject(sJson);
			path = getJsonString(jsonObject,"path");
			fileName = getJsonString(jsonObject,"fileName");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		File file = new File(path);

		try {
			//索引第一步，插入图片到媒体库
			MediaStore.Images.Media.insertImage(JKHelperPort.m_context.getContentResolver(),file.getAbsolutePath(),fileName,null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		//2、索引第二步，更新后刷新下路径
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// After the scanner finishes with the file, the scan intent is broadcast again with
			// the content URI the scanner returned.
			MediaScannerConnection.scanFile(JKHelperPort.m_context, new String[]{file.getAbsolutePath()},null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(uri);
					JKHelperPort.m_context.sendBroadcast(mediaScanIntent);
				}
			});

		}else{  //android 4.4以下
			// Older versions get a media-mounted broadcast for the file's parent directory instead
			// of a single-file scan.
			String relationDir = file.getParent();
			File file1 = new File(relationDir);
			JKHelperPort.m_context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
		}
	}

	/**
	 * time is a duration in milliseconds given as a decimal string; a non-numeric value makes
	 * Integer.parseInt throw out of this method.
	 */
	public void vibrate(String time) {
		((Vibrator)JKHelperPort.m_context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(Integer.parseInt(time));
	}

	public void openUrl(String url){
		SDKLog("openUrl:" + url);
		// Failures such as having no activity for the URL are logged and not thrown to the caller.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			JKHelperPort.m_context.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File getTempDirectoryFile()
	{
		// Uses a fixed path, so every capture overwrites the same file, and onActivityResult finds
		// the photo by rebuilding this path.
		String root = Environment.getExternalStorageDirectory()+File.separator+"temp_ddtPhotoImg.png";  //存放头像图片,原始图片
		File file = new File(root);
		return file;
	}

	private File getCopyFile()
	{
		// Holds the crop output; startPhotoZoom deletes it before each crop, and the PHOTORESOULT
		// branch reads it back.
		String root = Environment.getExternalStorageDirectory()+File.separator+"temp_ddtCopyImg.png";  //保存切割生成的图片
		File file = new File(root);
		return file;
	}

	/**
	 * Returns false right after requesting the permission, so a call made without the camera
	 * permission opens nothing, and the caller has to call openCamera again once the permission is
	 * granted.
	 */
	private boolean checkPermission(){
		if(ActivityCompat.checkSelfPermission(JKHelperPort.m_context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
			//请求权限
			final int REQUEST_PERMISSIONS = 101;
			ActivityCompat.requestPermissions((Activity)JKHelperPort.m_context,new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
			return false;
		}
		return  true;
	}

	public void openCamera(String path)
	{
		SDKLog("openCamera:" + path);
		if(checkPermission() == false)
		{
			return;
		}
		// funName and imgPath are set only after the permission check passes, and the PHOTORESOULT
		// branch reads them later.
		funName = "openCamera";
		imgPath = path;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri;
		File file = getTempDirectoryFile();
		// From Android N on, a file URI cannot be handed to another app, so a content URI from
		// FileProvider with this authority is used; the authority must match the provider declared
		// in the manifest.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
			imageUri = FileProvider.getUriForFile(JKHelperPort.m_context, JKHelperPort.m_context.getPackageName() + ".bradedex.fileprovider", file);//通过FileProvider创建一个content类型的Uri
		}
		else {
			imageUri = Uri.fromFile(file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		try {
			((Activity)JKHelperPort.m_context).startActivityForResult(intent, PHOTOHRAPH);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void openPhoto(String path)
	{
		SDKLog("openPhoto:" + path);

		// Unlike openCamera, this path makes no permission check before it records the flow state
		// and opens the picker for any image type.
		funName = "openPhoto";
		imgPath  = path;

		Intent intent = new Intent(Intent.ACTION_PICK, null); 
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		IMAGE_UNSPECIFIED); 
	
		((Activity)JKHelperPort.m_context).startActivityForResult(intent, PHOTOZOOM); 

	}

	/**
	 * Runs the chain in order: a PHOTOHRAPH result crops the captured temp file, a PHOTOZOOM
	 * result crops the picked URI, and a PHOTORESOULT result decodes, saves and reports. A
	 * cancelled step ends the chain.
	 */
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{		
		SDKLog("onActivityResult:"+requestCode + "---"+resultCode);
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		// The camera wrote to EXTRA_OUTPUT, so its result may carry no data, which is why this
		// branch comes before the null check on data.
		if(requestCode == PHOTOHRAPH) 
		{ 
			File file = getTempDirectoryFile();
			Uri imageUri;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				imageUri = FileProvider.getUriForFile(JKHelperPort.m_context, JKHelperPort.m_context.getPackageName() + ".bradedex.fileprovider", file);
			}
			else{
				imageUri = Uri.fromFile(file); 
			}
			
			startPhotoZoom(imageUri); 
		}

		// PHOTOZOOM needs the picked URI from data; PHOTORESOULT reads the copy file instead, but
		// it also stops here when data is null.
		if (data == null) {
			return;
		}
		
		if(requestCode == PHOTOZOOM) 
		{
			startPhotoZoom(data.getData()); 
		} 

		if (requestCode == PHOTORESOULT) {
			Uri copyUri = Uri.fromFile(getCopyFile());
			Bitmap bitmap = null;
			try (InputStream in = JKHelperPort.m_context.getContentResolver().openInputStream(copyUri)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A crop that wrote nothing readable ends the flow like a cancel: nothing is saved and no
			// callback fires.
			if (bitmap == null) {
				return;
			}
			saveMyBitmap(imgPath, bitmap);
			SDKLog("saveMyBitmap2");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("imgPath", imgPath);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SDKLog("saveMyBitmap3");
			// The callback carries {"imgPath": path}; funName tells whether openCamera or
			// openPhoto started the flow.
			JKHelperPort.callbackByMethodName(className, funName, jsonObject);
		}



	}

	/**
	 * Deletes any existing file and then writes the bitmap as a PNG, so the quality value 80 has
	 * no effect for this lossless format. Write failures are only logged.
	 */
	public void saveMyBitmap(String path,Bitmap mBitmap) {

		SDKLog("saveMyBitmap:" + path);


		File f = new File(path);
		if (f.exists()) {
			f.delete();
			SDKLog("saveMyBitmap file exists");
		}else{
			SDKLog("saveMyBitmap file NO exists");
		}

		try (FileOutputStream fOut = new FileOutputStream(f)) {
			if (mBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut)) {
				fOut.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startPhotoZoom(Uri uri) 
	{
		File file = getCopyFile();
		try {
			// Removing the old output means a crop that writes nothing leaves no file, so the
			// result branch gets a null bitmap instead of a stale image.
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri imageUri = Uri.fromFile(file);
		
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


		intent.putExtra("crop", "true"); 
	
		
		// Asks for a square crop scaled to 512x512. Because return-data is false, the image comes
		// back through the EXTRA_OUTPUT file and not in the result intent.
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 512);
		intent.putExtra("outputY", 512);	
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
		intent.putExtra("outputFormat",Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
	
		((Activity)JKHelperPort.m_context).startActivityForResult(intent, PHOTORESOULT);
	} 

	/**
	 * These request codes must stay distinct, because onActivityResult picks its branch by
	 * requestCode alone.
	 */
	public static final int PHOTOHRAPH = 40001;// 拍照
	public static final int PHOTOZOOM = 40002;  // 缩放
	public static final int PHOTORESOULT = 40003;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * imgPath is static and funName belongs to the instance, but both hold only the latest flow,
	 * so starting another open call before a result arrives overwrites them.
	 */
	private static String imgPath = "";
	private String funName = "";
	private  String className = "";

}
