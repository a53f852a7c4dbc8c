/*
 * Runs a YouTube search through the NewPipe extractor on an AsyncTask and turns the first result
 * page into SearchResult items. Each run initialises DownloaderImpl and NewPipe with the device
 * locale, fetches the page, and keeps only stream entries, copying name, thumbnail and URL. The
 * optional loading listener is set on before the work and off after it, and then onSuccess
 * receives the result.
 */
package com.zendato.free.models;

import android.os.AsyncTask;

import com.zendato.free.utils.DownloaderImpl;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.localization.Localization;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeSearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public abstract class NewPipeRequest extends AsyncTask<Void, Void, ArrayList<SearchResult>> {

	private String query;
	private LoadingListener loadingListener;

	public NewPipeRequest(String query, LoadingListener loadingListener) {
		this.query = query;
		this.loadingListener = loadingListener;
	}

	public void start() {
		execute();
	}

	protected abstract void onSuccess(ArrayList<SearchResult> items);

	protected abstract void onError(int stringRes);

	@Override
	protected ArrayList<SearchResult> doInBackground(Void... voids) {
		try {
			ArrayList<SearchResult> items = new ArrayList<>();
            DownloaderImpl.init(new OkHttpClient.Builder());
			Localization localization = Localization.fromLocale(Locale.getDefault());
			NewPipe.init(DownloaderImpl.getInstance(), localization);
			// service 0 is YouTube
			YoutubeSearchExtractor extractor = (YoutubeSearchExtractor) NewPipe.getService(0).getSearchExtractor(query);
			// fetchPage loads the results that getInitialPage then reads; only this first page is
			// used, with no paging.
			extractor.fetchPage();
			for (InfoItem infoItem : extractor.getInitialPage().getItems()) {
				// Channels, playlists and other non-stream entries are skipped, so the list can be
				// shorter than the page.
				if (infoItem.getInfoType() == InfoItem.InfoType.STREAM) {
					StreamInfoItem streamInfo = (StreamInfoItem) infoItem;
					SearchResult item = new SearchResult();
					item.title = streamInfo.getName();
					item.thumbnail = streamInfo.getThumbnailUrl();
					item.setUrl(streamInfo.getUrl());
					item.videoId = streamInfo.getUrl().replace("https://www.youtube.com/watch?v=","");
					items.add(item);
				}
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<SearchResult> result) {
		super.onPostExecute(result);
		if (loadingListener != null) loadingListener.setLoading(false);
		// onSuccess is called even when the background step returned null, so implementations have
		// to accept a null list.
		onSuccess(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (loadingListener != null) loadingListener.setLoading(true);
	}

	public interface LoadingListener {
		void setLoading(boolean isLoading);
	}

}
