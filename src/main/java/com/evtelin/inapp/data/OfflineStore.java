package com.evtelin.inapp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Events not yet taken by the server, oldest first, in a database of their own. Each row keeps
 * the event as JSON, with its page and time-in beside it for the time-spent update.
 */
public class OfflineStore extends SQLiteOpenHelper {

	private static OfflineStore instance;
	private final Gson gson = new Gson();

	private OfflineStore(Context context) {
		super(context.getApplicationContext(), "inapp_events.db", null, 1);
	}

	public static synchronized OfflineStore getInstance(Context context) {
		if (instance == null) {
			instance = new OfflineStore(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, time_in TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized ArrayList<TrackerEvent> loadAll(Context context) {
		ArrayList<TrackerEvent> events = new ArrayList<TrackerEvent>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, data FROM events ORDER BY id", null);
		try {
			while (cursor.moveToNext()) {
				TrackerEvent event = gson.fromJson(cursor.getString(1), TrackerEvent.class);
				event.id = cursor.getLong(0);
				events.add(event);
			}
		} finally {
			cursor.close();
		}
		return events;
	}

	/** Returns the event with the id it is stored under. */
	public synchronized TrackerEvent add(TrackerEvent event) {
		ContentValues values = new ContentValues();
		values.put("page", event.page);
		values.put("time_in", event.timeIn);
		values.put("data", gson.toJson(event));
		event.id = getWritableDatabase().insert("events", null, values);
		return event;
	}

	public synchronized void remove(long id) {
		getWritableDatabase().delete("events", "id = ?", new String[] {String.valueOf(id)});
	}

	public synchronized void update(TrackerEvent event) {
		ContentValues values = new ContentValues();
		values.put("data", gson.toJson(event));
		getWritableDatabase().update("events", values, "id = ?", new String[] {String.valueOf(event.id)});
	}

	/** Gives the page view that began at lastTimeIn its time-out and time spent, if it is still kept. */
	public synchronized void saveTimeSpent(String page, long lastTimeIn, long currentTimeIn, long spent) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, data FROM events WHERE page = ? AND time_in = ?",
				new String[] {page, String.valueOf(lastTimeIn)});
		try {
			while (cursor.moveToNext()) {
				TrackerEvent event = gson.fromJson(cursor.getString(1), TrackerEvent.class);
				event.id = cursor.getLong(0);
				event.timeOut = String.valueOf(currentTimeIn);
				event.timeSpent = String.valueOf(spent);
				update(event);
			}
		} finally {
			cursor.close();
		}
	}
}
