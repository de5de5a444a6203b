/*
 * Lets the user set two photos inside a decorative dual frame, add text and picture stickers, then
 * save and share the result. onCreate finds the views and posts setupFrameEditor. That method, on
 * an io thread, reads the launch extras, builds the frame strip from bundled drawables, downloaded
 * files and remote icons, sizes the frame container and decodes both photos; back on the main
 * thread it shows the chosen frame and wires the bottom bar. Each bottom-bar button only records a
 * code in mVal and starts the shared bounceAnim, whose end listener performs the action. Photo
 * replacements return through onActivityResult on request codes 5, 25 and 50, and every background
 * job goes into taskRunner, which onDestroy disposes.
 */
package com.ralrodor.newyear2024.activities;

import androidx.appcompat.app.AppCompatActivity;
import utils.BitmapLoader;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ralrodor.newyear2024.DiscreteSeekBar;
import com.ralrodor.newyear2024.GreetingAssets;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;
import com.ralrodor.newyear2024.image.AllImageView;
import com.ralrodor.newyear2024.new_sticker_view.StickerView1;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;


import me.grantland.widget.AutofitTextView;

import app.adapters.StickerEditMenuAdapter;
import app.adapters.DecorationAdapter;

/**
 * The activity is its own listener for the sticker grid, the frame strip, the font, colour, text
 * background and shadow colour grids and the photo views' delete prompt, so every picker callback
 * below works directly on this activity's fields.
 */
