/*
 * Runs one HTTP request with OkHttp on an AsyncTask worker thread and hands the response body
 * bytes to a listener. The caller adds headers, and optionally a JSON body, to the shared request
 * builder, then calls executeWithListener with the URL. onPreExecute fires onStart on the main
 * thread, doInBackground sets the URL and performs the blocking call, and onPostExecute fires
 * onFinish and then either onSuccess or onFailure.
 */
package com.zendato.free.vendor;

import android.os.AsyncTask;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Async task that performs an HTTP request and returns the response body.
 */


public class AsyncRequest extends AsyncTask<String, Void, byte[]> {

    private OkHttpClient client = new OkHttpClient();
    private Request.Builder requestBuilder = new Request.Builder();
    private AsyncRequestListener listener;

    public AsyncRequest() {
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        // Only HTTP/1.1 is offered, so the client never negotiates HTTP/2.
        client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

    }

    public void addHeader(String name, String value) {
        requestBuilder.addHeader(name, value);
    }

    @SuppressWarnings("unused")
    public void setJsonBody(String json) {
        RequestBody rb = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        // Turns the request into a POST; without this call the builder keeps its default GET.
        requestBuilder.method("POST", rb);
    }

    public void executeWithListener(String url, AsyncRequestListener listener) {
        this.listener = listener;
        // An AsyncTask runs only once, so a second call on the same object throws
        // IllegalStateException; each request needs a new AsyncRequest.
        execute(url);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected byte[] doInBackground(String... strings) {
        try {
            Request request = buildRequest(strings[0]);
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                // Reads the whole body into memory before it is returned to the main thread.
                return response.body().bytes();
            }
            response.body().close();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        // An IOException, a malformed url or an unmet response check ends as null, and
        // onPostExecute reports that as a failure.
        return null;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        super.onPostExecute(bytes);
        if (listener == null) {
            return;
        }

        listener.onFinish();
        if (bytes != null) {
            // The listener receives fixed codes, 200 for any non-null body and 401 for every null
            // result, with null headers, whatever status the server sent.
            listener.onSuccess(200, null, bytes);
        } else {
            listener.onFailure(401, null, null, null);
        }
    }

    private Request buildRequest(String url) {
        // Runs on the worker thread, where a malformed URL makes url() throw
        // IllegalArgumentException, which doInBackground catches.
        requestBuilder.url(url);
        return requestBuilder.build();
    }

    public interface AsyncRequestListener {
        void onStart();

        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

        void onFinish();
    }
}
