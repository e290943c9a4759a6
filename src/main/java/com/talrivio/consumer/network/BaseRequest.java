/*
 * Base for network requests. It posts name/value form parameters with a checksum header through an
 * async HTTP client, and the response goes to the caller's handler.
 */
package com.talrivio.consumer.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.RequestChecksum;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseRequest {

    /**
     * Subclasses such as FeedbackRequest store a mode, but submitRequest does not read it.
     */
    public enum RequestMode {
        ASYNC,
        SYNC
    }


    public void submitRequest(String url, List<NameValuePair> params, AsyncHttpResponseHandler responseHandler) {
        RequestParams requestParams = new RequestParams();

        for (NameValuePair nameValuePair : params) {
            // The pairs are copied into loopj's RequestParams in list order.
            requestParams.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        com.loopj.android.http.AsyncHttpClient asyncClient = ApiClient.createAsyncClient();
        // The checksum is computed over the same params list that is posted, so any parameter
        // added later would not be covered by it.
        asyncClient.addHeader("checksum", RequestChecksum.computePostChecksum(params));
        asyncClient.post(url, requestParams, responseHandler);

    }
}
