package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.menu.BaseMenuViewHolder;

/**
 * Custom adapter for the menu items which handles a variety of menu view holders.
 */
public abstract class BaseMenuAdapter<T, L, VH extends BaseMenuViewHolder<T, L>> extends RecyclerView.Adapter<VH> {

    private LayoutInflater inflater;
    private List<T> items;
    private L listener;
    private int downloadProgress;
    /**
     * -1 means no row is downloading.
     */
    private int downloadingPosition = -1;
    private boolean showLabels;
    private boolean showIcons;

    /**
     * context must be an Activity. Its inflater is fetched once here and reused for every later
     * item inflation.
     */
    BaseMenuAdapter(Context context, L listener) {
        this.listener = listener;
        items = new ArrayList<>();
        inflater = ((Activity) context).getLayoutInflater();
    }

    /**
     * The adapter keeps its own list and copies the elements in. Passing the adapter's own list
     * would empty it, because clear runs before addAll. Null is rejected.
     */
    private void replaceItems(List<T> items, boolean notify) {
        if (items == null) {
            throw new IllegalArgumentException("Cannot set `null` item to the Recycler adapter");
        }

        this.items.clear();
        this.items.addAll(items);

        if (notify) {
            notifyDataSetChanged();
        }
    }

    public L getListener() {
        return listener;
    }

    protected View inflateItem(int resId, ViewGroup parent) {
        return inflateView(resId, parent, false);
    }

    protected View inflateView(int resId, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(resId, parent, attachToRoot);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A position beyond the list is skipped, and the holder keeps whatever it showed before.
        if (items.size() <= position) {
            return;
        }
        T item = items.get(position);
        holder.bind(item, position, showLabels, showIcons, downloadProgress, downloadingPosition);
    }

    public void setShowLabels(boolean show)  {
        showLabels = show;
    }

    /**
     * index must be inside the current list, or List.set throws IndexOutOfBoundsException.
     */
    public void setItemAt(int index, T item) {
        items.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * This does not notify. Call it before the adapter is attached, or refresh the view yourself
     * afterwards.
     */
    public void setItems(List<T> items) {
        replaceItems(items, false);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * The progress and the downloading row feed every later bind, but only the given position is
     * rebound here. The row that downloaded before keeps its old look until it is bound again. -1
     * marks no row, so none is rebound.
     */
    public void setDownloadProgress(int progress, int position) {
        try {
            downloadProgress = progress;
            downloadingPosition = position;
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
