package com.google.android.material.shape;

/**
 * Reads the sizes that Material keeps package-private in its rounded and cut corner treatments.
 */
public final class CornerTreatmentSizes {

    public static float radius(RoundedCornerTreatment treatment) {
        return treatment.radius;
    }

    public static float size(CutCornerTreatment treatment) {
        return treatment.size;
    }
}
