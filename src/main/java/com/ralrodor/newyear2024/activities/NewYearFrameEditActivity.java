/*
 * Places a picked photo inside a chosen frame, lets the user lay bitmap stickers and styled text
 * over it, then saves the composed view to the gallery and opens a share screen. onCreate binds
 * the views and posts setupEditorViews to midLayout, which runs prepareEditor on an IO thread.
 * prepareEditor builds the frame list from bundled drawables plus downloaded or downloadable
 * frames, sizes the square and vertical layouts and decodes the photo; the main thread then
 * applies the first frame. Toolbar buttons store an action code and start one shared bounce
 * animation, whose end listener performs that action. The text dialog's controls and the adapter
 * callbacks share the text style fields, which reach the final sticker.
 */
package com.ralrodor.newyear2024.activities;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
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
import com.ralrodor.newyear2024.EditOptionAdapter;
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
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.adapters.DecorationAdapter;
import app.adapters.FilterEditMenuAdapter;
import base.BaseActivity;
import utils.BitmapLoader;
import utils.ImageSaver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import editing.EditableView;
import listener.FrameClickListener;
import media.MediaItem;
import model.FrameItem;
import network.NetworkUtils;
import sticker.BitmapSticker;
import sticker.TextSticker;
import tasks.BackgroundExecutor;

import me.grantland.widget.AutofitTextView;

/**
 * The activity registers itself with its adapters as the listener for sticker, frame, font, color,
 * text-background and shadow-color picks, and it is the FrameClickListener for the frames strip.
 * Most of its state is fields shared by those callbacks, the toolbar dispatcher and the text
 * dialog.
 */
public class NewYearFrameEditActivity extends BaseActivity implements DecorationAdapter.OnStickerSelectedListener, DecorationAdapter.OnFrameSelectedListener, EditOptionAdapter.OnFontSelectListener, EditOptionAdapter.OnColorSelectListener, EditOptionAdapter.OnTextClickListener, EditOptionAdapter.OnBackgroundSelectListener, FrameClickListener {
    /**
     * Index in frameItems of the frame applied when setup completes. After prepareEditor it is
     * always 0. A matching item found further down is moved to the head, a match at the head
     * leaves it at 0, and with no match the default 0 picks the first item of the shuffled list.
     */
    private int selectedIndex;

    /**
     * Value of the "icon_resource" extra. prepareEditor compares it with each FrameItem image
     * path, which is either a drawable id written as a decimal string, an absolute file path or an
     * icon URL. A null extra matches nothing.
     */
    private String iconResource;

    /**
     * Font asset names, loaded as "fonts/" plus the name. The font grid's position indexes this
     * array in onFontSelected, and the same index becomes fontIndex for updateTextMaxSize. Entry 0
     * is the typeface each new text dialog starts with. It has 28 entries, indices 0 to 27, and
     * updateTextMaxSize has a case for each of them.
     */
    private final String[]  fontFiles ={
            "arial_font_dfalt.ttf",
            "times_font.ttf",
            "AlexBrush-Regular.ttf",
            "disco_type_2.ttf",
            "discol__type_3.ttf",
            "good_times_rg_4.ttf",
            "kenyan_coffee_bad_it_5.ttf",
            "kenyan_coffee_bad_6.ttf",
            "kenyan_coffee_rag_it_7.ttf",
            "kenyan_coffee_rag_8.ttf",
            "negative_space_9.ttf",
            "actionj.ttf",
            "barbatrick.ttf",
            "BRICK.TTF",
            "BroadcastTitling.ttf",
            "Casper.ttf",
            "chant.ttf",
            "CHLORINR.TTF",
            "ChopinScript.ttf",
            "DancingScript-Bold.otf",
            "earwig factory rg.ttf",
            "Eutemia.ttf",
            "glazkrak.ttf",
            "giant tigers.ttf",
            "HOMOARAK.TTF",
            "GreatVibes-Regular.ttf",
            "James Almacen.ttf",
            "LittleLordFontleroyNF.ttf"

    };

    /**
     * 140 color resources shared by two grids: the text-color grid (onColorSelected) and the
     * shadow-color grid (onBackgroundSelected). Both callbacks use the adapter position directly
     * as an index here, so both grids must show this array in this order.
     */
    private final int[]  colorResIds= {
            R.color.color1,
            R.color.color2,
            R.color.color3,
            R.color.color4,
            R.color.color5,
            R.color.color6,
            R.color.color7,
            R.color.color8,
            R.color.color9,
            R.color.color10,
            R.color.color11,
            R.color.color12,
            R.color.color13,
            R.color.color14,
            R.color.color15,
            R.color.color16,
            R.color.color17,
            R.color.color18,
            R.color.color19,
            R.color.color20,
            R.color.color21,
            R.color.color22,
            R.color.color23,
            R.color.color24,
            R.color.color25,
            R.color.color26,
            R.color.color27,
            R.color.color28,
            R.color.color29,
            R.color.color30,
            R.color.color31,
            R.color.color32,
            R.color.color33,
            R.color.color34,
            R.color.color35,
            R.color.color36,
            R.color.color37,
            R.color.color38,
            R.color.color39,
            R.color.color40,
            R.color.color41,
            R.color.color42,
            R.color.color43,
            R.color.color44,
            R.color.color45,
            R.color.color46,
            R.color.color47,
            R.color.color48,
            R.color.color49,
            R.color.color50,
            R.color.color51,
            R.color.color52,
            R.color.color53,
            R.color.color54,
            R.color.color55,
            R.color.color56,
            R.color.color57,
            R.color.color58,
            R.color.color59,
            R.color.color60,
            R.color.color61,
            R.color.color62,
            R.color.color63,
            R.color.color64,
            R.color.color65,
            R.color.color66,
            R.color.color67,
            R.color.color68,
            R.color.color69,
            R.color.color70,
            R.color.color71,
            R.color.color72,
            R.color.color73,
            R.color.color74,
            R.color.color75,
            R.color.color76,
            R.color.color77,
            R.color.color78,
            R.color.color79,
            R.color.color80,
            R.color.color81,
            R.color.color82,
            R.color.color83,
            R.color.color84,
            R.color.color85,
            R.color.color86,
            R.color.color87,
            R.color.color88,
            R.color.color89,
            R.color.color90,
            R.color.color91,
            R.color.color92,
            R.color.color93,
            R.color.color94,
            R.color.color95,
            R.color.color96,
            R.color.color97,
            R.color.color98,
            R.color.color99,
            R.color.color100,
            R.color.color101,
            R.color.color102,
            R.color.color103,
            R.color.color104,
            R.color.color105,
            R.color.color106,
            R.color.color107,
            R.color.color108,
            R.color.color109,
            R.color.color110,
            R.color.color111,
            R.color.color112,
            R.color.color113,
            R.color.color114,
            R.color.color115,
            R.color.color116,
            R.color.color117,
            R.color.color118,
            R.color.color119,
            R.color.color120,
            R.color.color121,
            R.color.color122,
            R.color.color123,
            R.color.color124,
            R.color.color125,
            R.color.color126,
            R.color.color127,
            R.color.color128,
            R.color.color129,
            R.color.color130,
            R.color.color131,
            R.color.color132,
            R.color.color133,
            R.color.color134,
            R.color.color135,
            R.color.color136,
            R.color.color137,
            R.color.color138,
            R.color.color139,
            R.color.color140

    };
    /**
     * Text background drawables, 30 entries at positions 0 to 29. onTextClick takes its position
     * as an index into this array and has a switch case for each position. Position 0 is the "no
     * background" choice, which restores plain text editing. Each other position has hand-tuned
     * margins for its text box.
     */
    private int[] textBgResIds = {
            R.drawable.no_text_bg,
            R.drawable.text_bg1,
            R.drawable.text_bg2,
            R.drawable.text_bg3,
            R.drawable.text_bg4,
            R.drawable.text_bg5,
            R.drawable.text_bg6,
            R.drawable.text_bg7,
            R.drawable.text_bg8,
            R.drawable.text_bg9,
            R.drawable.text_bg10,
            R.drawable.text_bg11,
            R.drawable.text_bg12,
            R.drawable.text_bg13,
            R.drawable.text_bg14,
            R.drawable.text_bg15,
            R.drawable.text_bg16,
            R.drawable.text_bg17,
             R.drawable.text_bg18,
            R.drawable.text_bg19,
            R.drawable.text_bg20,
            R.drawable.text_bg21,
            R.drawable.text_bg22,
            R.drawable.text_bg23,
            R.drawable.text_bg24,
            R.drawable.text_bg25,
            R.drawable.text_bg26,
            R.drawable.text_bg27,
            R.drawable.text_bg28,
            R.drawable.text_bg30
                };

    /**
     * Boxed copy of textBgResIds for the EditOptionAdapter list constructor. showTextDialog clears
     * it before refilling, so repeated opens keep exactly 30 items instead of appending another
     * copy each time.
     */
    private final ArrayList<Integer> textBgIds = new ArrayList<>();

    /**
     * Holds every Rx subscription this screen makes: the initial load, each gallery re-decode and
     * each save. onDestroy disposes it. saveAndShare recreates it if it is null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by downloadFrame to the frames folder. prepareEditor declares a local of the same name,
     * so it does not touch this field.
     */
    File framesDir;

    /**
     * Frames shown in the bottom strip, in display order. onFrameClick uses the strip's reported
     * position directly as an index here, so this list and the adapter's items must keep the same
     * order.
     */
    final List<FrameItem> frameItems = new ArrayList<>();

