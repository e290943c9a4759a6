/*
 * Waits for the "download_count" preference to change, then unregisters itself and cancels the
 * owning receiver's wait timer so the deferred track never runs. waitingTaskActive is cleared only
 * when that timer exists.
 */
package com.jalravia.receiver;

import android.content.SharedPreferences;

import com.jalravia.core.AppLog;

class PreferenceWatcher
	implements SharedPreferences.OnSharedPreferenceChangeListener
{
	PreferenceWatcher(InstallReceiver owner)
	{
		this.receiver = owner;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals("download_count")) {
			AppLog.log(0, "Stop the waiting task");
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
			if (this.receiver.waitTimer != null) {
				AppLog.log(0, "Cancle timer task:");
				InstallReceiver.waitingTaskActive = false;
				this.receiver.waitTimer.cancel();
			}
		}
	}

	final InstallReceiver receiver;
}
