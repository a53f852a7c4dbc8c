/*
 * Adds a search action to fragments hosted by MainActivity: submitted queries go to the subclass's
 * onSearch and text changes to onQueryChanged. fetchSuggestions requests completions over HTTP,
 * parses them with Gson into a string list and places them in a MatrixCursor that replaces the
 * suggestion adapter's cursor; clicking one submits it as the query. The adapter is created in
 * onActivityCreated and attached when the menu is built. When the stored config's reward flag is
 * on, the menu also gets a no-ads item that calls MainActivity.
 */
package com.zendato.free.support;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zendato.free.R;
import com.zendato.free.activities.MainActivity;
import com.zendato.free.models.Config;
import com.zendato.free.utils.Logger;
import com.zendato.free.vendor.SuggestionTypeAdapterFactory;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Fragment with a search menu item and search suggestions.
 */

public abstract class SearchableFragment extends BaseFragment {
	protected MenuItem searchMenuItem;
	public SearchView searchView;
	private SimpleCursorAdapter suggestionAdapter;
	private Gson gson;
	protected TextView messageView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with no cursor; each row maps the suggestion column to the R.id.suggestion text
		// view.
		suggestionAdapter = new SimpleCursorAdapter(getActivity(), R.layout.layout_suggestion, null,
				new String[]{"suggestion"}, new int[]{R.id.suggestion}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		try {
			// Failures are ignored here; onSuccess retries initGson while gson is still null.
			initGson();
		} catch (Exception ignored) {
		}
	}

	private void initGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapterFactory(new SuggestionTypeAdapterFactory());
		gson = builder.create();
	}


	public abstract void onSearch(String query);

	//this method is called when search view text is changed
	public abstract void onQueryChanged(String query);


	public Config config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only MainActivity hosts get a menu, so the item 5 branch in onOptionsItemSelected only
		// runs inside a MainActivity.
		if (getActivity() != null && getActivity() instanceof MainActivity)
			setHasOptionsMenu(true);
		// onAttach runs before onCreate, so attachedContext is normally set by now and the config
		// can be read with Config.fromSP.
		if (attachedContext != null)
			config = Config.fromSP(attachedContext);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		messageView = view.findViewById(getMessageViewId());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(getMenuResId(), menu);
		searchMenuItem = menu.findItem(getSearchMenuItemId());
		if (searchMenuItem == null) {
			Logger.log("Searchable fragment", "SearchMenuItem is null");
			return;
		}
		// Starts collapsed each time the menu is built.
		searchMenuItem.collapseActionView();
		searchView = (SearchView) searchMenuItem.getActionView();
		searchView.setOnQueryTextListener(queryListener);
		searchView.setSuggestionsAdapter(suggestionAdapter);
		searchView.setOnSuggestionListener(createSuggestionListener());
		if (config != null && config.getReward().equalsIgnoreCase("on")) {
			// Id 5 is the value onOptionsItemSelected checks for the no-ads action.
			MenuItem menuItem = menu.add(0, 5, 0, getString(R.string.noads_title));
			menuItem.setIcon(R.drawable.reklam);
			menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 5)
			((MainActivity) getActivity()).onNoAdsClicked();

		// The item still goes to super, so other handlers see it as well.
		return super.onOptionsItemSelected(item);
	}

	public int getMenuResId() {
		return R.menu.menu_search;
	}

	public int getMessageViewId() {
		return R.id.textview_search_message;
	}

	public int getSearchMenuItemId() {
		return R.id.search;
	}

	protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			if (getActivity() == null) return false;
			((BaseActivity) getActivity()).hideKeyboard();
			if (messageView != null) messageView.setVisibility(View.GONE);
			onSearch(query);
			SearchView searchView = (SearchView) searchMenuItem.getActionView();
			// Clearing focus on the action view keeps the keyboard from reopening after submit.
			searchView.clearFocus();
			return false;
		}

		@Override
		public boolean onQueryTextChange(final String newText) {
			onQueryChanged(newText);
			// Returning false lets the SearchView show suggestions by its default behaviour.
			return false;
		}
	};


	/**
	 * The query is URL-encoded as UTF-8. The body is decoded as ISO-8859-1 and parsed as a list of
	 * strings with SuggestionTypeAdapterFactory registered. Failures and parse errors are dropped, so the
	 * previous suggestions stay.
	 */
	public void fetchSuggestions(String query) throws java.io.UnsupportedEncodingException {
		AsyncHttpClient client = new AsyncHttpClient();
		String encodedQuery = URLEncoder.encode(query, "UTF-8");
		String url = "http://suggestqueries.google.com/complete/search?q=" + encodedQuery + "&output=firefox&ds=yt";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (gson == null)
						initGson();

					if (response == null) return;
					String responseString = new String(response, Charset.forName("ISO-8859-1"));
					List<String> suggestions = gson.fromJson(responseString, new TypeToken<List<String>>() {
					}.getType());
					showSuggestions(suggestions);
				} catch (Exception ignored) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			}
		});
	}

	private void showSuggestions(List<String> suggestions) {
		// CursorAdapter needs the BaseColumns._ID column; ids are list positions, e.g. ["a", "b"]
		// gives rows (0, a) and (1, b).
		MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "suggestion"});
		for (int i = 0; i < suggestions.size(); i++) cursor.addRow(new Object[]{i, suggestions.get(i)});
		// changeCursor closes the previous cursor when it swaps in the new one.
		suggestionAdapter.changeCursor(cursor);

	}


	private SearchView.OnSuggestionListener createSuggestionListener() {
		return new SearchView.OnSuggestionListener() {
			public boolean onSuggestionSelect(int position) {
				// Keyboard selection keeps the default handling.
				return false;
			}

			public boolean onSuggestionClick(int position) {
				if (suggestionAdapter == null || searchView == null) return false;
				Cursor cursor = suggestionAdapter.getCursor();
				cursor.moveToPosition(position);
				// Column 1 is suggestion, by the column order in showSuggestions; setQuery with
				// true submits it through queryListener.
				String selectedSuggestion = cursor.getString(1);
				searchView.setQuery(selectedSuggestion, true);
				return true;
			}
		};
	}


}
