package com.jalravia.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalravia.core.Store;
import com.jalravia.receiver.InstallReceiver;

/**
 * GCM's registration broadcast. InstallReceiver.track stops while the device registers for push;
 * once the registration id has come, the postback goes on with it ("key_register_status").
 */
public class RegistrationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("registration_id") != null && Store.isRegistering(context)) {
			Store.setRegistering(context, false);
			new InstallReceiver().onReceive(context, new Intent().putExtra("key_register_status", true));
		}
	}
}
