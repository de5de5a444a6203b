/*
 * Shows one picture full-screen in a dialog. onCreateView reads a MediaItem parcel under
 * "media_object" and an "is_gif" flag from the arguments. A GIF is decoded from its content URI
 * into a GifDrawable shown in the GifImageView, and the TouchImageView is hidden. Any other image
 * is loaded by Picasso into the TouchImageView, and the GifImageView is hidden. GIF decoding uses
 * the Activity stored in onAttach, which onDestroyView clears again.
 */
package com.ralrodor.newyear2024;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import media.MediaItem;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ExpandImageFragment extends DialogFragment {
    /**
     * Stays null when the arguments or the parcel are missing; onCreateView then returns the
     * inflated layout with neither image view filled.
     */
    private Uri mediaUri = null;
    /**
     * Remains null if GifDrawable construction throws IOException, which leaves the GIF view
     * without a drawable.
     */
    private GifDrawable gifDrawable = null;
    private boolean isGif;
    /**
     * Set only when the attaching context is an Activity; the GIF branch of onCreateView reads its
     * content resolver.
     */
    private Activity activity;

    /**
     * dismiss is called only when a uri was read from the arguments.
     */
    private void onCloseClicked(View view) {
        try {
            if (mediaUri != null) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Remove the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_expand_image, container, false);
        try {
            Bundle args = getArguments();
            if (args != null) {
                MediaItem mediaObject = args.getParcelable("media_object");
                isGif = args.getBoolean("is_gif", false);
                if (mediaObject != null) {
                    mediaUri = Uri.parse(mediaObject.getUri());
                }

            }
            TouchImageView imageView = view.findViewById(R.id.preview_image);
            GifImageView gifImageView = view.findViewById(R.id.gif_image_view);

            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            // The listener is attached before the early return below, so the close button is wired
            // even when no media was passed.
            view.findViewById(R.id.bt_close).setOnClickListener(this::onCloseClicked);

            if (mediaUri == null) {
                return view;
            }

            try {
                // The spinner is hidden before loading starts, not when the image arrives, so it
                // is never shown while Picasso loads.
                progressBar.setVisibility(View.GONE);
                if (isGif) {
                    imageView.setVisibility(View.GONE);
                    try {
                        gifDrawable = new GifDrawable(activity.getContentResolver(), mediaUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (gifDrawable != null) {
                        // A loop count of 0 makes the GIF repeat indefinitely.
                        gifDrawable.setLoopCount(0);
                        gifImageView.setImageDrawable(gifDrawable);
                    }
                } else {
                    gifImageView.setVisibility(View.GONE);
                    // Picasso loads the image asynchronously and sets it on the view when it is
                    // ready; this line returns at once.
                    Picasso.get().load(mediaUri).into(imageView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Drops the Activity reference taken in onAttach once the view is gone.
            this.activity=null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
