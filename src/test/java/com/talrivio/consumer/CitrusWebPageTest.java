package com.talrivio.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 28: the payment page reports the outcome page the gateway sends it to. */
@RunWith(RobolectricTestRunner.class)
public class CitrusWebPageTest {

    @Test
    public void successPageEndsThePaymentWithSuccess() {
        Intent intent = new Intent().putExtra("redirectUrl", "http://127.0.0.1:1/pay")
                .putExtra("postData", "amount=250&txn_id=7");
        CitrusWebPage page = Robolectric.buildActivity(CitrusWebPage.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webview);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1:1/pay", null);
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/o_success?txn=7"));

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("success", shadowOf(page).getResultIntent().getStringExtra("txn_response"));
    }
}
