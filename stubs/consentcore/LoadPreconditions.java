// Stand-in for the consent service's check before a form loads: forms load on the main thread only.
package consentcore;

import android.os.Looper;

public class LoadPreconditions {

    public static void check() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("A consent form loads on the main thread");
        }
    }
}
