/*
 * Stand-in for NewPipe Extractor: fetches a video's page through the Downloader given to NewPipe
 * and reads the YouTube stand-in's answer
 * {"name","audio_streams":[{"url"}...],"video_streams":[{"url"}...]} (404, so IOException, for an
 * unknown video id).
 */
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A video's audio and video stream addresses.
 */
public class StreamInfo {

    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<VideoStream> videoStreams = new ArrayList<>();

    private StreamInfo() {
    }

    /**
     * @param url a video address, https://www.youtube.com/watch?v=ID
     */
    public static StreamInfo getInfo(String url) throws IOException, ExtractionException {
        // Any address is downloaded as it is, whereas the library first looks up the service for
        // the url and throws ExtractionException when none can handle it.
        String body = NewPipe.getDownloader().download(url);
        StreamInfo info = new StreamInfo();
        try {
            JSONObject json = new JSONObject(body);
            JSONArray audio = json.getJSONArray("audio_streams");
            for (int i = 0; i < audio.length(); i++) {
                info.audioStreams.add(new AudioStream(audio.getJSONObject(i).getString("url")));
            }
            JSONArray video = json.getJSONArray("video_streams");
            for (int i = 0; i < video.length(); i++) {
                info.videoStreams.add(new VideoStream(video.getJSONObject(i).getString("url")));
            }
        } catch (JSONException e) {
            throw new ExtractionException(e);
        }
        return info;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }
}
