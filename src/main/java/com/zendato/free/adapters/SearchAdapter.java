/*
 * Binds SearchResult items to rows. The mp3, mp4 and play buttons go to the matching
 * OnSearchResultClickListener methods, each with the row's result. The listener may be unset, and
 * taps then do nothing.
 */
package com.zendato.free.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.models.SearchResult;
import com.zendato.free.support.BaseAdapter;

import java.util.ArrayList;

/**
 * Search result rows: title, thumbnail, and controls for mp3 download, mp4 download and play.
 */
public class SearchAdapter extends BaseAdapter<SearchResult, SearchAdapter.Holder> {

    private OnSearchResultClickListener listener;

    public SearchAdapter(ArrayList<SearchResult> items, int layoutResId, Context context) {
        super(items, layoutResId, context);
    }

    public void setOnSearchResultClickListener(OnSearchResultClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindItem(Holder holder, final SearchResult model) {
        holder.title.setText(model.getTitle());
        loadImage(model.getThumbnail(), holder.thumbnail);
        // The lambdas capture this bind's model and are replaced on each bind, so a recycled row
        // reports the result it now shows. The null check runs at tap time, so a listener set
        // after binding still gets the taps.
        holder.mp3.setOnClickListener(v -> {
            if (listener != null) listener.confirmMp3Download(model);
        });
        holder.mp4.setOnClickListener(v -> {
            if (listener != null) listener.confirmMp4Download(model);
        });
        holder.play.setOnClickListener(v -> {
            if (listener != null) listener.playMp3(model);
        });
    }

    /**
     * View lookups run once per holder, not on every bind.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        Button mp3;
        Button mp4;
        Button play;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.textview_title);
            thumbnail = view.findViewById(R.id.imageview_thumbnail);
            mp3 = view.findViewById(R.id.button_mp3);
            mp4 = view.findViewById(R.id.button_mp4);
            play = view.findViewById(R.id.button_play);
        }
    }

    public interface OnSearchResultClickListener {
        void confirmMp3Download(SearchResult result);

        void confirmMp4Download(SearchResult result);

        void playMp3(SearchResult result);
    }
}
