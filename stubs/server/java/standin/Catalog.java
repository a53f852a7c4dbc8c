package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's data, read with Gson from catalog.json (path in the system property
 * standin.catalog, default stubs/server/catalog.json): videos, channels, playlists (the first is
 * the default trend list, the second Turkey's), direct mp3 files of the search API and the sound
 * tags with their sounds.
 */
final class Catalog {

    List<Video> videos;
    List<Channel> channels;
    List<Playlist> playlists;
    List<FileEntry> files;
    List<Tag> tags;

    static Catalog load() throws IOException {
        String path = System.getProperty("standin.catalog", "stubs/server/catalog.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalog.class);
        }
    }

    Video video(String id) {
        for (Video video : videos) {
            if (video.id.equals(id)) return video;
        }
        return null;
    }

    Playlist playlist(String id) {
        for (Playlist playlist : playlists) {
            if (playlist.id.equals(id)) return playlist;
        }
        return null;
    }

    Tag tag(String name) {
        for (Tag tag : tags) {
            if (tag.name.equals(name)) return tag;
        }
        return null;
    }

    List<Video> videosMatching(String query) {
        List<Video> found = new ArrayList<>();
        for (Video video : videos) {
            if (matches(video.title, query)) found.add(video);
        }
        return found;
    }

    /**
     * True when the title holds every word of the query, ignoring case.
     */
    static boolean matches(String title, String query) {
        String lower = title.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) return false;
        }
        return true;
    }

    static final class Video {
        String id;
        String title;

        String watchUrl() {
            return "https://www.youtube.com/watch?v=" + id;
        }

        String thumbnail() {
            return "https://www.youtube.com/vi/" + id + "/hqdefault.jpg";
        }
    }

    static final class Channel {
        String id;
        String title;
    }

    static final class Playlist {
        String id;
        List<String> videos;
    }

    static final class FileEntry {
        String title;
        String url;
        String thumbnail;
    }

    static final class Tag {
        String name;
        List<Sound> sounds;
    }

    static final class Sound {
        String id;
        String title;
        boolean explicit;
    }
}
