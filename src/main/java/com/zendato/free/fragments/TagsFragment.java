/*
 * Fetches a remote tags page with JsoupRequest when the view is created, lists the links found
 * under its tag cloud in a RecyclerView, and opens SoundActivity for a clicked tag. The fragment
 * is the request's LoadingListener, so setLoading swaps the progress bar and the list while the
 * request runs. onSuccess passes the selected anchors to showTags, and onError passes a string
 * resource to showError. A click adds to the PLAY counter unless the app is ad-free, then either
 * shows the host activity's ad with the tag as payload and resumes in onAdClosed, or opens the
 * sound at once.
 */
package com.zendato.free.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendato.free.R;
import com.zendato.free.activities.SoundActivity;
import com.zendato.free.adapters.TagsAdapter;
import com.zendato.free.models.JsoupRequest;
import com.zendato.free.support.AdsActivity;
import com.zendato.free.support.BaseFragment;
import com.zendato.free.utils.AdsUtils;
import com.zendato.free.utils.ConfigUtils;
import com.zendato.free.utils.Logger;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TagsFragment extends BaseFragment implements TagsAdapter.OnTagClickListener, JsoupRequest.LoadingListener, AdsActivity.OnAdClosedListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler);
        progressBar = view.findViewById(R.id.progressbar);
        // Only exceptions thrown while building or starting the request land here; failures
        // reported later through onError are toasted by showError instead.
        try {
            loadTags();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error loading tags, please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void showTags(Elements tags) {
        // The request callback can arrive after the fragment is detached, and without an activity
        // there is no context for the adapter, layout manager or divider.
        if(this.getActivity() == null)
            return;
        // The adapter gets a new Elements list holding the same anchors in their selection order.
        Elements tagList = new Elements();
        for(Element tag: tags) {
            tagList.add(tag);
        }
        TagsAdapter adapter = new TagsAdapter(tagList, R.layout.item_tag, getActivity());
        adapter.setOnTagClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoading(boolean loading) {
        // Skips the update when either view was not found in the layout.
        if (progressBar == null || recyclerView == null)
            return;
        // INVISIBLE rather than GONE keeps each view's space in the layout, so nothing shifts when
        // loading ends.
        progressBar.setVisibility(loading ? View.VISIBLE: View.INVISIBLE);
        recyclerView.setVisibility(!loading ? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void onTagClick(Element tag) {
        if (getActivity() == null)
            return;
        // count this play towards the interstitial threshold
        if (!ConfigUtils.isAdFree(getActivity())) {
            AdsUtils.incrementCounter(getActivity(), "PLAY");
        }
        // Exactly one path runs per click; on the ad path the sound opens only once the ad reports
        // that it closed.
        if (AdsUtils.shouldShowAd(getActivity(), "PLAY")) {
            showPlayAd(tag);
        } else {
            openSound(tag);
        }
    }
    private void showPlayAd(Element tag) {
        Logger.log("TagsFragment", "User reached peak. Should show ad now");
        // If the host is not an AdsActivity, nothing more happens and the sound is not opened for
        // this click.
        if (this.getActivity() != null && this.getActivity() instanceof AdsActivity) {
            Logger.log("TagsFragment", "Showing play ad in activity");
            ((AdsActivity) getActivity()).showAd("PLAY", this, tag);
        }
    }
    @Override
    public void onAdClosed(Object... objects) {
        Logger.log("TagsFragment", "Ad was closed, continuing user task");
        // The tag given to showAd comes back as the first vararg; anything else there leaves the
        // sound unopened.
        if (objects != null && objects[0] != null && objects[0] instanceof Element) {
            Element tag = (Element) objects[0];
            openSound(tag);
        }
    }

    private void openSound(Element tag) {
        if (this.getActivity() == null)
            return;
        // absUrl resolves the href against the document's base URI, so relative tag links become
        // full URLs; jsoup returns an empty string when it cannot resolve one.
        String href = tag.absUrl("href");
        String text = tag.text();
        startActivityForResult(SoundActivity.createIntent(getActivity(), href, text), 345);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadTags() {
        // The anonymous subclass holds an implicit reference to the fragment, which is why
        // StaticFieldLeak is suppressed; the second argument registers this fragment as the
        // LoadingListener.
        JsoupRequest jsoupRequest = new JsoupRequest("https://freesound.org/browse/tags/", TagsFragment.this) {
            @Override
            protected void onSuccess(Document document) {
                // Matches anchors that are direct children of span elements sitting directly under
                // an element with class tagcloud.
                Elements tags = document.select(".tagcloud > span > a");
                showTags(tags);
            }

            @Override
            protected void onError(int stringRes) {
                showError(stringRes);
            }
        };
        jsoupRequest.start();
    }

    private void showError(int error) {
        if (this.getActivity() == null)
            return;
        // The int overload of makeText treats error as a string resource id.
        Toast.makeText(this.getActivity(), error, Toast.LENGTH_SHORT).show();
    }

}
