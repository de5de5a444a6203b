package com.ralrodor.newyear2024;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;
import java.util.Locale;

public class StorageUtils {

    /**
     * What an editor's strip shows.
     */
    public enum DecorationType {
        STICKERS, CHANGE_BACKGROUNDS, CHANGE_FRAMES
    }

    /**
     * The app's root folder: downloaded frames and cards are kept below it, so every screen finds
     * them.
     */
    public static String getBasePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
