/*
 * Sizes the ad frame held by a ListLayoutListener to the full height of the list's content. It
 * measures every adapter row unconstrained, sums the heights and adds one divider per row. For
 * example, three 100 px rows with a 2 px divider give 306 px.
 */
package com.ralrodor.newyear2024;

import android.view.View;
import android.view.ViewGroup;

class ListHeightAdjuster implements Runnable {
    final ListLayoutListener owner;

    ListHeightAdjuster(ListLayoutListener startListener) {
        this.owner = startListener;
    }

    @Override
    public void run() {
        // Without an adapter, the frame keeps its current height.
        if (owner.listView.getAdapter() != null) {
            int totalHeight = 0;
            for (int childIndex = 0; childIndex < owner.listView.getAdapter().getCount(); childIndex++) {
                View listItem = owner.listView.getAdapter().getView(childIndex, null,
                        owner.listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
                // and not a height limited by the screen.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = owner.frameLayout.getLayoutParams();
            params.height = totalHeight + owner.listView.getDividerHeight()
                    * (owner.listView.getAdapter().getCount());
            owner.frameLayout.setLayoutParams(params);
        }
    }
}
