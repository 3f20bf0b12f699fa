/*
 * languageFor sets the phone's locale through qualifiers, stores a choice code as LanguageActivity
 * would, and asks initLanguageActivity for the result. An empty choice falls back to the phone's
 * language, so German in Austria still counts as German, and Portuguese maps to ENGLISH_S; a
 * stored code such as CN, UK or ES overrides the locale.
 */
package com.velleno.vstream.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velleno.vstream.util.LanguageTypeUtils.LanguageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which language the help pages, links and server texts follow: LanguageActivity's choice, else the phone's language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTypeUtilsTest {

    private LanguageType languageFor(String qualifiers, String chosen) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE).edit()
                .putString("local_language", chosen).commit();
        return LanguageTypeUtils.initLanguageActivity(context);
    }

    @Test
    public void withoutAChoiceThePhonesLanguageCounts() {
        assertEquals(LanguageType.SIMPLIFIED_CHINESE, languageFor("zh-rCN", ""));
        assertEquals(LanguageType.GERMAN, languageFor("de-rAT", ""));
        assertEquals(LanguageType.FRANCE, languageFor("fr-rFR", ""));
        assertEquals(LanguageType.ENGLISH_S, languageFor("pt-rBR", ""));
    }

    @Test
    public void theChoiceInLanguageActivityWins() {
        assertEquals(LanguageType.SIMPLIFIED_CHINESE, languageFor("en-rUS", "CN"));
        assertEquals(LanguageType.ENGLISH_S, languageFor("zh-rCN", "UK"));
        assertEquals(LanguageType.SPANISH, languageFor("en-rUS", "ES"));
    }
}
