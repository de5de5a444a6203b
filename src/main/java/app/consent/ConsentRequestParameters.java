/*
 * Immutable parameters for a consent info request, filled through the nested Builder and copied
 * field by field in the package-private constructor. Of the three values, the Builder has a public
 * setter only for debug settings, so a built object keeps underAge false and publisherId null.
 */
package app.consent;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public class ConsentRequestParameters {
    private final boolean underAge;
    private final DebugSettings debugSettings;
    private final String publisherId;


    /**
     * The marker is not read; build() passes null for it.
     */
    ConsentRequestParameters(ConsentRequestParameters.Builder builder, RequestParametersMarker marker) {
        this.underAge = builder.underAge;
        this.publisherId = builder.publisherId;
        this.debugSettings = builder.debugSettings;
    }

    /**
     * Null when setDebugSettings was never called or was given null.
     */
    @RecentlyNullable
    public DebugSettings getDebugSettings() {
        return this.debugSettings;
    }

    public boolean isUnderAge() {
        return this.underAge;
    }

    @RecentlyNullable
    public final String getPublisherId() {
        return this.publisherId;
    }

    public static final class Builder {
        private boolean underAge;
        private DebugSettings debugSettings;
        private String publisherId;


        public Builder() {
        }

        /**
         * These package-visible static readers return the builder's fields as they stand, without
         * copying them.
         */
        static boolean readUnderAge(Builder builder) {
            return builder.underAge;
        }

        static String readPublisherId(Builder builder) {
            return builder.publisherId;
        }

        static DebugSettings readDebugSettings(Builder builder) {
            return builder.debugSettings;
        }

        @RecentlyNonNull
        public ConsentRequestParameters build() {
            // Each call builds a new object from the builder's current values.
            return new ConsentRequestParameters(this, null);
        }

        @RecentlyNonNull
        public ConsentRequestParameters.Builder setDebugSettings(DebugSettings debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

    }
}
