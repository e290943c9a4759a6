/*
 * Forwards each install broadcast to three receivers in a fixed order, giving each the same
 * context and intent. An exception thrown by one skips the receivers after it.
 */
package com.talrivio.consumer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AffleMultipleInstallReceivers extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new com.jalravia.receiver.InstallReceiver().onReceive(context, intent);
		new com.e.i().onReceive(context, intent);
		new com.moe.pushlibrary.InstallReceiver().onReceive(context, intent);
	}
}
