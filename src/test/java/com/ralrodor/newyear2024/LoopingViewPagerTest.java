/*
 * Tests that LoopingViewPager, over three items, keeps an extra copy page at each end (positions 0
 * and 4 around the real pages 1 to 3). After a swipe onto a copy, the pager must move to the
 * matching real page. An indicator listener records each selected index, counted from 0 over the
 * three real items, and the test checks this record after three swipes.
 */
package com.ralrodor.newyear2024;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopingViewPagerTest {

    /**
     * A minimal adapter: its views are blank and binding does nothing, because only positions and
     * indicator indices are checked.
     */
    private static class Pages extends LoopingPagerAdapter<String> {
        Pages(Context context, List<String> items) {
            super(context, items, true);
        }

        @Override
        protected View createView(int viewType, ViewGroup container, int position) {
            return new View(context);
        }

        @Override
        protected void bindView(View view, int position, int viewType) {
        }
    }

    /**
     * JUnit makes a new test instance for each test, so these fields start fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    private final LoopingViewPager pager = new LoopingViewPager(activity, null);
    private final List<Integer> selected = new ArrayList<>();

    /**
     * Starts a smooth scroll and then plays 200 frames of 16 ms, about 3.2 s, calling
     * computeScroll each time, because no real draw loop advances the scroller.
     */
    private void swipeTo(int position) {
        pager.setCurrentItem(position, true);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    @Test
    public void fakeEdgePagesLeadToTheRealOnes() {
        activity.setContentView(pager);
        pager.setAdapter(new Pages(activity, List.of("a", "b", "c")));
        pager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorChangeListener() {
            @Override
            public void onIndicatorSelected(int index) {
                selected.add(index);
            }

            @Override
            public void onIndicatorScrolled(int index, float offset) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Starts on the first real page without animation.
        pager.setCurrentItem(1, false);
        assertEquals(3, pager.getIndicatorCount());

        swipeTo(0);
        assertEquals("the copy of the last page gives way to the last page", 3, pager.getCurrentItem());
        swipeTo(4);
        assertEquals("the copy of the first page gives way to the first page", 1, pager.getCurrentItem());
        swipeTo(2);
        // The expected list reads: 0 from the initial page, 2 twice around the swipe to the copy
        // of the last page, 0 twice around the copy of the first page, and 1 for page 2.
        assertEquals(List.of(0, 2, 2, 0, 0, 1), selected);
    }
}
