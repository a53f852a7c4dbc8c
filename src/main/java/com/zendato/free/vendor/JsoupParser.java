package com.zendato.free.vendor;

import com.zendato.free.models.Sound;

import java.util.ArrayList;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Mp3 parser that uses jsoup to parse website resource
 * parses only sound that do not contain explicit content
 */

public class JsoupParser {

    /**
     * parse sound elements
     *
     * @param elements html elements representing sounds
     * @return list of parsed sounds, empty if there are no elements
     */
    public static ArrayList<Sound> parseSounds(Elements elements) {
        if (elements == null || elements.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<Sound> sounds = new ArrayList<>();
        for (Element e : elements) {
            try {
                // An element is skipped if it has the explicit-content marker div or if its
                // lowercased title contains a listed word.
                if (e.select("div.explicit_content_text").first() != null || containsExplicitWord(e.select(".title").text().toLowerCase()))
                    continue;

                // A missing node makes first() return null. The NullPointerException is caught
                // below, which drops that element only and goes on with the rest.
                String title = e.select(".title").first().text();
                String mp3url = e.select(".mp3_file").first().absUrl("href");
                String artwork = e.select(".waveform").first().absUrl("href");
                sounds.add(new Sound(title, mp3url, artwork));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return sounds;
    }


    /**
     * check if a string contains explicit word
     *
     * @param title string representing the sound name
     * @return boolean
     */
    private static boolean containsExplicitWord(String title) {
        // All entries are lowercase to match the lowercased title. Matching is by substring, not
        // whole word, so "analog" is caught by "anal".
        String[] words = {"vagina", "fuck", "orgasm", "orgazm", "bitch", "have sex", "having sex", "anal", "oral", "masturbat", "dildo", "porn", "lick pussy", "cunnilingus", "la fin", "cumming", "sex", "cum"};
        for (int i = 0; i <= words.length - 1; i++) {
            if (title.contains(words[i])) {
                return true;
            }
        }
        return false;
    }
}
