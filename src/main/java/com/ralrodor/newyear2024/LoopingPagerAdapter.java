package com.ralrodor.newyear2024;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class LoopingPagerAdapter<T> extends androidx.viewpager.widget.PagerAdapter {
    protected List<T> items;
    protected boolean infinite;
    protected Context context;
    protected SparseArray<View> recycledViews = new SparseArray<>();
    protected boolean looping = true;
    private boolean suppressNotify = false;

    /**
     * Constructor of the Adapter for the looping
     * @param context
     * @param items
     * @param infinite if true, the viewpager loops infinitely
     */
    public LoopingPagerAdapter(Context context, List<T> items, boolean infinite) {
        super();
        this.context = context;
        this.infinite = infinite;
        this.setItems(items);
    }

    private int toRealPosition(int position) {
        if (infinite && looping) {
            if (position == 0) {
                // getCount() - 1 - 2 equals items.size() - 1. Page 0 is the copy of the last item.
                position = getCount() - 1 - 2;
            } else if (position > getCount() - 2) {
                position = 0;
            } else {
                position = position - 1;
            }
        }
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int virtualPosition = position;
        // With three items there are five pages: page 0 maps to 2, pages 1–3 to 0–2, and page 4 to
        // 0.
        if (infinite && looping) {
            virtualPosition = toRealPosition(position);
        }
        View view = (View) object;
        container.removeView(view);
        // Views removed during a refresh are not cached. Only one view per type is kept, and a
        // later put replaces it.
        if (!suppressNotify)
            recycledViews.put(getViewType(virtualPosition), view);
    }

    @Override
    public int getCount() {

        // Looping adds two pages, so a null list still reports 2 when looping is on.
        if (items != null)
            return this.items.size() + ((infinite && looping) ? 2 : 0);
        else
            return 0 + ((infinite && looping) ? 2 : 0);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int virtualPosition = position;
        if (infinite && looping) {
            virtualPosition = toRealPosition(position);
        }
        View view;
        // reuse a recycled view of the same viewType if there is one
        int viewType = getViewType(virtualPosition);
        if (recycledViews.get(viewType, null)==null) {
            // when no recycledViews for the given viewType
            view = createView(viewType, container, virtualPosition);
        } else {
            view = recycledViews.get(viewType);
            // The view is taken out of the cache so it is never handed to two pages.
            recycledViews.remove(viewType);

        }
        bindView(view, virtualPosition, viewType);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Bind the data to the Viewholder
     * @param view
     * @param position of the view
     * @param viewType the viewType of the view, 0 if no viewType defined
     */
    protected abstract void bindView(View view, int position, int viewType);

    /**
     * defines the viewType for the currentPosition
     * viewtypes are used to distinguish the type of data and which views can be reused
     * default the viewType is 0, override it
     * @param position location
     * @return viewtype
     */
    protected int getViewType(int position) {
        return 0;
    }

    /**
     * return the real amount of items
     * @return the real number os items
     */
    public int getRealCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * returns the total size od the data
     * @return size
     */
    public int getDataSize() {
        return items == null ? 0 : items.size();
    }

    /**
     * Create a new view
     * @param viewType
     * @param container
     * @param position
     * @return view created view
     */
    protected abstract View createView(int viewType, ViewGroup container, int position);

    /**
     * set the new data item list
     * @param items New data list
     */
    public void setItems(List<T> items) {
        try {
            // The cache is reset because old views may not match the new data.
            this.recycledViews = new SparseArray<>();
            this.items = items;
            // A single item never loops and gets no extra pages. A null list throws here after
            // items is already null, so looping keeps its old value and notifyDataSetChanged() is skipped.
            looping = items.size() > 1;
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // While the flag is set, views destroyed by the refresh stay out of recycledViews.
            suppressNotify = true;
            super.notifyDataSetChanged();
            suppressNotify = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
