/*
 * Sends a one-time code to the server on a background thread and returns the raw reply string.
 * onStart runs first on the UI thread, then doInBackground performs a GET, then onPostExecute
 * passes the result through deliverResult to onResult. A null result means missing input, a
 * cleared context or a failed request.
 */
package com.talrivio.consumer.paytm.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talrivio.callbacks.TaskCallback;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;

import java.lang.ref.WeakReference;

public class OtpValidateTask extends AsyncTask<String, Void, String> {

    private final TaskCallback<String, Void, String> callback;
    /**
     * Held weakly so a pending task does not keep its Context alive; if it has been cleared by the
     * time doInBackground runs, no request is made.
     */
    private final WeakReference<Context> contextRef;
    private static final String TAG = OtpValidateTask.class.getSimpleName();
    private SharedPreferences prefs;

    public OtpValidateTask(Context context, TaskCallback<String, Void, String> callback) {
        this.callback = callback;
        contextRef = new WeakReference<Context>(context);
        // The preferences object is fetched once here, while the context is still strongly held;
        // the saved state value itself is read later, on the worker thread.
        prefs = context.getSharedPreferences(
                "TFSCustomerApp", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onStart();
    }


    @Override
    protected String doInBackground(String... params) {
        String serverResponse = null;
        if (params != null && params.length > 0 && contextRef != null && contextRef.get() != null) {
                try {
                    ApiClient client = new ApiClient(contextRef.get());

                    // Only params[0] is used, appended as the otp query value, followed by the
                    // saved state, or an empty string if none is saved.
                    serverResponse = client
                            .get(AppConfig.fallbackUrl + "/api/consumer-app/validate-otp/?otp=" + params[0] + "&state=" + prefs.getString(AppConfig.STATE_KEY, ""), true, false,
                                    "", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

        } else {
            AppLogger.e(TAG, "param or context is NULL!");
        }

        return serverResponse;
    }

    @Override
    protected void onPostExecute(String s) {
        deliverResult(s);
    }

    protected void deliverResult(String s) {
        super.onPostExecute(s);
        if (callback != null)
            callback.onResult(s);
    }
}
