package com.ralrodor.newyear2024.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo of a frame; a long press asks its listener to offer deleting it, naming the view by its
 * tag.
 */
public class AllImageView extends AppCompatImageView {

    public interface OnShowingDeleteDialogListener {
        void onShowingDeleteDialog(String tag);
    }

    public AllImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShowingDeleteDialogListener(OnShowingDeleteDialogListener listener) {
        setOnLongClickListener(view -> {
            listener.onShowingDeleteDialog(String.valueOf(getTag()));
            return true;
        });
    }
}
