/*
 * Base for the app's activities: on creation it sends a screen-view hit, named after the concrete
 * subclass, through the application's default analytics tracker. It also offers helpers that skip
 * null views for text, clicks and images, plus keyboard and action-bar shortcuts, and parseExtra
 * reads a JSON intent extra keyed by a class name.
 */
package com.zendato.free.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.zendato.free.App;
import com.zendato.free.vendor.JsonParser;

public class BaseActivity extends AppCompatActivity {
	protected Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so each creation, including recreation on rotation, sends one
		// hit.
		initTracker();
	}

	public App getApp() {
		return (App) getApplication();
	}

	protected void setClickListener(View view, View.OnClickListener listener) {
		if (view == null) return;
		view.setOnClickListener(listener);
	}

	protected void setTextSafely(TextView textView, String text) {
		if (textView == null) return;
		textView.setText(text);
	}

	private void initTracker() {
		App app = (App) getApplication();
		tracker = app.getDefaultTracker();
		// getSimpleName gives each subclass its own screen name rather than BaseActivity.
		tracker.setScreenName(this.getClass().getSimpleName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	protected void setTextById(int id, String text) {
		setTextSafely(findViewById(id), text);
	}

	protected void loadImage(ImageView imageView, String url) {
		if (imageView == null) return;
		Picasso.get().load(url).into(imageView);
	}

	protected void loadImageById(int id, String url) {
		loadImage(findViewById(id), url);
	}

	public <T extends Model> T parseExtra(Class<? extends Model> clazz) {
		// The extra must be stored as JSON under clazz.getName(); T is inferred at the call site
		// and not checked against clazz.
		return (T) JsonParser.fromJson(getIntent().getStringExtra(clazz.getName()), clazz);
	}

	protected void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the focused view's window token; with no focused view nothing is hidden.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void showHomeUp() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	protected void hideTitle() {
		// Hide the title
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	protected void setActionBarTitle(String title) {
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}
}
