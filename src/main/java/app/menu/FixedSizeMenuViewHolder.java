/*
 * Binds a frame item into a square card one fifth of the screen wide, the same size for every
 * item. bind applies the shared params and loads the image through Glide, choosing by list
 * position rather than by content. It then sets the lock, progress and new badges and wires a
 * click that reaches the listener 250 ms later on the main thread.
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

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralrodor.newyear2024.R;

import listener.FrameClickListener;

import model.FrameItem;

public class FixedSizeMenuViewHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    private Context context;
    private ImageView menuImageView;
    private CardView cardView;
    private LottieAnimationView lottieAnimation;
    private ConstraintLayout freeLayout;
    private TextView progressText;
    private FrameLayout freeLock;
    private TextView newTextView;
    /**
     * Square params created once and set on the card at each bind
     */
    private final LinearLayout.LayoutParams layoutParams;

    @SuppressLint("CheckResult")
    public FixedSizeMenuViewHolder(Context context, View itemView, FrameClickListener listener) {
        super(itemView, listener);
        this.context = context;
        bindViews();

        // Truncating division: a 1080 px wide screen gives 216 px square cards, with no margins
        // set
        int menuWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        layoutParams = new LinearLayout.LayoutParams(menuWidth, menuWidth);
    }

    private void bindViews() {
        menuImageView = itemView.findViewById(R.id.menu_image_view);
        lottieAnimation = itemView.findViewById(R.id.lottie_animation);
        cardView = itemView.findViewById(R.id.menu_card_view);
        newTextView = itemView.findViewById(R.id.new_text_view);
        freeLayout = itemView.findViewById(R.id.free_layout);
        progressText = itemView.findViewById(R.id.progressFreePercentage);
        freeLock = itemView.findViewById(R.id.free_lock);
    }

    /**
     * Reports the image path, download URL and the position captured at bind time; without a
     * listener nothing happens, and listener exceptions are only printed
     */
    private void notifyItemClick(FrameItem item, int position) {
        try {
            if (getListener() != null) {
                getListener().onFrameClick(item.getImagePath(), item.getDownloadUrl(), position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postItemClick(FrameItem item, int position, View view) {
        // Posts on the main looper after 250 ms, so the click is reported after a short delay
        // rather than inside the touch event
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(item, position), 250);
    }

    /**
     * Any exception aborts the rest, leaving badge visibility from the previous bind of this
     * recycled holder
     */
    private void loadImage(String item, String tag, int position, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> builder;

            // The first positions hold bundled drawable resource ids
            if (position < 6) {
                // For positions 0 to 5 the path must be a decimal int; text such as a URL throws
                // NumberFormatException, caught below, so neither the image nor the badges update
                builder = Glide.with(context)
                        .load(Integer.parseInt(item))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                lottieAnimation.cancelAnimation();
                                lottieAnimation.setVisibility(View.GONE);
                                return false;
                            }
                        });
            } else {
                // From position 6 on, the path goes to Glide as a string even if it is all digits
                builder = Glide.with(context)
                        .load(item)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Hides the loading animation on success; returning false keeps
                                // Glide's default of setting the drawable, and a failed load
                                // leaves the animation running
                                lottieAnimation.cancelAnimation();
                                lottieAnimation.setVisibility(View.GONE);
                                return false;
                            }
                        });
            }

            builder.into(menuImageView);
            // Remote items show the lock, or the unlock progress for the current one
            if (item.contains("https")) {
                // Substring test for "https", so a path holding it anywhere counts as remote
                freeLayout.setVisibility(View.GONE);
                newTextView.setVisibility(View.GONE);
                freeLock.setVisibility(View.VISIBLE);
                // Only the item being downloaded shows its progress as plain digits instead of the
                // lock
                if (downloadingPosition == position) {
                    try {
                        freeLock.setVisibility(View.GONE);
                        freeLayout.setVisibility(View.VISIBLE);
                        progressText.setText(String.valueOf(progress));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Case-sensitive: only "New" shows the badge, so "new" does not, and a null status
                // throws and is caught below
                if (tag.equals("New")) {
                    newTextView.setVisibility(View.VISIBLE);
                } else {
                    newTextView.setVisibility(View.GONE);
                }
                freeLayout.setVisibility(View.GONE);
                freeLock.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bind(FrameItem item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition) {
        try {
            // Same params object for every item, so all cards are sized alike whatever the frame
            // type
            cardView.setLayoutParams(layoutParams);
            loadImage(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            cardView.setOnClickListener(view -> postItemClick(item, position, view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
