/*
 * Runs the music screen. onCreate either finds the search and downloads fragments that the
 * fragment manager restored or adds both, with the downloads one hidden, and then wires the three
 * buttons. showFragment swaps their visibility in one transaction. The DownloadHelper made here is
 * handed out through getDownloadHelper and resumed after a granted permission. Finished downloads
 * come back through onFragmentResult, which writes them to the database and refreshes the
 * downloads fragment.
 */
package com.zendato.free.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.zendato.free.R;
import com.zendato.free.fragments.SearchFragment;
import com.zendato.free.fragments.VideoFragment;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.support.AdsBaseActivity;
import com.zendato.free.support.BaseFragment;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.vendor.DownloadHelper;
import com.zendato.free.vendor.Factory;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

/**
 * The music screen. It hosts the search (trends and results) and the downloads list; buttons
 * switch between them and open the player on the stored songs. Finished downloads are stored
 * here and the downloads list reloads.
 */
public class MainActivity extends AdsBaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private DownloadHelper downloadHelper;
    private SearchFragment searchFragment;
    private VideoFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        downloadHelper = new DownloadHelper(this);

        // Both fragments stay added; the hidden one keeps its view and shows no menu. After a
        // recreation the fragment manager has restored them already.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are looked up by the tags they were added with. Both are added in the same
        // transaction, so a restored search fragment means the downloads one was restored too.
        searchFragment = (SearchFragment) fragmentManager.findFragmentByTag("search");
        videoFragment = (VideoFragment) fragmentManager.findFragmentByTag("downloads");
        if (searchFragment == null) {
            searchFragment = Factory.createFragment(SearchFragment.class, R.layout.fragment_search);
            videoFragment = Factory.createFragment(VideoFragment.class, R.layout.fragment_video);
            // Hiding in the same transaction means the downloads fragment never shows over the
            // search one on first launch.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, searchFragment, "search")
                    .add(R.id.fragment_container, videoFragment, "downloads")
                    .hide(videoFragment)
                    .commit();
        }

        findViewById(R.id.button_search).setOnClickListener(v -> showFragment(searchFragment, videoFragment));
        findViewById(R.id.button_downloads).setOnClickListener(v -> showFragment(videoFragment, searchFragment));
        findViewById(R.id.button_songs).setOnClickListener(v -> openStoredSongs());
        showBanner();
    }

    private void showFragment(Fragment shown, Fragment hidden) {
        // Show and hide go in one commit, so the screen never shows both fragments or neither.
        // Tapping the button of the fragment already visible just shows it again and hides the
        // other again.
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
    }

    /**
     * Opens the player in local mode on the first stored song.
     */
    private void openStoredSongs() {
        // The song list is read fresh from the database on each tap. An empty list stops here with
        // a toast instead of opening the player.
        ArrayList<DownloadResponse> songs = new SQLDatabaseAdapter(this).getSongs(true);
        if (songs.isEmpty()) {
            Toast.makeText(this, "No stored song yet", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("remote", false);
        // Only the id of songs.get(0) goes in the intent, so the order that getSongs returns
        // decides which song opens.
        intent.putExtra("id", songs.get(0).getId());
        startActivity(intent);
    }

    public DownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    /**
     * A granted storage permission retries the download the helper parked while waiting for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result array, which Android delivers when the
        // request is cancelled, or a denial leaves the download parked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadHelper.resume();
        }
    }

    /**
     * A finished download: store it and reload the downloads list.
     */
    @Override
    public void onFragmentResult(String path, DownloadResponse response) {
        // The row is written before refresh is called, so the reloaded downloads list already
        // includes it.
        new SQLDatabaseAdapter(this).addDownload(response);
        videoFragment.refresh();
    }

    /**
     * The no-ads reward: once its interstitial is closed, searches and downloads skip the ad
     * counters.
     */
    public void onNoAdsClicked() {
        showAd("SEARCH", data -> ConfigUtils.setAdFree(this, true));
    }
}
