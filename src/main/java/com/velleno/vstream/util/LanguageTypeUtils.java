/*
 * Picks one of six language types: first from the country code saved in shared preferences, and
 * only when that is missing or unknown, from the language of the device's current locale. The
 * preference is read again on every call, so a code saved since the last call takes effect on the
 * next one.
 */
package com.velleno.vstream.util;

import android.content.Context;

import java.util.Locale;

/**
 * The language that picks the app's server texts, help pages and links: the one chosen in LanguageActivity
 * (its country code under "local_language" in the "P2PViewCam" preferences), else the phone's language.
 */
public class LanguageTypeUtils {

    public enum LanguageType {
        SIMPLIFIED_CHINESE, ENGLISH_S, GERMAN, ITALIAN, FRANCE, SPANISH
    }

    private static final String SP_FILE = "P2PViewCam";
    private static final String LOCAL_LANGUAGE = "local_language";

    public static LanguageType initLanguageActivity(Context context) {
        String chosen = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).getString(LOCAL_LANGUAGE, "");
        // An empty string (nothing saved) matches no case and falls through to the locale; US and
        // UK both map to the same English type.
        switch (chosen) {
            case "CN":
                return LanguageType.SIMPLIFIED_CHINESE;
            case "US":
            case "UK":
                return LanguageType.ENGLISH_S;
            case "DE":
                return LanguageType.GERMAN;
            case "IT":
                return LanguageType.ITALIAN;
            case "FR":
                return LanguageType.FRANCE;
            case "ES":
                return LanguageType.SPANISH;
            default:
                break;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        // getLanguage() gives "zh" for both simplified and traditional Chinese locales, so both
        // end in SIMPLIFIED_CHINESE; any other language, e.g. "ja" or "pt", falls to ENGLISH_S.
        switch (locale.getLanguage()) {
            case "zh":
                return LanguageType.SIMPLIFIED_CHINESE;
            case "de":
                return LanguageType.GERMAN;
            case "it":
                return LanguageType.ITALIAN;
            case "fr":
                return LanguageType.FRANCE;
            case "es":
                return LanguageType.SPANISH;
            default:
                return LanguageType.ENGLISH_S;
        }
    }
}
