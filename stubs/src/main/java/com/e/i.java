// Stand-in for an unidentified library's install-referrer receiver (obfuscated name com.e.i): keeps the referrers in memory.
package com.e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class i extends BroadcastReceiver {
    /** The "referrer" extra of every broadcast received in this process, oldest first. */
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        referrers.add(intent.getStringExtra("referrer"));
    }
}
