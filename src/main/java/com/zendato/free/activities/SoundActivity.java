/*
 * Shows a list of sounds scraped from a web page and lets the user play, pause or download each
 * one. The page URL and screen title come from intent extras written by createIntent. fetchSounds
 * loads the page with a JsoupRequest, parses the ".sample_player_small" elements into Sound
 * objects and hands them to showSounds. Playback goes through the shared AndroidPlayer instance,
 * which is released when the activity is destroyed. Downloads use a new DownloadHelper each time,
 * and finished sounds are stored in the local database.
 */
package com.zendato.free.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.zendato.free.R;
import com.zendato.free.adapters.SoundsAdapter;
import com.zendato.free.models.JsoupRequest;
import com.zendato.free.models.Sound;
import com.zendato.free.player.AndroidPlayer;
import com.zendato.free.support.RecyclerActivity;
import com.zendato.free.vendor.DownloadHelper;
import com.zendato.free.vendor.DownloadListener;
import com.zendato.free.vendor.Downloadable;
import com.zendato.free.vendor.JsoupParser;
import com.zendato.free.vendor.SQLDatabaseAdapter;

import java.util.ArrayList;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SoundActivity extends RecyclerActivity implements SoundsAdapter.OnMusicClickListener, JsoupRequest.LoadingListener {

    private SoundsAdapter soundsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        showHomeUp();
        setActionBarTitle(getSoundTitle());
        recyclerView = findViewById(R.id.recycler);
        progressBar = findViewById(R.id.progressbar);
        // The request starts in onCreate, so each new activity instance loads the page again.
        fetchSounds(getSoundsUrl());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private void fetchSounds(String url) {
        new JsoupRequest(url, this) {
            @Override
            protected void onSuccess(Document document) {
                Elements elements = document.select(".sample_player_small");
                ArrayList<Sound> sounds = JsoupParser.parseSounds(elements);
                showSounds(sounds);
            }

            @Override
            protected void onError(@StringRes int message) {
                showToast(message);
            }
        }.start();
    }

    private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the layout manager, a divider and a new adapter on each call; it runs once for each
     * page loaded.
     */
    private void showSounds(ArrayList<Sound> sounds) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        soundsAdapter = new SoundsAdapter(sounds, R.layout.item_sound, this);
        soundsAdapter.setOnMusicClickListener(this);
        recyclerView.setAdapter(soundsAdapter);
    }

    /**
     * The extra keys here must match the ones read by getSoundsUrl and getSoundTitle.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, SoundActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }


    public String getSoundsUrl() {
        return getIntent().getStringExtra("url");
    }

    public String getSoundTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public void onSoundPause(Sound sound) {
        AndroidPlayer androidPlayer = AndroidPlayer.getInstance(this);
        // Pause only acts when the sound is playing; otherwise the click is ignored.
        if (sound.isPlaying()) {
            androidPlayer.pause();
        }
    }

    @Override
    public void onSoundDownload(Sound sound){
        // Each download gets its own helper and listener, so toasts and saving refer to the one
        // sound started here.
        DownloadHelper helper = new DownloadHelper(this);
        helper.addListener(new DownloadListener() {
            @Override
            public void onStart() {
                Toast.makeText(SoundActivity.this, "Download started", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPause(String message) {
                
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(SoundActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public <T extends Downloadable> void onSuccess(String filePath, T fetchable) {
                Toast.makeText(SoundActivity.this,  "Download of " + fetchable.getTitle()+" has been completed", Toast.LENGTH_SHORT).show();
                SQLDatabaseAdapter adapter = new SQLDatabaseAdapter(SoundActivity.this);
                // The cast expects the finished item to be a Sound, which is what startDownload is
                // given below.
                adapter.addSound((Sound)fetchable);
            }

            @Override
            public void onProgress(long progress) {

            }
        });
        helper.startDownload(sound);
    }

    @Override
    public void onSoundToggle(Sound sound) {
        AndroidPlayer androidPlayer = AndroidPlayer.getInstance(this);
        // One control both starts and pauses, chosen by the sound's current playing state.
        if (sound.isPlaying()) {
            androidPlayer.pause();
        } else {
            
            androidPlayer.play(sound, soundsAdapter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is shared through getInstance, so it is released here once the screen closes.
        AndroidPlayer.getInstance(this).release();
    }
}
