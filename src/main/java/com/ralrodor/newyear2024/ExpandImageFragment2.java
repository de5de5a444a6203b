/*
 * Shows a list of media items in a dialog without a title, using a pager that opens at a chosen
 * item. When zoom is on, each page change resets the zoom of the newly selected image. When the
 * view is destroyed, the last pager position is handed to an optional listener.
 */
package com.ralrodor.newyear2024;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.adapters.PreviewPagerAdapter;
import media.MediaItem;

import java.util.ArrayList;

/**
 * The dialog shows a looping pager over the images. setImages and setZoomEnabled must be called
 * before onCreateView, because the adapter reads both only once, when the view is created.
 */
public class ExpandImageFragment2 extends androidx.fragment.app.DialogFragment {

    private LoopingViewPager viewPager;
    /**
     * Holds a pager position, not a list index: setImages(list, 0) stores 1, and later swipes
     * store the raw pager position, which is also what closedListener receives.
     */
    public int currentPosition;
    private ArrayList<MediaItem> images;
    private Activity activity;
    private boolean zoomEnabled;
    public interface OnClosedListener {
        void onClosed(int currentPosition);
    }


    /**
     * Called at most once per assignment: onDestroyView reports currentPosition and then clears
     * the field.
     */
    public OnClosedListener closedListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run before the dialog's content is set, which is why it happens here before the
        // dialog is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    private void onCloseClicked(View v) {
        try {
            // If no Activity was attached, dismiss() is called instead of back navigation.
            if (activity != null) {
                activity.onBackPressed();
            } else {
                dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setZoomEnabled(boolean zoom) {
            this.zoomEnabled = zoom;
    }

    public void setImages(ArrayList<MediaItem> images, int currentPosition) {
        try {
            this.images = images;
            // shifted by one for the extra leading page of the looping pager
            this.currentPosition = currentPosition + 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other Context leaves activity null, and closing then goes through dismiss().
        if (context instanceof Activity) this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_expand_image_creation, container, false);
        try {
            viewPager = view.findViewById(R.id.viewpager);
            // The adapter gets the activity stored in onAttach, which runs before onCreateView, so
            // it is null here only if the host is not an Activity.
            PreviewPagerAdapter adapter = new PreviewPagerAdapter(activity, images, true, false, zoomEnabled);
            viewPager.setAdapter(adapter);
            // currentPosition is already shifted by setImages, so no further offset is added here.
            viewPager.setCurrentItem(currentPosition);
            viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            currentPosition = position;
                            try {
                                // map the pager position back to the tag of the shown item
                                int index = position > images.size() ? images.size() : position - 1;
                                View childView =  viewPager.findViewWithTag(index);
                                // findViewWithTag returns null when no pager child carries that
                                // tag, and in that case the zoom reset is skipped.
                                if (childView != null && zoomEnabled) {
                                    TouchImageView touchImageView = childView.findViewById(R.id.touch_image);
                                    touchImageView.resetZoom();
                                    touchImageView.invalidate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Closing goes through onCloseClicked, which falls back to dismiss() when no Activity
            // is attached.
            view.findViewById(R.id.bt_close).setOnClickListener(this::onCloseClicked);
        } catch (Exception e) {
            // A failure while setting up the pager is only printed, so the inflated view is still
            // returned, possibly not fully set up.
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (closedListener != null) {
                closedListener.onClosed(currentPosition);
                closedListener = null;
            }
            // From here until the next onAttach, the close button dismisses the dialog instead of
            // triggering back navigation.
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
