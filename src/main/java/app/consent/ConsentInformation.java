/*
 * Contract for the consent state. requestInfoUpdate refreshes it and answers through either the
 * dismiss listener or the error listener. getConsentStatus and isFormAvailable read the current
 * state, and ConsentHelper checks isFormAvailable before it loads a form.
 */
package app.consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public interface ConsentInformation {

    interface ConsentFormErrorListener {
        void onFormError(@RecentlyNonNull FormError formError);
    }

    interface ConsentDismissListener {
        void onDismissed();
    }

    enum ConsentStatus {
        @RecentlyNonNull
        UNKNOWN,
        @RecentlyNonNull
        NOT_REQUIRED,
        @RecentlyNonNull
        REQUIRED
    }

    void requestInfoUpdate(@RecentlyNonNull Activity activity, @RecentlyNonNull ConsentRequestParameters requestParameters, @RecentlyNonNull ConsentDismissListener dismissListener, @RecentlyNonNull ConsentFormErrorListener errorListener);

    @RecentlyNonNull
    ConsentStatus getConsentStatus();

    /**
     * ConsentHelper treats false as "nothing to show" and calls the dismissed listener right away.
     */
    boolean isFormAvailable();
}
