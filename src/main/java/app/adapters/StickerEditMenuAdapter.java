/*
 * Adapter for the sticker edit menu that builds every row as a MenuItemHolder, inflated through
 * BaseMenuAdapter's Activity inflater. The edit layout id is the only view type: the listener
 * supplies it per position, the same layout is used without a listener, and onCreateViewHolder
 * throws for anything else.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;
import app.menu.BaseMenuViewHolder;
import app.menu.MenuItemHolder;
import model.FrameItem;

public class StickerEditMenuAdapter extends BaseMenuAdapter<FrameItem, FrameClickListener, BaseMenuViewHolder<FrameItem, FrameClickListener>> {

    /**
     * Used to build holders and to read the error string.
     */
    private final Context context;

    public StickerEditMenuAdapter(Context context, FrameClickListener listener) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public BaseMenuViewHolder<FrameItem, FrameClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.main_menu_item_edit_layout) {
            return new MenuItemHolder(context, inflateItem(viewType, parent), getListener());
        }
        // Thrown when the listener returns a different id, with the unexpected_view string
        // followed by that id.
        throw new IllegalArgumentException(context.getString(R.string.unexpected_view) + viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (getListener() != null) {
            // getSingleViewType gets the position plus the one layout this adapter can create.
            return getListener().getSingleViewType(position, R.layout.main_menu_item_edit_layout);
        }
        return R.layout.main_menu_item_edit_layout;
    }
}
