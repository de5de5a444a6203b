/*
 * Shows a grid of decoration images of one kind, chosen once in the constructor: stickers,
 * greeting backgrounds or frames. onCreateViewHolder picks the item layout from that kind.
 * onBindViewHolder sizes the card or image from the screen size, sets a spoken description by
 * position, highlights the selected row for backgrounds and frames, and loads the image with
 * Glide. A tap plays one shared bounce animation. When it ends, the hosting context, cast to the
 * listener interface for the kind, receives the position. For backgrounds and frames the selection
 * then moves and every row is rebound.
 */
package app.adapters;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;

/**
 * The item count comes from imageIds alone, and the description tables below are indexed by the
 * same position, so an image array and its table must be kept in the same order.
 */
public class DecorationAdapter extends RecyclerView.Adapter<DecorationAdapter.DecorationViewHolder> {

    /**
     * Must implement the listener interface that matches decorationType, because onAnimationEnd
     * casts it directly; a context without it fails with ClassCastException on the first finished
     * tap.
     */
    Context context;
    /**
     * Fixed for the adapter's life; it selects the layout, the sizing rule, the description table,
     * whether a highlight is drawn and which listener is called.
     */
    StorageUtils.DecorationType decorationType;
    /**
     * Position drawn with the selected background; only taps on backgrounds or frames change it,
     * and a value outside 0..itemCount-1, such as -1, leaves every row unhighlighted.
     */
    int selectedIndex;
    /**
     * A single Animation instance shared by every item; each click restarts it on the tapped card
     * and replaces its listener, so the end callback carries the position of the latest click.
     */
    Animation clickAnimation;

    /**
     * Drawable resource ids handed to Glide; their count is the item count.
     */
    private Integer[] imageIds;
    /**
     * Screen size in pixels from the constructor's context, used to size each item as a fraction
     * of the display.
     */
    private DisplayMetrics metrics;

