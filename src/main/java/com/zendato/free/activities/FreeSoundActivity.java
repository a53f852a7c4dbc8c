/*
 * Sets up the sound browser screen: it inflates the layout and shows the banner, and on a first
 * creation it puts a TagsFragment built by Factory into the fragment container.
 */
package com.zendato.free.activities;

import android.os.Bundle;

import com.zendato.free.R;
import com.zendato.free.fragments.TagsFragment;
import com.zendato.free.support.AdsBaseActivity;
import com.zendato.free.vendor.Factory;

/**
 * The sound browser: hosts TagsFragment with a banner below it, and shows the interstitials its
 * fragment asks for.
 */
public class FreeSoundActivity extends AdsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_sound);
        showBanner();
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // replace clears any fragment already in the container, so only the tags fragment is
            // shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, Factory.createFragment(TagsFragment.class, R.layout.fragment_tags))
                    .commit();
        }
    }
}
