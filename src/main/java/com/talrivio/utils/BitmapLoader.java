/*
 * Downloads an image over HTTP on a background thread and hands the decoded bitmap to a callback.
 * execute takes the URL as its first argument, and doInBackground fetches it. onPostExecute then
 * runs on the UI thread and passes the result, possibly null, to the callback given to the
 * constructor.
 */
package com.talrivio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.talrivio.consumer.driverscore.AppLogger;

public class BitmapLoader extends AsyncTask {

    BitmapCallback callback = null;

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is used, and it must be a String.
        return loadBitmap((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Bitmap) result);
    }

    public BitmapLoader(BitmapCallback callback) {
        this.callback = callback;
    }

    protected Bitmap loadBitmap(String... params) {
        return fetchBitmap(params[0]);
    }

    protected void deliverResult(Bitmap resultBitmap) {
        // The callback must be non-null; it receives null for any failed download.
        callback.onBitmapLoaded(resultBitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns null on a non-200 status, a response without a body, any exception, or image data
     * BitmapFactory cannot decode. A new client is built for each request, and its connection
     * manager is shut down in finally on every path.
     */
    private Bitmap fetchBitmap(String url) {
        Bitmap resultBitmap = null;

        // step 1, the requested URL
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(url);
        try {
            // step 2, request HTTP GET
            HttpResponse getResponse = client.execute(getRequest);

            // step 3, verify if reply is OK
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                AppLogger.warn("consumerApp", "Error " + statusCode + " while retrieving bitmap from " + url);
                return resultBitmap;
            }

            // step 4, verify if we got some content from the server
            final HttpEntity getResponseEntity = getResponse.getEntity();
            if (getResponseEntity != null) {
                InputStream imageStream = null;
                try {
                    // step 5, extract and map content
                    imageStream = getResponseEntity.getContent();
                    // Returning here still runs the inner finally, closing the stream and
                    // consuming the entity, before the outer finally shuts the client down.
                    return BitmapFactory.decodeStream(imageStream);
                } finally {
                    // step 6, release the connection
                    if (imageStream != null) {
                        imageStream.close();
                    }
                    getResponseEntity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Aborting releases the request's connection before the failure is logged.
            getRequest.abort();
            AppLogger.d("consumerApp", "Something went wrong while retrieving bitmap from " + url +e.toString());

        } finally {
            client.getConnectionManager().shutdown();
        }
        return resultBitmap;
    }
}
