/*
 * Binds DownloadResponse items to rows, loading each thumbnail through BaseAdapter.loadImage. Taps
 * and long presses go to one OnVideoClickListener set by the owner. removeItem lets the owner drop
 * a single row with a removal animation instead of a full redraw.
 */
package com.zendato.free.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.models.DownloadResponse;
import com.zendato.free.support.BaseAdapter;

import java.util.ArrayList;

/**
 * Downloaded file rows with title and thumbnail. A tap opens the file, a long press deletes it.
 */
public class MediaFilesAdapter extends BaseAdapter<DownloadResponse, MediaFilesAdapter.Holder> {

    private OnVideoClickListener listener;

    public MediaFilesAdapter(ArrayList<DownloadResponse> items, int layoutResId, Context context) {
        super(items, layoutResId, context);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the download's row. The list is shared with the caller, so it loses the item too.
     */
    public void removeItem(DownloadResponse download) {
        // indexOf compares with equals. An unknown download gives -1, and nothing changes.
        int position = displayItems.indexOf(download);
        if (position < 0) return;
        displayItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindItem(Holder holder, final DownloadResponse model) {
        holder.title.setText(model.getTitle());
        loadImage(model.getThumbnail(), holder.thumbnail);
        // Listeners are reattached on every bind, so a recycled row always reports the download it
        // now shows.
        holder.itemView.setOnClickListener(v -> listener.onVideoClick(model));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onVideoLongClick(model);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.textview_title);
            thumbnail = view.findViewById(R.id.imageview_thumbnail);
        }
    }

    public interface OnVideoClickListener {
        void onVideoClick(DownloadResponse download);

        void onVideoLongClick(DownloadResponse download);
    }
}
