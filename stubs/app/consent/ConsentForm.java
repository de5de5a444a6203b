// Stand-in for the consent SDK's form: shown over an activity, it tells its listener when it is closed.
package app.consent;

import android.app.Activity;

public interface ConsentForm {

    interface DismissedListener {
        void onDismissed(FormError formError);
    }

    void show(Activity activity, DismissedListener dismissedListener);
}
