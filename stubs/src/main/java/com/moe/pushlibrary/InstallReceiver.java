// Stand-in for the MoEngage push library's install-referrer receiver: keeps the referrers in memory.
package com.moe.pushlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallReceiver extends BroadcastReceiver {
    /** The "referrer" extra of every broadcast received in this process, oldest first. */
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
