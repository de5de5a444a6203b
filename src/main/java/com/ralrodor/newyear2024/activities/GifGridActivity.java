/*
 * Shows the built-in animated stickers in a three-column grid and returns the tapped one to the
 * activity that started this one. onCreate uses loadStickers to build one GifItem per gifIcons
 * entry, pairs each with a six-frame set from getGifFrames, and hands the list to the inner
 * StickerAdapter. Each bound card is sized to a third of the screen width, plays either its GIF
 * source or its static icon, and gets an accessibility label from setStickerDescription. A tap
 * sets RESULT_OK with the group, the grid position and the GifItem, then finishes. The back button
 * finishes only after its bounce animation ends.
 */
package com.ralrodor.newyear2024.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;

import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import base.BaseActivity;
import model.GifItem;

public class GifGridActivity extends BaseActivity {

    private ImageButton backButton;
    /**
     * Display width in pixels, read once in onCreate and used by every bind to size the cards.
     */
    private int screenWidth;
    /**
     * Shared by the back button's click and by the listener that closes the screen when the
     * animation ends.
     */
    private Animation bounceAnimation;


    /**
     * Order matters: each index is also the key passed to getGifFrames and, shifted, to
     * setStickerDescription, so reordering this array moves frame sets and labels away from their
     * icons.
     */
    private Integer[] gifIcons = {R.drawable.candle_new_year_gif, R.drawable.gif_new_year_13, R.drawable.celebrate_new_year_gif,
            R.drawable.gif_new_year_11, R.drawable.gif_new_year_12, R.drawable.coloring_up_new_year_gif,
            R.drawable.drink_gif, R.drawable.gif_new_year_14, R.drawable.gif_new_year_15, R.drawable.fire_works_gif,
            R.drawable.gif_new_year_16, R.drawable.gif_new_year_17, R.drawable.lighting_wishes_gif, R.drawable.gif_new_year_18,
            R.drawable.party_time_ballooon_gif, R.drawable.party_time_gif, R.drawable.gif_new_year_22, R.drawable.sparkling_new_year_gif,
            R.drawable.gif_new_year_23, R.drawable.time_to_new_year_gif, R.drawable.gif_new_year_29};


    /**
     * Filled once by loadStickers in gifIcons order, so a sticker's index here is its grid
     * position and the stickerposition sent back on a tap. The adapter keeps this same list.
     */
    private ArrayList<GifItem> stickers = new ArrayList<>();

