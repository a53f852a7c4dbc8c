/*
 * Forwards each DownloadListener event to every registered listener, in the order the listeners
 * were added. DownloadHelper keeps one instance as its single listener and registers outside
 * listeners through it, so one event from its polling reaches them all.
 */
package com.zendato.free.vendor;

import java.util.ArrayList;

/**
 * Composite Download Listener
 * Forwards download events to its listeners,
 */

final class CompositeDownloadListener implements DownloadListener {

    private ArrayList<DownloadListener> listeners;

    CompositeDownloadListener() {
        listeners = new ArrayList<>();
    }

    /**
     * Null listeners are dropped, but duplicates are kept, so a listener added twice receives each
     * event twice.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void onStart() {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    public void onFailure(String message) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onFailure(message);
            }
        }
    }

    @Override
    public <T extends Downloadable> void onSuccess(String path, T download) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onSuccess(path, download);
            }
        }
    }

    @Override
    public void onProgress(long percent) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(percent);
            }
        }
    }

    @Override
    public void onPause(String message) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onPause(message);
            }
        }
    }
}
