/*
 * Hosts a WebView that sends the POST body from the launching intent to its redirect URL, with
 * JavaScript and DOM storage turned on and a bridge object made available to page script. Both
 * ways out, the back key and the view click handler, return RESULT_OK to the caller with a
 * txn_response extra of "cancelled".
 */
package com.talrivio.consumer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivio.callbacks.ActivityHolder;

public class CitrusWebPage extends Activity implements
		DialogInterface.OnCancelListener {

	/**
	 * Never created in this class; onPause cancels it only when other code has set it and it is
	 * showing.
	 */
	Dialog loadingDialog;
	SharedPreferences preferences;
	private WebView webView;
	private ActivityHolder jsBridge;
	private WebViewClient webViewClient;
	String postData;
	String redirectUrl;

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citrus_web_page);
		preferences = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		this.redirectUrl = intent.getStringExtra("redirectUrl");
		this.postData = intent.getStringExtra("postData");
		// The order matters: the WebView must be found before its settings are touched, and
		// setupWebViewClient creates jsBridge, so it has to run before addJavascriptInterface.
		this.findWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		this.setupWebViewClient();
		// Page script reaches the bridge under the global name TFSResponse.
		webView.addJavascriptInterface(jsBridge, "TFSResponse");
		// The postData extra must be present because it is dereferenced here; getBytes uses the
		// platform default charset for the POST body.
		byte[] bytes = postData.getBytes();
		webView.postUrl(redirectUrl, bytes);
	}

	private void findWebView() {
		this.webView = (WebView) findViewById(R.id.webview);
	}

	private void setupWebViewClient() {
		jsBridge = new ActivityHolder(this);
		webViewClient = new CitrusWebViewClient(this);
		webView.setWebViewClient(webViewClient);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("txn_response", "cancelled");
		// Cancellation still reports RESULT_OK, so callers tell outcomes apart by the txn_response
		// extra, not by the result code.
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
		this.finish();
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler; it returns the same result as a
	 * back press.
	 */
	public void finishActivity(View view) {
		Intent intent = new Intent();
		intent.putExtra("txn_response", "cancelled");
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

}
