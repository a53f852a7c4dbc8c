/*
 * Robolectric tests that drive MainActivity from the launcher and check what its recycler, search
 * message, toasts and dialogs show. Each test first edits Host.server.config where it needs to,
 * then calls open(). The search helpers build on each other: submit expands the search item and
 * submits a query, awaitResults waits for the progress bar to stop being visible and reads the
 * titles back, and search runs the two in turn. The last test checks SuggestionTypeAdapterFactory
 * directly through Gson, with no activity.
 */
package com.zendato.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zendato.free.activities.MainActivity;
import com.zendato.free.models.Config;
import com.zendato.free.start.Host;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.vendor.SuggestionTypeAdapterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The music app (MainActivity): trends, search with its YouTube fallback, suggestions, the ad
 * gate and the no-ads item.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAppTest {

    /**
     * The trend list a test sees under the default config; a search that changes nothing leaves
     * exactly these four titles on screen.
     */
    private static final List<String> GLOBAL_TRENDS = Arrays.asList(
            "Piano Summer Morning", "Acoustic Guitar Sunset", "Rain on the Window", "Piano Night Dreams");
    /**
     * MORNING_API is the API answer for "morning" and PIANO_MORNING the narrower YouTube answer,
     * so an assertion tells which of the two sources answered.
     */
    private static final List<String> MORNING_API = Arrays.asList("Piano Summer Morning", "Morning Bells");
    private static final List<String> PIANO_MORNING = Arrays.asList("Piano Summer Morning");

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Starts from the launcher into MainActivity and waits for the trend list. */
    private MainActivity open() {
        // The launcher gets 1200 of idle time before Host.next takes the activity it started;
        // returning only once the list is non-empty keeps tests from reading it before the trends
        // arrive.
        Activity splash = Host.launch();
        Host.idleFor(1200);
        MainActivity main = Host.next(splash);
        Host.await(() -> !titles(main).isEmpty());
        return main;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(Activity main) {
        RecyclerView recycler = main.findViewById(R.id.recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        List<String> titles = new ArrayList<>();
        // Each position is bound into a fresh view holder rather than read from laid-out children,
        // so items off screen are counted too; with no adapter the loop never runs and the list is
        // empty.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(((TextView) holder.itemView.findViewById(R.id.textview_title)).getText().toString());
        }
        return titles;
    }

    private static Menu menu(Activity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private static SearchView searchView(Activity main) {
        // Expanding first makes the item show its SearchView, so the cast and any setQuery act on
        // the live view; every submit expands it again.
        menu(main).findItem(R.id.search).expandActionView();
        return (SearchView) menu(main).findItem(R.id.search).getActionView();
    }

    private static void submit(Activity main, String query) {
        // Passing true submits the query at once, as the search key would.
        searchView(main).setQuery(query, true);
    }

    /** Waits until the search in flight (API or YouTube) has shown its answer. */
    private static List<String> awaitResults(Activity main) {
        // A search counts as done once the progress bar is GONE or INVISIBLE, so this waits only
        // while a search keeps it visible.
        Host.await(() -> main.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
        return titles(main);
    }

    private static List<String> search(Activity main, String query) {
        submit(main, query);
        return awaitResults(main);
    }

    private static List<String> suggestions(SearchView searchView) {
        Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
        List<String> list = new ArrayList<>();
        // Column 1 holds the suggestion text; the loop stops at the first position moveToPosition
        // cannot reach, and a null cursor gives an empty list.
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) list.add(cursor.getString(1));
        return list;
    }

    @Test
    public void trendListShowsThePlaylistOfTheConfigsCountry() {
        // The tag is set before open() so that the activity starts with this country's playlist
        // instead of GLOBAL_TRENDS.
        Host.server.config.put("search_tag", "TR");
        assertEquals(Arrays.asList("Istanbul Street Drums", "Bosphorus Evening Flute", "Piano Summer Morning"),
                titles(open()));
    }

    @Test
    public void submittedQueryShowsTheApiResults() {
        MainActivity main = open();
        assertEquals(GLOBAL_TRENDS, titles(main));
        assertEquals(MORNING_API, search(main, "morning"));
    }

    @Test
    public void apiNoMatchKeepsTheCurrentList() {
        MainActivity main = open();
        // With no API match the trends stay on screen and the no-results message stays hidden,
        // unlike the YouTube case below.
        assertEquals(GLOBAL_TRENDS, search(main, "zzz"));
        assertTrue(main.findViewById(R.id.textview_search_message).getVisibility() != View.VISIBLE);
    }

    @Test
    public void youtubeSearchUrlAndEveryApiFailureShowTheYoutubeResults() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = null;
        // The four values are an unknown path on the API host, another service's URL, a value
        // without a host and the bare word YouTube; every one must end in the YouTube answer.
        for (String url : new String[]{"https://api.zendato.example/missing?q=",
                "https://suggestqueries.google.com/complete/search?q=", "nohost?q=", "YouTube"}) {
            // Preferences are cleared so that nothing stored by the previous round's open()
            // carries into this one.
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            Host.server.config.put("search_url", url);
            main = open();
            // The URL is the assertion message, so a failure names the round that broke.
            assertEquals(url, PIANO_MORNING, search(main, "morning"));
        }
        // YouTube has no match where the API would have one: the no-results message shows.
        assertTrue(search(main, "bells").isEmpty());
        TextView message = main.findViewById(R.id.textview_search_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.error_no_results), message.getText().toString());
    }

    @Test
    public void restrictedConfigShowsNotSupported() {
        // With the API switched off, "morning" leaves the trends unchanged and only the toast
        // answers.
        Host.server.config.put("isApiActive", false);
        MainActivity main = open();
        assertEquals(GLOBAL_TRENDS, search(main, "morning"));
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typingShowsSuggestionsAndPickingOneSubmitsIt() {
        MainActivity main = open();
        SearchView searchView = searchView(main);
        // expanding asks for suggestions of the empty query: let that answer arrive first
        Host.await(() -> suggestions(searchView).size() == 7);
        // Passing false only types the query, which asks for suggestions without submitting.
        searchView.setQuery("piano s", false);
        Host.await(() -> suggestions(searchView).size() == 1);
        assertEquals(Arrays.asList("piano summer morning"), suggestions(searchView));

        AutoCompleteTextView text = searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // Position 0 is the one suggestion left; calling the listener directly picks it the way a
        // tap on the row would.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("piano summer morning", searchView.getQuery().toString());
        assertEquals(PIANO_MORNING, awaitResults(main));
    }

    @Test
    public void everyThirdSearchGoesThroughTheAd() {
        MainActivity main = open();
        search(main, "rain");
        search(main, "rain");
        // Two searches stay under the ad counter, so no interstitial exists yet; the third creates
        // one.
        assertNull(main.getInterstitialAd());
        assertEquals(MORNING_API, search(main, "morning"));
        assertNotNull(main.getInterstitialAd());

        // A delayed-ad user waits in the dialog until the ad closes, then the search runs.
        Config config = Config.fromSP(main);
        // The counter started over after the third search, so searches four and five pass and the
        // sixth meets the ad.
        config.setRahim(true);
        config.save(main);
        search(main, "rain");
        search(main, "rain");
        submit(main, "morning");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // While the wait dialog shows, the earlier "rain" result is still on screen.
        assertEquals(Arrays.asList("Rain on the Window"), titles(main));
        Host.await(() -> !wait.isShowing());
        assertEquals(MORNING_API, awaitResults(main));
    }

    @Test
    public void noAdsItemMakesSearchesSkipTheAdCounter() {
        MainActivity main = open();
        // Item 5 is looked up by a plain number, not a resource id.
        assertNotNull(menu(main).findItem(5));
        menu(main).performIdentifierAction(5, 0);
        assertTrue(ConfigUtils.isAdFree(main));
        InterstitialAd ad = main.getInterstitialAd();
        // Three searches would reach the ad on the counter, so getting back the same object shows
        // no new interstitial was made.
        for (int i = 0; i < 3; i++) search(main, "rain");
        assertSame(ad, main.getInterstitialAd());
    }

    @Test
    public void noAdsItemIsAbsentWithoutTheReward() {
        // With dl_ref set to "off" the menu still has the search item but never item 5.
        Host.server.config.put("dl_ref", "off");
        MainActivity main = open();
        assertNotNull(menu(main).findItem(R.id.search));
        assertNull(menu(main).findItem(5));
    }

    @Test
    public void suggestionTypeAdapterFactoryRejectsABadAnswerAndSkipsExtras() {
        Type list = new TypeToken<List<String>>() {
        }.getType();
        com.google.gson.Gson gson = new GsonBuilder().registerTypeAdapterFactory(new SuggestionTypeAdapterFactory()).create();
        // The factory keeps only the second element, the suggestion list, and ignores the empty
        // array and the object that follow it.
        assertEquals(Arrays.asList("a", "b"), gson.fromJson("[\"q\",[\"a\",\"b\"],[],{\"k\":1}]", list));
        // The four inputs are an object, an array without a suggestion list, an array whose second
        // element is a string, and text that is not JSON.
        for (String bad : new String[]{"{\"error\":1}", "[\"q\"]", "[\"q\",\"a\"]", "<html>"}) {
            assertThrows(bad, JsonParseException.class, () -> gson.fromJson(bad, list));
        }
    }
}
