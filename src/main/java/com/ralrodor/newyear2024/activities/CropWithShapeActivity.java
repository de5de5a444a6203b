/*
 * Lets the user cut a photo into a chosen shape. The photo named by the "pic_uri" extra is decoded
 * off the main thread and shown, and only then are a horizontal shape list, a touch listener on
 * the shape outline and a done button set up. Tapping a shape updates selectedShape and redraws
 * the outline through showShape; tapping done plays a bounce, and when it ends both views are
 * captured from their drawing caches and the photo is masked by the filled shape. The masked
 * bitmap is left in the static croppedResult before the activity returns RESULT_OK and finishes.
 */
package com.ralrodor.newyear2024.activities;

import com.ralrodor.newyear2024.MatrixTouchListener;
import com.bumptech.glide.Glide;
import androidx.appcompat.app.AppCompatActivity;
import utils.BitmapLoader;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.GreetingAssets;


public class CropWithShapeActivity extends AppCompatActivity {

    /**
     * Output of the last cut, replaced each time done completes.
     */
    public static Bitmap croppedResult;
    Bitmap shapeBitmap = null;
    private Animation bounceAnimation;
    private ImageButton doneButton;
    private CompositeDisposable subscription = new CompositeDisposable();
    private Uri imageUri;
    /**
     * Screen size in pixels, used for centring the outline and for sizing the shape cards.
     */
    private int viewWidth;
    private int viewHeight;
    private ImageView faceTemplateView;
    private Bitmap templateBitmap;
    private Bitmap maskBitmap;
    private ImageView sourceImage;
    private Matrix transformMatrix = new Matrix();
    private MatrixTouchListener touchHandler;
    /**
     * Index of the chosen shape in the GreetingAssets arrays; it starts at 0, matching
     * showShape(0) and the adapter's first highlighted row.
     */
    private int selectedShape;
    private ProgressDialog progressDialog;


    /**
     * Emits one item and completes, so the mapped load runs once and onNext is followed by
     * onComplete.
     */
    private static Observable<String> emptyStringSource() {
        return Observable.just("");
    }

    /**
     * Positions 0 to 22 get a spoken shape name; any other position returns without touching the
     * card's existing description.
     */
    private void setShapeDescription(CardView cardView, int position) {
        String desc;
        switch (position) {
            case 0:
                desc = "circle shape";
                break;
            case 1:
                desc = "square shape";
                break;
            case 2:
                desc = "love shape";
                break;
            case 3:
                desc = "hexagon shape";
                break;
            case 4:
                desc = "rhombus shape";
                break;
            case 5:
                desc = "butterfly shape";
                break;
            case 6:
                desc = "flower shape";
                break;
            case 7:
                desc = "wheel shape";
                break;
            case 8:
                desc = "paint splash shape";
                break;
            case 9:
                desc = "deca circle shape";
                break;
            case 10:
                desc = "distorted circle shape";
                break;
            case 11:
                desc = "shield shape";
                break;
            case 12:
                desc = "distorted diamond shape";
                break;
            case 13:
                desc = "big paint splash shape";
                break;
            case 14:
                desc = "spade shape";
                break;
            case 15:
                desc = "sky lantern shape";
                break;
            case 16:
                desc = "squeezed diamond shape";
                break;
            case 17:
                desc = "leaf shape";
                break;
            case 18:
                desc = "antumn leaf shape";
                break;
            case 19:
                desc = "invitation card shape";
                break;
            case 20:
                desc = "heart with arrow shape";
                break;
            case 21:
                desc = "egg shape";
                break;
            case 22:
                desc = "flag shape";
                break;
            default:
                return;
        }
        cardView.setContentDescription(desc);
    }

