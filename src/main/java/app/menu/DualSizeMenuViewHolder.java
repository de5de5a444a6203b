/*
 * Binds a frame item into a card whose size depends on the item: square items get a square card,
 * all others a card 1024/614 times as tall as it is wide, both based on half the screen width. The
 * constructor computes both layout param sets once. bind picks one, hands the image path and
 * status to loadImage, and wires a click that reaches the listener 250 ms later on the main
 * thread. loadImage starts a Glide load that hides the loading animation when ready, then toggles
 * the lock, progress and new badges.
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

public class DualSizeMenuViewHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    private Context context;
    private ImageView menuImageView;
    private CardView cardView;
    private LottieAnimationView lottieAnimation;
    private ConstraintLayout freeLayout;
    private TextView progressText;
    private FrameLayout freeLock;
    private TextView newTextView;
    /**
     * Built once in the constructor and reused on each bind, so a change to one affects every item
     * this holder later shows
     */
    private final LinearLayout.LayoutParams verticalParams;
    private final LinearLayout.LayoutParams squareParams;

    /**
     * Looks up the child views first, then derives both card sizes from the screen width and
     * density
     */
    @SuppressLint("CheckResult")
    public DualSizeMenuViewHolder(Context context, String sectionTitle, View itemView, FrameClickListener listener) {
        super(itemView, listener);
        this.context = context;
        bindViews();

        // Example at 1080 px and 480 dpi: 540, minus 15 dp (45 px), leaves a card width of 495.
        int itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
        int cardWidth = (itemWidth - dpToPx(context, 15));

        int cardPaddingStart = dpToPx(context, 15);
        int cardPaddingTop = dpToPx(context, 8F);

        // Integer product before float division: a 495 px card gets 495*1024/614 = 825.5,
        // truncated to 825 px tall
        int height = (int) (cardWidth * 1024 / 614.0F);
        verticalParams = new LinearLayout.LayoutParams(cardWidth, height);
        // At 480 dpi the start margin is -0.30*45 = -13.5, cast to -13, pulling the card left; the
        // top margin is 24/1.25 = 19.2, cast to 19
        verticalParams.setMargins((int) (-0.30F * cardPaddingStart), (int) (cardPaddingTop / 1.25F), 0, 0);

        squareParams = new LinearLayout.LayoutParams(cardWidth, cardWidth);
        squareParams.setMargins((int) (-0.30F * cardPaddingStart), (int) (cardPaddingTop / 1.25F), 0, 0);
    }

    private void bindViews() {
        menuImageView = itemView.findViewById(R.id.menu_image_view);
        cardView = itemView.findViewById(R.id.menu_card_view);
        lottieAnimation = itemView.findViewById(R.id.lottie_animation);
        newTextView = itemView.findViewById(R.id.new_text_view);
        freeLayout = itemView.findViewById(R.id.free_layout);
        progressText = itemView.findViewById(R.id.progressFreePercentage);
        freeLock = itemView.findViewById(R.id.free_lock);
    }

    /**
     * Passes the item's image path, download URL and the bind-time position; a missing listener
     * makes the click a no-op, and any exception from it is printed, not rethrown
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
        // A fresh Handler per click posts to the main thread after 250 ms, so quick repeated taps
        // each queue their own callback
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(item, position), 250);
    }

    /**
     * Starts the image load, then sets the badges; any exception, including a digit string too
     * large for Integer.parseInt, is printed and leaves the badges as the previous bind set them
     */
    private void loadImage(String item, String tag, int position, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> builder;

            // Numeric values are drawable resource ids, anything else a path or URL
            if (item.matches("\\d+")) {
                builder = Glide.with(context)
                        .load(Integer.parseInt(item))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Hides the loading animation once the image is ready; returning
                                // false lets Glide still put the drawable into the view, and a
                                // failed load leaves the animation visible
                                lottieAnimation.cancelAnimation();
                                lottieAnimation.setVisibility(View.GONE);
                                return false;
                            }
                        });
            } else {
                // Paths with any non-digit character, URLs included, are loaded as strings
                builder = Glide.with(context)
                        .load(item)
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
            }

            builder.into(menuImageView);
            // Remote items show the lock, or the unlock progress for the current one
            if (item.contains("https")) {
                // The https test is a substring match anywhere in the path, not a prefix check
                freeLayout.setVisibility(View.GONE);
                newTextView.setVisibility(View.GONE);
                freeLock.setVisibility(View.VISIBLE);
                // Only the item whose position equals downloadingPosition swaps the lock for the
                // progress text, e.g. progress 40 shows "40"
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
                // A null status throws here and is caught below, leaving the badges from the
                // previous bind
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
            // Exact, case-sensitive match on "SQUARE"; any other type, such as "VERTICAL", gets
            // the tall card. A null frame type throws and skips the image load and click wiring
            cardView.setLayoutParams(item.getFrameType().equals("SQUARE") ? squareParams : verticalParams);
            loadImage(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            cardView.setOnClickListener(view -> postItemClick(item, position, view));
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only nulls the field; a later bind would hand a null context to Glide.with
     */
    public void clearContext() {
        context = null;
    }
}
