/*
 * Grid cell for a single frame whose card size depends on the item's frame type. The constructor
 * builds three layout param sets from half the screen width: vertical, wide and square. bind picks
 * one of them, then loads the image with Glide and sets the badge, lock and progress views. A tap
 * posts a task that runs 250 ms later and reports the item's image path, download URL and position
 * to the listener.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import model.FrameItem;

import com.airbnb.lottie.LottieAnimationView;
import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;

public class SizedMenuItemHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    /**
     * All three are built once in the constructor and shared across binds; bind picks one per
     * item.
     */
    private final LinearLayout.LayoutParams wideLayoutParams;
    private final LinearLayout.LayoutParams squareLayoutParams;
    private final LinearLayout.LayoutParams verticalLayoutParams;
    private Context context;


    @SuppressLint("CheckResult")
    public SizedMenuItemHolder(Context context, View view, FrameClickListener listener) {
        super(view, listener);
        // Read by Glide.with in bindContent, so it must be set before the first bind.
        this.context = context;
        bindViews();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidthInPx = displayMetrics.widthPixels;

        // Example with widthPixels 1080 and dpToPx(context, 15) returning 40: the width is 1080 /
        // 2 - 40 = 500.
        int desiredWidthInPx = screenWidthInPx / 2 - dpToPx(context, 15);
        int padding = dpToPx(context, 15);
        int extra = dpToPx(context, 8);

        // The int product is divided by a float and then truncated: 500 * 1024 / 614f = 833.87, so
        // the height is 833.
        int verticalHeightInPxOriginal = (int) (desiredWidthInPx * 1024 / 614f);
        verticalLayoutParams = new LinearLayout.LayoutParams(desiredWidthInPx, verticalHeightInPxOriginal);

        // The left margin is negative. With padding 40 it is (int) -12.0 = -12, and with
        // dpToPx(context, 8) returning 21 the top margin is (int) 16.8 = 16. The wide and square
        // params use the same margins.
        verticalLayoutParams.setMargins((int) (padding * -0.3f), (int) (extra / 1.25f), 0, 0);

        // With width 500, 275000 / 800f = 343.75 gives a height of 343.
        int wideHeightInPx = (int) (desiredWidthInPx * 550 / 800f);
        wideLayoutParams = new LinearLayout.LayoutParams(desiredWidthInPx, wideHeightInPx);
        wideLayoutParams.setMargins((int) (padding * -0.3f), (int) (extra / 1.25f), 0, 0);

        int squareHeightInPx = desiredWidthInPx;
        squareLayoutParams = new LinearLayout.LayoutParams(desiredWidthInPx, squareHeightInPx);
        squareLayoutParams.setMargins((int) (padding * -0.3f), (int) (extra / 1.25f), 0, 0);
    }

    private void bindViews() {
        menuImage = itemView.findViewById(R.id.menu_image_view);
        cardView = itemView.findViewById(R.id.menu_card_view);
        animationView = itemView.findViewById(R.id.lottie_animation);
        newBadge = itemView.findViewById(R.id.new_text_view);
        freeLayout = itemView.findViewById(R.id.free_layout);
        progressText = itemView.findViewById(R.id.progressFreePercentage);
        freeLockLayout = itemView.findViewById(R.id.free_lock);
    }


    /**
     * Gets the frame and position captured at bind time; the path and URL are read only when the
     * delayed task runs, and any exception is printed.
     */
    private void notifyItemClick(FrameItem frame, int position) {
        try {
            if (getListener() != null) {
                getListener().onFrameClick(frame.getImagePath(), frame.getDownloadUrl(), position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view argument is not used. Each tap posts its own task and none is cancelled, so quick
     * repeated taps report the same item more than once.
     */
    private void onItemClicked(FrameItem frame, int position, View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(frame, position), 250);
    }

    /**
     * showLabels is not read. A null imageString or label throws inside this try block; the
     * exception is printed, and the views keep the state from the previous bind.
     */
    private void bindContent(String imageString, String label, int adapterPosition, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> load;
            // A string of digits only is loaded as an int resource id (for example "12" becomes
            // 12), and any other string goes to Glide as a string model. A string of digits too
            // long for an int makes parseInt throw, and nothing is loaded.
            if (imageString.matches("\\d+")) {
                // Both listeners return false, so Glide still sets the drawable. Only a successful
                // load stops and hides the Lottie animation, and nothing here shows it again on a
                // reused holder.
                load = Glide.with(context).load(Integer.parseInt(imageString)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        animationView.cancelAnimation();
                        animationView.setVisibility(View.GONE);
                        return false;
                    }
                });
            } else {
                load = Glide.with(context).load(imageString).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        animationView.cancelAnimation();
                        animationView.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
            // Glide replaces any request left on menuImage by an earlier bind.
            load.into(menuImage);
            // Items whose string contains "https" show the lock. Only the row equal to
            // downloadingPosition swaps the lock for the progress text.
            if (imageString.contains("https")) {
                freeLayout.setVisibility(View.GONE);
                newBadge.setVisibility(View.GONE);
                freeLockLayout.setVisibility(View.VISIBLE);
                if (downloadingPosition == adapterPosition) {
                    try {
                        freeLockLayout.setVisibility(View.GONE);
                        freeLayout.setVisibility(View.VISIBLE);
                        progressText.setText(String.valueOf(progress));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Exact, case-sensitive comparison: only "New" shows the badge.
                if (label.equals("New")) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }
                // Local items hide both overlays, clearing any lock or progress left by a remote
                // item bound earlier to this holder.
                freeLayout.setVisibility(View.GONE);
                freeLockLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(FrameItem item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition) {
        try {
            // The comparisons are exact and case-sensitive, and any other value falls back to the
            // wide size. A null frame type throws here, so the catch below skips bindContent and
            // the click listener for that bind.
            if (item.getFrameType().equals("SQUARE")) {
                cardView.setLayoutParams(squareLayoutParams);
            } else if (item.getFrameType().equals("VERTICAL")) {
                cardView.setLayoutParams(verticalLayoutParams);
            } else {
                cardView.setLayoutParams(wideLayoutParams);
            }
            bindContent(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            // Replaces the previous listener and captures this bind's item and position.
            cardView.setOnClickListener(v -> onItemClicked(item, position, v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned once in bindViews from the constructor.
     */
    private ImageView menuImage;
    private CardView cardView;
    private TextView progressText;
    private TextView newBadge;
    private ConstraintLayout freeLayout;
    private FrameLayout freeLockLayout;
    private LottieAnimationView animationView;

}
