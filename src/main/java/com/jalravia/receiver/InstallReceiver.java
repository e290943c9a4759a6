/*
 * Handles an install or package-replaced broadcast and sends one install postback to a configured
 * server carrying device details and, when push is on, a registration id. onReceive, reached
 * directly or through handleReceive (which first starts a one-time settings fetch), stops early
 * while a post is running, while GCM registration is pending, or when the stored version equals
 * the current one; otherwise it stores the referrer and its decoded publisher and calls track.
 * With no referrer, no stored version and an empty or GooglePlay store, it defers instead: a
 * WaitTask calls track after 60 seconds unless a PreferenceWatcher sees "download_count" change
 * first and cancels the timer. track picks the postback URL and starts a PostTask thread, which
 * pings, posts buildParams JSON and feeds the reply to parseDownloadResponse. The static flags
 * postInProgress, settingsFetched and waitingTaskActive are shared by all receiver instances and
 * the worker threads.
 */
package com.jalravia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.jalravia.core.AppLog;
import com.jalravia.core.DeviceInfo;
import com.jalravia.core.Http;
import com.jalravia.core.HttpResult;
import com.talrivio.utils.AppConfig;

import java.util.StringTokenizer;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver
{
	/*
	 * SDK version
	 */
	private final String sdkVersion = "5.5.2";

	/**
	 * Prefix that parseReferrer tests each referrer token against; since startsWith is used, a
	 * token such as "af_publisherX=..." matches too.
	 */
	private final String publisherKey = "af_publisher";

	/**
	 * Static so it is shared across receiver instances; set by startPost after the thread starts,
	 * cleared by PostTask when run returns and by track when GCM registration begins. onReceive
	 * does nothing while it is true.
	 */
	static boolean postInProgress = false;

	/**
	 * Set by SettingsTask once its request returns, whatever the status, so handleReceive fetches
	 * settings only once per process.
	 */
	static boolean settingsFetched = false;

	private Intent intent;

	Context context;

	private Thread postThread;

	private boolean pushEnabled;

	/**
	 * True while a 60-second WaitTask is pending; onReceive will not schedule another while it is
	 * set. WaitTask and PreferenceWatcher clear it.
	 */
	static boolean waitingTaskActive = false;

	/**
	 * Held in a static field because SharedPreferences keeps only weak references to its
	 * listeners, so an unreferenced watcher could be collected before it fires.
	 */
	private static android.content.SharedPreferences.OnSharedPreferenceChangeListener preferenceWatcher;

	/**
	 * Created at most once per receiver instance by startWaitTask and cancelled by
	 * PreferenceWatcher.
	 */
	Timer waitTimer;

	/**
	 * A stored referrer wins over the intent's "referrer" extra; the extra is read only when
	 * nothing is stored. Any exception is swallowed and null comes back.
	 */
	private String getReferrer(Intent intent)
	{
		String referrer = null;
		try{
			referrer = com.jalravia.core.Store.getStoredReferrer(context);
			if (referrer == null) {
				if (intent != null) {
					referrer = intent.getStringExtra("referrer");
				}
			}
		}catch(Exception e){}
		return referrer;
	}

	/**
	 * Runs on the broadcast thread or on the WaitTask timer thread. When push is enabled but no
	 * registration id exists locally and GCM registration starts, it marks registering and returns
	 * without posting; onReceive ignores later broadcasts until Store.isRegistering turns false.
	 */
	final void track()
	{
		try
		{
			String regID = null;
			if (pushEnabled) {

				AppLog.log(0, "Use push notification");

				if (intent != null) {
					if (intent.getBooleanExtra("key_register_status", false)) {
						regID = com.jalravia.gcm.PushRegistration.getRegistrationId(this.context);
						AppLog.log(0, "Try to get registration id from the local: " + regID);
					} else {
						regID = com.jalravia.gcm.PushRegistration.getRegistrationId(context);
						AppLog.log(0, "Try to get registration id from the local: " + regID);
					}
				} else {
					regID = com.jalravia.gcm.PushRegistration.getRegistrationId(context);
					AppLog.log(0, "Try to get registration id from the local: " + regID);
				}

				if ((regID == null) || (regID.toString().length() < 1)) {
					boolean useGCM = registerGcm();
					if (useGCM) {

						com.jalravia.core.Store.setRegistering(context, true);

						AppLog.log(0, "Registering GCM...");
						
						postInProgress = false;
						return;
					}
				}
			}

			String postURL = null;
			// A package-replaced action always uses the regular postback URL, with no version
			// check and no referrer.
			if (
				intent != null &&
				intent.getAction() != null &&
				(intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED") || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))
			) {
				postURL = com.jalravia.core.Config.getPostBackUrl(context);
			} else {
				String installedVersion = com.jalravia.core.Store.getStoredVersion(context);

				// No stored version counts as a first install: the download postback URL is used,
				// and a stored referrer "utm_source=a" is appended as "&utm_source=a".
				if (installedVersion == null)
				{
					postURL = com.jalravia.core.Config.getDownloadPostBackUrl(context);
					if (postURL == null) {
						throw new NullPointerException("The affleDownloadPostBackURL must be set in AndroidManifest.xml");
					}
					String referrer = com.jalravia.core.Store.getStoredReferrer(context);

					if (!TextUtils.isEmpty(referrer))
						postURL = postURL + "&" + referrer;
				}
				else
				{
					String currentVersion = DeviceInfo.getAppVersion(context);

					// Same version as stored means the install was already reported, so nothing is
					// posted.
					if (currentVersion.equals(installedVersion)) {
						return;
					}

					postURL = com.jalravia.core.Config.getPostBackUrl(context);

					// On an update with push enabled, a registration id that differs from the
					// stored one switches to the offline postback URL.
					if (this.pushEnabled) {
						String oldRegId = com.jalravia.core.Store.getStoredRegistrationId(context);
						if (!oldRegId.equals(regID)) {
							postURL = com.jalravia.core.Config.getOfflinePostBackUrl(context);
						}
					}
				}

			}

			startPost(postURL, regID);
		} catch (Exception e) {
			AppLog.log(3, "doTrack Exception: " + e.getMessage());
		}
	}

	/**
	 * postInProgress is set only after start() succeeds; if creating or starting the thread
	 * throws, the flag stays false and a later broadcast can try again.
	 */
	private void startPost(String url, String regID)
	{
		try
		{
			postThread = new Thread(new PostTask(this, url, regID));
			postThread.start();
			postInProgress = true;
		} catch (Exception e) {
			AppLog.log(3, "post Exception: " + e.getMessage());
		}
	}

	/**
	 * Builds the JSON body with one "af_" key per device value that is not null; "af_ua_os" and
	 * "af_sdkver" are always present, and "af_appstore" is left out for GooglePlay. A
	 * JSONException stops adding keys, but the keys already added are still returned; null comes
	 * back only if reading device info before the object is created throws.
	 */
	final String buildParams(String regID)
	{
		String result = null;
		try
		{
			String imei = DeviceInfo.getImei(context);
			String odin = DeviceInfo.getOdin(context);
			String operator = DeviceInfo.getOperator(context);
			String appPkg = context.getApplicationContext().getPackageName();
			String networkType = DeviceInfo.getNetworkType(context);

			JSONObject jObj = new JSONObject();
			try
			{
				String appStore = com.jalravia.core.Config.getAppStore(context);
				if ((appStore != null) && (!appStore.equals("GooglePlay"))) {
					jObj.put("af_appstore", appStore);
				}

				if (appPkg != null) {
					jObj.put("af_packagename", appPkg);
				}
				if (imei != null) {
					jObj.put("af_imei", imei);
				}
				if (odin != null) {
					jObj.put("af_odin", odin);
				}
				if (DeviceInfo.getUdid(context) != null) {
					jObj.put("af_udid", DeviceInfo.getUdid(context));
				}
				if (DeviceInfo.getAppVersion(context) != null) {
					jObj.put("af_version", DeviceInfo.getAppVersionName(context));
				}
				if (operator != null) {
					jObj.put("af_operator", operator);
				}
				if (networkType != null) {
					jObj.put("af_networktype", networkType);
				}
				if (DeviceInfo.getUaMake() != null) {
					jObj.put("af_ua_make", DeviceInfo.getUaMake());
				}
				if (DeviceInfo.getUaModel() != null) {
					jObj.put("af_ua_model", DeviceInfo.getUaModel());
				}
				jObj.put("af_ua_os", "Android");
				if (DeviceInfo.getUaOsVersion() != null) {
					jObj.put("af_ua_os_version", DeviceInfo.getUaOsVersion());
				}
				if (DeviceInfo.getScreenSize() != null) {
					jObj.put("af_ua_screensize", DeviceInfo.getScreenSize());
				}
				if (DeviceInfo.getAndroidId(context) != null) {
					jObj.put("af_android_id", DeviceInfo.getAndroidId(context));
				}
				if (DeviceInfo.getAdvertisingId(context) != null) {
					jObj.put("af_advertising_id", DeviceInfo.getAdvertisingId(context));
				}
				jObj.put("af_sdkver", this.sdkVersion);

				if (regID != null) {
					jObj.put("af_devicetoken", regID);
				}
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			} catch (Exception e) {
				AppLog.log(3, "encodeParams Exception: " + e.getMessage());
			}
			result = jObj.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Sends a request to AppConfig.postbackUrl using the stored timeout, which falls back to 0
	 * when missing or not numeric (e.g. "abc"). Returns true only for status 200.
	 */
	final boolean pingServer()
	{
		HttpResult resp = null;
		boolean pingOK = false;

		int networkTimeOut = 0;

		try {
			if (com.jalravia.core.Store.getNetworkTimeOutValue(context) != null)
				networkTimeOut =
						Integer.parseInt(com.jalravia.core.Store.getNetworkTimeOutValue(context));
		}
		catch (Exception e) {
			AppLog.log(3, "pingServer networkTimeOut Exception: " + e.getMessage());
			networkTimeOut = 0;
		}

		resp = Http.request(AppConfig.postbackUrl, networkTimeOut);
		if ((resp == null) || (resp.statusCode != 200))
		{
		} else {
			pingOK = true;
		}
		return pingOK;
	}

	/**
	 * SettingsTask reads receiver.context, so context must be set before this runs. A null URL
	 * starts nothing and leaves settingsFetched false, so the next handleReceive tries again.
	 */
	private void fetchSettings(String sdUrl) {
		try {
			if (sdUrl != null) {
				Thread settingThread = new Thread(new SettingsTask(this, sdUrl));
				settingThread.start();
			} else {
				AppLog.log(0, "GetSettings : URL null");
			}
		} catch (Exception e5) {
			AppLog.log(3, "post Exception: " + e5.getMessage());
		}
	}

	/**
	 * Returns true only when GCM is available, the sender id is non-empty and register does not
	 * throw. An empty sender id throws inside the try, so this returns false and track goes on to
	 * post without a device token.
	 */
	private boolean registerGcm()
	{
		boolean useGCM = false;
		try
		{
			if (com.jalravia.gcm.PushRegistration.isGcmAvailable(context)) {
				com.jalravia.gcm.PushRegistration.initGcm(context);
				String senderId = com.jalravia.core.Config.getSenderId(context);
				if (TextUtils.isEmpty(senderId)) {
					throw new NullPointerException("The SENDER_ID must not be null or empty. It should be configured in AndroidManifest.xml like <meta-data android:name=\"SENDER_ID\" android:value=\"senderid:[YOUR_SENDER_ID]\"/>");
				}
				com.jalravia.gcm.PushRegistration.register(context, senderId);
				useGCM = true;
			}
		} catch (Exception e) {
			AppLog.log(3, "registerGcm Exception: " + e.getMessage());
		}
		return useGCM;
	}

	/**
	 * A second call on the same instance only logs; the one timer fires WaitTask once after 60000
	 * ms.
	 */
	private void startWaitTask() {
		try {
			if (this.waitTimer == null) {
				AppLog.log(0, "Start the waiting task ");
				this.waitTimer = new Timer();
				this.waitTimer.schedule(new WaitTask(this), 60000L);
				waitingTaskActive = true;
			} else {
				AppLog.log(0, "Timer already schedule");
			}
		} catch (Exception e) {
			AppLog.log(3, e.getMessage());
		}
	}

	/**
	 * Copies each known key from the settings JSON into Store as a string, leaving earlier values
	 * in place for keys that are absent. A response of length 0 or 1 is ignored. On invalid JSON
	 * the error is logged, and keys stored before the failing one stay stored.
	 */
	final void parseSettings(String sResponse)
	{
		try {
			AppLog.log(0, "parseData of Settings: " + sResponse);
			if ((sResponse != null) && (sResponse.length() > 1)) {
				JSONObject jsonResp = new JSONObject(sResponse);
				String result = null;

				if (jsonResp.has("af_DebugMode")) {
					result = jsonResp.getString("af_DebugMode");
					if (result != null) {
						com.jalravia.core.Store.setDebugMode(context, result);

						// Logging is re-initialized right after the debug mode is stored.
						AppLog.init(context);
					}
				}
				if (jsonResp.has("af_InAppTracking")) {
					result = jsonResp.getString("af_InAppTracking");
					if (result != null) {
						com.jalravia.core.Store.setInAppTracking(context, result);
					}
				}
				if (jsonResp.has("af_OfflineTracker")) {
					result = jsonResp.getString("af_OfflineTracker");
					if (result != null) {
						com.jalravia.core.Store.setOfflineTracker(context, result);
					}
				}
				if (jsonResp.has("af_NetworkTimeOut")) {
					result = jsonResp.getString("af_NetworkTimeOut");
					if (result != null) {
						com.jalravia.core.Store.setNetworkTimeOut(context, result);
					}
				}
				if (jsonResp.has("af_SessionTimeOut")) {
					result = jsonResp.getString("af_SessionTimeOut");
					if (result != null) {
						com.jalravia.core.Store.setSessionTimeOut(context, result);
					}
				}
				if (jsonResp.has("af_pnt")) {
					result = jsonResp.getString("af_pnt");
					if (result != null)
						com.jalravia.core.Store.setPnt(context, result);
				}
			}
		}
		catch (Exception e) {
			AppLog.log(3, "parseData: " + e.getMessage());
		}
	}

	/**
	 * Called by PostTask on its worker thread after a 200 response; stores the publisher and
	 * install date when they are present, and ignores responses shorter than two characters.
	 */
	final void parseDownloadResponse(String sResponse)
	{
		try {
			AppLog.log(0, "parseDownlaodResponse : " + sResponse);
			if ((sResponse != null) && (sResponse.length() > 1)) {
				JSONObject jsonResp = new JSONObject(sResponse);
				String result = null;

				if (jsonResp.has("af_publisher")) {
					result = jsonResp.getString("af_publisher");
					if (result != null) {
						com.jalravia.core.Store.setPublisher(context, result);

					}
				}

				if (jsonResp.has("af_installDate")) {
					result = jsonResp.getString("af_installDate");
					if (result != null)
						com.jalravia.core.Store.setInstallDate(context, result);
				}
			}
		}
		catch (Exception e) {
			AppLog.log(3, "parseDownloadResponse: " + e.getMessage());
		}
	}
	
	/**
	 * Sets context and starts the settings fetch first, because SettingsTask reads
	 * receiver.context for its timeout, then hands off to onReceive. Every exception is swallowed.
	 */
	public void handleReceive (Context ctx, Intent intent) {
		
		try {
			AppLog.init(ctx);
			context = ctx;
			
			String sdUrl = com.jalravia.core.Config.getSettingsUrl(context);
			if (!this.settingsFetched)
			{
				fetchSettings(sdUrl);
			}
			
			onReceive(ctx, intent);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Takes the first "&"-separated token that starts with publisherKey and uses the text after
	 * its first "="; "af_publisher=X" yields "X". With no "=", indexOf gives -1 and substring(0)
	 * keeps the whole token. The value is Base64-decoded with default flags and stored as the
	 * publisher.
	 */
	void parseReferrer(String refData)
	{
		try
		{
			String referrerEncoded = null;
			StringTokenizer referrerString = new StringTokenizer(refData, "&");
			while (referrerString.hasMoreElements()) {
				String temp = referrerString.nextToken();
				if (temp.startsWith(this.publisherKey)) {
					referrerEncoded = temp.substring(temp.indexOf("=") + 1);
					AppLog.log(0, "Referrer publisher matched: " + referrerEncoded);
					break;
				}
			}

			if (referrerEncoded != null) {
				byte[] decodedStr = Base64.decode(referrerEncoded, 0);
				String referrerDecodeStr = new String(decodedStr);

				AppLog.log(0, "referrerSplitter decodedStr: " + referrerDecodeStr);
				com.jalravia.core.Store.setPublisher(context, referrerDecodeStr);
			}
		} catch (Exception e) {
			AppLog.log(0, "referrerSpliter Exception: " + e.getMessage());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Push counts as enabled if the store says so, otherwise if it is configured.
			if (com.jalravia.core.Store.isPushEnabled(context)) {
				AppLog.log(0, "onReceive AffleAppDownloadTracker isPushEnable:");
				this.pushEnabled = true;
			} else {
				this.pushEnabled = com.jalravia.core.Config.isPushConfigured(context);
			}

			if (!com.jalravia.core.AppLog.initialized)
				com.jalravia.core.AppLog.init(context);
			if (postInProgress) {
				AppLog.log(0, "Exit because task is running...");
			}
			else if (com.jalravia.core.Store.isRegistering(context)) {
				AppLog.log(0, "Exit because registering...");
			}
			else {
				String installedVersion = com.jalravia.core.Store.getStoredVersion(context);
				String currentVersion = DeviceInfo.getAppVersion(context);

				if ((installedVersion != null) && (installedVersion.equals(currentVersion))) {
					AppLog.log(0, "Exit because same version...");
				} else {
					// From here on, track, the worker threads and the preference listener use the
					// application context, not the broadcast's context.
					this.context = context.getApplicationContext();
					this.intent = intent;

					String referrer = getReferrer(this.intent);

					if (!TextUtils.isEmpty(referrer))
					{
						AppLog.log(0, "referrer: " + referrer);
						parseReferrer(referrer);
						com.jalravia.core.Store.saveReferrer(this.context, referrer);
						// The download count is reset to 0 before posting; PostTask sets it to 1
						// after a successful post.
						com.jalravia.core.Store.setDownloadCount(this.context, 0);
						track();
					} else {
						String appStore = com.jalravia.core.Config.getAppStore(this.context);
						// Without a referrer, other app stores post at once, while an empty or
						// GooglePlay store posts at once only on a push-registration broadcast or
						// when a version is already stored; otherwise the post is deferred.
						if ((TextUtils.isEmpty(appStore)) || (appStore.equals("GooglePlay")))
						{
							if (waitingTaskActive) {
								AppLog.log(0, "Exit because there is a waiting task is running.");
							} else {
								boolean noWaiting = false;
								if (this.pushEnabled && (this.intent != null) && this.intent.getBooleanExtra("key_register_status", false)) {
									noWaiting = true;
								}
								else if (com.jalravia.core.Store.getStoredVersion(this.context) != null) {
									noWaiting = true;
								}

								if (noWaiting) {
									track();
								}
								else {
									startWaitTask();

									// Registered after the timer starts so that a "download_count"
									// change can cancel the pending WaitTask.
									preferenceWatcher = new PreferenceWatcher(this);
									com.jalravia.core.Store.getPreferences(this.context).registerOnSharedPreferenceChangeListener(preferenceWatcher);
								}
							}

						}
						else
						{
							track();
						}
					}
				}
			}
		} catch (Exception e) {
			AppLog.log(3, "onReceive Exception: " + e.getMessage());
		}
	}
}
