/*
 * Fetches remote settings on a worker thread using the stored network timeout, or 0 when it cannot
 * be parsed, and passes a 200 response body to parseSettings.
 */
package com.jalravia.receiver;

import com.jalravia.core.AppLog;
import com.jalravia.core.Http;
import com.jalravia.core.HttpResult;

class SettingsTask
	implements Runnable
{
	SettingsTask(InstallReceiver owner, String url)
	{
		this.receiver = owner;
		this.url = url;
	}

	@Override
	public void run()
	{
		HttpResult resp = null;

		AppLog.log(0, "GetSetting URL: " + this.url);

		int networkTimeOut = 0;
		try
		{
			if (com.jalravia.core.Store.getNetworkTimeOutValue(this.receiver.context) != null)
				networkTimeOut =
						Integer.parseInt(com.jalravia.core.Store.getNetworkTimeOutValue(this.receiver.context));
		}
		catch (Exception e) {
			AppLog.log(3, "GetSetting networkTimeOut Exception: " + e.getMessage());
		}

		resp = Http.request(this.url, networkTimeOut);

		// Set before the status check, so a failed or non-200 fetch is not retried in this
		// process.
		InstallReceiver.settingsFetched = true;
		if ((resp != null) && (resp.statusCode == 200)) {
			this.receiver.parseSettings(resp.body.toString());
			InstallReceiver.settingsFetched = true;
		}
	}

	final InstallReceiver receiver;
	private final String url;
}
