// Stand-in for the consent service's information: it reaches no network and takes the status from the consent
// stored on the device (IABTCF_gdprApplies in the default preferences), keeping the last status there.
package consentcore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.consent.ConsentInformation;
import app.consent.ConsentRequestParameters;

class StoredConsentInformation implements ConsentInformation {
    private static final String STATUS_KEY = "consent_status";
    private final SharedPreferences preferences;

    StoredConsentInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void requestInfoUpdate(Activity activity, ConsentRequestParameters requestParameters,
                                  ConsentDismissListener dismissListener, ConsentFormErrorListener errorListener) {
        boolean gdprApplies = preferences.getInt("IABTCF_gdprApplies", 0) == 1;
        ConsentStatus status = gdprApplies ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        preferences.edit().putString(STATUS_KEY, status.name()).apply();
        dismissListener.onDismissed();
    }

    @Override
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    @Override
    public boolean isFormAvailable() {
        // No form can be fetched here.
        return false;
    }
}
