// Stand-in for the consent service: its components keep the consent state on the device, so each set made reads
// the same state.
package consentcore;

import android.content.Context;

import app.consent.ConsentInformation;

public class ConsentComponents {
    private final ConsentInformation consentInformation;
    private final ConsentFormLoader formLoader = new ConsentFormLoader();

    private ConsentComponents(Context context) {
        consentInformation = new StoredConsentInformation(context.getApplicationContext());
    }

    public static ConsentComponents get(Context context) {
        return new ConsentComponents(context);
    }

    public ConsentInformation getConsentInformation() {
        return consentInformation;
    }

    public ConsentFormLoader getFormLoader() {
        return formLoader;
    }
}
