/*
 * Grid cell for a single frame. The constructor works out one card size from the screen width and
 * keeps it, and bind applies that size, loads the image with Glide and sets the badge, lock and
 * progress views. A tap posts a task that runs 250 ms later and reports the item's image path,
 * download URL and position to the listener.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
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

public class MenuItemHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    /**
     * Built once per holder and shared by every bind, so each cell has the same size whatever item
     * it shows.
     */
    private final LinearLayout.LayoutParams layoutParams;
    /**
     * Read by Glide.with in bindContent; it has to be set before the first bind.
     */
    private Context context;

    @SuppressLint("CheckResult")
    public MenuItemHolder(Context context, View view, FrameClickListener listener) {
        super(view, listener);
        this.context = context;
        bindViews();
        // With widthPixels 1080: width is 1080 / 3.5 = 308, and height is 308 * 550 / 800 = 211
        // (integer division).
        int gridItemWidthPx = (int) ((float) context.getResources().getDisplayMetrics().widthPixels / 3.5f);
        int gridItemHeightPx = gridItemWidthPx * 550 / 800;
        layoutParams = new LinearLayout.LayoutParams(gridItemWidthPx, gridItemHeightPx);
    }


    private void bindViews() {
        menuImage = itemView.findViewById(R.id.menu_image_view);
        animationView = itemView.findViewById(R.id.lottie_animation);
        cardView = itemView.findViewById(R.id.menu_card_view);
        newBadge = itemView.findViewById(R.id.new_text_view);
        freeLayout = itemView.findViewById(R.id.free_layout);
        progressText = itemView.findViewById(R.id.progressFreePercentage);
        freeLockLayout = itemView.findViewById(R.id.free_lock);
    }

    /**
     * Gets the frame and position that were captured when the item was bound, so a reused holder
     * still reports the item it showed at tap time. The path and URL are read only when the task
     * runs.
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
     * The view argument is not used. Each tap posts its own task and none is cancelled.
     */
    private void onItemClicked(FrameItem frame, int position, View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(frame, position), 250);
    }

    /**
     * showLabels is not read. A null imageString or label throws inside this try block; the
     * exception is printed, and the views keep whatever state the previous bind left.
     */
    private void bindContent(String imageString, String label, int adapterPosition, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> load;
            // A string of digits only is passed to Glide as an int resource id (for example "12"
            // becomes 12). Any other string is passed to Glide as a string model. A string of
            // digits too long for an int makes parseInt throw NumberFormatException, and no image
            // is loaded.
            if (imageString.matches("\\d+")) {
                // Both listeners return false, so Glide still puts the drawable into the view. On
                // success the Lottie loading animation is stopped and hidden, and on failure it
                // keeps playing. Nothing here makes the animation visible again, so a reused
                // holder shows no animation on later binds.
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
            // Glide ties this request to menuImage, so a new request for the same view replaces
            // the one from the previous bind.
            load.into(menuImage);
            // Any string containing "https" counts as a remote item. It shows the lock, unless
            // this row is downloadingPosition, which shows the progress value instead.
            if (imageString.contains("https")) {
                freeLayout.setVisibility(View.GONE);
                newBadge.setVisibility(View.GONE);
                freeLockLayout.setVisibility(View.VISIBLE);
                // Example: with downloadingPosition 4 and progress 37, row 4 hides the lock and
                // shows "37", while other remote rows keep the lock.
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
                // The match is exact and case-sensitive: only "New" shows the badge, and "new"
                // does not.
                if (label.equals("New")) {
                    newBadge.setVisibility(View.VISIBLE);
                } else {
                    newBadge.setVisibility(View.GONE);
                }
                // Both overlays are hidden for local items, so a reused holder that showed a
                // remote item does not keep its lock or progress.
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
            // Applied on every bind because a reused card may have been given other params
            // elsewhere.
            cardView.setLayoutParams(layoutParams);
            bindContent(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            // The lambda captures this bind's item and position, replacing the listener from any
            // earlier bind.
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
