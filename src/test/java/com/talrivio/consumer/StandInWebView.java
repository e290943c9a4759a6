package com.talrivio.consumer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The device's WebView under Robolectric (named in robolectric.properties) for a form post, as a browser engine
 * sends it: the page starts, the form goes to the server, and a redirect is offered to the WebViewClient (which may
 * take it over) before it is loaded; a page that loads finishes. Other loads stay Robolectric's.
 */
@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {

    /** The last form posted. */
    static String lastPost;

    @RealObject
    private WebView view;

    @Implementation
    protected void postUrl(final String url, final byte[] postData) {
        lastPost = new String(postData);
        client().onPageStarted(view, url, null);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String location = post(url, postData);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (location == null) {
                            client().onPageFinished(view, url);
                        } else if (!client().shouldOverrideUrlLoading(view, location)) {
                            view.loadUrl(location);
                        }
                    }
                });
            }
        }).start();
    }

    private WebViewClient client() {
        return getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
    }

    /** Posts the form; the address a redirect sends the page on to, or null when the page itself loaded. */
    private static String post(String url, byte[] postData) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData);
            }
            int status = connection.getResponseCode();
            return status / 100 == 3 ? connection.getHeaderField("Location") : null;
        } catch (IOException e) {
            return null;
        }
    }
}
