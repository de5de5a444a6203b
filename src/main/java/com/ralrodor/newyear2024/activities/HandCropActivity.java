/*
 * Cuts out the area enclosed by the points in SomeView.points from an image and produces a cropped
 * bitmap with a soft edge. onCreate shows the cached greeting bitmap in an ImageView. On the first
 * layout pass it renders that view into workingBitmap and swaps in the drawing view. The undo,
 * redo, reset and done buttons each run their action only when their bounce animation ends. Done
 * runs a background task that masks workingBitmap with the point path, finds the opaque bounds of
 * that mask, and writes the soft-edged crop into the static resultBitmap before the activity
 * finishes with RESULT_OK.
 */
package com.ralrodor.newyear2024.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.handCrop.SomeView;

public class HandCropActivity extends Activity {
    private Animation undoAnimation, redoAnimation, resetAnimation, doneAnimation;
    CropAction lastAction;
    private SomeView someView;
    /**
     * Starts as the cached greeting bitmap. The view render replaces it on first layout, and
     * applyCrop later replaces it with the unmasked crop.
     */
    public static Bitmap workingBitmap;
    /**
     * Written by applyCrop and set to null when the background crop throws. On empty bounds it
     * keeps its previous value.
     */
    public static Bitmap resultBitmap;
    public static ImageButton undoBtn, redoBtn, resetBtn;
    public static int screenWidth, screenHeight;
    private ProgressDialog pDialog;

    private enum CropAction {UNDO, REDO, RESET, DONE}

    /**
     * Find bounds of opaque part of the bitmap.
     */
    private int[] findOpaqueBounds(Bitmap bitmap) {
        // Minimums start past the far edge and maximums at zero, so the first non-transparent
        // pixel sets all four.
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = 0, maxY = 0;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Any alpha above zero counts, so the faint outer halo of a blurred mask widens
                // the bounds.
                int alpha = Color.alpha(bitmap.getPixel(x, y));
                if (alpha != 0) {
                    if (x < minX)
                        minX = x;
                    if (y < minY)
                        minY = y;
                    if (x > maxX)
                        maxX = x;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }

        // This is also true when the opaque pixels span a single column or row, since max equals
        // min there. applyCrop treats the empty array as nothing to crop.
        if (maxX <= minX || maxY <= minY)// bitmap is transparent.
            return new int[]{};

        // Inclusive pixel bounds, in the order left, top, right, bottom.
        return new int[]{minX, minY, maxX, maxY};
    }