    ImageView frameImageView;
    /**
     * One entry per frame number n, at index n-1. Each entry is four integers used as left, top,
     * right and bottom margins of the photo area. They are on a scale where the frame's width is
     * 720 for square frames and 614 for vertical ones, and setFramePadding scales them to screen
     * pixels. There are 50 entries, so frame numbers run from 1 to 50.
     */
    private final String[] framePositions = {"155,95,152,198",
            "131,115,136,196",
            "128,180,123,220",
            "200,72,200,317",
            "77,86,98,250",
            "140,140,140,300",
            "160,80,160,238",
            "176,61,182,300",
            "160,76,195,280",
            "170,85,185,260",
            "165,65,174,281",
            "198,110,190,290",
            "194,74,183,300",
            "169,72,164,284",
            "360,162,70,276",
            "224,77,225,246",
            "200,72,200,242",
            "356,261,38,125",
            "147,307,163,0",
            "0,0,0,91",
            "81,171,171,356",
            "95,158,84,422",
            "0,0,0,356",
            "58,114,33,382",
            "60,100,60,416",
            "56,115,56,459",
            "61,233,56,277",
            "85,367,73,341",
            "0,64,0,521",
            "30,60,41,350",
            "48,246,51,246",
            "102,214,119,282",
            "98,215,99,380",
            "88,92,90,248",
            "71,152,76,435",
            "112,132,115,499",
            "105,266,105,351",
            "45,41,47,462",
            "201,246,27,277",
            "93,177,90,368",
            "44,102,44,373",
            "90,254,115,362",
            "113,149,125,320",
            "0,0,0,306",
            "119,164,116,484",
            "53,362,51,155",
            "139,431,141,78",
            "95,212,122,269",
            "54,109,67,394",
            "36,121,36,350"
    };
    /**
     * Holds the photo; setFramePadding replaces its layout params so its margins fit the photo
     * into the current frame's opening.
     */
    private FrameLayout photoLayout;
    /**
     * Centered square params, squareSize by squareSize, built in prepareEditor and applied to
     * midLayout whenever a SQUARE frame is shown.
     */
    RelativeLayout.LayoutParams squareLayoutParams;
    /**
     * A single animation instance shared by all five toolbar buttons. Its one listener, set in
     * setupEditorViews, runs the action stored in pendingAction when the bounce ends.
     * clearButtonAnimations runs first on every tap so the animation is detached from any other
     * button before it restarts.
     */
    private Animation bounceAnimation;

    /**
     * Path of the hidden ".frames" folder under the app's creations folder. Downloaded frames are
     * stored here, and prepareEditor matches their file names against the last segment of each
     * frame URL.
     */
    private String framesFolderPath;
    private AllImageView photoView;
    /**
     * Photo decoded by the initial load. onNext stores it and onComplete puts it into photoView.
     * Later photo picks go straight to photoView without updating this field.
     */
    private Bitmap photoBitmap;

    /**
     * Millis taken when Done is tapped. saveScreenshotToGallery passes it to ImageSaver, and
     * onNext builds the MediaItem name from the same value, so both use one number.
     */
    private long timestamp;

    RelativeLayout midLayout;
    private RelativeLayout framesChangeLayout;
    private ImageButton stickersButton;
    /**
     * Weak references to this activity, dereferenced once in setupEditorViews to build the frames
     * adapter while the activity is alive.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FrameClickListener> listenerRef;

    /**
     * Code of the last toolbar button tapped. The bounce end listener switches on it, with one
     * code per button; each button's listener writes its code just before starting the animation.
     */
    private int pendingAction;

    /**
     * Non-cancelable "Loading..." dialog. Load observers show it in onStart and dismiss it when
     * they finish.
     */
    private ProgressDialog progressDialog;
    private StickerView1 stickerView;
    private ImageButton doneButton;
    private ImageButton framesButton;
    private ImageButton textButton;
    RelativeLayout.LayoutParams verticalLayoutParams;
    /**
     * Slide-in and slide-out animations for framesChangeLayout, the panel holding the frames
     * strip.
     */
    private Animation slideInAnimation, slideOutAnimation;
    private RelativeLayout bottomBar;
    /**
     * Created once in setupEditorViews; showStickerDialog sets fresh content on it each time it
     * opens.
     */
    private Dialog stickerDialog;
    private Animation stickerBounceAnimation;
    private ImageButton imageButton;

    /**
     * Pixel sizes from prepareEditor: squareSize is the side of the square layout and verticalSize
     * the width of the vertical layout. Each is passed as the size argument to setFramePadding for
     * its frame type.
     */
    int squareSize;
    int verticalSize;
    /**
     * Snapshot of midLayout taken when Done is tapped. saveScreenshotToGallery reads it on the IO
     * thread, so it must be assigned before saveAndShare subscribes.
     */
    private Bitmap screenshotBitmap;
    FilterEditMenuAdapter frameAdapter;
    private RecyclerView framesRecycler;
    /**
     * Replaced by a new Dialog on every showTextDialog call.
     */
    private Dialog textDialog;

    /**
     * Content URI of the photo: first the "image_uri" extra, then the gallery result in
     * onActivityResult. decodeSelectedPhoto reads it on the IO thread.
     */
    private Uri imageUri;
    /**
     * These text dialog views are looked up again each time showTextDialog builds a dialog, so
     * they always refer to the latest dialog's views.
     */
    private RelativeLayout keyboardLayout;
    private EditText textInput;
    private RelativeLayout fontLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout bgColorLayout;
    private RelativeLayout fontCardView;
    private RelativeLayout textBgCardView;
    private RelativeLayout colorCardView;
    private InputMethodManager inputMethodManager;
    private AutofitTextView autofitText;
    private RelativeLayout textBgLayout, autoFitLayout;
    private ImageView textBgImage;
    private RelativeLayout addTextBgLayout;
    private LinearLayout shadowColorView;
    private RelativeLayout editLayout;
    /**
     * Position of the last chosen font in fontFiles. updateTextMaxSize keys on it, so
     * onFontSelected sets it before calling that method.
     */
    private int fontIndex;
    /**
     * Current text shadow, shared by the three seek bars and onBackgroundSelected. Each updates
     * one part, then pushes all four values to both textInput and autofitText. applyTextFromInput
     * reads them back from textInput. The radius starts at 1 and the seek bar never sets it to 0.
     */
    private int textShadowRadius =1;
    private int textShadowDx =1;
    private int textShadowDy =1;
    private int textShadowColor =Color.BLACK;
    /**
     * Strip positions and files of the frames downloaded in this editor, for the frames grid.
     */
    final ArrayList<Integer> downloadedItemPositionsArrayList = new ArrayList<>();
    final ArrayList<String> downloadedItemPathsArrayList = new ArrayList<>();

    /**
     * Set to true when a text background other than position 0 is picked. The dialog's done
     * handler uses it to choose between snapshotting editLayout as a bitmap sticker and building a
     * TextSticker. Position 0 clears it, and so does done with non-empty text.
     */
    private boolean hasTextOverlay =false;

    /**
     * When non-null, disableEditMode clears its edit state before captures and on taps on
     * midLayout.
     */
    private EditableView editableView;

