/*
 * Shows a chosen media item as a preview, offers buttons that share its URI to fixed apps or to a
 * chooser, and fills an ad slot. onCreate reads the media item from the intent extras and loads it
 * into the preview. It wires each click through a 100 ms main-thread delay into a method that sets
 * shareType and calls shareItem, which dispatches on that value. After layout, posted runnables
 * size the preview to fit its box. They also either show the native ad cached by NativeAdManager
 * or request a new one, which travels through loadNativeAd and AdLoadCallback before
 * showPendingNativeAd places it.
 */
package com.ralrodor.newyear2024.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;
import com.ralrodor.newyear2024.ExpandImageFragment;
import com.ralrodor.newyear2024.MainLauncherActivity;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;

import java.io.FileNotFoundException;
import java.io.IOException;

import ads.NativeAdManager;
import media.MediaItem;
import network.NetworkUtils;
import tasks.BackgroundExecutor;

public class MyShareActivity extends AppCompatActivity {

    private FrameLayout expandLayout;
    private ConstraintLayout previewLayout;

    /**
     * Measured size of the preview box, read once layout has run; resizePreview fits the image
     * into it.
     */
    private int previewWidth, previewHeight;
    /**
     * Pixel size of the source image, written by calculateScaledHeight and then read by
     * resizePreview, so that call must come first.
     */
    private int imageWidth, imageHeight;

    private MediaItem mediaObject;
    private Uri mediaUri;
    private boolean isGif;

    /**
     * Package-private so AdLoadCallback can pass it to showPendingNativeAd.
     */
    FrameLayout adPlaceholder;
    /**
     * Set when the zoom fragment is added, and used as the back stack name in onBackPressed.
     */
    private String FRAGMENT_TAG_ZOOM;
    private NativeAdManager adProvider;
    /**
     * Ad taken from NativeAdManager in onCreate; it can be shown without a new request.
     */
    private NativeAd loadedNativeAd;
    /**
     * Ad delivered through AdLoadCallback; it is destroyed in onDestroy.
     */
    NativeAd pendingNativeAd;
    NativeAdView adContainerView;
    View adView;
    /**
     * Non-null while an AdLoadCallback is outstanding; loadNativeAd starts no new task while it is
     * set.
     */
    BackgroundExecutor.BackgroundTask<Boolean> adLoadTask;

    private void shareToFacebook() {
        shareType = 1;
        shareItem();
    }

    private void onFacebookCardClick(View view) {
        // The click only schedules the share; it runs 100 ms later on the main thread, and the
        // other card handlers below work the same way.
        new Handler(Looper.getMainLooper()).postDelayed(() -> shareToFacebook(), 100);
    }

