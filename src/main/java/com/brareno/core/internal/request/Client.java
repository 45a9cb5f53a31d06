/*
 * Lazily builds a single DefaultHttpClient on the first getClient call and returns that same
 * instance afterwards; the method is synchronized, so concurrent first calls still create only
 * one. Connections come from a thread-safe pool that serves http on port 80 and https on 443.
 */
package com.brareno.core.internal.request;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient that all requests share. Its pooled connection manager serves the API
 * tasks and the 20 image threads at once.
 */
@SuppressWarnings("deprecation")
public final class Client {
    private static final int CONNECT_TIMEOUT_MILLIS = 13000;
    private static final int READ_TIMEOUT_MILLIS = 14000;

    private static HttpClient client = null;

    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            // Connect times out after 13 s and a stalled read after 14 s; each limit applies on
            // its own, so one request can wait longer than either.
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT_MILLIS);
            // The pool holds at most 40 connections overall and 25 per route; when every request
            // goes to one host, the per-route cap is reached first.
            ConnManagerParams.setMaxTotalConnections(params, 40);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(25));

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }
}
