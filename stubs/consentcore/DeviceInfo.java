// Stand-in for the consent service's device facts: emulators count as debug devices.
package consentcore;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {

    public static boolean isDebugDevice() {
        return Build.FINGERPRINT.startsWith("generic");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
