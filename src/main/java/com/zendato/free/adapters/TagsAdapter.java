/*
 * Binds jsoup Elements from the freesound tag cloud to one-line rows. A tapped tag's Element goes
 * to the OnTagClickListener, if one is set.
 */
package com.zendato.free.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendato.free.R;
import com.zendato.free.support.BaseAdapter;

import java.util.ArrayList;

import org.jsoup.nodes.Element;

/**
 * Rows of the freesound tag cloud, one tag link per row showing its text.
 */
public class TagsAdapter extends BaseAdapter<Element, TagsAdapter.Holder> {

    private OnTagClickListener onTagClickListener;

    public TagsAdapter(ArrayList<Element> items, int layoutResId, Context context) {
        super(items, layoutResId, context);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindItem(Holder holder, final Element model) {
        // text() returns the combined, whitespace-normalised text of the element and its children,
        // so nested markup inside a link does not show.
        holder.tagView.setText(model.text());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole Element is passed, not just its text, so the listener can still read
                // attributes such as the link target.
                if (onTagClickListener != null)
                    onTagClickListener.onTagClick(model);
            }
        });
    }

    public interface OnTagClickListener {
        void onTagClick(Element tag);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView tagView;

        Holder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.textview_tag);
        }
    }
}
