/*
 * Contract a player relies on for a track: identity, display metadata, a path to play, and mutable
 * playing and buffering flags, with equals left to each implementation.
 */
package com.zendato.free.models;

import android.graphics.Bitmap;

public interface Playable {

    public String getId();

    public String getArtist();

    public String getDuration();

    public void setDuration(String time);

    public void setBuffering(boolean buffering);

    public boolean isBuffering();

    public String getTitle();

    public String getThumbnail();

    public boolean isPlaying();

    public void setPlaying(boolean playing);

    public String getPath();

    public Bitmap getThumbBitmap();

    @Override
    boolean equals(Object object);
}
