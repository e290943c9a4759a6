/*
 * Collects in-app page views and purchase events, optionally stores them offline, and posts them
 * one at a time to a tracking server. The public entry points hand work to ViewNameTask or
 * EventTask on new threads; ViewNameTask builds a TrackerEvent and calls doTrack, which either
 * appends it behind a send already running or starts a cycle by filling pendingEvents and posting
 * message 0 to the handler. TrackerHandler then runs a SendTrackerTask for the head of
 * pendingEvents, and on success parseResult removes that event and posts message 0 again until the
 * list drains. The static fields are state shared by all these threads; this file changes
 * pendingEvents and sending under lock.
 */
package com.evtelin.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evtelin.core.DeviceInfo;
import com.evtelin.core.HttpSender;
import com.evtelin.core.Logger;
import com.evtelin.core.ServerResponse;
import com.evtelin.core.ServerUrls;
import com.evtelin.core.Settings;
import com.jalravia.receiver.InstallReceiver;
import com.evtelin.inapp.data.EventStore;
import com.evtelin.inapp.data.OfflineStore;
import com.evtelin.inapp.data.TrackerEvent;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppTracker {

	/**
	 * Application context, set by the first doTrack; sendEvent and buildRequestParams read it, so
	 * they rely on a doTrack having run before them.
	 */
	static Context appContext;
	
	/**
	 * Endpoint URL picked by the latest sendEvent call, chosen from the event name.
	 */
	private static String currentUid;
	/**
	 * True from the moment doTrack starts a send cycle until the queue drains or a send fails;
	 * while it is true, new events are appended to pendingEvents instead of starting another
	 * cycle.
	 */
	static boolean sending = false;	
	
	/**
	 * Session store attached to every generated event; generateTrackerObject clears and replaces
	 * it once it reports itself expired.
	 */
	private static EventStore store = null;
	
	static OfflineStore offlineStore = null;
	
	/**
	 * Untyped list of TrackerEvent objects; its head is the next event to send and is removed only
	 * after a successful response.
	 */
	static ArrayList pendingEvents;
	
	/**
	 * Time-in and page of the previous view; ViewNameTask uses them to compute time spent, and
	 * parseResultInternal resets them when a result arrives with an empty queue.
	 */
	static long lastTimeIn = 0;
	static String lastPage = null;
	
	
	private static final Object lock = new Object();
	/**
	 * Created during static initialization, so the handler is bound to the Looper of whichever
	 * thread first initializes this class.
	 */
	private static Handler handler = new TrackerHandler();
	
	/**
	 * Replaces pendingEvents with every event in the offline store, including the one doTrack just
	 * added, then posts message 0 to start sending; if offlineStore is null the list keeps its
	 * previous value.
	 */
	private static void loadPendingEvents(Context mContext) {
		try {
			if(offlineStore != null) {
				pendingEvents = offlineStore.loadAll(mContext);
			}
			
			handler.sendEmptyMessage(0);
		} catch (Exception e) {
			Logger.log(3, "putTrackerObjectsToServer Exception: " + e.getMessage());
		}
	}
	
	static void doTrack(Context mContext, TrackerEvent trackerEvent) {
		
		doTrackInternal(mContext, trackerEvent);
		
	}
	
	/**
	 * Returns as soon as the worker thread starts, so the event is built and sent later;
	 * exceptions are only logged.
	 */
	public static void trackInAppEvent(Context context, String pageName, String campaign, String referrerUrl, String source, String event, int qty, String ptid, final Hashtable params) {
		try {
			if(!Logger.initialized) {
				Logger.init(context);
			}
			
			if(Settings.isInAppTrackingEnabled(context)) {
				Thread thread = new Thread(new EventTask(context, pageName, campaign, referrerUrl, source, event, ptid, qty, params));
				thread.start();
			}
			else {
				Logger.log(0, "InApp Tracking is disable");
			}
			
		} catch (Exception e) {
			Logger.log(3, "InApp Event Tracker Exception: " + e.getMessage());
		}
	}
	
	public static void trackInAppViewName(Context context, String pageName, String campaign, String referrerUrl, final Hashtable params) {
		
		try {
			if(!Logger.initialized) {
				Logger.init(context);
			}
			
			if(Settings.isInAppTrackingEnabled(context)) {
				Thread thread = new Thread(new ViewNameTask(context, pageName, campaign, referrerUrl, params));
				thread.start();
			}
			else {
				Logger.log(0, "InApp Tracking is disable");
			}
			
		} catch (Exception e) {
			Logger.log(3, "InApp ViewName Exception: " + e.getMessage());
		}
	}
	
	static void parseResult(TrackerEvent trackerEvent, String response) {
	
		parseResultInternal(trackerEvent, response);
	}
	
	/**
	 * Runs on the SendTrackerTask background thread. push_open and push_receive events go to their
	 * own URLs and all others to the tracking URL. Returns the response only for status 200; any
	 * other status, a null response, a URL lookup failure or any other exception yields null.
	 */
	static ServerResponse sendEvent(TrackerEvent trackerEvent) {
		try {
			
		ServerResponse cClient = null;
		if(trackerEvent != null) {
			
			try {
				if(trackerEvent.getEvent() != null && "push_open".equals(trackerEvent.getEvent())) {
					currentUid = ServerUrls.getPushOpenUrl(appContext);
				}
				else if(trackerEvent.getEvent() != null && "push_receive".equals(trackerEvent.getEvent())) {
					currentUid = ServerUrls.getPushReceiveUrl(appContext);
				}
				else {
					currentUid = ServerUrls.getTrackingUrl(appContext);
				}
			} catch(Exception e) {
				return cClient;
			}
			
			
			try {
				// Stays 0 when no timeout is configured or the setting is not an integer.
				int nTimeOut = 0;
				try {
					if(Settings.getNetworkTimeout(appContext) != null) {
						nTimeOut = Integer.parseInt(Settings.getNetworkTimeout(appContext));
					}
						
				} catch (Exception e) {
					Logger.log(3, "sendTrackerObject networkTimeOut Exception: " + e.getMessage());
				}
				
				ServerResponse tmpClient = HttpSender.post(currentUid, buildRequestParams(trackerEvent), nTimeOut);
					
				if(tmpClient != null) {
					if(tmpClient.statusCode == 200) {
						cClient = tmpClient;
					}
				}
			} catch (JSONException e) {
				Logger.log(1, "JSONException: " + e.getMessage());
			}
		}
		
		return cClient;
		
		} catch (Exception e) {
			return null;
		}
	}
	
	private static void doTrackInternal(Context mContext, TrackerEvent trackerEvent) {
		
		// The whole body runs under lock so the sending check and the queue changes cannot
		// interleave with parseResultInternal.
		synchronized (lock) {
			
			try {
				
				if(appContext == null) {
					appContext = mContext.getApplicationContext();
				}
				
				//1. create offline db
				if(Settings.isOfflineTrackingEnabled(mContext)) {
					if(offlineStore == null) {
						offlineStore = OfflineStore.getInstance(mContext);
					}
					TrackerEvent savedEvent = offlineStore.add(trackerEvent);
					if(sending && savedEvent != null) {
						pendingEvents.add(savedEvent);
						return;
					}
				}
				else {
					Logger.log(1, "offlineTrcaking disable");
				}	
				// Without a network the event is not queued; with offline tracking on it remains
				// only in the offline store.
				if(DeviceInfo.isNetworkAvailable(mContext)) {
					// Sending needs an install id above 0; otherwise InstallReceiver.handleReceive
					// runs with a null intent and this event is not sent now.
					if(Settings.getInstallId(mContext) > 0) {
						if(sending && pendingEvents != null && trackerEvent != null && !Settings.isOfflineTrackingEnabled(mContext)) {
							pendingEvents.add(trackerEvent);
							return;
						}
						sending = true;
						// With offline storage, reloading everything also resends events kept from
						// earlier failed or offline attempts; without it only this event is
						// queued.
						if(Settings.isOfflineTrackingEnabled(mContext)) {
							loadPendingEvents(mContext);
						} else {
							queueEvent(trackerEvent);
						}
					} else {
						InstallReceiver iReceiver = new InstallReceiver();
						iReceiver.handleReceive(mContext, null);
					}
				}
				else {
					Logger.log(0, "No network connection");
				}
			} catch (Exception e) {
				Logger.log(3, "doTrack Exception: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Called after a 200 response. Example with pendingEvents [A, B]: A's result removes A and
	 * posts message 0, B is sent, B's result removes B and posts message 0, and TrackerHandler
	 * then finds the list empty and clears sending. The reset branch here therefore runs only when
	 * the list is already null or empty when a result arrives.
	 */
	private static void parseResultInternal(TrackerEvent trackerEvent, String response) {
		
		try {
			
			if(store != null) {
				store.update(response);
			}
			
			if(Settings.isOfflineTrackingEnabled(appContext)) {
				if(offlineStore != null) {
					offlineStore.remove(trackerEvent.getId());
				}
			}
			else {
				Logger.log(3, "offlineTracking disbale");
			}
			
			synchronized (lock) {
				if(pendingEvents != null && pendingEvents.size() > 0) {
					pendingEvents.remove(trackerEvent);
					Logger.log(1, "complete offline: " + trackerEvent.getId() + ", size: " + pendingEvents.size());
					handler.sendEmptyMessage(0);
				}
				else {
					lastTimeIn = 0;
					lastPage = null;
					sending = false;
				}
			}
		} catch (Exception e) {
			Logger.log(3, "parseResult Exception: " + e.getMessage());
		}
	}
	
	/**
	 * The base event gets "0" as its referrer while referrerUrl goes to setReferrerUrl; if the
	 * base is null the setters throw, which is logged, and null is returned.
	 */
	static TrackerEvent generateEvent(Context mContext, String pageName, String campaign, String referrerUrl, String source, String event, String ptid, int qty, Hashtable params) {
		
		TrackerEvent trackerEvent = null;
		try {
			trackerEvent = generateTrackerObject(mContext, pageName, campaign, "0", params);
			trackerEvent.setReferrerUrl(referrerUrl);
			trackerEvent.setSource(source);
			trackerEvent.setPurchaseEvent(event);
			trackerEvent.setPurchaseTransactionId(ptid);
			trackerEvent.setPurchaseQuantity(qty);
		} catch (Exception e) {
			Logger.log(3, "generateTrackerObject Exception: " + e.getMessage());
		}
		
		return trackerEvent;
	}

	/**
	 * Clears and replaces an expired store, converts params to a JSON string, stamps the store
	 * with the current time and attaches it to the event. An exception after construction returns
	 * the partly filled event; one before it returns null.
	 */
	static TrackerEvent generateTrackerObject(Context mContext, String pageName, String campaign, String referrerUrl, Hashtable params) {
		
		TrackerEvent trackerEvent = null;
		try {
			
			if(store != null && store.isExpired()) {
				store.clear();
				store = null;
			}
			
			if(store == null) {
				store = EventStore.getInstance(mContext);
			}
			
			trackerEvent = new TrackerEvent();
			trackerEvent.setReferrer(referrerUrl);
			trackerEvent.setPage(pageName);
			trackerEvent.setCampaign(campaign);
			
			if(params != null) {
				JSONObject jObject = new JSONObject(params);
				Logger.log(4, "jObject String: " + jObject.toString());
				trackerEvent.setExtraParams(jObject.toString());
			}

			if(store != null) {
				store.update(DeviceInfo.currentTime());
			}
			
			trackerEvent.setStore(store);
			
			return trackerEvent;
			
		} catch (Exception e) {
			Logger.log(3, "generateTrackerObject Exception: " + e.getMessage());
		}
		
		return trackerEvent;
		
	}
	
	/**
	 * Discards any earlier list and makes this event the only pending one; a null event leaves the
	 * list unchanged, but message 0 is still posted.
	 */
	private static void queueEvent(TrackerEvent trackerObj) {
		
		try {
			
			ArrayList events = new ArrayList();
			
			if(trackerObj != null) {
				events.add(trackerObj);
				pendingEvents =  events;
			}
			
			handler.sendEmptyMessage(0);
			
		} catch (Exception e) {
			Logger.log(3, "putTrackerObjectsToServer(TrackerObject) Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Builds the JSON body posted by sendEvent; purchase fields are added only when non-null, and
	 * quantity only when above 0.
	 */
	private static String buildRequestParams(TrackerEvent eventObj) 
			throws JSONException {

		JSONObject json = new JSONObject();
		
		json.put("af_sessionid", eventObj.getSessionId());
		json.put("af_page", eventObj.getPage());
		
		// A null or empty page detail falls back to the page name.
		if(eventObj.getPageDetail() != null && eventObj.getPageDetail().length() != 0) {
			json.put("af_page_detail", eventObj.getPageDetail());
		} else {
			json.put("af_page_detail", eventObj.getPage());
		}

		if(eventObj.getEvent() != null && (!"push_open".equals(eventObj.getEvent()))) {
			json.put("af_event", eventObj.getEvent());
		}

		// Publisher and install date are copied from default shared preferences only when present;
		// a failure here is logged and the rest of the body is still built.
		try {
			SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
			if(prefs != null && prefs.contains("af_publisher")) {
				json.put("af_publisher", prefs.getString("af_publisher", ""));
				Logger.log(0, "buildRequestParams publisher: " + prefs.getString("af_publisher", ""));
			}
			
			if(prefs != null && prefs.contains("af_installDate")) {
				json.put("af_installDate", prefs.getString("af_installDate", ""));
				Logger.log(0, "buildRequestParams InstallDate: " + prefs.getString("af_installDate", ""));
			}
		}
		catch(Exception e) {
			Logger.log(0, "buildRequestParam Exception: " + e.getMessage());
		}

		json.put("af_guid", eventObj.getGuid());

		json.put("af_fingerprint", eventObj.getFingerprint());
		json.put("af_operator", eventObj.getOperator());
		json.put("af_networktype", eventObj.getNetworkType());
		json.put("af_udid", eventObj.getUdid());
		json.put("af_timein", eventObj.getTimeIn());
		json.put("af_prevtimein", eventObj.getPrevTimeIn());
		json.put("af_mode", String.valueOf(eventObj.getMode()));
		json.put("af_source", eventObj.getSource());

		if(eventObj.getPurchaseEvent() != null) {
			json.put("af_pevent", eventObj.getPurchaseEvent());
		}
		
		if(eventObj.getPurchaseTransactionId() != null) {
			json.put("af_ptid", eventObj.getPurchaseTransactionId());
		}
		
		if(eventObj.getPurchaseAmount() != null) {
			json.put("af_pamount", eventObj.getPurchaseAmount());
		}
		
		if(eventObj.getPurchaseCurrency() != null) {
			// A currency that fails validation is sent with a prefix, so "XYZ" would go out as
			// "Err_XYZ".
			if(DeviceInfo.isValidCurrency(eventObj.getPurchaseCurrency())) {
				json.put("af_pcurrency", eventObj.getPurchaseCurrency());
			} else {
				json.put("af_pcurrency", "Err_" + eventObj.getPurchaseCurrency());
			}
		}
		
		if(eventObj.getPurchaseQuantity() > 0) {
			json.put("af_pqty", String.valueOf(eventObj.getPurchaseQuantity()));
		}
		
		// Timeout and time spent are sent only in mode 0, which SendTrackerTask sets after a
		// failed send.
		if(eventObj.getMode() == 0) {
			json.put("af_timeout", eventObj.getTimeOut());
			json.put("af_timespent", eventObj.getTimeSpent());
		}

		if (eventObj.getVersion() != null) {
			json.put("af_version", eventObj.getVersion());
		}
		
		//devicetoken
		if(Settings.getDeviceToken(appContext) != null) {
			json.put("af_devicetoken", Settings.getDeviceToken(appContext));
		}
		
		// Push events get af_r whenever the stored referrer is longer than one character. Other
		// events with neither an event nor a purchase event get none. The rest get it only while
		// the referrer is pending and the mode is 1, and the pending flag is cleared on that first
		// send even when the referrer is too short, so building the body changes settings.
		if("push_open".equals(eventObj.getEvent()) || "push_receive".equals(eventObj.getEvent())) {
			if(Settings.getReferrer(appContext).length()>1) {
				json.put("af_r", Settings.getReferrer(appContext));
			}
		} else {
			if(TextUtils.isEmpty(eventObj.getEvent()) && TextUtils.isEmpty(eventObj.getPurchaseEvent())) {
			} else if(Settings.isReferrerPending(appContext) && (eventObj.getMode() == 1)) {
				if(Settings.getReferrer(appContext).length() > 1) {
					json.put("af_r", Settings.getReferrer(appContext));
				}
				Settings.setReferrerPending(appContext, false);
			}
		}
		if(eventObj.getExtraParams() != null) {
			json.put("af_extraParams", eventObj.getExtraParams());
		}
		
		if(DeviceInfo.getManufacturer() != null) {
			json.put("af_ua_make", DeviceInfo.getManufacturer());
		}
		if(DeviceInfo.getModel() != null) {
			json.put("af_ua_model", DeviceInfo.getModel());
		}
		
		json.put("af_ua_os", "Android");
		if(DeviceInfo.getOsVersion() != null) {
			json.put("af_ua_os_version", DeviceInfo.getOsVersion());
		}
		
		if(DeviceInfo.getScreenSize() != null) {
			json.put("af_ua_screensize", DeviceInfo.getScreenSize());
		}
		
		if(DeviceInfo.getAndroidId(appContext) != null) {
			json.put("af_android_id", DeviceInfo.getAndroidId(appContext));
		}
		
		if(DeviceInfo.getAdvertisingId(appContext) != null) {
			json.put("af_advertising_id", DeviceInfo.getAdvertisingId(appContext));
		}
		
		json.put("af_sdkver", "5.5.2");
		
		Logger.log(0, "InAppTracker Parameter: " + json.toString());

		return json.toString();

	}
}
