// Stand-in for the consent service's presenter: shows a loaded form over the activity.
package consentcore;

import android.app.Activity;

import app.consent.ConsentForm;
import app.consent.ConsentHelper;

public class FormPresenter implements ConsentHelper.ConsentFormCallback {
    private final Activity activity;
    private final ConsentForm.DismissedListener dismissedListener;

    public FormPresenter(Activity activity, ConsentForm.DismissedListener dismissedListener) {
        this.activity = activity;
        this.dismissedListener = dismissedListener;
    }

    @Override
    public void onConsentFormReady(ConsentForm consentForm) {
        consentForm.show(activity, dismissedListener);
    }
}