    /**
     * Builds one GifItem per icon, naming it from the 1-based index and fetching frames by the
     * 0-based index, so icon 0 is named gif_1 and gets getGifFrames(0). The try wraps the whole
     * loop, so an exception stops the build and keeps only the stickers added before it.
     */
    private void loadStickers(Integer[] gifIcons) {
        // fetching all sticker items and adding in gridview
        try {
            for (int i = 0; i < gifIcons.length; i++) {
                GifItem gif = new GifItem();
                gif.setImageResId(gifIcons[i]);
                gif.setName("gif_" + (i + 1));
                int carrierFrames[] = getGifFrames(i);
                if (carrierFrames == null) {
                    carrierFrames = new int[]{R.drawable.gif1_1, R.drawable.gif1_2};
                }
                gif.setFrames(carrierFrames);
                stickers.add(gif);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gif_grid_lay);


        screenWidth = getResources().getDisplayMetrics().widthPixels;
        bounceAnimation = AnimationUtils.loadAnimation(GifGridActivity.this, R.anim.bounce_animation);

        backButton = findViewById(R.id.img_btn_gif_back);

        // A click only starts the bounce. The screen closes in onAnimationEnd below, so leaving
        // waits for the animation to finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.startAnimation(bounceAnimation);
            }
        });

        // The listener is attached to the animation object itself, so the end of any run of
        // bounceAnimation closes the screen; here only the back button starts it.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs before the adapter is created, because nothing later notifies the adapter that
        // items were added.
        loadStickers(gifIcons);

        RecyclerView recyclerView = findViewById(R.id.gif_stickers_recycle); // Get RecyclerView
        // Three columns pair with the screenWidth / 3 card size set in onBindViewHolder, so three
        // cards fill one row when the list spans the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)); // Vertical List
        recyclerView.setAdapter(new StickerAdapter(stickers));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // System.gc only asks the runtime to collect, and nothing here waits for it.
        System.gc();
    }

    /**
     * An inner class, so it reads screenWidth, setStickerDescription and setResult from the
     * enclosing activity. It binds from the list passed in, which is the activity's stickers list.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private ArrayList<GifItem> stickerList;


        StickerAdapter(ArrayList<GifItem> stickerList) {
            this.stickerList = stickerList; // Init lists
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {

            private GifImageView gifImage;
            private CardView cardView;

            StickerViewHolder(View itemView) {
                super(itemView);
                gifImage = itemView.findViewById(R.id.gif_img);
                cardView = itemView.findViewById(R.id.gif_card_view);
            }
        }

        @Override
        public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(GifGridActivity.this).inflate(R.layout.grid_anim_view, parent, false);
            return new StickerAdapter.StickerViewHolder(itemView);
        }

        /**
         * Binds one card: its size, its image, its label and its tap handler. The size is set
         * again on every bind because holders are reused across positions; on a 1080-pixel-wide
         * screen each card is 360 by 360.
         */
        @Override
        public void onBindViewHolder(StickerAdapter.StickerViewHolder holder, final int position) {
            // width and height of one image in the sticker grid: a third of the screen width
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
            holder.cardView.setLayoutParams(params);

            final GifItem gif = stickerList.get(position);
            // Items without a GIF source show their static drawable, and the others get a
            // GifDrawable built from that source.
            if (!gif.hasGifSource()) {
                holder.gifImage.setImageResource(gif.getImageResId());
            } else {
                try {
                    GifDrawable gifDrawable = new GifDrawable(gif.getGifSource());
                    // A loop count of 0 makes the GIF repeat without end. If the source cannot be
                    // read, the IOException is printed and the view keeps the drawable it already
                    // had.
                    gifDrawable.setLoopCount(0);
                    holder.gifImage.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The labels name 24 stickers in name order. This grid's icons start at the second
            // label, and from the sparkling sticker at 17 on they skip one label more.
            setStickerDescription(position + (position < 17 ? 1 : 2), holder.cardView);

            // position and gif are final, so this listener, created on each bind, returns the item
            // bound at that moment.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // group is always 0 from this screen. The caller also gets the grid index and
                    // the GifItem itself, which putExtra accepts only as a Parcelable or
                    // Serializable value.
                    intent.putExtra("group", 0);
                    intent.putExtra("stickerposition", position);
                    intent.putExtra("gif_obj", gif);
                    // The result is set before finish so it reaches the caller when this activity
                    // closes.
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });
        }

        @Override
        public int getItemCount() {
            return stickerList.size();
        }
    }

    /**
     * Accessibility label by sticker number, in name order. Numbers above 23 leave the card's
     * description unchanged.
     */
    private void setStickerDescription(int stickerNo, CardView cardView) {
        // From this grid the numbers arrive as the position plus one or two, so they run from 1 to
        // 17 and from 19 to 22.
        switch (stickerNo) {
            case 0:
                cardView.setContentDescription("blinking star gif");
                break;
            case 1:
                // Grid position 0, the candle icon, lands here.
                cardView.setContentDescription("candle new year gif");
                break;
            case 2:
                cardView.setContentDescription("candle wishes gif");
                break;

            case 3:
                cardView.setContentDescription("celebrate new year gif");
                break;

            case 4:
                cardView.setContentDescription("champain bottle gif");
                break;

            case 5:
                cardView.setContentDescription("champain glass gif");
                break;

            case 6:
                cardView.setContentDescription("coloring up new year gif");
                break;

            case 7:
                cardView.setContentDescription("drink gif");
                break;

            case 8:
                cardView.setContentDescription("fire works 2020 gif");
                break;

            case 9:
                cardView.setContentDescription("fire works 2020 wishes gif");
                break;

            case 10:
                cardView.setContentDescription("fire works gif");
                break;

            case 11:
                cardView.setContentDescription("glowing 2020 gif");
                break;

            case 12:
                cardView.setContentDescription("happy new year 2020 gif");
                break;

            case 13:
                cardView.setContentDescription("lighting_wishes_gif");
                break;

            case 14:
                cardView.setContentDescription("new year 2020 gif");
                break;
            case 15:
                cardView.setContentDescription("party time ballooon gif");
                break;

            case 16:
                cardView.setContentDescription("party time gif");
                break;
            case 17:
                // Grid position 16, the last icon shifted by only one, lands here.
                cardView.setContentDescription("shaking wishes gif");
                break;

            case 18:
                cardView.setContentDescription("sparkle 2020 gif");
                break;
            case 19:
                // Grid position 17, the sparkling icon, is shifted by two and lands here.
                cardView.setContentDescription("sparkling new year gif");
                break;

            case 20:
                cardView.setContentDescription("squezing 2019 gif");
                break;

            case 21:
                // Grid position 19, the time-to-new-year icon, lands here as 19 plus 2.
                cardView.setContentDescription("time to new year gif");
                break;

            case 22:
                // Grid position 20, the last of the 21 icons, lands here, so 22 is the highest
                // number this grid passes.
                cardView.setContentDescription("vector fire works 2020 gif");
                break;

            case 23:
                cardView.setContentDescription("vector fire works gif");
                break;

            default:
                break;
        }
    }

    /**
     * Maps a gifIcons index to its six-frame drawable set. The index is the 0-based icon position,
     * not the label number used by setStickerDescription, and each call builds a new array.
     */
    int[] getGifFrames(int i) {
        int carrierFrames[] = null;
        switch (i) {
            case 1:
                // Index 1, the gif_new_year_13 icon, gets the frames with the matching name.
                carrierFrames = new int[]{R.drawable.gif_new_year_13_1, R.drawable.gif_new_year_13_2,
                        R.drawable.gif_new_year_13_3, R.drawable.gif_new_year_13_4,
                        R.drawable.gif_new_year_13_5, R.drawable.gif_new_year_13_6};
                break;

            case 2:
                carrierFrames = new int[]{R.drawable.gif13_1, R.drawable.gif13_2,
                        R.drawable.gif13_3, R.drawable.gif13_4, R.drawable.gif13_5,
                        R.drawable.gif13_6};
                break;

            case 3:
                carrierFrames = new int[]{R.drawable.gif_new_year_11_1, R.drawable.gif_new_year_11_2,
                        R.drawable.gif_new_year_11_3, R.drawable.gif_new_year_11_4,
                        R.drawable.gif_new_year_11_5, R.drawable.gif_new_year_11_6};
                break;

            case 4:
                carrierFrames = new int[]{R.drawable.gif_new_year_12_1, R.drawable.gif_new_year_12_2,
                        R.drawable.gif_new_year_12_3, R.drawable.gif_new_year_12_4,
                        R.drawable.gif_new_year_12_5, R.drawable.gif_new_year_12_6};
                break;


            case 5:
                carrierFrames = new int[]{R.drawable.gif9_1, R.drawable.gif9_2,
                        R.drawable.gif9_3, R.drawable.gif9_4, R.drawable.gif9_5,
                        R.drawable.gif9_6};
                break;


            case 6:
                carrierFrames = new int[]{R.drawable.drink_gif_1, R.drawable.drink_gif_2,
                        R.drawable.drink_gif_3, R.drawable.drink_gif_4, R.drawable.drink_gif_5,
                        R.drawable.drink_gif_6};
                break;

            case 7:
                carrierFrames = new int[]{R.drawable.gif_new_year_14_1, R.drawable.gif_new_year_14_2,
                        R.drawable.gif_new_year_14_3, R.drawable.gif_new_year_14_4,
                        R.drawable.gif_new_year_14_5, R.drawable.gif_new_year_14_6};
                break;

            case 8:
                carrierFrames = new int[]{R.drawable.gif_new_year_15_1, R.drawable.gif_new_year_15_2,
                        R.drawable.gif_new_year_15_3, R.drawable.gif_new_year_15_4,
                        R.drawable.gif_new_year_15_5, R.drawable.gif_new_year_15_6};
                break;


            case 9:
                // Index 9, the fire works icon, uses the gif1 set, whose first two frames are also
                // the fallback in loadStickers.
                carrierFrames = new int[]{R.drawable.gif1_1, R.drawable.gif1_2,
                        R.drawable.gif1_3, R.drawable.gif1_4, R.drawable.gif1_5,
                        R.drawable.gif1_6};
                break;

            case 10:
                carrierFrames = new int[]{R.drawable.gif_new_year_16_1, R.drawable.gif_new_year_16_2,
                        R.drawable.gif_new_year_16_3, R.drawable.gif_new_year_16_4,
                        R.drawable.gif_new_year_16_5, R.drawable.gif_new_year_16_6};
                break;


            case 11:
                carrierFrames = new int[]{R.drawable.gif_new_year_17_1, R.drawable.gif_new_year_17_2,
                        R.drawable.gif_new_year_17_3, R.drawable.gif_new_year_17_4,
                        R.drawable.gif_new_year_17_5, R.drawable.gif_new_year_17_6};
                break;

            case 12:
                carrierFrames = new int[]{R.drawable.lighting_wishes_gif_1, R.drawable.lighting_wishes_gif_2,
                        R.drawable.lighting_wishes_gif_3, R.drawable.lighting_wishes_gif_4,
                        R.drawable.lighting_wishes_gif_5, R.drawable.lighting_wishes_gif_6};
                break;

            case 13:
                carrierFrames = new int[]{R.drawable.gif_new_year_18_1, R.drawable.gif_new_year_18_2,
                        R.drawable.gif_new_year_18_3, R.drawable.gif_new_year_18_4,
                        R.drawable.gif_new_year_18_5, R.drawable.gif_new_year_18_6};
                break;

            case 14:
                // Index 14, the party time balloon icon, takes the gif18 set, so a frame set's
                // name need not match its icon's name.
                carrierFrames = new int[]{R.drawable.gif18_1, R.drawable.gif18_2,
                        R.drawable.gif18_3, R.drawable.gif18_4, R.drawable.gif18_5,
                        R.drawable.gif18_6};
                break;

            case 15:
                carrierFrames = new int[]{R.drawable.party_time_gif_1, R.drawable.party_time_gif_2,
                        R.drawable.party_time_gif_3, R.drawable.party_time_gif_4,
                        R.drawable.party_time_gif_5, R.drawable.party_time_gif_6};
                break;

            case 16:
                carrierFrames = new int[]{R.drawable.gif_new_year_22_1, R.drawable.gif_new_year_22_2,
                        R.drawable.gif_new_year_22_3, R.drawable.gif_new_year_22_4,
                        R.drawable.gif_new_year_22_5, R.drawable.gif_new_year_22_6};
                break;

            case 17:
                carrierFrames = new int[]{R.drawable.gif11_1, R.drawable.gif11_2,
                        R.drawable.gif11_3, R.drawable.gif11_4, R.drawable.gif11_5,
                        R.drawable.gif11_6};
                break;

            case 18:
                carrierFrames = new int[]{R.drawable.gif_new_year_23_1, R.drawable.gif_new_year_23_2,
                        R.drawable.gif_new_year_23_3, R.drawable.gif_new_year_23_4,
                        R.drawable.gif_new_year_23_5, R.drawable.gif_new_year_23_6};
                break;

            case 19:
                carrierFrames = new int[]{R.drawable.gif12_1, R.drawable.gif12_2,
                        R.drawable.gif12_3, R.drawable.gif12_4, R.drawable.gif12_5,
                        R.drawable.gif12_6};
                break;

            case 20:
                carrierFrames = new int[]{R.drawable.gif_new_year_29_1, R.drawable.gif_new_year_29_2,
                        R.drawable.gif_new_year_29_3, R.drawable.gif_new_year_29_4,
                        R.drawable.gif_new_year_29_5, R.drawable.gif_new_year_29_6};
                break;
            default:
                // Index 0, the candle icon, has no case of its own and lands here, as does any
                // index outside 1 to 20.
                carrierFrames = new int[]{R.drawable.gif19_1, R.drawable.gif19_2,
                        R.drawable.gif19_3, R.drawable.gif19_4, R.drawable.gif19_5,
                        R.drawable.gif19_6};
                break;
        }
        return carrierFrames;
    }

}
