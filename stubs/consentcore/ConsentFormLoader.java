// Stand-in for the consent service's form loader: with no network there is no form to fetch, so the form it
// hands on closes at once and leaves the stored consent as it is.
package consentcore;

import android.app.Activity;

import app.consent.ConsentForm;
import app.consent.ConsentHelper;

public class ConsentFormLoader {
    private final ConsentForm form = (activity, dismissedListener) -> dismissedListener.onDismissed(null);

    public void load(ConsentHelper.ConsentFormCallback formCallback, ConsentHelper.ConsentErrorCallback errorCallback) {
        formCallback.onConsentFormReady(form);
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.DismissedListener dismissedListener) {
        form.show(activity, dismissedListener);
    }
}
