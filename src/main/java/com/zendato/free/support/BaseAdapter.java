/*
 * Generic RecyclerView adapter that inflates one layout for every row and passes each non-null
 * item to the subclass's bindItem. Row count and binding read displayItems, which starts as the
 * same list object as items. Images load through Picasso with the launcher icon as placeholder and
 * as fallback for a missing URL.
 */
package com.zendato.free.support;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zendato.free.R;

import java.util.ArrayList;

public abstract class BaseAdapter<M, Holder extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<Holder> {

	protected ArrayList<M> items;
	protected ArrayList<M> displayItems;
	protected Context context;
	protected int layoutResId;

	public BaseAdapter(ArrayList<M> items, int layoutResId, Context context) {
		this.items = items;
		// Shares the list object rather than copying it, so changes to items show in displayItems
		// until it is reassigned.
		this.displayItems = items;
		this.layoutResId = layoutResId;
		this.context = context;
	}

	protected void loadImage(String url, ImageView imageView) {
		if (context == null) return;
		// A null or empty URL loads the launcher icon itself.
		if (url == null || url.isEmpty()) {
			Picasso.get().load(R.mipmap.ic_launcher).placeholder(R.mipmap.ic_launcher).into(imageView);
		} else {
			Picasso.get().load(url).placeholder(R.mipmap.ic_launcher).into(imageView);
		}
	}



	protected abstract Holder createViewHolder(View view, int viewType);

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches rows itself.
		return createViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(layoutResId, parent, false), viewType);
	}

	protected abstract void bindItem(Holder holder, M model);

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		if (displayItems == null || holder == null) return;
		M item = displayItems.get(position);
		// A null item leaves the holder showing whatever it was last bound to.
		if (item == null) return;
		bindItem(holder, item);
	}

	@Override
	public int getItemCount() {
		if (displayItems == null) return 0;
		return displayItems.size();
	}

	public Context getContext() {
		return context;
	}

}
