/*
 * Watches the add-money WebView's navigation for result URLs and shows the progress dialog around
 * page loads. A URL containing "o_success", "o_failure" or "o_cancelled" (tested in that order) is
 * consumed. The activity then finishes with the matching status and the URL's "message" query
 * value. Other URLs load normally: each page start shows the loader and each finish hides it.
 */
package com.talrivio.consumer.paytm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.utils.UrlUtils;

class PaymentWebViewClient extends WebViewClient {

    final PayTMAddMoneyActivity activity;

    PaymentWebViewClient(PayTMAddMoneyActivity context) {
        this.activity = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL, so result URLs are never
        // displayed.
        boolean urlOverridden = true;
        AppLogger.debug(PayTMAddMoneyActivity.TAG,"Loading Url: " + url);
        // This is a substring test on the whole URL, so ".../o_failure?next=o_success" contains
        // "o_success" and is treated as a success.
        if (url.contains("o_success")) {
            AppLogger.debug(PayTMAddMoneyActivity.TAG,"TRANSACTION SUCCESSFUL");
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.cancel();
            }

            Intent data = new Intent();
            data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "success");

            String message = UrlUtils.findValue(UrlUtils.parseQuery(url), "message");

            data.putExtra("ADD_MONEY_RESULT_MSG_KEY", message);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (url.contains("o_failure")) {
            AppLogger.debug(PayTMAddMoneyActivity.TAG,"TRANSACTION FAILURE");
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.cancel();
            }

            Intent data = new Intent();
            data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "failure");
            String message = UrlUtils.findValue(UrlUtils.parseQuery(url), "message");
            data.putExtra("ADD_MONEY_RESULT_MSG_KEY", message);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (url.contains("o_cancelled")) {
            AppLogger.debug(PayTMAddMoneyActivity.TAG,"TRANSACTION CANCELLED");
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.cancel();
            }

            Intent data = new Intent();
            data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "cancelled");

            String message = UrlUtils.findValue(UrlUtils.parseQuery(url), "message");

            data.putExtra("ADD_MONEY_RESULT_MSG_KEY", message);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            urlOverridden = false;
        }
        return urlOverridden;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // This also fires for the first POST from postRedirect. The request's "Please Wait..."
        // message is then replaced by the page loader text from preferences.
        super.onPageStarted(view, url, favicon);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }
        String progressMsg = activity.prefs.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged");
        activity.showProgress(progressMsg);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.cancel();
        }
    }
}
