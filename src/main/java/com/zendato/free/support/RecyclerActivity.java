/*
 * Activity base that shows exactly one of a progress bar and a RecyclerView; subclasses assign
 * both fields, and until then setLoading does nothing.
 */
package com.zendato.free.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

public class RecyclerActivity extends BaseActivity {
	protected RecyclerView recyclerView;
	protected ProgressBar progressBar;

	public void setLoading(boolean isLoading) {
		if (progressBar == null || recyclerView == null) return;
		progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
		recyclerView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
	}
}
