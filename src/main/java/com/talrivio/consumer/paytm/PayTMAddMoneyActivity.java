/*
 * Runs an add-money payment inside a WebView. onCreate reads the amount, prepares the WebView with
 * PaymentWebViewClient and a JavaScript bridge, then queues an AddMoneyRequest. The request's
 * success listener posts the returned form to a redirection URL, and the client finishes the
 * screen when a result URL appears. requestParams is shared state: built from preferences, signed
 * with session params, sent as the JSON body and read again by AddMoneyRequest for its checksum
 * header. Each finish() in these files is preceded by setResult(RESULT_OK) with the outcome in the
 * ADD_MONEY_RESULT_STATUS_KEY extra.
 */
package com.talrivio.consumer.paytm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrivio.callbacks.ActivityHolder;
import com.talrivio.consumer.R;
import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.AppConfig;
import com.talrivio.utils.ProgressHud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PayTMAddMoneyActivity extends Activity implements DialogInterface.OnCancelListener {

    static final String TAG = PayTMAddMoneyActivity.class.getSimpleName();
    private WebView webView;
    private WebViewClient webViewClient;
    private ActivityHolder responseBridge;
    private android.app.AlertDialog cancelDialog;
    SharedPreferences prefs;
    /**
     * Shared with the listeners and PaymentWebViewClient, which dismiss or cancel it; showProgress
     * creates it once and reuses it after that.
     */
    Dialog progressDialog;
    /**
     * Holds the signed parameters. It is set in requestAddMoney before queuing and read when
     * Volley asks AddMoneyRequest for its headers.
     */
    Map<String, String> requestParams;

    public static Map<String, String> buildPaymentParams(String txnId, String authToken, String name, String
            email, String amount) {
        Map<String, String> paramMap = new HashMap<String, String>();
        try {
            paramMap.put("txn_id", txnId);
            paramMap.put("auth_token", authToken);
            paramMap.put("name", name);
            paramMap.put("email", email);
            paramMap.put("amount", amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    private Map<String, String> signParams(Map<String, String> paramMap) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for(Map.Entry<String, String> entry : paramMap.entrySet()) {
            params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        // ApiClient.addSessionParams adds the session fields, and the list is then folded into a
        // new map. For a repeated name the later pair wins, and the caller's map is left
        // unchanged.
        final List<NameValuePair> nvpList = ApiClient.addSessionParams(this, "", params);
        paramMap = new HashMap<String, String>();
        for(NameValuePair nvp: nvpList){
            paramMap.put(nvp.getName(), nvp.getValue());
        }
        return paramMap;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_add_money);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = getSharedPreferences("TFSCustomerApp", Context.MODE_PRIVATE);

        // A missing "APYTM_ADD_AMOUNT" extra yields 0, which is still sent as the amount "0".
        int amount = getIntent().getIntExtra("APYTM_ADD_AMOUNT", 0);

        setupWebView();
        requestAddMoney(amount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The first call only creates the dialog through ProgressHud; later calls show it again if it
     * is hidden. The message is set through ProgressHud's static setMessage, not on this dialog
     * object.
     */
    void showProgress(String message) {
        if(progressDialog == null) {
            progressDialog = ProgressHud.createProgressDialog(this, "", true, false, this);
        } else if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        ProgressHud.setMessage(message);
    }

    private void requestAddMoney(int amount) {

        showProgress("Please Wait...");

        // "0" is sent for txn_id and auth_token. Name and email come from the "TFSCustomerApp"
        // preferences and default to empty strings.
        requestParams = buildPaymentParams("0", "0", prefs.getString("customer_name", ""),
                prefs.getString("customer_email", ""), ""+amount);

        // signing params
        requestParams = signParams(requestParams);

        // Requests queued earlier under the same tag are cancelled first. Volley does not deliver
        // responses for cancelled requests.
        ConsumerApp.getInstance().cancelPendingRequests("request_payload_tag");
        // Method 1 is Volley's POST, and caching is off so each call reaches the server.
        ConsumerApp.getInstance().addToRequestQueue(new AddMoneyRequest(this,
                1, AppConfig.BASE_URL + "/api/consumer-app/add-money/",
                new JSONObject(requestParams),
                new AddMoneySuccessListener(this),
                new AddMoneyErrorListener(this)).setShouldCache(false), "request_payload_tag");
    }

    /**
     * Posts the form-encoded payload as the body of a WebView POST to redirectUrl. If either value
     * is null or empty, only a warning is logged and nothing loads. getBytes uses the platform
     * default charset, which is UTF-8 on Android.
     */
    final void postRedirect(String redirectUrl, String payload) {
        if (!TextUtils.isEmpty(redirectUrl) && !TextUtils.isEmpty(payload)) {
            byte[] postPayload = payload.getBytes();
            webView.postUrl(redirectUrl, postPayload);
        } else {
            AppLogger.warn(TAG, "Redirection failed.URl:  " + redirectUrl + ", payload : " + payload);
        }
    }


    /**
     * initWebClients runs before addJavascriptInterface because it creates responseBridge; page
     * scripts reach the bridge as TFSResponse.
     */
    @SuppressLint("JavascriptInterface")
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.wv_add_money);
        // basic web configuration needed
        webView.clearFormData();
        // Clearing form data, cache, history, matches and SSL choices keeps data from earlier
        // sessions in this WebView out of the new payment page.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearMatches();
        webView.clearSslPreferences();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure content; the setter exists
            // only from Lollipop (API 21).
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // web listeners
        initWebClients();
        // customize your back-end communication through this object
        webView.addJavascriptInterface(responseBridge, "TFSResponse");
    }

    /**
     * The dialog is built once and cached, and later calls only re-show it. It is not cancelable,
     * so only Yes (finish with "cancelled") or No (dismiss) closes it.
     */
    public void showCancelDialog() {
        if(cancelDialog != null) {
            if(!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.transaction_cancel_confirm_msg)).setCancelable(false);
            builder.setPositiveButton("Yes", new CancelConfirmClickListener(this));
            builder.setNegativeButton("No", new DismissClickListener(this));
            cancelDialog = builder.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the reference makes the next showCancelDialog build a fresh dialog.
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
    }

    private void initWebClients() {
        responseBridge = new ActivityHolder(this);
        webViewClient = new PaymentWebViewClient(this);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_paytm_add_money, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty, so a cancel reported to this listener has no further effect on the screen.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    /**
     * Back never closes the screen directly; it asks for confirmation through showCancelDialog.
     */
    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    public void onBackButtonPressed(View view) {
        onBackPressed();
    }

    /**
     * Unlike the back path, this click handler finishes with "cancelled" at once, without asking.
     */
    public void finishActivity(View view) {
        Intent data = new Intent();
        data.putExtra("ADD_MONEY_RESULT_STATUS_KEY", "cancelled");
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
