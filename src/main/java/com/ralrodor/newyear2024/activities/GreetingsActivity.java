/*
 * Runs a greeting card editor with two sticker layers over a square greeting image: a StickerView1
 * holds text and drawable stickers, and gifStickerLayout holds cropped and animated
 * StickerItemViews. onCreate posts initEditorCanvas, which builds greetingItems and measures the
 * square on an io thread, then sizes the canvas and fills the greeting list on the main thread.
 * Toolbar taps only record pendingAction and play the shared bounceAnimation, and its end listener
 * performs the action. On done, midRelativeLayout is captured. It is saved as a six-frame GIF when
 * stickerViews is non-empty and as a still image otherwise, and an interstitial then opens
 * MyShareActivity.
 */
package com.ralrodor.newyear2024.activities;

import androidx.appcompat.app.AppCompatActivity;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

import app.adapters.DecorationAdapter;
import app.adapters.TextEditMenuAdapter;

import com.ralrodor.newyear2024.DiscreteSeekBar;
import com.ralrodor.newyear2024.EditOptionAdapter;
import com.ralrodor.newyear2024.GifEncoder;
import com.ralrodor.newyear2024.GreetingAssets;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;
import com.ralrodor.newyear2024.new_sticker_view.StickerView1;
import com.ralrodor.newyear2024.progressBar.CircleProgressBar;

import tasks.BackgroundExecutor;
import model.FrameItem;
import model.GifItem;
import listener.FrameClickListener;
import media.MediaItem;
import media.MediaScanner;
import network.NetworkUtils;
import sticker.BitmapSticker;
import sticker.Sticker;
import sticker.TextSticker;
import stickerview.StickerItemView;
import utils.AndroidVersion;
import utils.BitmapLoader;
import utils.ImageSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Acts as the listener for every adapter it builds: the DecorationAdapter in the sticker dialog,
 * the four EditOptionAdapter lists in the text dialog, and, through listenerRef, the
 * TextEditMenuAdapter greeting list, whose taps arrive in onFrameClick.
 */
