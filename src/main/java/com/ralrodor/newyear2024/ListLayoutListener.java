/*
 * Runs once, on the first layout pass of the content layout. It schedules a ListHeightAdjuster for
 * one second later and then removes itself from the observer, so later layouts do not post further
 * adjustments.
 */
package com.ralrodor.newyear2024;

import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ListView listView;
    final FrameLayout frameLayout;
    final LinearLayout contentLayout;
    ListLayoutListener(PhotoSettings activity, ListView listView, FrameLayout ad, LinearLayout main)
    {
        this.listView=listView;
        this.frameLayout=ad;
        this.contentLayout=main;
    }
    @Override
    public void onGlobalLayout() {

        // The no-argument Handler uses the looper of the current thread, which is the UI thread
        // that delivers layout callbacks.
        Handler handler = new Handler();
        handler.postDelayed(new ListHeightAdjuster(this), 1000);

        // Unregistering inside the callback makes the resize happen only once.
        contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
