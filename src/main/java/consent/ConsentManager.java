package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.consent.ConsentForm;
import app.consent.ConsentHelper;
import app.consent.ConsentInformation;
import app.consent.ConsentRequestParameters;
import app.consent.FormError;
import preferences.PreferencesHelper;

/**
 * Gathers the user's consent for ads and tells whether ads may be requested.
 */
public class ConsentManager {

    public interface ConsentInfoListener {
        void onConsentInfoUpdated(FormError formError);
    }

    private final ConsentInformation consentInformation;
    private final SharedPreferences preferences;

    private ConsentManager(Context context) {
        consentInformation = ConsentHelper.getConsentInformation(context);
        preferences = PreferencesHelper.getPreferences(context);
    }

    /**
     * The consent state lives on the device, so each manager reads the same state; the Application
     * keeps one.
     */
    public static ConsentManager getInstance(Context context) {
        return new ConsentManager(context.getApplicationContext());
    }

    /**
     * Updates the consent information, shows the consent form where one is needed, and calls the
     * listener in every case, with the error if there was one.
     */
    public void requestConsentInfo(Activity activity, ConsentInfoListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestInfoUpdate(activity, params,
                () -> ConsentHelper.showConsentFormIfRequired(activity, listener::onConsentInfoUpdated),
                listener::onConsentInfoUpdated);
    }

    /**
     * Ads may be requested where consent is not required, or where it is and the stored consent
     * grants purpose 1 (store and access information on the device).
     */
    public boolean canRequestAds() {
        ConsentInformation.ConsentStatus status = consentInformation.getConsentStatus();
        return status == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || (status == ConsentInformation.ConsentStatus.REQUIRED
                && preferences.getString("IABTCF_PurposeConsents", "").startsWith("1"));
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    public void showPrivacyForm(Activity activity, ConsentForm.DismissedListener listener) {
        ConsentHelper.showPrivacyOptionsForm(activity, listener);
    }
}
