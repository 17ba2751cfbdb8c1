/*
 * Connects a native game, reached through the static calls on JniApp, to Android and to several
 * third-party services for the lifetime of one activity. The lifecycle methods start and stop ad,
 * analytics and Google Play Games sessions; they rebuild the game view on every resume and pause
 * or resume the native side and all songs in the shared static song map. Push registration IDs are
 * cached in preferences together with the app version. In-app purchases go through Google Play IAB
 * v3 or Amazon, chosen by install source, and each consumed purchase is held in the "cachedIap"
 * preferences until notifyPurchaseComplete clears it, which also unblocks the next purchase.
 * Results from the Google sign-in resolution UI, the purchase flow, Facebook dialogs and share
 * intents all come back through onActivityResult, which routes them by request code. Calls from
 * the native side that touch views are posted to the UI thread with runOnUiThread.
 */
package com.telrobex.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.appsflyer.AppsFlyerLib;
import com.appsponsor.appsponsorsdk.PopupAd;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.telrobex.JniApp;
import com.telrobex.audio.Song;
import com.telrobex.iap.amazon.AmazonPurchaseObserver;
import com.telrobex.iap.play_v3.Base64;
import com.telrobex.iap.play_v3.IabHelper;
import com.telrobex.iap.play_v3.IabResult;
import com.telrobex.iap.play_v3.Inventory;
import com.telrobex.iap.play_v3.Purchase;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public abstract class GameActivity extends Activity implements FlurryAdListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * String.split drops trailing empty pieces and trims no whitespace, so "a, b," yields ["a", "
     * b"]; the list from Arrays.asList is fixed-size, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static List<String> splitString(String commaSeparatedList)
    {
        return Arrays.asList(commaSeparatedList.split(","));
    }

	/* Push notifications */
	private static final	String	GCM_PROPERTY_APP_VERSION = "appVersion";
	private static final	String	GCM_PROPERTY_REG_ID = "registration_id";
	
	/**
	 * Reads the versionCode of this app's own package; every failure is rethrown as a
	 * RuntimeException, so getRegistrationId and storeRegistrationId never fall back to a default
	 * version.
	 */
	private static	int		getAppVersion(Context ctxt)
	{
	    try
	    {
	        PackageInfo		pinfo;
	        String			packageName;
	        
	        packageName = ctxt.getPackageName();
	        pinfo = ctxt.getPackageManager().getPackageInfo(packageName, 0);
	        JniApp.log("getAppVersion: Version code for package " + packageName + ": " + pinfo.versionCode);
	        
	        return pinfo.versionCode;
	    }
	    catch(PackageManager.NameNotFoundException e)
	    {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();	
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

	/**
	 * The ctxt argument is not used: the activity's own preferences file, named by
	 * GameActivity.class.getSimpleName(), is returned, which is "GameActivity" even when a
	 * subclass is running.
	 */
	private	SharedPreferences	getGCMPreferences(Context ctxt)
	{
	    return getSharedPreferences(GameActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the empty string to mean "register again", either when no ID was stored or when the
	 * stored version differs from the running one; registerForGcm relies on that empty-string
	 * signal.
	 */
	private	String	getRegistrationId(Context ctxt)
	{
	    final SharedPreferences	prefs;
	    String					id;
	    int						storedAppVersion;
	    
	    prefs = getGCMPreferences(ctxt);
	    id = prefs.getString(GCM_PROPERTY_REG_ID, "");
	    if(id.isEmpty())
	    {
			JniApp.log("EPNS: Registration not found.");
	        return "";
	    }
	    
	    // A registration ID stored under a different app version is not used.
	    storedAppVersion = prefs.getInt(GCM_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	    if(storedAppVersion != getAppVersion(ctxt))
	    {
	    	JniApp.log("EPNS: App version changed.");
	        return "";
	    }
	    
		JniApp.log("EPNS: registration id: " + id);
    	return id;
	}

	/**
	 * Only ConnectionResult.SUCCESS counts as available; a missing, outdated or disabled Play
	 * Services install gives false without showing any prompt to the user.
	 */
	private boolean	checkPlayServices()
	{
	   int	resultCode;
	   
	   resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	   return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Written on the UI thread by registerForGcm and on the AsyncTask worker thread by
	 * registerForGcmInBackground; the worker creates the instance itself when it is still null.
	 */
	protected	GoogleCloudMessaging	gcmInstance;
	protected	String					gcmRegistrationId;
	
	/**
	 * Stores the ID and the current version code together so the pair is written as one unit;
	 * commit() writes synchronously, which is acceptable here because this runs on the background
	 * thread.
	 */
	private void	storeRegistrationId(Context ctxt, String regId)
    {
        final SharedPreferences	prefs;
        int                     appVersion;

        prefs = getGCMPreferences(ctxt);
        appVersion = getAppVersion(ctxt);
        JniApp.log("EPNS: Saving regId on app version " + appVersion);

        SharedPreferences.Editor	editor = prefs.edit();
        editor.putString(GCM_PROPERTY_REG_ID, regId);
        editor.putInt(GCM_PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

	/**
	 * register() blocks on network I/O, so it runs inside an AsyncTask rather than on the UI
	 * thread. On IOException nothing is stored and the native side is not notified, so the next
	 * onResume tries again.
	 */
	private	void	registerForGcmInBackground(final Context ctxt)
    {
		JniApp.log("EPNS: registerForGcmInBackground");
        new AsyncTask()
        {
            @Override           
            protected String	doInBackground(Object ... params)
            {
                String	msg;
                
                msg = "";
                try
                {
                	if(gcmInstance == null)
                		gcmInstance = GoogleCloudMessaging.getInstance(ctxt);
                    gcmRegistrationId = gcmInstance.register(JniApp.gcmSenderId());
                    JniApp.log("EPNS: obtained gcmRegistrationId: " + gcmRegistrationId);
                    // The native side receives the new ID before it is persisted; if storing
                    // throws afterwards, the next launch registers again.
                    JniApp.onGcmIdRcvd(gcmRegistrationId);
                    storeRegistrationId(ctxt, gcmRegistrationId);
                    msg = gcmRegistrationId;
                }
                catch(IOException ex)
                {
                    msg = "Error :" + ex.getMessage();
        			JniApp.log("EPNS: Error registering for EPNS: " + msg);
                }
                return msg;
            }       
        }.execute(null, null, null);
 	}
	
    /**
     * Runs on every onResume with the application context. An empty sender ID skips everything; a
     * cached ID for the current version is handed to the native side at once, and otherwise
     * registration starts in the background.
     */
    private void	registerForGcm(Context ctxt)
    {
    	JniApp.log("EPNS: registerForGcm");
		if(JniApp.gcmSenderId().length() == 0)
			JniApp.log("EPNS: registerForGcm - No sender ID defined.");
		else
		{
	        // Check Google Play Services availability
	        if(checkPlayServices())
	        {
	            gcmInstance = GoogleCloudMessaging.getInstance(this);
	            gcmRegistrationId = getRegistrationId(ctxt);
	            
	            if(gcmRegistrationId.isEmpty())
	            {
	    			JniApp.log("EPNS: registerForGcm - No ID stored");
                    registerForGcmInBackground(ctxt);
	            }
	            else
	            {
	    			JniApp.log("EPNS: registerForGcm - Found ID in cache");
                    JniApp.onGcmIdRcvd(gcmRegistrationId);
                }
	        }
	        else
	    		JniApp.log("EPNS: No valid Google Play Services APK found.");
			
			JniApp.log("EPNS: registerForGcm Done");
		}
    }

	/**
	 * Root layout rebuilt by createView on every resume; a non-null value at that point tells
	 * createView that an earlier view existed and the edit text must restore its state.
	 */
	protected LinearLayout viewGroup;
	/**
	 * Passed unchanged to PushNotificationReceiver whenever local notifications are scheduled or
	 * cancelled.
	 */
	protected static	Class<?>	PushHandler = null;
	protected static	Class<?>	GcmIntentServiceClass = null;
	protected LinearLayout textGroup;
	protected GameEditText editText;
	protected Button textGroupButton;
	protected GameView view;
	/**
	 * Static, so songs outlive a recreated activity instance; keys are the decimal string of the
	 * native instance id, for example 7 maps to "7".
	 */
	protected static HashMap<String, Song> songMap = new HashMap<String, Song>();
	protected LockableScrollView editTextScrollView;
	/**
	 * Cached result of isAmazonInstall; only a true result sticks, so a false result is worked out
	 * again on the next call.
	 */
	protected static boolean		_isAmazonInstall = false;
	/**
	 * Guards pauseApp and resumeApp so the native sleep and resume callbacks each fire once per
	 * transition, even when onPause or onResume repeat.
	 */
	protected static boolean	_appPaused = false;
	/**
	 * Non-null while a receiver waits for the user to unlock the screen; testKeyguardResumeApp
	 * checks it so a second receiver is never registered.
	 */
	protected static BroadcastReceiver wakeupReceiver = null;
	/**
	 * IDs of share intents still waiting for a result; onActivityResult matches each one by the
	 * masked hash of the ID that shareToSocialNetwork used as the request code.
	 */
	protected static		List<String>					pendingSocialNetworkPosts = new ArrayList<String>();
	
	// In-App Purchasing
	static final int		IAB_V3_RC_REQUEST = 35834;
	protected IabHelper iabHelper = null;
	public enum IAPType
	{
	    NONE,
	    GOOGLE_PLAY,
	    AMAZON
	}
	/**
	 * Stays NONE until one store initializer finishes without throwing; initInAppPurchases returns
	 * its ordinal, so NONE is 0, GOOGLE_PLAY is 1 and AMAZON is 2 on the native side.
	 */
	protected IAPType iapType = IAPType.NONE;
	protected PopupAd appSponsorAd = null;
	
	/**
	 * Runs once IAB setup has succeeded. A failed query leaves purchases disabled; on success,
	 * owned subscriptions are left alone, every matching in-app item is consumed (consumeAsync is
	 * called even with an empty list) and purchases are enabled for the native side.
	 */
	IabHelper.QueryInventoryFinishedListener onReceivedIabv3Inventory = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			JniApp.log("Query inventory finished.");
			if(result.isFailure())
			{
				JniApp.warn("Failed to query inventory: " + result);
			}
			else
			{
				JniApp.log("Query inventory was successful.");
				// Consume every verified in-app purchase still owned
				List<Purchase> allPurchases = inventory.getAllPurchases();
				List<Purchase> inAppPurchases = new ArrayList<Purchase>();
				for(Purchase purchase : allPurchases)
				{
					if(purchase.isInAppPurchase() && verifyDeveloperPayloadGooglePlayIabv3(purchase))
						inAppPurchases.add(purchase);
				}
				iabHelper.consumeAsync(inAppPurchases, iabV3ConsumeFinishedListener);
				JniApp.enableInAppPurchases(true);
			}
		}
	};
	
	/**
	 * On success the native side is not told yet: the in-app item is consumed first and
	 * iabV3ConsumeFinishedListener reports it. Failures report result code 1 for a user cancel and
	 * 4 for anything else.
	 */
	IabHelper.OnIabPurchaseFinishedListener iabV3PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			JniApp.log("Purchase finished: " + result + ", purchase: " + purchase);
			if(result.isSuccess() && verifyDeveloperPayloadGooglePlayIabv3(purchase))
			{
				JniApp.log("IAB v3 Purchase successful.");
				if(purchase.isInAppPurchase())
				{
					List<Purchase> inAppPurchases = new ArrayList<Purchase>();
					inAppPurchases.add(purchase);
					iabHelper.consumeAsync(inAppPurchases, iabV3ConsumeFinishedListener);
				}
			}
			else
			{
				JniApp.warn("Error purchasing (" + purchase.getSku() + "): " + result);
				if(result.isCanceled())
					JniApp.reportPurchaseResult(purchase.getSku(), 1);
				else
					JniApp.reportPurchaseResult(purchase.getSku(), 4);
			}
		}
	};
	
	/**
	 * Each consumed purchase is written to the cache before the native side hears of it, so
	 * restoreIaps can replay it until notifyPurchaseComplete clears the cache. The cache has one
	 * slot, so when several purchases are consumed together only the last success remains stored.
	 */
	IabHelper.OnConsumeMultiFinishedListener iabV3ConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			// Results come in the same order as the purchases
			Iterator<Purchase> purchaseIt = purchases.iterator();
			for(IabResult result : results)
			{
				Purchase purchase = purchaseIt.next();
				String productId = purchase.getSku();
				if(result.isSuccess())
				{
					cacheGpPurchaseData(purchase.getOriginalJson(), purchase.getSignature());
					JniApp.googlePlayInAppPurchaseComplete(purchase.getOriginalJson(), purchase.getSignature());
					continue;
				}
				JniApp.reportPurchaseResult(productId, 4);
			}
		}
	};
	
	// Mixpanel
	protected boolean mixpanelEnabled = false;
	protected MixpanelAPI mixpanel = null;
	/**
	 * Parameters gathered by mixpanelEventPushParam for the next mixpanelEvent, which sends them
	 * once and then drops them.
	 */
	protected JSONObject mixpanelEventParams = null;

	// Tapjoy
	protected boolean	tapjoyEnabled = false;

	// Flurry
	protected Map<String, String> flurryEventParams = null;
	/**
	 * Ad type names used by the native side; adTypeToAdSpace and adSpaceToAdType map them to and
	 * from the Flurry ad space names supplied by JniApp.
	 */
	protected String FLURRYADTYPE_INTERSTITIAL = "interstitial";
	protected String FLURRYADTYPE_NORMAL = "normal";
	
	protected int keyboardHeight = 1;
	protected int initScreenHeight = 0;
	
	// GPS - handlingGPSLoginIssue keeps onPause from pausing the app while a login resolution is shown
	protected boolean		handlingGPSLoginIssue = false;
	/**
	 * Set once googleplusLogin has started a connection; onConnectionSuspended reconnects only
	 * while it is true, and logoutFromGooglePlayServices clears it.
	 */
	protected boolean		ableToLoginGPS = false;
	/**
	 * Request code for the sign-in resolution UI started in onConnectionFailed; onActivityResult
	 * handles it before any other branch.
	 */
	static final int		GPS_RESQUEST_CODE = 24555;
	/**
	 * Request code for the achievements screen; onActivityResult checks it to spot a sign-out made
	 * from inside that screen.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 17730967;
	
	// Facebook
	public enum		FacebookAction
	{
		NONE,
		LOGIN,
		PUBLISH
	}
	/**
	 * Set to LOGIN by facebookLoginAsync and reset to NONE when login succeeds or an existing
	 * token is reused.
	 */
	public static FacebookAction				fbAction = FacebookAction.NONE;
	/**
	 * Read permissions for the next login; facebookLoginAsync sets them before posting the login
	 * to the UI thread, which reads them there.
	 */
	public static	List<String>				fbReadPerms = null;
	/**
	 * Created in initFacebook; onActivityResult passes results to it, and it dispatches them to
	 * the login, request and invite callbacks registered on it.
	 */
	private CallbackManager						fbCallbackMgr;
	
    /**
     * Success reports the current token to the native side; cancel and error report failure and
     * then call facebookLogout, which drops any token left over from the attempt.
     */
    private FacebookCallback<LoginResult>		fbCallbackLogin = new FacebookCallback<LoginResult>()
    {
    	@Override
    	public void	onSuccess(LoginResult result)
    	{
			JniApp.log("FacebookCallback<LoginResult>: login success");
			fbAction = FacebookAction.NONE;
			
	    	JniApp.onFacebookLoginComplete(true, "", AccessToken.getCurrentAccessToken().getToken());
    	}
    	
		@Override
		public void	onCancel()
		{
			JniApp.log("FacebookCallback<LoginResult>: login cancel");
	    	JniApp.onFacebookLoginComplete(false, "", "");
	    	facebookLogout();
		}

		@Override
		public void	onError(FacebookException exception)
		{
			JniApp.log("FacebookCallback<LoginResult>: login error");
			String	exStr = "";
	    	if(exception != null)
	    		exStr = exception.toString();
	    	JniApp.onFacebookLoginComplete(false, exStr, "");
	    	facebookLogout();
		}
    };
	
    /**
     * The second argument to the native callback marks an error, so a cancel is reported as an
     * empty request ID without an error.
     */
    private FacebookCallback<GameRequestDialog.Result>			fbCallbackRequest = new FacebookCallback<GameRequestDialog.Result>()
    {
    	@Override
    	public void	onSuccess(GameRequestDialog.Result result)
    	{
			JniApp.log("FacebookCallback<GameRequestDialog.Result>: request success");
	    	JniApp.onFacebookRequestDialogComplete(result.getRequestId(), false);
    	}

		@Override
		public void	onCancel()
		{
			JniApp.log("FacebookCallback<GameRequestDialog.Result>: request cancel");
	    	JniApp.onFacebookRequestDialogComplete("", false);
		}

		@Override
		public void	onError(FacebookException error)
		{
			JniApp.log("FacebookCallback<GameRequestDialog.Result>: request error: " + error.toString());
	    	JniApp.onFacebookRequestDialogComplete("", true);
		}
	};
	
    /**
     * Status codes sent to the native side: 0 for success, 1 for cancel and 2 for error; only the
     * error case carries a message.
     */
    private FacebookCallback<AppInviteDialog.Result>			fbCallbackInvite = new FacebookCallback<AppInviteDialog.Result>()
    {
    	@Override
    	public void	onSuccess(AppInviteDialog.Result result)
    	{
			JniApp.log("FacebookCallback<AppInviteDialog.Result>: invite success");
	    	JniApp.onFacebookInviteDialogComplete("", 0);
    	}

		@Override
		public void	onCancel()
		{
			JniApp.log("FacebookCallback<AppInviteDialog.Result>: invite cancel");
	    	JniApp.onFacebookInviteDialogComplete("", 1);
		}

		@Override
		public void	onError(FacebookException error)
		{
			JniApp.log("FacebookCallback<AppInviteDialog.Result>: invite error: " + error.toString());
	    	JniApp.onFacebookInviteDialogComplete(error.toString(), 2);
		}
	};
	
	// ChartBoost
	 private static final String TAG = "Chartboost";
	 /**
	  * Every should-callback returns true, so Chartboost is never stopped from requesting or
	  * showing content; the rest only log, and nothing is forwarded to the native side.
	  */
	 private ChartboostDelegate cb_delegate = new ChartboostDelegate() 
	 {
			@Override
			public boolean shouldRequestInterstitial(String location)
			{
				JniApp.log("SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
			    return true;
			}
	
			@Override
			public boolean shouldDisplayInterstitial(String location)
			{
				JniApp.log("SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
			    return true;
			}
	
			@Override
			public void didCacheInterstitial(String location)
			{
				JniApp.log("DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
			}
			
	        @Override
	        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	        {
	        	JniApp.log("DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
	        }
	
	        @Override
	        public void didDismissInterstitial(String location)
	        {
	        	JniApp.log("DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didCloseInterstitial(String location)
	        {
	        	JniApp.log("DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didClickInterstitial(String location)
	        {
	        	JniApp.log("DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didDisplayInterstitial(String location)
	        {
	        	JniApp.log("DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public boolean shouldRequestMoreApps(String location)
	        {
	        	JniApp.log("SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
	            return true;
	        }
	
	        @Override
	        public boolean shouldDisplayMoreApps(String location)
	        {
	        	JniApp.log("SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
	            return true;
	        }
	
	        @Override
	        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
	        {
	        	JniApp.log("DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
	        }
	
	        @Override
	        public void didCacheMoreApps(String location)
	        {
	        	JniApp.log("DID CACHE MORE APPS: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didDismissMoreApps(String location)
	        {
	        	JniApp.log("DID DISMISS MORE APPS " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didCloseMoreApps(String location)
	        {
	        	JniApp.log("DID CLOSE MORE APPS: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didClickMoreApps(String location)
	        {
	        	JniApp.log("DID CLICK MORE APPS: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didDisplayMoreApps(String location)
	        {
	        	JniApp.log("DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
	        }
	
	        @Override
	        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
	        	JniApp.log("DID FAILED TO RECORD CLICK "+ (uri != null ? uri : "null") + ", error: " + error.name());
	        }
	
	        @Override
	        public boolean shouldDisplayRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
	            return true;
	        }
	
	        @Override
	        public void didCacheRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
	        }
	
	        @Override
	        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	        {
	        	JniApp.log(String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
	        }
	
	        @Override
	        public void didDismissRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
	        }
	
	        @Override
	        public void didCloseRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
	        }
	
	        @Override
	        public void didClickRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
	        }
	
	        @Override
	        public void didCompleteRewardedVideo(String location, int reward) 
	        {
	        	JniApp.log(String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
	        }
	
	        @Override
	        public void didDisplayRewardedVideo(String location)
	        {
	        	JniApp.log(String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
	        }
			
	        @Override
	        public void willDisplayVideo(String location) {
	        	JniApp.log(String.format("WILL DISPLAY VIDEO '%s", location));
	        }
	};
	// END ChartBoost
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The native library is initialized before super.onCreate and handed the activity after
		// it; createView does not run here but in onResume, so the view exists only after the
		// first resume.
		JniApp.log("GameActivity.onCreate()");
    	JniApp.initNativeLib(this);
		super.onCreate(savedInstanceState);
    	JniApp.initActivity(this);
		
    	initInAppPurchases();
    	initMixpanel();
    	initTapjoy();
    	initFlurry();
    	initAppsFlyer();
    	initChartBoost();
    	// AppSponsor starts only for non-Amazon installs, so appSponsorAd stays null on Amazon and
    	// showAppSponsorInterstitial does nothing there.
    	if(!isAmazonInstall())
    	{
    		initAppSponsor();
    	}
    	
    	// Initialize facebook sdk
    	initFacebook(savedInstanceState);
	}

	/**
	 * A fresh GoogleApiClient is built on every start but not connected; the connection is made
	 * only by googleplusLogin.
	 */
	protected void onStart()
	{
		JniApp.log("GameActivity.onStart()");
		initGoogleApiClient();
        super.onStart();
        
        Chartboost.onStart(this);
        String flurryApiKey = JniApp.flurryKey();
    	// The Flurry session starts only with a non-empty key; onStop applies the same check, so
    	// start and end calls stay paired.
    	if(flurryApiKey.length() > 0) {
            FlurryAgent.onStartSession(this, flurryApiKey);
            FlurryAds.initializeAds(this);
    	}
	}
	
	/**
	 * The client is disconnected here and replaced by a new one in the next onStart.
	 */
	protected void onStop()
	{
		JniApp.log("GameActivity.onStop()");
        super.onStop();
        Chartboost.onStop(this);
        String flurryApiKey = JniApp.flurryKey();
    	if(flurryApiKey.length() > 0)
    	{
    		FlurryAgent.onEndSession(this);
    	}
        
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
	
	/**
	 * view.onPause needs the GameView that createView makes in onResume; pausing is skipped while
	 * the Google sign-in resolution screen is in front.
	 */
	protected void	onPause()
	{
		JniApp.log("GameActivity.onPause()");
		super.onPause();
		
		if(!handlingGPSLoginIssue)
		{
			view.onPause();
			pauseApp();
		}
	}

	/**
	 * The whole view hierarchy is rebuilt on each resume. For Amazon the user ID is requested
	 * again, native resume waits for the lock screen to clear, and push registration is checked
	 * each time.
	 */
	protected void	onResume()
	{
		JniApp.log("GameActivity.onResume()");
		super.onResume();
		createView();
		
		if(iapType == IAPType.AMAZON) {
			PurchasingManager.initiateGetUserIdRequest();
		}
		
		testKeyguardResumeApp();
        
        // EPNS
        JniApp.log("EPNS: GameActivity.onResume() registerForGcm");
        Context context = getApplicationContext();
        registerForGcm(context);
	}
	
	/**
	 * Mixpanel is flushed before super.onDestroy so events tracked during the session are sent or
	 * persisted.
	 */
	@Override
	public void onDestroy(){
		JniApp.log("GameActivity.onDestroy()");
	    Chartboost.onDestroy(this);
	    
	    if(mixpanelIsEnabled()) {
	    	// Flush and persist any of the newly tracked mixpanel items
	    	JniApp.log("MIXPANEL: flush()");
	    	mixpanel.flush();
	    }
	    super.onDestroy();
	}

	/*
	Handles the BACK button press on Android. It forwards the BACK button event to ChartBoost, which closes an
	active ChartBoost window if one is open.
	*/
	@Override
	public void onBackPressed() {
		boolean	handled = Chartboost.onBackPressed();
	    // If an interstitial is on screen, close it. Otherwise, continue as normal.
	    if (!handled)
	    {
	        super.onBackPressed();
	    }
	}
	
	/**
	 * BACK is reported to the native side, and the method returns false for every key, BACK
	 * included.
	 */
	@Override
	public boolean	onKeyUp(int keyCode, KeyEvent event)
	{
		boolean	handled = false;
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BACK:
				JniApp.onBackButtonPressed();
				handled = false;
				break;
		}

		return handled;
	}

	/**
	 * The native side is put to sleep first and then every song in the static map is paused; when
	 * the app is already paused, nothing happens.
	 */
	private void	pauseApp()
	{
		if(!_appPaused)
		{
			JniApp.log("GameActivity.pauseApp(), app wasn't paused, pausing now");
			_appPaused = true;
			
			JniApp.onAppSleep();
			Iterator<Map.Entry<String, Song>>	songIt = songMap.entrySet().iterator();
			while(songIt.hasNext())
			{
			     Map.Entry<String, Song>	pairs = songIt.next();
			     pairs.getValue().onPause();
			}
		}
	}
	
	/**
	 * While the lock screen restricts input, resuming waits for ACTION_USER_PRESENT. The receiver
	 * is registered on the application context, so it is not tied to this activity, and it removes
	 * itself after it fires.
	 */
	private	void	testKeyguardResumeApp()
	{
		KeyguardManager  keyguardManager;
		boolean			 isKeyguardOn;
		
		keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		isKeyguardOn = keyguardManager.inKeyguardRestrictedInputMode();
		if(isKeyguardOn)
		{
			if(wakeupReceiver == null)
			{
				JniApp.log("GameActivity.testKeyguardResumeApp(), wakeupReceiver was null, creating a new one");
				wakeupReceiver = new BroadcastReceiver()
				{
			        @Override
			        public void onReceive(Context context, Intent intent)
			        {
			            if(intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			            {
							JniApp.log("wakeupReceiver.onReceive(), resuming app");
		    				resumeApp();
		    				// An unregister failure is only logged; in that case wakeupReceiver
		    				// stays non-null, so no new receiver is registered on later resumes.
		    				try
		    				{
		    					context.unregisterReceiver(this);
		    					wakeupReceiver = null;
		    				}
		    				catch(Exception ex)
		    				{
		    					JniApp.log("Wake-up error unregistering receiver: " + ex.toString());
		    				}
			            }
			        }
			     };
				JniApp.log("GameActivity.testKeyguardResumeApp(), keyguard active, registering receiver");
		         getApplication().registerReceiver(wakeupReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
			}
		}
		else
		{
			JniApp.log("GameActivity.testKeyguardResumeApp(), resuming app");
			resumeApp();
		}
	}
	
	/**
	 * Runs in the reverse order of pauseApp: songs resume first, then the native side; a call
	 * while the app is not paused only logs.
	 */
	private	void	resumeApp()
	{
		if(_appPaused)
		{
			JniApp.log("GameActivity.resumeApp(), app was paused, resuming");
			_appPaused = false;
			
			Iterator<Map.Entry<String, Song>>	songIt = songMap.entrySet().iterator();
			while(songIt.hasNext())
			{
			     Map.Entry<String, Song>	pairs = songIt.next();
			     pairs.getValue().onResume();
			}
			JniApp.onAppResume();
		}
		else
			JniApp.log("GameActivity.resumeApp(), app was not paused, did not try to resume");
	}

	/**
	 * Chooses Amazon or Google Play credentials by install source; Chartboost starts only when
	 * neither value is null, which still lets empty strings through.
	 */
	private void initChartBoost()
    {
    	String appId;
    	String appSig;
    	
    	if(isAmazonInstall())
    	{
    		JniApp.log("Initing ChartBoost for Amazon");
    		appId = JniApp.chartBoostAppIdAmazon();
    		appSig = JniApp.chartBoostAppSigAmazon();
    	}
    	else
    	{
    		JniApp.log("Initing ChartBoost for Google Play");
    		appId = JniApp.chartBoostAppIdGooglePlay();
    		appSig = JniApp.chartBoostAppSigGooglePlay();
    	}
    	
    	if(appId != null && appSig != null)
    	{
    		Chartboost.startWithAppId(this, appId, appSig);
	        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
	        Chartboost.setDelegate(cb_delegate);
        	Chartboost.onCreate(this);
    	}
    }
	
	/**
	 * Creates the popup ad only for a non-null, non-empty zone ID; all of its listener callbacks
	 * are left empty, so no ad events reach the native side.
	 */
	private void initAppSponsor()
    {
    	String zoneId = JniApp.appSponsorZoneId();
    	if(zoneId != null && !zoneId.equals(""))
    	{
    		appSponsorAd = new PopupAd(this, zoneId);
	    	appSponsorAd.setPopupAdListener(new PopupAd.PopupAdListener()
			{
				@Override
				public void willAppear()
				{
				}
				
				@Override
				public void willDisappear()
				{
				}
				
				@Override
				public void didFailToLoad(Exception ex)
				{
				}
				
				@Override
				public void didCloseInterstitial()
				{
				}
				
				@Override
				public void didClickInterstitial()
				{
				}
				
				@Override
				public void didCacheInterstitial()
				{
				}
			});
    	}
    }
	
	/**
	 * Initializes the SDK and registers the login callback on a new callback manager each time the
	 * activity is created; the saved state bundle is not read.
	 */
	private void	initFacebook(Bundle savedInstanceState)
    {
		JniApp.log("GameActivity.initFacebook");
		FacebookSdk.sdkInitialize(getApplicationContext());
		fbCallbackMgr = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(fbCallbackMgr, fbCallbackLogin);
    }
	
	/**
	 * Builds a client with Plus and Games scopes and the default account; when the checks fail,
	 * mGoogleApiClient keeps whatever value it had before, which is null on the first start.
	 */
	private	void	initGoogleApiClient()
	{
		JniApp.log("Initing GoogleApiClient");
		boolean gpsEnabled = checkPlayServices();
		gpsEnabled = gpsEnabled && getPrimaryGoogleAccount() != "";
		if(gpsEnabled)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(Plus.API)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.addApi(Games.API)
						.addScope(Games.SCOPE_GAMES)
						.useDefaultAccount()
						.build();
		}
	}
	
	/**
	 * Takes the attributes of the first EditText tag in the "edit30" layout, found by name at run
	 * time, and builds a full-screen GameView with a hidden text-entry row on top of it: an edit
	 * text inside a scroll view that cannot scroll yet, plus a Done button.
	 */
	private void	createView()
    {
    	boolean		restore;
    	XmlResourceParser	parser;
    	int			eventType;
    	int			res;
    	
    	restore = viewGroup != null;
    	
        // Load the edit30 layout xml file.
        res = this.getResources().getIdentifier("edit30", "layout", this.getPackageName());
  	    parser = this.getResources().getXml(res);
  	  
  	    // Extract the EditText attributes.
  	    AttributeSet atts = null;
  	    eventType = 0;
		// Walks the XML events until an EditText start tag or the end of the document; a parse
		// exception is printed and the loop goes on, and when no EditText is found the attributes
		// stay null.
		do {
			try {
				eventType = parser.next();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if((eventType == XmlPullParser.START_TAG) && parser.getName().equals("EditText")) {
				atts = Xml.asAttributeSet(parser);
				break;
			}
		} while (eventType != XmlPullParser.END_DOCUMENT);
    	
    	viewGroup = new LinearLayout(this);
    	view = new GameView(this);
    	viewGroup.addView(view, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    	// setContentView replaces any earlier hierarchy; addContentView below then stacks the text
    	// row above the game view in the same window.
    	setContentView(viewGroup);
    	textGroup = new LinearLayout(this);
    	textGroup.setBackgroundColor(Color.WHITE);
    	textGroup.setOrientation(LinearLayout.HORIZONTAL);
        editTextScrollView = new LockableScrollView(this);
        editTextScrollView.setScrollingEnabled(false);
        editTextScrollView.setFillViewport(true);
    	editText = new GameEditText(this, atts);
    	parser.close();
    	editText.setGravity(Gravity.TOP);
    	
	    editTextScrollView.addView(editText, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textGroup.addView(editTextScrollView, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1f));
        textGroupButton = new Button(this);
        textGroupButton.setText("Done");
        // The Done button ends input through the edit text's callDone, the same path as the
        // keyboard's own action key.
        textGroupButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				editText.callDone();
			}
        });
        // The button is 250 pixels wide and centred vertically, while the edit text takes all
        // remaining width through its layout weight of 1.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(250, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        textGroupButton.setLayoutParams(lp);
        textGroup.addView(textGroupButton);
        addContentView(textGroup, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        textGroup.setVisibility(LinearLayout.INVISIBLE);
        
        // Only a rebuilt view calls onRestore, so the first creation after launch never does.
        if(restore)
            editText.onRestore();
    }
	
	/**
	 * Captures the current view before posting, so a view replaced by a later createView call can
	 * still be the one that changes.
	 */
	public void	keepScreenAwake(boolean keepAwake)
	{
		if(view != null)
		{
			final GameView	tv = view;
			runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	tv.setKeepScreenOn(keepAwake);
			    }
			});
		}
	}
	
	/**
	 * Compares lowercased build fields: manufacturer "Amazon" with model "Kindle Fire" matches,
	 * and so does any model starting with "KF", such as "KFXX".
	 */
	public boolean	isKindle()
	{
		String	manufacturer;
		String	device;
		
		manufacturer = Build.MANUFACTURER.toLowerCase();
		device = Build.MODEL.toLowerCase();
		
		return manufacturer.equals("amazon") && (device.equals("kindle fire") || device.startsWith("kf"));
	}
	
	/**
	 * Matches only the exact model "kindle fire", a subset of what isKindle accepts.
	 */
	public boolean	isFirstGenKindle()
	{
		String	manufacturer;
		String	device;
		
		manufacturer = Build.MANUFACTURER.toLowerCase();
		device = Build.MODEL.toLowerCase();
		
		return manufacturer.equals("amazon") && device.equals("kindle fire");
	}
	
	/**
	 * Any Kindle counts as an Amazon install. Otherwise the installer package name must contain
	 * ".amazon.", and a null installer, as for a sideloaded build, counts as not Amazon.
	 */
	public boolean	isAmazonInstall()
	{
		if(!GameActivity._isAmazonInstall)
		{
			String		installationSource;
			
			if(isKindle())
			{
				JniApp.log("Detected Kindle device, forcing app store source to Amazon...");
				GameActivity._isAmazonInstall = true;
			}
			else
			{
				PackageManager pm = getPackageManager();
				installationSource = pm.getInstallerPackageName(getPackageName());
				if(installationSource != null && installationSource.contains(".amazon."))
				{
					JniApp.log("App was installed by Amazon App Store...");
					GameActivity._isAmazonInstall = true;
				}
			}
	    }
		return GameActivity._isAmazonInstall;
	}
	
	/**
	 * Returns the name of the first "com.google" account, or the empty string when there is none
	 * and always on Amazon installs.
	 */
	public String	getPrimaryGoogleAccount()
	{
		AccountManager	accountManager;
		Account[]		accList;
		String			primaryEmail = "";
		
		if(isAmazonInstall())
			primaryEmail = "";
		else
		{
			JniApp.log("!!!!!!!!!!!!!!!!!         getPrimaryGoogleAccount()         !!!!!!!!!!!!!!!!!");
			accountManager = (AccountManager)getSystemService(Context.ACCOUNT_SERVICE);
		    accList = accountManager.getAccountsByType("com.google");
		    
		    if(0 < accList.length)
		    {
		    	Account	acc = accList[0];
		    	JniApp.log("type=" + acc.type + ", name=" + acc.name);
		    	primaryEmail = acc.name;
		    }
	    }
	    
	    return primaryEmail;
	}

	/**
	 * Joins every Google account name with commas and no spaces, so two accounts give
	 * "first,second"; the result is empty on Amazon installs or when there are no accounts.
	 */
	public String	getAllPotentialGoogleAccounts()
	{
		AccountManager	accountManager;
		Account[]		acctList;
		String			accountsStr = "";
		int				ithAccount = 0;
		
		if(isAmazonInstall())
			accountsStr = "";
		else
		{
			JniApp.log("!!!!!!!!!!!!!!!!!         getAllPotentialGoogleAccounts()         !!!!!!!!!!!!!!!!!");
			accountManager = (AccountManager)getSystemService(Context.ACCOUNT_SERVICE);
		    acctList = accountManager.getAccountsByType("com.google");
		    
		    for(Account acc: acctList)
		    {
		    	JniApp.log("type=" + acc.type + ", name=" + acc.name);
		    	if(ithAccount > 0)
		    		accountsStr += ",";
		    	accountsStr += acc.name;
		    	++ithAccount;
		    }
	    }
	    
	    return accountsStr;
	}

	/**
	 * UUID.randomUUID gives a random version 4 UUID in the usual 36-character hyphenated form.
	 */
	public String	generateGuid()
	{
		UUID	uuid;
		
		uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6, and
	 * the empty string when none exists or enumeration throws.
	 */
	public String	getLocalIpAddress()
	{
	    String	ip;
	    
	    ip = "";
	    try
	    {
	        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	        for(; en.hasMoreElements();)
	        {
	        	NetworkInterface	intf = en.nextElement();
	            for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	            {
	            	InetAddress	inetAddress = enumIpAddr.nextElement();
	                if(inetAddress.isLoopbackAddress())
	                    continue;
	                
	                return inetAddress.getHostAddress().toString();
	            }
	        }
	    }
	    catch(SocketException ex)
	    {
	        JniApp.warn(ex.toString());
	    }
	    
	    return ip;
	}
	
	/**
	 * Every error, including a missing system service or permission, is caught as a Throwable and
	 * logged, and the empty string is returned.
	 */
	public String	deviceMacAddress()
	{
	    String	macAddress;
	    
	    macAddress = "";
	    try
	    {
	    	WifiManager wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
	    	WifiInfo wifiInf = wifiMan.getConnectionInfo();
	    	macAddress = wifiInf.getMacAddress();
	    }
	    catch(Throwable ex)
	    {
	        JniApp.warn(ex.toString());
	    }
	    
	    return macAddress;
	}
	
	/*
	 * Returns the Android device ID, or an empty string if it can't be read.
	 */
	public String	deviceAndroidId()
	{
	    String	androidId;
	    
	    androidId = "";
	    try
	    {
	        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    }
	    catch(Throwable ex)
	    {
	        JniApp.warn(ex.toString());
	    }
	    
	    return androidId;
	}
	
	/**
	 * A song already playing under this instance id is destroyed first; an empty path stops it and
	 * adds nothing, so playNewSong(id, "", ...) works as a stop.
	 */
	public void	playNewSong(int instanceId, String filePath, float volume, boolean loop, boolean cache)
	{
		String key = Integer.toString(instanceId);
		Song song = songMap.get(key);
		if(song != null)
		{
			JniApp.warn("playing a new song before the old one was destroyed");
			stopSong(instanceId);
		}
		
		if(filePath.length() > 0)
		{
			song = new Song(this);
			song.playNew(filePath, volume, loop, cache);
			// The key rebuilt here is the same decimal string as key, so lookups in the other song
			// methods find this entry.
			songMap.put(Integer.toString(instanceId), song);
		}
	}
	
	/**
	 * An unknown instance id is ignored without any warning.
	 */
	public void	setSongVolume(int instanceId, float volume)
	{
		Song song = songMap.get(Integer.toString(instanceId));
		if(song != null)
		{
			song.setVolume(volume);
		}
	}
	
	/**
	 * An unknown id counts as not playing rather than as an error.
	 */
	public boolean	isSongPlaying(int instanceId)
	{
		Song	song;
		
		song = songMap.get(Integer.toString(instanceId));
		return song != null ? song.isPlaying() : false;
	}
	
	/**
	 * The song is destroyed before its entry is removed, so no live Song stays unreachable in the
	 * map.
	 */
	public void	stopSong(int instanceId)
	{
		String key = Integer.toString(instanceId);
		Song song = songMap.get(key);
		if(song != null)
		{
			song.destroy();
			songMap.remove(key);
		}
	}
	
	/**
	 * Cancels notification ids 0 to maxCount - 1; a zero or negative count cancels nothing.
	 */
	public void	cancelAllLocalNotifications(int maxCount)
	{
		for(int i = 0; i < maxCount; ++i)
		{
			PushNotificationReceiver.cancelLocalNotification(this, PushHandler, i);
		}
	}
	
	/**
	 * The notification title comes from the subclass's getAppTitle.
	 */
	public void	scheduleLocalNotification(int delaySeconds, String alertText, int notificationId, int repeat)
	{
		PushNotificationReceiver.scheduleLocalNotification(this, PushHandler, delaySeconds, alertText, getAppTitle(), notificationId, repeat);
	}
	
	abstract public String	getAppTitle();
	
	/**
	 * Brings the home screen forward and finishes this activity; the process is not ended here.
	 */
	public void	quitApplication()
	{
		Intent		home;
	
	    home = new Intent(Intent.ACTION_MAIN);
	    home.addCategory(Intent.CATEGORY_HOME);
	    home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(home);
	    finish();
	}
	
	/**
	 * An empty URL is ignored; for any other URL startActivity throws ActivityNotFoundException
	 * when no app can view it, and nothing here catches that.
	 */
	public void	launchUrl(String url)
	{
	    if(url.length() > 0)
	    {
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	startActivity(i);
	    }
	}
	
	/**
	 * The MIME type "message/rfc822" narrows the chooser to email apps; when no such app exists,
	 * the exception is swallowed and nothing happens.
	 */
	public void	launchUserFeedbackForm(String emailAddress, String subject, String message)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, message);

		try
		{
		    startActivity(i);
		}
		catch(ActivityNotFoundException ex)
		{
		}
	}
	
	// Cached pending purchase data; restoreIaps() hands it to the native side.
	public class CachedGpPurchaseData
	{
		String	iapJson;
		String	iapSig;
	}
	
	/**
	 * Amazon counterpart of the cached purchase; restoreIaps and issueIap treat it as present only
	 * through the emptiness of all three fields.
	 */
	public class CachedAmzPurchaseData
	{
		String	sku;
		String	purchaseToken;
		String	userId;
	}
	
	/**
	 * Does nothing once a store is set; when an initializer threw, iapType is still NONE, so the
	 * next call tries again.
	 */
	public int initInAppPurchases()
	{
		if(iapType == IAPType.NONE)
		{
			if(isAmazonInstall())
				initAmazonIap();
			else
				initGooglePlayIap();
		}
		
		return iapType.ordinal();
	}
	
	/**
	 * iapType becomes GOOGLE_PLAY as soon as startSetup is called, before its result arrives, so
	 * an asynchronous setup failure leaves the type set while purchases are never enabled.
	 */
	public void	initGooglePlayIap()
	{
		String base64EncodedPublicKey = null;
		try
		{
			iabHelper = new IabHelper(this, base64EncodedPublicKey);
			
			// Debug logging is on unless JniApp.TACO_SHIP is true.
			if(!JniApp.TACO_SHIP)
				iabHelper.enableDebugLogging(true);
				
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
					public void onIabSetupFinished(IabResult result)
					{
						if(result.isSuccess())
						{
							// In-App Products are supported
							JniApp.log("IAB v3 setup successful, querying inventory...");
							iabHelper.queryInventoryAsync(onReceivedIabv3Inventory);
						}
						else
						{
							JniApp.warn("IAB v3 setup failure: " + result);
						}
					}
				}
			);
			iapType = IAPType.GOOGLE_PLAY;
			JniApp.log("Initialized Google Play IAP v3");
		}
		catch(Throwable ex)
		{
			JniApp.warn("Exception in initGooglePlayIap: " + ex);
		}
	}
	
	String		generateDeveloperPayloadGooglePlayIabv3()
	{
		return "";
	}
	
	boolean		verifyDeveloperPayloadGooglePlayIabv3(Purchase purch)
	{
		return true;
	}
	
	/**
	 * One slot in the "cachedIap" file: every call overwrites the previous purchase, and commit()
	 * writes synchronously; passing two empty strings is how the slot is cleared.
	 */
	public void	cacheGpPurchaseData(String ogJson, String signature)
	{
		SharedPreferences	settings = getSharedPreferences("cachedIap", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("iapJson", ogJson);
		editor.putString("iapSig", signature);
		editor.commit();
	}
	
	/**
	 * Same single-slot cache as the Google Play data, under separate keys in the same file, so the
	 * two stores do not overwrite each other.
	 */
	public void	cacheAmzPurchaseData(String sku, String purchaseToken, String userId)
	{
		SharedPreferences	settings = getSharedPreferences("cachedIap", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("iapSku", sku);
		editor.putString("iapPurchaseToken", purchaseToken);
		editor.putString("iapUserId", userId);
		editor.commit();
	}
	
	/**
	 * Picks the store by install source rather than by iapType and writes empty strings instead of
	 * removing keys, which the getters and issueIap treat as "nothing cached".
	 */
	public void	clearCachedPurchaseData()
	{
		if(isAmazonInstall())
		{
			cacheAmzPurchaseData("", "", "");
		}
		else
		{
			cacheGpPurchaseData("", "");
		}
	}
	
	/**
	 * Missing keys read as empty strings, so a fresh install behaves like a cleared cache.
	 */
	public CachedGpPurchaseData getCachedGpPurchaseData()
	{
		SharedPreferences	settings = getSharedPreferences("cachedIap", Context.MODE_PRIVATE);
		CachedGpPurchaseData cpd = new CachedGpPurchaseData();
		cpd.iapJson = settings.getString("iapJson", "");
		cpd.iapSig = settings.getString("iapSig", "");
		return cpd;
	}
	
	public CachedAmzPurchaseData getCachedAmzPurchaseData()
	{
		SharedPreferences	settings = getSharedPreferences("cachedIap", Context.MODE_PRIVATE);
		CachedAmzPurchaseData cpd = new CachedAmzPurchaseData();
		cpd.sku = settings.getString("iapSku", "");
		cpd.purchaseToken = settings.getString("iapPurchaseToken", "");
		cpd.userId = settings.getString("iapUserId", "");
		return cpd;
	}
	
	/**
	 * The observer is registered before the user ID request so that the response reaches it;
	 * unlike Google Play, purchases are enabled right away without waiting for an inventory query.
	 */
	public void	initAmazonIap()
	{
		try
		{
			AmazonPurchaseObserver	amazonPurchaseObserver;
			
			amazonPurchaseObserver = new AmazonPurchaseObserver(this);
			PurchasingManager.registerObserver(amazonPurchaseObserver);
			
			PurchasingManager.initiateGetUserIdRequest();
			JniApp.enableInAppPurchases(true);
			iapType = IAPType.AMAZON;
			JniApp.log("Initialized Amazon IAP");
		}
		catch(Throwable ex)
		{
			JniApp.warn("Exception in initAmazonIap: " + ex);
		}
	}

	/**
	 * Clears the flag first, so a later call with an empty token turns Mixpanel off again while
	 * the old API instance stays assigned.
	 */
	public void initMixpanel() {
		JniApp.log("MIXPANEL: initMixpanel");
		mixpanelEnabled = false;
		String mixpanelToken = JniApp.mixpanelGetToken();
		if (mixpanelToken.length() > 0) {
			JniApp.log("MIXPANEL: initMixpanel token: "+mixpanelToken);
			mixpanelEnabled = true;
			mixpanel = MixpanelAPI.getInstance(this, mixpanelToken);
		}
	}

	/**
	 * Both the flag and a non-null instance are needed; each failed check is logged, so the
	 * guarded methods stay quiet apart from the log.
	 */
	private boolean mixpanelIsEnabled() {
		boolean isEnabled = true;
		if (!mixpanelEnabled) {
			isEnabled = false;
			JniApp.log("MIXPANEL: mixpanelIsEnabled: NOT enabled");
		} else if (mixpanel == null) {
			isEnabled = false;
			JniApp.log("MIXPANEL: mixpanelIsEnabled: NOT initialized");
		}
		return isEnabled;
	}

	/**
	 * Sets the same ID for event tracking and for the people profile so both refer to one user.
	 */
	public void mixpanelSetUserId(String userId) {
		JniApp.log("MIXPANEL: mixpanelSetUserId: "+userId);
		if (mixpanelIsEnabled()) {
			mixpanel.identify(userId);
			mixpanel.getPeople().identify(userId);
		}
	}

	public void mixpanelCreateAlias(String alias, String originalUserId) {
		JniApp.log("MIXPANEL: mixpanelCreateAlias: "+alias+", "+originalUserId);
		if (mixpanelIsEnabled()) {
			mixpanel.alias(alias, originalUserId);
		}
	}

	/**
	 * For example, pushing ("level", "3") and then sending "win" tracks "win" with {"level": "3"};
	 * the next event has no parameters unless more are pushed. While Mixpanel is disabled, pushed
	 * parameters are kept.
	 */
	public void mixpanelEvent(String eventName) {
		JniApp.log("MIXPANEL: mixpanelEvent: "+eventName);
		if (mixpanelIsEnabled()) {
			if (mixpanelEventParams != null) {
				mixpanel.track(eventName, mixpanelEventParams);
				mixpanelEventParams = null;
			} else {
				mixpanel.track(eventName);
			}
		}
	}

	/**
	 * The JSON object is created lazily on the first push; a repeated key replaces the earlier
	 * value, and JSON errors are logged and the push is skipped.
	 */
	public void mixpanelEventPushParam(String key, String value) {
		try {
			JniApp.log("MIXPANEL: mixpanelEventPushParam: ["+key+": "+value+"]");
			if (mixpanelEventParams == null) {
				// Create an empty parameter set
				JniApp.log("MIXPANEL: mixpanelEventPushParam INIT PARAMS");
				mixpanelEventParams = new JSONObject();
			}
			mixpanelEventParams.put(key, value);
		} catch (JSONException e) {
			JniApp.log("MIXPANEL: (ERROR) Could not encode mixpanel params as JSON");
		} catch (Exception e) {
			JniApp.log("MIXPANEL: (ERROR) Unknown error");
		}
	}

	/**
	 * Starts Mixpanel's timer for eventName, so the next track of that name carries the elapsed
	 * time.
	 */
	public void mixpanelStartTimedEvent(String eventName) {
		JniApp.log("MIXPANEL: mixpanelStartTimedEvent: "+eventName);
		if (mixpanelIsEnabled()) {
			mixpanel.timeEvent(eventName);
		}
	}

	/**
	 * Amazon builds add a connect flag that switches off the advertising ID check. Tapjoy connects
	 * only when both the app ID and the secret are non-empty, and the return value reports that.
	 */
	public boolean	initTapjoy()
	{
		boolean	result = true;
		String appId;
		String secretKey;

		Hashtable<String,Object> connectFlags = new Hashtable<String,Object>();
		if(isAmazonInstall())
		{
			appId = JniApp.tapjoyAppIdAmazon();
			secretKey = JniApp.tapjoySecretAmazon();
			connectFlags.put("disable_advertising_id_check", "true");
		}
		else
		{
			appId = JniApp.tapjoyAppIdGooglePlay();
			secretKey = JniApp.tapjoySecretGooglePlay();
		}
		if (appId.length() > 0 && secretKey.length() > 0)
		{
			tapjoyEnabled = true;
		    JniApp.log("Tapjoy Version: 10.2.0");
		    TapjoyConnect.requestTapjoyConnect(this, appId, secretKey, connectFlags);
		}
		else
		{
			tapjoyEnabled = false;
			result = false;
		}
		return result;
	}
	
	/**
	 * Only installs the ad listener; the Flurry session itself starts in onStart and only when a
	 * key exists.
	 */
	public boolean	initFlurry()
	{
		FlurryAds.setAdListener(this);
		return true;
	}
	
	/**
	 * The key is passed on even when it is empty.
	 */
	public void initAppsFlyer()
	{
		String devKey = JniApp.appsFlyerDevKey();
		AppsFlyerLib.setAppsFlyerKey(devKey);
	}
	
	public void setFlurryUserId(String userId)
	{
		JniApp.log("setFlurryUserId");
		Map<String, String> userCookies = new HashMap<String, String>();
		userCookies.put("user_id", userId);
		FlurryAds.setUserCookies(userCookies);
	}
	
	/**
	 * Unknown types fall back to the normal ad space; for example, "banner" maps to
	 * flurryAdSpaceNormal().
	 */
	private String adTypeToAdSpace(String adType)
	{
		return adType.equals(FLURRYADTYPE_INTERSTITIAL) ? JniApp.flurryAdSpaceInterstitial() : adType.equals(FLURRYADTYPE_NORMAL) ? JniApp.flurryAdSpaceNormal() : JniApp.flurryAdSpaceNormal();
	}
	
	/**
	 * Inverse of adTypeToAdSpace; unknown spaces map to "normal", and if both configured spaces
	 * have the same name, "normal" wins because it is checked first.
	 */
	private String adSpaceToAdType(String adSpace)
	{
		return adSpace.equals(JniApp.flurryAdSpaceNormal()) ? FLURRYADTYPE_NORMAL : adSpace.equals(JniApp.flurryAdSpaceInterstitial()) ? FLURRYADTYPE_INTERSTITIAL : FLURRYADTYPE_NORMAL;
	}
	
	/**
	 * Always asks about full-screen availability for the mapped space, whatever the type.
	 */
	public boolean	isFlurryAdReady(String adType)
	{
		JniApp.log("isFlurryAdReady - adType:"+adType);
		String adSpaceName = adTypeToAdSpace(adType);
		JniApp.log("isFlurryAdReady - adSpace:"+adSpaceName);
		
		return FlurryAds.isAdAvailable(this, adSpaceName, FlurryAdSize.FULLSCREEN, 1);    
	}
	
	/**
	 * Fetches into viewGroup, so it must be called after createView has run in onResume.
	 */
	public void	queueFlurryAd(String adType)
	{
		JniApp.log("queueFlurryAd - adType:"+adType);
		String adSpaceName = adTypeToAdSpace(adType);
		JniApp.log("queueFlurryAd - adSpace:"+adSpaceName);
		FlurryAds.fetchAd(this, adSpaceName, viewGroup, FlurryAdSize.FULLSCREEN);
	}
	
	public void showFlurryAd(String adType)
	{
		JniApp.log("showFlurryAd - adType:"+adType);
		String adSpaceName = adTypeToAdSpace(adType);
		JniApp.log("showFlurryAd - adSpace:"+adSpaceName);
		FlurryAds.displayAd(this, adSpaceName, viewGroup);
	}

   /**
    * Tells the native side, in its own ad type terms, that a fetched ad is ready.
    */
   @Override
   public void spaceDidReceiveAd(String adSpace)
   {
	   JniApp.log("flurry spaceDidReceiveAd - adSpace:"+adSpace);
	   String adType = adSpaceToAdType(adSpace);
	   JniApp.log("flurry spaceDidReceiveAd - adType:"+adType);
       JniApp.onFlurryAdReady(adType);
   }
   
	/**
	 * Tells the native side that no ad could be fetched for the mapped type.
	 */
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		JniApp.log("flurry spaceDidFailToReceiveAd - adSpace:"+adSpace);
		String adType = adSpaceToAdType(adSpace);
		JniApp.log("flurry spaceDidFailToReceiveAd - adType:"+adType);
		JniApp.onFlurryAdNotAvailable(adType);
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		JniApp.log("flurry shouldDisplayAd: "+adSpace);
	    // You could stop the ad from being shown here if there was a reason for it
	    return true;
	}

	@Override
	public void onRendered(String adSpace) {
	}

	@Override
	public void onRenderFailed(String adSpace) {
		JniApp.log("flurry onRenderFailed: "+adSpace);
	}

	/**
	 * Closing is reported to the native side as completion, with false as the second argument.
	 */
	@Override
	public void onAdClosed(String adSpace) {
		JniApp.log("flurry onAdClosed - adSpace:"+adSpace);
		String adType = adSpaceToAdType(adSpace);
		JniApp.log("flurry onAdClosed - adType:"+adType);
		JniApp.onFlurryAdComplete(adType, false);
	}

	@Override
	public void onApplicationExit(String adSpace) {
		JniApp.log("flurry onApplicationExit: "+adSpace);
	}

	@Override
	public void onAdClicked(String adSpace) {
		JniApp.log("flurry onAdClicked: "+adSpace);
	}

	@Override
	public void onAdOpened(String adSpace) {
		JniApp.log("flurry onAdOpened: "+adSpace);
	}

	@Override
	public void onVideoCompleted(String adSpace) {
		JniApp.log("flurry onVideoCompleted: "+adSpace);
	}	
	
	/**
	 * Skipped when Tapjoy is off, its connect instance does not exist yet, or the ID is null.
	 */
	public void	setTapjoyUserId(String user_id)
	{
		if (tapjoyEnabled && TapjoyConnect.getTapjoyConnectInstance() != null && user_id != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().setUserID(user_id);
		}
	}
	
	/**
	 * A new purchase starts only when the store's cache is empty, that is, when the previous
	 * purchase was confirmed through notifyPurchaseComplete; otherwise the call returns without
	 * telling the native side anything.
	 */
	public void	issueIap(String skuName)
	{	
		switch(iapType)
		{
			case GOOGLE_PLAY:
				try
				{
					CachedGpPurchaseData cpd = getCachedGpPurchaseData();
					if(cpd.iapJson.length() == 0 && cpd.iapSig.length() == 0)
					{
						String	devPayload = generateDeveloperPayloadGooglePlayIabv3();
						iabHelper.launchPurchaseFlow(this, skuName, IAB_V3_RC_REQUEST, iabV3PurchaseFinishedListener, devPayload);
					}
				}
				catch(IllegalStateException ex)
				{
					JniApp.warn("IllegalStateException in iabHelper.launchPurchaseFlow: " + ex);
				}
				break;
			case AMAZON:
				CachedAmzPurchaseData cpd = getCachedAmzPurchaseData();
				if(cpd.sku.length() == 0 && cpd.purchaseToken.length() == 0 && cpd.userId.length() == 0)
				{
					PurchasingManager.initiatePurchaseRequest(skuName);
				}
				break;
			case NONE:
			    // fall through
			default:
				JniApp.warn("issueIap called for invalid iapType");
				break;
		}
	}
	
	/**
	 * Hands a purchase still in the cache back to the native side, needing every field to be
	 * non-empty; the store is chosen by install source.
	 */
	public void	restoreIaps()
	{	
		if(isAmazonInstall())
		{
			CachedAmzPurchaseData cpd = getCachedAmzPurchaseData();
			if(cpd.sku.length() > 0 && cpd.purchaseToken.length() > 0 && cpd.userId.length() > 0)
				JniApp.amazonInAppPurchaseComplete(cpd.sku, cpd.userId, cpd.purchaseToken);
		}
		else
		{
			CachedGpPurchaseData cpd = getCachedGpPurchaseData();
			if(cpd.iapJson.length() > 0 && cpd.iapSig.length() > 0)
				JniApp.googlePlayInAppPurchaseComplete(cpd.iapJson, cpd.iapSig);
		}
	}
	
	/**
	 * Sends the pushed parameters once and then clears them, in the same pattern as mixpanelEvent.
	 */
	public void	flurryEvent(String event)
	{
		if(flurryEventParams != null)
		{
			FlurryAgent.logEvent(event, flurryEventParams);
			flurryEventParams = null;
		}
		else
			FlurryAgent.logEvent(event);
	}

	/**
	 * The map is created on the first push; repeated keys overwrite earlier values.
	 */
	public void	flurryEventPushParam(String key, String value)
	{
		if(flurryEventParams == null)
			flurryEventParams = new HashMap<String, String>();
		flurryEventParams.put(key, value);
	}
	
	/**
	 * Depends on requestTapjoyConnect having made the connect instance once tapjoyEnabled is true.
	 */
	public void	showTapjoyOfferwall()
	{
		if(tapjoyEnabled)
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	/**
	 * purchaseName is not used; clearing the cache is what lets issueIap start the next purchase.
	 */
	public void	notifyPurchaseComplete(String purchaseName)
	{
		clearCachedPurchaseData();
	}
	
	/**
	 * The amount is sent as its decimal string, for example 0.99 becomes "0.99".
	 */
	public void	notifyAppsFlyerOfPurchase(String purchaseName, double amount)
	{
		JniApp.log("notifying AppsFlyer of purchase: " + purchaseName + ", " + amount);
		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "purchase", "" + amount);
	}
	
	/**
	 * informPurchaseOn appears only in the log message; tracking is sent the same way either way.
	 */
	public void	notifyAppsFlyerOfInstall(boolean informPurchaseOn)
	{
		JniApp.log("Initializing AppsFlyer (freshInstall=" + Boolean.valueOf(informPurchaseOn).toString() + ")");
		AppsFlyerLib.sendTracking(getApplicationContext());
	}
	
	/**
	 * The currency is fixed to "USD" and the store-specific tracking call follows the install
	 * source.
	 */
	public void	notifyChartboostOfPurchase(String purchaseName, double amount)
	{
		JniApp.log("notifying chartBoost of purchase: " + purchaseName + ", " + amount);
		if(isAmazonInstall())
		{
			CBAnalytics.trackInAppAmazonStorePurchaseEvent(purchaseName, "IAP", "" + amount, "USD", "", "", "");
		}
		else
		{
			CBAnalytics.trackInAppGooglePlayPurchaseEvent(purchaseName, "IAP", "" + amount, "USD", "", "", "");
		}
	}
	/**
	 * Always shows the interstitial for the location "Default".
	 */
	public void	showChartboostInterstitial()
	{
		JniApp.log("ACTUALLY showing the chartboost interstitial");
		Chartboost.showInterstitial("Default");
	}
	
	public void	showAppSponsorInterstitial()
	{
		if(appSponsorAd != null)
		{
			appSponsorAd.presentAd();
		}
	}
	
	public boolean validateIapNonce(int nonceFromPurchase)
	{
		return true;
	}
	
	/**
	 * Keeps milliseconds as a fraction, for example 12345 ms gives 12.345.
	 */
	public double secondsSinceEpoch()
	{
		return System.currentTimeMillis() / 1000.0;
	}
	
	/**
	 * The namespace is the preferences file name; a missing key reads as the empty string, the
	 * same as a stored empty value.
	 */
	public String readStringFromLocalStorage(String namespace, String key)
	{
    	SharedPreferences settings = getSharedPreferences(namespace, Context.MODE_PRIVATE);
		return settings.getString(key, "");
    }
	
	/**
	 * commit() writes synchronously on the calling thread before returning.
	 */
	public void writeStringToLocalStorage(String namespace, String key, String value)
	{
    	SharedPreferences settings = getSharedPreferences(namespace, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(key, value);
    	editor.commit();
	}

	/**
	 * Returns at once with true when the keyboard is not flagged as showing, and the setup runs
	 * later on the UI thread, which sets keyboardShowing only at its end.
	 */
	public boolean showKeyboard(final String defaultString, final int maxCharacters, final boolean allowNewLines, final boolean enableNumpad, final boolean isSendButton)
	{
		boolean shown = false;
		if(!editText.keyboardShowing)
		{
			shown = true;
			runOnUiThread(new Runnable()
		    {
			    public void run()
			    {
			    	int imeTextOptions = 0;
			    	int inputSubType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
			    	String btnTitle;
			    	editText.showReturnKey = allowNewLines;
			    	if(isSendButton) {
				    	btnTitle = JniApp.locString("mailSend");
			    	} else {
			    		btnTitle = JniApp.locString("buttonDone");
			    	}
			    	// The multi-line mode gives the text row a fixed height of 250 pixels;
			    	// single-line mode wraps the row to the height of its content.
			    	if(allowNewLines){
			    		// Multiline
			    		imeTextOptions = 0x40040001;
			    		inputSubType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			    		editText.setHorizontallyScrolling(false);
			    		editText.setVerticalScrollBarEnabled(true);
			    		editText.setSingleLine(false);
			    		editText.setMaxLines(Integer.MAX_VALUE);
			    		FrameLayout.LayoutParams tgLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 250);
			    		textGroup.setLayoutParams(tgLayoutParams);
			    	}
			    	else{
			    		imeTextOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE;
			    		editText.setMinLines(1);
			    		editText.setSingleLine(true);
			    		editText.setHorizontallyScrolling(true);
			    		editText.setVerticalScrollBarEnabled(false);;
			    		FrameLayout.LayoutParams tgLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			    		textGroup.setLayoutParams(tgLayoutParams);
			    	}
			    	editText.setImeActionLabel(btnTitle, EditorInfo.IME_ACTION_DONE);
			    	textGroupButton.setText(btnTitle);
			    	
			    	// A numeric pad replaces the whole input type, so any multi-line flag set
			    	// above is dropped.
			    	if(enableNumpad)
			    		inputSubType = InputType.TYPE_CLASS_NUMBER;
			    	
			    	// With the game view's surface no longer ordered on top, the text row added
			    	// above it can be seen.
			    	view.setZOrderOnTop(false);
			    	editText.forceLayout();
	    			textGroup.setVisibility(LinearLayout.VISIBLE);
			    	editText.setInputType(inputSubType);
			    	editText.setImeOptions(imeTextOptions);

			    	// A zero or negative maxCharacters removes the length limit.
			    	if (maxCharacters > 0) {
			    		editText.setMaxLength(maxCharacters);
			    	} else {
			    		editText.setMaxLength(Integer.MAX_VALUE);
			    	}
			    	editText.setText(defaultString);
			    	// The cursor is kept within the limit: "hello" with maxCharacters 3 puts it at
			    	// 3.
			    	int endPos = defaultString.length();
			    	if (maxCharacters > 0 && endPos > maxCharacters) {
			    		endPos = maxCharacters;
			    	}
			    	editText.setSelection(endPos);
			    	editText.requestFocus();
			    	InputMethodManager imm = (InputMethodManager)getSystemService(
				      			Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
					
					// Scrolling is enabled only while the keyboard is open; hideKeyboard turns it
					// off again.
					if(editTextScrollView != null)
						editTextScrollView.setScrollingEnabled(true);
					editText.keyboardShowing = true;
			    }
		    });
		}
		return shown;
	}
	
	public boolean hideKeyboard()
	{
		return hideKeyboard(false);
	}
	
	/**
	 * Returns whether the keyboard was flagged as showing; hiding, clearing the text and
	 * dismissing the soft input happen later on the UI thread.
	 */
	public boolean hideKeyboard(final boolean clearText)
	{
		boolean wasVisible = true;
		if(!editText.keyboardShowing)
		{
			wasVisible = false;
		}
		else
		{
			wasVisible = true;
			runOnUiThread(new Runnable()
		    {
			    public void run()
			    {
			    	textGroup.setVisibility(LinearLayout.INVISIBLE);
			    	editText.keyboardShowing = false;
			    	if(clearText)
			    		editText.getText().clear();
			    	editText.clearFocus();
					if(editTextScrollView != null)
						editTextScrollView.setScrollingEnabled(false);
			    	InputMethodManager imm = (InputMethodManager)getSystemService(
			    			Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			    }
		    });
		}
		return wasVisible;
	}
	
	public void clearKeyboardText()
	{
		// Posted to the UI thread because the edit text belongs to the view hierarchy.
		runOnUiThread(new Runnable()
	    {
		    public void run()
		    {
		    	editText.setText("");
		    }
	    });
	}
	
	/**
	 * Uses the older text clipboard service and replaces whatever the clipboard held.
	 */
	public void copyTextToDeviceClipboard(final String text)
	{
		runOnUiThread(new Runnable()
	    {
		    public void run()
		    {
		    	ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		    	clipboard.setText(text);
		    }
	    });
	}
	
	/**
	 * Google sign-in resolution results are handled first and clear handlingGPSLoginIssue; every
	 * other result is offered to the IAB helper, and only a result it does not claim goes on to
	 * Facebook and the pending share posts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		boolean handledGooglePlay = false;
		
		JniApp.log("onActivityResult: " + String.valueOf(requestCode) + ", " + String.valueOf(resultCode));
		if (requestCode == GPS_RESQUEST_CODE) {
			handledGooglePlay = true;
	    	JniApp.log("[Google Play] Handling a Google Play Activity Result");

	    	// OK and RECONNECT_REQUIRED both reconnect; a cancel disconnects and reports the
	    	// services as unavailable, and any other code only reports unavailability.
	    	if (resultCode == RESULT_OK) {
	    		JniApp.log("[Google Play] RESULT_OK! Logging in.");
	    		googleplusLogin();
	    	}
	    	else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
	    		JniApp.log("[Google Play] Resolution was RECONNECT_REQUIRED, so reconnecting.");
	    		googleplusLogin();
	    	}else if (resultCode == RESULT_CANCELED) {
	    		JniApp.log("[Google Play] Resolution was RESULT_CANCELED, so cancelling and giving up.");
	    		mGoogleApiClient.disconnect();
	    		JniApp.setGooglePlayServicesState(false);    		
	    	}
	    	else {
	    		JniApp.log("[Google Play] Giving up... responseCode=" + String.valueOf(resultCode) + " giving up...");
	    		JniApp.setGooglePlayServicesState(false);
	    	}
	    	handlingGPSLoginIssue = false;
	    	super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			handledGooglePlay = false;
			
			// The achievements result still counts as not handled, so it also falls through to the
			// IAB helper and Facebook below.
			if (requestCode == REQUEST_ACHIEVEMENTS) {
				// Happens when the user logs out via the default achievements UI, so sign out here as well.
				if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
					JniApp.log("[GooglePlay] Resolution was RECONNECT_REQUIRED, this only happens when you log out via achievements default UI, so logging out.");
		    		mGoogleApiClient.disconnect();
		    		JniApp.setGooglePlayServicesState(false);
				}
				
			}
		}

		if (!handledGooglePlay && (iabHelper == null || !iabHelper.handleActivityResult(requestCode, resultCode, data)))
		{
			super.onActivityResult(requestCode, resultCode, data);
			
			// Facebook callback
			fbCallbackMgr.onActivityResult(requestCode, resultCode, data);
			
			int	socialNetworkPostIndex = 0;
			for(String socialNetworkPostId : pendingSocialNetworkPosts)
			{
				// Uses the same mask as shareToSocialNetwork: a hash of -5 becomes 2147483643, a
				// non-negative request code.
				if(requestCode == (socialNetworkPostId.hashCode() & Integer.MAX_VALUE))
				{
					JniApp.socialNetworkPostComplete(socialNetworkPostId, resultCode == RESULT_OK ? true : false);
					// Removing by index and then breaking at once keeps the for-each loop from
					// running on after the list changed, which would throw
					// ConcurrentModificationException.
					pendingSocialNetworkPosts.remove(socialNetworkPostIndex);
					break;
				}
				++socialNetworkPostIndex;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * The permission string is split on commas before the UI-thread login reads it; any exception,
	 * such as a null string, is logged instead of being passed to the caller.
	 */
	public void		facebookLoginAsync(final String permissions)
	{
		JniApp.log("GameActivity.facebookLoginAsync");
		
		try
		{
			fbAction = FacebookAction.LOGIN;
			GameActivity.fbReadPerms = splitString(permissions);
			facebookOpenSessionOnUiThread();
		}
		catch(Throwable t)
		{
	  	  	JniApp.warn("Exception in facebookLoginAsync: " + t.toString());
		}
	}

	/**
	 * Open means a token exists and has not expired.
	 */
	public boolean	facebookIsSessionOpen()
	{
    	AccessToken	accesToken;
    	boolean		ret;
    	
    	ret = false;
    	
		accesToken = AccessToken.getCurrentAccessToken();
		if(accesToken != null)
		{
			if(!accesToken.isExpired())
				ret = true;
			else
				ret = false;
		}
		JniApp.log("GameActivity.facebookIsSessionOpen: " + ret);
		return ret;
	}
	
	/**
	 * Unlike facebookIsSessionOpen, an expired token still counts as cached.
	 */
	public boolean	facebookIsSessionCached()
	{
    	AccessToken	accessToken;
    	boolean		ret;
    	
    	ret = false;
		accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
			ret = true;
		JniApp.log("GameActivity.facebookIsSessionCached: " + ret);
		return ret;
	}
	
	/**
	 * With no token, the login UI opens and fbCallbackLogin reports the result. With a token, a
	 * refresh starts asynchronously, but the native side is given the current token at once.
	 */
	private void	facebookOpenSessionOnUiThread()
	{
		JniApp.log("GameActivity.facebookOpenSessionOnUiThread");

		// keep the activity for the login call made on the UI thread
		final GameActivity activity = this;

		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	LoginManager	fbLoginMgr;
		    	AccessToken		accessToken;
		    	
		    	fbLoginMgr = LoginManager.getInstance();
				accessToken = AccessToken.getCurrentAccessToken();
				if(accessToken == null)
				{
					JniApp.log("GameActivity.facebookOpenSessionOnUiThread: log in");
					fbLoginMgr.logInWithReadPermissions(activity, fbReadPerms);
				}
				else
				{
					JniApp.log("GameActivity.facebookOpenSessionOnUiThread: refresh access token");
					AccessToken.refreshCurrentAccessTokenAsync();
					fbAction = FacebookAction.NONE;
	    			JniApp.onFacebookLoginComplete(true, "", AccessToken.getCurrentAccessToken().getToken());
				}
		    }
		});
	}
	
	/**
	 * Returns true only when a token existed to log out; clearing the current token makes the
	 * session checks report false right away.
	 */
	public boolean	facebookLogout()
	{
		JniApp.log("GameActivity.facebookLogout");
		AccessToken		accessToken;
		boolean			result;
		
		result = false;
		accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null)
		{
			result = true;
			LoginManager.getInstance().logOut();
			AccessToken.setCurrentAccessToken(null);
		}
		
		return result;
	}
	
	/**
	 * fbids goes to setTo as one string; the result comes back through fbCallbackRequest after
	 * onActivityResult passes it to the callback manager.
	 */
	public void		facebookDisplayRequestDialog(final String fbids, final String message, final String data, final String title)
	{
		JniApp.log("GameActivity.facebookDisplayRequestDialog");
		final GameActivity activity = this;
		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	GameRequestContent	requestContent;
		    	GameRequestDialog	requestDialog;
		    	
				requestContent = new GameRequestContent.Builder()
										.setMessage(message)
										.setTitle(title)
										.setData(data)
										.setTo(fbids)
										.build();
				requestDialog = new GameRequestDialog(activity);
		    	requestDialog.registerCallback(fbCallbackMgr, fbCallbackRequest);
		    	requestDialog.show(requestContent);
		    }
		});
	}
	
	/**
	 * The app link URL comes from the native side; the outcome reaches fbCallbackInvite through
	 * the callback manager.
	 */
	public void		facebookDisplayInviteDialog()
	{
		JniApp.log("GameActivity.facebookDisplayInviteDialog");
        final GameActivity activity = this;

		runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	String					appLinkUrl;
		    	AppInviteContent		content;
		    	AppInviteDialog			dialog;
		    	
		    	appLinkUrl = JniApp.facebookAppLinkURL();
				content = new AppInviteContent.Builder()
										 .setApplinkUrl(appLinkUrl)
								 		 .build();
				dialog = new AppInviteDialog(activity);
				dialog.registerCallback(fbCallbackMgr, fbCallbackInvite);
		    	dialog.show(content);
		    }
		});
		
	}
	
	/**
	 * Connects only a built client that is not connected yet; the outcome comes back through
	 * onConnected or onConnectionFailed.
	 */
	public void	googleplusLogin()
	{
		JniApp.log("[Google Play] attempting to open a google plus session");
		if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
			handlingGPSLoginIssue = false;
			ableToLoginGPS = true;
		}
	}
	
	public void loginToGooglePlayServices() {
		googleplusLogin();
	}
	
	/**
	 * Clears the default account and signs out of Games before disconnecting, so the next login
	 * has to pick an account again.
	 */
	public void	logoutFromGooglePlayServices()
	{
		JniApp.log("[Google Play] logging out of google play");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			ableToLoginGPS = false;
			JniApp.setGooglePlayServicesState(false);
		}
	}
	
	/**
	 * The achievements screen is started only while connected; its result comes back with
	 * REQUEST_ACHIEVEMENTS.
	 */
	public void	gpDisplayAchievements()
	{
		JniApp.log("[Google Play] attempting to display google play achievements");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			runOnUiThread(new Runnable()
			{
			    public void run()
			    {
					startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
			    }
			});
		}
	}
	
	public void gpIncrementAchievement(String achievementId, int integerValue)
	{
		JniApp.log("[Google Play] attempting to increment google play achievement \""+achievementId+"\" by "+integerValue);
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.Achievements.increment(mGoogleApiClient, achievementId, integerValue);
		}
	}
	
	/**
	 * Values of zero or below are ignored, unlike gpIncrementAchievement, which passes any value
	 * through.
	 */
	public void gpSetStepsAchievement(String achievementId, int integerValue)
	{
		JniApp.log("[Google Play] attempting to set google play achievement \""+achievementId+"\" to "+integerValue);
		if (mGoogleApiClient != null 
			&& integerValue > 0 
			&& mGoogleApiClient.isConnected()) {
			Games.Achievements.setSteps(mGoogleApiClient, achievementId, integerValue);
		}
	}
	
	public void gpUnlockAchievement(String achievementId)
	{
		JniApp.log("[Google Play] attempting to unlock google play achievement \""+achievementId+"\"");
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, achievementId);
		}
	}
	
	/**
	 * Built by initGoogleApiClient on each onStart when Play Services and a Google account are
	 * present, and disconnected in onStop; it is null when those checks have never passed.
	 */
	protected GoogleApiClient	mGoogleApiClient = null;
		
	// ConnectionCallbacks
	public void onConnected(Bundle connectionHint) {
		JniApp.log("[Google Play] onConnected() called. Sign in successful!");
		JniApp.setGooglePlayServicesState(true);
	}
	/**
	 * Rebuilds the client when it is missing, then reconnects only if a login was started earlier.
	 */
	public void onConnectionSuspended(int cause) {
		JniApp.log("[Google Play] onConnectionSuspended() called. Trying to reconnect.");
		if(mGoogleApiClient == null)
			initGoogleApiClient();
		if(mGoogleApiClient != null && !mGoogleApiClient.isConnected() && ableToLoginGPS)
			googleplusLogin();
	}
	
	// OnConnectionFailedListener
	public void onConnectionFailed(ConnectionResult result) {
		JniApp.log("[Google Play] onConnectionFailed() called, result: " + result);

		if(result.hasResolution() && !handlingGPSLoginIssue)
		{
			JniApp.log("[Google Play] Result has resolution. Starting it.");
			try
			{
				handlingGPSLoginIssue = true;
				
				// attempt to resolve errors via prebuilt UI
				result.startResolutionForResult(this, GPS_RESQUEST_CODE);
			}
			catch(IntentSender.SendIntentException e)
			{
				JniApp.log("[Google Play] SendIntentException, so connecting again.");
				googleplusLogin();
			}
		} else {
			JniApp.log("[Google Play] ResolveConnectionResult: result has no resolution. Giving up.");
			JniApp.setGooglePlayServicesState(false);
		}
	}

    /**
     * The URL is added after a space, so "Hi" with "x" becomes "Hi x". The intent goes to the
     * first sharing activity whose package starts with appName, and the request code is the masked
     * hash of the post ID; false means no such app exists.
     */
    public boolean		shareToSocialNetwork(String appName, String msg, String url, String socialNetworkPostId)
    {
    	boolean	posted;
    	
    	posted = false;
    	if(!url.isEmpty())
    		msg += " " + url;
    	
		final Intent	shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
		if(!resInfo.isEmpty())
		{
			for(final ResolveInfo info: resInfo)
			{
				if(info.activityInfo.packageName.startsWith(appName))
				{
					JniApp.log("shareToSocialNetwork found package: " + info.activityInfo.packageName);
					if(!msg.isEmpty())
						shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
					shareIntent.setPackage(info.activityInfo.packageName);
					pendingSocialNetworkPosts.add(socialNetworkPostId);
					startActivityForResult(shareIntent, socialNetworkPostId.hashCode() & Integer.MAX_VALUE);
					posted = true;
					break;
				}
			}
		}
    	
    	return posted;
    }
    
    /**
     * Type 0 selects the Facebook package prefix; every other value selects Twitter.
     */
    public boolean		postToSocialNetwork(int socialNetworkType, String defaultText, String defaultUrl, String socialNetworkPostId)
    {
    	String	appName;
    	
    	JniApp.log("postToSocialNetwork (defaultText=" + defaultText + ", url=" + defaultUrl + ")");
    	if(socialNetworkType == 0)
    		appName = "com.facebook.katana";
    	else
    		appName = "com.twitter.android";
    	
		return shareToSocialNetwork(appName, defaultText, defaultUrl, socialNetworkPostId);
    }
    
    /**
     * Doubles the sample size while both halved sides still exceed the request. For a 4000x3000
     * image and 1000x750: the halves are 2000x1500, which gives 2, then 1000 is not above 1000, so
     * the result is 2.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    // A text-friendly custom format to send a byte array image as a String and reconstruct back at the other end.
    // Returns "width,height;" followed by the base64 encoded pixel bytes of the decoded bitmap.
    // Note: The width and height in the result let the native side reconstruct the image.
    // Note: Results of this function are very large.
    public String	convertRawImg(byte[] imgData, int len)
    {
        JniApp.log("convertRawImg rawDataLength: " + len);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imgData, 0, len, options);
        JniApp.log("convertRawImg outWidth, outHeight: " + options.outWidth + ", " + options.outHeight);
        
        // Calculate inSampleSize
        options.inSampleSize = GameActivity.calculateInSampleSize(options, options.outWidth, options.outHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
    	Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, len, options);
    	// A null bitmap, for data that cannot be decoded, produces the empty string.
    	if(bmp == null)
    	{
            return "";
    	}

        JniApp.log("convertRawImg width, height: " + bmp.getWidth() + ", " + bmp.getHeight());
        JniApp.log("convertRawImg density: " + bmp.getDensity());
        JniApp.log("convertRawImg rowBytes: " + bmp.getRowBytes());
        
        // rowBytes times height is exactly the buffer size copyPixelsToBuffer needs, row padding
        // included; a 2x2 ARGB_8888 bitmap gives 8 times 2, or 16 bytes.
        int size = bmp.getRowBytes() * bmp.getHeight();
        ByteBuffer b = ByteBuffer.allocate(size);
        bmp.copyPixelsToBuffer(b);
    	byte[] raw = b.array();
    	return new String(bmp.getWidth() + "," + bmp.getHeight() + ";" + Base64.encode(raw));
    }
    
    /**
     * The lookup blocks, and any failure, including a call on the main thread, gives the empty
     * string.
     */
    public String	getAdvertisingId()
    {
    	AdvertisingIdClient.Info	idInfo;
    	
    	try
    	{
    		idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
    	}
    	catch(Throwable t)
    	{
    		JniApp.warn("Error in getAdvertisingId: " + t);
    		return "";
    	}
    	return idInfo.getId();
    }
    
    /**
     * Any failure gives false, the same answer as when limiting is off.
     */
    public boolean	isLimitAdTrackingEnabled()
    {
    	AdvertisingIdClient.Info	idInfo;
    	
    	try
    	{
    		idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
    	}
    	catch(Throwable t)
    	{
    		JniApp.warn("Error in isLimitAdTrackingEnabled: " + t);
    		return false;
    	}
    	return idInfo.isLimitAdTrackingEnabled();
    }
}
