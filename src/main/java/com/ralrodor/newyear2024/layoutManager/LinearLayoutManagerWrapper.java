/*
 * Lays out a RecyclerView's rows in a line as LinearLayoutManager does, but tells the RecyclerView
 * not to run predictive item animations.
 */
package com.ralrodor.newyear2024.layoutManager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager that has no predictive animations, like GridLayoutManagerWrapper.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * With false, RecyclerView runs only simple appear and disappear animations for changed items.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
