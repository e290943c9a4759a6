/*
 * Runs one net-banking-banks GET off the main thread. onPreExecute tells the callback the call is
 * starting, and doInBackground builds the URL from AppConfig.BASE_URL and the transaction id.
 * onPostExecute then passes the body, or null, back. The context is held weakly, so a task that
 * outlives its screen returns null instead of keeping that screen alive.
 */
package com.talrivio.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;

import java.lang.ref.WeakReference;

/**
 * Fetches the net-banking banks for the transaction id in params[0] and hands the raw response
 * string (null on failure) to the callback on the main thread.
 */
public class BanksListTask extends AsyncTask<String, Void, String> {

    private final TaskCallback<String, Void, String> callback;
    private final WeakReference<Context> contextRef;

    public BanksListTask(Context context, TaskCallback<String, Void, String> callback) {
        this.callback = callback;
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null)
            callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // A missing or null id is sent as an empty txn_id rather than failing the task.
        String txnId = params != null && params.length > 0 && params[0] != null ? params[0] : "";
        try {
            return new ApiClient(context).get(AppConfig.BASE_URL + "/api/consumer-app/netbanking-banks/?txn_id=" + txnId,
                    true, false, "", "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback != null)
            callback.onResult(result);
    }
}
