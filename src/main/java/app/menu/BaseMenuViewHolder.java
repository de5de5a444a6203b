/*
 * Abstract RecyclerView holder keeping an optional listener of type L for subclasses, which bind
 * items of type T, plus a dp-to-pixel helper
 */
package app.menu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseMenuViewHolder<T, L> extends RecyclerView.ViewHolder {
    private L listener;

    public BaseMenuViewHolder(View view) {
        super(view);
    }

    BaseMenuViewHolder(View view, L listener) {
        super(view);
        this.listener = listener;
    }

    public abstract void bind(T item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition);

    protected L getListener() {
        return listener;
    }

    public void setListener(L itemListener) {
        this.listener = itemListener;
    }

    /**
     * Scales by densityDpi over 160 and truncates, so 15 dp at 480 dpi gives 45 px
     */
    int dpToPx(Context context, float dp) {
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
}
