/*
 * Binds a frame item into a small card sized per item: square items get a square card, others a
 * narrower card of the same height at a 614 to 1024 width ratio. Both are based on the screen
 * width divided by 3.5. The constructor builds both param sets once. bind picks one and loads the
 * image through Glide, as a resource id or a path depending on whether the path is all digits. It
 * then sets the lock, progress and new badges and wires a click that reaches the listener 250 ms
 * later on the main thread.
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

public class RatioMenuViewHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    private Context context;
    private ImageView menuImageView;
    private CardView cardView;
    private LottieAnimationView lottieAnimation;
    private ConstraintLayout freeLayout;
    private TextView progressText;
    private FrameLayout freeLock;
    private TextView newTextView;
    /**
     * Both built once and reused on every bind; neither has margins
     */
    private final LinearLayout.LayoutParams squareParams;
    private final LinearLayout.LayoutParams ratioParams;

    @SuppressLint("CheckResult")
    public RatioMenuViewHolder(Context context, View itemView, FrameClickListener listener) {
        super(itemView, listener);
        this.context = context;
        bindViews();

        float scaleFactor = 3.5F;
        // Float division then truncation: 1080 / 3.5 = 308.57, so 308 px
        int itemWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / scaleFactor);
        int itemHeight = itemWidth;
        // Width scaled by 614/1024 at equal height: 308*614/1024 = 184.7, so 184 px
        int itemNewWidth = (int) (itemWidth * 614f / 1024);

        squareParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        ratioParams = new LinearLayout.LayoutParams(itemNewWidth, itemHeight);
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
     * Hands the image path, download URL and bind-time position to the listener; skipped without
     * one, and exceptions are only printed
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
        // Delays the report by 250 ms on the main looper, one posted callback per tap
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(item, position), 250);
    }

    /**
     * An exception stops the method, leaving the badges from this recycled holder's previous bind
     */
    private void loadImage(String item, String tag, int position, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> builder;

            // Numeric values are drawable resource ids, anything else a path or URL
            if (item.matches("\\d+")) {
                // A digit string beyond int range passes the regex but throws in parseInt, and the
                // outer catch skips both the image and the badges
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
                // Any path with a non-digit character, such as a URL, is loaded as a string
                builder = Glide.with(context)
                        .load(item)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // On success the loading animation stops and hides; returning
                                // false keeps Glide's normal drawable delivery, and a failed load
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
                // Remote means "https" appears anywhere in the path
                freeLayout.setVisibility(View.GONE);
                newTextView.setVisibility(View.GONE);
                freeLock.setVisibility(View.VISIBLE);
                // Progress is shown only on the item at downloadingPosition, as the bare number
                // passed in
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
                // Exact, case-sensitive "New" shows the badge; a null status throws and is caught
                // below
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
            // Exact "SQUARE" gets the square card; every other type gets the narrow one. A null
            // frame type throws, skipping the image load and click wiring
            cardView.setLayoutParams(item.getFrameType().equals("SQUARE") ? squareParams : ratioParams);
            loadImage(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            cardView.setOnClickListener(view -> postItemClick(item, position, view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
