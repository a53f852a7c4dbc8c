/*
 * Shows Playable items in the player's list. The playing flag lives on each item: setPlayingSong
 * moves it and redraws only the rows that changed, and bindItem turns it into a tinted or
 * transparent background. refreshSong redraws one row without touching any flag.
 */
package com.zendato.free.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.models.Playable;
import com.zendato.free.support.BaseAdapter;

import java.util.ArrayList;

/**
 * The player's song rows: title, artist and thumbnail. The playing song's row is highlighted; a
 * tap hands the row's song to the listener.
 */
public class MusicAdapter extends BaseAdapter<Playable, MusicAdapter.Holder> {

    private OnMusicClickListener listener;

    public MusicAdapter(ArrayList<Playable> items, int layoutResId, Context context) {
        super(items, layoutResId, context);
    }

    public void setOnMusicClickListener(OnMusicClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindItem(Holder holder, final Playable model) {
        holder.title.setText(model.getTitle());
        holder.artist.setText(model.getArtist());
        loadImage(model.getThumbnail(), holder.thumbnail);
        // Both branches set the background, so a recycled row never keeps an old highlight. Alpha
        // 0x40 is 64 of 255, about a quarter opacity of playerColor.
        if (model.isPlaying())
            holder.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.playerColor), 0x40));
        else
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onDownloadResponse((DownloadResponse) model);
        });
    }

    /**
     * Marks the song equal to the given one as playing and every other one as not playing,
     * redrawing the rows that changed.
     */
    public void setPlayingSong(Playable song) {
        // Matching uses equals, so the song passed in need not be the same instance. Example:
        // moving play from row 2 to row 5 calls notifyItemChanged only for rows 2 and 5. A null
        // song clears every flag.
        for (int i = 0; i < displayItems.size(); i++) {
            Playable item = displayItems.get(i);
            boolean playing = item.equals(song);
            if (item.isPlaying() != playing) {
                item.setPlaying(playing);
                notifyItemChanged(i);
            }
        }
    }

    public void refreshSong(Playable song) {
        // Redraws one row from its current data. A song not in the list gives -1 and is ignored,
        // and no playing flag changes.
        int index = displayItems.indexOf(song);
        if (index != -1) notifyItemChanged(index);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        TextView artist;
        ImageView thumbnail;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.textview_title);
            artist = view.findViewById(R.id.textview_artist);
            thumbnail = view.findViewById(R.id.imageview_thumbnail);
        }
    }

    public interface OnMusicClickListener {
        void onDownloadResponse(DownloadResponse response);
    }
}
