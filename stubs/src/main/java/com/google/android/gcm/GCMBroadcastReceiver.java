// Stand-in for the GCM client's GCMBroadcastReceiver: passes GCM intents on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, serviceClassName(context)));
    }

    /** The app's service is PACKAGE.GCMIntentService. */
    static String serviceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