public class GreetingsActivity extends AppCompatActivity implements
        DecorationAdapter.OnStickerSelectedListener, DecorationAdapter.OnBackgroundSelectedListener, EditOptionAdapter.OnFontSelectListener, EditOptionAdapter.OnColorSelectListener, EditOptionAdapter.OnTextClickListener, EditOptionAdapter.OnBackgroundSelectListener, FrameClickListener {

    /**
     * Request codes that onActivityResult branches on. The GIF picker is started with the literal
     * 200, which that method also matches directly, so a new code must not reuse 5, 6, 100 or 200.
     */
    private static final int GALLERY_REQUEST_CODE = 5;
    private static final int CROP_REQUEST_CODE_BY_HAND = 6;
    private static final int CROP_REQUEST_CODE = 100;


    /**
     * Tags stored in pendingAction by the six toolbar buttons and matched in the bounceAnimation
     * end listener. Only their distinctness matters, so a new button needs its own value and its
     * own case in that switch.
     */
    private static final int GALLERY_CLICK_ACTION = 4880;
    private static final int BG_CLICK_ACTION = 4882;
    private static final int GIF_CLICK_ACTION = 4884;
    private static final int TEXT_CLICK_ACTION = 4886;
    private static final int STICKER_CLICK_ACTION = 4888;
    private static final int DONE_CLICK_ACTION = 4890;

    /**
     * EditText of the current text dialog. showTextDialog reassigns it on every opening, and its
     * typeface, color and shadow are what commitTextSticker and onTextClick copy into stickers and
     * into the preview.
     */
    private EditText textInput;
    /**
     * Autofit preview shown over a chosen text background. It carries the typed text padded with
     * three spaces on each side and follows textInput's font, color and shadow.
     */
    private AutofitTextView previewText;
    /**
     * Created once in onCreate without a title bar; showStickerDialog sets its content and window
     * attributes again on every opening.
     */
    private Dialog stickerDialog;
    /**
     * Starts as a plain Dialog from onCreate. It is replaced by the crop-choice AlertDialog when
     * the gallery returns, so the hand-crop result branch can dismiss that chooser.
     */
    private Dialog handCropDialog;
    ImageView greetingImageView;
    /**
     * Shown while a shape-cropped image is trimmed off the main thread, and dismissed when the
     * sticker is added or the trim fails.
     */
    private ProgressDialog progressDialog;
    /**
     * Built in initEditorCanvas once greetingItems is ready; onFrameClick writes changed items
     * back to it through setItemAt.
     */
    TextEditMenuAdapter greetingAdapter;
    private ImageButton stickerButton;
    private ImageButton gifButton;
    private ImageButton galleryButton;
    private ImageButton bgButton;
    private ImageButton doneButton;
    private ImageButton textButton;
    /**
     * Action of the last tapped toolbar button. All buttons share one bounceAnimation, so the
     * value read when it ends belongs to whichever button was tapped last.
     */
    private int pendingAction;
    /**
     * Created in code in onCreate and added to layout_for_stickers. It holds text stickers and
     * drawable stickers from the sticker dialog, is kept apart from stickerViews, and is not
     * hidden during capture.
     */
    private StickerView1 stickerView;
    private ImageView textBgImage;
    /**
     * The first six entries are built-in drawables, with the drawable id stored as text in the
     * icon. The rest follow GreetingAssets.greetingUrls.
     */
    final List<FrameItem> greetingItems = new ArrayList<>();
    /**
     * Holds only the StickerItemViews added with a GifItem. A non-empty list makes export a GIF,
     * its members are hidden during the capture and redrawn per frame, and their handlers' queued
     * callbacks are removed in onDestroy.
     */
    private ArrayList<StickerItemView> stickerViews = new ArrayList<>();
    /**
     * Parent of every StickerItemView, animated or static; each child fills it and places its
     * image through its own matrix.
     */
    private RelativeLayout gifStickerLayout;
    private RelativeLayout midRelativeLayout;
    /**
     * Centred square params computed in loadGreetingItems off the UI thread, and applied to
     * midRelativeLayout only when that pipeline completes on the main thread.
     */
    private RelativeLayout.LayoutParams centerLayoutParams;
    private RelativeLayout mainLayout;
    private RelativeLayout bgChangeLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout stickerContainer;
    private RecyclerView greetingRecycler;
    private RelativeLayout keyboardLayout;
    private RelativeLayout fontLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout bgColorLayout;
    private RelativeLayout fontCardView;
    private RelativeLayout textBgCardView;
    private RelativeLayout colorCardView;
    private LinearLayout shadowColorView;
    private RelativeLayout autofitLayout;
    private RelativeLayout addTextBgLayout;
    private RelativeLayout editLayout;
    private RelativeLayout textBgLayout;
    private Animation bounceAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Dialog textDialog;
    /**
     * Index into fontFiles of the chosen font, read by applyPreviewTextSize. It stays at 0 until a
     * font is picked.
     */
    private int fontIndex;
    /**
     * Pixel size of the text background bitmap decoded in onTextClick. editLayout gets exactly
     * this size, and every margin of the text box is a fraction of it.
     */
    private int imageWidth;
    private int imageHeight;
    private InputMethodManager inputMethodManager;
    /**
     * Shadow settings shared by the three seek bars and the shadow color list, and each change
     * reapplies all four to textInput and previewText. The radius never drops below 1, and the
     * offsets range from -10 to 10.
     */
    private int shadowRadius = 1;
    private int shadowDx = 1;
    private int shadowDy = 1;
    private int shadowColor = Color.BLACK;
    /**
     * True once a text background other than index 0 is chosen. The done handler uses it to choose
     * between snapshotting editLayout as a bitmap sticker and building a TextSticker.
     */
    private boolean textBgSelected = false;
    /**
     * Font file names under the assets folder fonts/. Positions from the font list index this
     * array, and applyPreviewTextSize has a case for each of its 28 indices, so a font added here
     * also needs a case there.
     */
    private String[] fontFiles =
            {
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
                    "LittleLordFontleroyNF.ttf",
            };

    /**
     * 140 color resources shared by the text color list and the shadow color list; a position from
     * either list indexes this array directly.
     */
    private int[] colorIds = {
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
            R.color.color140,
    };

    /**
     * Text background drawables, with index 0 as the no-background entry. onTextClick indexes this
     * array and has a switch case for each of its 30 indices, so a new entry also needs a case
     * there.
     */
    private int[] textBgIds =
            {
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
                    R.drawable.text_bg30,
            };

    /**
     * Boxed copy of textBgIds, in the same order, for the text background adapter. It is cleared
     * and refilled each time the text dialog opens, so it never holds duplicates.
     */
    private ArrayList<Integer> textBgList = new ArrayList<>();


    /**
     * Collects every Rx subscription. Disposing it in onDestroy stops results that finish later
     * from reaching the destroyed activity, and saveAndShareImage recreates it if it is ever null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Animation stickerBackAnimation;
    File folderFile;
    /**
     * Hand-off to HandCropActivity: the picked image is decoded into this static field just before
     * that activity is started with an intent that carries no extras.
     */
    public static Bitmap cachedBitmap;
    private String greetingsFolderPath;
    /**
     * Index into greetingItems of the greeting shown at start, read from the greeting_position
     * extra; it stays -1 when the intent has no extras.
     */
    private int greetingPosition = -1;

    /**
     * Millisecond time of the current save. It is the file name stem and the MediaItem name, and
     * divided by 1000 it fills the MediaStore date columns; it is set right before each save so
     * the name and the file match.
     */
    private long timestamp;
    /**
     * Capture of midRelativeLayout made on done. It becomes the still image or the background of
     * every GIF frame.
     */
    private Bitmap screenshot;

    private RelativeLayout loadingLayout;
    private CircleProgressBar progressBar;
    /**
     * Side of the square editing area from loadGreetingItems, and the size of every GIF frame;
     * both stay 0 until that method has run.
     */
    private int squareWidth = 0;
    private int squareHeight = 0;
    private String[] placeholderTexts;
    /**
     * Both refer to this activity; they are set in onCreate and dereferenced only when the
     * greeting adapter is built.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FrameClickListener> listenerRef;


    /**
     * Encodes six frames into timestamp.gif in the app folder under Pictures, through MediaStore
     * on scoped storage or a direct file otherwise. Each frame is painted black, then gets
     * placeholder at the origin, then each animated sticker's bitmap from getNext under that
     * sticker's image matrix. It runs on the io thread and posts progress to the UI thread. It
     * returns the new content Uri, or null after closing the stream and deleting the inserted row
     * when anything throws.
     */
    private Uri saveGifToStorage(Bitmap placeholder, long timestamp) {
        Uri gifUri = null;
        OutputStream fileOutputStream = null;
        try {
            GifEncoder gifEncoder = new GifEncoder(true);


            // Write through MediaStore with a relative path
            if (AndroidVersion.usesScopedStorage()) {
                // Display name is the timestamp plus .gif, so a timestamp of 12345 gives
                // 12345.gif, and the date columns below take whole seconds: 12345 / 1000 = 12.
                String fileName = timestamp + ".gif";
                File relativePath = new File(Environment.DIRECTORY_PICTURES, this.getString(R.string.app_creations_folder_name));
                ContentResolver contentResolver = getContentResolver();

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);
                // RELATIVE_PATH places the item in the app's creations folder under Pictures.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath + File.separator);
                // IS_PENDING 1 keeps the half-written item out of other apps' queries until it is
                // reset to 0 after the encoder finishes.
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);

                gifUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fileOutputStream = contentResolver.openOutputStream(gifUri);

                gifEncoder.start(fileOutputStream, -1, -1);

                Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setDither(true); // set the dithering flag
                backgroundPaint.setAntiAlias(true); // set the anti-aliasing flag


                // Six frames, matching the progressBar max of 6 set in saveAndShareGif. Frame i
                // reports progress i + 1, so the bar reads 6 of 6 after the last frame.
                for (int i = 0; i < 6; i++) {
                    Bitmap bitmap;
                    try {
                        // A frame with a side of 1080 needs 1080 × 1080 × 4 = 4,665,600 bytes in
                        // ARGB_8888. On OutOfMemoryError it retries in RGB_565 at half that;
                        // losing alpha does not matter, because the frame is filled black first.
                        bitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        bitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.RGB_565);
                        e.printStackTrace();
                    }
                    Canvas c = new Canvas(bitmap);
                    // Black fill under everything, so any area the placeholder does not cover, or
                    // the whole frame when placeholder is null, comes out black.
                    c.drawColor(Color.BLACK);
                    if (placeholder != null) {
                        // The screenshot is drawn unscaled at the origin. It matches the frame
                        // because midRelativeLayout was given the same square side in
                        // loadGreetingItems.
                        c.drawBitmap(placeholder, 0,0,backgroundPaint);
                    }
                    // Stickers are drawn in list order, so later ones lie on top, each placed by
                    // its own image matrix. They were hidden during capture, so they do not also
                    // appear in the placeholder.
                    for (StickerItemView s : stickerViews) {
                        Bitmap stickerBitmap = s.getNext();
                        if (stickerBitmap != null) {
                            c.drawBitmap(stickerBitmap, s.getImageMatrix(), backgroundPaint);
                        }
                    }
                    // Each frame is recycled as soon as the encoder has taken it, so only one
                    // full-size frame is alive at a time.
                    gifEncoder.addFrame(fileOutputStream, bitmap);
                    try {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final int idx = i;
                    // This loop runs on the io scheduler, so progress is posted to the UI thread.
                    // The final copy of the loop index lets the lambda capture it.
                    runOnUiThread(() -> setGifProgressMediaStore(idx));
                }
                try {
                    gifEncoder.finish(fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing IS_PENDING publishes the finished GIF to other apps.
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(gifUri, values, null, null);
                fileOutputStream.flush();
                fileOutputStream.close();
                new MediaScanner(getApplicationContext(), gifUri.toString());
            } else {
                // Write the file directly into the public pictures folder
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_creations_folder_name));
                // The legacy branch writes into the public Pictures directory itself and creates
                // the app folder on first use.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String fileName = timestamp + ".gif";
                File file = new File(dir, fileName);
                ContentResolver contentResolver = getContentResolver();
                ContentValues values = new ContentValues();
                // The row is inserted with the DATA path before the file exists. The stream then
                // writes to that path, and the same values are written back once encoding ends.
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp / 1000);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp / 1000);

                gifUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                fileOutputStream = new FileOutputStream(file);
                gifEncoder.start(fileOutputStream, -1, -1);

                Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setDither(true); // set the dithering flag
                backgroundPaint.setAntiAlias(true); // set the anti-aliasing flag


                // Same six-frame render as the scoped-storage branch; only the output stream and
                // the progress callback differ.
                for (int i = 0; i < 6; i++) {
                    Bitmap bitmap;
                    try {
                        bitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        bitmap = Bitmap.createBitmap(squareWidth, squareHeight, Bitmap.Config.RGB_565);
                        e.printStackTrace();
                    }
                    Canvas c = new Canvas(bitmap);
                    c.drawColor(Color.BLACK);
                    if (placeholder != null) {
                        c.drawBitmap(placeholder, 0,0,backgroundPaint);
                    }
                    for (StickerItemView sticker : stickerViews) {
                        Bitmap stickerBitmap = sticker.getNext();
                        if (stickerBitmap != null) {
                            c.drawBitmap(stickerBitmap, sticker.getImageMatrix(), backgroundPaint);
                        }
                    }
                    gifEncoder.addFrame(fileOutputStream, bitmap);
                    try {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final int idx = i;
                    runOnUiThread(() -> setGifProgressFile(idx));
                }
                try {
                    gifEncoder.finish(fileOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                contentResolver.update(gifUri, values, null, null);
                fileOutputStream.flush();
                fileOutputStream.close();
                new MediaScanner(getApplicationContext(), gifUri.toString());
            }
            return gifUri;
        } catch (Exception e) {
            e.printStackTrace();
            // The half-written GIF is closed and its row removed.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (gifUri != null) {
                    getContentResolver().delete(gifUri, null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Reached only after an exception. Callers treat null as failure and show the
        // file-not-created toast.
        return null;
    }

    /**
     * Adds a sticker to gifStickerLayout in one of three forms. A GifItem gives an animated view
     * with setIds(1), and this is the only form added to stickerViews. A nonzero drawableId gives
     * a view with setIds(2). Otherwise stickerBitmap is shown as given. Cropped images take the
     * bitmap form, so they stay visible during capture and do not switch the export to GIF. The
     * new view fills the layer, the layer is brought to the front, and the view becomes the
     * selection.
     */
    public void addStickerView(GifItem gifItem, Bitmap stickerBitmap, int drawableId) {
        StickerItemView stickerItemView = new StickerItemView(this);
        if (gifItem != null) {
            stickerItemView.setIds(1);
            stickerViews.add(stickerItemView);
            stickerItemView.isStatic = false;
            stickerItemView.setImageResourceType(gifItem.getFrames());
        } else if (drawableId != 0) {
            stickerItemView.setIds(2);
            stickerItemView.setImageResource(drawableId);
        } else {
            stickerItemView.setBitmap(stickerBitmap);
        }
        stickerItemView.setOperationListener(new StickerItemView.OperationListener() {
            @Override
            public void onDelete() {
                // Each callback first clears the StickerView1 selection, so only one layer shows
                // edit handles.
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                // Removes the owning view from the layer, then drops selectedSticker from
                // stickerViews and removes its handler's queued callbacks.
                gifStickerLayout.removeView(stickerItemView);
                stickerViews.remove(selectedSticker);
                selectedSticker.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onTop(StickerItemView item) {
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                // Raises the whole gif layer above its siblings, not the single sticker within it.
                gifStickerLayout.bringToFront();
                gifStickerLayout.invalidate();
            }

            @Override
            public void onEdit(StickerItemView item) {
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                // Moves edit mode from the previous selection to the tapped item.
                selectedSticker.setInEdit(false);
                selectedSticker = item;
                selectedSticker.setInEdit(true);
            }
        });
        // MATCH_PARENT makes every sticker view cover the whole layer, and the sticker is
        // positioned by its image matrix instead of by layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        gifStickerLayout.addView(stickerItemView, lp);
        gifStickerLayout.invalidate();
        // Brought to the front so the new sticker sits above the other layers and receives
        // touches.
        gifStickerLayout.bringToFront();
        stickerItemView.invalidate();
        // Selecting the new view takes edit mode away from the previous one.
        selectSticker(stickerItemView);
    }

    /**
     * Builds greetingItems and computes the square editing area. Other code relies on the order.
     * Indices 0 to 5 are the built-in drawables, with the drawable id stored as text in the icon.
     * Later indices follow GreetingAssets.greetingUrls. Always returns 0.
     */
    private int loadGreetingItems(String input) {

        // Runs on the io thread through map in initEditorCanvas. It builds data and layout params
        // and only reads view sizes, leaving all view changes to onComplete.
        Bundle i = getIntent().getExtras();
        if (i != null) {
            greetingPosition = i.getInt("greeting_position");
        }

        // Downloaded greetings live in the .greetings folder inside the app's creations folder.
        // The folder is created here so the listing below and later downloads have a target.
        greetingsFolderPath = StorageUtils.getBasePath(getApplicationContext()) + "/" + getString(R.string.app_creations_folder_name) + "/.greetings";
        File greetingsFolder = new File(greetingsFolderPath);
        if (!greetingsFolder.exists()) {
            greetingsFolder.mkdirs();
        }

        // The six built-ins keep their resource id as a decimal string in imagePath.
        // initEditorCanvas and onFrameClick parse it back with Integer.parseInt for positions
        // below 6.
        Integer[] greetingFileArray = new Integer[]{R.drawable.new_greeting_1, R.drawable.new_greeting_2, R.drawable.new_greeting_3, R.drawable.new_greeting_4, R.drawable.new_greeting_5, R.drawable.new_greeting_6};
        for (Integer item : greetingFileArray) {

            FrameItem frameItemObj = new FrameItem();
            frameItemObj.setImagePath(String.valueOf(item));
            frameItemObj.setStatus("");
            greetingItems.add(frameItemObj);
        }

        // listFiles returns null when the folder cannot be listed, which is handled like an empty
        // folder.
        File[] folderFiles = greetingsFolder.listFiles();
        if (folderFiles != null && folderFiles.length > 0) {
            boolean isFileExist = false;
            // Each URL yields exactly one item, local or remote, so greetingItems index 6 + i
            // always matches greetingUrls index i. The file name is the text after the last slash,
            // so a URL ending in /card7.png is matched against a local file named card7.png.
            for (int i1 = 0; i1 < GreetingAssets.greetingUrls.length; i1++) {
                String fileName = GreetingAssets.greetingUrls[i1].substring(GreetingAssets.greetingUrls[i1].lastIndexOf("/") + 1);
                for (File file : folderFiles) {
                    if (fileName.equals(file.getName())) {
                        FrameItem frameItemObj = new FrameItem();
                        frameItemObj.setImagePath(file.getAbsolutePath());
                        frameItemObj.setStatus("");
                        greetingItems.add(frameItemObj);
                        isFileExist = true;
                        break;
                    }
                }
                // With no local match, the item shows the icon URL, keeps the download URL and has
                // status Download. onFrameClick recognises such an item by https in its image
                // path.
                if (!isFileExist) {
                    FrameItem frameItemObj = new FrameItem();
                    frameItemObj.setImagePath(GreetingAssets.greetingIconUrls[i1]);
                    frameItemObj.setDownloadUrl(GreetingAssets.greetingUrls[i1]);
                    frameItemObj.setStatus("Download");
                    greetingItems.add(frameItemObj);
                } else {
                    // Resets the flag so the next URL starts unmatched.
                    isFileExist = false;
                }
            }
        } else {

            // For an empty folder, every remote greeting is listed as downloadable, reading
            // greetingIconUrls and greetingUrls in parallel by index.
            for (int i1 = 0; i1 < GreetingAssets.greetingIconUrls.length; i1++) {
                FrameItem frameItemObj = new FrameItem();
                frameItemObj.setImagePath(GreetingAssets.greetingIconUrls[i1]);
                frameItemObj.setDownloadUrl(GreetingAssets.greetingUrls[i1]);
                frameItemObj.setStatus("Download");
                greetingItems.add(frameItemObj);
            }
        }

        // The sizes are valid because initEditorCanvas is posted from onCreate to run after
        // layout. The side is the smaller of the width and the height left above the bottom bar: a
        // 1080 × 2000 layout with a 300 bar gives min(1080, 1700) = 1080.
        int measuredWidth = mainLayout.getMeasuredWidth();
        int measuredHeight = mainLayout.getMeasuredHeight();
        int minDimension = Math.min(measuredWidth, measuredHeight - bottomLayout.getHeight());
        squareWidth = minDimension;
        squareHeight = minDimension;
        centerLayoutParams = new RelativeLayout.LayoutParams(minDimension, minDimension);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The constant result only gives map a value to emit.
        return 0;
    }

    /**
     * Makes sure the folder exists before handing the URL and list position to the download task.
     * Any exception is only logged.
     */
    private void downloadGreeting(String finalUrl, int position) {
        try {
            folderFile = new File(greetingsFolderPath);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            startDownload(finalUrl, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-item source that lets each pipeline run a method on a scheduler through map; every
     * mapper ignores the emitted empty string.
     */
    private static Observable<String> newSourceObservable() {
        return Observable.just("");
    }

    /**
     * Single selection; the picked image comes back under image_uri with GALLERY_REQUEST_CODE.
     */
    private void openGallery() {
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("multiSelection", false);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Hides the animated stickers while capturing so they are not baked into the background;
     * saveGifToStorage draws them per frame instead. StickerView1 stickers and static gif-layer
     * views stay visible. captureView also clears the gif-layer selection before drawing.
     */
    private void shareGreetingCard() {
        if (stickerViews.size() > 0) {
            for (StickerItemView item : stickerViews) {
                item.setVisibility(View.INVISIBLE);
            }
            screenshot = captureView(midRelativeLayout);
            for (StickerItemView item : stickerViews) {
                item.setVisibility(View.VISIBLE);
            }
        } else {
            screenshot = captureView(midRelativeLayout);
        }
        // The branch depends only on stickerViews, so any animated sticker makes the export a GIF.
        if (stickerViews.size() > 0) {
            saveAndShareGif();
        } else {
            // A failed capture leaves screenshot null, and the still-image path then does nothing.
            if (screenshot != null) {
                try {
                    // The image pipeline does not set timestamp itself, so it is set here before
                    // saving.
                    timestamp = System.currentTimeMillis();
                    saveAndShareImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops any bounce still running on the toolbar, so only the newly tapped button animates.
     */
    private void clearButtonAnimations() {


        galleryButton.clearAnimation();
        bgButton.clearAnimation();
        gifButton.clearAnimation();
        textButton.clearAnimation();
        stickerButton.clearAnimation();
        doneButton.clearAnimation();

    }

    /**
     * frameIndex is zero based, so frame 0 shows 1 of 6.
     */
    private void setGifProgressMediaStore(final int frameIndex) {

        progressBar.setProgress(frameIndex + 1);
    }

    /**
     * Same mapping as setGifProgressMediaStore, used by the direct-file branch.
     */
    private void setGifProgressFile(final int frameIndex) {

        progressBar.setProgress(frameIndex + 1);
    }


    /**
     * loadGreetingItems runs on an io thread. onComplete then runs on the main thread and applies
     * the square size, shows the greeting at greetingPosition and attaches the horizontal greeting
     * list. onNext ignores the value, and the subscription is kept in disposables.
     */
    private void initEditorCanvas() {
        disposables.add(newSourceObservable()
                .map(s -> loadGreetingItems(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {

                    @Override
                    public void onComplete() {
                        midRelativeLayout.setLayoutParams(centerLayoutParams);

                        // Positions below 6 hold a drawable id and later ones a file path,
                        // following the order loadGreetingItems builds.
                        FrameItem frameItemObj = greetingItems.get(greetingPosition);

                        Bitmap mainBitmap;

                        if (greetingPosition < 6) {
                            mainBitmap = BitmapLoader.decodeResource(getResources(), Integer.parseInt(frameItemObj.getImagePath()));
                            greetingImageView.setImageBitmap(mainBitmap);
                        } else {
                            mainBitmap = BitmapLoader.decodeFile(frameItemObj.getImagePath());
                            greetingImageView.setImageBitmap(mainBitmap);
                        }

                        LinearLayoutManager llm = new LinearLayoutManager(GreetingsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        greetingRecycler.setLayoutManager(llm);
                        greetingAdapter = new TextEditMenuAdapter(contextRef.get(), listenerRef.get(), "SQUARE");
                        greetingAdapter.setItems(greetingItems);
                        // Turning off change animations lets setItemAt update a single item
                        // without the default cross-fade.
                        if (greetingRecycler.getItemAnimator() != null) {
                            ((SimpleItemAnimator) greetingRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
                        }
                        greetingRecycler.setHasFixedSize(true);
                        greetingRecycler.setAdapter(greetingAdapter);

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Integer result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }


    /**
     * Passes the saved item as the media_object parcelable along with the is_gif flag; a failure
     * to start is only logged.
     */
    private void openShareScreen(MediaItem mediaItem, boolean isGif) {
        try {
            Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", mediaItem);
            intent.putExtras(bundle);
            intent.putExtra("is_gif", isGif);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Saves screenshot under the current timestamp. It runs on the io thread, and its argument is
     * ignored.
     */
    private Uri createImageUri(String s) {
        return ImageSaver.saveToGallery(getApplicationContext(), screenshot, timestamp, disposables);
    }

    /**
     * Stamps the time before saving, so the name given to the share screen equals the file name.
     */
    private Uri createGifUri(String s) {
        Uri gifUri = null;
        try {

            timestamp = System.currentTimeMillis();
            gifUri = saveGifToStorage(screenshot, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gifUri;
    }

    /**
     * Saves the screenshot off the main thread. On the main thread it then builds a MediaItem from
     * the returned Uri and opens the share screen from the interstitial callback; a null result
     * shows the file-not-created toast.
     */
    private void saveAndShareImage() {
        try {
            if (disposables == null) {
                disposables = new CompositeDisposable();
            }
            disposables.add(newSourceObservable()
                    .map(this::createImageUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Uri>() {

                        private void shareMedia(MediaItem mediaItem) {
                            openShareScreen(mediaItem, false);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(Uri result) {
                            if (result != null) {
                                try {

                                    MediaItem unitObj = new MediaItem();
                                    unitObj.setUri(result.toString());
                                    unitObj.setName(timestamp + ".jpg");
                                    // parseId reads the numeric last segment of the content Uri.
                                    // If that segment is not a number, the exception is caught and
                                    // nothing is shared.
                                    unitObj.setId(ContentUris.parseId(result));

                                    // The share screen opens only from the callback passed to
                                    // showInterstitial, so it follows the ad handling.
                                    HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> shareMedia(unitObj), 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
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
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading overlay and renders the GIF on an io thread with progress from 0 to 6. It
     * then hides the overlay and shares the result or reports failure, as saveAndShareImage does.
     */
    private void saveAndShareGif() {
        try {

            loadingLayout.setVisibility(View.VISIBLE);
            disposables.add(newSourceObservable()
                    .map(this::createGifUri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Uri>() {

                        private void shareMedia(MediaItem mediaItem) {
                            openShareScreen(mediaItem, true);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        protected void onStart() {
                            super.onStart();
                            try {
                                // Max 6 matches the six frames saveGifToStorage writes.
                                progressBar.setMax(6);
                                progressBar.setProgress(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(Uri result) {
                            try {
                                // The overlay is hidden before either outcome, so a failure does
                                // not leave the editor blocked.
                                loadingLayout.setVisibility(View.INVISIBLE);
                                if (result != null) {
                                    try {

                                        MediaItem unitObj = new MediaItem();
                                        unitObj.setUri(result.toString());
                                        unitObj.setName(timestamp + ".gif");
                                        unitObj.setId(ContentUris.parseId(result));

                                        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> shareMedia(unitObj), 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {

                                    Toast.makeText(getApplicationContext(), getString(R.string.file_not_created), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A null Uri from the mapper ends here: it is reported as onNext does.
                            onNext(null);
                        }
                    }));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Clears edit mode only on the gif layer; the StickerView1 selection is cleared separately
     * with clearSelection.
     */
    public void deselectSticker() {
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
    }


    /**
     * The one StickerItemView in edit mode, or null before any is added.
     */
    private StickerItemView selectedSticker;

    /**
     * Keeps at most one StickerItemView in edit mode.
     */
    private void selectSticker(StickerItemView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * Sets the layout on every opening: full screen over a transparent background, with a
     * three-column grid of GreetingAssets.stickerDrawables, and a tap reaches onStickerSelected.
     * The back button uses its own animation instance, because bounceAnimation's end listener
     * would rerun the pending toolbar action.
     */
    private void showStickerDialog() {
        stickerDialog.setContentView(R.layout.stikcer_dialog_layout);
        if (stickerDialog.getWindow() != null) {
            stickerDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
            stickerDialog.getWindow().setBackgroundDrawableResource(R.color.Transparent);
            stickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final RecyclerView recyclerView = stickerDialog.findViewById(R.id.sticker_recycle);
        final ImageButton backButton = stickerDialog.findViewById(R.id.img_btn_sticker_back);
        stickerBackAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.startAnimation(stickerBackAnimation);
            }
        });
        stickerBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismisses only after the bounce, so the press is visible first.
                if (stickerDialog != null && stickerDialog.isShowing()) {
                    stickerDialog.dismiss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));

        // The adapter lists the same array that onStickerSelected indexes.
        DecorationAdapter vnAdapter = new DecorationAdapter(this, GreetingAssets.stickerDrawables, -1, StorageUtils.DecorationType.STICKERS);
        recyclerView.setAdapter(vnAdapter);
        stickerDialog.show();
    }

    /**
     * position indexes GreetingAssets.stickerDrawables, the same array the dialog's adapter
     * lists. The sticker goes onto the StickerView1 layer, not the GIF layer.
     */
    @Override
    public void onStickerSelected(int position) {
        StickerView1 mainCanvas = stickerView;


        // Decodes the resource at full size, with no sampling.
        Bitmap stickerBitmap = BitmapFactory.decodeResource(this.getResources(), GreetingAssets.stickerDrawables[position]);

        BitmapSticker sticker = new BitmapSticker(stickerBitmap);
        mainCanvas.addSticker(sticker, "Show Text");
        if (stickerDialog != null && stickerDialog.isShowing()) {
            stickerDialog.dismiss();
        }
    }

    @Override
    public void onMenuSelected(int index) {

    }

    @Override
    public void onGreetingBackgroundSelected(int position) {

    }

    /**
     * Returns the proposed layout unchanged for every position.
     */
    @Override
    public int getSingleViewType(int position, int layout) {
        return layout;
    }


    /**
     * The download runs on BackgroundExecutor; the task gets this activity, the list position and
     * the URL.
     */
    private void startDownload(String downloadUrl, final int position) {
        BackgroundExecutor.execute(new DownloadImageTask(this, position, downloadUrl));
    }

    /**
     * number indexes colorIds. The color goes to the text, its hint and the preview; the shadow
     * color is set separately in onBackgroundSelected.
     */
    @Override
    public void onColorSelected(int number) {

        int color = ContextCompat.getColor(getApplicationContext(), colorIds[number]);

        textInput.setTextColor(color);
        previewText.setTextColor(color);
        textInput.setHintTextColor(color);
        textInput.invalidate();
        previewText.invalidate();

    }

    /**
     * Caps the autofit preview size by font. Each of the 28 font indices falls into one of five
     * groups, 20, 23, 25, 27 or 30: font 5 gets 20 and font 2 gets 30. It is called on a font
     * change and in every background case of onTextClick.
     */
    private void applyPreviewTextSize() {
        switch (fontIndex) {
            case 0:
            case 12:
            case 15:
            case 16:
                previewText.setMaxTextSize(23);
                break;
            case 1:
            case 4:
            case 8:
            case 9:
            case 14:
                previewText.setMaxTextSize(27);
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
                previewText.setMaxTextSize(30);
                break;
            case 5:
            case 21:
            case 22:
            case 26:
                previewText.setMaxTextSize(20);
                break;
            case 6:
            case 7:

            case 19:
            case 20:
            case 23:
                previewText.setMaxTextSize(25);
                break;
        }
    }

    @Override
    public int getViewType(int position, int layout, int adLayout) {
        return 0;
    }


    /**
     * Crops CropWithShapeActivity.croppedResult to the box of its non-transparent pixels; the
     * argument is ignored. Example: a 200 × 100 result whose only opaque pixels lie in columns 40
     * to 159 and rows 20 to 79 gives firstX 40, firstY 20, lastX 160 and lastY 80, and so a 120 ×
     * 60 bitmap. A fully transparent result leaves firstX and firstY at 0 and returns the whole
     * bitmap.
     */
    private Bitmap trimTransparentEdges(String input) {
        int firstX = 0;
        int firstY = 0;
        int lastX = CropWithShapeActivity.croppedResult.getWidth();
        int lastY = CropWithShapeActivity.croppedResult.getHeight();
        // pixels is row-major, so pixel (x, y) is at x + y × width.
        int[] pixels = new int[CropWithShapeActivity.croppedResult.getWidth() * CropWithShapeActivity.croppedResult.getHeight()];
        CropWithShapeActivity.croppedResult.getPixels(pixels, 0, CropWithShapeActivity.croppedResult.getWidth(), 0, 0, CropWithShapeActivity.croppedResult.getWidth(), CropWithShapeActivity.croppedResult.getHeight());

        // Column scan from the left: firstX is the first column holding any pixel not equal to
        // Color.TRANSPARENT, 40 in the example. The comparison is on the whole ARGB value, so only
        // pixels that are exactly 0 count as empty.
        outer:
        for (int x = 0; x < CropWithShapeActivity.croppedResult.getWidth(); x++) {
            for (int y = 0; y < CropWithShapeActivity.croppedResult.getHeight(); y++) {
                if (pixels[x + y * CropWithShapeActivity.croppedResult.getWidth()] != Color.TRANSPARENT) {
                    firstX = x;
                    break outer;
                }
            }
        }

        // Row scan from the top, starting at firstX because the columns to its left are known to
        // be empty; firstY is 20 in the example.
        outer:
        for (int y = 0; y < CropWithShapeActivity.croppedResult.getHeight(); y++) {
            for (int x = firstX; x < CropWithShapeActivity.croppedResult.getWidth(); x++) {
                if (pixels[x + y * CropWithShapeActivity.croppedResult.getWidth()] != Color.TRANSPARENT) {
                    firstY = y;
                    break outer;
                }
            }
        }

        // Scans from the right edge back to firstX, and only down to firstY. lastX is one past the
        // last opaque column: 160 in the example. If no pixel is found, lastX keeps the full width.
        outer:
        for (int x = CropWithShapeActivity.croppedResult.getWidth() - 1; x >= firstX; x--) {
            for (int y = CropWithShapeActivity.croppedResult.getHeight() - 1; y >= firstY; y--) {
                if (pixels[x + y * CropWithShapeActivity.croppedResult.getWidth()] != Color.TRANSPARENT) {
                    lastX = x + 1;
                    break outer;
                }
            }
        }

        // Same scan from the bottom up, giving lastY = 80 in the example. If no pixel is found,
        // lastY keeps the full height.
        outer:
        for (int y = CropWithShapeActivity.croppedResult.getHeight() - 1; y >= firstY; y--) {
            for (int x = CropWithShapeActivity.croppedResult.getWidth() - 1; x >= firstX; x--) {
                if (pixels[x + y * CropWithShapeActivity.croppedResult.getWidth()] != Color.TRANSPARENT) {
                    lastY = y + 1;
                    break outer;
                }
            }
        }

        // Width and height are lastX minus firstX and lastY minus firstY: 160 − 40 = 120 and 80 −
        // 20 = 60 in the example.
        return Bitmap.createBitmap(CropWithShapeActivity.croppedResult, firstX, firstY, lastX - firstX, lastY - firstY);
    }

    /**
     * Acts only on RESULT_OK. A gallery pick leads to a crop chooser, a shape crop is trimmed and
     * added as a bitmap sticker, a hand crop adds HandCropActivity.resultBitmap, and the GIF
     * picker's result under request 200 adds an animated sticker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {

                if (data != null) {
                    // GalleryActivity returns the picked image as the image_uri parcelable. It is
                    // cropped to a shape, handed on to CropWithShapeActivity as a string under
                    // pic_uri, or by hand, handed on to HandCropActivity as cachedBitmap.
                    Uri image = data.getParcelableExtra("image_uri");
                    // Storing the chooser in handCropDialog replaces the Dialog from onCreate, so
                    // the hand-crop branch can dismiss this chooser when that activity returns.
                    // Item 0 is crop to shape, and any other item is crop by hand.
                    handCropDialog = new android.app.AlertDialog.Builder(this).setItems(new String[]{
                            getString(R.string.crop_to_shape), getString(R.string.crop_by_hand)}, (dialog, which) -> {
                        if (which == 0) {
                            Intent intent = new Intent(getApplicationContext(), CropWithShapeActivity.class);
                            intent.putExtra("pic_uri", image.toString());
                            startActivityForResult(intent, CROP_REQUEST_CODE);
                        } else {
                            // The image is decoded on the main thread before the launch and passed
                            // over in the static cachedBitmap, since the intent carries no extra.
                            cachedBitmap = BitmapLoader.decodeUri(getApplicationContext(), image);
                            startActivityForResult(new Intent(getApplicationContext(), HandCropActivity.class), CROP_REQUEST_CODE_BY_HAND);
                        }
                    }).show();
                }
            } else if (requestCode == CROP_REQUEST_CODE) {

                // Trimming scans every pixel, so it runs on the io thread while progressDialog is
                // shown; the trimmed bitmap becomes a static gif-layer sticker.
                disposables.add(newSourceObservable().map(s -> trimTransparentEdges(s))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<Bitmap>() {
                            @Override
                            public void onComplete() {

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

                            @Override
                            public void onNext(Bitmap bitmap) {

                                try {
                                    // A bitmap sticker is not added to stickerViews, so it stays
                                    // visible during capture and does not make the export a GIF.
                                    addStickerView(null, bitmap, 0);
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            } else if (requestCode == CROP_REQUEST_CODE_BY_HAND) {

                // The chooser may still be showing after the crop activity returns, so it is
                // closed here.
                if (handCropDialog != null && handCropDialog.isShowing()) {
                    handCropDialog.dismiss();
                }
                // resultBitmap is a static field of HandCropActivity; when it is null, nothing is
                // added.
                if (HandCropActivity.resultBitmap != null) {
                    addStickerView(null, HandCropActivity.resultBitmap, 0);
                }
            } else if (requestCode == 200) {
                // GifGridActivity returns the chosen GifItem as a Serializable under gif_obj.
                Bundle extras = data.getExtras();
                GifItem selectedGifObj = (GifItem) extras.getSerializable("gif_obj");

                if (selectedGifObj != null) {
                    addStickerView(selectedGifObj, null, 0);
                }
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The gif-layer selection is
     * cleared first so its edit frame is not drawn. Any exception, such as a view with width 0
     * that has not been laid out, is logged and null is returned.
     */
    public Bitmap captureView(View view) {
        this.deselectSticker();

        Bitmap returnedBitmap = null;
        if (view != null) {
            try {
                returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnedBitmap);
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();
        return returnedBitmap;
    }


    /**
     * Back closes layers in order: first the open background panel, then the bottom bar hidden for
     * text editing is shown again, and only after that does the activity finish.
     */
    @Override
    public void onBackPressed() {

        if (bgChangeLayout.getVisibility() == View.VISIBLE) {
            bgChangeLayout.startAnimation(slideOutAnimation);
            bgChangeLayout.setVisibility(View.INVISIBLE);
        } else if (bottomLayout.getVisibility() == View.INVISIBLE) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up views and listeners. The canvas size and the greeting list are filled in later by
     * initEditorCanvas, once layout has run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.gif_lay);
        contextRef = new WeakReference<>(this);
        listenerRef = new WeakReference<>(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        // The animations load once. bounceAnimation is a single object shared by all six toolbar
        // buttons, which is why its single end listener relies on pendingAction.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right_out);
        mainLayout = findViewById(R.id.main_relative);
        bgChangeLayout = findViewById(R.id.bg_change_rel);
        bottomLayout = findViewById(R.id.greeting_bottom_rel);
        midRelativeLayout = findViewById(R.id.midRelative);
        greetingImageView = findViewById(R.id.imageView);
        stickerContainer = findViewById(R.id.layout_for_stickers);
        gifStickerLayout = findViewById(R.id.layoutForGifStickers);
        greetingRecycler = findViewById(R.id.bg_recyler);


        stickerView = new StickerView1(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        stickerContainer.addView(stickerView, lp);
        loadingLayout = findViewById(R.id.loading_lay);
        // Setting a click listener, even null, marks the overlay clickable, so while it is visible
        // it takes the taps meant for the editor below.
        loadingLayout.setOnClickListener(null);
        // Posted so loadGreetingItems runs after the first layout pass, when mainLayout and
        // bottomLayout have measured sizes.
        midRelativeLayout.post(() -> initEditorCanvas());

        galleryButton = findViewById(R.id.img_btn_gretng_gallery);
        bgButton = findViewById(R.id.img_btn_gretng_bgs);
        gifButton = findViewById(R.id.img_btn_gretng_gifs);
        textButton = findViewById(R.id.img_btn_gretng_text);
        stickerButton = findViewById(R.id.img_btn_gretng_stickers);
        doneButton = findViewById(R.id.img_btn_gretng_done);
        // gif_icon has to be an AnimationDrawable for this cast; onResume sets and starts it
        // again.
        gifButton.setImageResource(R.drawable.gif_icon);
        AnimationDrawable gifAnim = (AnimationDrawable) gifButton.getDrawable();
        gifAnim.start();
        progressBar = findViewById(R.id.video_complition_seek);
        progressBar.setRadius(8);
        // Any interaction with a StickerView1 sticker ends gif-layer edit mode, so only one layer
        // shows a selection.
        stickerView.setOnStickerListener(new StickerView1.StickerListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                deselectSticker();

                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                    selectedSticker.invalidate();
                }

                // Moves stickerView to the top of its parent.
                stickerView.bringToFront();

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

                stickerView.bringToFront();

                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                    selectedSticker.invalidate();
                }
            }

            @Override
            public void onStickerDragged(Sticker sticker) {

                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                    selectedSticker.invalidate();
                }

            }

            @Override
            public void onStickerTouchUp(Sticker sticker) {

            }
        });

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        int grayColor = Color.parseColor("#545252");
        // Each button only clears other bounces, records its action and plays bounceAnimation; the
        // action itself runs when the animation ends.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = GALLERY_CLICK_ACTION;
                galleryButton.startAnimation(bounceAnimation);

            }
        });

        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = BG_CLICK_ACTION;

                bgButton.startAnimation(bounceAnimation);

            }
        });

        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = GIF_CLICK_ACTION;

                gifButton.startAnimation(bounceAnimation);

            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = TEXT_CLICK_ACTION;

                textButton.startAnimation(bounceAnimation);

            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = STICKER_CLICK_ACTION;

                stickerButton.startAnimation(bounceAnimation);

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                pendingAction = DONE_CLICK_ACTION;

                doneButton.startAnimation(bounceAnimation);

            }
        });

        // Every action first clears the selection on both layers. Gallery, GIF, text and sticker
        // close the background panel if it is open before opening their screen or dialog;
        // background toggles the panel; done starts the export.
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                switch (pendingAction) {
                    case GALLERY_CLICK_ACTION:
                        if (bgChangeLayout.getVisibility() == View.VISIBLE) {
                            bgChangeLayout.startAnimation(slideOutAnimation);
                            bgChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        openGallery();

                        break;
                    case BG_CLICK_ACTION:

                        // Slides the panel in when it is hidden and out when it is shown.
                        if (bgChangeLayout.getVisibility() == View.INVISIBLE) {
                            bgChangeLayout.startAnimation(slideInAnimation);
                            bgChangeLayout.setVisibility(View.VISIBLE);
                        } else {
                            bgChangeLayout.startAnimation(slideOutAnimation);
                            bgChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case GIF_CLICK_ACTION:
                        if (bgChangeLayout.getVisibility() == View.VISIBLE) {
                            bgChangeLayout.startAnimation(slideOutAnimation);
                            bgChangeLayout.setVisibility(View.INVISIBLE);
                        }

                        // The picker's result comes back through onActivityResult with request
                        // code 200.
                        Intent intent = new Intent(getApplicationContext(), GifGridActivity.class);
                        startActivityForResult(intent, 200);
                        break;
                    case TEXT_CLICK_ACTION:
                        if (bgChangeLayout.getVisibility() == View.VISIBLE) {
                            bgChangeLayout.startAnimation(slideOutAnimation);
                            bgChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        placeholderTexts = new String[]{"ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC", "ABC"};
                        showTextDialog();
                        break;
                    case STICKER_CLICK_ACTION:
                        if (bgChangeLayout.getVisibility() == View.VISIBLE) {
                            bgChangeLayout.startAnimation(slideOutAnimation);
                            bgChangeLayout.setVisibility(View.INVISIBLE);
                        }
                        showStickerDialog();
                        break;

                    // This is the last case, so no break is needed.
                    case DONE_CLICK_ACTION:
                        shareGreetingCard();

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // A tap on empty canvas clears the selection on both sticker layers.
        midRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (stickerView != null) {
                    stickerView.clearSelection();
                    stickerView.invalidate();
                }

                deselectSticker();
            }
        });

        // requestWindowFeature has to be called before any content is set, so it is done here
        // rather than in showStickerDialog.
        stickerDialog = new Dialog(this);
        stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        handCropDialog = new Dialog(this);
        handCropDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    /**
     * Dialogs still showing are dismissed so their windows do not outlive the activity. Disposing
     * cancels pending saves and trims, and each animated sticker's handler loses its queued
     * callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handCropDialog != null && handCropDialog.isShowing()) {
            handCropDialog.dismiss();
            handCropDialog = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (stickerDialog != null && stickerDialog.isShowing()) {
            stickerDialog.dismiss();
            stickerDialog = null;
        }
        if (disposables != null) {
            disposables.dispose();
        }
        if (stickerViews.size() > 0) {
            for (int i = 0; i < stickerViews.size(); i++) {
                StickerItemView stickerItemView = stickerViews.get(i);
                stickerItemView.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Restarts the toolbar GIF icon animation, which onCreate also started.
     */
    @Override
    protected void onResume() {
        super.onResume();

        gifButton.setImageResource(R.drawable.gif_icon);
        AnimationDrawable gifAnim = (AnimationDrawable) gifButton.getDrawable();
        gifAnim.start();
    }

    /**
     * Builds a fresh text dialog on every call, pinned to the bottom with the keyboard shown. The
     * bottom toolbar is hidden while it is open and shown again on dismiss. Tabs switch between
     * the keyboard and four option cards: text background, font, color and shadow color. Each tab
     * handler hides the first open card it finds, so together they keep at most one card visible.
     * The done button turns the text into a sticker.
     */
    void showTextDialog() {
        textBgList.clear();
        for (int i = 0; i < textBgIds.length; i++) {
            textBgList.add(textBgIds[i]);
        }
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        textDialog = null;
        textDialog = new Dialog(GreetingsActivity.this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.text, null);


        textDialog.setContentView(addView);
        textDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The keyboard opens with the dialog, and the window is panned rather than resized.
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setCancelable(true);


        textDialog.show();


        textDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (bottomLayout.getVisibility() == View.INVISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Hidden here; the dismiss listener, the done paths or a back press show it again.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

        RelativeLayout bottomRelative = textDialog.findViewById(R.id.bottom_relative);
        keyboardLayout = textDialog.findViewById(R.id.keyboard_layout);
        fontLayout = textDialog.findViewById(R.id.font_layout);
        colorLayout = textDialog.findViewById(R.id.color_layout);
        bgColorLayout = textDialog.findViewById(R.id.bg_color_layout);
        fontCardView = textDialog.findViewById(R.id.font_card_view);
        RecyclerView textBgRecycler = textDialog.findViewById(R.id.text_bg_recycler_view);
        textBgCardView = textDialog.findViewById(R.id.text_bg_card_view);
        colorCardView = textDialog.findViewById(R.id.color_card_view);
        previewText = textDialog.findViewById(R.id.tv_autofit);
        autofitLayout = textDialog.findViewById(R.id.tv_auto_fit_layout);
        addTextBgLayout = textDialog.findViewById(R.id.add_text_bg_layout);
        textBgImage = textDialog.findViewById(R.id.iv_text_bg);
        shadowColorView = textDialog.findViewById(R.id.shadow_color_view);
        editLayout = textDialog.findViewById(R.id.edit_layout);
        final RelativeLayout textRoot = textDialog.findViewById(R.id.activity_my_tri_core_text);
        RelativeLayout doneView = textDialog.findViewById(R.id.done);
        textBgLayout = textDialog.findViewById(R.id.text_bg_layout);
        RecyclerView fontsRecycler = textDialog.findViewById(R.id.font_recycler_view);
        RecyclerView colorsRecycler = textDialog.findViewById(R.id.colors_recycle_view);
        RecyclerView shadowColorRecyclerView = textDialog.findViewById(R.id.shadow_color_recycle_view);
        DiscreteSeekBar intensityDiscreteSeekBar = textDialog.findViewById(R.id.seek_bar_intencity);
        DiscreteSeekBar xSeekBar = textDialog.findViewById(R.id.seek_bar_x_shadow);
        DiscreteSeekBar ySeekBar = textDialog.findViewById(R.id.seek_bar_y_shadow);


        textInput = textDialog.findViewById(R.id.et_text);
        textInput.requestFocus();
        textInput.setTextColor(Color.WHITE);
        textInput.setTextSize(40f);

        // Clears only the underline bit and keeps the other paint flags.
        previewText.setPaintFlags(previewText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));

        // Tapping the field moves the highlight to the keyboard tab.
        textInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                keyboardLayout.setBackgroundColor(Color.BLACK);
                textBgLayout.setBackgroundColor(Color.TRANSPARENT);
                fontLayout.setBackgroundColor(Color.TRANSPARENT);
                colorLayout.setBackgroundColor(Color.TRANSPARENT);
                bgColorLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        // Range 0 to 25. A value of 0 becomes radius 1, because setShadowLayer with radius 0
        // removes the shadow; 7 gives radius 7.
        intensityDiscreteSeekBar.setMax(25);
        intensityDiscreteSeekBar.setProgress(0);
        intensityDiscreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 0) {
                    shadowRadius = 1;
                } else {
                    shadowRadius = value;
                }

                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Range 0 to 20, starting at 10, mapped to an offset of value − 10: 14 gives 4, 3 gives −7
        // and 10 gives 0.
        xSeekBar.setMax(20);
        xSeekBar.setProgress(10);
        xSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

                if (value == 10) {
                    shadowDx = 0;
                } else if (value > 10) {
                    shadowDx = value - 10;
                } else if (value < 10) {
                    shadowDx = value - 10;
                }


                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Same mapping as the x bar, for the vertical offset.
        ySeekBar.setMax(20);
        ySeekBar.setProgress(10);
        ySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (value == 10) {
                    shadowDy = 0;
                } else if (value > 10) {
                    shadowDy = value - 10;
                } else if (value < 10) {
                    shadowDy = value - 10;
                }


                textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Text that is empty after trimming is refused whether or not a background is chosen. With
        // a background, editLayout is snapshotted into a bitmap sticker; without one,
        // commitTextSticker builds a TextSticker.
        doneView.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                if (textInput.getText().toString().trim().length() == 0 && !textBgSelected || textInput.getText().toString().trim().length() == 0 && textBgSelected) {
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                } else if (textInput.getText().toString().trim().length() != 0 && textBgSelected) {

                    // editLayout was sized to the background bitmap in onTextClick, so a 600 × 400
                    // background yields a 600 × 400 sticker of whatever editLayout draws.
                    Bitmap bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    editLayout.draw(canvas);


                    BitmapSticker drawableSticker = new BitmapSticker(bitmap);
                    stickerView.addSticker(drawableSticker, "Show Text");
                    textDialog.dismiss();
                    if (bottomLayout.getVisibility() == View.INVISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                } else if (textInput.getText().toString().trim().length() != 0 && !textBgSelected) {
                    commitTextSticker();
                }

                // After any non-empty text, textBgSelected resets so the next text starts without
                // a background.
                if (textInput.getText().toString().trim().length() != 0) {
                    textBgSelected = false;
                }

            }
        });


        // Grid widths are 4 columns for fonts, 5 for text backgrounds and 10 for both color lists.
        // The callbacks index fontFiles, textBgIds and colorIds directly, so each adapter must
        // list its array in the same order.
        fontsRecycler.setLayoutManager(new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false));

        EditOptionAdapter fontEditAdapter = new EditOptionAdapter(this, fontFiles, "FONTS");
        fontsRecycler.setAdapter(fontEditAdapter);

        textBgRecycler.setLayoutManager(new GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false));

        EditOptionAdapter textBgAdapter = new EditOptionAdapter(this, textBgList, "TEXTS");
        textBgRecycler.setAdapter(textBgAdapter);

        colorsRecycler.setLayoutManager(new GridLayoutManager(this, 10, LinearLayoutManager.VERTICAL, false));

        EditOptionAdapter colorsAdapter = new EditOptionAdapter(this, colorIds, "COLOR LIST");
        colorsRecycler.setAdapter(colorsAdapter);

        shadowColorRecyclerView.setLayoutManager(new GridLayoutManager(this, 10, LinearLayoutManager.VERTICAL, false));

        EditOptionAdapter shadowColorsAdapter = new EditOptionAdapter(this, colorIds, "BG LIST");
        shadowColorRecyclerView.setAdapter(shadowColorsAdapter);

        // The keyboard tab starts highlighted, since the keyboard opens with the dialog.
        keyboardLayout.setBackgroundColor(Color.BLACK);
        // Returns to typing: hides the open card, highlights the keyboard tab, refocuses the field
        // and asks for the soft keyboard.
        keyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    keyboardLayout.setBackgroundColor(Color.BLACK);
                    textInput.requestFocus();
                    inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Text background tab: moves the cursor to the end, hides the keyboard and whichever other
        // card is open, then shows the background card and highlights its tab.
        textBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    textInput.setSelection(textInput.getText().length());
                    inputMethodManager.hideSoftInputFromWindow(textRoot.getWindowToken(), 0);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Font tab: the same steps, ending with the font card shown and its tab highlighted.
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(textRoot.getWindowToken(), 0);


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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Color tab: the same pattern, ending with the color card shown.
        colorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(textRoot.getWindowToken(), 0);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shadow color tab: the same pattern, ending with the shadow color card shown.
        bgColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    textInput.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(textRoot.getWindowToken(), 0);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Estimates the keyboard height as the display height minus the bottom of the visible
        // frame, for example 2000 − 1200 = 800. Above 100 px the keyboard counts as open, and
        // bottomRelative takes that height and is shown, once, while it is still invisible.
        textRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                textRoot.getWindowVisibleDisplayFrame(r);
                int heightDiff = getResources().getDisplayMetrics().heightPixels - r.bottom;
                if (heightDiff > 100) {
                    if (bottomRelative.getVisibility() == View.INVISIBLE) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDiff);
                        bottomRelative.setLayoutParams(params);
                        bottomRelative.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Every dialog starts in fontFiles[0].
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[0]));

        // Touching the field closes an open font, color or shadow card and highlights the keyboard
        // tab. Returning false lets the EditText still handle the touch for the cursor and
        // keyboard.
        textInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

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

        // Touching the preview unhighlights the open tab, refocuses textInput and asks for the
        // keyboard without hiding the card. Returning false keeps the view's own touch handling.
        previewText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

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
                textInput.requestFocus();
                inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
                return false;
            }
        });

    }


    /**
     * Applies text background position, an index into textBgIds. Index 0 is the no-background
     * entry and switches back to plain text. Any other index places an autofit preview over the
     * background image. Each background needs its own case in the switch below.
     */
    @Override
    public void onTextClick(int position) {

        textBgSelected = true;
        addTextBgLayout.setVisibility(View.VISIBLE);
        autofitLayout.setVisibility(View.VISIBLE);
        previewText.setVisibility(View.VISIBLE);
        // Decoded only to learn its pixel size for editLayout and the margins.
        Bitmap textBgBitmap = BitmapFactory.decodeResource(this.getResources(), textBgIds[position]);
        imageHeight = textBgBitmap.getHeight();
        imageWidth = textBgBitmap.getWidth();
        textBgImage.setImageResource(textBgIds[position]);

        // Existing text is copied into the preview with textInput's shadow, typeface and color, so
        // the preview matches what was typed.
        if (textInput.getText().toString().trim().length() != 0) {
            previewText.setText("   " + textInput.getText() + "   ");
            int shadowColor = textInput.getShadowColor();
            float dx = textInput.getShadowDx();
            float dy = textInput.getShadowDy();
            float radius = textInput.getShadowRadius();
            previewText.setShadowLayer(radius, dx, dy, shadowColor);
            previewText.setTypeface(textInput.getTypeface());
            previewText.setTextColor(textInput.getCurrentTextColor());
        }

        RelativeLayout.LayoutParams currentLayoutParam = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        currentLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editLayout.setLayoutParams(currentLayoutParam);


        // textInput shrinks to 1 × 1 so it keeps taking input while the preview shows the text
        // over the background.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(1, 1);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textInput.setLayoutParams(layoutParam);

        // Mirrors each edit into the preview with the same three-space padding.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previewText.setText("   " + textInput.getText() + "   ");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // The text box is as wide as the background and 1/3.8 as tall: a width of 600 gives (int)
        // 157.89 = 157. Each case below sets its margins as fractions of the image size.
        RelativeLayout.LayoutParams fitTextParam = new RelativeLayout.LayoutParams(imageWidth, (int) (imageWidth / 3.8));
        RelativeLayout.LayoutParams autoTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Each background places the text box at its own offset and tilt
        switch (position) {
            // Index 0 restores plain editing: full-width textInput, no background image, autofit
            // hidden and textBgSelected false.
            case 0:
                textBgSelected = false;
                currentLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                currentLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                editLayout.setLayoutParams(currentLayoutParam);


                RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                textInput.setLayoutParams(layoutParam2);

                textBgImage.setImageResource(0);
                addTextBgLayout.setVisibility(View.GONE);
                autofitLayout.setVisibility(View.GONE);
                previewText.setTextSize(10f);

                break;
            case 1:
                // For a 600 × 400 background: left 600 / 17 = 35, top (int)(400 / 7.8) = 51, right
                // 600 / 14 = 42.
                fitTextParam.setMargins(imageWidth / 17, (int) (imageHeight / 7.8), imageWidth / 14, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 2:
                fitTextParam.setMargins(imageWidth / 17, (int) (imageHeight / 3.4), imageWidth / 17, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 3:
                fitTextParam.setMargins(imageWidth / 15, (int) (imageHeight / 3.2), imageWidth / 15, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 4:
                fitTextParam.setMargins(imageWidth / 9, (int) (imageHeight / 2.8), imageWidth / 9, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 5:
                fitTextParam.setMargins(imageWidth / 10, imageHeight / 4, imageWidth / 9, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 6:
                fitTextParam.setMargins(imageWidth / 15, (int) (imageHeight / 3.5), imageWidth / 15, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 7:
                fitTextParam.setMargins(imageWidth / 14, (int) (imageHeight / 3.4), imageWidth / 9, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 8:
                fitTextParam.setMargins(imageWidth / 30, (int) (imageHeight / 4.5), imageWidth / 30, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 9:
                fitTextParam.setMargins((int) (imageWidth / 7.5), (int) (imageHeight / 3.8), imageWidth / 30, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 10:
                fitTextParam.setMargins(imageWidth / 20, (int) (imageHeight / 3.5), imageWidth / 20, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 11:
                fitTextParam.setMargins(imageWidth / 20, imageHeight / 6, imageWidth / 20, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 12:
                fitTextParam.setMargins(imageWidth / 20, imageHeight / 7, imageWidth / 20, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 13:
                fitTextParam.setMargins(imageWidth / 17, imageHeight / 3, imageWidth / 17, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 14:
                fitTextParam.setMargins(imageWidth / 15, (int) (imageHeight / 3.6), imageWidth / 15, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 15:
                fitTextParam.setMargins(imageWidth / 15, imageHeight / 4, imageWidth / 14, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autofitLayout.setRotation(0);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 16:
                fitTextParam.setMargins(imageWidth / 4, imageHeight / 4, imageWidth / 20, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 17:
                fitTextParam.setMargins(imageWidth / 18, (int) (imageHeight / 3.5), imageWidth / 18, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 18:

                fitTextParam.setMargins(imageWidth / 13, (int) (imageHeight / 4.5), imageWidth / 15, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 19:
                fitTextParam.setMargins(imageWidth / 13, (int) (imageHeight / 3.5), imageWidth / 13, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 20:
                fitTextParam.setMargins(imageWidth / 15, (int) (imageHeight / 4.5), imageWidth / 15, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 21:
                fitTextParam.setMargins(imageWidth / 15, imageHeight / 4, imageWidth / 18, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 22:

                fitTextParam.setMargins(imageWidth / 12, imageHeight / 9, imageWidth / 14, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setLayoutParams(fitTextParam);
                // This case and the two after it tilt the text box, by −8, −9 and −5 degrees.
                // Every other case resets the rotation to 0, since autofitLayout keeps it between
                // choices.
                autofitLayout.setRotation(-8);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 23:
                fitTextParam.setMargins(imageWidth / 7, imageHeight / 4, imageWidth / 7, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(-9);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 24:

                fitTextParam.setMargins(imageWidth / 27, (int) (imageHeight / 3.8), imageWidth / 27, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setLayoutParams(fitTextParam);
                autofitLayout.setRotation(-5);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 25:
                fitTextParam.setMargins(imageWidth / 7, (int) (imageHeight / 3.5), imageWidth / 10, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 26:
                fitTextParam.setMargins((int) (imageWidth / 8.5), (int) (imageHeight / 3.3), (int) (imageWidth / 8.5), 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 27:
                fitTextParam.setMargins((int) (imageWidth / 7.5), imageHeight / 5, imageWidth / 20, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 28:
                fitTextParam.setMargins(imageWidth / 10, imageHeight / 3, imageWidth / 10, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
            case 29:
                fitTextParam.setMargins(imageWidth / 17, (int) (imageHeight / 2.8), imageWidth / 19, 0);
                applyPreviewTextSize();
                autofitLayout.setPadding(5, 5, 5, 5);
                autofitLayout.setRotation(0);
                autofitLayout.setLayoutParams(fitTextParam);
                autoTextParam.addRule(RelativeLayout.ALIGN_BASELINE);
                autoTextParam.setMargins(5, 5, 5, 5);
                autoTextParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewText.setLayoutParams(autoTextParam);
                break;
        }

    }


    /**
     * Sets the text shadow color. position indexes colorIds, and the current radius and offsets
     * are kept.
     */
    @Override
    public void onBackgroundSelected(int position) {

        shadowColor = ContextCompat.getColor(getApplicationContext(), colorIds[position]);
        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        previewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }


    /**
     * Builds a TextSticker from textInput's text, shadow, typeface and color and adds it to
     * stickerView, then closes the dialog and shows the toolbar again. Empty text shows a toast
     * instead; the done handler already refuses text that is empty after trimming.
     */
    public void commitTextSticker() {
        try {
            if (textInput.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
            } else {
                TextSticker textSticker = new TextSticker(getApplicationContext());
                textSticker.setText(textInput.getText());
                int sColor = textInput.getShadowColor();
                float sdx = textInput.getShadowDx();
                float sdy = textInput.getShadowDy();
                float srad = textInput.getShadowRadius();
                textSticker.setShadow(srad, sdx, sdy, sColor);
                textSticker.setTypeface(textInput.getTypeface());
                textSticker.setTextColor(textInput.getCurrentTextColor());
                // The alpha is taken from textInput and set on the whole stickerView, not on the
                // single sticker.
                stickerView.setConstrained(true);
                stickerView.setAlpha(textInput.getAlpha());
                textSticker.resizeText();

                stickerView.addSticker(textSticker, "Normal Text");
                stickerView.setLocked(false);
                textDialog.dismiss();
                if (bottomLayout.getVisibility() == View.INVISIBLE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Stores the font index, updates the preview size cap, and applies the typeface to both the
     * field and the preview.
     */
    @Override
    public void onFontSelected(int position) {
        fontIndex = position;
        applyPreviewTextSize();
        textInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));
        previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontFiles[position]));

        // Sets the preview to its own current size in pixels again, now with the new typeface.
        float textSize = previewText.getTextSize();
        previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * An icon URL containing "https" marks a greeting that is not downloaded yet. It is fetched
     * only when online, from its download URL. Otherwise the greeting is shown at once and any
     * "New" label is cleared.
     */
    @Override
    public void onFrameClick(String image, String downloadUrl, int position) {
        if (image.contains("https")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                try {
                    downloadGreeting(downloadUrl, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // An item with status New is reset to empty and written back to the adapter.
            FrameItem frameItemObj = greetingItems.get(position);
            if (frameItemObj.getStatus().equals("New")) {
                frameItemObj.setStatus("");
                greetingAdapter.setItemAt(position, frameItemObj);
            }

            Bitmap mainBitmap;

            // only the first six items hold drawable ids, the rest are file paths
            if (position < 6) {
                mainBitmap = BitmapLoader.decodeResource(getResources(), Integer.parseInt(frameItemObj.getImagePath()));
                greetingImageView.setImageBitmap(mainBitmap);
            } else {
                mainBitmap = BitmapLoader.decodeFile(frameItemObj.getImagePath());
                greetingImageView.setImageBitmap(mainBitmap);
            }
        }

    }

}
