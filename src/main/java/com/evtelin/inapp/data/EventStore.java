package com.evtelin.inapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalravia.core.Store;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The tracking session, kept in preferences: its id, the install's guid, the last two time-ins
 * and the time of the last activity. A session ends after af_SessionTimeOut minutes (default 30)
 * without activity.
 */
public class EventStore {

	private static final String KEY_SESSION = "af_session_id";
	private static final String KEY_GUID = "af_guid";
	private static final String KEY_TIME_IN = "af_session_time_in";
	private static final String KEY_PREV_TIME_IN = "af_session_prev_time_in";
	private static final String KEY_LAST_ACTIVITY = "af_session_last_activity";

	final Context context;
	private final SharedPreferences prefs;
	String sessionId;
	String guid;
	long timeIn;
	long prevTimeIn;

	private EventStore(Context context) {
		this.context = context.getApplicationContext();
		prefs = Store.getPreferences(context);
		guid = prefs.getString(KEY_GUID, null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_GUID, guid).commit();
		}
		sessionId = prefs.getString(KEY_SESSION, null);
		if (sessionId == null) {
			sessionId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_SESSION, sessionId).putLong(KEY_LAST_ACTIVITY, System.currentTimeMillis()).commit();
		}
		timeIn = prefs.getLong(KEY_TIME_IN, 0);
		prevTimeIn = prefs.getLong(KEY_PREV_TIME_IN, 0);
	}

	/** The stored session, or a new one when none is stored or the stored one has expired. */
	public static EventStore getInstance(Context context) {
		EventStore store = new EventStore(context);
		if (store.isExpired()) {
			store.clear();
			store = new EventStore(context);
		}
		return store;
	}

	public boolean isExpired() {
		long minutes = 30;
		try {
			minutes = Long.parseLong(prefs.getString(Store.KEY_SESSION_TIME_OUT, "30").trim());
		} catch (NumberFormatException e) {
		}
		return System.currentTimeMillis() - prefs.getLong(KEY_LAST_ACTIVITY, 0) > minutes * 60000L;
	}

	/** Ends the session; the guid stays. */
	public void clear() {
		prefs.edit().remove(KEY_SESSION).remove(KEY_TIME_IN).remove(KEY_PREV_TIME_IN).remove(KEY_LAST_ACTIVITY).commit();
	}

	/** A new page view at the given time. */
	public void update(long time) {
		prevTimeIn = timeIn;
		timeIn = time;
		prefs.edit().putLong(KEY_PREV_TIME_IN, prevTimeIn).putLong(KEY_TIME_IN, timeIn).putLong(KEY_LAST_ACTIVITY, time).commit();
	}

	/** The server took an event; it may hand out the session id to use from now on. */
	public void update(String responseBody) {
		SharedPreferences.Editor editor = prefs.edit().putLong(KEY_LAST_ACTIVITY, System.currentTimeMillis());
		try {
			JSONObject response = new JSONObject(responseBody);
			if (response.has("af_sessionid")) {
				sessionId = response.getString("af_sessionid");
				editor.putString(KEY_SESSION, sessionId);
			}
		} catch (Exception e) {
		}
		editor.commit();
	}
}
