/*
 * Shows a list preference whose choice dialog pairs each entry with an image. The constructor
 * copies the image resource ids out of the entryImages attribute's array once.
 * onPrepareDialogBuilder then passes them to an ImageChoiceAdapter, together with the entries and
 * the current selection.
 */
package com.ralrodor.newyear2024;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

import app.adapters.ImageChoiceAdapter;

/**
 * A list preference whose dialog shows an image beside each entry, from its entryImages array.
 */
public class ImageListPreference extends ListPreference {
    private final int[] imageIds;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        // The attribute holds the id of an array resource, and each item of that array is read as
        // a resource id, with 0 where an item has none.
        TypedArray images = context.getResources().obtainTypedArray(
                attributes.getResourceId(R.styleable.ImageListPreference_entryImages, 0));
        imageIds = new int[images.length()];
        for (int i = 0; i < imageIds.length; i++) {
            imageIds[i] = images.getResourceId(i, 0);
        }
        images.recycle();
        attributes.recycle();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // findIndexOfValue gives -1 when the current value matches no entry value.
        int selected = findIndexOfValue(getValue());
        ImageChoiceAdapter adapter = new ImageChoiceAdapter(getContext(), R.layout.listitem, getEntries(), imageIds, selected);
        builder.setAdapter(adapter, (dialog, which) -> {
            String value = getEntryValues()[which].toString();
            // The value is stored only if the change listener accepts it, and the tap dismisses
            // the dialog either way.
            if (callChangeListener(value)) {
                setValue(value);
            }
            dialog.dismiss();
        });
        // Removes the positive button, since a tap on a row already commits the choice.
        builder.setPositiveButton(null, null);
    }
}
