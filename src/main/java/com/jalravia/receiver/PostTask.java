/*
 * Runs one install postback on a worker thread. It stops if pingServer fails, then posts
 * buildParams JSON to the chosen URL with the stored timeout. On status 200 it saves the
 * registration id, parses the body, marks the post done and sets the download count to 1.
 * postInProgress is cleared whenever run returns normally, whether the post succeeds or fails.
 */
package com.jalravia.receiver;

import com.jalravia.core.AppLog;
import com.jalravia.core.Http;
import com.jalravia.core.HttpResult;

class PostTask
	implements Runnable
{
	PostTask(InstallReceiver owner, String url, String regID)
	{
		this.receiver = owner;
		this.url = url;
		this.registrationId = regID;
	}

	@Override
	public void run()
	{
		HttpResult resp = null;

		if (!this.receiver.pingServer()) {
			AppLog.log(0, "Exit because ping server fail...");
			InstallReceiver.postInProgress = false;
			return;
		}

		int networkTimeOut = 0;

		try {
			// A missing or non-numeric timeout value falls back to 0.
			if (com.jalravia.core.Store.getNetworkTimeOutValue(this.receiver.context) != null)
				networkTimeOut =
						Integer.parseInt(com.jalravia.core.Store.getNetworkTimeOutValue(this.receiver.context));
		}
		catch (Exception e) {
			AppLog.log(3, "Post networkTimeOut Exception: " + e.getMessage());
			networkTimeOut = 0;
		}

		resp = Http.request(this.url, this.receiver.buildParams(this.registrationId), networkTimeOut);
		if (resp != null)
		{
			if (resp.statusCode == 200) {
				// The id is saved only after the server accepts it, so the next update compares
				// against an id the server has already seen.
				if (this.registrationId != null) {
					AppLog.log(0, "RegistrationId: " + this.registrationId);
					com.jalravia.core.Store.saveRegistrationId(this.receiver.context, this.registrationId);
				}

				if (resp.body != null) {
					this.receiver.parseDownloadResponse(resp.body);
				}
				com.jalravia.core.Store.markPostDone(this.receiver.context);
				com.jalravia.core.Store.setDownloadCount(this.receiver.context, 1);
			}
		}
		InstallReceiver.postInProgress = false;
	}

	final InstallReceiver receiver;
	private final String url;
	private final String registrationId;
}
