/*
 * Plays songs from a list: the local song library, or a single remote song passed in the intent.
 * onCreate builds the views and starts LoadMusic. LoadMusic fills allSongs off the main thread,
 * then rebuilds the adapter and calls syncPlayerService. onStart and syncPlayerService run the
 * same steps to hand the intent's song, the player view, this listener and the whole list to the
 * app-wide PlayerService. The search box runs FilterSongsTask, which swaps in a new adapter over
 * the matching songs. A PLAY counter decides when an interstitial ad is shown on a song click.
 */
package com.zendato.free.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zendato.free.R;
import com.zendato.free.adapters.MusicAdapter;
import com.zendato.free.models.Config;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Playable;
import com.zendato.free.player.PlayerService;
import com.zendato.free.support.AdsActivity;
import com.zendato.free.support.BaseActivity;
import com.zendato.free.support.widget.PlayerView;
import com.zendato.free.utils.AdsUtils;
import com.zendato.free.utils.Logger;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

public class PlayerActivity extends BaseActivity  implements MusicAdapter.OnMusicClickListener, PlayerService.OnSongChangeListener,  AdsActivity {

    /**
     * The song shown in the player view; set from the intent's "id" extra, from the service, or
     * from onSongSelected.
     */
    private Playable currentSong;
    private PlayerService playerService;
    /**
     * Result of the last filter; holds the same list object as allSongs when the query is empty.
     */
    protected ArrayList<Playable> displayedSongs;
    /**
     * Starts empty so the first adapter and any early lookup see no songs; LoadMusic replaces the
     * reference with a filled list.
     */
    private ArrayList<Playable> allSongs = new ArrayList<>();
    private MusicAdapter musicAdapter;
    private PlayerView playerView;
    private Config config;
    /**
     * Read from the "remote" extra; true means the list holds only the one song parsed from the
     * intent, and the service runs in single-song mode.
     */
    private boolean isRemote = false;
    private SweetAlertDialog progressDialog;
    private MenuItem searchMenuItem;
    private TextView emptyView;
    RecyclerView recyclerView;
    /**
     * Set in onCreate and cleared by the first sync that gets past the null checks, so only that
     * sync uses the intent's song and turns off auto play.
     */
    private boolean firstStart = false;
    private LinearLayout adContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        adContainer = findViewById(R.id.ad_container);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applyStatusBarColor(R.color.playerColor);
        setupToolbar();
        initViews();
        config = Config.fromSP(this);
        AdsActivity.showBannerAd(this, config.getAds().getAdsBanner().getUnitId());
        firstStart = true;
        // Passes the activity in as params[0], which loadSongs casts back.
        new LoadMusic().execute(this);



    }

    private void applyStatusBarColor(int color){
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,color));
    }

    @Override
    public LinearLayout getAdContainer() {
        return adContainer;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the songs are not loaded yet, this lookup finds nothing and the method returns early;
        // syncPlayerService repeats these steps once loading ends.
        currentSong = findSongFromIntent();
        isRemote = getIntent().getBooleanExtra("remote", false);
        Logger.debug("Playeract", "songtoPlay: "+currentSong);
        playerService = getApp().getPlayerService();
        if(playerService == null || currentSong == null || allSongs == null || musicAdapter == null) {
            return;
        }
        Playable oldSong = null;
        // Only a song that is already playing counts as old, so a paused song is started again
        // below.
        if(playerService.isPlaying()){
            oldSong = playerService.getCurrentSong();
        }

        if(firstStart){
            playerService.disableAutoPlay();
            firstStart = false;
        }else{
            currentSong = playerService.getCurrentSong();
        }

        playerService.setSingleSongMode(isRemote);
        playerView.setPlaybackController(playerService.getPlayer());
        playerView.setSongInfo(currentSong);
        playerService.setPlayerView(playerView);
        playerService.setSongChangeListener(this);
        playerService.setPlaylist(allSongs);


        // When the service is already playing the chosen song, only the UI and the highlighted row
        // are refreshed, so playback goes on without a restart.
        if(oldSong != null && currentSong.equals(oldSong)){
            Logger.debug("PlayerActivity",  "User clicked the same song. Invalidating ui");
            playerService.refreshUi();
            musicAdapter.setPlayingSong(currentSong);
        }else{
            Logger.debug("PlayerActivity",  "User clicked new song. Setting song in playerService");
            playerService.playSong(currentSong, isRemote);
        }
    }

    /**
     * Runs from onSongsLoaded once allSongs is filled, doing what onStart could not do while the
     * list was still empty. On the first run firstStart is still true, so the intent's song is
     * kept and auto play is turned off.
     */
    private void syncPlayerService() {
        currentSong = findSongFromIntent();
        playerService = getApp().getPlayerService();
        isRemote = getIntent().getBooleanExtra("remote", false);
        if(playerService == null || currentSong == null || allSongs == null || musicAdapter == null) {
            return;
        }
        Playable oldSong = null;
        if (playerService.isPlaying()) {
            oldSong = playerService.getCurrentSong();
        }

        if (firstStart) {
            playerService.disableAutoPlay();
            firstStart = false;
        } else {
            currentSong = playerService.getCurrentSong();
        }

        playerService.setSingleSongMode(isRemote);
        playerView.setPlaybackController(playerService.getPlayer());
        playerView.setSongInfo(currentSong);
        playerService.setPlayerView(playerView);
        playerService.setSongChangeListener(this);
        playerService.setPlaylist(allSongs);


        if (oldSong != null && currentSong.equals(oldSong)) {
            playerService.refreshUi();
            musicAdapter.setPlayingSong(currentSong);
        } else {
            playerService.playSong(currentSong, isRemote);
        }
    }

    private void initViews() {
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener((View view) -> shareApp());
        playerView = findViewById(R.id.playerview);
        setupRecyclerView();
    }

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_share));
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    /**
     * Called in onCreate over the empty list and again after loading. The second call builds a new
     * adapter because the first one still holds the old list object.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);

        musicAdapter = new MusicAdapter(allSongs, R.layout.item_music, this);
        musicAdapter.setOnMusicClickListener(this);
        recyclerView.setAdapter(musicAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        hideTitle();
        showHomeUp();
    }
    @Override
    public void onSongSelected(Playable song) {
        // The service can report a song before LoadMusic has built the adapter, hence the check.
        if(musicAdapter != null){
            musicAdapter.setPlayingSong(song);
        }
        currentSong = song;

    }
    @Override
    public void onSongPlayed(Playable song) {
        if(musicAdapter != null){
            musicAdapter.refreshSong(song);
        }

    }
    @Override
    public void onDownloadResponse(final DownloadResponse response) {
        // The counter is raised on every click; playback below goes ahead whether or not an ad is
        // shown.
        AdsUtils.incrementCounter(this, "PLAY");
        if(AdsUtils.shouldShowAd(this, "PLAY")){
            showInterstitialAd(response);
        }
        if(playerService != null){
            playerService.disableAutoPlay();
            // Auto play is turned off before the clicked song is handed to the service.
            playerService.playSongFromList(response);

        }
    }

    private void showInterstitialAd(final DownloadResponse response){
        // No ad unit configured for PLAY means no ad is loaded at all.
        if(AdsUtils.getAdUnit(config, "PLAY") == null)
            return;
        String unitId = AdsUtils.getAdUnit(config, "PLAY").getUnitId();
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The ad is shown as soon as it finishes loading; an exception from show is only printed,
        // so it never stops playback.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    interstitialAd.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Linear search of allSongs by the intent's "id" extra. It returns null when the extra is
     * absent or no song matches, and onStart and syncPlayerService treat both cases as nothing to
     * play.
     */
    public Playable findSongFromIntent(){
        String songId = getIntent().getStringExtra("id");
        Logger.debug("PlayerActvity", "Id of song: "+songId);
        if(songId == null)
            return null;
        for(Playable playable : allSongs){
            if(playable.getId().equals(songId))
                return playable;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the player and returns to the previous screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(getMenuResId(), menu);
        searchMenuItem = menu.findItem(getSearchMenuId());
        // Returning false here means Android does not display the menu.
        if (searchMenuItem == null) {
            Logger.debug("Searchable fragment", "SearchMenuItem is null");
            return false;
        }
        searchMenuItem.collapseActionView();
        SearchView searchView = (SearchView)searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return true;
    }

    public int getSearchMenuId() {
        return R.id.search;
    }

    public int getMenuResId() {
        return R.menu.menu_search;
    }

    /**
     * Both this and onQueryChanged start a new FilterSongsTask on each call; this one runs even
     * before the adapter exists.
     */
    public void filterSongs(final String query) {
        new FilterSongsTask().execute(query, this);
    }

    public void onQueryChanged(final String query) {
        // Skips filtering until the list views are set up, since onFilterFinished writes to
        // recyclerView.
        if(musicAdapter == null || recyclerView == null) {
            return;
        }
        new FilterSongsTask().execute(query, this);
    }

    private SearchView.OnQueryTextListener queryListener;

    {
        // Built in an instance initializer so the listener exists before onCreateOptionsMenu
        // attaches it.
        queryListener =  new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(final String query) {
                hideKeyboard();
                if (PlayerActivity.this.emptyView != null) {
                    PlayerActivity.this.emptyView.setVisibility(View.GONE);
                }
                // The filter runs on submit as well as on each change, and focus is then cleared
                // from the search view.
                PlayerActivity.this.filterSongs(query);
                ((SearchView)PlayerActivity.this.searchMenuItem.getActionView()).clearFocus();
                // False leaves the SearchView's default submit handling in place.
                return false;
            }

            public boolean onQueryTextChange(final String newText) {
                PlayerActivity.this.onQueryChanged(newText);
                return false;
            }


        };
    }


    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showProgress() {
        // The dialog is created once and reused, so repeated calls show the same window.
        if(progressDialog == null){
            progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText(getString(R.string.title_please_wait));
        }

        progressDialog.show();
    }

    @Override
    public void setInterstitialAd(InterstitialAd mInterstitialAd) {

    }

    @Override
    public InterstitialAd getInterstitialAd() {
        // No interstitial is kept here; the PLAY ad is built locally in showInterstitialAd.
        return null;
    }


    @Override
    public Activity getHostActivity() {
        return this;
    }

    @Override
    public void showAd(String key, OnAdClosedListener listener, Object... data) {
    }

    @Override
    public void loadInterstitialAd(String key) {
    }

    @Override
    public void onAdFlowFinished() {
    }

    /**
     * A progress dialog still showing while the songs load would leak its window.
     */
    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    private class LoadMusic extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            return loadSongs(params);
        }

        @Override
        protected void onPostExecute(String s) {
            onSongsLoaded(s);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        /**
         * Runs on the background thread. Local mode reads the stored songs from the database;
         * remote mode parses a DownloadResponse from the intent extra, marks it for play and makes
         * it the only entry.
         */
        protected String loadSongs(Object... args){
            PlayerActivity activity = (PlayerActivity) args[0];
            // Filled here and swapped in whole, so the main thread never sees a half-filled list.
            ArrayList<Playable> songs = new ArrayList<>();
            isRemote = getIntent().getBooleanExtra("remote", false);
            if(!isRemote) {
                songs.addAll(new SQLDatabaseAdapter(activity).getSongs(true));
            }else{
                DownloadResponse playable = (DownloadResponse) parseExtra(DownloadResponse.class);
                playable.isPlay = true;
                songs.add(playable);
            }
            // The reference is replaced only after the list is complete.
            allSongs = songs;
            return "Executed";
        }

        protected void onSongsLoaded(final String result){
            // A finishing activity skips the UI work, so no views or dialog are touched after
            // close.
            if (isFinishing()){
                return;
            }
            dismissProgress();
            // The order matters: the adapter must hold the loaded list before syncPlayerService
            // can mark the playing song in it.
            setupRecyclerView();
            syncPlayerService();

        }



    }
    // Filters the songs by title and swaps in a new adapter with the result.
    private class FilterSongsTask extends AsyncTask<Object, Void, PlayerActivity> {
        protected PlayerActivity doInBackground(final Object... params) {
            return filterInBackground(params);
        }

        protected void onPostExecute(final PlayerActivity result) {
            onFilterFinished(result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Takes the query as params[0] and the activity as params[1]. The match is a
         * case-insensitive substring test on the title, so "Rain" keeps "Purple rain" and drops
         * "Sunny day". An empty query reuses allSongs itself rather than a copy.
         */
        protected PlayerActivity filterInBackground(final Object... params) {
            final String query = (String)params[0];
            PlayerActivity activity = (PlayerActivity)params[1];
            if (!query.isEmpty()) {
                displayedSongs = new ArrayList<>();
                for (Playable music : allSongs){

                    if (music.getTitle().toLowerCase().contains(query.toLowerCase()))
                        displayedSongs.add(music);
                }
            }
            else {
                displayedSongs = allSongs;
            }
            return activity;
        }

        /**
         * Runs on the main thread, where the adapter is built over the filtered songs and gets its
         * click listener.
         */
        protected void onFilterFinished(final PlayerActivity activity) {
            musicAdapter = new MusicAdapter(displayedSongs, R.layout.item_music, activity);
            musicAdapter.setOnMusicClickListener(activity);
            recyclerView.setAdapter(musicAdapter);
        }
    }
}
