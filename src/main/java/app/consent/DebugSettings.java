/*
 * Debug settings whose enabled flag is worked out once, in Builder.build(), and then fixed. The
 * flag is true if DeviceInfo reports a debug device, if the current device id is in the builder's
 * test id list, or if forceDebug is set. The geography value is copied from the builder unchanged.
 */
package app.consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import consentcore.DeviceInfo;

public class DebugSettings {
    private final int debugGeography;
    private final boolean debugEnabled;


    DebugSettings(boolean debugEnabled, Builder builder, DebugSettingsMarker marker) {
        this.debugEnabled = debugEnabled;
        this.debugGeography = builder.debugGeography;
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static class Builder {
        private final Context context;
        private final List testDeviceIds;
        private int debugGeography;
        private boolean forceDebug;


        /**
         * Keeps the application context rather than the one passed in, so a builder held for a
         * long time does not keep an activity alive. The geography starts at 0, the test id list
         * starts empty and forceDebug starts false.
         */
        public Builder(@RecentlyNonNull Context context) {
            this.testDeviceIds = new ArrayList<>();
            this.debugGeography = 0;
            this.context = context.getApplicationContext();
        }

        @RecentlyNonNull
        public DebugSettings build() {
            Context context = this.context;
            Collection testDeviceIds = this.testDeviceIds;
            boolean isDebug = DeviceInfo.isDebugDevice();
            // The || operators stop at the first true value, so the device id is looked up only
            // when the device is not already a debug device.
            boolean isDebugEnabled = isDebug || testDeviceIds.contains(DeviceInfo.getDeviceId(context)) || forceDebug;
            return new DebugSettings(isDebugEnabled, this, null);
        }

    }
}
