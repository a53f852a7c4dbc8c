/*
 * Shows a list of media results (trends when the view is created, search results after a query)
 * and turns taps on a result into a download or a playback. Searches go either through
 * NewPipeRequest or a remote API, chosen by the saved config's search URL, and API errors fall
 * back to NewPipeRequest. Searches and downloads can first pass an interstitial-ad counter held by
 * the host AdsActivity, which calls onAdClosed with the query or result so the work resumes. Mp3
 * items either go through a configured conversion service (two chained requests) or through
 * NewPipe audio extraction, and other items through video extraction. All paths end in
 * enqueueDownload on MainActivity's DownloadHelper or in openPlayer, and they share the
 * progressDialog, toast and results fields.
 */
package com.zendato.free.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendato.free.R;
import com.zendato.free.activities.MainActivity;
import com.zendato.free.activities.PlayerActivity;
import com.zendato.free.adapters.SearchAdapter;
import com.zendato.free.models.Config;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.NewPipeRequest;
import com.zendato.free.models.SearchResponse;
import com.zendato.free.models.SearchResult;
import com.zendato.free.models.TrendsRequest;
import com.zendato.free.support.AdsActivity;
import com.zendato.free.support.SearchableFragment;
import com.zendato.free.utils.AdsUtils;
import com.zendato.free.utils.Cache;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.utils.DownloaderImpl;
import com.zendato.free.utils.Logger;
import com.zendato.free.utils.Utils;
import com.zendato.free.vendor.AsyncRequest;
import com.zendato.free.vendor.DownloadHelper;
import com.zendato.free.vendor.DownloadListener;
import com.zendato.free.vendor.Downloadable;
import com.zendato.free.vendor.JsonParser;
import com.zendato.free.vendor.UrlBuilder;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.localization.Localization;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.StreamInfo;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Receives result clicks from SearchAdapter through the confirm and play callbacks near the end of
 * the class, loading callbacks from NewPipeRequest and TrendsRequest, and ad-closed callbacks from
 * the host activity.
 */
