/*
 * Adapter for the text edit menu that builds every row as a FixedSizeMenuViewHolder from the edit
 * layout, using the inflater from BaseMenuAdapter. The listener picks the view type per position,
 * the edit layout is used when no listener is set, and any other id makes onCreateViewHolder
 * throw.
 */
package app.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;
import app.menu.BaseMenuViewHolder;
import app.menu.FixedSizeMenuViewHolder;
import model.FrameItem;

public class TextEditMenuAdapter extends BaseMenuAdapter<FrameItem, FrameClickListener, BaseMenuViewHolder<FrameItem, FrameClickListener>> {

    /**
     * Used to create each holder and to read the unexpected_view string.
     */
    private final Context context;

    public TextEditMenuAdapter(Context context, FrameClickListener listener, String sectionTitle) {
        super(context, listener);
        this.context = context;
    }

    @Override
    public BaseMenuViewHolder<FrameItem, FrameClickListener> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.main_menu_item_edit_layout) {
            return new FixedSizeMenuViewHolder(context, inflateItem(viewType, parent), getListener());
        }
        // Any id the listener returns other than the edit layout throws, with that id appended to
        // the message.
        throw new IllegalArgumentException(context.getString(R.string.unexpected_view) + viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (getListener() != null) {
            // The listener is offered only the edit layout and must return that id.
            return getListener().getSingleViewType(position, R.layout.main_menu_item_edit_layout);
        }
        return R.layout.main_menu_item_edit_layout;
    }
}
