/*
 * Checks that the Robolectric-created application is its own singleton and builds its ads, consent
 * and native-ad managers, then checks that the consent manager's answers follow the consent keys
 * written to the preferences from PreferencesHelper. The consent test is a sequence on shared
 * state: it asks with nothing stored, then after each requestConsentInfo it stores a GDPR flag and
 * purpose strings. The answers depend on what the earlier steps left in those preferences.
 */
package com.ralrodor.newyear2024;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ralrodor.newyear2024.application.HappyNewYear2024Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import consent.ConsentManager;
import preferences.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Field initializers run for each test instance, so each test reads the application
     * Robolectric set up for it; the cast fails if that application is another class.
     */
    private final HappyNewYear2024Application app = (HappyNewYear2024Application) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferencesHelper.getPreferences(app);

    @Test
    public void applicationStartsWithItsManagers() {
        assertSame(app, HappyNewYear2024Application.getInstance());
        assertNotNull(app.getAdsManager());
        assertNotNull(app.getConsentManager());
        assertNotNull(app.getAdsManager().getNativeAdManager());
    }

    @Test
    public void canRequestAdsFollowsTheStoredConsent() {
        ConsentManager consent = app.getConsentManager();
        assertFalse("nothing asked yet", consent.canRequestAds());

        // The helper returns how many times the callback ran before requestConsentInfo returned,
        // so 1 means exactly one synchronous call.
        assertEquals(1, request(consent));
        assertTrue("GDPR does not apply", consent.canRequestAds());
        assertFalse(consent.isPrivacyOptionsRequired());
        assertFalse(app.isGdprApplies());

        // commit writes synchronously, so the request on the next line already sees the flag.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit();
        assertEquals(1, request(consent));
        assertFalse("no consent stored", consent.canRequestAds());
        assertTrue(consent.isPrivacyOptionsRequired());
        assertTrue(app.isGdprApplies());

        // No new request is made, so canRequestAds reads the purpose string at each call; the
        // messages tie its first character to purpose 1.
        prefs.edit().putString("IABTCF_PurposeConsents", "1111").commit();
        assertTrue("purpose 1 granted", consent.canRequestAds());
        prefs.edit().putString("IABTCF_PurposeConsents", "0111").commit();
        assertFalse("purpose 1 refused", consent.canRequestAds());
    }

    private static int request(ConsentManager consent) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger calls = new AtomicInteger();
        // calls is read right after this returns, so a callback made later on another thread would
        // not be counted.
        consent.requestConsentInfo(activity, formError -> calls.incrementAndGet());
        return calls.get();
    }
}
