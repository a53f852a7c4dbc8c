/*
 * Binds Sound items to rows. The play button's label is read from the sound's playing flag at bind
 * time, so it changes only when the adapter is notified; AndroidPlayer does that after it flips
 * the flag. Play and download taps go to one OnMusicClickListener, if one is set.
 */
package com.zendato.free.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.models.Sound;
import com.zendato.free.support.BaseAdapter;

import java.util.ArrayList;

/**
 * Rows of sounds with title, waveform artwork, a play/pause button labelled after the sound's
 * playing flag, and a download button.
 */
public class SoundsAdapter extends BaseAdapter<Sound, SoundsAdapter.Holder> {

    /**
     * Null until set. Both buttons check it on each tap, so taps before then are ignored.
     */
    private OnMusicClickListener onMusicClickListener;

    public SoundsAdapter(ArrayList<Sound> items, int layoutResId, Context context) {
        super(items, layoutResId, context);
    }

    public void setOnMusicClickListener(OnMusicClickListener onMusicClickListener) {
        this.onMusicClickListener = onMusicClickListener;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    /**
     * The one play/pause button goes through onSoundToggle, which plays or pauses by the flag.
     */
    @Override
    protected void bindItem(Holder holder, final Sound model) {
        holder.titleView.setText(model.getTitle());
        loadImage(model.getArtwork(), holder.artworkView);
        // Example: a sound that AndroidPlayer has just marked playing is redrawn with Pause. After
        // pause or completion clears the flag and notifies the adapter, the row shows Play again.
        holder.playButton.setText(model.isPlaying() ? "Pause" : "Play");
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMusicClickListener != null)
                    onMusicClickListener.onSoundToggle(model);
            }
        });
        // Download passes the Sound itself. As a Downloadable it gives its mp3 url and can take
        // the saved file path.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMusicClickListener != null)
                    onMusicClickListener.onSoundDownload(model);
            }
        });
    }

    public interface OnMusicClickListener {
        void onSoundToggle(Sound sound);

        void onSoundPause(Sound sound);

        void onSoundDownload(Sound sound);
    }

    /**
     * Package-private holder whose views are looked up once and reused across binds.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView artworkView;
        Button playButton;
        Button downloadButton;

        Holder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.textview_title);
            artworkView = itemView.findViewById(R.id.imageview_artwork);
            playButton = itemView.findViewById(R.id.button_play);
            downloadButton = itemView.findViewById(R.id.button_download);
        }
    }
}
