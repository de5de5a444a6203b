/*
 * Pager version of the main menu adapter: each row is either an OrientedMenuViewHolder or a
 * NativeAdHolder, chosen by the layout id the listener returns for its position.
 * onCreateViewHolder builds the holder from that id and remembers the latest of each kind, which
 * the getters expose. clearContext and clearHolders release those references, and BaseMenuAdapter
 * supplies the item list, inflation and binding.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;
import app.menu.BaseMenuViewHolder;
import app.menu.NativeAdHolder;
import app.menu.OrientedMenuViewHolder;
import model.FrameItem;

/**
 * Main menu adapter
 */
public class MainMenuPagerAdapter extends BaseMenuAdapter<FrameItem, FrameClickListener, BaseMenuViewHolder<FrameItem, FrameClickListener>> {

    private Context context;
    /**
     * Overwritten by each new menu holder, so the getter returns only the most recent one.
     */
    private OrientedMenuViewHolder menuHolder;
    private NativeAdHolder adHolder;
    /**
     * Handed to each OrientedMenuViewHolder at creation.
     */
    private String sectionTitle;

    public MainMenuPagerAdapter(Context context, FrameClickListener listener, String sectionTitle) {
        super(context, listener);
        this.context = context;
        this.sectionTitle = sectionTitle;
    }

    public NativeAdHolder getAdHolder() {
        return adHolder;
    }

    public OrientedMenuViewHolder getMenuHolder() {
        return menuHolder;
    }

    @Override
    public BaseMenuViewHolder<FrameItem, FrameClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.main_menu_item_layout) {
            menuHolder = new OrientedMenuViewHolder(context, sectionTitle, inflateItem(viewType, parent), getListener());
            return menuHolder;
        }
        if (viewType == R.layout.unified_ad_view) {
            adHolder = new NativeAdHolder(context, inflateItem(viewType, parent));
            return adHolder;
        }
        // Reached for any view type other than the menu and ad layouts.
        throw new IllegalArgumentException("Unexpected view type " + viewType);
    }

    public void clearContext() {
        // Only affects holders created afterwards, which then get a null context.
        this.context = null;
    }

    public void clearHolders() {
        menuHolder = null;
        adHolder = null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getListener() != null) {
            // The listener maps each position to the menu or ad layout id; without a listener,
            // every position uses the menu layout.
            return getListener().getViewType(position, R.layout.main_menu_item_layout, R.layout.unified_ad_view);
        }
        return R.layout.main_menu_item_layout;
    }
}
