/*
 * Immutable set of load settings put together through the nested Builder. Callers chain setters on
 * a Builder, then build() hands the builder to the package-private constructor, which copies each
 * value once. The built object has only getters, so later setter calls on the same Builder do not
 * reach an instance that was already built. The target is kept as a reference to a Google Mobile
 * Ads VideoOptions object.
 */
package app.config;

import com.google.android.gms.ads.VideoOptions;

public final class LoadOptions {

    private final boolean crossFade;
    private final int minSize;
    private final int maxSize;
    private final boolean skipMemory;
    private final boolean animated;
    private final int placeholderId;
    private final boolean preload;
    private final VideoOptions target;


    /**
     * Reached through Builder.build(), which passes null as the marker; the marker is never read,
     * and the values are copied field by field from the builder.
     */
    LoadOptions(Builder builder, LoadOptionsMarker marker) {
        this.crossFade = builder.crossFade;
        this.minSize = builder.minSize;
        this.animated = builder.animated;
        this.maxSize = builder.maxSize;
        this.target = builder.target;
        this.skipMemory = builder.skipMemory;
        this.preload = builder.preload;
        this.placeholderId = builder.placeholderId;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public VideoOptions getTarget() {
        return target;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public final int getPlaceholderId() {
        return placeholderId;
    }

    public final boolean isPreload() {
        return preload;
    }

    public final boolean isSkipMemory() {
        return skipMemory;
    }


    /**
     * Defaults before any setter runs: every flag false, minSize 0, maxSize 1, placeholderId 0 and
     * target null. No setter checks its value, so for example minSize 5 with maxSize 1 builds
     * without complaint.
     */
    public static final class Builder {

        private boolean crossFade = false;
        private int minSize = 0;
        private int maxSize = 1;
        private boolean skipMemory = false;
        private boolean animated = false;
        private VideoOptions target;
        private int placeholderId = 0;
        private boolean preload = false;

        /**
         * Each call makes a new LoadOptions from the builder's current values, so one builder can
         * produce several instances that differ only in what was set in between.
         */
        public LoadOptions build() {
            return new LoadOptions(this, null);
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder setMinSize(int minSize) {
            this.minSize = minSize;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSkipMemory(boolean skipMemory) {
            this.skipMemory = skipMemory;
            return this;
        }

        public Builder setAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder setTarget(VideoOptions target) {
            this.target = target;
            return this;
        }

        /**
         * The placeholder resource id and the preload flag are set together here, and neither has
         * a setter of its own.
         */
        public Builder setPlaceholder(int resId, boolean preload) {
            this.preload = preload;
            this.placeholderId = resId;
            return this;
        }
    }

}