    /**
     * Returns null if loading throws. On OutOfMemoryError the load is tried once more with
     * BitmapLoader.maxSize at 250, then BitmapLoader.maxSize is set to 512.
     */
    private Bitmap loadScaledBitmap(String url) {

        try {
            // Static field, so whatever value is left here stays set after this method returns:
            // 400 after a normal load.
            BitmapLoader.maxSize = 400;

            Bitmap bitmap = null;
            try {
                bitmap = BitmapLoader.decodeUri(getApplicationContext(), imageUri);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Retry with a smaller target size
                try {
                    BitmapLoader.maxSize = 250;
                    bitmap = BitmapLoader.decodeUri(getApplicationContext(), imageUri);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                BitmapLoader.maxSize = 512;
            }

            if (bitmap != null) {

                // Only a quarter, half or three-quarter turn is applied; any other value, such as
                // 0, returns the decoded bitmap unchanged.
                int angle = BitmapLoader.getRotation(getApplicationContext(), imageUri);

                if (angle == 270 || angle == 180 || angle == 90) {
                    Matrix matrix = new Matrix();

                    matrix.setRotate(BitmapLoader.getRotation(getApplicationContext(), imageUri));
                    try {
                        // Makes a filtered, rotated copy; for 90 or 270 the sides swap, e.g.
                        // 400×300 becomes 300×400.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        try {
                            // The whole photo, at half size.
                            matrix.postScale(0.5f, 0.5f);
                            // bitmap is still the unrotated one here, so this yields it rotated
                            // and halved, e.g. 400×300 at 90 degrees becomes 150×200.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (OutOfMemoryError ex) {
                            // If this also fails, the unrotated bitmap is returned.
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        // Other failures also leave the bitmap unrotated.
                        e.printStackTrace();
                    }


                }

            }

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void showShape(int index) {
        // The outline shown while placing comes from borderShapeMipmaps, but the mask cut on done
        // comes from shapeMipmaps at the same index, so the two arrays must line up entry for
        // entry.
        shapeBitmap = BitmapFactory.decodeResource(getResources(), GreetingAssets.borderShapeMipmaps[index]);
        // setScale replaces the whole matrix, so any earlier transform is dropped before the 0.8
        // scale and the centring are applied.
        transformMatrix.setScale(0.8f, 0.8f);
        // Integer maths centres the unscaled shape on the screen. For a 1080×1920 screen and a
        // 600×600 bitmap, the translation is (240, 660).
        transformMatrix.postTranslate(viewWidth / 2 - shapeBitmap.getWidth() / 2, viewHeight / 2 - shapeBitmap.getHeight() / 2);
        faceTemplateView.setImageMatrix(transformMatrix);
        touchHandler.setMatrix(transformMatrix);
        faceTemplateView.setImageBitmap(shapeBitmap);
        transformMatrix.reset();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.shape);
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_animation);

        // Shown from the observer's onStart and dismissed in onNext or onError.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        sourceImage = findViewById(R.id.cp_img);
        faceTemplateView = findViewById(R.id.cp_face_template);
        // The views are not measured yet in onCreate; the screen size in pixels is used for
        // centring and card sizes.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        viewWidth = displayMetrics.widthPixels;
        viewHeight = displayMetrics.heightPixels;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing bundle or key leaves imageUri null.
            String picUri = bundle.getString("pic_uri");
            if (picUri != null) {
                imageUri = Uri.parse(picUri);
            }
        }

        // Without a parsed pic_uri extra nothing is subscribed, so the photo, shape list and done
        // button never appear. Otherwise the single item is mapped to the decoded photo on the io
        // scheduler and delivered on the main thread; if loadScaledBitmap returns null, RxJava 3
        // rejects the null from map and the chain goes to onError instead of onNext.
        if (imageUri != null) {

            // The shape list, touch handler and done button are all created inside onComplete, so
            // none of them exist before that callback runs. showShape must not run earlier, because it
            // uses touchHandler.
            subscription.add(emptyStringSource().map(value -> loadScaledBitmap(value))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Bitmap>() {
                @Override
                public void onNext(Bitmap bitmap) {

                    try {
                        sourceImage.setImageBitmap(bitmap);
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onComplete() {

                    // Runs after onNext has shown the photo, since the single item comes before
                    // completion.
                    RecyclerView shapesRecyclerView = findViewById(R.id.shapes_recycler);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(CropWithShapeActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    shapesRecyclerView.setLayoutManager(layoutManager);
                    // Starts with row 0 highlighted, matching selectedShape's initial 0 and
                    // showShape(0) below.
                    ShapeAdapter shapeAdapter = new ShapeAdapter(GreetingAssets.shapeIconDrawables, 0);
                    shapesRecyclerView.setAdapter(shapeAdapter);
                    touchHandler = new MatrixTouchListener();
                    faceTemplateView.setOnTouchListener(touchHandler);
                    showShape(0);
                    doneButton = findViewById(R.id.img_btn_shape_done);
                    // The tap only starts the bounce; the cut is made in the listener's
                    // onAnimationEnd, so it happens once the bounce finishes.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doneButton.startAnimation(bounceAnimation);
                        }
                    });
                    // In this activity only the done button starts bounceAnimation, so this
                    // listener runs only for done.
                    bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // Captures the photo view as drawn, so any scaling the view applies is
                            // part of the source.
                            sourceImage.buildDrawingCache(true);
                            sourceImage.setDrawingCacheEnabled(true);
                            Bitmap sourceBitmap = sourceImage.getDrawingCache(true);
                            // The outline is hidden, then swapped for the filled shape of the same
                            // index, which is captured as the mask at the view's current
                            // placement.
                            faceTemplateView.setVisibility(View.INVISIBLE);
                            templateBitmap = BitmapFactory.decodeResource(getResources(), GreetingAssets.shapeMipmaps[selectedShape]);
                            faceTemplateView.setImageBitmap(templateBitmap);
                            faceTemplateView.buildDrawingCache(true);
                            faceTemplateView.setDrawingCacheEnabled(true);
                            maskBitmap = faceTemplateView.getDrawingCache(true);
                            // Sized to the template view, e.g. 1080×1920 ARGB_8888 if it fills
                            // such a screen, which is 8,294,400 bytes.
                            croppedResult = Bitmap.createBitmap(faceTemplateView.getWidth(), faceTemplateView.getHeight(), Bitmap.Config.ARGB_8888);
                            // Keep the photo only where the shape mask is opaque
                            Canvas canvas = new Canvas(croppedResult);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps the photo already drawn and scales it by the mask's
                            // alpha: under alpha 255 a pixel stays, under alpha 0 it becomes
                            // transparent, and under 128 it keeps about half its opacity.
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            paint.setAntiAlias(true);
                            // Both captures are drawn at (0,0), so the mask lines up with the
                            // photo only where the two views share origin and size.
                            canvas.drawBitmap(sourceBitmap, 0, 0, null);
                            canvas.drawBitmap(maskBitmap, 0, 0, paint);
                            // The result carries no intent data; the bitmap is left in
                            // croppedResult.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

                @Override
                protected void onStart() {
                    // Called once on subscription, before any item is delivered, so the dialog
                    // shows while the photo decodes; the isShowing check keeps it from being shown
                    // twice.
                    super.onStart();

                    try {
                        if (progressDialog != null) {
                            if (!progressDialog.isShowing())
                                progressDialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // No bitmap came of the photo, so there is nothing to crop.
                    progressDialog.dismiss();
                    finish();
                }
            }));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is dropped after dispose(), so the null check stops a second onDestroy from
        // reaching it again.
        if (subscription != null) {
            // Cancels a load still running so its callbacks do not reach a finished activity.
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Inner class, so it shares viewWidth, selectedShape and showShape with the activity;
     * selectedIndex drives only the highlight, while selectedShape drives the outline and the
     * mask.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder> {

        private Integer[] shapeIds;
        private int selectedIndex;

        ShapeAdapter(Integer[] shapeIds, int selectedIndex) {
            this.shapeIds = shapeIds;
            this.selectedIndex = selectedIndex;
        }

        @NonNull
        @Override
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(CropWithShapeActivity.this).inflate(R.layout.shape_recycle_item_layout, parent, false);
            return new ShapeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ShapeViewHolder holder, final int position) {
            // Square cards at one fifth of the screen width, e.g. 216×216 on a 1080 px wide
            // screen.
            holder.cardView.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth / 5, viewWidth / 5));
            // Glide shows a 10% size thumbnail of the icon first, then the full one.
            Glide.with(CropWithShapeActivity.this).load(shapeIds[position]).thumbnail(0.1f).into(holder.shapeImage);
            setShapeDescription(holder.cardView, position);
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedShape is set before showShape and is read again on done to pick the
                    // mask.
                    selectedShape = position;
                    showShape(selectedShape);
                    selectedIndex = position;
                    // Rebinds every row so the highlight moves to the tapped one.
                    notifyDataSetChanged();
                }
            });
            // Resource 0 clears the background, so a recycled row never keeps an old highlight.
            holder.borderLayout.setBackgroundResource(selectedIndex == position ? R.drawable.selected_bg_background : 0);
        }

        @Override
        public int getItemCount() {
            return shapeIds.length;
        }

        class ShapeViewHolder extends RecyclerView.ViewHolder {
            private CardView cardView;
            private ImageView shapeImage;
            private RelativeLayout borderLayout;

            ShapeViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = itemView.findViewById(R.id.shape_item_card);
                shapeImage = itemView.findViewById(R.id.img_view_shape);
                borderLayout = itemView.findViewById(R.id.border_rel_layout);
            }
        }
    }
}
