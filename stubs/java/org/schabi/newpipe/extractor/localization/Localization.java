/*
 * Stand-in for NewPipe Extractor: the language and country handed to NewPipe.init.
 */
package org.schabi.newpipe.extractor.localization;

import java.util.Locale;

/**
 * A language code and a country code.
 */
public class Localization {

    private final String languageCode;
    private final String countryCode;

    public Localization(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    public static Localization fromLocale(Locale locale) {
        return new Localization(locale.getLanguage(), locale.getCountry());
    }
}
