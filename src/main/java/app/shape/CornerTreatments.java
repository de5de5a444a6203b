/*
 * Builds fresh Material corner and edge treatments for a shape model: a cut or rounded corner
 * chosen by corner family, or the rounded corner and plain edge used by default.
 */
package app.shape;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;

/**
 * The corner and edge treatments a shape model starts from.
 */
final class CornerTreatments {

    /**
     * Any family other than CornerFamily.CUT, unknown values included, yields a rounded corner.
     */
    static CornerTreatment corner(int cornerFamily) {
        return cornerFamily == CornerFamily.CUT ? new CutCornerTreatment() : new RoundedCornerTreatment();
    }

    static CornerTreatment defaultCorner() {
        return new RoundedCornerTreatment();
    }

    static EdgeTreatment defaultEdge() {
        return new EdgeTreatment();
    }
}
