/*
 * Lists downloaded video records read from SQLDatabaseAdapter in a RecyclerView, filters them by
 * title as the user searches, opens one through a video app chooser on click, and deletes the file
 * and record on long click. setupList builds the list once onViewCreated has found the views, and
 * reloadDownloads, reached through refresh, rereads the database and rebuilds the adapter.
 * downloads holds the full list from the last read. The search callbacks build a new adapter over
 * either a filtered copy or that full list, and the click handlers act on whichever adapter is
 * current.
 */
package com.zendato.free.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendato.free.R;
import com.zendato.free.adapters.MediaFilesAdapter;
import com.zendato.free.models.Config;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.support.SearchableFragment;
import com.zendato.free.utils.Logger;
import com.zendato.free.vendor.FileManager;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

public class VideoFragment extends SearchableFragment implements MediaFilesAdapter.OnVideoClickListener {

    protected RecyclerView recyclerView;
    protected MediaFilesAdapter adapter;
    private TextView emptyView;
    private RecyclerView.ItemDecoration itemDecoration;
    protected SQLDatabaseAdapter database;
    /**
     * After a non-empty query this holds the matches; an empty query sets it to null in onSearch
     * but to the full downloads list in onQueryChanged.
     */
    protected ArrayList<DownloadResponse> filteredDownloads;
    /**
     * Starts empty so the search callbacks have a list before any database read; each read
     * replaces the reference.
     */
    protected ArrayList<DownloadResponse> downloads = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opts the fragment into options menu callbacks.
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.recycler);
        emptyView = view.findViewById(R.id.textview_no_downloads);
        // Kept in a field so reloadDownloads can remove it before adding it again.
        itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        setupList();
    }

    private void setupList() {
        if (getActivity() == null || recyclerView == null)
            return;
        // A new database adapter is made on each load and kept in the field, so deleteDownload
        // removes records through the same instance.
        database = new SQLDatabaseAdapter(getActivity());
        downloads = database.getDownloads();
        // With no records, the empty message replaces the list and no adapter is set, so adapter
        // keeps its previous value, which is null on the first load.
        if(downloads.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter = new MediaFilesAdapter(downloads, R.layout.item_media_file, getActivity());
        adapter.setOnVideoClickListener(this);
        // The decoration is added here once; reloadDownloads removes this same instance before
        // adding it again.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reload path. The emptyView null checks let it run when it is called through refresh.
     */
    protected void reloadDownloads() {
        // recyclerView is null until onViewCreated has run, so a refresh that arrives earlier does
        // nothing.
        if (getActivity() == null || recyclerView == null)
            return;
        database = new SQLDatabaseAdapter(getActivity());
        downloads = database.getDownloads();
        if(downloads.isEmpty()) {
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            return;
        }
        if (emptyView != null)
            emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter over the freshly read list replaces any filtered adapter, so an active
        // search filter stops showing after a reload.
        adapter = new MediaFilesAdapter(downloads, R.layout.item_media_file, getActivity());
        adapter.setOnVideoClickListener(this);
        // remove first so the divider is not added twice on reload
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Public entry point for callers outside the fragment to reread the database and redraw the
     * list.
     */
    public void refresh() {
        reloadDownloads();
    }

    @Override
    public void onSearch(String query) {
        // Ignores queries that arrive before the list view exists.
        if (downloads == null || recyclerView == null)
            return;
        // Matching is a case-insensitive substring test on titles: for titles Beach Trip and
        // Sunset, the query be keeps only Beach Trip, while t keeps both.
        if (!query.isEmpty()) {
            filteredDownloads = new ArrayList<>();
            for (DownloadResponse response : downloads) {
                if (response.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredDownloads.add(response);
                }
            }
            adapter = new MediaFilesAdapter(filteredDownloads, R.layout.item_media_file, getActivity());
        } else {
            // An empty query shows the full list again, and the null marks that no filter is
            // active.
            filteredDownloads = null;
            adapter = new MediaFilesAdapter(downloads, R.layout.item_media_file, getActivity());
        }
        adapter.setOnVideoClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onQueryChanged(String query) {
        if (downloads == null || recyclerView == null)
            return;
        // Same title filter as onSearch, run as the query text changes; each change builds a new
        // adapter rather than updating the current one.
        if (!query.isEmpty()) {
            filteredDownloads = new ArrayList<>();
            for (DownloadResponse response : downloads) {
                if (response.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredDownloads.add(response);
                }
            }
            adapter = new MediaFilesAdapter(filteredDownloads, R.layout.item_media_file, getActivity());
            adapter.setOnVideoClickListener(this);
        } else {
            filteredDownloads = downloads;
            adapter = new MediaFilesAdapter(downloads, R.layout.item_media_file, getActivity());
            adapter.setOnVideoClickListener(this);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onVideoClick(DownloadResponse download) {
        Logger.log("DownloadsFragment", "Clicked " + download.getPath());
        if (getActivity() == null)
            return;
        Config.fromSP(getActivity());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.encode(download.getPath())));
        // setDataAndType sets the raw path and the video/mp4 type together, replacing the data
        // given to the constructor, so the chooser offers apps that handle that type.
        intent.setDataAndType(Uri.parse(download.getPath()), "video/mp4");
        // createChooser makes the system show the app picker every time, even if a default player
        // is set; attachedContext is inherited.
        attachedContext.startActivity(Intent.createChooser(intent, "Select app"));
    }

    @Override
    public void onVideoLongClick(DownloadResponse download) {
        // A long click deletes at once, with no confirmation step.
        deleteDownload(download);
    }

    private void deleteDownload(DownloadResponse download) {
        if (download == null || adapter == null || database == null)
            return;
        // The record and the list entry are removed whether or not the file deletion succeeded;
        // isDeleted only picks the toast message.
        boolean isDeleted = FileManager.deleteFile(download);
        database.removeDownload(download, false);
        adapter.removeItem(download);
        // While a filter shows, the adapter holds the filtered list, not the full one.
        downloads.remove(download);
        Toast.makeText(getActivity(), getString(isDeleted ? R.string.message_delete_success : R.string.error_deleting), Toast.LENGTH_SHORT).show();
    }

}
