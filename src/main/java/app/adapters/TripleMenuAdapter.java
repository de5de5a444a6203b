/*
 * Adapter for a menu that can be laid out as a staggered grid, with three row kinds each keyed by
 * its layout id: a triple item, a menu block and a native ad. The listener picks the type for each
 * position, and onCreateViewHolder builds the matching holder and keeps the latest holder of each
 * kind. When a view is attached under a StaggeredGridLayoutManager, onViewAttachedToWindow makes
 * the row at layout position 0 span every column.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;
import app.menu.BaseMenuViewHolder;
import app.menu.MainMenuHolder;
import app.menu.NativeAdHolder;
import app.menu.SizedMenuItemHolder;
import model.FrameItem;

/**
 * Main menu adapter
 */
public class TripleMenuAdapter extends BaseMenuAdapter<FrameItem, FrameClickListener, BaseMenuViewHolder<FrameItem, FrameClickListener>> {

    private Context context;
    private MainMenuHolder menuHolder;
    private NativeAdHolder adHolder;
    private SizedMenuItemHolder tripleHolder;

    public TripleMenuAdapter(Context context, FrameClickListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public BaseMenuViewHolder<FrameItem, FrameClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each creation overwrites the stored holder of its kind, so only the newest of each is
        // kept.
        if (viewType == R.layout.main_menu_triple_item_layout) {
            tripleHolder = new SizedMenuItemHolder(context, inflateItem(viewType, parent), getListener());
            return tripleHolder;
        }
        if (viewType == R.layout.menu_layout) {
            menuHolder = new MainMenuHolder(context, inflateItem(viewType, parent), getListener());
            return menuHolder;
        }
        // getViewType is given only the triple and menu layouts, so this branch is reached only
        // when the listener returns the ad layout id itself.
        if (viewType == R.layout.unified_ad_view) {
            adHolder = new NativeAdHolder(context, inflateItem(viewType, parent));
            return adHolder;
        }
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    /**
     * Called on every attach, including for recycled holders, so the span is decided here rather
     * than when the holder is created.
     */
    @Override
    public void onViewAttachedToWindow(BaseMenuViewHolder<FrameItem, FrameClickListener> holder) {

        super.onViewAttachedToWindow(holder);

        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Under other layout managers the params are a different type and the span is left
        // unchanged.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams gridParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            // Holders at layout position 0 stretch across all columns; the rest take one column.
            // Span is reset on every attach, so recycled holders do not keep a stale span.
            gridParams.setFullSpan(holder.getLayoutPosition() == 0);
        }

    }


    @Override
    public int getItemViewType(int position) {
        if (getListener() != null) {
            return getListener().getViewType(position, R.layout.main_menu_triple_item_layout, R.layout.menu_layout);
        }
        // Without a listener every position becomes a triple item, and the menu and ad holders are
        // never created.
        return R.layout.main_menu_triple_item_layout;
    }
}
