/*
 * Feeds a RecyclerView with one of five kinds of option row, chosen by the mode string given at
 * construction: "COLOR LIST" and "BG LIST" tinted swatches, "FONTS" sample text, "TEXTS" images
 * and "SHADERS" square cards. The mode decides which layout is inflated, which views the holder
 * looks up, how each row is bound and which data source getItemCount measures, so each
 * constructor's data must match the mode passed with it. A tap casts the context to the listener
 * interface for that mode and reports the row position. One bounce animation is shared by all
 * rows, and its single listener is replaced on each tap that sets one.
 */
package com.ralrodor.newyear2024;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class EditOptionAdapter extends RecyclerView.Adapter<EditOptionAdapter.OptionViewHolder> {

    private Context context;
    private Fragment fragment;
    private String mode;
    /**
     * Colour resource ids for "COLOR LIST" and "BG LIST", drawable ids for "SHADERS"; filled only
     * by the int[] constructor.
     */
    private int[] resourceIds;
    private String[] fontPaths;
    private DisplayMetrics displayMetrics;
    private boolean isLandscape = false;


    /**
     * Drawable ids for "TEXTS", filled only by the list constructor.
     */
    ArrayList<Integer> resIds;
    /**
     * Read by position beside fontPaths, so every font row shows the same sample text in its own
     * typeface, and the font list can have at most 30 entries.
     */
    private String[] fontLabels = {"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};


    /**
     * Row of the highlighted font; it starts at 0, so the first font is highlighted until another
     * is tapped.
     */
    private int selectedPosition = 0;
    /**
     * Loaded once per adapter and started on whichever row is tapped, so all rows share its state
     * and its one listener.
     */
    private Animation bounceAnimation;

    /**
     * For the modes read from resourceIds: "COLOR LIST", "BG LIST" and "SHADERS". It also keeps
     * the display metrics that size the "SHADERS" cards.
     */
    public EditOptionAdapter(Context context, int[] resourceIds, String mode) {
        this.context = context;
        this.resourceIds = resourceIds;
        this.mode = mode;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        bounceAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bounce_animation);
    }

    /**
     * For "FONTS"; fontPaths holds file names under the assets folder "fonts/".
     */
    public EditOptionAdapter(final Context context, String[] fontPaths, String mode) {
        this.context = context;
        this.fontPaths = fontPaths;
        this.mode = mode;
        bounceAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce_animation);
    }

    /**
     * For "TEXTS", reading drawable ids from the list.
     */
    public EditOptionAdapter(Context context, ArrayList<Integer> resIds, String mode) {
        this.context = context;
        this.resIds = resIds;
        this.mode = mode;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        bounceAnimation = AnimationUtils.loadAnimation(this.context, R.anim.bounce_animation);
    }

    /**
     * Gives a row image a spoken label built from the number passed in, e.g. 3 gives "background
     * 3".
     */
    private void setBackgroundDescription(ImageView imageView, int position) {
        String desc = "background " + position;
        imageView.setContentDescription(desc);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The inflated layout must hold the views that OptionViewHolder looks up for the same
        // mode.
        switch (mode) {
            case "COLOR LIST":
            case "BG LIST":
                view = LayoutInflater.from(context).inflate(R.layout.color_img_layout, parent, false);
                break;
            case "FONTS":
                view = LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false);
                break;
            case "TEXTS":
                view = LayoutInflater.from(context).inflate(R.layout.text_bgs_layout, parent, false);
                break;
            case "SHADERS":
                view = LayoutInflater.from(context).inflate(R.layout.shape_recycle_item_layout, parent, false);
                break;
        }
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {

        if (mode.equals("COLOR LIST") || mode.equals("BG LIST")) {
            // The same plain swatch drawable is tinted by MULTIPLY with the colour from
            // resourceIds, so each position shows its own colour on one shape.
            holder.colorImage.setImageResource(R.drawable.fixed_color_bg);
            holder.colorImage.getDrawable().setColorFilter(this.context.getResources().getColor(resourceIds[position]), PorterDuff.Mode.MULTIPLY);
        }
        if (mode.equals("FONTS")) {
            holder.fontNameView.setText(fontLabels[position]);
            // A Typeface is created from the asset file on every bind of the row.
            holder.fontNameView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontPaths[position]));
        }
        if (mode.equals("TEXTS")) {
            holder.textImage.setVisibility(View.VISIBLE);
            holder.textImage.setImageResource(resIds.get(position));
        }
        if (mode.equals("SHADERS")) {
            holder.shaderImage.setImageResource(resourceIds[position]);
            // Cards are square at one fifth of the screen width, e.g. 1080 px wide gives 216×216;
            // the landscape branch uses the height instead.
            if (isLandscape)
                holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.heightPixels / 5, displayMetrics.heightPixels / 5));
            else
                holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 5, displayMetrics.widthPixels / 5));
        }
        // Listeners are set on every bind because each one captures this row's position.
        switch (mode) {
            case "COLOR LIST":

                // Stops any bounce still running on a recycled view before it shows a new colour.
                holder.colorImage.clearAnimation();
                holder.colorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.colorImage.clearAnimation();
                        holder.colorImage.startAnimation(bounceAnimation);
                        // Set after startAnimation, but the start callback fires on the
                        // animation's first drawn frame, so the colour is reported then rather
                        // than at the moment of the tap.
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ((OnColorSelectListener) context).onColorSelected(position);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
                break;
            case "BG LIST":
                // Unlike "COLOR LIST", the background is reported at once, before the bounce
                // starts, and no listener is set on the animation here.
                holder.colorImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((OnBackgroundSelectListener) context).onBackgroundSelected(position);
                        holder.colorImage.startAnimation(bounceAnimation);
                    }
                });

                break;
            case "FONTS":
                holder.fontTouchArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnFontSelectListener) context).onFontSelected(position);

                        // Stored before notifyDataSetChanged so the rebind of every row gives full
                        // opacity only to this one; e.g. tapping row 4 dims row 0 and lights row
                        // 4.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        // Only replaces the shared animation's listener with empty callbacks; this
                        // branch starts no animation.
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }


                });
                // Only the selected font is shown at full opacity
                holder.fontSelectedImage.setAlpha(selectedPosition == position ? 1.0f : 0.2f);

                break;
            case "TEXTS":
                // Numbered from 1, so position 0 is described as "background 1".
                setBackgroundDescription(holder.textImage, position + 1);
                holder.textImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((OnTextClickListener) context).onTextClick(position);
                    }
                });

                break;
            case "SHADERS":
                holder.shaderImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bounce plays on the whole card, and the shader is reported from
                        // onAnimationStart, as in "COLOR LIST".
                        holder.cardView.startAnimation(bounceAnimation);
                        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                ((OnShaderClickListener) context).onShaderClick(position);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Stays 0 for any mode not listed, so such an adapter shows no rows.
        int len = 0;
        switch (mode) {
            case "COLOR LIST":
            case "BG LIST":
                len = resourceIds.length;
                break;
            case "FONTS":
                len = fontPaths.length;
                break;
            case "TEXTS":
                len = resIds.size();
                break;
            case "SHADERS":
                len = resourceIds.length;
                break;
        }
        return len;
    }


    /**
     * Inner class, so it reads the adapter's mode; only the views for that mode are looked up and
     * the rest stay null, which onBindViewHolder respects by touching only the same mode's fields.
     */
    class OptionViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorImage;
        private View fontTouchArea;
        private TextView fontNameView;
        private ImageView fontSelectedImage;
        private CardView cardView;
        private ImageView shaderImage;
        private ImageView textImage;

        OptionViewHolder(@NonNull final View itemView) {
            super(itemView);
            switch (mode) {
                case "COLOR LIST":
                case "BG LIST":
                    colorImage = itemView.findViewById(R.id.img_view);
                    break;
                case "FONTS":
                    fontTouchArea = itemView.findViewById(R.id.font_touch);
                    fontNameView = itemView.findViewById(R.id.tv_font);
                    fontSelectedImage = itemView.findViewById(R.id.font_seletd_img_view);
                    break;
                case "TEXTS":
                    textImage = itemView.findViewById(R.id.seletd_bg_img_view);
                    break;
                case "SHADERS":
                    cardView = itemView.findViewById(R.id.shape_item_card);
                    shaderImage = itemView.findViewById(R.id.img_view_shape);
                    break;
            }
        }
    }

    /**
     * The context given to the constructor must implement the interface for its mode, since taps
     * cast the context to it; each callback gets the tapped adapter position.
     */
    public interface OnColorSelectListener {

        void onColorSelected(int position);
    }

    public interface OnBackgroundSelectListener {
        void onBackgroundSelected(int position);
    }

    public interface OnShaderClickListener {
        void onShaderClick(int position);
    }

    public interface OnFontSelectListener {
        void onFontSelected(int position);
    }

    public interface OnTextClickListener {
        void onTextClick(int position);
    }
}