    /**
     * Fills resultBitmap with the bounds-sized piece of workingBitmap clipped to the point path
     * with a blurred edge, then shrinks workingBitmap to the same rectangle without the mask. With
     * empty bounds it finishes the activity and writes nothing.
     */
    private void applyCrop(int[] bounds) {
        if (bounds.length == 0) {
            finish();
            return;
        }

        int left = bounds[0];
        int top = bounds[1];
        int right = bounds[2];
        int bottom = bounds[3];

        // The max column and row are included. For example, bounds {10, 20, 110, 220} give a
        // 101x201 bitmap.
        int width = right - left + 1;
        int height = bottom - top + 1;

        resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A 25 pixel blur, narrower than the 100 that the done task passes to createMaskBitmap,
        // softens the edge drawn into the result.
        paint.setMaskFilter(new BlurMaskFilter(25f, BlurMaskFilter.Blur.NORMAL));

        Path path = new Path();

        // Shifts the shared points in place into crop coordinates. For example, a point at (150,
        // 300) with bounds starting at (10, 20) becomes (140, 280), and it stays shifted after
        // this call.
        for (int i = 0; i < SomeView.points.size(); i++)
            SomeView.points.get(i).x -= left;

        for (int i = 0; i < SomeView.points.size(); i++)
            SomeView.points.get(i).y -= top;

        if (SomeView.points.size() > 0) {
            for (int i = 0; i < SomeView.points.size(); i++) {
                float curx = SomeView.points.get(i).x;
                float cury = SomeView.points.get(i).y;
                if (i == 0) {
                    path.moveTo(curx, cury);
                } else {
                    path.lineTo(curx, cury);
                }
            }
        } else {
            // Without points the path covers the whole result canvas, so every pixel of the
            // rectangle is kept.
            path.moveTo(0, 0);
            path.lineTo(canvas.getWidth(), 0);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(0, canvas.getHeight());
        }

        path.close();
        canvas.drawPath(path, paint);
        // SRC_IN keeps the bitmap's pixels only where the blurred path already put alpha, fading
        // them toward its edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The negative offset moves the top-left corner of the bounds to the canvas origin.
        canvas.drawBitmap(workingBitmap, -left, -top, paint);

        // If this copy runs out of memory, the error is printed and workingBitmap stays uncropped,
        // while resultBitmap is already written.
        try {
            Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(croppedBitmap);
            canvas1.drawBitmap(workingBitmap, -left, -top, null);
            workingBitmap = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Greys out and disables the undo, redo and reset buttons. onCreate calls it once, right after
     * resetting the drawing view.
     */
    private void dimButtons() {
        undoBtn.setAlpha(.20f);
        undoBtn.setClickable(false);

        redoBtn.setAlpha(.20f);
        redoBtn.setClickable(false);
        resetBtn.setAlpha(.20f);
        resetBtn.setClickable(false);
    }

    // Crops the working bitmap to the opaque run found along its top row and the matching column.
    private void trimToContent() {
        int left = 0;
        int top = 0;
        int right = workingBitmap.getWidth();
        int bottom = workingBitmap.getHeight();

        int wi = workingBitmap.getWidth();
        int hi = workingBitmap.getHeight();

        boolean topEdgeFound = false;
        boolean leftEdgeFound = false;

        // Scans row 0. Left becomes the first opaque column, and right the first transparent
        // column after it, or the last column when the run reaches the edge. For example, opaque
        // columns 10 to 109 give left 10 and right 110. If row 0 has no opaque pixel, left stays 0
        // and right stays the full width.
        for (int x = 0; x < wi; x++) {
            int alpha = Color.alpha(workingBitmap.getPixel(x, 0));
            if (!leftEdgeFound) {
                if (alpha != 0) {
                    leftEdgeFound = true;
                    left = x;
                }
            } else {
                if (alpha == 0 || x == wi - 1) {
                    right = x;
                    break;
                }
            }
        }

        // Runs the same scan down column left to find top and bottom. The width and height
        // computed below exclude the right column and the bottom row.
        for (int y = 0; y < hi; y++) {
            int alpha = Color.alpha(workingBitmap.getPixel(left, y));
            if (!topEdgeFound) {
                if (alpha != 0) {
                    topEdgeFound = true;
                    top = y;
                }
            } else {
                if (alpha == 0 || y == hi - 1) {
                    bottom = y;
                    break;
                }
            }
        }

        // Keeps createBitmap from being asked for a zero or negative size, which it rejects.
        if (right <= left || bottom <= top) return;


        int w = right - left;
        int h = bottom - top;
        Bitmap b;

        b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Matrix m = new Matrix();
        m.setTranslate(-left, -top);
        c.drawBitmap(workingBitmap, m, null);


        workingBitmap = b.copy(Bitmap.Config.ARGB_8888, true);


    }

    /**
     * Returns a new bitmap the size of workingBitmap that holds its pixels only inside the closed
     * point path, blurred by radius. With no points it first trims workingBitmap and then keeps
     * all of it.
     */
    protected Bitmap createMaskBitmap(int radius) {
        if (SomeView.points.size() == 0) {
            trimToContent();
        }
        // This local shadows the static resultBitmap, so only applyCrop writes the static field.
        Bitmap resultBitmap = Bitmap.createBitmap(workingBitmap.getWidth(),
                workingBitmap.getHeight(), workingBitmap.getConfig());

        Canvas canvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

        Path path = new Path();


        if (SomeView.points.size() > 0) {
            // Consecutive points become straight segments, and close() later joins the last point
            // back to the first.
            for (int i = 0; i < SomeView.points.size(); i++) {
                float curx = SomeView.points.get(i).x;
                float cury = SomeView.points.get(i).y;
                if (i == 0) {
                    path.moveTo(curx, cury);
                } else {
                    path.lineTo(curx, cury);
                }
            }
        } else {
            path.moveTo(0, 0);
            path.lineTo(canvas.getWidth(), 0);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(0, canvas.getHeight());
        }

        path.close();


        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(workingBitmap, 0, 0, paint);

        return resultBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_hand_crop);
        pDialog=new ProgressDialog(this);
        pDialog.setMessage("Saving....");

        // The source image comes from another activity's static field, not from the intent.
        Bitmap b = GreetingsActivity.cachedBitmap;

        someView = findViewById(R.id.some_view);
        final ImageView iv = findViewById(R.id.iv);
        iv.setImageBitmap(b);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ViewTreeObserver vto = iv.getViewTreeObserver();
        // Runs once the image view has been measured. Drawing the view into a bitmap of its
        // measured size captures the image as displayed, so workingBitmap's pixels share the
        // view's coordinates.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap bitmap = Bitmap.createBitmap(iv.getMeasuredWidth(),
                        iv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                iv.draw(c);
                workingBitmap = bitmap;
                ViewTreeObserver obs = iv.getViewTreeObserver();
                // Removed after the first pass so that later layouts, including the one after the
                // view is hidden, do not capture again.
                obs.removeGlobalOnLayoutListener(this);
                iv.setVisibility(View.GONE);
                someView.setVisibility(View.VISIBLE);
            }
        });
        undoAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_animation);
        redoAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_animation);
        resetAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_animation);
        doneAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bounce_animation);
        // This runs before the layout callback, so the original bitmap serves as workingBitmap
        // only until that callback replaces it.
        workingBitmap = b;
        System.gc();

        ImageButton doneBtn = findViewById(R.id.crop_ok);
        undoBtn = findViewById(R.id.crop_undo);
        redoBtn = findViewById(R.id.crop_redo);
        resetBtn = findViewById(R.id.crop_reset);

        // Each button only records the action and starts its bounce. The matching animation
        // listener below does the work when the bounce ends.
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastAction = CropAction.RESET;
                resetBtn.startAnimation(resetAnimation);
            }
        });

        undoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                lastAction = CropAction.UNDO;
                undoBtn.startAnimation(undoAnimation);


            }
        });
        redoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastAction = CropAction.REDO;
                redoBtn.startAnimation(redoAnimation);


            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lastAction = CropAction.DONE;
                doneBtn.startAnimation(doneAnimation);

            }
        });
        undoAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                undoBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_color));
                // After an undo, redo becomes available again.
                redoBtn.setAlpha(1f);
                redoBtn.setClickable(true);
                resetBtn.setImageResource(R.drawable.ic_reset_icon);
                if (someView != null)
                    someView.undo();
                undoBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));
            }
        });
        redoAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redoBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_color));
                undoBtn.setImageResource(R.drawable.ic_undo_icon);
                resetBtn.setImageResource(R.drawable.ic_reset_icon);
                if (someView != null)
                    someView.redo();
                redoBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));

            }
        });
        resetAnimation.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.blue_color));
                if (someView != null)
                    someView.reset();
                resetBtn.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.Transparent));
            }
        });
        doneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                someView.invalidate();

                // Masking and cropping run off the UI thread behind the progress dialog.
                // Exceptions are swallowed, so the activity still returns RESULT_OK and finishes,
                // with no result bitmap.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        try {
                            // Masks, measures and crops in that order, because the bounds come
                            // from the blurred mask and applyCrop shifts the points by them.
                            Bitmap masked = createMaskBitmap(100);
                            int[] bounds = findOpaqueBounds(masked);
                            applyCrop(bounds);
                        }catch (Exception ex){
                            ex.printStackTrace();
                            resultBitmap = null;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        pDialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        pDialog.show();
                    }
                }.execute();
            }
        });

        // Starts with the drawing view reset and the history buttons dimmed.
        if (someView!=null)
            someView.reset();
        dimButtons();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SomeView.bitmap is static, so it is recycled and cleared when this activity is
        // destroyed. A failure here is only printed.
        if(SomeView.bitmap != null) {
            try {
                SomeView.bitmap.recycle();
                SomeView.bitmap = null;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }
}
