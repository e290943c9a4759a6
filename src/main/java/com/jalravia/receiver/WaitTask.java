/*
 * Timer task that clears waitingTaskActive and calls track on the timer's thread once the
 * 60-second wait ends.
 */
package com.jalravia.receiver;

import com.jalravia.core.AppLog;

import java.util.TimerTask;

class WaitTask extends TimerTask
{
	WaitTask(InstallReceiver owner)
	{
		this.receiver = owner;
	}

	@Override
	public void run()
	{
		AppLog.log(0, "Waiting task complete ");
		InstallReceiver.waitingTaskActive = false;
		cancel();
		this.receiver.track();
	}

	final InstallReceiver receiver;
}
