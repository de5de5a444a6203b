package ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class ProgressTinter {

    public static void applyTint(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
