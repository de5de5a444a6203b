/*
 * Image-picking screen that hosts a GalleryView and hands the chosen paths back to the caller.
 * onCreate restores state from a saved bundle or reads its starting options from the intent. It
 * builds the gallery only through the photo-permission helper, and separately sets up a banner ad
 * once the container is laid out. GalleryView reports back through the GalleryListener callbacks.
 * A completed selection or a cancel carrying a URI sets the result and finishes.
 * onSaveInstanceState writes the same keys that onCreate reads, so album, scroll positions and
 * selection survive recreation.
 */
package com.ralrodor.newyear2024.customgallery;

import helpers.ActivityHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;



import java.lang.ref.WeakReference;
import java.util.ArrayList;

import network.NetworkUtils;

public class GalleryActivity extends AppCompatActivity implements GalleryView.GalleryListener {

    private LinearLayout photoLayout, bottomLayout;
    /**
     * Scroll states of the gallery's three lists, handed to GalleryView so it can restore them
     * after recreation.
     */
    private Parcelable itemRecyclerState, albumRecyclerState, selectedRecyclerState;
    private RecyclerView horizontalList;
    private boolean multiSelection;
    private TextView photoCounter;
    /**
     * fromPosition comes from the intent's "from" extra and is returned, plus one, as
     * "deletePosition" when a cancel carries a URI.
     */
    private int albumPosition = 0, fromPosition = 0;
    private int maxSelection = 2;
    private ArrayList<String> selectedList = null;
    private AdView bannerAd;
    private FrameLayout adContainer;
    private GalleryView galleryView;
    /**
     * The activity registers itself as the gallery's listener through this reference; onDestroy
     * clears it.
     */
    private WeakReference<GalleryView.GalleryListener> selectionListenerRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made fullscreen before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery);
        try {
            selectionListenerRef = new WeakReference<GalleryView.GalleryListener>(this);
            // A saved bundle takes precedence; intent extras are read only on first creation.
            if (savedInstanceState != null) {
                albumPosition = savedInstanceState.getInt("albumPosition", 0);
                albumRecyclerState = savedInstanceState.getParcelable("album_rPosition");
                itemRecyclerState = savedInstanceState.getParcelable("item_rPosition");
                selectedRecyclerState = savedInstanceState.getParcelable("selected_rPosition");
                multiSelection = savedInstanceState.getBoolean("multiSelection", false);
                selectedList = savedInstanceState.getStringArrayList("selectedList");
                fromPosition = savedInstanceState.getInt("fromPosition", 0);
            } else {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    multiSelection = extras.getBoolean("multiSelection", false);
                    fromPosition = extras.getInt("from", 0);
                }
            }

            // onSaveInstanceState stores "selectedList" only when it is non-empty, so a restored
            // bundle can yield null here; an empty list is used instead.
            if (selectedList == null) {
                selectedList = new ArrayList<>();
            }
            horizontalList = findViewById(R.id.hListView1);
            photoLayout = findViewById(R.id.layoutGalleryPhoto);
            bottomLayout = findViewById(R.id.scollBottom);
            photoCounter = findViewById(R.id.textview_photo_counter);
            // The bottom strip starts hidden.
            bottomLayout.setVisibility(View.GONE);
            // The gallery is built only once photo permission is settled;
            // onRequestPermissionsResult rebuilds it as well.
            ActivityHelper.runWithPhotoPermission(this, () -> createGalleryView());

            adContainer = findViewById(R.id.adContainerView);
            // Posting defers ad setup until the container has been attached, so its layout params
            // can be read and resized.
            adContainer.post(new Runnable() {

                @Override
                public void run() {
                    // Internet, ad consent and a known ad size are all required; if any is
                    // missing, the container is hidden instead.
                    if (NetworkUtils.isConnected(getApplicationContext()) &&
                            HappyNewYear2024Application.getInstance().getConsentManager().canRequestAds() &&
                            HappyNewYear2024Application.getInstance().getAdsManager().getAdSize() != null) {
                        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                        // The container height is set to the banner height before the ad loads, so
                        // the space is reserved up front.
                        layoutParams.height = HappyNewYear2024Application.getInstance().getAdsManager().getAdSize().getHeightInPixels(GalleryActivity.this.getApplicationContext());
                        adContainer.setLayoutParams(layoutParams);
                        adContainer.setBackgroundColor(getResources().getColor(R.color.White));
                        bannerAd = new AdView(GalleryActivity.this.getApplicationContext());
                        bannerAd.setAdUnitId(getString(R.string.banner_id));

                        AdRequest adRequest = new AdRequest.Builder().build();
                        bannerAd.setAdSize(HappyNewYear2024Application.getInstance().getAdsManager().getAdSize());
                        bannerAd.loadAd(adRequest);
                        bannerAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // A load that finishes after the activity starts finishing,
                                // changing configuration or being destroyed is ignored.
                                if (!GalleryActivity.this.isFinishing() && !isChangingConfigurations() && !GalleryActivity.this.isDestroyed()) {
                                    // The banner is added hidden, given the slide-in animation and
                                    // then made visible, so it appears by sliding in from the
                                    // bottom.
                                    adContainer.removeAllViews();
                                    bannerAd.setVisibility(View.GONE);
                                    adContainer.addView(bannerAd);
                                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
                                    animation.setStartOffset(0);
                                    bannerAd.startAnimation(animation);
                                    bannerAd.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void createGalleryView() {
        try {
            // This can run more than once, from onCreate and from both permission outcomes, so any
            // previous gallery is released before it is replaced.
            if (galleryView != null) {
                galleryView.release();
            }
            // The restored album index, scroll states, selection list and multi-selection flag
            // carry the gallery back to where it was; maxSelection is fixed at 2.
            galleryView = new GalleryView(getApplicationContext(), photoLayout, horizontalList, bottomLayout, maxSelection, false,
                    albumPosition, albumRecyclerState, itemRecyclerState, selectedRecyclerState, selectedList, multiSelection, false);
            galleryView.setListener(selectionListenerRef.get());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This releases the gallery, drops the listener reference, then detaches and destroys
            // the banner; each step checks for null because onCreate may not have reached it.
            if (galleryView != null) {
                galleryView.release();
            }
            if (selectionListenerRef != null) {
                selectionListenerRef.clear();
                selectionListenerRef = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectionChanged(ArrayList<String> selectedImages, int from, boolean cancelled, Uri lastContactUri) {
        // A cancel without a URI does nothing, and the screen stays open.
        if (cancelled) {
            if (lastContactUri != null) {
                try {
                    Intent intent = new Intent();
                    // The caller's position is shifted by one; for example, "from" 2 returns
                    // "deletePosition" 3.
                    intent.putExtra("deletePosition", this.fromPosition + 1);
                    intent.putExtra("image_uri", lastContactUri);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // A null or empty selection leaves the activity running with no result set.
            if (selectedImages != null && selectedImages.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("image_list", selectedImages);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onCountChanged(int counter) {
        try {
            // The count is formatted with the app's stored locale and the selected-photo label
            // follows it directly; for example, 2 gives "2" plus that string.
            photoCounter.setText(String.format(StorageUtils.getLocale(getApplicationContext()), "%d%s", counter, getString(R.string.photo_selected)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectionError(int errorCode) {
        // Only codes 2 and 3 show a message; any other code is ignored.
        switch (errorCode) {
            case 2:
                Toast.makeText(getApplicationContext(), getString(R.string.please_select_two_images), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(), getString(R.string.max_two_images), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // onGranted and onDenied both rebuild the gallery view from the current fields; the
            // others do nothing.
            ActivityHelper.handlePermissionResult(this, requestCode, permissions, grantResults, new ActivityHelper.PermissionCallback() {
                @Override
                public void onBlocked() {

                }

                @Override
                public void onGranted() {
                    createGalleryView();
                }

                @Override
                public void onDenied() {
                    createGalleryView();
                }

                @Override
                public void onRationale() {
                }

                @Override
                public void onResult(ActivityHelper.PermissionResult grantedType) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("multiSelection", multiSelection);
            // This is saved under "fromPosition", though it was first read from the "from" extra;
            // onCreate reads this key only on restore.
            outState.putInt("fromPosition", fromPosition);
            // This reads from galleryView; if it was never built, the exception is printed and the
            // keys below are not written.
            outState.putInt("albumPosition", galleryView.getSelectedAlbumIndex());
            if (galleryView.getAlbumListState() != null) {
                outState.putParcelable("album_rPosition", galleryView.getAlbumListState());
            }
            if (galleryView.getImageGridState() != null) {
                outState.putParcelable("item_rPosition", galleryView.getImageGridState());
            }
            if (galleryView.getSelectedListState() != null) {
                outState.putParcelable("selected_rPosition", galleryView.getSelectedListState());
            }
            // An empty selection is not saved; onCreate turns the missing key back into an empty
            // list.
            if (galleryView.getSelectedImagePaths().size() > 0) {
                outState.putStringArrayList("selectedList", galleryView.getSelectedImagePaths());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