    public DecorationAdapter(Context context, Integer[] imageIds, int index, StorageUtils.DecorationType decorationType) {

        this.context = context;
        this.imageIds = imageIds;
        selectedIndex = index;
        this.decorationType = decorationType;
        metrics = context.getResources().getDisplayMetrics();

        // Loaded once here so each click reuses it rather than loading the animation resource
        // again.
        clickAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bounce_animation);

    }

    /**
     * The same holder serves every kind, so both item layouts must contain all three ids; a
     * missing one gives a null field that fails at bind time.
     */
    class DecorationViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        CardView card;
        private RelativeLayout root;

        DecorationViewHolder(View itemView) {

            super(itemView);
            card = itemView.findViewById(R.id.sticker_bg_card);
            image = itemView.findViewById(R.id.iv_sticker_bg);
            // Only used for the selection background in background and frame mode.
            root = itemView.findViewById(R.id.main_root_rel);
        }
    }

    @Override
    public DecorationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is not consulted because one adapter shows only one kind; the layout depends on
        // decorationType alone.
        int layoutId;

        // Stickers get their own item layout, while backgrounds and frames share the other one.
        if (decorationType == StorageUtils.DecorationType.STICKERS) {
            layoutId = R.layout.sticker_bg_recycle_item_layout;
        } else {
            layoutId = R.layout.frames_greeting_item_layout;
        }

        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new DecorationViewHolder(itemView);
    }

    /**
     * Maps frame positions 0 to 29 to fixed spoken descriptions; any other position returns
     * without touching the card, so a recycled card keeps the description set for its earlier
     * position.
     */
    private void setFrameDescription(CardView cardView, int adapterPosition) {
        String contentDescription = null;
        switch (adapterPosition) {
            case 0:
                contentDescription = "balloon decorated frame";
                break;
            case 1:
                contentDescription = "balloon gift bow frame";
                break;
            case 2:
                contentDescription = "blue background balloon frame";
                break;
            case 3:
                contentDescription = "blue lighting background frame";
                break;
            case 4:
                contentDescription = "blue sky with crakers frame";
                break;
            case 5:
                contentDescription = "bokeh background frame";
                break;
            case 6:
                contentDescription = "cake background frame";
                break;
            case 7:
                contentDescription = "colorful balloon frame";
                break;
            case 8:
                contentDescription = "colorful disco frame";
                break;
            case 9:
                contentDescription = "colorful vector frame";
                break;
            case 10:
                contentDescription = "crakers in sky frame";
                break;
            case 11:
                contentDescription = "denim cloth frame";
                break;
            case 12:
                contentDescription = "fire works int the sky frame";
                break;
            case 13:
                contentDescription = "glowing colorful frame";
                break;
            case 14:
                contentDescription = "golden background frame";
                break;
            case 15:
                contentDescription = "golden ribbon frame";
                break;
            case 16:
                contentDescription = "golden sparkle frame";
                break;
            case 17:
                contentDescription = "golden sparkles frame";
                break;
            case 18:
                contentDescription = "orange vector bottle frame";
                break;
            case 19:
                contentDescription = "pink and yellow bokeh frame";
                break;
            case 20:
                contentDescription = "pinkish background_frame";
                break;
            case 21:
                contentDescription = "purple background sparkle frame";
                break;
            case 22:
                contentDescription = "purple sparkles with golden frame";
                break;
            case 23:
                contentDescription = "red background golden frame";
                break;
            case 24:
                contentDescription = "red balls frame";
                break;
            case 25:
                contentDescription = "red curtain frame";
                break;
            case 26:
                contentDescription = "shampane bottle frame";
                break;
            case 27:
                contentDescription = "sky lanterns frame";
                break;
            case 28:
                contentDescription = "vector crakers frame";
                break;
            case 29:
                contentDescription = "wishes with sparkle frame";
                break;
            default:
                return;
        }
        // Reached only after a case matched, so the description set here is never null.
        cardView.setContentDescription(contentDescription);
    }

    /**
     * Same scheme for greeting backgrounds, positions 0 to 29; unmatched positions leave the
     * card's current description in place.
     */
    private void setGreetingDescription(CardView cardView, int adapterPosition) {
        String contentDescription = null;
        switch (adapterPosition) {
            case 0:
                contentDescription = "blue balloon gift greeting";
                break;
            case 1:
                contentDescription = "blue bokeh celebration greeting";
                break;
            case 2:
                contentDescription = "blue bokeh flower greeting";
                break;
            case 3:
                contentDescription = "blue bokeh greeting";
                break;
            case 4:
                contentDescription = "blue celebration greeting";
                break;
            case 5:
                contentDescription = "blue pinkish rangoli greeting";
                break;
            case 6:
                contentDescription = "blue rays balloon celebration greeting";
                break;
            case 7:
                contentDescription = "bluish green bokeh greeting";
                break;
            case 8:
                contentDescription = "chinese lights greeting";
                break;
            case 9:
                contentDescription = "colorful bokeh balloon greeting";
                break;
            case 10:
                contentDescription = "colorful ribbon balloon greeting";
                break;
            case 11:
                contentDescription = "floral blue bokeh greeting";
                break;
            case 12:
                contentDescription = "green bokeh celebration greeting";
                break;
            case 13:
                contentDescription = "green bokeh leafs greeting";
                break;
            case 14:
                contentDescription = "light green bokeh greeting";
                break;
            case 15:
                contentDescription = "new year decoration greeting";
                break;
            case 16:
                contentDescription = "pink balloon greeting";
                break;
            case 17:
                contentDescription = "pink bokeh celebration greeting";
                break;
            case 18:
                contentDescription = "pink rays bokeh greeting";
                break;
            case 19:
                contentDescription = "purple love decoration greeting";
                break;
            case 20:
                contentDescription = "purple balloon celebration greeting";
                break;
            case 21:
                contentDescription = "purple bokeh balloon celebration greeting";
                break;
            case 22:
                contentDescription = "purple bokeh greeting";
                break;
            case 23:
                contentDescription = "purple celebration greetings";
                break;
            case 24:
                contentDescription = "purple golden lines greeting";
                break;
            case 25:
                contentDescription = "purple wishes greeting";
                break;
            case 26:
                contentDescription = "red fire works greeting";
                break;
            case 27:
                contentDescription = "red sparkles celebration greeting";
                break;
            case 28:
                contentDescription = "star blue greeting";
                break;
            case 29:
                contentDescription = "vector balloon dotted background greeting";
                break;
            default:
                return;
        }
        cardView.setContentDescription(contentDescription);
    }

    /**
     * Sticker table covering positions 0 to 38, with the card as the second argument, unlike the
     * other two; the underscored strings are set exactly as written.
     */
    private void setStickerDescription(int adapterPosition, CardView cardView) {
        String contentDescription = null;
        switch (adapterPosition) {
            case 0:
                contentDescription = "balloon_new_year_sticker";
                break;
            case 1:
                contentDescription = "balloon_sticker";
                break;
            case 2:
                contentDescription = "balloons_sticker";
                break;
            case 3:
                contentDescription = "blue_cocktail_glass_sticker";
                break;
            case 4:
                contentDescription = "blue_gift_box_sticker";
                break;
            case 5:
                contentDescription = "blue_neck_bow_sticker";
                break;
            case 6:
                contentDescription = "brown_hat_sticker";
                break;
            case 7:
                contentDescription = "bye_2019_sticker";
                break;
            case 8:
                contentDescription = "cake_wishes_sticker";
                break;
            case 9:
                contentDescription = "candles_sticker";
                break;
            case 10:
                contentDescription = "celebrate_sticker";
                break;
            case 11:
                contentDescription = "champain_bottle_sticker";
                break;
            case 12:
                contentDescription = "chocolate_sticker";
                break;
            case 13:
                contentDescription = "count_down_sticker";
                break;
            case 14:
                contentDescription = "eye_mask_sticker";
                break;
            case 15:
                contentDescription = "fire_works_sticker";
                break;
            case 16:
                contentDescription = "flower_boque_sticker";
                break;
            case 17:
                contentDescription = "golden_star_sticker";
                break;
            case 18:
                contentDescription = "guitar_sticker";
                break;
            case 19:
                contentDescription = "happy_new_year_wishes_sticker";
                break;
            case 20:
                contentDescription = "hello_2020_sticker";
                break;
            case 21:
                contentDescription = "horn_sticker";
                break;
            case 22:
                contentDescription = "jazz_sticker";
                break;
            case 23:
                contentDescription = "love_sticker";
                break;
            case 24:
                contentDescription = "magical_hat_sticker";
                break;
            case 25:
                contentDescription = "new_year_gift_sticker";
                break;
            case 26:
                contentDescription = "new_year_star_balloon_sticker";
                break;
            case 27:
                contentDescription = "new_year_wishes_sticker";
                break;
            case 28:
                contentDescription = "party_poper_sticker";
                break;
            case 29:
                contentDescription = "party_tag_sticker";
                break;
            case 30:
                contentDescription = "party_time_sticker";
                break;
            case 31:
                contentDescription = "pink_glass_sticker";
                break;
            case 32:
                contentDescription = "ribbon_wishwes_sticker";
                break;
            case 33:
                contentDescription = "rockets_sticker";
                break;
            case 34:
                contentDescription = "smile_balloon_sticker";
                break;
            case 35:
                contentDescription = "star_wand_sticker";
                break;
            case 36:
                contentDescription = "two_new_year_horn_sticker";
                break;
            case 37:
                contentDescription = "two_pink_roses_sticker";
                break;
            case 38:
                contentDescription = "two_wine_glasses_sticker";
                break;
            default:
                return;
        }
        cardView.setContentDescription(contentDescription);
    }

    /**
     * Runs for each row shown and again for every row after notifyDataSetChanged, so the size,
     * description, highlight and click listener are set on each bind rather than kept from a
     * recycled holder.
     */
    @Override
    public void onBindViewHolder(DecorationViewHolder holder, int position) {

        // Stops a bounce still running on a recycled card so that the animation of the earlier
        // position does not show on this row.
        holder.card.clearAnimation();

        if (decorationType == StorageUtils.DecorationType.STICKERS) {
            // Stickers size the whole card to a square a third of the screen width: a 1080 px wide
            // screen gives 360 x 360.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(metrics.widthPixels / 3, metrics.widthPixels / 3);
            holder.card.setLayoutParams(rl);
            // Sticker rows get no highlight, because stickers keep no selection.
            setStickerDescription(position, holder.card);
        }
        else if (decorationType == StorageUtils.DecorationType.CHANGE_BACKGROUNDS) {

            setGreetingDescription(holder.card, position);
            // Backgrounds size only the image, to a square of width / 4.5 truncated to int: 1080
            // px wide gives 240 x 240.
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 4.5), (int) (metrics.widthPixels / 4.5));
            holder.image.setLayoutParams(rl);
            // The highlight is cleared on every other row, because a recycled holder may have been
            // drawn as the selected one.
            if (selectedIndex != position) {
                holder.root.setBackgroundResource(0);
            } else {
                holder.root.setBackgroundResource(R.drawable.selected_bg_background);
            }

        } else if (decorationType == StorageUtils.DecorationType.CHANGE_FRAMES) {

            setFrameDescription(holder.card, position);
            // Frames use width / 5.2 and height / 5.5, each truncated: a 1080 x 1920 screen gives
            // a 207 x 349 cell, taller than wide.
            FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams((int) (metrics.widthPixels / 5.2), (int) ((double) metrics.heightPixels / 5.5));
            holder.image.setLayoutParams(rl);

            // FIT_XY stretches the frame image to that cell without keeping its aspect ratio.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            if (selectedIndex != position) {
                holder.root.setBackgroundResource(0);
            } else {
                holder.root.setBackgroundResource(R.drawable.selected_bg_background);
            }
        }

        // Glide loads the resource id and shows a thumbnail at a tenth of the size first; position
        // is always below getItemCount, which is imageIds.length, so the index stays in range.
        Glide.with(context).load(imageIds[position]).thumbnail(0.1f).into(holder.image);

        // A new listener is made on every bind and captures this bind's position; that position is
        // what the host later receives.
        holder.card.setOnClickListener(new ItemClickListener(this, holder, position));
    }

    /**
     * Implemented by the hosting context when showing frames; pos is an index into imageIds.
     */
    public interface OnFrameSelectedListener {
        void onFrameSelected(int pos);
    }

    /**
     * Implemented by the hosting context when showing greeting backgrounds; pos is an index into
     * imageIds.
     */
    public interface OnBackgroundSelectedListener {
        void onGreetingBackgroundSelected(int pos);
    }

    /**
     * Implemented by the hosting context when showing stickers; pos is an index into imageIds.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(int pos);
    }

    /**
     * Keeps the adapter, holder and position from bind time, because the selection is reported
     * later, from the animation callback.
     */
    class ItemClickListener implements View.OnClickListener {

        final int position;
        final DecorationAdapter adapter;
        final DecorationViewHolder holder;

        ItemClickListener(DecorationAdapter adapter, DecorationViewHolder holder, int position) {

            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Clearing first makes a second tap during the bounce restart it from the beginning.
            holder.card.clearAnimation();
            holder.card.startAnimation(adapter.clickAnimation);

            // Because the Animation is shared, this replaces the listener left by any earlier tap
            // on any card.
            adapter.clickAnimation.setAnimationListener(new ClickAnimationListener(this));
        }

        /**
         * Acts only when the animation ends, so the host learns of the selection after the bounce
         * rather than at the moment of the tap.
         */
        class ClickAnimationListener implements Animation.AnimationListener {

            final ItemClickListener listener;

            ClickAnimationListener(ItemClickListener listener) {

                this.listener = listener;
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Stickers only notify the host; selectedIndex is left unchanged and nothing is
                // rebound.
                if (listener.adapter.decorationType == StorageUtils.DecorationType.STICKERS) {
                    ((DecorationAdapter.OnStickerSelectedListener) listener.adapter.context).onStickerSelected(listener.position);
                } else if (listener.adapter.decorationType == StorageUtils.DecorationType.CHANGE_BACKGROUNDS) {
                    ((DecorationAdapter.OnBackgroundSelectedListener) listener.adapter.context).onGreetingBackgroundSelected(listener.position);
                    // The selection is stored after the host has been told, then all rows are
                    // rebound so the old highlight clears and the new one appears; rebinding only
                    // two rows would need the previous index, which is not kept.
                    listener.adapter.selectedIndex = listener.position;
                    listener.adapter.notifyDataSetChanged();

                } else if (listener.adapter.decorationType == StorageUtils.DecorationType.CHANGE_FRAMES) {
                    ((DecorationAdapter.OnFrameSelectedListener) listener.adapter.context).onFrameSelected(listener.position);
                    // Same order as for backgrounds: notify the host, store the new index, then
                    // rebind every row to move the highlight.
                    listener.adapter.selectedIndex = listener.position;
                    listener.adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }
    }

    /**
     * imageIds alone sets the count; a description table shorter than the array leaves the extra
     * rows undescribed.
     */
    @Override
    public int getItemCount() {
        return imageIds.length;
    }

}
