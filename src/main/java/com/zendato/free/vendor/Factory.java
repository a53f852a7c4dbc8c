/*
 * Builds fragments of a requested class, handing each one its layout resource id.
 */
package com.zendato.free.vendor;

import android.os.Bundle;

import com.zendato.free.support.BaseFragment;

/**
 * Factory that creates app fragments with a layout resource id
 */
public class Factory {

    public static <T extends BaseFragment> T createFragment(Class<T> cname, int layout) {
        try {

            T fragment = cname.newInstance();
            Bundle args = new Bundle();
            args.putInt("layoutResId", layout);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            // If instantiation throws, a plain BaseFragment carrying the layout is returned
            // instead, cast to T without a check.
            return (T) new BaseFragment().withLayoutResId(layout);
        }
    }
}
