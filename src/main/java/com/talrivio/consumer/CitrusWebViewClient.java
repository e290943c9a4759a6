/*
 * Watches the payment web page for result URLs and turns them into an activity result for the
 * CitrusWebPage that owns this client. It also shows a progress dialog during each page load.
 */
package com.talrivio.consumer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivio.utils.ProgressHud;

class CitrusWebViewClient extends WebViewClient {
	final CitrusWebPage page; 
	
	CitrusWebViewClient(CitrusWebPage page) {
		this.page = page;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Markers are checked in this order, so a URL holding more than one is reported by the
		// first match. All three outcomes return RESULT_OK and differ only in the txn_response
		// extra.
		if (url.contains("o_success")) {
			
			if (page.loadingDialog.isShowing()) {
				page.loadingDialog.cancel();
			}
			
			Intent intent = new Intent();
			intent.putExtra("txn_response", "success");
			page.setResult(Activity.RESULT_OK, intent);
			page.finish();
			
			// Returning true stops the web view from loading the result URL itself.
			return true;
		} else if (url.contains("o_failure")) {
			
			if (page.loadingDialog.isShowing()) {
				page.loadingDialog.cancel();
			}
			
			Intent intent = new Intent();
			intent.putExtra("txn_response", "failure");
			page.setResult(Activity.RESULT_OK, intent);
			page.finish();
			
			return true;
		} else if (url.contains("o_cancelled")) {
			
			if (page.loadingDialog.isShowing()) {
				page.loadingDialog.cancel();
			}
			
			Intent intent = new Intent();
			intent.putExtra("txn_response", "cancelled");
			page.setResult(Activity.RESULT_OK, intent);
			page.finish();
			
			return true;
		}else return false;
	}

	@Override
	public void onPageStarted(WebView view,String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Any dialog still showing from an earlier load is cancelled before a new one replaces it
		// in page.loadingDialog.
		if (page.loadingDialog != null && page.loadingDialog.isShowing()) {
			page.loadingDialog.cancel();
		}
		page.loadingDialog = ProgressHud.createProgressDialog(page, "", true, false, page);
		// The loader text comes from preferences, with a fixed fallback when the key is absent.
		ProgressHud.setMessage(page.preferences.getString("LOADER_MSG_GENERAL", "Internet pipes seem to be clogged"));

	}

	@Override
	public void onPageFinished(WebView view,String url) {	if (page.loadingDialog.isShowing()) {
		page.loadingDialog.cancel();
	}
	}
}
