/*
 * Loads the native game library once and exposes it through static native methods that the app's
 * Java classes call. initNativeLib must run before any other native method: it tries the system
 * library path first and, if that fails, extracts the library from the APK into the files
 * directory, then into the cache directory, and loads it from there. After loading, it asks the
 * native side for TACO_SHIP, and that flag then gates whether log and warn reach the Android log.
 * The other methods pass input, lifecycle, purchase and ad events down to native code, or fetch
 * configuration strings from it.
 */
package com.telrobex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class JniApp {

	/**
	 * Set before the load is attempted, so a load that throws still leaves it true and a later
	 * initNativeLib call does not retry.
	 */
	public static boolean nativeLibLoaded = false; 

	/**
	 * Stays false until the native library answers, so log and warn always print before
	 * initNativeLib has finished.
	 */
	public static boolean TACO_SHIP = false;

	////////////////////////////////////////////////////////////////////////////////////
	private static void _loadTacoGameApp(Context context) throws UnsatisfiedLinkError
	{
		try {
			// If this fails, the next step looks for the library inside the APK at
			// "lib/<Build.CPU_ABI>/libTacoGameApp.so"; with the ABI "armeabi-v7a" that path is
			// "lib/armeabi-v7a/libTacoGameApp.so".
			System.loadLibrary("TacoGameApp");
		}
		catch(UnsatisfiedLinkError er)
		{
			// Fall back to extracting the library from the APK and loading it directly
			ApplicationInfo appInfo = context.getApplicationInfo();
			String libName = "libTacoGameApp.so";
			String destPath = context.getFilesDir().toString();
			try
			{
				String soName = destPath + File.separator + libName;
				File soFile = new File(soName);
				// Deletes any earlier copy so that System.load picks up the file that was just
				// extracted.
				soFile.delete();
				UnzipUtil.extractFile(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/" + libName, destPath);
		        // Only an IOException leads to the cache-directory attempt; an
		        // UnsatisfiedLinkError from this load is not caught and goes straight to the
		        // caller.
		        System.load(soName); 
			}
			catch (IOException e)
			{	
				// Second attempt: the same extraction into the app's private cache directory when
				// writing to the files directory throws IOException.
				destPath = context.getCacheDir().toString();
				String soName = destPath + File.separator + libName;
				File soFile = new File(soName);
				soFile.delete();
				try
				{
			        UnzipUtil.extractFile(appInfo.sourceDir, "lib/" + Build.CPU_ABI + "/" + libName, destPath);
			        System.load(soName);  
				}
				catch (IOException e2)
				{
					// Rethrows the first UnsatisfiedLinkError from loadLibrary, so the caller sees
					// a link error rather than the IOException from the second extraction.
					throw er;
				}
			}
		}
	}
 
	public static void initNativeLib(Context context) throws UnsatisfiedLinkError 
	{
		if (!nativeLibLoaded)
		{
			nativeLibLoaded = true;
			// The library must be loaded before tacoShip can be called on the next line.
			_loadTacoGameApp(context);
			TACO_SHIP = tacoShip();
		}
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Logging
	////////////////////////////////////////////////////////////////////////////////////

	static public void log(String str)
	{
		// Prints only while TACO_SHIP is false; warn uses the same gate.
		if (!TACO_SHIP) Log.d("TacoGameApp", str);
	}

	static public void warn(String str)
	{
		if (!TACO_SHIP) Log.w("TacoGameApp", str);
	}

	////////////////////////////////////////////////////////////////////////////////////
	// JNI Methods
	////////////////////////////////////////////////////////////////////////////////////

	public static native boolean tacoShip();

	public static native boolean appPreventSleep();

	public static native String appID();

	public static native String locString(String str);

	/**
	 * Called from GameView on the first surface change, just after setDeviceInfo.
	 */
	public static native void oneTimeInit(Object assets, String filesDir, int screenWidth, int screenHeight, 
			 String language, String countryCode, String countryEnglish);
	
	public static native void oneTimeShutdown();

	public static native void initActivity(Object activity);

	/**
	 * lowMemDevice is 0, 1 or 2 as GameView computes it from available RAM; a higher value means
	 * less memory.
	 */
	public static native void setDeviceInfo(String model, String os, int sdk, float screenInches, int lowMemDevice);

	public static native void onKeyPressed(String key);

	/**
	 * Receives true from the edit text's done action, and false when the keyboard is dismissed by
	 * the back key, a touch outside it, or onRestore.
	 */
	public static native void onDoneKeyPressed(boolean done);

	public static native void onBackButtonPressed();

	/**
	 * Always receives the whole current text of the edit field, never just the change.
	 */
	public static native void onReplaceText(String str);

	public static native void onGcmIdRcvd(String str);

	public static native void setGooglePlayServicesState(boolean b);

	/**
	 * Called once per rendered frame from GameView.onDrawFrame.
	 */
	public static native void update();

	public static native void onAppSleep();

	public static native void onAppResume();

	public static native void restoreGlContext();

	/**
	 * Touches are identified by the pointer id from MotionEvent and use the view's pixel
	 * coordinates.
	 */
	public static native void touchBegan(int id, float x, float y);

	public static native void touchCancelled(int id, float x, float y);

	public static native void touchEnded(int id, float x, float y);

	public static native void touchMoved(int id, float x, float y);

    public static native void reportPurchaseResult(String itemKey, int result);

    public static native void enableInAppPurchases(boolean enable);

    public static native void googlePlayInAppPurchaseComplete(String signedData, String signature);

    public static native void amazonInAppPurchaseComplete(String productId, String userId, String purchaseToken);

	public static native void onFacebookLoginComplete(boolean loggedIn, String error, String accessToken);

	public static native void onFacebookRequestDialogComplete(String requestId, boolean failed);

	public static native void onFacebookInviteDialogComplete(String error, int result);

	public static native void socialNetworkPostComplete(String postId, boolean success);

	public static native void googleplusSignInResponse(boolean silent);

	public static native void onFlurryAdReady(String adType);

	public static native void onFlurryAdComplete(String adType, boolean success);

	public static native void onFlurryAdNotAvailable(String adType);

	/**
	 * These getters return keys and identifiers kept on the native side; they can only be called
	 * once the library has been loaded.
	 */
	public static native String gcmSenderId();

    public static native String flurryKey();

	public static native String flurryAdSpaceNormal();

	public static native String flurryAdSpaceInterstitial();

	public static native String mixpanelGetToken();

	public static native String chartBoostAppSigGooglePlay();

	public static native String chartBoostAppIdGooglePlay();

	public static native String chartBoostAppSigAmazon();

	public static native String chartBoostAppIdAmazon();

    public static native String tapjoyAppIdGooglePlay();

    public static native String tapjoySecretGooglePlay();

    public static native String tapjoyAppIdAmazon();

    public static native String tapjoySecretAmazon();

    public static native String appSponsorZoneId();

	public static native String appsFlyerDevKey();

    public static native String facebookAppLinkURL();
    
}
