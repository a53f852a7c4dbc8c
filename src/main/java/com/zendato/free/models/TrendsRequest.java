/*
 * Loads one YouTube playlist through the NewPipe extractor on an AsyncTask and turns its first
 * page into SearchResult items. Each run initialises DownloaderImpl and NewPipe with the device
 * locale, picks a playlist id from the playlists string by country code, fetches the page, and
 * keeps only stream entries. The optional loading listener is set on before the work and off after
 * it; onSuccess then gets the list, or onError gets error_no_results when the background step
 * failed.
 */
package com.zendato.free.models;

import android.os.AsyncTask;

import com.zendato.free.R;
import com.zendato.free.utils.DownloaderImpl;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.localization.Localization;
import org.schabi.newpipe.extractor.playlist.PlaylistExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public abstract class TrendsRequest extends AsyncTask<Void, Void, ArrayList<SearchResult>> {

	private LoadingListener loadingListener;
	private String country;
	private String playlists;

	public TrendsRequest(String country, String playlists, LoadingListener loadingListener) {
		this.country = country;
		this.playlists = playlists;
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
			StreamingService service = NewPipe.getService(0);
			String url;
			// playlists holds "defaultId|turkeyId"
			String[] ids = playlists.split("\\|");
			// The match ignores case: with playlists "P1|P2", country "tr" or "TR" loads list P2,
			// and any other country loads P1.
			if (country.equalsIgnoreCase("TR")) {
				// If playlists has no "|", ids has one entry and this line throws
				// ArrayIndexOutOfBoundsException, which the catch below turns into null; a null
				// country or playlists fails the same way.
				url = "https://www.youtube.com/playlist?list=" + ids[1];
			} else {
				url = "https://www.youtube.com/playlist?list=" + ids[0];
			}
			PlaylistExtractor extractor = service.getPlaylistExtractor(url);
			// Only the first page of the playlist is read; later pages are never requested.
			extractor.fetchPage();
			for (InfoItem infoItem : extractor.getInitialPage().getItems()) {
				if (infoItem.getInfoType() == InfoItem.InfoType.STREAM) {
					StreamInfoItem streamInfo = (StreamInfoItem) infoItem;
					SearchResult item = new SearchResult();
					item.title = streamInfo.getName();
					item.thumbnail = streamInfo.getThumbnailUrl();
					item.setUrl(streamInfo.getUrl());
					// Same id derivation as the search request: the watch prefix is stripped, and
					// other URL forms are kept whole.
					item.videoId = streamInfo.getUrl().replace("https://www.youtube.com/watch?v=","");
					items.add(item);
				}
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			// A null return makes onPostExecute report error_no_results, on the main thread.
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<SearchResult> result) {
		super.onPostExecute(result);
		// Cleared before either callback runs, so both handlers see loading already off.
		if (loadingListener != null) loadingListener.setLoading(false);
		if (result == null) {
			onError(R.string.error_no_results);
			return;
		}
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
