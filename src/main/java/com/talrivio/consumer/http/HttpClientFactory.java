package com.talrivio.consumer.http;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Makes the blocking HTTP client with the given parameters (timeouts); a null connection manager
 * means the default one. The context is not needed by the client itself.
 */
public class HttpClientFactory {

    private final HttpParams params;
    private final ClientConnectionManager connectionManager;

    public HttpClientFactory(Context context, HttpParams params, ClientConnectionManager connectionManager) {
        this.params = params;
        this.connectionManager = connectionManager;
    }

    public HttpClient createClient() {
        return new DefaultHttpClient(connectionManager, params);
    }
}
