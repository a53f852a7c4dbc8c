/*
 * Downloads and parses one HTML page with Jsoup on an AsyncTask, toggling an optional loading
 * indicator around the request. onPreExecute turns loading on, doInBackground fetches the URL off
 * the main thread, and onPostExecute turns loading off before calling onError with error_null or
 * onSuccess with the parsed document. Subclasses supply both callbacks; start runs the task, which
 * an AsyncTask instance allows only once.
 */
package com.zendato.free.models;

import android.os.AsyncTask;

import com.zendato.free.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class JsoupRequest extends AsyncTask<Void, Void, Document> {
    private String url;
    private LoadingListener loadingListener;

    public JsoupRequest(String url, LoadingListener loadingListener) {
        this.url = url;
        this.loadingListener = loadingListener;
    }

    public void start() {
        execute();
    }

    protected abstract void onSuccess(Document result);

    protected abstract void onError(int stringRes);

    @Override
    protected Document doInBackground(Void... voids) {
        // Stays null when the fetch throws an IOException, which sends onPostExecute down its
        // error branch: the error is reported there, on the main thread.
        Document doc = null;
        try {
            doc = Jsoup.connect(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    @Override
    protected void onPostExecute(Document result) {
        super.onPostExecute(result);
        // Cleared before either callback runs, so handlers already see loading off.
        if(loadingListener != null) loadingListener.setLoading(false);
        if(result == null) {
            onError(R.string.error_null);
            return;
        }
        onSuccess(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(loadingListener != null) loadingListener.setLoading(true);
    }

    public interface LoadingListener {
        void setLoading(boolean isLoading);
    }

}