    /**
     * Runs inside map on the IO thread; seed is the placeholder item, only passed on to
     * decodeSelectedPhoto. It fills frameItems, picks the initial frame, builds both layout params
     * from midLayout's measured size and returns the decoded photo. Any exception returns null.
     * RxJava 3 rejects a null from map with a NullPointerException, so the observer's onError
     * closes the screen. It reads view sizes, so it must run after midLayout has been laid out,
     * which the post in onCreate ensures.
     */
    private Bitmap prepareEditor(String seed) {
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // With no extras, iconResource and imageUri stay null. No frame then matches, and
            // decoding a null URI is left to BitmapLoader.
            if (bundle != null) {
                iconResource = bundle.getString("icon_resource");
                imageUri = bundle.getParcelable("image_uri");
            }

            framesFolderPath = StorageUtils.getBasePath(this.getApplicationContext())+"/"+ this.getString(R.string.app_creations_folder_name) + "/.frames";
            File framesDir = new File(framesFolderPath);
            // The folder is created when missing. If it still cannot be listed, listFiles returns
            // null and the null check below sends every remote frame to the "Download" branch.
            if (framesDir.exists()) {
            } else {
                framesDir.mkdirs();
            }

            // Six bundled frames. Each imagePath holds the drawable id as a decimal string, which
            // the later matches("\\d+") test tells apart from file paths and URLs.
            Integer[] frames = {R.drawable.happy_new_year_s_1,R.drawable.happy_new_year_v_21,R.drawable.happy_new_year_v_22,R.drawable.happy_new_year_s_2,R.drawable.happy_new_year_s_3,R.drawable.happy_new_year_v_23};

            for (int i = 0; i < frames.length; i++) {
                FrameItem frame = new FrameItem();
                frame.setImagePath(String.valueOf(frames[i]));
                frame.setStatus("");
                // Indices 0, 3 and 4 are the three "_s_" drawables and are SQUARE; the "_v_" ones
                // are VERTICAL.
                if (i ==0|| i==3|| i==4) {
                    frame.setFrameType("SQUARE");
                }else{
                    frame.setFrameType("VERTICAL");
                }
                frameItems.add(frame);
            }


            // For each remote frame, a file whose name equals the URL's last path segment counts
            // as downloaded. It becomes a local item typed SQUARE when its numeric name is at most
            // 20. Otherwise a "Download" item is added with the icon URL as its path, typed SQUARE
            // when its index is at most 16. frameUrls and frameIconUrls are read at the same
            // index, so they must be the same length.
            File[] bgFiles = framesDir.listFiles();
            if (bgFiles != null && bgFiles.length > 0) {
                for (int i = 0; i < GreetingAssets.frameUrls.length; i++) {
                    boolean added = false;
                    String url = GreetingAssets.frameUrls[i];
                    // For example, a URL ending in "/21.png" gives "21.png". Only an exact name
                    // match with a listed file counts.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);

                    for (File backAssetFile : bgFiles) {
                        String name = backAssetFile.getName();
                        if (fileName.equals(name)) {
                            // The text before the first dot must parse as an integer. A
                            // non-numeric name throws NumberFormatException, prepareEditor returns
                            // null and setup fails.
                            String[] parts = name.split("\\.");
                            String fileNumber = parts[0];
                            FrameItem frame = new FrameItem();
                            frame.setImagePath(backAssetFile.getAbsolutePath());
                            frame.setStatus("");
                            if (Integer.parseInt(fileNumber) <= 20) {
                                frame.setFrameType("SQUARE");
                            } else {
                                frame.setFrameType("VERTICAL");
                            }
                            frameItems.add(frame);

                            added = true;
                            // Stops at the first matching file, so each URL adds exactly one item.
                            break;
                        }
                    }

                    if (!added) {
                        FrameItem frame = new FrameItem();
                        frame.setImagePath(GreetingAssets.frameIconUrls[i]);
                        frame.setDownloadUrl(GreetingAssets.frameUrls[i]);
                        frame.setStatus("Download");
                        if (i <= 16) {
                            frame.setFrameType("SQUARE");
                        } else {
                            frame.setFrameType("VERTICAL");
                        }
                        frameItems.add(frame);
                    }
                }
            } else {
                // Empty or unlistable folder: every remote frame is offered for download, typed by
                // index as above.
                for (int i = 0; i < GreetingAssets.frameIconUrls.length; i++) {
                    FrameItem frame = new FrameItem();
                    frame.setImagePath(GreetingAssets.frameIconUrls[i]);
                    frame.setDownloadUrl(GreetingAssets.frameUrls[i]);
                    frame.setStatus("Download");
                    if (i <= 16) {
                        frame.setFrameType("SQUARE");
                    } else {
                        frame.setFrameType("VERTICAL");
                    }
                    frameItems.add(frame);
                }
            }
            // The strip order is random on every launch; only the frame matching iconResource is
            // then moved to the front.
            Collections.shuffle(frameItems);

            //for selecting and scroll initial position
            for (int i = 0; i < frameItems.size(); i++) {
                if (frameItems.get(i).getImagePath().equals(iconResource)) {
                    selectedIndex = i;
                    break;
                }
            }
            // Moves the matched frame to the head so the strip starts with the frame that is
            // applied, then points selectedIndex at it.
            if (selectedIndex > 0) {
                FrameItem firstItem = frameItems.get(selectedIndex);
                frameItems.remove(selectedIndex);
                frameItems.add(0, firstItem);
                selectedIndex = 0;
            }

            //to set photo position
            int midLayoutWidth = midLayout.getMeasuredWidth();
            int midLayoutHeight = midLayout.getMeasuredHeight();
            midLayoutHeight = midLayoutHeight-bottomBar.getHeight();

            // Square side is the smaller dimension. For example, width 1080 and height 1700 with a
            // 200 px bar give height 1500, so squareSize is 1080.
            int size = Math.min(midLayoutWidth, midLayoutHeight);
            squareSize = size;
            squareLayoutParams = new RelativeLayout.LayoutParams(squareSize, squareSize);
            squareLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


            // Calculate size for 614x1024 dimension
            int verticalWidth, verticalHeight;
            // Fits a 614 by 1024 portrait box. With width 1080, the full-width height
            // 1080*1024/614 is 1801, which is over 1500, so the height limits it. The height
            // becomes 1500 and the width 1500*614/1024 is 899 in integer math, so verticalSize is
            // 899.
            if (midLayoutWidth * 1024 / 614 <= midLayoutHeight) {
                // Limited by width
                verticalWidth = midLayoutWidth;
                verticalHeight = verticalWidth * 1024 / 614;
            } else {
                // Limited by height
                verticalHeight = midLayoutHeight;
                verticalWidth = verticalHeight * 614 / 1024;
            }
            verticalSize = verticalWidth;
            verticalLayoutParams = new RelativeLayout.LayoutParams(verticalWidth, verticalHeight);
            verticalLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            return decodeSelectedPhoto(seed);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves screenshotBitmap to the gallery on the IO scheduler, then opens the share screen.
     * screenshotBitmap and timestamp must be set first; the done action sets them just before
     * calling this. A null Uri shows the file_not_created message; a null from the mapper reaches
     * onError, which shows the same message.
     */
    private void saveAndShare() {
        try {
            // Re-creates the container if it is null so this subscription still has one to join.
            if (disposables == null) disposables = new CompositeDisposable();

            // Observable.just emits one placeholder item. map writes the file on an IO thread and
            // returns its Uri, and onNext runs on the main thread. A null Uri from the mapper
            // becomes a NullPointerException in onError.
            disposables.add(
                    createSaveSource()
                            .map(v -> saveScreenshotToGallery(v))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Uri>() {
                                @Override
                                public void onComplete() {}

                                @Override
                                public void onNext(Uri uri) {
                                    if (uri != null) {
                                        try {
                                            final MediaItem mediaItem = new MediaItem();
                                            mediaItem.setUri(uri.toString());
                                            // Uses the same timestamp passed to ImageSaver, with
                                            // ".jpg" appended.
                                            mediaItem.setName(timestamp + "" + ".jpg");
                                            // ContentUris.parseId reads the URI's last path
                                            // segment as a long; a non-numeric segment throws,
                                            // which the catch below only logs, and then nothing
                                            // opens.
                                            mediaItem.setId(ContentUris.parseId(uri));
                                            // The share screen opens from the callback given to
                                            // showInterstitial, not directly.
                                            HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> onMediaReady(mediaItem), 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(
                                                getApplicationContext(),
                                                getString(R.string.file_not_created),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    onNext(null);
                                }

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                }

                                private void onMediaReady(MediaItem mediaItem) {
                                    shareMedia(mediaItem);
                                }
                            })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads everything through prepareEditor on the IO scheduler. Then, on the main thread, it
     * applies the selected frame and photo, fills the frames strip and wires the toolbar. onStart
     * shows the progress dialog, and onComplete dismisses it at the end of its try block; a
     * failure there or in the load closes the screen.
     */
    private void setupEditorViews() {
        disposables.add(
                createBitmapSource()
                        .map(this::prepareEditor)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Bitmap>() {
                            @Override
                            public void onComplete() {
                                try {
                                    // selectedIndex is 0 here, so the head of frameItems is
                                    // applied.
                                    FrameItem mainData = frameItems.get(selectedIndex);

                                    // Sets the midLayout shape first; setFramePadding then scales
                                    // margins by the matching size and base (720 for square, 614
                                    // for vertical).
                                    if (mainData.getFrameType().equals("SQUARE")) {
                                        midLayout.setLayoutParams(squareLayoutParams);
                                    } else {
                                        midLayout.setLayoutParams(verticalLayoutParams);
                                    }

                                    if (mainData.getImagePath().matches("\\d+")) {
                                        // A bundled frame's number is the fifth underscore part of
                                        // its resource entry name. "happy_new_year_v_21" splits
                                        // into happy, new, year, v, 21, giving 21, so
                                        // setFramePadding(21, verticalSize, 614) uses
                                        // framePositions[20]. A name with fewer than five parts
                                        // throws, and the catch below ends setup.
                                        String resourceIdString = getResources().getResourceEntryName(Integer.parseInt(mainData.getImagePath()));
                                        String[] parts = resourceIdString.split("_");
                                        String numberString = parts[4];
                                        int number = Integer.parseInt(numberString);

                                        frameImageView.setImageBitmap(BitmapLoader.decodeResource(getResources(), Integer.parseInt(mainData.getImagePath())));
                                        if (mainData.getFrameType().equals("SQUARE")) {
                                            setFramePadding(number, squareSize, 720);
                                        }else {
                                            setFramePadding(number, verticalSize, 614);
                                        }

                                    }else {

                                        // A downloaded frame's number is its file name before the
                                        // first dot, for example 21 from "21.png", and it indexes
                                        // framePositions the same way.
                                        File file = new File(mainData.getImagePath());
                                        String fileName = file.getName();
                                        String[] parts = fileName.split("\\.");
                                        String fileNumber = parts[0];

                                        frameImageView.setImageBitmap(BitmapLoader.decodeFile(mainData.getImagePath()));
                                        if (mainData.getFrameType().equals("SQUARE")) {
                                            setFramePadding(Integer.parseInt(fileNumber), squareSize, 720);
                                        }else {
                                            setFramePadding(Integer.parseInt(fileNumber), verticalSize, 614);
                                        }

                                    }

                                    // photoBitmap was stored by onNext, which Observable.just
                                    // delivers before onComplete.
                                    photoView.setImageBitmap(photoBitmap);

                                    //for setting recycler view(bottom bar)
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
                                    framesRecycler.setLayoutManager(layoutManager);
                                    // The adapter reports taps to onFrameClick through the
                                    // listener reference; positions index frameItems.
                                    frameAdapter = new FilterEditMenuAdapter(contextRef.get(), listenerRef.get());
                                    frameAdapter.setItems(frameItems);
                                    // Turning off change animations makes item updates such as
                                    // setItemAt redraw in place instead of cross-fading.
                                    if (framesRecycler.getItemAnimator() != null) {
                                        ((SimpleItemAnimator) framesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                                    }
                                    framesRecycler.setHasFixedSize(true);
                                    framesRecycler.setAdapter(frameAdapter);

                                    //button clicks to perform something

                                    imageButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearButtonAnimations();
                                            pendingAction = 2870;
                                            imageButton.startAnimation(bounceAnimation);
                                        }
                                    });

                                    framesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearButtonAnimations();
                                            pendingAction = 2872;
                                            framesButton.startAnimation(bounceAnimation);
                                        }
                                    });

                                    textButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearButtonAnimations();
                                            pendingAction = 2874;
                                            textButton.startAnimation(bounceAnimation);
                                        }
                                    });

                                    stickersButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearButtonAnimations();
                                            pendingAction = 2876;
                                            stickersButton.startAnimation(bounceAnimation);
                                        }
                                    });

                                    doneButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            clearButtonAnimations();
                                            pendingAction = 2878;
                                            doneButton.startAnimation(bounceAnimation);
                                        }
                                    });

                                    // One listener on the shared animation serves every button.
                                    // Sticker selection is cleared before any action, so selection
                                    // handles are not left visible in dialogs or drawn into the
                                    // Done capture.
                                    bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {}

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {}

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            if (stickerView != null) {
                                                stickerView.clearSelection();
                                                stickerView.invalidate();
                                            }
                                            switch (pendingAction) {
                                                // change frame
                                                case 2872:
                                                    // Frames button toggles the strip panel, sliding it
                                                    // in or out.
                                                    if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                                                        framesChangeLayout.setAnimation(slideOutAnimation);
                                                        framesChangeLayout.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        framesChangeLayout.setAnimation(slideInAnimation);
                                                        framesChangeLayout.setVisibility(View.VISIBLE);
                                                    }
                                                    break;
                                                // add sticker
                                                case 2876:
                                                    // The sticker, photo and text actions all hide an
                                                    // open frames strip first, then open their own
                                                    // screen.
                                                    if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                                                        framesChangeLayout.setAnimation(slideOutAnimation);
                                                        framesChangeLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                    showStickerDialog();
                                                    break;
                                                // open image picker
                                                case 2870:
                                                    if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                                                        framesChangeLayout.setAnimation(slideOutAnimation);
                                                        framesChangeLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                    openGalleryLater();
                                                    break;
                                                // add text
                                                case 2874:

                                                    if (framesChangeLayout.getVisibility() == View.VISIBLE) {
                                                        framesChangeLayout.setAnimation(slideOutAnimation);
                                                        framesChangeLayout.setVisibility(View.INVISIBLE);
                                                    }
                                                    showTextDialog();
                                                    break;
                                                // save and share
                                                case 2878:
                                                    if (stickerView != null) {
                                                        stickerView.clearSelection();
                                                        stickerView.invalidate();
                                                    }
                                                    // Order matters: saveAndShare reads screenshotBitmap
                                                    // and timestamp, so both are set before it
                                                    // subscribes. captureView also leaves edit mode
                                                    // before drawing.
                                                    screenshotBitmap = captureView(midLayout);
                                                    timestamp = System.currentTimeMillis();
                                                    saveAndShare();
                                                    break;
                                            }
                                        }
                                    });

                                    // Built once here and reused; showStickerDialog sets its
                                    // content each time it opens.
                                    stickerDialog = new Dialog(NewYearFrameEditActivity.this);  //initializing
                                    stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                    // Tapping the photo area outside any sticker leaves edit mode.
                                    midLayout.setOnClickListener(v -> {
                                        disableEditMode();
                                    });

                                    progressDialog.dismiss();
                                } catch (Exception | OutOfMemoryError e) {
                                    e.printStackTrace();
                                    onError(e);
                                }
                            }

                            @Override
                            public void onNext(Bitmap result) {
                                // Observable.just emits one item, so this runs once, before
                                // onComplete; the value may be any bitmap decodeSelectedPhoto
                                // produced.
                                photoBitmap = result;
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The editor could not be set up: the screen closes.
                                progressDialog.dismiss();
                                finish();
                            }

                            @Override
                            protected void onStart() {
                                // Runs on the subscribing main thread when subscription starts,
                                // before the IO work begins, so the dialog covers the load.
                                super.onStart();
                                try {
                                    if (progressDialog != null && !progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
        );
    }

    /**
     * Emits one placeholder item and completes, so the map that follows runs exactly once. Its
     * value is not used downstream.
     */
    private static Observable<String> createBitmapSource() {
        return Observable.just("");
    }

    /**
     * Same single-item source, used for the save and for re-decoding a gallery pick.
     */
    private static Observable<String> createSaveSource() {
        return Observable.just("");
    }

    /**
     * Makes sure the frames folder exists before the download starts. adapterPosition is forwarded
     * with the URL to the download task. Exceptions are only logged.
     */
    private void downloadFrame(String url, int adapterPosition) {
        try {
            framesDir = new File(framesFolderPath);

            if (framesDir.exists()) {
            } else {
                framesDir.mkdirs();
            }
            startFrameDownload(url,adapterPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the bounce on all five toolbar buttons. Because one Animation object is shared, this
     * detaches it from a previously tapped button before the new tap starts it. The buttons must
     * already be bound, which onCreate does.
     */
    private void clearButtonAnimations() {
        ImageButton[] buttons = {
                imageButton, framesButton, textButton,
                stickersButton, doneButton
        };

        for (ImageButton btn : buttons) {
            btn.clearAnimation();
        }
    }

    /**
     * Shows an interstitial first; openGallery runs from its callback.
     */
    private void openGalleryLater() {
        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(this::openGallery, 1);

    }

    /**
     * Request code 5 is the one onActivityResult handles; multiSelection false asks the gallery
     * for a single image.
     */
    private void openGallery() {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("multiSelection", false);
        startActivityForResult(intent, 5);
    }

    /**
     * Decodes imageUri through BitmapLoader, retrying once at a smaller size on OutOfMemoryError,
     * then applies the EXIF-style rotation that BitmapLoader reports. It returns null if both
     * decodes fail. The seed is not used. It runs on an IO thread from both the initial load and a
     * gallery pick.
     */
    private Bitmap decodeSelectedPhoto(String seed) {
        Bitmap result = null;
        try {
            result = BitmapLoader.decodeUri(getApplicationContext(), imageUri);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                // The retry lowers the shared static BitmapLoader.maxSize to 400 for one decode.
                BitmapLoader.maxSize = 400;
                result = BitmapLoader.decodeUri(getApplicationContext(), imageUri);
            } catch (OutOfMemoryError | Exception er) {
                er.printStackTrace();
            }
            // maxSize is set to 512 after the retry, whether or not the retry succeeded.
            BitmapLoader.maxSize = 512;
        }

        if (result != null) {
            int angle = BitmapLoader.getRotation(getApplicationContext(), imageUri);
            // Only quarter turns are applied; any other angle, 0 included, leaves the bitmap as
            // decoded.
            if (angle == 270 || angle == 180 || angle == 90) {
                Matrix mat = new Matrix();
                mat.setRotate(angle);
                // If rotating runs out of memory, a second attempt makes the bitmap at half size.
                // If that also fails, the unrotated bitmap is returned.
                try {
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mat, true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    try {
                        // postScale runs after the rotation, so a 3000x4000 rotated result becomes
                        // 1500x2000.
                        mat.postScale(0.5f, 0.5f);
                        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mat, true);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Opens MyShareActivity with the saved item as the "media_object" parcelable and "is_gif" set
     * to false. A failure to start it is only logged.
     */
    private void shareMedia(MediaItem mediaItem) {
        try {
            Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("media_object", mediaItem);
            intent.putExtras(args);
            intent.putExtra("is_gif", false);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the IO thread inside saveAndShare's map. It reads screenshotBitmap and timestamp set
     * by the Done action and returns ImageSaver's Uri, which may be null.
     */
    private Uri saveScreenshotToGallery(String seed) {
        return ImageSaver.saveToGallery(getApplicationContext(), screenshotBitmap, timestamp, disposables);
    }

    /**
     * Sets photoLayout's margins from framePositions[number - 1], scaled by size/widthHeight.
     * Multiplying before dividing keeps integer precision. Entry 1 on a 1080 px square gives
     * 155*1080/720 = 232, 142, 228 and 297. A number outside 1 to 50 throws, and the catch leaves
     * the previous params in place.
     */
    final void setFramePadding(int number, int size, int widthHeight) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The split pattern also accepts spaces around the commas.
            String[] parts = framePositions[number - 1].split("\\s*,\\s*");
            List<String> partList = Arrays.asList(parts);
            Objects.requireNonNull(partList);
            params.setMargins(size * (Integer.parseInt(partList.get(0))) / widthHeight, size * (Integer.parseInt(partList.get(1)) ) / widthHeight, size * (Integer.parseInt(partList.get(2))) / widthHeight, size * (Integer.parseInt(partList.get(3))) / widthHeight);
            photoLayout.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the reused sticker dialog with fresh content sized full-screen on a transparent
     * background. Its back button bounces, and the animation's end listener dismisses the dialog.
     * The grid shows GreetingAssets.stickerDrawables in three columns, and a pick returns through
     * onStickerSelected.
     */
    private void showStickerDialog() {
        stickerDialog.setContentView(R.layout.stikcer_dialog_layout);
        if (stickerDialog.getWindow() != null) {
            stickerDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            stickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        RecyclerView stickerRecyclerView = stickerDialog.findViewById(R.id.sticker_recycle);
        ImageButton backButton = stickerDialog.findViewById(R.id.img_btn_sticker_back);
        // A new animation on each open gives this open's back button its own listener.
        stickerBounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.startAnimation(stickerBounceAnimation);
            }
        });
        stickerBounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stickerDialog.dismiss();
            }
        });

        stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        stickerRecyclerView.setAdapter(new DecorationAdapter(this, GreetingAssets.stickerDrawables, -1, StorageUtils.DecorationType.STICKERS));
        stickerDialog.show();
    }

    /**
     * Hands the download to BackgroundExecutor as an EditImageDownloadTask built from this
     * activity, the strip position and the URL.
     */
    private void startFrameDownload(String url, int adapterPosition) {
        BackgroundExecutor.execute(new EditImageDownloadTask(NewYearFrameEditActivity.this, adapterPosition,  url));
    }

    /**
     * Caps autofitText's maximum size for the current font: 20, 23, 25, 27 or 30. Every index from
     * 0 to 27 has a case, so any font chosen from fontFiles sets a cap. For example, fontIndex 5
     * gives 20 and fontIndex 2 gives 30.
     */
    private void updateTextMaxSize() {
        switch (fontIndex) {
            case 0:
            case 12:
            case 15:
            case 16:
                autofitText.setMaxTextSize(23.0f);
                break;
            case 1:
            case 4:
            case 8:
            case 9:
            case 14:
                autofitText.setMaxTextSize(27.0f);
                break;

            case 2:
            case 3:
            case 10:
            case 11:
            case 13:
            case 17:
            case 18:
            case 24:
            case 25:
            case 27:
                autofitText.setMaxTextSize(30.0f);
                break;

            case 5:
            case 21:
            case 22:
            case 26:
                autofitText.setMaxTextSize(20.0f);
                break;

            case 6:
            case 7:
            case 19:
            case 20:
            case 23:
                autofitText.setMaxTextSize(25.0f);
                break;

        }
    }

    /**
     * Only acts when editableView has been set; captureView and taps on midLayout call it.
     */
    private void disableEditMode() {
        if (editableView != null) {
            editableView.setInEdit(false);
        }
    }

    /**
     * Builds a TextSticker from the dialog's input and adds it to stickerView. It copies the text,
     * the shadow, the typeface and the text color from textInput, so the sticker matches the
     * preview the seek bars and pickers produced. It then dismisses the dialog and shows the
     * bottom bar again. Empty input only shows a toast.
     */
    public void applyTextFromInput() {
        try {
            // Tests for exactly empty text without trimming; the done handler calls this only
            // after its own trimmed non-empty check.
            if (textInput.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {

                TextSticker textSticker = new TextSticker(getApplicationContext());
                textSticker.setText(textInput.getText());

                // The shadow is read back from textInput, where the seek bars and shadow color
                // picker put it with setShadowLayer.
                int shadowColor = textInput.getShadowColor();
                float shadowDx = textInput.getShadowDx();
                float shadowDy = textInput.getShadowDy();
                float shadowRadius = textInput.getShadowRadius();

                textSticker.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                textSticker.setTypeface(textInput.getTypeface());
                textSticker.setTextColor(textInput.getCurrentTextColor());

                stickerView.setConstrained(true);
                // This alpha applies to the whole sticker view, not just the new sticker.
                stickerView.setAlpha(textInput.getAlpha());

                textSticker.resizeText();
                stickerView.addSticker(textSticker, "Normal Text");
                stickerView.setLocked(false);
                textDialog.dismiss();
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, after leaving edit mode so
     * edit decorations are not drawn. A null view, or a failure such as a zero width or height,
     * returns null; failures are logged under "ScreenShotActivity".
     */
    public Bitmap captureView(View view) {
        disableEditMode();

        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Only a hint to the runtime; the result does not depend on it.
        System.gc();
        return screenshot;
    }

   /**
    * Builds a new text dialog each time, anchored at the bottom with the keyboard forced visible.
    * It rebinds every dialog view field and wires the tab-like selectors for keyboard, font, text
    * color, text background and shadow color, where each shows its panel and closes another. It
    * also wires the three shadow seek bars, the done action and keyboard-height tracking. The
    * bottom bar is hidden while the dialog is open.
    */
   void showTextDialog() {
       textBgIds.clear();
       for (int r : textBgResIds) {
           textBgIds.add(r);
       }
        // The input method manager is used by the tab handlers to show or hide the keyboard for
        // textInput.
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
       textDialog = null;
        textDialog = new Dialog(NewYearFrameEditActivity.this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.text, null);
        textDialog.setContentView(root);
        textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        textDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The keyboard always shows when the dialog opens, and the window pans instead of
        // resizing.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        textDialog.setCancelable(true);
       textDialog.show();
        // The dismiss listener below puts the bar back, whichever way the dialog closes.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.INVISIBLE);
        }

        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        });
        final RelativeLayout root_edit_text = textDialog.findViewById(R.id.activity_my_tri_core_text);
        final RelativeLayout bottom_relative = textDialog.findViewById(R.id.bottom_relative);

        // These fields now point at this dialog's views; callbacks such as onTextClick and
        // onFontSelected use them.
        keyboardLayout = textDialog.findViewById(R.id.keyboard_layout);
        fontLayout = textDialog.findViewById(R.id.font_layout);
        colorLayout = textDialog.findViewById(R.id.color_layout);
        bgColorLayout = textDialog.findViewById(R.id.bg_color_layout);
        final RelativeLayout done_action = textDialog.findViewById(R.id.done);

         textBgLayout = textDialog.findViewById(R.id.text_bg_layout);

        final RecyclerView recyclerViewFont = textDialog.findViewById(R.id.font_recycler_view);
        fontCardView = textDialog.findViewById(R.id.font_card_view);
        final RecyclerView  recyclerViewTextBg = textDialog.findViewById(R.id.text_bg_recycler_view);
        textBgCardView = textDialog.findViewById(R.id.text_bg_card_view);
        final RecyclerView recyclerViewColor = textDialog.findViewById(R.id.colors_recycle_view);
        colorCardView = textDialog.findViewById(R.id.color_card_view);
        final RecyclerView recyclerShadowColor=textDialog.findViewById(R.id.shadow_color_recycle_view);
        autofitText = textDialog.findViewById(R.id.tv_autofit);
        autoFitLayout = textDialog.findViewById(R.id.tv_auto_fit_layout);
        addTextBgLayout = textDialog.findViewById(R.id.add_text_bg_layout);
        textBgImage=textDialog.findViewById(R.id.iv_text_bg);
        shadowColorView=textDialog.findViewById(R.id.shadow_color_view);
        editLayout =textDialog.findViewById(R.id.edit_layout);
        final DiscreteSeekBar discreteSeekBarIntencity= textDialog.findViewById(R.id.seek_bar_intencity);
        final DiscreteSeekBar discreteSeekBarXShadow= textDialog.findViewById(R.id.seek_bar_x_shadow);
        final DiscreteSeekBar discreteSeekBarYShadow= textDialog.findViewById(R.id.seek_bar_y_shadow);

        textInput = textDialog.findViewById(R.id.et_text);

        // Typed text starts white at 40 sp, since setTextSize(float) uses sp units.
        textInput.requestFocus();
        textInput.setTextColor(Color.WHITE);
        textInput.setTextSize(40);

        // Clears the underline flag so the preview text is drawn without underline.
        autofitText.setPaintFlags(autofitText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

        // Tapping the input highlights the keyboard tab and un-highlights the other four; it does
        // not close their panels.
        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // highlight keyboard tab
                keyboardLayout.setBackgroundColor(Color.BLACK);
                textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        //seekbars
        discreteSeekBarIntencity.setMax(25);
        discreteSeekBarIntencity.setProgress(0);
        discreteSeekBarIntencity.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // A value of 0 becomes radius 1, so the radius never drops to 0; for example 0
                // gives 1 and 12 gives 12. Both previews get all four shadow values.
                textShadowRadius =(value == 0) ? 1 : value;
                    textInput.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);
                    autofitText.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);

            }
        });

        // X offset slider, 0 to 20, starting in the middle at 10.
        discreteSeekBarXShadow.setMax(20);
        discreteSeekBarXShadow.setProgress(10);
        discreteSeekBarXShadow.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // The offset is the value minus 10, from -10 to 10, so the middle means no offset.
                // For example 3 gives dx -7 and 15 gives dx 5.
                int x  = value;
                if (x == 10) {
                    textShadowDx =0;
                } else if(x > 10 || x < 10){
                    textShadowDx =x-10;
                }

                textInput.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);
                autofitText.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);

            }
        });

        // Y offset slider, with the same mapping as X: the value minus 10.
        discreteSeekBarYShadow.setMax(20);
        discreteSeekBarYShadow.setProgress(10);
        discreteSeekBarYShadow.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                int y  = value;
                if (y == 10) {
                    textShadowDy =0;
                } else if(y > 10 || y < 10){
                    textShadowDy =y-10;
                }

               textInput.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);
               autofitText.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);

            }
        });

        // The done button has three outcomes based on trimmed text and hasTextOverlay. Blank text
        // shows a toast and keeps the dialog. Text over a chosen background is snapshotted. Plain
        // text goes to applyTextFromInput.
        done_action.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(16)
            public void onClick(View v) {


                // This condition is true for blank trimmed text with either value of
                // hasTextOverlay.
                if (textInput.getText().toString().trim().length() == 0 && !hasTextOverlay || textInput.getText().toString().trim().length() == 0 && hasTextOverlay) {
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                } else if(textInput.getText().toString().trim().length()!= 0 && hasTextOverlay){
                    // The snapshot is editLayout at its current size, so it holds the background
                    // image and the autofit text placed by onTextClick. It is added as a bitmap
                    // sticker.
                    Bitmap screenShot = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(screenShot);
                    editLayout.draw(canvas);


                    BitmapSticker sticker = new BitmapSticker(screenShot);
                    stickerView.addSticker(sticker, "Show Text");
                    textDialog.dismiss();
                if (bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                }else if(textInput.getText().toString().trim().length()!= 0 && !hasTextOverlay){
                    applyTextFromInput();
                }
                // After any non-blank done, the overlay flag resets, so the next dialog starts in
                // plain text mode unless a background is picked again.
                if (textInput.getText().toString().trim().length() != 0) {
                    hasTextOverlay =false;
                }

            }
        });


        // Four grids in 4, 5, 10 and 10 columns, each with this activity as listener. colorResIds
        // feeds both the text-color and shadow-color grids; the last argument names the kind of
        // list.
        recyclerViewFont.setLayoutManager(new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false));
        recyclerViewFont.setAdapter(new EditOptionAdapter( this, fontFiles,"FONTS"));
        recyclerViewTextBg.setLayoutManager(new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false));
        recyclerViewTextBg.setAdapter(new EditOptionAdapter( this, textBgIds ,"TEXTS"));
        recyclerViewColor.setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
        recyclerViewColor.setAdapter(new EditOptionAdapter(this, colorResIds,"COLOR LIST"));
        recyclerShadowColor.setLayoutManager(new GridLayoutManager(this, 10, RecyclerView.VERTICAL, false));
        recyclerShadowColor.setAdapter(new EditOptionAdapter(this, colorResIds,"BG LIST"));

        //on click listeners

        keyboardLayout.setBackgroundColor(Color.BLACK);
        // Keyboard tab: closes only the first visible panel, checked in the order font, text
        // background, color, shadow color. It then highlights itself and shows the keyboard for
        // textInput.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);
                    }else if(textBgCardView.getVisibility() == View.VISIBLE){
                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);
                    } else if (colorCardView.getVisibility() == View.VISIBLE) {
                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);
                    } else if(shadowColorView.getVisibility() == View.VISIBLE) {
                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);
                    }

                    keyboardLayout.setBackgroundColor(Color.BLACK);
                    textInput.requestFocus();
                    inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                }catch (
                        Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Text background tab: drops focus and moves the cursor to the end of the text, then hides
        // the keyboard. It closes the first visible font, color or shadow panel and shows the text
        // background grid.
        textBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    textInput.setSelection(textInput.getText().length());
                    inputMethodManager.hideSoftInputFromWindow(root_edit_text.getWindowToken(), 0);
                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);
                    } else if (colorCardView.getVisibility() == View.VISIBLE) {
                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);
                    } else if(shadowColorView.getVisibility() == View.VISIBLE) {
                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);
                    }
                    textBgLayout.setVisibility(View.VISIBLE);
                    textBgLayout.setBackgroundColor(Color.BLACK);
                    textBgCardView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Font tab: hides the keyboard, closes the first visible color, text background or shadow
        // panel, then shows the font grid.
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(root_edit_text.getWindowToken(), 0);
                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (colorCardView.getVisibility() == View.VISIBLE) {
                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);
                    }else if(textBgCardView.getVisibility() == View.VISIBLE){
                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);
                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {
                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);
                    }

                    fontLayout.setBackgroundColor(Color.BLACK);
                    fontCardView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Color tab: same pattern, showing the text color grid.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(root_edit_text.getWindowToken(), 0);
                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);
                    }else if(textBgCardView.getVisibility() == View.VISIBLE){
                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);
                    } else if (shadowColorView.getVisibility() == View.VISIBLE) {
                        bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                        shadowColorView.setVisibility(View.GONE);
                    }

                    colorLayout.setBackgroundColor(Color.BLACK);
                    colorCardView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Shadow color tab: same pattern, showing shadowColorView with its color grid.
        bgColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(root_edit_text.getWindowToken(), 0);
                    keyboardLayout.setBackgroundColor(Color.TRANSPARENT);
                    if (fontCardView.getVisibility() == View.VISIBLE) {
                        fontLayout.setBackgroundColor(Color.TRANSPARENT);
                        fontCardView.setVisibility(View.GONE);
                    }else if(textBgCardView.getVisibility() == View.VISIBLE){
                        textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                        textBgCardView.setVisibility(View.GONE);
                    }else if (colorCardView.getVisibility() == View.VISIBLE) {
                        colorLayout.setBackgroundColor(Color.TRANSPARENT);
                        colorCardView.setVisibility(View.GONE);
                    }

                    bgColorLayout.setBackgroundColor(Color.BLACK);
                    shadowColorView.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        });

        // Detects the keyboard from the gap between the screen height and the bottom of the
        // visible frame. Above 100 px, bottom_relative gets that height and becomes visible. For
        // example, a 2200 px screen with the frame ending at 1300 gives 900. It runs only while
        // bottom_relative is invisible, so it is sized once per dialog.
        root_edit_text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                Rect r = new Rect();
                root_edit_text.getWindowVisibleDisplayFrame(r);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > 100) {
                    if (bottom_relative.getVisibility() == View.INVISIBLE) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keypadHeight);
                        bottom_relative.setLayoutParams(params);
                        bottom_relative.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Each new dialog starts with font 0 on both the input and the preview; fontIndex keeps
        // its previous value.
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
        autofitText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
        // Touching the input closes the first visible font, color or shadow panel and highlights
        // the keyboard tab. With none of those open it does nothing. Returning false lets the
        // EditText still take the touch for focus and cursor.
        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fontCardView.getVisibility() == View.VISIBLE) {
                    fontLayout.setBackgroundColor(Color.TRANSPARENT);
                    fontCardView.setVisibility(View.GONE);
                } else if (colorCardView.getVisibility() == View.VISIBLE) {
                    colorLayout.setBackgroundColor(Color.TRANSPARENT);
                    colorCardView.setVisibility(View.GONE);
                }else if(shadowColorView.getVisibility() == View.VISIBLE){
                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                    shadowColorView.setVisibility(View.GONE);
                }else {
                    return false;
                }
                keyboardLayout.setBackgroundColor(Color.BLACK);
                return false;
            }
        });
        // Touching the preview only resets tab highlights, leaving panels visible, then focuses
        // textInput and shows the keyboard. With no panel open it does nothing. It returns false
        // so the touch continues to the view.
        autofitText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (fontCardView.getVisibility() == View.VISIBLE) {
                    fontLayout.setBackgroundColor(Color.TRANSPARENT);
                }else if (colorCardView.getVisibility() == View.VISIBLE) {
                    colorLayout.setBackgroundColor(Color.TRANSPARENT);
                } else if(textBgCardView.getVisibility() == View.VISIBLE){
                    textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                }else if(shadowColorView.getVisibility() == View.VISIBLE){
                    bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
                }else {
                    return false;
                }

                keyboardLayout.setBackgroundColor(Color.BLACK);
                textInput.requestFocus();
                inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

    }

    /**
     * Decodes the drawable at the picked position in GreetingAssets.stickerDrawables, adds it as a
     * bitmap sticker and closes the sticker dialog.
     */
    @Override
    public void onStickerSelected(int adapterPosition) {
        BitmapSticker sticker = new BitmapSticker(BitmapFactory.decodeResource(getResources(), GreetingAssets.stickerDrawables[adapterPosition]));
        stickerView.addSticker(sticker, "Show Text");
        stickerDialog.dismiss();
    }

    /**
     * Frame picks from the strip arrive through onFrameClick instead.
     */
    @Override
    public void onFrameSelected(int adapterPosition) {
    }

    /**
     * Returns the layout passed in unchanged.
     */
    @Override
    public int getSingleViewType(int position, int layout) {
        return layout;
    }

    /**
     * Applies the picked color from colorResIds to both the input and the autofit preview, so a
     * later snapshot or TextSticker uses it.
     */
    @Override
    public void onColorSelected(int adapterPosition) {
        int c = ContextCompat.getColor(getApplicationContext(), colorResIds[adapterPosition]);
        textInput.setTextColor(c);
        autofitText.setTextColor(c);
    }

    /**
     * Applies the text background at this position: position 0 goes back to plain editing, and any
     * other position places the preview text over the chosen image. It sizes editLayout to the
     * decoded image, copies the text, shadow, font and color into autofitText and shrinks
     * textInput to 1x1 px. A TextWatcher keeps the preview in step with typing. The switch then
     * sizes and places the text box for that background.
     */
    @Override
    public void onTextClick(int position) {
        hasTextOverlay = true;
        addTextBgLayout.setVisibility(View.VISIBLE);
        autoFitLayout.setVisibility(View.VISIBLE);
        autofitText.setVisibility(View.VISIBLE);
        int bgWidth;
        int bgHeight;
        // The bitmap is decoded only for its pixel size, which drives editLayout's size and every
        // margin below.
        Bitmap imgBitMap=BitmapFactory.decodeResource(getResources(), textBgResIds[position]);
        bgHeight=imgBitMap.getHeight();
        bgWidth=imgBitMap.getWidth();
        textBgImage.setImageResource(textBgResIds[position]);


        if(textInput.getText().toString().trim().length() != 0) {
            // The preview text is padded with three spaces on each side, and the TextWatcher below
            // repeats that padding on every change.
            autofitText.setText("   " + textInput.getText() + "   ");
            int shadowColor = textInput.getShadowColor();
            float shadowDx = textInput.getShadowDx();
            float shadowDy = textInput.getShadowDy();
            float shadowRadius = textInput.getShadowRadius();

            autofitText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            autofitText.setTypeface(textInput.getTypeface());
            autofitText.setTextColor(textInput.getCurrentTextColor());

        }

        RelativeLayout.LayoutParams editLayoutParams = new RelativeLayout.LayoutParams(bgWidth, bgHeight);
        editLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editLayout.setLayoutParams(editLayoutParams);

        // The input is shrunk to 1x1 px but stays in the layout, so typing still reaches it while
        // the preview shows the text.
        RelativeLayout.LayoutParams editInputParams = new RelativeLayout.LayoutParams(1,1);
        editInputParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textInput.setLayoutParams(editInputParams);

        textInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autofitText.setText("   " + textInput.getText()+"   ");
            }
        });

                // Case 0 restores the full-width input, removes the background image and hides the
                // overlay, clearing hasTextOverlay. Cases 1 to 29 each set the font's maximum
                // size, padding 5 and a rotation, then place a box bgWidth wide and bgWidth/3.8
                // tall. The margins are fractions of the background size.
                switch (position) {
                    case 0:
                        hasTextOverlay = false;
                        RelativeLayout.LayoutParams editLayoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        editLayoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        editLayout.setLayoutParams(editLayoutParams1);
                        RelativeLayout.LayoutParams editInputParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        editInputParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        textInput.setLayoutParams(editInputParams1);
                        textBgImage.setImageResource(0);
                        addTextBgLayout.setVisibility(View.GONE);
                        autoFitLayout.setVisibility(View.GONE);
                        autofitText.setTextSize(10.0f);
                        return;
                    case 1:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        // With a 600x400 background, case 1 gives a box 600 wide and
                        // (int)(600/3.8) = 157 tall. Its margins are 600/17 = 35 left,
                        // (int)(400/7.8) = 51 top and 600/14 = 42 right, with integer division
                        // where no cast is shown.
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params1.setMargins(bgWidth / 17, (int) (bgHeight / 7.8), bgWidth / 14, 0);
                        autoFitLayout.setLayoutParams(params1);
                        RelativeLayout.LayoutParams textParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams1.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams1.setMargins(5, 5, 5, 5);
                        textParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams1);
                        return;
                    case 2:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params2.setMargins(bgWidth / 17, (int) (bgHeight / 3.4), bgWidth / 17, 0);
                        autoFitLayout.setLayoutParams(params2);
                        RelativeLayout.LayoutParams textParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams2.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams2.setMargins(5, 5, 5, 5);
                        textParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams2);
                        return;
                    case 3:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params3.setMargins(bgWidth / 15, (int) (bgHeight / 3.2), bgWidth / 15, 0);
                        autoFitLayout.setLayoutParams(params3);
                        RelativeLayout.LayoutParams textParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams3.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams3.setMargins(5, 5, 5, 5);
                        textParams3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams3);
                        return;
                    case 4:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params4.setMargins(bgWidth / 9, (int) (bgHeight / 2.8), bgWidth / 9, 0);
                        autoFitLayout.setLayoutParams(params4);
                        RelativeLayout.LayoutParams textParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams4.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams4.setMargins(5, 5, 5, 5);
                        textParams4.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams4);
                        return;
                    case 5:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params5.setMargins(bgWidth / 10, bgHeight / 4, bgWidth / 9, 0);
                        autoFitLayout.setLayoutParams(params5);
                        RelativeLayout.LayoutParams textParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams5.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams5.setMargins(5, 5, 5, 5);
                        textParams5.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams5);
                        return;
                    case 6:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params6.setMargins(bgWidth / 15, (int) (bgHeight / 3.5), bgWidth / 15, 0);
                        autoFitLayout.setLayoutParams(params6);
                        RelativeLayout.LayoutParams textParams6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams6.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams6.setMargins(5, 5, 5, 5);
                        textParams6.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams6);
                        return;
                    case 7:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params7.setMargins(bgWidth / 14, (int) (bgHeight / 3.4), bgWidth / 9, 0);
                        autoFitLayout.setLayoutParams(params7);
                        RelativeLayout.LayoutParams textParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams7.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams7.setMargins(5, 5, 5, 5);
                        textParams7.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams7);
                        return;
                    case 8:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params8.setMargins(bgWidth / 30, (int) (bgHeight / 4.5), bgWidth / 30, 0);
                        autoFitLayout.setLayoutParams(params8);
                        RelativeLayout.LayoutParams textParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams8.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams8.setMargins(5, 5, 5, 5);
                        textParams8.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams8);
                        return;
                    case 9:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params9.setMargins((int) (bgWidth / 7.5), (int) (bgHeight / 3.8), bgWidth / 30, 0);
                        autoFitLayout.setLayoutParams(params9);
                        RelativeLayout.LayoutParams textParams9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams9.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams9.setMargins(5, 5, 5, 5);
                        textParams9.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams9);
                        return;
                    case 10:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params10.setMargins(bgWidth / 20, (int) (bgHeight / 3.5), bgWidth / 20, 0);
                        autoFitLayout.setLayoutParams(params10);
                        RelativeLayout.LayoutParams textParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams10.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams10.setMargins(5, 5, 5, 5);
                        textParams10.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams10);
                        return;
                    case 11:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params11.setMargins(bgWidth / 20, bgHeight / 6, bgWidth / 20, 0);
                        autoFitLayout.setLayoutParams(params11);
                        RelativeLayout.LayoutParams textParams11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams11.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams11.setMargins(5, 5, 5, 5);
                        textParams11.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams11);
                        return;
                    case 12:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params12.setMargins(bgWidth / 20, bgHeight / 7, bgWidth / 20, 0);
                        autoFitLayout.setLayoutParams(params12);
                        RelativeLayout.LayoutParams textParams12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams12.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams12.setMargins(5, 5, 5, 5);
                        textParams12.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams12);
                        return;
                    case 13:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params13.setMargins(bgWidth / 17, bgHeight / 3, bgWidth / 17, 0);
                        autoFitLayout.setLayoutParams(params13);
                        RelativeLayout.LayoutParams textParams13 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams13.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams13.setMargins(5, 5, 5, 5);
                        textParams13.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams13);
                        return;
                    case 14:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params14.setMargins(bgWidth / 15, (int) (bgHeight / 3.6), bgWidth / 15, 0);
                        autoFitLayout.setLayoutParams(params14);
                        RelativeLayout.LayoutParams textParams14 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams14.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams14.setMargins(5, 5, 5, 5);
                        textParams14.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams14);
                        return;
                    case 15:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params15.setMargins(bgWidth / 15, bgHeight / 4, bgWidth / 14, 0);
                        autoFitLayout.setLayoutParams(params15);
                        RelativeLayout.LayoutParams textParams15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams15.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams15.setMargins(5, 5, 5, 5);
                        textParams15.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams15);
                        return;
                    case 16:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params16.setMargins(bgWidth / 4, bgHeight / 4, bgWidth / 20, 0);
                        autoFitLayout.setLayoutParams(params16);
                        RelativeLayout.LayoutParams textParams16 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams16.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams16.setMargins(5, 5, 5, 5);
                        textParams16.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams16);
                        return;
                    case 17:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params17.setMargins(bgWidth / 18, (int) (bgHeight / 3.5), bgWidth / 18, 0);
                        autoFitLayout.setLayoutParams(params17);
                        RelativeLayout.LayoutParams textParams17 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams17.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams17.setMargins(5, 5, 5, 5);
                        textParams17.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams17);
                        return;
                    case 18:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params18.setMargins(bgWidth / 13, (int) (bgHeight / 4.5), bgWidth / 15, 0);
                        autoFitLayout.setLayoutParams(params18);
                        RelativeLayout.LayoutParams textParams18 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams18.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams18.setMargins(5, 5, 5, 5);
                        textParams18.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams18);
                        return;
                    case 19:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params19.setMargins(bgWidth / 13, (int) (bgHeight / 3.5), bgWidth / 13, 0);
                        autoFitLayout.setLayoutParams(params19);
                        RelativeLayout.LayoutParams textParams19 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams19.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams19.setMargins(5, 5, 5, 5);
                        textParams19.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams19);
                        return;
                    case 20:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params20.setMargins(bgWidth / 15, (int) (bgHeight / 4.5), bgWidth / 15, 0);
                        autoFitLayout.setLayoutParams(params20);
                        RelativeLayout.LayoutParams textParams20 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams20.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams20.setMargins(5, 5, 5, 5);
                        textParams20.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams20);
                        return;
                    case 21:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params21.setMargins(bgWidth / 15, bgHeight / 4, bgWidth / 18, 0);
                        autoFitLayout.setLayoutParams(params21);
                        RelativeLayout.LayoutParams textParams21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams21.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams21.setMargins(5, 5, 5, 5);
                        textParams21.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams21);
                        return;
                    case 22:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        // Cases 22, 23 and 24 tilt the box by -8, -9 and -5 degrees; every other
                        // case resets rotation to 0, so switching backgrounds clears an earlier
                        // tilt.
                        autoFitLayout.setRotation(-8.0f);
                        RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params22.setMargins(bgWidth / 12, bgHeight / 9, bgWidth / 14, 0);
                        autoFitLayout.setLayoutParams(params22);
                        RelativeLayout.LayoutParams textParams22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams22.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams22.setMargins(5, 5, 5, 5);
                        textParams22.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams22);
                        return;
                    case 23:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(-9.0f);
                        RelativeLayout.LayoutParams params23 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params23.setMargins(bgWidth / 7, bgHeight / 4, bgWidth / 7, 0);
                        autoFitLayout.setLayoutParams(params23);
                        RelativeLayout.LayoutParams textParams23 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams23.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams23.setMargins(5, 5, 5, 5);
                        textParams23.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams23);
                        return;
                    case 24:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(-5.0f);
                        RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params24.setMargins(bgWidth / 27, (int) (bgHeight / 3.8), bgWidth / 27, 0);
                        autoFitLayout.setLayoutParams(params24);
                        RelativeLayout.LayoutParams textParams24 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams24.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams24.setMargins(5, 5, 5, 5);
                        textParams24.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams24);
                        return;
                    case 25:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params25 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params25.setMargins(bgWidth / 7, (int) (bgHeight / 3.5), bgWidth / 10, 0);
                        autoFitLayout.setLayoutParams(params25);
                        RelativeLayout.LayoutParams textParams25 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams25.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams25.setMargins(5, 5, 5, 5);
                        textParams25.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams25);
                        return;
                    case 26:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params26 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params26.setMargins((int) (bgWidth / 8.5), (int) (bgHeight / 3.3), (int) (bgWidth / 8.5), 0);
                        autoFitLayout.setLayoutParams(params26);
                        RelativeLayout.LayoutParams textParams26 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams26.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams26.setMargins(5, 5, 5, 5);
                        textParams26.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams26);
                        return;
                    case 27:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params27 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params27.setMargins((int) (bgWidth / 7.5), bgHeight / 5, bgWidth / 20, 0);
                        autoFitLayout.setLayoutParams(params27);
                        RelativeLayout.LayoutParams textParams27 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams27.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams27.setMargins(5, 5, 5, 5);
                        textParams27.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams27);
                        return;
                    case 28:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params28 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params28.setMargins(bgWidth / 10, bgHeight / 3, bgWidth / 10, 0);
                        autoFitLayout.setLayoutParams(params28);
                        RelativeLayout.LayoutParams textParams28 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams28.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams28.setMargins(5, 5, 5, 5);
                        textParams28.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams28);
                        return;
                    case 29:
                        updateTextMaxSize();
                        autoFitLayout.setPadding(5, 5, 5, 5);
                        autoFitLayout.setRotation(0.0f);
                        RelativeLayout.LayoutParams params29 = new RelativeLayout.LayoutParams(bgWidth, (int) (bgWidth / 3.8));
                        params29.setMargins(bgWidth / 17, (int) (bgHeight / 2.8), bgWidth / 19, 0);
                        autoFitLayout.setLayoutParams(params29);
                        RelativeLayout.LayoutParams textParams29 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        textParams29.addRule(RelativeLayout.ALIGN_BASELINE);
                        textParams29.setMargins(5, 5, 5, 5);
                        textParams29.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        autofitText.setLayoutParams(textParams29);
                        return;
                    default:
                }
    }

    /**
     * Menu picks need no handling here.
     */
    @Override
    public void onMenuSelected(int position) {
    }

        @Override
    public void onBackgroundSelected(int position) {
           // Sets the shadow color from the picked colorResIds entry and reapplies the full shadow
           // with the current radius and offsets to both views.
           textShadowColor = ContextCompat.getColor(getApplicationContext(), colorResIds[position]);

            textInput.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);
            autofitText.setShadowLayer(textShadowRadius, textShadowDx, textShadowDy, textShadowColor);

    }

    @Override
    public int getViewType(int position, int layout, int adLayout) {
        // Always returns 0, whatever the arguments.
        return 0;
    }

    @Override
    public void onFrameClick(String image, String downloadUrl, int position) {
        // An image path containing "https" is an icon URL, meaning the frame is not downloaded
        // yet. It is downloaded when the network is connected; otherwise a no-internet toast
        // shows. Any other path is a drawable id or a local file and is applied right away.
        if (image.contains("https")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                try {
                    downloadFrame(downloadUrl, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            FrameItem frame = frameItems.get(position);
            // A "New" status is cleared the first time the frame is used, and that single strip
            // item is refreshed.
            if (frame.getStatus().equals("New")) {
                frame.setStatus("");
                frameAdapter.setItemAt(position, frame);
            }
            if (frame.getImagePath().matches("\\d+")) {
                // Applies the frame as setup does: the resource name's fifth underscore part is
                // the frame number, such as 21 from "happy_new_year_v_21". midLayout takes the
                // matching shape, then setFramePadding scales the margins for it.
                int number = Integer.parseInt(getResources().getResourceEntryName(Integer.parseInt(frame.getImagePath())).split("_")[4]);
                if (frame.getFrameType().equals("SQUARE")) {
                    midLayout.setLayoutParams(squareLayoutParams);
                    setFramePadding(number, squareSize, 720);
                } else {
                    midLayout.setLayoutParams(verticalLayoutParams);
                    setFramePadding(number, verticalSize, 614);
                }
                frameImageView.setImageBitmap(BitmapLoader.decodeResource(getResources(), Integer.parseInt(frame.getImagePath())));
            } else {
                // A downloaded frame's number is its file name before the first dot.
                String fileNumber = new File(frame.getImagePath()).getName().split("\\.")[0];
                if (frame.getFrameType().equals("SQUARE")) {
                    midLayout.setLayoutParams(squareLayoutParams);
                    setFramePadding(Integer.parseInt(fileNumber), squareSize, 720);
                } else {
                    midLayout.setLayoutParams(verticalLayoutParams);
                    setFramePadding(Integer.parseInt(fileNumber), verticalSize, 614);
                }
                frameImageView.setImageBitmap(BitmapLoader.decodeFile(frame.getImagePath()));
            }
        }
    }

    @Override
    public void onFontSelected(int position) {
        // fontIndex is set before updateTextMaxSize so the cap matches the new font.
        fontIndex = position;
        updateTextMaxSize();
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        autofitText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        // Re-applies the current size in pixels, using COMPLEX_UNIT_PX so the value is not scaled
        // again as sp.
        float textSize = autofitText.getTextSize();
        autofitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean success = false;
        switch (requestCode) {
            case 5:
                // Only request code 5, the gallery, is handled, and only with a non-null result
                // Intent; any other code leaves success false and nothing happens.
                success = (data != null);
                break;
        }
        if (Activity.RESULT_OK == resultCode && success) {
            switch (requestCode) {
                case 5:
                    // The new URI is stored before subscribing because decodeSelectedPhoto reads
                    // the field on the IO thread.
                    imageUri = data.getParcelableExtra("image_uri");
                    // The new photo is decoded off the main thread and shown in photoView. A null
                    // bitmap becomes an error in map, and onError only dismisses the dialog.
                    disposables.add(
                            createSaveSource()
                                    .map(v -> decodeSelectedPhoto(v))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<Bitmap>() {
                                        @Override
                                        public void onComplete() {
                                            try {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onNext(Bitmap bitmap) {
                                            try {
                                                photoView.setImageBitmap(bitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // No bitmap came of the photo: the old one stays.
                                            onComplete();
                                        }

                                        @Override
                                        protected void onStart() {
                                            super.onStart();
                                            try {
                                                if (progressDialog != null && !progressDialog.isShowing()) {
                                                    progressDialog.show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                    );
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open frames strip; only a press with the strip hidden
        // returns a result and leaves.
        if (framesChangeLayout.getVisibility() == View.VISIBLE) {
            framesChangeLayout.setAnimation(slideOutAnimation);
            framesChangeLayout.setVisibility(View.INVISIBLE);
        } else {
            // The frames grid takes over the frames downloaded here.
            setResult(RESULT_OK, new Intent()
                    .putIntegerArrayListExtra("downloadedItemPositionsArrayList", downloadedItemPositionsArrayList)
                    .putStringArrayListExtra("downloadedItemPathsArrayList", downloadedItemPathsArrayList));
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending loads and saves would reach this screen's views after it is gone.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen is set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.photo_in_frames);

        // Weak references to this activity for the frames adapter built in setupEditorViews.
        contextRef = new WeakReference<>(this);
        listenerRef = new WeakReference<FrameClickListener>(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        frameImageView = findViewById(R.id.frame_imageView);
        photoView = findViewById(R.id.photo);
        photoLayout = findViewById(R.id.photo_relative);

        // Touching the frame deselects stickers. Returning false lets the touch continue to other
        // handlers.
        frameImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                return false;
            }
        });

        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        final RelativeLayout mainLayout = findViewById(R.id.FrameLayout);
        midLayout = findViewById(R.id.midRelative);
        framesChangeLayout = findViewById(R.id.frames_change_rel);
        stickerView = findViewById(R.id.sticker1);
        bottomBar = findViewById(R.id.bottom_bar_frame_rel);
        imageButton = findViewById(R.id.img_btn_frame_image);
        framesButton = findViewById(R.id.img_btn_frame_frames);
        textButton = findViewById(R.id.img_btn_frame_text);
        stickersButton = findViewById(R.id.img_btn_frame_stickers);
        doneButton = findViewById(R.id.img_btn_frame_done);
        framesRecycler = findViewById(R.id.frames_recyle);

        // Posting delays setup until midLayout has been laid out, because prepareEditor reads
        // midLayout's measured size and the bottom bar's height.
        midLayout.post(() -> {
            setupEditorViews();
        });

    }
}
