package com.talrivio.consumer.network;

import com.d.a.a.e;
import com.d.a.a.h;
import com.talrivio.net.ApiClient;
import com.talrivio.utils.RequestChecksum;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseRequest {

    public enum RequestMode {
        ASYNC,
        SYNC
    }


    /**
     * Copies every param into the request and attaches a checksum computed over the same list, so
     * both reflect identical values. A new client is created per call.
     */
    public void submitRequest(String url, List<NameValuePair> params, e responseHandler) {
        h requestParams = new h();

        for (NameValuePair nameValuePair : params) {
            requestParams.a(nameValuePair.getName(), nameValuePair.getValue());
        }

        com.d.a.a.a_2 asyncClient = ApiClient.createAsyncClient();
        asyncClient.a("checksum", RequestChecksum.computePostChecksum(params));
        asyncClient.a(url, requestParams, responseHandler);

    }
}
