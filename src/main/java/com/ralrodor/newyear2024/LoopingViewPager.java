package com.ralrodor.newyear2024;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager over a LoopingPagerAdapter: when a swipe comes to rest on one of the adapter's fake edge
 * pages, it moves to the real page that the fake one copies, so the pages go round in a loop. The
 * indicator listener hears real indexes.
 */
public class LoopingViewPager extends ViewPager {

    public interface IndicatorChangeListener {
        void onIndicatorSelected(int index);

        void onIndicatorScrolled(int index, float offset);
    }

    private IndicatorChangeListener indicatorListener;

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicatorListener != null) {
                    indicatorListener.onIndicatorSelected(toIndicator(position));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorListener != null) {
                    indicatorListener.onIndicatorScrolled(toIndicator(position), positionOffset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    leaveFakePage();
                }
            }
        });
    }

    public void setIndicatorPageChangeListener(IndicatorChangeListener indicatorListener) {
        this.indicatorListener = indicatorListener;
    }

    private boolean hasFakePages() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof LoopingPagerAdapter
                && adapter.getCount() == ((LoopingPagerAdapter<?>) adapter).getDataSize() + 2;
    }

    public int getIndicatorCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof LoopingPagerAdapter) {
            return ((LoopingPagerAdapter<?>) adapter).getDataSize();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The real index of a pager position: the first fake page copies the last item, the last fake
     * page the first.
     */
    private int toIndicator(int position) {
        if (!hasFakePages()) {
            return position;
        }
        int count = getIndicatorCount();
        return ((position - 1) % count + count) % count;
    }

    private void leaveFakePage() {
        if (!hasFakePages()) {
            return;
        }
        int position = getCurrentItem();
        int last = getAdapter().getCount() - 1;
        if (position == 0) {
            setCurrentItem(last - 1, false);
        } else if (position == last) {
            setCurrentItem(1, false);
        }
    }
}
