/*
 * Binds a frame item into a card whose shape is fixed when the holder is built: the item type
 * given to the constructor sets the item view to a tall, square or landscape size based on half
 * the screen width. bind only loads the image through Glide, choosing by list position rather than
 * by content. It then updates the lock, progress and new badges and wires a click that reaches the
 * listener 250 ms later on the main thread.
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

public class OrientedMenuViewHolder extends BaseMenuViewHolder<FrameItem, FrameClickListener> {

    private Context context;
    private ImageView menuImageView;
    private CardView cardView;
    private LottieAnimationView lottieAnimation;
    private ConstraintLayout freeLayout;
    private TextView progressText;
    private FrameLayout freeLock;
    private TextView newTextView;

    /**
     * The item type must match "VERTICAL", "SQUARE" or "LANDSCAPE" exactly; any other value leaves
     * the item view's layout params untouched. The params go on the item view, not the card
     */
    @SuppressLint("CheckResult")
    public OrientedMenuViewHolder(Context context, String itemType, View itemView, FrameClickListener listener) {
        super(itemView, listener);
        this.context = context;
        bindViews();

        int referenceSize = context.getResources().getDisplayMetrics().widthPixels / 2;
        int padding = 15;
        // Half the screen minus 15 dp: 1080 px at 480 dpi gives 540 - 45 = 495 px
        int templateWidth = referenceSize - dpToPx(context, padding);
        int cardPaddingStart = dpToPx(context, padding);
        int cardPaddingTop = dpToPx(context, 8F);

        if (itemType.equals("VERTICAL")) {
            // Float division after an int product: 495*1024/614 is 825.5, truncated to 825 px
            int height = (int) (templateWidth * 1024 / 614.0F);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(templateWidth, height);

            // Negative start margin pulls each item left by 30% of 15 dp, e.g. -13 px at 480 dpi;
            // the top margin is 8 dp divided by 1.25, e.g. 19 px
            layoutParams.setMargins((int) (-0.30F * cardPaddingStart), (int) (cardPaddingTop / 1.25F), 0, 0);
            itemView.setLayoutParams(layoutParams);

        } else if (itemType.equals("SQUARE")) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(templateWidth, templateWidth);

            layoutParams.setMargins((int) (-0.30F * cardPaddingStart), (int) (cardPaddingTop / 1.25F), 0, 0);
            itemView.setLayoutParams(layoutParams);

        } else if (itemType.equals("LANDSCAPE")) {
            // All integer arithmetic: 495*550/800 = 340.3, truncated to 340 px tall
            int height = templateWidth * 550 / 800;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(templateWidth, height);

            layoutParams.setMargins((int) (-0.30F * cardPaddingStart), (int) (cardPaddingTop / 1.25F), 0, 0);
            itemView.setLayoutParams(layoutParams);
        }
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
     * Reports the image path, download URL and bind-time position to the listener; with no
     * listener the click is dropped, and exceptions are only printed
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
        // Each click posts its own callback to the main looper, delayed by 250 ms
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyItemClick(item, position), 250);
    }

    /**
     * An exception anywhere stops the method and leaves the badges as set by the previous bind of
     * this recycled view
     */
    private void loadImage(String item, String tag, int position, int progress, int downloadingPosition, boolean showLabels) {
        try {
            RequestBuilder<Drawable> builder;

            // The first positions hold bundled drawable resource ids
            if (position < 6) {
                // Positions below 6 must hold a decimal int resource id; anything else throws
                // NumberFormatException into the outer catch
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
                // Positions 6 and up go to Glide as a string path
                builder = Glide.with(context)
                        .load(item)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Success hides the loading animation; false lets Glide set the
                                // drawable as usual. Failure leaves the animation visible
                                lottieAnimation.cancelAnimation();
                                lottieAnimation.setVisibility(View.GONE);
                                return false;
                            }
                        });
            }

            builder.into(menuImageView);
            // Remote items show the lock, or the unlock progress for the current one
            if (item.contains("https")) {
                // Any path containing "https" is treated as remote and locked
                freeLayout.setVisibility(View.GONE);
                newTextView.setVisibility(View.GONE);
                freeLock.setVisibility(View.VISIBLE);
                // The downloading item trades its lock for the progress number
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
                // The badge shows only for the exact status "New"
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

    /**
     * Leaves layout params alone, so the shape set at construction holds whatever this item's
     * frame type is
     */
    @Override
    public void bind(FrameItem item, int position, boolean showLabels, boolean showIcons, int progress, int downloadingPosition) {
        try {
            loadImage(item.getImagePath(), item.getStatus(), position, progress, downloadingPosition, showLabels);
            cardView.setOnClickListener(view -> postItemClick(item, position, view));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only nulls the field; a bind after this passes null to Glide.with
     */
    public void clearContext() {
        context = null;
    }
}