    /**
     * Any lookup failure, including a package that is not installed, yields false.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void goHome() {
        shareType = 7;
        shareItem();
    }

    private void onHomeClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> goHome(), 100);
    }

    /**
     * With inJustDecodeBounds set, only the image's size is decoded, not its pixels. The height is
     * scaled to keep the aspect ratio: a 2000x1500 image at newWidth 1080 gives 1080*1500/2000 =
     * 810. If the file cannot be opened, the size stays as the Options default, and a zero width
     * makes the division throw; resizePreview catches that.
     */
    private int calculateScaledHeight(String uriString, int newWidth) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        Uri uri = Uri.parse(uriString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (parcelFileDescriptor != null) {
            BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), new Rect(), options);
        }
        this.imageWidth = options.outWidth;
        this.imageHeight = options.outHeight;
        int scaledHeight = (newWidth * this.imageHeight) / this.imageWidth;
        options.inJustDecodeBounds = false;
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return scaledHeight;
    }

    private void onExpandClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> showPreviewFragment(), 100);
    }

    private void onImageClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> showPreviewFragment(), 100);
    }

    /**
     * Runs from a post on previewLayout, so the measured sizes exist by the time they are read.
     */
    private void onPreviewLaidOut() {
        try {
            this.previewWidth = this.previewLayout.getMeasuredWidth();
            this.previewHeight = this.previewLayout.getMeasuredHeight();
            resizePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToWhatsApp() {
        shareType = 2;
        shareItem();
    }

    private void onWhatsAppCardClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> shareToWhatsApp(), 100);
    }

    private void shareToTwitter() {
        shareType = 3;
        shareItem();
    }

    private void onTwitterCardClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> shareToTwitter(), 100);
    }

    private void shareToInstagram() {
        shareType = 4;
        shareItem();
    }

    private void onInstagramCardClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> shareToInstagram(), 100);
    }

    private void shareToOthers() {
        shareType = 6;
        shareItem();
    }

    private void onMoreCardClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> shareToOthers(), 100);
    }

    /**
     * An ad that arrives while the activity is finishing, destroyed or changing configuration goes
     * is destroyed and not shown. adLoadTask stays set until its onPostExecute runs, so an ad
     * delivered while a task is pending is not shown.
     */
    private void loadNativeAd(int adPlaceholderHeight, NativeAd nativeAd) {
        try {
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }

            if (adLoadTask == null) {
                // Execute the background task with AdLoadCallback
                adLoadTask = new AdLoadCallback(MyShareActivity.this, nativeAd, adPlaceholderHeight);
                BackgroundExecutor.execute(adLoadTask);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareItem() {
        // shareType picks the target: 1 to 4 each go to one fixed app package, 6 goes to a system
        // chooser and SHARE_TYPE_HOME returns to the launcher. Any other value does nothing. Types
        // 1 to 4 show a toast when the app is missing. Every share type does nothing when mediaUri
        // is null, which is the case when onCreate failed to parse it.
        try {
            if (shareType == 1) {
                if (isPackageInstalled("com.facebook.katana")) {
                    if (mediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        intent.setType("image/*");
                        intent.setPackage("com.facebook.katana");
                        startActivity(Intent.createChooser(intent, getString(R.string.share_image)));
                        return;
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.facebook_not_exist), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (shareType == 2) {
                if (isPackageInstalled("com.whatsapp")) {
                    if (mediaUri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.whatsapp");
                        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        return;
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (shareType == 3) {
                if (isPackageInstalled("com.twitter.android")) {
                    if (mediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        intent.setType("image/*");
                        intent.setPackage("com.twitter.android");
                        startActivity(intent);
                        return;
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.twitter_not_exist), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (shareType == 4) {
                if (isPackageInstalled("com.instagram.android")) {
                    if (mediaUri != null) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.instagram.android");
                        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                        return;
                    } else {
                        return;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.instagram_not_installed), Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (shareType == 6) {
                if (mediaUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
                    return;
                } else {
                    return;
                }
            } else if (shareType == SHARE_TYPE_HOME) {
                Intent intent = new Intent(getApplicationContext(), MainLauncherActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainLauncherActivity and removes
                // the activities above it; this one is then finished as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                MyShareActivity.this.finish();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Offline, the placeholder is hidden and no request is made. Otherwise the delivered ad goes
     * to loadNativeAd along with this height.
     */
    private void loadFramesNativeAd(int adHeight) {
        if (NetworkUtils.isConnected(getApplicationContext())) {
            HappyNewYear2024Application.getInstance().getAdsManager().loadNativeAd(getString(R.string.frames_native_id), nativeAd -> loadNativeAd(adHeight, nativeAd));
        } else {
            adPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the image inside the measured box while keeping its aspect ratio. Example: box
     * 1080x1200 and image 1000x2000 give a scaled height of 2160, which is over 1200. The height
     * is then fixed at 1200 and the width becomes 1200*1000/2000 = 600. A shorter image keeps the
     * full box width and its scaled height.
     */
    private void resizePreview() {
        try {
            int scaledHeight = calculateScaledHeight(mediaObject.getUri(), this.previewWidth);
            if (scaledHeight > this.previewHeight) {
                try {
                    int newHeight = this.previewHeight;
                    int newWidth = (newHeight * this.imageWidth) / this.imageHeight;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.previewLayout.getLayoutParams();
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    this.previewLayout.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.previewLayout.getLayoutParams();
                    layoutParams.width = this.previewWidth;
                    layoutParams.height = scaledHeight;
                    this.previewLayout.setLayoutParams(layoutParams);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Reached only when the size calculation did not throw.
            this.expandLayout.setVisibility(View.VISIBLE);
        } catch (Exception e3) {
            try {
                e3.printStackTrace();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
    }

    /**
     * Adds a fresh ExpandImageFragment over the whole content area on each call. It passes the
     * same media item and gif flag the activity received, and it goes on the back stack so that
     * Back removes it.
     */
    private void showPreviewFragment() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment expandImageFragment = new ExpandImageFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("media_object", mediaObject);
            bundle.putBoolean("is_gif", isGif);
            expandImageFragment.setArguments(bundle);
            FRAGMENT_TAG_ZOOM = ExpandImageFragment.class.getName();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.add(android.R.id.content, expandImageFragment).addToBackStack(FRAGMENT_TAG_ZOOM).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the inflated ad layout from pendingNativeAd, then makes it the placeholder's only
     * child. AdLoadCallback must have set adContainerView and pendingNativeAd before this call.
     * The adHeight parameter is not read.
     */
    final void showPendingNativeAd(View view, FrameLayout frameLayout, int adHeight) {
        try {
            HappyNewYear2024Application.getInstance().getAdsManager().populateNativeAdView(pendingNativeAd, adContainerView, false);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as showPendingNativeAd, but uses the ad cached from NativeAdManager in onCreate.
     */
    private void showCachedNativeAd(View view, FrameLayout frameLayout, int adHeight) {
        try {
            HappyNewYear2024Application.getInstance().getAdsManager().populateNativeAdView(loadedNativeAd, adContainerView, false);
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Flag 0 pops the entries added after the last one named with the zoom tag but
                // keeps that entry itself; super.onBackPressed then handles the press as usual.
                fragmentManager.popBackStack(this.FRAGMENT_TAG_ZOOM, 0);
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value that shareItem treats as "go home", matching what goHome sets.
     */
    static final int SHARE_TYPE_HOME = 7;
    /**
     * Written by each share method just before shareItem reads it.
     */
    private int shareType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is made full-screen and untitled before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.share_portrait);
        try {
            this.adProvider = HappyNewYear2024Application.getInstance().getAdsManager().getNativeAdManager();
            adPlaceholder = findViewById(R.id.popup_ad_placeholder);
            previewLayout = findViewById(R.id.preview_layout);
            if (adProvider != null) {
                loadedNativeAd = adProvider.getNativeAd();
            }
            // Posted so that the placeholder has been measured. 110 dp is taken off its height to
            // get the ad height. A cached ad is shown only when the ads manager says that interval
            // 4 has passed since the time stored under adShareTime (0 if never stored). Otherwise,
            // as when nothing is cached, a new ad is requested.
            adPlaceholder.post(new Runnable() {
                @Override
                public void run() {

                    // Calculate the available height of the ad slot
                    int availableHeight = adPlaceholder.getMeasuredHeight() - StorageUtils.dpToPx(
                            getApplicationContext(), 110f
                    );
                    if (loadedNativeAd != null) {
                        try {
                            SharedPreferences sharedPreferences = getSharedPreferences("appOpenAd", Context.MODE_PRIVATE);
                            long lastAdShowedTime = sharedPreferences.getLong("adShareTime", 0L);

                            if (HappyNewYear2024Application.getInstance().getAdsManager().isTimeElapsed(4, lastAdShowedTime)) {
                                adView = getLayoutInflater().inflate(R.layout.ad_unified, null);
                                adContainerView = adView.findViewById(R.id.ad);
                                showCachedNativeAd(adView, adPlaceholder, availableHeight);
                            } else {
                                loadFramesNativeAd(availableHeight);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadFramesNativeAd(availableHeight);
                    }
                }
            });
            ImageView previewImage = findViewById(R.id.preview_image);
            ImageView gifView = findViewById(R.id.gif_view);
            CardView facebookCard = findViewById(R.id.face_book_card);
            CardView whatsappCard = findViewById(R.id.whats_app_card);
            CardView instagramCard = findViewById(R.id.insta_card);
            CardView twitterCard = findViewById(R.id.twitter_card);
            CardView shareCard = findViewById(R.id.more_card);

            expandLayout = findViewById(R.id.expand_layout);
            FrameLayout homeLayout = findViewById(R.id.home_frame_layout);

            // Get the extras from the intent (media object, gif flag)
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mediaObject = extras.getParcelable("media_object");
                isGif = extras.getBoolean("is_gif", false);
            }

            // Without a media item there is nothing to preview or share, so the activity closes.
            // The ad runnable above has already been posted.
            if (mediaObject == null) {
                this.finish();
                return;
            }

            try {
                if (isGif) {
                    gifView.setVisibility(View.VISIBLE);
                }
                // mediaUri is parsed once here and reused by every share action.
                mediaUri = Uri.parse(mediaObject.getUri());
                Picasso.get().load(mediaUri).into(previewImage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            facebookCard.setOnClickListener(view -> onFacebookCardClick(view));
            whatsappCard.setOnClickListener(view -> onWhatsAppCardClick(view));
            twitterCard.setOnClickListener(view -> onTwitterCardClick(view));
            instagramCard.setOnClickListener(view -> onInstagramCardClick(view));
            shareCard.setOnClickListener(view -> onMoreCardClick(view));
            homeLayout.setOnClickListener(view -> onHomeClick(view));
            expandLayout.setOnClickListener(view -> onExpandClick(view));
            previewImage.setOnClickListener(view -> onImageClick(view));

            // Posted so that the preview box is measured before resizePreview reads its size.
            previewLayout.post(() -> onPreviewLaidOut());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The pending ad and the container view are destroyed. The cached ad from NativeAdManager
        // is only dropped from this field.
        super.onDestroy();
        try {
            if (pendingNativeAd != null) {
                pendingNativeAd.destroy();
                pendingNativeAd = null;
            }

            if (loadedNativeAd != null) {
                loadedNativeAd = null;
            }

            if (adContainerView != null) {
                adContainerView.destroy();
                adContainerView = null;
            }

            // The task field is not cleared here, only cancelled.
            if (adLoadTask != null) {
                adLoadTask.cancel();
            }

            if (adProvider != null) {
                adProvider = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