public class SearchFragment extends SearchableFragment
        implements SearchAdapter.OnSearchResultClickListener, NewPipeRequest.LoadingListener,
        TrendsRequest.LoadingListener, AdsActivity.OnAdClosedListener {

    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected SearchAdapter adapter;
    /**
     * Built lazily by showProgress and shared by every conversion and extraction step;
     * dismissProgress does nothing unless it is showing, so the repeated dismiss calls in
     * onSuccess, onFinish and the catch blocks do no harm.
     */
    ProgressDialog progressDialog;
    public int status = 0;
    /**
     * A single toast reference: each new message cancels the previous one, so quick messages
     * replace each other instead of queueing.
     */
    public Toast toast = null;
    private TextView searchMessageView;

    /**
     * search results
     */
    protected ArrayList<SearchResult> results = new ArrayList<>();

    /**
     * The views are looked up before loadTrends starts, so the request callbacks find recyclerView
     * and searchMessageView already set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressbar);
        searchMessageView = view.findViewById(R.id.textview_search_message);
        loadTrends();
    }

    /**
     * The message is applied only when the dialog is first built; later calls show the same dialog
     * with that first message.
     */
    private void showProgress(String message) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(attachedContext);
            progressDialog.setMessage("Please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while a conversion runs; only
            // dismissProgress closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
        }
        progressDialog.show();

    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * indicates the download permission status.
     */
    private boolean permissionRequested = false;


    /**
     * ================================================================================
     * SEARCH SECTION
     * ================================================================================
     */

    @Override
    public void onSearch(String query) {

        // Ad-free users skip the counter entirely; for others the "SEARCH" counter is incremented
        // before shouldShowAd, so the check already counts this search.
        if (ConfigUtils.isAdFree(attachedContext)) {
            dispatchSearch(query);
        } else {
            AdsUtils.incrementCounter(getActivity(), "SEARCH");
            if (AdsUtils.shouldShowAd(getActivity(), "SEARCH")) {
                // The query travels as the ad payload; onAdClosed receives it back as a String and
                // resumes the search.
                showAd(query);
            } else {
                dispatchSearch(query);
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {
        // Suggestions are fetched only when this config flag is false; an encoding error while
        // building the suggestion request is printed and the query change is otherwise ignored.
        if (!Config.fromSP(attachedContext).isRahim()) {
            try {
                fetchSuggestions(query);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true when the storage permission is granted or the device is below API 23; otherwise
     * it starts the system request with request code 1 and returns false, and the answer arrives
     * in onRequestPermissionsResult.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first denial asks again: permissionRequested is set after that retry, so a
        // second denial does not trigger another request and no request loop forms.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            if (!permissionRequested) {
                checkStoragePermission();
            }
            permissionRequested = true;
        }

    }
    /**
     * display an interstitial before starting the download
     *
     * @param result item object
     */
    private void downloadWithAd(SearchResult result) {

        // Same gate as onSearch but with the "DOWNLOAD" counter; the result itself is the ad
        // payload, and startDownload is called with true, meaning download rather than play.
        if (ConfigUtils.isAdFree(attachedContext)) {
            startDownload(result, true);
        } else {
            AdsUtils.incrementCounter(getActivity(), "DOWNLOAD");

            if (AdsUtils.shouldShowAd(getActivity(), "DOWNLOAD")) {
                showAd(result);
            } else {
                startDownload(result, true);
            }
        }
    }

    /**
     * show ad interstitial.
     *
     * @param object can be the download object or the search query.
     */
    private void showAd(Object object) {

        Logger.log("SearchFragment", "User reached peak. Should show ad now");
        // The ad is shown only when the host is an AdsActivity, with the key "SEARCH" for both
        // searches and downloads, this fragment as close listener and the query or result as
        // payload.
        if (getActivity() != null && getActivity() instanceof AdsActivity) {
            Logger.log("SearchFragment", "Showing search||download ad in activity");
            ((AdsActivity) getActivity()).showAd("SEARCH", this, object);
        }
    }

    @Override
    public void onAdClosed(Object... params) {

        // Chooses the work to resume by payload type: a String restarts the search, a SearchResult
        // starts its download; any other type, or a null first element, does nothing.
        if (params != null && params[0] != null) {
            if (params[0] instanceof String) { //query
                Logger.log("SearchFragment", "Ad was closed, continuing search");
                dispatchSearch((String) params[0]);
            } else if (params[0] instanceof SearchResult) {
                Logger.log("SearchFragment", "Ad was closed, continuing download");
                startDownload((SearchResult) params[0], true);
            }

        }
    }

    /**
     * dispatch the search task to appropriate worker.
     *
     * @param query query term.
     */
    private void dispatchSearch(String query) {

        // Any non-null restriction blocks the search with a short "Not supported" toast before any
        // request is made.
        if (ConfigUtils.getRestriction(attachedContext) != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(attachedContext, "Not supported", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // A search URL equal to "youtube", in any letter case, selects the NewPipe path; any other
        // value uses the remote API.
        if (Config.fromSP(attachedContext).getSearchUrl().equalsIgnoreCase("youtube")) {
            searchYouTube(query);
        } else {
            searchApi(query);
        }
    }

    /**
     * Fetch search results from Youtube using {@link NewPipeRequest}
     *
     * @param query query term
     */
    @SuppressLint("StaticFieldLeak")
    private void searchYouTube(final String query) {

        // Showing an empty list first clears the previous results while the new search runs.
        showResults(new ArrayList<>());

        // This fragment is passed as the LoadingListener; onError leaves the list empty, as
        // cleared above.
        new NewPipeRequest(query, this) {

            @Override
            protected void onSuccess(ArrayList<SearchResult> results) {
                SearchFragment.this.results = results;
                // A null or empty list clears the recycler and shows the no-results message
                // instead of an empty adapter.
                if (SearchFragment.this.results != null && !SearchFragment.this.results.isEmpty()) {
                    showResults(SearchFragment.this.results);
                } else {
                    SearchFragment.this.recyclerView.removeAllViews();
                    SearchFragment.this.searchMessageView.setText(getString(R.string.error_no_results));
                    SearchFragment.this.searchMessageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(int what) {
            }
        }.start();


    }

    /**
     * This will asynchronously load trends to the recycler view.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadTrends() {

        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }

        Config config = Config.fromSP(attachedContext);


        // Country and playlists come from the saved config, and the success handling matches
        // searchYouTube.
        new TrendsRequest(config.getCountry(), config.getPlayLists(), this) {

            @Override
            protected void onSuccess(ArrayList<SearchResult> results) {
                SearchFragment.this.results = results;
                if (SearchFragment.this.results != null && !SearchFragment.this.results.isEmpty()) {
                    showResults(SearchFragment.this.results);
                } else {
                    SearchFragment.this.recyclerView.removeAllViews();
                    SearchFragment.this.searchMessageView.setText(getString(R.string.error_no_results));
                    SearchFragment.this.searchMessageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onError(int what) {
            }
        }.start();
    }

    /**
     * This will push the search request to the API
     *
     * @param query query term
     */
    private void searchApi(final String query) {

        try {

            // The API URL is built from the query; onStart switches the UI into loading state
            // through setLoading.
            new AsyncRequest().executeWithListener(UrlBuilder.buildSearchUrl(query, getActivity()), new AsyncRequest.AsyncRequestListener() {

                @Override
                public void onStart() {
                    setLoading(true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    try {

                        // A null body ends with a networking toast and loading cleared, without
                        // falling back to NewPipe.
                        if (response == null) {
                            if (SearchFragment.this.toast != null) {
                                SearchFragment.this.toast.cancel();
                            }
                            SearchFragment.this.toast = Toast.makeText(SearchFragment.this.attachedContext, SearchFragment.this.getString(R.string.message_networking), Toast.LENGTH_SHORT);
                            SearchFragment.this.toast.show();
                            setLoading(false);
                            return;
                        }
                        // The bytes are decoded with the platform default charset.
                        String responseBody = new String(response);
                        parseSearchResponse(responseBody, query);

                    } catch (Exception e) {
                        // Any exception while handling the body, and any HTTP failure below, falls
                        // back to the NewPipe search with the same query.
                        searchYouTube(query);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    searchYouTube(query);

                }

                // Loading is cleared in parseSearchResponse, on an empty body and in the outer catch,
                // not here.
                @Override
                public void onFinish() {


                }

            });

        } catch (Exception e) {
            // Reached when building the URL or starting the request throws; loading is cleared,
            // the last toast is cancelled and the NewPipe search runs instead.
            setLoading(false);
            if (SearchFragment.this.toast != null) {
                SearchFragment.this.toast.cancel();
            }
            searchYouTube(query);
        }


    }

    /**
     * Only a response that parses and reports ok replaces Cache.items and the list; a non-ok
     * response keeps the old list but still clears loading, and a parse exception falls back to
     * NewPipe.
     */
    private void parseSearchResponse(final String responseBody, final String query) {

        try {

            SearchResponse searchResponse = JsonParser.fromJson(responseBody, SearchResponse.class);

            if (searchResponse != null && searchResponse.isOk()) {
                Cache.items = searchResponse.getItems();
                showResults(searchResponse.getItems());
            }

            setLoading(false);

        } catch (Exception e) {
            searchYouTube(query);
        }

    }

    /**
     * Show results in the recyclerView
     *
     * @param items list of search items fetched from api
     */
    @SuppressWarnings("ConstantConditions")
    protected void showResults(ArrayList<SearchResult> items) {

        // Skipped when the fragment is detached or its view was not created; each call builds a
        // new adapter instead of updating the old one.
        if (getActivity() == null || recyclerView == null) {
            return;
        }
        results = items;


        adapter = new SearchAdapter(results, R.layout.item_search, getActivity());
        adapter.setOnSearchResultClickListener(this);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL);

        // Added once: the view keeps its decorations across result lists.
        if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(dividerItemDecoration);
        // A new layout manager is set on every call, together with the new adapter below.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * automatically toggle progress bar state
     *
     * @param isLoading tells the progressbar if searching is on progress or not
     */
    @Override
    public void setLoading(boolean isLoading) {

        // Uses INVISIBLE rather than GONE, so the layout keeps its size while the recycler and
        // progress bar swap.
        if (recyclerView == null || progressBar == null) {
            return;
        }

        recyclerView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);

        /*
        hide the message view while loading
         */
        if (isLoading) {
            // The inherited message view is hidden when loading starts; nothing here shows it
            // again when loading ends.
            messageView.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * start downloading the selected item
     *
     * @param result requested item
     */
    private void startDownload(SearchResult result, boolean playOrDownload) {
        // playOrDownload true means download and false means play; callers pass false only from
        // playMp3. Restricted configs get the same "Not supported" toast as searches.
        if (ConfigUtils.getRestriction(attachedContext) != null) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(attachedContext, "Not supported", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // Requests the storage permission if it is missing; the flow goes on without waiting for
        // the answer.
        checkStoragePermission();

        String videoID = result.getVideoId();

        // A video id that contains ".mp3" is treated as a direct file URL: spaces become %20 (for
        // example "my song.mp3" becomes "my%20song.mp3") and it is downloaded or played with no
        // extraction.
        if (videoID.contains(".mp3")) {
            result.setUrl(videoID.replace(" ", "%20"));
            DownloadResponse response = new DownloadResponse(result, result.getUrl());

            if (playOrDownload) {
                enqueueDownload(response);
            } else {
                openPlayer(response);
            }

            return;

        }

        String convertRef = Config.fromSP(attachedContext).getConvertRef();

        // Stored on the result so that downloadOrPlay, which runs after the asynchronous
        // extraction, still knows whether to play or download.
        result.isPlay = !playOrDownload;
        // Mp3 play goes to audio extraction; mp3 download with convertRef "one" goes to the
        // conversion service; any other mp3 download goes to audio extraction; non-mp3 goes to
        // video extraction, which only ever downloads, through downloadDirect.
        if (result.getExtension().equalsIgnoreCase("mp3")) {
            if (result.isPlay) {
                loadMusicStreams(result);
            } else if (convertRef.equalsIgnoreCase("one")) {
                convertAndDownload(result, playOrDownload);
            } else {
                loadMusicStreams(result);
            }
        } else {
            loadStreams(result);
        }

    }

    /**
     * The catch covers only a failure to start the task; errors during extraction are handled
     * inside LoadStreams.
     */
    public void loadStreams(SearchResult result) {

        try {
            new LoadStreams().execute(result);
        } catch (Exception e) {
            dismissProgress();
            Toast.makeText(attachedContext, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    public void downloadDirect(SearchResult result) {

        // A URL longer than 10 characters is the only test of success; since failed extraction
        // returns the result unchanged, a URL it already carried is downloaded.
        if (result.getUrl() != null && result.getUrl().length() > 10) {
            DownloadResponse response = new DownloadResponse(result, result.getUrl());
            enqueueDownload(response);
        } else {
            Toast.makeText(attachedContext, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadMusicStreams(SearchResult result) {

        try {
            new LoadMusicStreams().execute(result);
        } catch (Exception e) {
            dismissProgress();
            Toast.makeText(attachedContext, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same length test as downloadDirect, but isPlay, set in startDownload, picks the player
     * instead of the queue.
     */
    public void downloadOrPlay(SearchResult result) {

        if (result.getUrl() != null && result.getUrl().length() > 10) {

            DownloadResponse response = new DownloadResponse(result, result.getUrl());

            if (!result.isPlay) {
                enqueueDownload(response);
            } else {
                openPlayer(response);
            }
        } else {
            Toast.makeText(attachedContext, getString(R.string.error_unknown), Toast.LENGTH_SHORT).show();
        }
    }

    public void convertAndDownload(SearchResult result, boolean playOrDownload) {
        try {
            String videoID = result.getVideoId();

            final AsyncRequest asyncRequest = new AsyncRequest();
            // The stored convert config is decoded into JSON whose "url" is the request target and
            // whose "type" selects how "data" is sent.
            String convertConfig = Utils.decode(Config.fromSP(attachedContext).getConvertUrl(), attachedContext);
            JSONObject jsonObject = new JSONObject(convertConfig);
            String url = jsonObject.getString("url");
            String type = jsonObject.getString("type");
            if (type != null) {
                // "header" adds each key of the "data" object as a request header; "json" sends
                // the "data" string as a JSON body; any other type sends the plain request.
                if (type.equalsIgnoreCase("header")) {
                    JSONObject jsonHeader = jsonObject.getJSONObject("data");

                    if (jsonHeader != null && jsonHeader.length() > 0) {
                        for (Iterator<String> iter = jsonHeader.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            asyncRequest.addHeader(key, jsonHeader.getString(key));
                        }
                    }
                } else if (type.equalsIgnoreCase("json")) {
                    asyncRequest.setJsonBody(jsonObject.getString("data"));
                }

            } else {
                asyncRequest.addHeader("User-Agent", getString(R.string.alert_msg));
            }
            // onStart shows the converting dialog and onFinish dismisses it, around both success
            // and failure.
            asyncRequest.executeWithListener(url, new AsyncRequest.AsyncRequestListener() {

                @Override
                public void onStart() {
                    showProgress(getString(R.string.message_converting));
                }

                @Override
                public void onFinish() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        // The whole first response body becomes the second part of the conversion
                        // request in requestConversion; an exception here or a failed request
                        // falls back to NewPipe audio extraction.
                        String body = new String(responseBody);
                        dismissProgress();
                        requestConversion(videoID, body, result, playOrDownload);
                    } catch (Exception e) {
                        dismissProgress();
                        loadMusicStreams(result);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    dismissProgress();
                    loadMusicStreams(result);
                }

            });
        } catch (Exception e) {
            // Errors while decoding the config or reading its keys (for example a missing "url" or
            // "type") fall back to NewPipe audio extraction.
            dismissProgress();
            loadMusicStreams(result);
        }

    }

    /**
     * Requests the converted mp3 url for the given video, then downloads or plays it.
     * Falls back to extracting the audio stream on any error.
     *
     * @param videoId video id
     */

    public void requestConversion(String videoId, String innerId, final SearchResult result, final boolean playOrDownload) {

        // The request URL is the alert_url resource followed by the video id, "&" and the body
        // from the first request: for id "abc" and body "k=1" it ends in "abc&k=1".
        try {
            Logger.log("Soundify", "trying recordmp3");
            new AsyncRequest().executeWithListener(attachedContext.getString(R.string.alert_url) + videoId + "&" + innerId, new AsyncRequest.AsyncRequestListener() {

                @Override
                public void onStart() {
                    showProgress(getString(R.string.message_converting));
                }

                @Override
                public void onFinish() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {

                        dismissProgress();
                        String body = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(body);
                        // The value is unused, but getString throws when "step_id" is missing,
                        // which sends the flow to the catch and its extraction fallback.
                        jsonObject.getString("step_id");
                        String url = jsonObject.getString("url");
                        if (url != null && url.length() > 10) {
                            url = "https:" + url;

                            DownloadResponse response = new DownloadResponse(result, url);

                            // A response without a title shows an error toast and falls back to
                            // NewPipe audio extraction instead of downloading.
                            if (response == null || response.getTitle() == null) {
                                if (SearchFragment.this.toast != null) {
                                    SearchFragment.this.toast.cancel();

                                }
                                SearchFragment.this.toast = Toast.makeText(SearchFragment.this.attachedContext, "Respons error", Toast.LENGTH_SHORT);
                                SearchFragment.this.toast.show();
                                loadMusicStreams(result);
                                return;
                            }

                            if (playOrDownload) {
                                enqueueDownload(response);
                            } else {
                                openPlayer(response);
                            }

                        }

                    } catch (Exception e) {
                        dismissProgress();
                        loadMusicStreams(result);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    dismissProgress();
                    // Without a result there is nothing to extract, so the fallback runs only for
                    // a non-null result.
                    if (result != null) {
                        loadMusicStreams(result);
                    }
                }

            });

        } catch (Exception e) {

            dismissProgress();
            loadMusicStreams(result);
        }
    }

    /**
     * open player to play a youtube or built resource
     *
     * @param response using response class
     */
    private void openPlayer(DownloadResponse response) {

        // Skipped when detached; the player gets a remote flag, the id, and the whole response as
        // JSON under the DownloadResponse class name as key.
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("remote", true);
        intent.putExtra("id", response.getId());
        intent.putExtra(DownloadResponse.class.getName(), response.toJson());
        startActivity(intent);

    }

    /**
     * A non-static AsyncTask: extraction runs in doInBackground off the main thread, and
     * onPreExecute and onPostExecute show and close the dialog on the main thread.
     */
    private class LoadStreams extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return extractVideoStream(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onVideoResultReady((SearchResult) result);
        }

        protected SearchResult extractVideoStream(Object... params) {

            try {
                SearchResult result = (SearchResult) params[0];
                int service_id = 0; // 0 means YouTube
                // The first init configures DownloaderImpl with a new OkHttp builder; the second,
                // with null, returns the downloader handed to NewPipe.init along with a fixed
                // localization.
                DownloaderImpl.init(new OkHttpClient.Builder());
                NewPipe.init(DownloaderImpl.init(null), new Localization("tr", "tr"));
                NewPipe.getService(service_id);
                // The watch URL is built from the result's video id.
                StreamInfo info = StreamInfo.getInfo("https://www.youtube.com/watch?v=" + result.getVideoId());
                List<VideoStream> videoStream = info.getVideoStreams();

                // The first video stream the extractor lists is used; spaces in its URL become
                // underscores, unlike the %20 used for direct mp3 ids.
                if (videoStream.size() > 0) {
                    result.setUrl(videoStream.get(0).getUrl().replace(" ", "_"));
                }
                return result;
            } catch (Exception e) {
                return (SearchResult) params[0];
            }
        }

        protected void onVideoResultReady(SearchResult result) {
            // Does nothing while the host activity is finishing; when getActivity() is null the
            // flow still continues.
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }
            dismissProgress();
            downloadDirect(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(attachedContext.getString(R.string.message_converting));
        }
    }

    /**
     * Same flow as LoadStreams but with the first audio stream, and it ends in downloadOrPlay so
     * the isPlay choice is kept.
     */
    private class LoadMusicStreams extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return extractAudioStream(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onAudioResultReady((SearchResult) result);
        }

        protected SearchResult extractAudioStream(Object... params) {

            try {
                SearchResult result = (SearchResult) params[0];
                int service_id = 0; // 0 means YouTube
                DownloaderImpl.init(new OkHttpClient.Builder());
                NewPipe.init(DownloaderImpl.init(null), new Localization("tr", "tr"));
                NewPipe.getService(service_id);
                StreamInfo info = StreamInfo.getInfo("https://www.youtube.com/watch?v=" + result.getVideoId());
                List<AudioStream> audioStream = info.getAudioStreams();

                // The first listed audio stream is used, with spaces in its URL replaced by
                // underscores.
                if (audioStream.size() > 0) {
                    result.setUrl(audioStream.get(0).getUrl().replace(" ", "_"));
                }
                return result;
            } catch (Exception e) {
                return (SearchResult) params[0];
            }
        }

        protected void onAudioResultReady(SearchResult result) {
            if (getActivity() != null && getActivity().isFinishing()) {
                return;
            }
            dismissProgress();
            // Reached after success and failure alike; downloadOrPlay shows the error toast when
            // no usable URL was set.
            downloadOrPlay(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(attachedContext.getString(R.string.message_converting));
        }

    }

    /**
     * add download to the queue.
     *
     * @param response container downloadable object
     */
    private void enqueueDownload(final DownloadResponse response) {

        // The host must be a MainActivity for the cast below; a detached fragment enqueues nothing
        // and counts nothing.
        if (getActivity() == null) {
            return;
        }

        DownloadHelper downloadHelper = ((MainActivity) getActivity()).getDownloadHelper();
        // A new listener is added to the host's helper for every enqueued download.
        downloadHelper.addListener(new DownloadListener() {
            @Override
            public void onStart() {
                if (SearchFragment.this.toast != null) {
                    SearchFragment.this.toast.cancel();
                }
                // Falls back to attachedContext for the toast when the fragment has left its
                // activity.
                SearchFragment.this.toast = Toast.makeText(SearchFragment.this.getActivity() == null ? SearchFragment.this.attachedContext : SearchFragment.this.getActivity(), SearchFragment.this.getString(R.string.message_download_started), Toast.LENGTH_SHORT);
                SearchFragment.this.toast.show();
            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onPause(String id) {
                Logger.log("SearchFragment", "Paused: " + id);
            }

            @Override
            public void onFailure(String cause) {
                if (SearchFragment.this.toast != null) {
                    SearchFragment.this.toast.cancel();
                }
                SearchFragment.this.toast = Toast.makeText(SearchFragment.this.getActivity() == null ? SearchFragment.this.attachedContext : SearchFragment.this.getActivity(), cause, Toast.LENGTH_SHORT);
                SearchFragment.this.toast.show();
            }

            @Override
            public void onSuccess(String path, Downloadable downloadable) {
                // The finished file path and the downloadable, cast to DownloadResponse, go to the
                // inherited fragment listener when one is set.
                if (listener != null) {
                    listener.onFragmentResult(path, (DownloadResponse) downloadable);
                }
            }
        });
        downloadHelper.startDownload(response);
        // The download count goes up as soon as the download is started, before its outcome is
        // known.
        ConfigUtils.incrementDownloadCount(attachedContext);
    }

    /**
     * The extension is set only after Yes is pressed, because startDownload chooses between the
     * mp3 and video paths from it; No just closes the dialog.
     */
    @Override
    public void confirmMp3Download(final SearchResult result) {

        if (getActivity() != null && result != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.title_download_confirmation));
            builder.setMessage(getString(R.string.message_confirm_download, result.getTitle()));
            builder.setPositiveButton(R.string.title_yes, (dialog, which) -> {

                if (dialog != null) {
                    dialog.dismiss();
                }
                result.setExtension("mp3");
                downloadWithAd(result);

            });
            builder.setNegativeButton(R.string.title_no, (dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }



    /**
     * Same confirmation as the mp3 case; setting "mp4" sends the download through video extraction
     * and downloadDirect.
     */
    @Override
    public void confirmMp4Download(final SearchResult result) {

        if (getActivity() != null && result != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.title_download_confirmation));
            builder.setMessage(getString(R.string.message_confirm_download, result.getTitle()));
            builder.setPositiveButton(R.string.title_yes, (dialog, which) -> {

                if (dialog != null) {
                    dialog.dismiss();
                }
                result.setExtension("mp4");
                downloadWithAd(result);

            });
            builder.setNegativeButton(R.string.title_no, (dialog, which) -> {
                if (dialog != null) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * Playback needs no confirmation and passes no ad gate; false tells startDownload to play, and
     * the mp3 extension sends it to audio extraction.
     */
    @Override
    public void playMp3(SearchResult result) {
        if (getActivity() != null && result != null) {
            result.setExtension("mp3");
            startDownload(result, false);
        }
    }
}
