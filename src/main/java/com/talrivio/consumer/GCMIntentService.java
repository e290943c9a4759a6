/*
 * Handles push messaging callbacks. On registration it marks the device as registered and posts
 * the device details plus the token to the server in a background task, which clears that mark
 * only if the post throws. On a message it reads bookingId, message and screen from the extras.
 * For screen codes 1, 3 and 5 it posts a notification whose tap opens the splash screen, ride
 * detail or taxi tracking activity, and it uses the code as the notification id. Any other code
 * posts nothing. The preferences field is shared and reassigned by both onMessage and the
 * registration task.
 */
package com.talrivio.consumer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Name of the private preferences file that both onMessage and RegisterDeviceTask open with
	 * mode 0.
	 */
	String preferencesName = "TFSCustomerApp";
	SharedPreferences preferences;
	NotificationManager notificationManager;

	/**
	 * The base class registers for messages from this sender id.
	 */
	public GCMIntentService() {
		super(AppConfig.gcmSenderId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	@Override
	protected void onMessage(Context context, Intent notificationIntent) {
		try {
			// Waits for the foreground check; its result is not used
			new ForegroundCheckTask().execute(context).get();
			notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			preferences = getApplicationContext().getSharedPreferences(
					preferencesName, 0);
			Bundle notificationBundle = notificationIntent.getExtras();
			AppLogger.d("", "notificationBundle:" + notificationBundle);
			String bookingId = notificationBundle.getString("bookingId");
			String message = notificationBundle.getString("message");

			// A missing or non-numeric screen value makes parseInt throw, and the catch below
			// drops the message without a notification.
			int screen = Integer.parseInt(notificationBundle
					.getString("screen"));
			
			// Defaults to true when the key was never written; it is only logged here.
			boolean logout = preferences.getBoolean("logout", true);

			AppLogger.d("consumerApp", " logout: " + logout + screen);

			AppLogger.d("consumerApp",
					" logout: " + logout
							+ screen);
			if (screen == 1) {

				// Attached as bigContentView below, so the expanded notification shows the message
				// in this custom layout.
				RemoteViews contentView = new RemoteViews(getPackageName(),
						R.layout.notification_event_content);
				contentView.setTextViewText(R.id.tv, message);
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
				textStyle.setBigContentTitle("Taxi for Sure");
				Intent notificationIntentTemp = new Intent(this,
						SplashScreenActivity.class);
				// The flag tells the splash screen it was launched from a notification tap.
				notificationIntentTemp.putExtra("FROM_PUSH_NOTIFICATION", true);

				// All three branches use request code 0 and the same flags for their
				// PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, notificationIntentTemp,
						2);

				// Only this branch sets maximum priority.
				Notification notification = new NotificationCompat.Builder(
						this.getApplicationContext())
						.setSmallIcon(R.drawable.appicon).setAutoCancel(true)
						.setPriority(Notification.PRIORITY_MAX)
						.setContentTitle("TaxiForSure")
						.setDefaults(16)
						.setOnlyAlertOnce(true).setStyle(textStyle)
						.setContentIntent(pendingIntent).setContentText(message)
						.build();
				notification.bigContentView = contentView;

				// Each screen code has its own id, so a new message with the same code replaces
				// the notification already shown, e.g. a second screen-1 message updates id 1 and
				// does not stack.
				notificationManager.notify(1, notification);
			}  else if (screen == 3) {
				@SuppressWarnings("unused")
				RemoteViews contentView = new RemoteViews(getPackageName(),
						R.layout.notification_event_content);
				contentView.setTextViewText(R.id.tv, message);
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
				textStyle.setBigContentTitle("Taxi for Sure");
				Intent notificationIntentTemp = new Intent(this,
						RideDetailActivity.class);
				// The ride detail screen receives the booking to show as booking_id.
				notificationIntentTemp.putExtra("booking_id", bookingId);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, notificationIntentTemp,
						2);

				Notification notificationTemp = new NotificationCompat.Builder(
						this.getApplicationContext())
						.setSmallIcon(R.drawable.appicon).setAutoCancel(true)
						.setOnlyAlertOnce(true).setContentTitle("TaxiForSure")
						.setDefaults(16)
						.setStyle(textStyle).setContentIntent(pendingIntent)
						.setContentText(message)
						.setContentIntent(pendingIntent)
						.build();

				// Id 3 keeps ride-detail notifications apart from those for codes 1 and 5.
				notificationManager.notify(3, notificationTemp);
			}else if( screen == 5){
				
				RemoteViews contentView = new RemoteViews(getPackageName(),
						R.layout.notification_event_content);
				contentView.setTextViewText(R.id.tv, message);
				NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
				textStyle.setBigContentTitle("Taxi for Sure");
				Intent notificationIntentTemp = new Intent(this,
						TrakingTaxiActivity.class);
				// The tracking screen receives the same booking_id extra as the ride detail
				// screen.
				notificationIntentTemp.putExtra("booking_id", bookingId);

				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, notificationIntentTemp,
						2);

				Notification notificationTemp = new NotificationCompat.Builder(
						this.getApplicationContext())
						.setSmallIcon(R.drawable.appicon).setAutoCancel(true)
						.setOnlyAlertOnce(true).setContentTitle("TaxiForSure")
						.setDefaults(16)
						.setStyle(textStyle).setContentIntent(pendingIntent)
						.setContentText(message)
						.setContentIntent(pendingIntent)
						.build();

				notificationManager.notify(5, notificationTemp);
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppLogger.d("onRegistered GcmIntentService ", "" + registrationId);
		// The device is marked as registered before the upload runs; RegisterDeviceTask clears the
		// mark only if the post throws.
		GCMRegistrar.setRegisteredOnServer(context, true);
		new RegisterDeviceTask(registrationId).execute();
	}

	/**
	 * Sends the device details to the server off the main thread; deviceToken is the registration
	 * id given to onRegistered.
	 */
	class RegisterDeviceTask extends AsyncTask<Void, Void, Void> {
		String deviceToken;

		RegisterDeviceTask(String deviceToken) {
			this.deviceToken = deviceToken;
		}

		protected Void doInBackground(Void... unused) {
			preferences = getApplicationContext().getSharedPreferences(
					preferencesName, 0);
			ApiClient apiClient = new ApiClient(GCMIntentService.this);
			String responseText = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("deviceName",
						Build.MANUFACTURER));
				nameValuePairs.add(new BasicNameValuePair("deviceOs", "Android"));
				// Sends the API level as a string, e.g. SDK_INT 19 becomes "19".
				nameValuePairs.add(new BasicNameValuePair("deviceVersion", ""
						+ Build.VERSION.SDK_INT));
				nameValuePairs.add(new BasicNameValuePair("deviceToken",
						deviceToken));
				if (AppConfig.debugLogging) {
					AppLogger.e("GCMBaseIntentService",
							"nameValuePairs: " + nameValuePairs);
				}
				// Posts the form pairs to the registration endpoint with a fixed Authorization
				// header; the text reply is only logged.
				responseText = apiClient.postAnonymous(
						AppConfig.registerDeviceToken, nameValuePairs, true,
						"Authorization", "dHJhZmZsaW5lOnRyYWZmbGluZQ==");
				if (AppConfig.debugLogging) {
					AppLogger.e("GCMBaseIntentService", "ResponseText: "
							+ responseText);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only an exception clears the registered mark; an error reply returned as text
				// leaves it set.
				GCMRegistrar.setRegisteredOnServer(GCMIntentService.this, false);
			}
			return null;
		}
	}


	@Override
	protected void onError(Context arg0, String arg1) {

	}

	/**
	 * Reports whether this app's process is running with foreground importance.
	 */
	class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Context... params) {
			final Context context = params[0].getApplicationContext();
			return isInForeground(context);
		}

		private boolean isInForeground(Context context) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
					.getRunningAppProcesses();
			// A null process list counts as not in the foreground.
			if (runningProcesses != null) {
				final String packageName = context.getPackageName();
				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						// Only a process whose name equals the package name counts, so separately
						// named processes of the app are ignored.
						if (processInfo.processName.equals(packageName)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

}