public class HappyNewYearDualFrameEditActivity extends AppCompatActivity implements
        DecorationAdapter.OnStickerSelectedListener,
        DecorationAdapter.OnFrameSelectedListener, com.ralrodor.newyear2024.EditOptionAdapter.OnFontSelectListener, com.ralrodor.newyear2024.EditOptionAdapter.OnColorSelectListener,
        com.ralrodor.newyear2024.EditOptionAdapter.OnTextClickListener, com.ralrodor.newyear2024.EditOptionAdapter.OnBackgroundSelectListener, listener.FrameClickListener, AllImageView.OnShowingDeleteDialogListener {

    /**
     * Collects every Rx subscription the screen starts: the first setup, the photo reloads in
     * onActivityResult and each save. saveCapturedBitmap recreates it when null, and onDestroy
     * disposes it.
     */
    private CompositeDisposable taskRunner = new CompositeDisposable();
    /**
     * Container of the second photo view; applyPhotoLayout gives it margins from
     * photoRelativePositions2 so the photo fills its region of the current frame.
     */
    private FrameLayout photoLayout2;
    /**
     * Shows the frame artwork, decoded either from a bundled drawable id or from a downloaded file
     * path; touching it clears the sticker selection (see onCreate).
     */
    ImageView frameImageView;
    /**
     * Container of the first photo view, sized by applyPhotoLayout from photoRelativePositions, in
     * the same way as photoLayout2.
     */
    private FrameLayout photoLayout1;
    /**
     * Tagged "1" in onCreate; when it reports a delete request, the tag routes the gallery result
     * to slot 1 (request 25).
     */
    private AllImageView photoView1;
    /**
     * Tagged "2" in onCreate; any tag other than "1" routes the gallery result to slot 2 (request
     * 50).
     */
    private AllImageView photoView2;
    /**
     * Holds the frame image, both photos and the sticker view; captureView draws this view into
     * the saved bitmap, and frameLayoutParams sets its size before any frame is shown.
     */
    RelativeLayout frameContainer;
    /**
     * Panel holding the frame strip. The frames button slides it in and out, the other bottom-bar
     * actions hide it first, and the first back press only closes it.
     */
    private RelativeLayout framesChangeLayout;
    /**
     * Built in onComplete over frameItems; onFrameClick calls setItemAt on it to refresh one row
     * after a status change.
     */
    StickerEditMenuAdapter frameAdapter;
    /**
     * Created in onCreate as a non-cancelable "Loading..." dialog; shown in each load's onStart
     * and dismissed when that load finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Bundled frames come first (positions 0 to 5), then one entry per remote frame in
     * GreetingAssets order. The adapter gets this same list, so adapter positions index it
     * directly.
     */
    final List<model.FrameItem> frameItems = new ArrayList<>();

    /**
     * Uri of the photo in slot 1. It starts as entry 0 of the "image_list" launch extra and is
     * replaced by gallery results on requests 5 and 25; decodeBothImages and loadFirstImage read
     * it.
     */
    private Uri imageUri1;
    /**
     * Weak reference to this activity as FrameClickListener, read once in onComplete when the
     * frame adapter is built.
     */
    private WeakReference<listener.FrameClickListener> listenerRef;
    /**
     * Weak reference to this activity as Context, read for the frame adapter and for each delete
     * prompt.
     */
    private WeakReference<Context> contextRef;
    /**
     * Folder of downloaded dual frames: the app creations folder under StorageUtils' base path
     * plus "/.dual". Set in prepareFrameImages and reused by downloadFrame.
     */
    private String appFolderPath;
    /**
     * Uri of the photo in slot 2: entry 1 of "image_list" at start, then replaced on requests 5
     * and 50.
     */
    private Uri imageUri2;
    /**
     * Milliseconds at the moment of the last capture; it goes to the image saver and also names
     * the shared item "<timestamp>.jpg".
     */
    private long timestamp;
    /**
     * Set in the setup stream's onNext and put into photoView2 only in onComplete, once the frame
     * layout is in place.
     */
    private Bitmap bitmap2;
    /**
     * First photo decoded during setup; it is held here between onNext and onComplete in the same
     * way as bitmap2.
     */
    private Bitmap bitmap1;
    /**
     * Tag of the photo view that raised the delete prompt, "1" or "2"; compared with photoView1's
     * tag when the user confirms.
     */
    private String deleteAttachmentTag;
    /**
     * A new dialog is built on each onShowingDeleteDialog; the close, no and yes buttons all
     * dismiss it.
     */
    private Dialog deleteDialog;

    /**
     * bounceAnim is shared by all five bottom-bar buttons and carries the one listener that runs
     * their actions. slideInAnim and slideOutAnim move framesChangeLayout. backAnim is reloaded
     * each time the sticker dialog opens.
     */
    private Animation bounceAnim, slideInAnim, slideOutAnim, backAnim;

    /**
     * Horizontal list of frames inside framesChangeLayout; its adapter is set once in onComplete.
     */
    private RecyclerView frameRecycler;

    /**
     * Checked for null in disableEditMode, which runs on container taps and before every capture.
     */
    private editing.EditableView editView;

    /**
     * Receives the text and picture stickers from the dialogs. Its selection is cleared before
     * every bottom-bar action and again before capture, so no sticker appears selected in the
     * saved image.
     */
    private StickerView1 stickerView;

    /**
     * Its height is subtracted from the container height when frameSize is computed. It is hidden
     * while the text dialog is open and shown again on dismiss or after a sticker is added.
     */
    private RelativeLayout bottomBarLayout;
    // Sticker dialog
    private Dialog stickerDialog;

    // Items of the add text dialog
    private RelativeLayout keyboardLayout, fontLayout, colorLayout, bgColorLayout, fontCardView, textBgCardView, colorCardView,
            autofitLayout, addTextBgLayout, editLayout, textBgLayout;
    /**
     * Edit field of the text dialog. Its text, typeface, colour and shadow are copied into text
     * stickers and into the autofit preview, so it is the single source of the text's style.
     */
    private EditText textEditText;
    /**
     * Preview placed over a chosen text background; it mirrors the edit text with three spaces of
     * padding on each side and sizes itself within the limit set by applyFontSizeForStyle.
     */
    private AutofitTextView autofitText;
    /**
     * Shows the chosen text background drawable; onTextClick sets it and clears it with resource 0
     * for position 0.
     */
    private ImageView textBgImageView;
    private LinearLayout shadowColorView;
    /**
     * Fetched on each showTextDialog; the tab handlers use it to show or hide the keyboard for
     * textEditText.
     */
    private InputMethodManager imm;
    /**
     * Rebuilt on every showTextDialog, so the view fields below always belong to the newest
     * dialog.
     */
    private Dialog textDialog;
    /**
     * Shadow shared by the edit field and the preview: radius 1 to 25, offsets -10 to 10 once a
     * seek bar moves, colour from color_ids. As fields, they keep their values between openings of
     * the text dialog.
     */
    private int Shadowradius = 1, dx = 1, dy = 1, ShadowColor = Color.BLACK;
    /**
     * Set by onTextClick for positions 1 to 29 and cleared for position 0. The done handler uses
     * it to choose between a bitmap sticker of editLayout and a plain text sticker.
     */
    private boolean textBackgroundAdded = false;
    /**
     * Index into FONT_LIST of the last chosen font; applyFontSizeForStyle reads it to set the
     * preview's maximum size.
     */
    private int selectedFont;

    /**
     * 28 font files loaded from the assets folder "fonts/". Index 0 is applied each time the text
     * dialog opens, and the cases 0 to 27 of applyFontSizeForStyle match these indices one to one.
     */
    private final String FONT_LIST[] = {"arial_font_dfalt.ttf", "times_font.ttf",
            "AlexBrush-Regular.ttf", "disco_type_2.ttf",
            "discol__type_3.ttf", "good_times_rg_4.ttf",
            "kenyan_coffee_bad_it_5.ttf", "kenyan_coffee_bad_6.ttf",
            "kenyan_coffee_rag_it_7.ttf", "kenyan_coffee_rag_8.ttf",
            "negative_space_9.ttf", "actionj.ttf",
            "barbatrick.ttf", "BRICK.TTF", "BroadcastTitling.ttf",
            "Casper.ttf", "chant.ttf", "CHLORINR.TTF", "ChopinScript.ttf", "DancingScript-Bold.otf",
            "earwig factory rg.ttf", "Eutemia.ttf", "glazkrak.ttf",
            "giant tigers.ttf", "HOMOARAK.TTF", "GreatVibes-Regular.ttf",
            "James Almacen.ttf", "LittleLordFontleroyNF.ttf"};

    // Image frame editing
    RelativeLayout.LayoutParams frameLayoutParams;

    /**
     * Bottom-bar image button; its click stores 2870 in mVal and bounces, and the bounce end opens
     * the two-photo gallery.
     */
    private ImageButton frameImageButton;
    /**
     * Width in pixels of the frame area, set in prepareFrameImages. It scales the 800-wide
     * position tables and sets the container height.
     */
    int frameSize;
    /**
     * Frames button; code 2872 toggles the frame strip.
     */
    private ImageButton framesButton;
    /**
     * Text button; code 2874 opens the text dialog.
     */
    private ImageButton textButton;
    /**
     * Stickers button; code 2876 opens the sticker grid.
     */
    private ImageButton stickersButton;
    /**
     * Done button; code 2878 captures the container and saves it.
     */
    private ImageButton doneButton;
    /**
     * Frames folder as a File, recreated from appFolderPath on each downloadFrame.
     */
    File appFolderFile;

    // Colour ids used for the text colour and the shadow colour
    private final int[] color_ids = {R.color.color1, R.color.color2,
            R.color.color3, R.color.color4,
            R.color.color5, R.color.color6,
            R.color.color7, R.color.color8,
            R.color.color9, R.color.color10,
            R.color.color11, R.color.color12,
            R.color.color13, R.color.color14,
            R.color.color15, R.color.color16,
            R.color.color17, R.color.color18,
            R.color.color19, R.color.color20,
            R.color.color21, R.color.color22,
            R.color.color23, R.color.color24,
            R.color.color25, R.color.color26,
            R.color.color27, R.color.color28,
            R.color.color29, R.color.color30,
            R.color.color31, R.color.color32,
            R.color.color33, R.color.color34,
            R.color.color35, R.color.color36,
            R.color.color37, R.color.color38,
            R.color.color39, R.color.color40,
            R.color.color41, R.color.color42,
            R.color.color43, R.color.color44,
            R.color.color45, R.color.color46,
            R.color.color47, R.color.color48,
            R.color.color49, R.color.color50,
            R.color.color51, R.color.color52,
            R.color.color53, R.color.color54,
            R.color.color55, R.color.color56,
            R.color.color57, R.color.color58,
            R.color.color59, R.color.color60,
            R.color.color61, R.color.color62,
            R.color.color63, R.color.color64,
            R.color.color65, R.color.color66,
            R.color.color67, R.color.color68,
            R.color.color69, R.color.color70,
            R.color.color71, R.color.color72,
            R.color.color73, R.color.color74,
            R.color.color75, R.color.color76,
            R.color.color77, R.color.color78,
            R.color.color79, R.color.color80,
            R.color.color81, R.color.color82,
            R.color.color83, R.color.color84,
            R.color.color85, R.color.color86,
            R.color.color87, R.color.color88,
            R.color.color89, R.color.color90,
            R.color.color91, R.color.color92,
            R.color.color93, R.color.color94,
            R.color.color95, R.color.color96,
            R.color.color97, R.color.color98,
            R.color.color99, R.color.color100,
            R.color.color101, R.color.color102,
            R.color.color103, R.color.color104,
            R.color.color105, R.color.color106,
            R.color.color107, R.color.color108,
            R.color.color109, R.color.color110,
            R.color.color111, R.color.color112,
            R.color.color113, R.color.color114,
            R.color.color115, R.color.color116,
            R.color.color117, R.color.color118,
            R.color.color119, R.color.color120,
            R.color.color121, R.color.color122,
            R.color.color123, R.color.color124,
            R.color.color125, R.color.color126,
            R.color.color127, R.color.color128,
            R.color.color129, R.color.color130,
            R.color.color131, R.color.color132,
            R.color.color133, R.color.color134,
            R.color.color135, R.color.color136,
            R.color.color137, R.color.color138,
            R.color.color139, R.color.color140};

    // Text background drawables
    private int[] textBgIDLists = {R.drawable.no_text_bg, R.drawable.text_bg1
            , R.drawable.text_bg2, R.drawable.text_bg3
            , R.drawable.text_bg4, R.drawable.text_bg5
            , R.drawable.text_bg6, R.drawable.text_bg7
            , R.drawable.text_bg8, R.drawable.text_bg9
            , R.drawable.text_bg10, R.drawable.text_bg11
            , R.drawable.text_bg12, R.drawable.text_bg13
            , R.drawable.text_bg14, R.drawable.text_bg15
            , R.drawable.text_bg16, R.drawable.text_bg17
            , R.drawable.text_bg18, R.drawable.text_bg19
            , R.drawable.text_bg20, R.drawable.text_bg21
            , R.drawable.text_bg22, R.drawable.text_bg23
            , R.drawable.text_bg24, R.drawable.text_bg25
            , R.drawable.text_bg26, R.drawable.text_bg27
            , R.drawable.text_bg28, R.drawable.text_bg30};

    /**
     * Boxed copy of textBgIDLists given to the text background grid. It is cleared and refilled on
     * every showTextDialog, so repeated openings don't append the 30 entries again.
     */
    private final ArrayList<Integer> textBgIdLists = new ArrayList<>();

    // Photo margins below are given for a frame 800 wide
    private int NEW_WIDTH = 800;
    /**
     * Margins of photo 1 for each frame number, as "left,top,right,bottom" on a frame 800 wide.
     * Entry n - 1 belongs to frame number n; there are 22 entries, the same count as
     * photoRelativePositions2.
     */
    private final String photoRelativePositions[] = {
            "73,135,406,71", "68,142,409,137", "78,191,422,104", "115,266,336,51",
            "111,48,416,230", "154,75,440,178", "213,89,379,191", "110,90,413,170",
            "71,117,474,196"
            , "115,229,426,77", "262,90,299,201", "241,311,385,19", "91,133,515,122",
            "78,139,421,154", "122,78,428,208", "35,188,428,76", "363,108,262,94",
            "45,172,426,122", "55,39,269,265", "126,49,455,244", "192,171,376,137",
            "125,97,475,217"};

    /**
     * Margins of photo 2 per frame number, in the same format and order as photoRelativePositions,
     * so both tables are read with one index.
     */
    private final String photoRelativePositions2[] = {
            "455,76,93,215", "410,60,120,252", "400,92,113,230", "353,42,106,283",
            "404,48,146,226", "450,75,147,164", "520,53,75,225", "422,25,95,233",
            "346,63,163,210",
            "431,68,109,229", "525,39,49,243", "489,155,48,128", "306,126,325,150",
            "440,61,92,255", "440,66,121,225", "468,213,34,68", "576,103,52,93",
            "429,46,125,193",
            "286,291,92,34",
            "482,42,72,215", "467,54,60,222", "470,61,174,271"};

    /**
     * Position in frameItems of the frame shown first. It stays 0 (the first bundled frame) unless
     * the launch extra matches an entry.
     */
    private int selectedFrameIndex;
    /**
     * Strip positions and files of the frames downloaded in this editor, for the dual frames grid.
     */
    final ArrayList<Integer> downloadedItemPositionsArrayList = new ArrayList<>();
    final ArrayList<String> downloadedItemPathsArrayList = new ArrayList<>();
    // Code of the bottom bar button last pressed (2870 image, 2872 frames, 2874 text, 2876 stickers, 2878 done)
    private int mVal;

    /**
     * Set in case 2878 on the main thread and then read by createSaveUri on an io thread.
     */
    private Bitmap capturedBitmap;

    /**
     * Installs the single listener on bounceAnim that performs the action of whichever button was
     * tapped. The action is chosen from mVal when the bounce ends, so a tap takes effect only
     * after its animation.
     */
    private void animateFrameButton() {


        bounceAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Every action first drops the sticker selection, so dialogs and captures start
                // without a selected sticker.
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }

                // mVal was set by the click handler just before the bounce started; any code not
                // listed does nothing.
                switch (mVal) {

                    // Image button: close the frame strip if it is open, then pick two new photos,
                    // whose result comes back on request 5.
                    case 2870: {
                        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                            framesChangeLayout.setAnimation(slideOutAnim);
                            framesChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        openMultiGalleryDelayed();
                        break;
                    }
                    // The frames button is the only action that opens the strip; it closes the
                    // strip when it is already visible.
                    case 2872: {
                        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                            framesChangeLayout.setAnimation(slideOutAnim);
                            framesChangeLayout.setVisibility(View.INVISIBLE);

                        } else {
                            framesChangeLayout.setAnimation(slideInAnim);
                            framesChangeLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    }
                    // Text button: close the strip and open a new text dialog.
                    case 2874: {

                        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                            framesChangeLayout.setAnimation(slideOutAnim);
                            framesChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        showTextDialog();

                        break;
                    }

                    // Stickers button: close the strip and open the sticker grid.
                    case 2876: {

                        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                            framesChangeLayout.setAnimation(slideOutAnim);
                            framesChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        showStickerDialog();

                        break;

                    }
                    /**
                     * Capture the framed image and save it.
                     */
                    case 2878: {

                        if (stickerView != null) {
                            stickerView.clearSelection();
                            stickerView.invalidate();
                        }
                        // The capture runs on the main thread right after the selection is
                        // cleared; the timestamp taken next is shared by the saver and the shared
                        // item's name.
                        capturedBitmap = captureView(frameContainer);
                        timestamp = System.currentTimeMillis();

                        // capturedBitmap and timestamp must be set before this call, because
                        // createSaveUri reads them from the io thread.
                        saveCapturedBitmap();
                        break;

                    }


                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs on an io thread as the map step of setupFrameEditor, and its argument is ignored. It
     * reads the launch extras, fills frameItems, picks selectedFrameIndex, computes frameSize and
     * frameLayoutParams from the laid-out container, and returns both decoded photos. Any
     * exception returns null, which RxJava 3's map rejects, so setup ends in onError and the
     * screen closes.
     */
    private Pair<Bitmap, Bitmap> prepareFrameImages(String s) {

        try {

            String iconResource = null;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // icon_resource is later compared with each entry's image path, so it only matches
                // when it is a drawable id in decimal text, a local file path or an icon URL
                // exactly as stored.
                iconResource = bundle.getString("icon_resource");
                ArrayList<String> arrayList = bundle.getStringArrayList("image_list");

                // Only the first two entries of "image_list" are read: entry 0 fills slot 1 and
                // entry 1 fills slot 2.
                if (arrayList != null) {
                    if (arrayList.size() > 0) {

                        imageUri1 = Uri.parse(arrayList.get(0));
                        imageUri2 = Uri.parse(arrayList.get(1));
                    }
                }
            }


            // Folder holding the downloaded dual frames
            appFolderPath = StorageUtils.getBasePath(getApplicationContext()) + "/" + getString(R.string.app_creations_folder_name) + "/.dual";

            // Created when missing. An empty folder lists no files and takes the else branch,
            // which offers every remote frame as a download.
            File appFolder = new File(appFolderPath);

            if (!appFolder.exists()) {
                appFolder.mkdirs();
            }

            /**
             * First Load the Frames from the local resources.
             */
            Integer[] duaFramesIcons = new Integer[]{
                    R.drawable.newyear_dual_1,
                    R.drawable.newyear_dual_2,
                    R.drawable.newyear_dual_3,
                    R.drawable.newyear_dual_4,
                    R.drawable.newyear_dual_5,
                    R.drawable.newyear_dual_6

            };

            // Bundled frames store their drawable id as decimal text. The "\\d+" checks in
            // onComplete and onFrameClick rely on this to tell them apart from file paths and
            // URLs.
            for (int i = 0; i < 6; i++) {

                int imageRes = duaFramesIcons[i];
                model.FrameItem frameItem = new model.FrameItem();
                frameItem.setImagePath(imageRes + "");
                frameItem.setStatus("");
                frameItems.add(frameItem);

            }


            // Read once; frames downloaded later are only found by a later setup of this screen.
            File[] files = appFolder.listFiles();


            if (files != null && files.length > 0) {


                boolean created = false;


                // Each remote frame i gets exactly one entry, at position 6 + i: its local file
                // with status "" when a file with the URL's last path segment exists, otherwise
                // its icon URL with status "Download". Example: if only the second file is
                // present, position 7 holds its path and positions 6 and 8 remain downloads.
                for (int i = 0; i < GreetingAssets.dualFrameUrls.length; i++) {
                    // The name is everything after the last slash of the download URL; a
                    // downloaded frame is only found here if it was saved under that same name.
                    String name = GreetingAssets.dualFrameUrls[i].substring(GreetingAssets.dualFrameUrls[i].lastIndexOf("/") + 1);
                    for (File file : files) {

                        if (name.equals(file.getName())) {


                            model.FrameItem frameItem = new model.FrameItem();
                            frameItem.setImagePath(file.getAbsolutePath());
                            frameItem.setStatus("");
                            frameItems.add(frameItem);
                            created = true;
                            break;


                        }

                    }

                    // created marks a match for this i and is reset in the else branch, so the
                    // next URL starts out unmatched.
                    if (!created) {
                        model.FrameItem frameItem = new model.FrameItem();

                        frameItem.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
                        frameItem.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
                        frameItem.setStatus("Download");
                        frameItems.add(frameItem);
                    } else {
                        created = false;
                    }

                }

            } else {
                // No files at all: every remote frame becomes a download. dualFrameIconUrls and
                // dualFrameUrls are indexed together, so the two arrays need the same length.
                for (int i = 0; i < GreetingAssets.dualFrameIconUrls.length; i++) {

                    model.FrameItem frameItem = new model.FrameItem();

                    frameItem.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
                    frameItem.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
                    frameItem.setStatus("Download");
                    frameItems.add(frameItem);
                }

            }


            // These are measured sizes, so frameContainer must already be laid out; onCreate
            // The frame chosen on the grid or on the home screen is the one shown first.
            for (int i = 0; i < frameItems.size(); i++) {
                // There is no break, so the last match wins; without a match or without
                // icon_resource the index stays 0.
                if (frameItems.get(i).getImagePath().equals(iconResource)) {
                    selectedFrameIndex = i;
                }
            }
            // defers setup with post for this. frameSize is the smaller of the width and the
            // height left above the bottom bar.
            int minWidth = frameContainer.getMeasuredWidth();
            // Example: a container 1080 wide and 1800 tall with a 200 pixel bottom bar gives
            // min(1080, 1600) = 1080.
            int minHeight = frameContainer.getMeasuredHeight() - bottomBarLayout.getHeight();
            frameSize = Math.min(minWidth, minHeight);

            //This code is for setting Height according to the Frame
            int frameHeight = (frameSize * 550) / 800;
            // The container keeps an 800 by 550 ratio; with frameSize 1080 the height is 1080 *
            // 550 / 800 = 742 after integer division.
            frameLayoutParams = new RelativeLayout.LayoutParams(frameSize, frameHeight);
            // Centred in its parent, so the space left over by the square-limited width is split
            // evenly.
            frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The photos are decoded last, on the same io thread, once every layout value above is
            // known.
            return decodeBothImages(s);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Runs prepareFrameImages through taskRunner. onComplete below then shows the first
     * frame and both photos, fills the frame strip and wires the bottom bar. frameLayoutParams,
     * frameSize and frameItems used there are all set by prepareFrameImages.
     */
    private void setupFrameEditor() {

        // subscribeOn runs prepareFrameImages on an io thread, and observeOn brings onNext and
        // onComplete back to the main thread, where views may be touched. onStart runs on the
        // subscribing thread, here the main thread through the post in onCreate.
        taskRunner.add(createStartSource().map(x -> prepareFrameImages(x))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Pair<Bitmap, Bitmap>>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        try {

                            // The null and showing checks keep a second load from stacking another
                            // dialog.
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Only stores the pair. The photo views receive the bitmaps in onComplete below,
                    // after the frame layout has been applied.
                    @Override
                    public void onNext(Pair<Bitmap, Bitmap> bitmapBitmapPair) {
                        bitmap1 = bitmapBitmapPair.first;
                        bitmap2 = bitmapBitmapPair.second;
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The editor could not be set up: the screen closes.
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onComplete() {

                        try {
                            // selectedFrameIndex comes from prepareFrameImages. The container gets
                            // its size first, then the frame image and the photo margins.
                            model.FrameItem itemModel = frameItems.get(selectedFrameIndex);
                            frameContainer.setLayoutParams(frameLayoutParams);
                            // A path made only of digits is a bundled drawable id; anything else
                            // here is a local file path.
                            if (itemModel.getImagePath().matches("\\d+")) {

                                // The frame number is the third underscore part of the resource
                                // entry name. For example an entry named newyear_dual_3 splits
                                // into newyear, dual and 3, so frame number 3 reads table index 2
                                // in applyPhotoLayout.
                                String result = getResources().getResourceEntryName(Integer.parseInt(itemModel.getImagePath()));
                                String[] s = result.split("_");
                                int fileNumber = Integer.parseInt(s[2]);
                                frameImageView.setImageBitmap(utils.BitmapLoader.decodeResource(getResources(), Integer.parseInt(itemModel.getImagePath())));
                                applyPhotoLayout(fileNumber, frameSize);
                            } else {
                                // Downloaded frames are named by number: a file "7.png" splits on
                                // dots to "7", giving frame number 7 and table index 6. A first
                                // part that is not a number throws, and the catch below turns that
                                // into onError, which closes the screen.
                                String result = new File(itemModel.getImagePath()).getName();
                                String[] s = result.split("\\.");
                                frameImageView.setImageBitmap(utils.BitmapLoader.decodeFile(itemModel.getImagePath()));
                                int fileNumber = Integer.parseInt(s[0]);
                                applyPhotoLayout(fileNumber, frameSize);

                            }

                            // Either bitmap is null when its photo failed both decode attempts in
                            // decodeBothImages.
                            photoView1.setImageBitmap(bitmap1);
                            photoView2.setImageBitmap(bitmap2);


                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                            frameRecycler.setLayoutManager(linearLayoutManager);

                            // This activity is both the context and the FrameClickListener, so
                            // taps in the strip arrive in onFrameClick below.
                            frameAdapter = new StickerEditMenuAdapter(contextRef.get(), listenerRef.get());
                            frameAdapter.setItems(frameItems);

                            // With change animations off, the setItemAt refresh in onFrameClick
                            // redraws the row in place, without the default cross-fade.
                            if (frameRecycler.getItemAnimator() != null) {
                                ((SimpleItemAnimator) frameRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                            }

                            // The strip's size doesn't depend on its contents, so the RecyclerView
                            // can skip relayout when items change.
                            frameRecycler.setHasFixedSize(true);
                            frameRecycler.setAdapter(frameAdapter);

                            // Multi gallery image
                            frameImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // Each button first stops any bounce still running on the
                                    // others, then records its code. Because all share bounceAnim
                                    // and its one end listener, the action is the one for the last
                                    // tap.
                                    clearButtonAnimations();
                                    mVal = 2870;
                                    frameImageButton.startAnimation(bounceAnim);


                                }
                            });

                            // Frames recycler view
                            framesButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    clearButtonAnimations();
                                    mVal = 2872;
                                    framesButton.startAnimation(bounceAnim);


                                }

                            });

                            // Add text dialog
                            textButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                    clearButtonAnimations();
                                    mVal = 2874;
                                    textButton.startAnimation(bounceAnim);

                                }


                            });

                            // Adding stickers to the view
                            stickersButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    clearButtonAnimations();
                                    mVal = 2876;
                                    stickersButton.startAnimation(bounceAnim);

                                }


                            });

                            // Saving the final image
                            doneButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    clearButtonAnimations();
                                    mVal = 2878;
                                    doneButton.startAnimation(bounceAnim);
                                }
                            });

                            // Runs in the same main-thread step as the button wiring above, so the
                            // listener is in place before any tap can be handled.
                            animateFrameButton();

                            // Created once here and reused; showStickerDialog replaces its content
                            // on each opening.
                            stickerDialog = new Dialog(HappyNewYearDualFrameEditActivity.this);
                            stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            // A tap on the container itself calls disableEditMode.
                            frameContainer.setOnClickListener(view -> disableEditMode());
                            // The progress dialog is dismissed only after every step above has
                            // succeeded; a failure closes the screen.
                            progressDialog.dismiss();
                        } catch (Exception | OutOfMemoryError ex) {
                            ex.printStackTrace();
                            // onError dismisses the progress dialog and finishes, so a bad frame
                            // name, a missing resource or an out-of-memory error during setup
                            // closes the screen.
                            onError(ex);
                        }
                    }
                }));


    }

    /**
     * Recreates the frames folder if it is missing, then hands the download to a background task.
     * frameIndex is the strip position of the tapped frame. Any exception is only printed, and no
     * message is shown.
     */
    private void downloadFrame(String url, int frameIndex) {


        try {

            appFolderFile = new File(appFolderPath);
            if (!appFolderFile.exists()) {
                appFolderFile.mkdirs();
            }

            downloadFrameInBackground(url, frameIndex);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stops the bounce on all five bottom-bar buttons, so only the button tapped next animates and
     * its end listener fires for that tap.
     */
    private void clearButtonAnimations() {
        View[] buttons = {frameImageButton, framesButton, textButton, stickersButton, doneButton};
        for (View button : buttons) {
            button.clearAnimation();
        }
    }

    /**
     * A single empty string that only triggers the chain: the map step ignores it and does the
     * real work on the io thread.
     */
    private static Observable<String> createStartSource() {
        return Observable.just("");
    }

    /**
     * Same one-item trigger, used for the photo reloads and for saving.
     */
    private static Observable<String> createResultSource() {
        return Observable.just("");
    }

    /**
     * Opens the two-photo gallery through the ads manager's interstitial step, with
     * openMultiGallery as the callback that runs afterwards.
     */
    private void openMultiGalleryDelayed() {

        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> openMultiGallery(), 1);
    }

    /**
     * Request code 5 returns an "image_list" whose first two entries replace both photos in
     * onActivityResult.
     */
    private void openMultiGallery() {
        Intent openChooser = new Intent(getApplicationContext(), GalleryActivity.class);
        openChooser.putExtra("multiSelection", true);
        startActivityForResult(openChooser, 5);

    }

    /**
     * The argument only comes from the trigger stream; the photo is read from imageUri1, which
     * onActivityResult sets just before subscribing.
     */
    private Bitmap loadFirstImage(String s) {

        return decodeImage(imageUri1);


    }

    /**
     * Reads imageUri2, set by onActivityResult for request 50 just before this runs.
     */
    private Bitmap loadSecondImage(String param) {
        return decodeImage(imageUri2);

    }

    /**
     * slot equal to 1 targets slot 1 with request 25; any other value targets slot 2 with request
     * 50.
     */
    private void openSingleGallery(int slot) {

        // multiSelection false asks for one photo, which onActivityResult reads from the
        // "image_uri" extra.
        Intent openChooser = new Intent(getApplicationContext(), GalleryActivity.class);
        openChooser.putExtra("multiSelection", false);
        startActivityForResult(openChooser, slot == 1 ? 25 : 50);
    }

    /**
     * The close icon only dismisses the prompt; the photo stays as it is.
     */
    private void onCloseDeleteDialog(View view) {

        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The no button dismisses the prompt the same way as the close icon.
     */
    private void onCancelDelete(View view) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes imageUri1 and then imageUri2 with the steps used in decodeImage: a normal decode,
     * one retry with BitmapLoader.maxSize 400 after an out-of-memory error, then correction of a
     * 90, 180 or 270 degree rotation. Either half of the returned pair is null when that photo
     * could not be decoded; each path that completes returns a Pair.
     */
    private Pair<Bitmap, Bitmap> decodeBothImages(String param) {


        Bitmap b1 = null, b2 = null;
        try {
            b1 = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri1);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            try {

                // maxSize is a static setting on BitmapLoader, shared by every decode, so it is
                // set back to 512 below whether or not the retry succeeded.
                utils.BitmapLoader.maxSize = 400;
                b1 = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri1);

            } catch (OutOfMemoryError | Exception ex1) {
                ex1.printStackTrace();

            }
            utils.BitmapLoader.maxSize = 512;
        }

        if (b1 != null) {


            // Only quarter turns are corrected; 0 or any other value leaves the bitmap as decoded.
            int rotation = utils.BitmapLoader.getRotation(getApplicationContext(), imageUri1);
            if (rotation == 270 || rotation == 180 || rotation == 90) {


                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);


                try {
                    // filter true smooths the rotated pixels; the new bitmap replaces b1, and the
                    // unrotated one is no longer referenced here.
                    b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), matrix, true);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();


                    try {

                        // The whole photo, at half size.
                        matrix.postScale(0.5f, 0.5f);
                        // postScale is applied after the rotation already in the matrix, so the
                        // retry gives a rotated bitmap at half width and half height, a quarter of
                        // the pixels. If that fails as well, b1 stays unrotated.
                        b1 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), matrix, true);


                    } catch (OutOfMemoryError ex1) {
                        ex1.printStackTrace();

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();

                }


            }


        }

        try {
            // The second photo goes through the same decode, retry and rotation steps; a failure
            // here leaves b2 null without affecting b1.
            b2 = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri2);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            try {

                utils.BitmapLoader.maxSize = 400;
                b2 = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri2);

            } catch (OutOfMemoryError | Exception ex1) {
                ex1.printStackTrace();

            }
            utils.BitmapLoader.maxSize = 512;
        }

        if (b2 != null) {


            // Rotation is looked up for imageUri2 on its own, so two photos with different
            // orientations are each corrected.
            int rotation = utils.BitmapLoader.getRotation(getApplicationContext(), imageUri2);
            if (rotation == 270 || rotation == 180 || rotation == 90) {


                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);


                try {
                    b2 = Bitmap.createBitmap(b2, 0, 0, b2.getWidth(), b2.getHeight(), matrix, true);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();

                    try {

                        // The whole photo, at half size.
                        matrix.postScale(0.5f, 0.5f);
                        b2 = Bitmap.createBitmap(b2, 0, 0, b2.getWidth(), b2.getHeight(), matrix, true);


                    } catch (OutOfMemoryError ex1) {
                        ex1.printStackTrace();

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();

                }


            }


        }


        return new Pair<>(b1, b2);

    }

    /**
     * Single-photo version of the steps in decodeBothImages, used by the request 25 and 50
     * reloads. It returns null when both decode attempts fail, and RxJava's map then reports an
     * error instead of an item.
     */
    private Bitmap decodeImage(Uri imageUri) {

        Bitmap b = null;
        try {
            b = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri);

        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            try {

                utils.BitmapLoader.maxSize = 400;
                b = utils.BitmapLoader.decodeUri(getApplicationContext(), imageUri);

            } catch (OutOfMemoryError | Exception ex1) {
                ex1.printStackTrace();

            }
            utils.BitmapLoader.maxSize = 512;
        }

        if (b != null) {


            int rotation = utils.BitmapLoader.getRotation(getApplicationContext(), imageUri);
            if (rotation == 270 || rotation == 180 || rotation == 90) {


                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);


                try {
                    b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();

                    try {

                        // The whole photo, at half size.
                        matrix.postScale(0.5f, 0.5f);
                        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);


                    } catch (OutOfMemoryError ex1) {
                        ex1.printStackTrace();

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();

                }


            }


        }
        return b;


    }

    /**
     * Opens MyShareActivity with the saved image as the "media_object" parcelable and is_gif set
     * to false. A failure to start it is only printed.
     */
    private void shareMediaObject(media.MediaItem imageObject) {
        try {
            Intent i = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("media_object", imageObject);
            i.putExtras(b);
            i.putExtra("is_gif", false);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on an io thread and ignores its argument; the bitmap and timestamp come from the fields
     * set in case 2878. taskRunner is passed on to the saver as well.
     */
    private Uri createSaveUri(String x) {
        return utils.ImageSaver.saveToGallery(getApplicationContext(), capturedBitmap, timestamp, taskRunner);
    }

    /**
     * Saves capturedBitmap in the background and, once a Uri comes back, shares it after the
     * interstitial step.
     */
    private void saveCapturedBitmap() {
        try {
            if (taskRunner == null) {
                taskRunner = new CompositeDisposable();
            }

            // Each save is a separate subscription in taskRunner, so onDestroy can still cancel
            // one that is in progress.
            taskRunner.add(createResultSource().map(x -> createSaveUri(x))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Uri>() {

                        private void onResult(media.MediaItem item) {

                            shareMediaObject(item);

                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(Uri value) {
                            // A Uri leads to sharing; a null value, also passed on from onError,
                            // shows the file_not_created message.
                            if (value != null) {
                                try {

                                    media.MediaItem mediaItem = new media.MediaItem();
                                    mediaItem.setUri(value.toString());
                                    mediaItem.setName(timestamp + ".jpg");
                                    // parseId reads the number after the Uri's last slash. A Uri
                                    // that doesn't end in a number throws, and the catch below
                                    // then skips sharing without any message.
                                    mediaItem.setId(ContentUris.parseId(value));

                                    // Sharing waits for the ads manager's interstitial step, which
                                    // then calls onResult with the built item.
                                    HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> onResult(mediaItem), 1);


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.file_not_created), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null Uri from the mapper ends here: it is reported as onNext does.
                            onNext(null);
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the one-photo gallery for slot 1 or 2 after the interstitial step; used when the user
     * confirms the delete prompt.
     */
    private void openGalleryDelayed(int slot) {
        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> openSingleGallery(slot), 1);
    }

    /**
     * Positions both photo containers for frame number mFrameNumber, counted from 1, by scaling
     * its two table entries from the 800-wide design to frameSize. Example for frame 1 at
     * frameSize 400: "73,135,406,71" becomes margins 36, 67, 203, 35, because each value is
     * multiplied by 400 before the integer division by 800. A number outside 1 to 22 throws inside
     * the try, and both layouts stay as they were.
     */
    final void applyPhotoLayout(int mFrameNumber, int frameSize) {
        try {
            // MATCH_PARENT with margins makes each photo fill the frame area minus its four
            // margins.
            RelativeLayout.LayoutParams childRel = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams childRel1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // The split allows spaces around the commas; the four values go to setMargins in the
            // order left, top, right, bottom.
            List<String> mRelativeValueList = Arrays.asList(photoRelativePositions[mFrameNumber - 1].split("\\s*,\\s*"));
            childRel.setMargins(Integer.parseInt(mRelativeValueList.get(0)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList.get(1)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList.get(2)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList.get(3)) * frameSize / NEW_WIDTH);

            // Photo 2 uses the same index into the second table; for frame 1 at frameSize 400,
            // "455,76,93,215" becomes 227, 38, 46, 107.
            List<String> mRelativeValueList2 = Arrays.asList(photoRelativePositions2[mFrameNumber - 1].split("\\s*,\\s*"));
            childRel1.setMargins(Integer.parseInt(mRelativeValueList2.get(0)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList2.get(1)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList2.get(2)) * frameSize / NEW_WIDTH
                    , Integer.parseInt(mRelativeValueList2.get(3)) * frameSize / NEW_WIDTH);


            // Both layouts are applied together only after both entries parsed, so a bad entry
            // leaves the previous frame's layout unchanged.
            photoLayout1.setLayoutParams(childRel);
            photoLayout2.setLayoutParams(childRel1);
        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    /**
     * Fills the dialog created in onComplete with the sticker grid and shows it full screen. The
     * back button closes it after its bounce, and a tap in the grid arrives in onStickerSelected,
     * which adds the sticker and closes the dialog too.
     */
    private void showStickerDialog() {

        stickerDialog.setContentView(R.layout.stikcer_dialog_layout);

        if (stickerDialog.getWindow() != null) {

            // Window attributes are set before show, so the dialog opens at full size with a
            // transparent background.
            stickerDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);

            stickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        RecyclerView stickerList = stickerDialog.findViewById(R.id.sticker_recycle);
        final ImageButton backButton = stickerDialog.findViewById(R.id.img_btn_sticker_back);

        // Loaded again on each opening; the dismissal waits until the back button's bounce has
        // ended.
        backAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                backButton.startAnimation(backAnim);
            }
        });

        backAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                stickerDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // A vertical grid of three columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        stickerList.setLayoutManager(gridLayoutManager);

        // onStickerSelected indexes GreetingAssets.stickerDrawables, the same array given to
        // this adapter, so positions match.
        DecorationAdapter stickerAdapter = new DecorationAdapter(this, GreetingAssets.stickerDrawables, -1, StorageUtils.DecorationType.STICKERS);
        // Shown last, after the grid and the back handling are ready.
        stickerList.setAdapter(stickerAdapter);
        stickerDialog.show();
    }

    /**
     * Queues an ImageDownloadTask with this activity, the strip position and the URL on
     * tasks.BackgroundExecutor; this method returns at once.
     */
    private void downloadFrameInBackground(final String url, final int selectedFrameIndex) {
        tasks.BackgroundExecutor.execute(new ImageDownloadTask(this, selectedFrameIndex, url));

    }

    /**
     * Sets the preview's maximum text size for the font in selectedFont. Cases 0 to 27 match the
     * FONT_LIST indices, and any other value leaves the limit unchanged. It is called on each font
     * choice and before each text background layout in onTextClick.
     */
    private void applyFontSizeForStyle() {

        switch (selectedFont) {

            case 0:
                // Example: index 0, arial_font_dfalt.ttf, gets 23; index 5, good_times_rg_4.ttf,
                // gets 20.
                autofitText.setMaxTextSize(23);
                break;
            case 1:
                autofitText.setMaxTextSize(27);
                break;
            case 2:

                autofitText.setMaxTextSize(30);
                break;
            case 3:

                autofitText.setMaxTextSize(30);
                break;
            case 4:

                autofitText.setMaxTextSize(27);
                break;
            case 5:

                autofitText.setMaxTextSize(20);
                break;
            case 6:

                autofitText.setMaxTextSize(25);
                break;
            case 7:

                autofitText.setMaxTextSize(25);
                break;
            case 8:

                autofitText.setMaxTextSize(27);
                break;
            case 9:

                autofitText.setMaxTextSize(27);
                break;
            case 10:

                autofitText.setMaxTextSize(30);
                break;
            case 11:

                autofitText.setMaxTextSize(30);
                break;
            case 12:


                autofitText.setMaxTextSize(23);
                break;
            case 13:

                autofitText.setMaxTextSize(30);
                break;
            case 14:

                autofitText.setMaxTextSize(27);
                break;
            case 15:


                autofitText.setMaxTextSize(23);
                break;

            case 16:

                autofitText.setMaxTextSize(23);
                break;
            case 17:

                autofitText.setMaxTextSize(30);
                break;
            case 18:

                autofitText.setMaxTextSize(30);
                break;
            case 19:

                autofitText.setMaxTextSize(25);

                break;
            case 20:

                autofitText.setMaxTextSize(25);
                break;
            case 21:
                autofitText.setMaxTextSize(20);
                break;
            case 22:

                autofitText.setMaxTextSize(20);

                break;
            case 23:

                autofitText.setMaxTextSize(25);

                break;
            case 24:

                autofitText.setMaxTextSize(30);

                break;
            case 25:

                autofitText.setMaxTextSize(30);

                break;
            case 26:

                autofitText.setMaxTextSize(20);

                break;
            case 27:

                autofitText.setMaxTextSize(30);

                break;
        }

    }

    /**
     * Turns off editing on editView when one is set; captureView calls it before drawing.
     */
    private void disableEditMode() {

        if (editView != null) {
            editView.setInEdit(false);
        }

    }

    /**
     * Turns the dialog text into a TextSticker with the edit field's shadow, typeface and colour,
     * adds it to stickerView, closes the dialog and shows the bottom bar again.
     */
    public void addTextSticker() {

        try {

            // Only the exact empty string is refused here; the done handler has already turned
            // away text that is blank after trimming.
            if (textEditText.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                final sticker.TextSticker sticker = new sticker.TextSticker(getApplicationContext());
                sticker.setText(textEditText.getText());
                // The shadow is read back from the edit field, which the seek bars and the shadow
                // colour grid keep up to date through setShadowLayer.
                int color = textEditText.getShadowColor();
                float dx = textEditText.getShadowDx();
                float dy = textEditText.getShadowDy();
                float radius = textEditText.getShadowRadius();

                sticker.setShadow(radius, dx, dy, color);
                sticker.setTypeface(textEditText.getTypeface());
                sticker.setTextColor(textEditText.getCurrentTextColor());
                // setConstrained and setAlpha act on the whole sticker view, and the alpha copied
                // is the edit field's.
                stickerView.setConstrained(true);
                stickerView.setAlpha(textEditText.getAlpha());

                // Sized only after the text, shadow and typeface are all set on the sticker.
                sticker.resizeText();

                stickerView.addSticker(sticker, "Normal Text");
                stickerView.setLocked(false);


                // After adding the sticker dismiss the dialog
                textDialog.dismiss();
                if (bottomBarLayout.getVisibility() == View.INVISIBLE) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Draws mView into a new ARGB_8888 bitmap of its current pixel size and returns it. It returns
     * null when mView is null or the bitmap can't be made, such as for a view of zero width or
     * height. Nothing is scaled: in the 1080 by 742 example the capture is 1080 by 742.
     */
    public Bitmap captureView(View mView) {
        disableEditMode();
        Bitmap screenshot = null;
        if (mView != null) {
            try {
                // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 742 capture needs about 3.2 MB.
                screenshot = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(screenshot);
                mView.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }

        // Asks for a garbage collection after the large allocation; the runtime is free to ignore
        // the request.
        System.gc();
        return screenshot;
    }

    /**
     * Called by a photo view with its tag, and builds a new prompt each time. Yes dismisses it and
     * opens the one-photo gallery for that slot after the interstitial, so the photo is replaced
     * rather than removed; close and no leave it unchanged.
     */
    @Override
    public void onShowingDeleteDialog(String tag) {
        deleteAttachmentTag = tag;

        deleteDialog = new Dialog(contextRef.get());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);

        // Inflated with no parent, so the layout root's own layout parameters are not applied; the
        // window gravity below centres the dialog.
        View dialogView = inflater.inflate(R.layout.delete_image_dialog, null);
        deleteDialog.setContentView(dialogView);
        deleteDialog.setCancelable(true);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialog.getWindow().setGravity(Gravity.CENTER | Gravity.CENTER);
        }


        ImageView conformationDialogCancelButton = dialogView.findViewById(R.id.cancel_conformationDialog);
        conformationDialogCancelButton.setOnClickListener(view -> onCloseDeleteDialog(view));
        final Button cancelButton = dialogView.findViewById(R.id.no);
        final Button yesButton = dialogView.findViewById(R.id.yes);
        cancelButton.setOnClickListener(view -> onCancelDelete(view));
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (deleteDialog != null && deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }


                    // Any tag other than photoView1's, "1", goes to slot 2; a null tag does
                    // nothing.
                    if (deleteAttachmentTag != null) {

                        if (deleteAttachmentTag.equals(photoView1.getTag())) {
                            openGalleryDelayed(1);

                        } else {
                            openGalleryDelayed(2);
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        deleteDialog.show();
    }

    /**
     * position indexes GreetingAssets.stickerDrawables, and the sticker bitmap is decoded from the
     * resource on every selection.
     */
    @Override
    public void onStickerSelected(int position) {


        // decodeResource returns the drawable scaled for the screen density, and the sticker keeps
        // that bitmap.
        sticker.BitmapSticker bitmapSticker = new sticker.BitmapSticker(BitmapFactory.decodeResource(getResources(), GreetingAssets.stickerDrawables[position]));
        stickerView.addSticker(bitmapSticker, "Show Text");


        // Each choice closes the grid, so one tap adds exactly one sticker.
        stickerDialog.dismiss();
    }

    /**
     * No action for menu selections on this screen.
     */
    @Override
    public void onMenuSelected(int position) {


    }

    /**
     * Builds a new text dialog on each call: a bottom-anchored window with the keyboard forced
     * open, an edit field, four option panels (fonts, text backgrounds, text colours, shadow
     * colours) and three shadow seek bars. The bottom bar is hidden while it is open. The tab
     * handlers keep at most one option panel visible, each closing the one that is open before
     * showing its own.
     */
    void showTextDialog() {

        textBgIdLists.clear();
        // Add all the text background drawables
        for (int i = 0; i < textBgIDLists.length; i++)
            textBgIdLists.add(textBgIDLists[i]);

        imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The old reference is dropped, and the view fields looked up below are overwritten, so
        // the picker callbacks always act on this newest dialog.
        textDialog = null;
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.text, null);

        textDialog.setContentView(dialogView);
        textDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        textDialog.getWindow().setGravity(Gravity.BOTTOM);

        // ADJUST_PAN shifts the window above the keyboard instead of resizing it, and
        // STATE_ALWAYS_VISIBLE opens the keyboard when the dialog gets focus.
        textDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCancelable(true);
        textDialog.show();
        // Hidden after show; the dismiss listener below and addTextSticker make it visible again.
        if (bottomBarLayout.getVisibility() == View.VISIBLE) {
            bottomBarLayout.setVisibility(View.INVISIBLE);
        }
        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (bottomBarLayout.getVisibility() == View.INVISIBLE) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        final RelativeLayout bottom_relative = textDialog.findViewById(R.id.bottom_relative);
        keyboardLayout = textDialog.findViewById(R.id.keyboard_layout);
        fontLayout = textDialog.findViewById(R.id.font_layout);
        colorLayout = textDialog.findViewById(R.id.color_layout);
        bgColorLayout = textDialog.findViewById(R.id.bg_color_layout);
        fontCardView = textDialog.findViewById(R.id.font_card_view);
        final RecyclerView text_bg_recycle_view = textDialog.findViewById(R.id.text_bg_recycler_view);
        textBgCardView = textDialog.findViewById(R.id.text_bg_card_view);
        colorCardView = textDialog.findViewById(R.id.color_card_view);
        autofitText = textDialog.findViewById(R.id.tv_autofit);
        autofitLayout = textDialog.findViewById(R.id.tv_auto_fit_layout);
        addTextBgLayout = textDialog.findViewById(R.id.add_text_bg_layout);
        textBgImageView = textDialog.findViewById(R.id.iv_text_bg);
        shadowColorView = textDialog.findViewById(R.id.shadow_color_view);
        editLayout = textDialog.findViewById(R.id.edit_layout);
        final RelativeLayout root_layout = textDialog.findViewById(R.id.activity_my_tri_core_text);
        RelativeLayout done = textDialog.findViewById(R.id.done);
        textBgLayout = textDialog.findViewById(R.id.text_bg_layout);
        final RecyclerView font_recycle_view = textDialog.findViewById(R.id.font_recycler_view);
        final RecyclerView colors_recycle_view = textDialog.findViewById(R.id.colors_recycle_view);
        final RecyclerView shadow_color_recycle_view = textDialog.findViewById(R.id.shadow_color_recycle_view);
        final DiscreteSeekBar intencityseekBar = textDialog.findViewById(R.id.seek_bar_intencity);
        final DiscreteSeekBar seekbarX = textDialog.findViewById(R.id.seek_bar_x_shadow);
        final DiscreteSeekBar seekbarY = textDialog.findViewById(R.id.seek_bar_y_shadow);
        textEditText = textDialog.findViewById(R.id.et_text);
        // Focus, white colour and size 40 are reset on every opening, while the shadow fields keep
        // their earlier values.
        textEditText.requestFocus();
        textEditText.setTextColor(Color.WHITE);
        textEditText.setTextSize(40);
        autofitText.setPaintFlags(autofitText.getPaintFlags()
                & ~Paint.UNDERLINE_TEXT_FLAG);

        // Only moves the highlight to the keyboard tab; the touch listener further down is what
        // hides an open panel.
        textEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                keyboardLayout.setBackgroundColor(Color.BLACK);
                textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });


        // Radius progress runs from 0 to 25 and starts at 0, which the listener maps to radius 1.
        intencityseekBar.setMax(25);

        intencityseekBar.setProgress(0);

        intencityseekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {


                // A radius of zero is replaced by 1
                if (value == 0)
                    Shadowradius = 1;
                else
                    Shadowradius = value;


                // The edit field and the preview get the same shadow, so a later sticker copies
                // what the user sees.
                textEditText.setShadowLayer(Shadowradius, dx, dy,
                        ShadowColor);
                autofitText.setShadowLayer(Shadowradius, dx, dy, ShadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // The offset bars run from 0 to 20 with 10 in the middle, giving offsets -10 to 10:
        // progress 13 means 3 pixels right and progress 4 means 6 pixels left.
        seekbarX.setMax(20);
        seekbarX.setProgress(10);
        seekbarX.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {


            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Progress 10 is no horizontal offset

                if (value == 10) {
                    dx = 0;
                } else if (value > 10) {

                    dx = value - 10;
                } else if (value < 10) {
                    dx = value - 10;
                }
                textEditText.setShadowLayer(Shadowradius, dx, dy,
                        ShadowColor);
                autofitText.setShadowLayer(Shadowradius, dx, dy, ShadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
        // Same mapping for the vertical offset: progress 13 means 3 pixels down and 7 means 3
        // pixels up.
        seekbarY.setMax(20);
        seekbarY.setProgress(10);
        seekbarY.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Progress 10 is no vertical offset

                if (value == 10) {
                    dy = 0;
                } else if (value > 10) {

                    dy = value - 10;
                } else if (value < 10) {
                    dy = value - 10;
                }
                textEditText.setShadowLayer(Shadowradius, dx, dy,
                        ShadowColor);
                autofitText.setShadowLayer(Shadowradius, dx, dy, ShadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });


        // Decides how the text becomes a sticker: blank text is turned away, text with a
        // background is drawn as a bitmap sticker, and plain text goes through addTextSticker.
        done.setOnClickListener(new View.OnClickListener() {
            @TargetApi(16)
            @Override
            public void onClick(View view) {
                // The condition reduces to the trimmed text being empty, so text made only of
                // spaces counts as empty.
                if ((textEditText.getText().toString().trim().length() == 0 && (!textBackgroundAdded))||(textEditText.getText().toString().trim().length() == 0
                        && textBackgroundAdded)) {

                    // No text was typed, with or without a text background
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                }
                // Text with a text background: the edit layout becomes a bitmap sticker
                else if (textEditText.getText().toString().trim().length() != 0 && textBackgroundAdded) {
                    // Draw a bitmap of the edit layout's size
                    Bitmap mergedImages = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    // editLayout holds the background image and the autofit preview, so the bitmap
                    // is exactly that area at its laid-out size, e.g. the background's own pixel
                    // size set in onTextClick.
                    Canvas canvas = new Canvas(mergedImages);
                    editLayout.draw(canvas);

                    sticker.BitmapSticker sticker1 = new sticker.BitmapSticker(mergedImages);
                    stickerView.addSticker(sticker1, "Show Text");


                    // After adding the sticker dismiss the dialog
                    textDialog.dismiss();
                    if (bottomBarLayout.getVisibility() == View.INVISIBLE) {
                        bottomBarLayout.setVisibility(View.VISIBLE);
                    }
                } else if (textEditText.getText().toString().trim().length() != 0
                        && !textBackgroundAdded) {
                    // Plain text is added as a text sticker
                    addTextSticker();
                }

                // The background flag is reset only after non-blank text, so a blank attempt keeps
                // the chosen background for the next try.
                if (textEditText.getText().toString().trim().length() != 0) {
                    textBackgroundAdded = false;
                }

            }

        });


        // Font recycler view
        font_recycle_view.setLayoutManager(new GridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false));
        // Four columns of font samples; font positions index FONT_LIST, the same array passed
        // here.
        com.ralrodor.newyear2024.EditOptionAdapter fontAdapter = new com.ralrodor.newyear2024.EditOptionAdapter(this, FONT_LIST, "FONTS");
        font_recycle_view.setAdapter(fontAdapter);

        // Text background recycler view
        text_bg_recycle_view.setLayoutManager(new GridLayoutManager(this
                , 5, GridLayoutManager.VERTICAL, false));
        // The background grid gets the boxed copy rebuilt at the top of this method: 30 entries,
        // with position 0 meaning no background.
        com.ralrodor.newyear2024.EditOptionAdapter textAdapter = new com.ralrodor.newyear2024.EditOptionAdapter(this, textBgIdLists, "TEXTS");
        text_bg_recycle_view.setAdapter(textAdapter);

        // Text colour recycler view
        colors_recycle_view.setLayoutManager(new GridLayoutManager(this,
                10, GridLayoutManager.VERTICAL, false));
        // Text colours and shadow colours both list color_ids, 140 entries in ten columns, so the
        // same position gives the same colour in onColorSelected and onBackgroundSelected.
        com.ralrodor.newyear2024.EditOptionAdapter colorAdapter = new com.ralrodor.newyear2024.EditOptionAdapter(this, color_ids, "COLOR LIST");
        colors_recycle_view.setAdapter(colorAdapter);

        // Shadow colour recycler view
        shadow_color_recycle_view.setLayoutManager(new GridLayoutManager(this,
                10, GridLayoutManager.VERTICAL, false));
        // Shadow colour grid over the same color_ids.
        com.ralrodor.newyear2024.EditOptionAdapter shadowColorAdapter = new com.ralrodor.newyear2024.EditOptionAdapter(this, color_ids, "BG LIST");
        shadow_color_recycle_view.setAdapter(shadowColorAdapter);


        // The keyboard tab starts highlighted, matching the keyboard shown on opening.
        keyboardLayout.setBackgroundColor(Color.BLACK);

        // Closes whichever option panel is open, highlights the keyboard tab and shows the
        // keyboard. Only the first open panel in the chain is closed, which is enough while at
        // most one is open.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);

                    } else if (textBgCardView.getVisibility() == View.VISIBLE) {

                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);

                    } else if (colorCardView.getVisibility() == View.VISIBLE) {

                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);

                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);

                    }
                    // The highlight and focus are restored even when no panel was open.
                    keyboardLayout.setBackgroundColor(Color.BLACK);
                    textEditText.requestFocus();
                    imm.showSoftInput(textEditText, InputMethodManager.SHOW_IMPLICIT);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

        });

        // Hides the keyboard, closes the open font, colour or shadow panel and shows the
        // background panel. The chain skips textBgCardView because that is the panel being opened.
        textBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Clear focus from the text edit and hide the keyboard
                    textEditText.clearFocus();
                    textEditText.setSelection(textEditText.getText().length());
                    imm.hideSoftInputFromWindow(root_layout.getWindowToken(), 0);

                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);

                    } else if (colorCardView.getVisibility() == View.VISIBLE) {

                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);

                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);

                    }

                    textBgLayout.setVisibility(View.VISIBLE);
                    textBgLayout.setBackgroundColor(Color.BLACK);
                    textBgCardView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // Same pattern for the font panel: keyboard hidden, the open panel closed, the font tab
        // highlighted and its panel shown.
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clear focus from the text edit and hide the keyboard
                    textEditText.clearFocus();

                    imm.hideSoftInputFromWindow(root_layout.getWindowToken(), 0);

                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (colorCardView.getVisibility() == View.VISIBLE) {
                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);

                    } else if (textBgCardView.getVisibility() == View.VISIBLE) {

                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);

                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);

                    }
                    fontLayout.setBackgroundColor(Color.BLACK);
                    fontCardView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Same pattern for the text colour panel.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clear focus from the text edit and hide the keyboard
                    textEditText.clearFocus();

                    imm.hideSoftInputFromWindow(root_layout.getWindowToken(), 0);

                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);

                    } else if (textBgCardView.getVisibility() == View.VISIBLE) {

                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);

                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);

                    }
                    colorLayout.setBackgroundColor(Color.BLACK);
                    colorCardView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // bgColorLayout is the tab of the shadow colour panel, shadowColorView; the same pattern
        // applies.
        bgColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Clear focus from the text edit and hide the keyboard
                    textEditText.clearFocus();

                    imm.hideSoftInputFromWindow(root_layout.getWindowToken(), 0);

                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);

                    } else if (textBgCardView.getVisibility() == View.VISIBLE) {

                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);

                    } else if (colorCardView.getVisibility() == View.VISIBLE) {

                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);

                    }

                    bgColorLayout.setBackgroundColor(Color.BLACK);
                    shadowColorView.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // Once the keyboard is open, give the bottom panel the keyboard's height
        root_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                root_layout.getWindowVisibleDisplayFrame(r);

                // The gap between the screen height and the bottom of the visible frame is taken
                // as the keyboard height, and more than 100 pixels counts as open. Example: a 2000
                // pixel screen with the visible bottom at 1200 gives 800, so the panel becomes 800
                // tall.
                int heightDifference = getResources().getDisplayMetrics().heightPixels - r.bottom;
                // Only while the panel is still invisible, so it is sized once per dialog and
                // keeps that height after the keyboard closes.
                if (heightDifference > 100 && bottom_relative.getVisibility() == View.INVISIBLE) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDifference);
                    bottom_relative.setLayoutParams(params);
                    bottom_relative.setVisibility(View.VISIBLE);


                }
            }
        });


        // Each opening starts with FONT_LIST[0] on both views; selectedFont is not changed here.
        textEditText.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/" + FONT_LIST[0]));
        autofitText.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/" + FONT_LIST[0]));

        // Touching the field closes an open font, colour or shadow panel and moves the highlight
        // to the keyboard tab. Returning false in both branches lets the edit field handle the
        // touch as usual; with no panel open it returns at once.
        textEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (fontCardView.getVisibility() == View.VISIBLE) {
                    fontLayout.setBackgroundColor(Color.TRANSPARENT);
                    fontCardView.setVisibility(View.GONE);

                } else if (colorCardView.getVisibility() == View.VISIBLE) {

                    colorLayout.setBackgroundColor(Color.TRANSPARENT);
                    colorCardView.setVisibility(View.GONE);

                } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                    shadowColorView.setVisibility(View.GONE);

                } else {
                    return false;
                }


                keyboardLayout.setBackgroundColor(Color.BLACK);

                return false;
            }
        });

        // Touching the preview only clears the highlight of the open panel's tab, leaving the
        // panel visible. It then focuses the edit field and shows the keyboard, and returns false
        // so the preview still gets the touch.
        autofitText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (fontCardView.getVisibility() == View.VISIBLE) {
                    fontLayout.setBackgroundColor(Color.TRANSPARENT);
                } else if (colorCardView.getVisibility() == View.VISIBLE) {

                    colorLayout.setBackgroundColor(Color.TRANSPARENT);
                } else if (textBgCardView.getVisibility() == View.VISIBLE) {
                    textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                } else if (shadowColorView.getVisibility() == View.VISIBLE) {

                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    return false;
                }


                keyboardLayout.setBackgroundColor(Color.BLACK);
                textEditText.requestFocus();
                imm.showSoftInput(textEditText, InputMethodManager.SHOW_IMPLICIT);

                return false;
            }
        });
    }

    /**
     * Returns layout as given.
     */
    @Override
    public int getSingleViewType(int position, int layout) {


        return layout;
    }

    @Override
    public void onColorSelected(int position) {

        // position indexes color_ids (0 to 139), and the same colour goes to the edit field and to its
        // preview.
        int mColor = ContextCompat.getColor(getApplicationContext(), color_ids[position]);
        // The colour goes onto the edit field, from which addTextSticker and onTextClick copy it
        // later.
        textEditText.setTextColor(mColor);
        autofitText.setTextColor(mColor);


    }

    /**
     * Returns 0 whatever the position or layouts.
     */
    @Override
    public int getViewType(int position, int layout, int adLayout) {
        return 0;
    }

    /**
     * Anything other than RESULT_OK leaves both photos as they are. Each of the three requests
     * decodes on an io thread and shows the progress dialog meanwhile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 5 replaces both photos, 25 the first and 50 the second
        if (resultCode == RESULT_OK) {


            // The non-short-circuit & evaluates both comparisons; with null data the branch is
            // skipped.
            if (requestCode == 5 & null != data) {

                // The Uris are replaced before decoding, so the map step reads the new photos; a
                // missing or empty list decodes the old Uris again.
                ArrayList<String> arrayList = data.getStringArrayListExtra("image_list");

                if (arrayList != null) {
                    if (arrayList.size() > 0) {
                        imageUri1 = Uri.parse(arrayList.get(0));
                        imageUri2 = Uri.parse(arrayList.get(1));
                    }
                }

                taskRunner.add(
                        createResultSource()
                                .map(s -> decodeBothImages(s))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver<Pair<Bitmap, Bitmap>>() {
                                    @Override
                                    protected void onStart() {
                                        super.onStart();
                                        try {

                                            if (progressDialog != null && !progressDialog.isShowing()) {
                                                progressDialog.show();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onNext(Pair<Bitmap, Bitmap> bitmapBitmapPair) {
                                        try {
                                            // A half that failed to decode is null.
                                            photoView1.setImageBitmap(bitmapBitmapPair.first);
                                            photoView2.setImageBitmap(bitmapBitmapPair.second);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                        try {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }));


            } else if (requestCode == 25 & null != data) {


                // Reads the chosen photo's Uri from "image_uri"; the map step below decodes it
                // through loadFirstImage.
                imageUri1 = data.getParcelableExtra("image_uri");

                // A decode that returns null makes map report an error, and onError then only
                // dismisses the progress dialog.
                taskRunner.add(createResultSource().map(s -> loadFirstImage(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Bitmap>() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                try {

                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }


                            @Override
                            public void onNext(Bitmap bitmap) {
                                try {
                                    photoView1.setImageBitmap(bitmap);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // No bitmap came of the photo: the old one stays.
                                onComplete();
                            }

                            @Override
                            public void onComplete() {

                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }


                        }));

            } else if (requestCode == 50 & null != data) {


                // Slot 2 follows the same path as slot 1, through loadSecondImage.
                imageUri2 = data.getParcelableExtra("image_uri");

                taskRunner.add(createResultSource().map(s -> loadSecondImage(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Bitmap>() {
                            @Override
                            protected void onStart() {
                                super.onStart();
                                try {

                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }


                            @Override
                            public void onNext(Bitmap bitmap) {
                                try {
                                    photoView2.setImageBitmap(bitmap);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // No bitmap came of the photo: the old one stays.
                                onComplete();
                            }

                            @Override
                            public void onComplete() {

                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }));

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending loads and saves would reach this screen's views after it is gone.
        if (taskRunner != null) {
            taskRunner.dispose();
        }
    }

    /**
     * The first back press only closes an open frame strip. The next one returns RESULT_OK with
     * the downloaded frame lists and leaves.
     */
    @Override
    public void onBackPressed() {
        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
            framesChangeLayout.setAnimation(slideOutAnim);
            framesChangeLayout.setVisibility(View.INVISIBLE);
        } else {
            // The dual frames grid takes over the frames downloaded here.
            setResult(RESULT_OK, new Intent()
                    .putIntegerArrayListExtra("downloadedItemPositionsArrayList", downloadedItemPositionsArrayList)
                    .putStringArrayListExtra("downloadedItemPathsArrayList", downloadedItemPathsArrayList));
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives it.
            super.onBackPressed();
        }
    }

    /**
     * Sets up the views and loading state. All frame and photo work waits for setupFrameEditor,
     * which is posted on frameContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen, so the container height measured later is not reduced by the status bar.
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_dual_frames);

        // Weak references used later by the frame adapter and the delete prompt.
        contextRef = new WeakReference<>(this);
        listenerRef = new WeakReference<>(this);

        // Can't be cancelled by back or by an outside touch, so each load finishes before the user
        // acts.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        frameImageView = findViewById(R.id.frame_imageView);
        photoView1 = findViewById(R.id.photo_1);
        photoView2 = findViewById(R.id.photo_2);
        // Tags "1" and "2" come back in onShowingDeleteDialog and choose the gallery slot.
        photoView1.setTag("1");
        photoView1.setOnShowingDeleteDialogListener(this);
        photoView2.setTag("2");
        photoView2.setOnShowingDeleteDialogListener(this);

        photoLayout1 = findViewById(R.id.photo_relative_1);
        photoLayout2 = findViewById(R.id.photo_relative_2);


        // Touching the frame image clears the sticker selection; returning false lets the touch
        // carry on to the view's own handling.
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }

                return false;
            }
        });


        // Loaded once; all five bottom-bar buttons share bounceAnim, and the frame strip uses the
        // two slides.
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        bounceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);


        RelativeLayout footerLayout = findViewById(R.id.FrameLayout);
        frameContainer = findViewById(R.id.midRelative);
        framesChangeLayout = findViewById(R.id.frames_change_rel);
        stickerView = findViewById(R.id.sticker1);

        bottomBarLayout = findViewById(R.id.bottom_bar_frame_rel);
        frameImageButton = findViewById(R.id.img_btn_frame_image);
        framesButton = findViewById(R.id.img_btn_frame_frames);
        textButton = findViewById(R.id.img_btn_frame_text);
        stickersButton = findViewById(R.id.img_btn_frame_stickers);
        doneButton = findViewById(R.id.img_btn_frame_done);
        frameRecycler = findViewById(R.id.frames_recyle);


        // Posting waits until the first layout pass, so the container's measured width and height
        // are real when prepareFrameImages reads them.
        frameContainer.post(() -> setupFrameEditor());
    }

    /**
     * Applies text background position, an index into textBgIDLists from 0 to 29. Position 0 turns
     * the background off. Other positions size editLayout to the background bitmap, shrink the
     * edit field, and place autofitText inside the artwork.
     */
    @Override
    public void onTextClick(final int position) {

        // Set for every position first; case 0 below turns it off again.
        textBackgroundAdded = true;
        addTextBgLayout.setVisibility(View.VISIBLE);
        autofitLayout.setVisibility(View.VISIBLE);
        autofitText.setVisibility(View.VISIBLE);


        // Decoded only to read the background's pixel size, which sets editLayout's size and the
        // preview box below; a position outside 0 to 29 throws here.
        Bitmap originalImage = BitmapFactory.decodeResource(
                getResources(),
                textBgIDLists[position]);
        int height_dn = originalImage.getHeight();
        int width_dn = originalImage.getWidth();

        // Set the selected image as the text background
        textBgImageView.setImageResource(textBgIDLists[position]);
        // The preview copies the text, shadow, typeface and colour only when the text isn't blank;
        // the watcher below keeps the text in step afterwards.
        if (textEditText.getText().toString().trim().length() != 0)

        {


            // Padded with three spaces on each side, the same padding the watcher uses.
            autofitText.setText("   " + textEditText.getText() + "   ");
            int shadowColor = textEditText.getShadowColor();
            float shadowDx = textEditText.getShadowDx();
            float shadowDy = textEditText.getShadowDy();
            float shadowRadius = textEditText.getShadowRadius();

            autofitText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            autofitText.setTypeface(textEditText.getTypeface());
            autofitText.setTextColor(textEditText.getCurrentTextColor());
        }


        // editLayout takes the background's exact pixel size, and the done handler's bitmap
        // sticker has the same size.
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                width_dn, height_dn);
        editParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editLayout.setLayoutParams(editParams);
        // Shrink textEditText to a 1x1 size
        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
                1, 1);
        inputParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The field keeps focus and still takes typing while the preview displays the text.
        textEditText.setLayoutParams(inputParams);

        // A watcher is added on each call; each one writes the same padded text, so the preview
        // matches the field after every edit.
        textEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autofitText.setText("   " + textEditText.getText() + "   ");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Cases 1 to 29 place the preview box over their background; they differ only in margins
        // and, for 22 to 24, in rotation.
        switch (position) {
            case 0:

                // Position 0 restores the plain editor: the flag goes back to false, editLayout
                // and the field wrap their content again, the background image is cleared and the
                // preview hidden.
                textBackgroundAdded = false;
                RelativeLayout.LayoutParams wrapEditParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                wrapEditParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                editLayout.setLayoutParams(wrapEditParams);

                RelativeLayout.LayoutParams wrapInputParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                wrapInputParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                textEditText.setLayoutParams(wrapInputParams);
                textBgImageView.setImageResource(0);
                addTextBgLayout.setVisibility(View.GONE);
                autofitLayout.setVisibility(View.GONE);
                autofitText.setTextSize(10);
                break;
            case 1:

                // The box is as wide as the background and 1/3.8 as tall: a background 380 wide
                // gives a box 100 tall.
                RelativeLayout.LayoutParams autofit1 = new RelativeLayout.LayoutParams(
                        width_dn,

                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The margins are fractions of the background: with 380 by 300, left 380 / 17 =
                // 22, top (int) (300 / 7.8) = 38, right 380 / 14 = 27, bottom 0.
                autofit1.setMargins(width_dn / 17, (int) (height_dn / 7.8), width_dn / 14, 0);

                // Uses selectedFont, so the size limit follows the font already chosen.
                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                // Rotation is reset to 0 because the same autofitLayout may still be tilted from
                // an earlier choice of case 22, 23 or 24.
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit1);
                // The preview fills the box minus 5 pixel margins and is centred in it.
                autofitEt1.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt1.setMargins(5, 5, 5, 5);

                autofitEt1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt1);

                break;
            case 2:

                RelativeLayout.LayoutParams autofit2 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Same box as case 1, with a lower top margin: for a background 300 tall, (int)
                // (300 / 3.4) = 88.
                autofit2.setMargins(width_dn / 17, (int) (height_dn / 3.4), width_dn / 17, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit2);

                autofitEt2.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt2.setMargins(5, 5, 5, 5);

                autofitEt2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt2);
                break;
            case 3:

                RelativeLayout.LayoutParams autofit3 = new RelativeLayout.LayoutParams(
                        width_dn,

                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt3 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                autofit3.setMargins(width_dn / 15, (int) (height_dn / 3.2), width_dn / 15, 0);

                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit3);
                autofitEt3.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt3.setMargins(5, 5, 5, 5);

                autofitEt3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt3);
                break;
            case 4:

                RelativeLayout.LayoutParams autofit4 = new RelativeLayout.LayoutParams(
                        width_dn,

                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt4 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                autofit4.setMargins(width_dn / 9, (int) (height_dn / 2.8), width_dn / 9, 0);

                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit4);
                autofitEt4.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt4.setMargins(5, 5, 5, 5);

                autofitEt4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt4);
                break;
            case 5:
                RelativeLayout.LayoutParams autofit5 = new RelativeLayout.LayoutParams(
                        width_dn, (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt5 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit5.setMargins(width_dn / 10, height_dn / 4, width_dn / 9, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit5);
                autofitEt5.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt5.setMargins(5, 5, 5, 5);

                autofitEt5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt5);
                break;
            case 6:

                RelativeLayout.LayoutParams autofit6 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt6 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit6.setMargins(width_dn / 15, (int) (height_dn / 3.5), width_dn / 15, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit6);
                autofitEt6.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt6.setMargins(5, 5, 5, 5);

                autofitEt6.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt6);
                break;
            case 7:

                RelativeLayout.LayoutParams autofit7 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt7 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit7.setMargins(width_dn / 14, (int) (height_dn / 3.4), width_dn / 9, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit7);
                autofitEt7.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt7.setMargins(5, 5, 5, 5);

                autofitEt7.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt7);
                break;
            case 8:
                RelativeLayout.LayoutParams autofit8 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt8 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit8.setMargins(width_dn / 30, (int) (height_dn / 4.5), width_dn / 30, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit8);
                autofitEt8.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt8.setMargins(5, 5, 5, 5);

                autofitEt8.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt8);
                break;
            case 9:

                RelativeLayout.LayoutParams autofit9 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt9 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The cast applies to the whole quotient: with width 380, 380 / 7.5 = 50.67
                // becomes 50.
                autofit9.setMargins((int) (width_dn / 7.5), (int) (height_dn / 3.8), width_dn / 30, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit9);
                autofitEt9.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt9.setMargins(5, 5, 5, 5);

                autofitEt9.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt9);
                break;
            case 10:
                RelativeLayout.LayoutParams autofit10 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt10 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit10.setMargins(width_dn / 20, (int) (height_dn / 3.5), width_dn / 20, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit10);
                autofitEt10.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt10.setMargins(5, 5, 5, 5);

                autofitEt10.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt10);
                break;
            case 11:

                RelativeLayout.LayoutParams autofit11 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt11 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit11.setMargins(width_dn / 20, height_dn / 6, width_dn / 20, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit11);
                autofitEt11.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt11.setMargins(5, 5, 5, 5);

                autofitEt11.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt11);
                break;
            case 12:

                RelativeLayout.LayoutParams autofit12 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt12 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit12.setMargins(width_dn / 20, height_dn / 7, width_dn / 20, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit12);
                autofitEt12.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt12.setMargins(5, 5, 5, 5);

                autofitEt12.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt12);
                break;
            case 13:

                RelativeLayout.LayoutParams autofit13 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt13 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit13.setMargins(width_dn / 17, height_dn / 3, width_dn / 17, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit13);
                autofitEt13.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt13.setMargins(5, 5, 5, 5);

                autofitEt13.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt13);
                break;
            case 14:
                RelativeLayout.LayoutParams autofit14 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt14 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit14.setMargins(width_dn / 15, (int) (height_dn / 3.6), width_dn / 15, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit14);
                autofitEt14.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt14.setMargins(5, 5, 5, 5);

                autofitEt14.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt14);
                break;
            case 15:

                RelativeLayout.LayoutParams autofit15 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt15 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit15.setMargins(width_dn / 15, height_dn / 4, width_dn / 14, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit15);
                autofitEt15.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt15.setMargins(5, 5, 5, 5);

                autofitEt15.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt15);
                break;
            case 16:

                RelativeLayout.LayoutParams autofit16 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt16 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit16.setMargins(width_dn / 4, height_dn / 4, width_dn / 20, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit16);
                autofitEt16.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt16.setMargins(5, 5, 5, 5);

                autofitEt16.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt16);
                break;
            case 17:
                RelativeLayout.LayoutParams autofit17 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt17 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit17.setMargins(width_dn / 18, (int) (height_dn / 3.5), width_dn / 18, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit17);
                autofitEt17.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt17.setMargins(5, 5, 5, 5);

                autofitEt17.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt17);
                break;
            case 18:

                RelativeLayout.LayoutParams autofit18 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt18 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit18.setMargins(width_dn / 13, (int) (height_dn / 4.5), width_dn / 15, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit18);
                autofitEt18.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt18.setMargins(5, 5, 5, 5);

                autofitEt18.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt18);
                break;
            case 19:
                RelativeLayout.LayoutParams autofit19 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt19 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit19.setMargins(width_dn / 13, (int) (height_dn / 3.5), width_dn / 13, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit19);
                autofitEt19.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt19.setMargins(5, 5, 5, 5);

                autofitEt19.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt19);
                break;
            case 20:

                RelativeLayout.LayoutParams autofit20 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt20 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit20.setMargins(width_dn / 15, (int) (height_dn / 4.5), width_dn / 15, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit20);
                autofitEt20.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt20.setMargins(5, 5, 5, 5);

                autofitEt20.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt20);
                break;
            case 21:

                RelativeLayout.LayoutParams autofit21 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt21 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit21.setMargins(width_dn / 15, height_dn / 4, width_dn / 18, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit21);
                autofitEt21.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt21.setMargins(5, 5, 5, 5);

                autofitEt21.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt21);
                break;
            case 22:


                RelativeLayout.LayoutParams autofit22 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt22 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit22.setMargins(width_dn / 12, height_dn / 9, width_dn / 14, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                // Case 22 tilts the box 8 degrees counterclockwise; cases 23 and 24 tilt it 9 and
                // 5, and every other case resets it to 0.
                autofitLayout.setRotation(-8);
                autofitLayout.setLayoutParams(autofit22);
                autofitEt22.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt22.setMargins(5, 5, 5, 5);

                autofitEt22.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt22);
                break;
            case 23:
                RelativeLayout.LayoutParams autofit23 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt23 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit23.setMargins(width_dn / 7, height_dn / 4, width_dn / 7, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(-9);
                autofitLayout.setLayoutParams(autofit23);
                autofitEt23.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt23.setMargins(5, 5, 5, 5);

                autofitEt23.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt23);
                break;
            case 24:
                RelativeLayout.LayoutParams autofit24 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt24 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit24.setMargins(width_dn / 27, (int) (height_dn / 3.8), width_dn / 27, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(-5);
                autofitLayout.setLayoutParams(autofit24);
                autofitEt24.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt24.setMargins(5, 5, 5, 5);

                autofitEt24.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt24);
                break;
            case 25:

                RelativeLayout.LayoutParams autofit25 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt25 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit25.setMargins(width_dn / 7, (int) (height_dn / 3.5), width_dn / 10, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit25);
                autofitEt25.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt25.setMargins(5, 5, 5, 5);

                autofitEt25.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt25);
                break;
            case 26:

                RelativeLayout.LayoutParams autofit26 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt26 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The left and right margins are equal: a background 340 wide gives 340 / 8.5 = 40
                // on each side.
                autofit26.setMargins((int) (width_dn / 8.5), (int) (height_dn / 3.3), (int) (width_dn / 8.5), 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit26);
                autofitEt26.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt26.setMargins(5, 5, 5, 5);

                autofitEt26.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt26);
                break;
            case 27:

                RelativeLayout.LayoutParams autofit27 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt27 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit27.setMargins((int) (width_dn / 7.5), height_dn / 5, width_dn / 20
                        , 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit27);
                autofitEt27.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt27.setMargins(5, 5, 5, 5);

                autofitEt27.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt27);
                break;
            case 28:
                RelativeLayout.LayoutParams autofit28 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt28 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit28.setMargins((int) (width_dn / 10), height_dn / 3, width_dn / 10, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit28);
                autofitEt28.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt28.setMargins(5, 5, 5, 5);

                autofitEt28.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt28);
                break;
            case 29:
                RelativeLayout.LayoutParams autofit29 = new RelativeLayout.LayoutParams(
                        width_dn,
                        (int) (width_dn / 3.8));
                RelativeLayout.LayoutParams autofitEt29 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                autofit29.setMargins(width_dn / 17, (int) (height_dn / 2.8), width_dn / 19, 0);


                applyFontSizeForStyle();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(autofit29);
                autofitEt29.addRule(RelativeLayout.ALIGN_BASELINE, RelativeLayout.TRUE);
                autofitEt29.setMargins(5, 5, 5, 5);

                autofitEt29.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                autofitText.setLayoutParams(autofitEt29);
                break;


        }

    }

    @Override
    public void onBackgroundSelected(int position) {

        // position indexes color_ids, as in onColorSelected. The new shadow colour is applied with the
        // current radius and offsets.
        ShadowColor = ContextCompat.getColor(getApplicationContext(), color_ids[position]);

        // Stored in ShadowColor, so later radius and offset changes keep this colour.
        textEditText.setShadowLayer(Shadowradius, dx, dy, ShadowColor);
        autofitText.setShadowLayer(Shadowradius, dx, dy, ShadowColor);


    }

    /**
     * No action; taps in the strip arrive in onFrameClick.
     */
    @Override
    public void onFrameSelected(int position) {

    }

    /**
     * An image containing https marks a frame not yet downloaded; downloadUrl is then handed to
     * downloadFrame. Otherwise the frame at position is shown from its resource id or local file.
     */
    @Override
    public void onFrameClick(String image, String downloadUrl, int position) {

        // An image string containing "https" is an icon URL, so the frame still has to be
        // downloaded.
        if (image.contains("https")) {
            // With no connection only a toast appears and nothing is queued.
            boolean isOnline = network.NetworkUtils.isConnected(getApplicationContext());
            if (isOnline) {
                try {
                    downloadFrame(downloadUrl, position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            model.FrameItem frameItem = frameItems.get(position);
            // Status "New" is cleared on the first tap, and that one row is refreshed.
            if (frameItem.getStatus().equals("New")) {
                frameItem.setStatus("");
                frameAdapter.setItemAt(position, frameItem);
            }

            // Same split between resource id and file path as in onComplete, with the same
            // frame-number rules; frameLayoutParams is applied again before the margins.
            if (frameItem.getImagePath().matches("\\d+")) {

                String result = getResources().getResourceEntryName(Integer.parseInt(frameItem.getImagePath()));
                String[] nameParts = result.split("_");
                int fileNumber = Integer.parseInt(nameParts[2]);
                frameContainer.setLayoutParams(frameLayoutParams);
                applyPhotoLayout(fileNumber, frameSize);
                frameImageView.setImageBitmap(utils.BitmapLoader.decodeResource(getResources(), Integer.parseInt(frameItem.getImagePath())));

            } else {
                String result = new File(frameItem.getImagePath()).getName();
                String[] nameParts = result.split("\\.");
                frameContainer.setLayoutParams(frameLayoutParams);
                int fileNumber = Integer.parseInt(nameParts[0]);
                applyPhotoLayout(fileNumber, frameSize);
                frameImageView.setImageBitmap(utils.BitmapLoader.decodeFile(frameItem.getImagePath()));
            }
        }
    }

    /**
     * position indexes FONT_LIST. The font goes onto both the edit field and the preview, and the
     * size limit follows the new font.
     */
    @Override
    public void onFontSelected(int position) {

        selectedFont = position;
        applyFontSizeForStyle();

        // Each view gets its own Typeface created from the asset file.
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/" + FONT_LIST[position]);
        textEditText.setTypeface(typeface);
        autofitText.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/" + FONT_LIST[position]));

        // getTextSize reports pixels, so setting it back with COMPLEX_UNIT_PX keeps the same size
        // while applying it again to the preview.
        autofitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, autofitText.getTextSize());


    }
}
