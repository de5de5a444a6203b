/*
 * Static entry points for consent. Each call looks up the shared ConsentComponents for the given
 * context and works through either its consent information or its form loader.
 * showConsentFormIfRequired checks form availability before it loads anything. Both form paths
 * report back through the caller's DismissedListener.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import consentcore.ConsentComponents;
import consentcore.ConsentFormLoader;
import consentcore.FormPresenter;
import consentcore.LoadPreconditions;

public final class ConsentHelper {

    public static interface ConsentFormCallback {
        void onConsentFormReady(@RecentlyNonNull ConsentForm consentForm);
    }

    public static interface ConsentErrorCallback {
        void onConsentFailed(@RecentlyNonNull FormError formError);
    }

    @RecentlyNonNull
    public static ConsentInformation getConsentInformation(@RecentlyNonNull Context context) {
        // Each call repeats the component lookup for the context and returns whatever consent
        // information that lookup holds.
        return ConsentComponents.get(context).getConsentInformation();
    }

    public static void showConsentFormIfRequired(@RecentlyNonNull Activity activity, @RecentlyNonNull ConsentForm.DismissedListener dismissedListener) {

        // When no form is available, the listener gets onDismissed(null) at once and nothing is
        // loaded.
        if (!ConsentComponents.get(activity).getConsentInformation().isFormAvailable()) {
            dismissedListener.onDismissed(null);
            return;
        }

        ConsentFormLoader formLoader = ConsentComponents.get(activity).getFormLoader();

        // Runs only once a form is known to be available, and before the loader is asked to load.
        LoadPreconditions.check();

        // The same listener goes to the presenter and, as a method reference, to the loader's
        // second callback, so whatever that callback receives arrives at onDismissed.
        formLoader.load(new FormPresenter(activity, dismissedListener), dismissedListener::onDismissed);
    }

    public static void showPrivacyOptionsForm(@RecentlyNonNull Activity activity, @RecentlyNonNull ConsentForm.DismissedListener dismissedListener) {
        // No availability check here; the request goes straight to the form loader with the
        // activity and listener.
        ConsentComponents.get(activity).getFormLoader().showPrivacyOptionsForm(activity, dismissedListener);
    }

}
