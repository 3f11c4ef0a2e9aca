/*
 * Sends asynchronous GET requests for paths under AppConst.SERVER_URL through one shared
 * AsyncHttpClient.
 */
package com.hello.hellochat.utils;

import com.hello.hellochat.constant.AppConst;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * HTTP requests to the matching server.
 */
public class UrlRestClient {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The URL is plain concatenation and SERVER_URL is read on each call, so a change to it,
        // such as Host's trailing-slash loopback URL, applies to the next request.
        client.get(AppConst.SERVER_URL + path, params, responseHandler);
    }
}
