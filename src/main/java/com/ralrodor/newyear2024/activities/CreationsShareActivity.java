/*
 * Shows a list of media items in a looping pager and lets the user share the current item to a
 * chosen app, open it full screen, delete it or go home, with a native ad shown in a placeholder.
 * The list arrives through intent extras or saved state and feeds PreviewPagerAdapter. Pager
 * positions are list indexes plus one, so each lookup subtracts one and clamps at zero. Each
 * button posts a delayed call that sets shareTarget and runs performShare, which acts on that
 * value. Deletion either launches the IntentSender that ImageSaver returns and finishes the work
 * in onActivityResult, or removes the item in a background task, records it in deletedMedia and
 * refreshes the pager on the main looper. The deleted items are returned to the caller when the
 * activity finishes.
 */
package com.ralrodor.newyear2024.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ralrodor.newyear2024.ExpandImageFragment2;
import com.ralrodor.newyear2024.LoopingViewPager;
import com.ralrodor.newyear2024.MainLauncherActivity;
import com.ralrodor.newyear2024.PageIndicatorView;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;

import app.adapters.PreviewPagerAdapter;
import ads.NativeAdManager;
import base.BaseActivity;
import media.MediaItem;
import media.MediaScanner;
import network.NetworkUtils;
import utils.ImageSaver;
import tasks.BackgroundExecutor;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Implements the close callback so the full-screen fragment can move the pager back to a position
 * when it closes; the fragment gets this listener through listenerRef.
 */
public class CreationsShareActivity extends BaseActivity implements ExpandImageFragment2.OnClosedListener {
    /**
     * Request code passed to startIntentSenderForResult in onDeleteConfirmed; onActivityResult
     * resumes deletion only when it sees this same value.
     */
    private static final int DELETE_REQUEST_CODE = 10063;
    /**
     * List of images/videos to display
     */
    ArrayList<MediaItem> mediaList = new ArrayList<>();

    /**
     * Track deleted items to notify previous page
     */
    final ArrayList<MediaItem> deletedMedia = new ArrayList<>();

    /**
     * Wrapper layout for preview page.
     */
    private ConstraintLayout previewLayout;

    /**
     * Pager showing the media previews.
     */
    LoopingViewPager viewPager;
    /**
     * Layout indicator.
     */
    PageIndicatorView pageIndicator;
    /**
     * Built in onCreate over mediaList; each delete refresh passes it the shortened list through
     * setItems.
     */
    PreviewPagerAdapter adapter;
    /**
     * Delete confirmation popup.
     */
    private Dialog deleteDialog;
    /**
     * Tapping it opens the full-screen fragment. It is hidden while isGif is set, both in onCreate
     * and after each resize.
     */
    private FrameLayout expandLayout;
    /**
     * Selects the branch in performShare. Each click path sets it just before calling
     * performShare, so it only holds the most recent request.
     */
    private int shareTarget;
    /**
     * List index to show first; it comes from the "imagePosition" extra or the saved "position"
     * key and is written back on save.
     */
    private int initialPosition;
    /**
     * Measured size of previewLayout, cached by updatePreviewSize after layout and used as the
     * bounding box in resizePreview.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Pixel size of the last item decoded by calculateScaledHeight; resizePreview reads it right
     * after that call to fit the item by height.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Item picked for deletion. It must stay set until the delete finishes, because both the
     * direct path and onActivityResult look it up in mediaList and then clear it.
     */
    MediaItem currentMedia;
    /**
     * Latest full-screen fragment; onSaveInstanceState reads its currentPosition whenever the back
     * stack is not empty.
     */
    private ExpandImageFragment2 fullScreenFragment;
    /**
     * Set from saved state when the fragment was open at save time. openFullScreenFragment then
     * uses fragmentPosition once and clears the flag.
     */
    private boolean fullScreenFragmentExists;
    private int fragmentPosition;
    /**
     * Back-stack name used both when the fragment is added and when it is popped; it is the
     * fragment's class name.
     */
    private String fragmentTag;
    // Track initial source as activity can start from multiple position
    private boolean fromCreation;
    /**
     * Weak self-reference used as the Context for the adapter and the delete dialog; onDestroy
     * clears it.
     */
    private WeakReference<Context> contextRef;
    /**
     * PopUp native Ad.
     */
    View adView;
    /**
     * Container that receives the inflated ad view. It is hidden in onCreate when no ad is pending
     * and there is no network.
     */
    FrameLayout adPlaceholder;

    /**
     * Weak reference to this activity, handed to the full-screen fragment as its closedListener.
     */
    private WeakReference<ExpandImageFragment2.OnClosedListener> listenerRef;
    private NativeAdManager nativeAdManager;
    /**
     * Ad already held by the native ad manager when the activity starts; it is shown at once
     * without a network request.
     */
    private NativeAd pendingNativeAd;
    /**
     * Ad delivered later by the load callback; showLoadedNativeAd populates the view from it and
     * onDestroy destroys it.
     */
    NativeAd loadedNativeAd;
    NativeAdView nativeAdView;
    private boolean isGif;
    /**
     * Non-null only while an ad hand-off task is pending; it guards against starting a second task
     * and is cancelled in onDestroy.
     */
    BackgroundExecutor.BackgroundTask<Boolean> nativeAdCallback;
    /**
     * Non-null only while a delete task runs; a second confirm is ignored until the task finishes,
     * errors or is cancelled, because each of those paths sets it back to null.
     */
    BackgroundExecutor.BackgroundTask<Boolean> deleteCallback;

    /**
     * Check whether the app with the given package name is installed on the device.
     *
     * @param packageName the package name of the app that we want to verify
     * @return a boolean value with true if the provided application is installed else false.
     */
    private boolean isPackageInstalled(String packageName) {
        // Any failed lookup, including an unknown package, lands in the catch and reports false.
        // The share branches then show a "not installed" toast instead of starting an intent.
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Get Image/Gif Uri from current viewpager position.
     *
     * @return {@link Uri} for image or GIF
     */
    private Uri getCurrentImageUri() {
        // The pager has a leading extra page, so item 3 maps to list index 2. The clamp keeps item
        // 0 on index 0.
        int position = viewPager.getCurrentItem() - 1;
        if (position < 0) {
            position = 0;
        }
        return Uri.parse(this.mediaList.get(position).getUri());
    }


    /**
     * Calculate the height based width of {@link #previewLayout} layout.
     *
     * @param url   uri string of the currently visible item from {@link #mediaList}
     * @param width width of a layout
     * @return calculated height based on width. this can have some error due division.
     */
    private int calculateScaledHeight(String url, int width) {
        // Stays 0 when any step throws, so callers get 0 rather than an exception.
        int height = 0;
        try {
            Uri uri = Uri.parse(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, which fills outWidth and outHeight without allocating
            // the bitmap.
            options.inJustDecodeBounds = true;
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // A missing file is only logged. The descriptor stays null and no decode happens.
                parcelFileDescriptor = this.getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (parcelFileDescriptor != null) {
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), new Rect(), options);
                parcelFileDescriptor.close();
            }
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            // Integer math truncates. For width 1080 and a 1000 x 2000 image, 1080 * 2000 / 1000
            // gives 2160. A decoded width of zero makes the division throw, which the outer catch
            // turns into a result of 0.
            height = width * imageHeight / imageWidth;
            options.inJustDecodeBounds = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return height;
    }

    /**
     * Show a loaded native ad, or destroy it when the activity is going away.
     */
    private void loadNativeAd(final NativeAd nativeAd) {
        try {
            // When the ad arrives after the activity has started finishing or is being recreated,
            // it is destroyed instead of being attached to a dead view tree.
            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                nativeAd.destroy();
                return;
            }
            // Only one hand-off task can be pending. An ad delivered while one is pending is
            // neither stored nor destroyed here.
            if (nativeAdCallback == null) {
                nativeAdCallback = new BackgroundExecutor.BackgroundTask<Boolean>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                    }

                    @Override
                    public Boolean doInBackground() {
                        // The background step only stores the ad; inflating and attaching the view
                        // wait for onPostExecute.
                        loadedNativeAd = nativeAd;
                        return false;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        try {
                            // Cleared first so that a later ad can start a new hand-off task.
                            nativeAdCallback = null;
                            adView = getLayoutInflater()
                                    .inflate(R.layout.ad_unified, null);
                            nativeAdView = adView.findViewById(R.id.ad);
                            // Uses loadedNativeAd, which the background step just set, to fill the
                            // freshly inflated view.
                            showLoadedNativeAd(adView, adPlaceholder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                BackgroundExecutor.execute(nativeAdCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hide {@link #deleteDialog}.
     */
    private void hideDeleteDialog(View view) {
        try {
            // Dismissing only when showing avoids touching a dialog that was never shown or is
            // already closed.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Share to instagram.
     */
    private void shareToInstagram() {
        shareTarget = 4;
        performShare();
    }

    /**
     * Open Instagram
     *
     * @param view the view that was clicked.
     */
    private void onInstagramClick(View view) {
        // The share runs 100 ms later on the main looper, not inside the click callback itself.
        new Handler(Looper.getMainLooper()).postDelayed(this::shareToInstagram, 100);

    }

    /**
     * Share image to other apps.
     */
    private void shareToMore() {
        shareTarget = 6;
        performShare();
    }

    /**
     * Open share other apps
     *
     * @param view the view that was clicked.
     */
    private void onMoreClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::shareToMore, 100);


    }

    private void goHome() {
        shareTarget = 7;
        performShare();
    }

    /***
     * Go back to home
     *
     * @param view the view that was clicked.
     */
    private void onHomeClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::goHome, 100);
    }

    /**
     * Show {@link #deleteDialog} to confirm deletion.
     */
    private void showDeleteDialog() {
        // Value 8 makes performShare show the delete dialog, so deletion goes through the same
        // dispatch as the share buttons.
        shareTarget = 8;
        performShare();
    }

    /***
     * Open delete dialog
     *
     * @param view the view that was clicked.
     */
    private void onDeleteClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::showDeleteDialog, 100);
    }

    /**
     * Resize preview page and save the current size for reuse.
     */
    private void updatePreviewSize() {
        try {
            // Called through previewLayout.post, so it runs after layout, when the measured size
            // is no longer zero.
            previewWidth = previewLayout.getMeasuredWidth();
            previewHeight = previewLayout.getMeasuredHeight();
            // Sizes the preview for the item shown first. Later pages are resized from the
            // indicator listener.
            resizePreview(initialPosition);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hide the {@link #deleteDialog} dialog when cancelling the
     * delete option.
     *
     * @param view the view that was clicked.
     */
    private void onDeleteCancelled(View view) {
        try {
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request deletion of the current item; deleted items are collected in
     * {@link #deletedMedia}.
     *
     * @param view the confirm button that was clicked.
     */
    private void onDeleteConfirmed(View view) {
        try {

            // The dialog is closed before any deletion work, so it never stays on screen while the
            // system prompt or the task runs.
            if (deleteDialog != null && deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            // A one-element array so that the anonymous task can reset the position it shares with
            // this method.
            final int[] positionHolder = {viewPager.getCurrentItem() - 1};
            if (positionHolder[0] < 0) {
                positionHolder[0] = 0;
            }
            currentMedia = mediaList.get(positionHolder[0]);
            // A non-null sender means the deletion must go through a system request first. Its
            // result comes back in onActivityResult with DELETE_REQUEST_CODE.
            IntentSender intentSender = ImageSaver.deleteImage(getApplicationContext(), currentMedia);
            if (intentSender != null) {
                startIntentSenderForResult(intentSender, DELETE_REQUEST_CODE, null, 0, 0, 0, null);
            } else {
                try {
                    if (deleteCallback == null) {
                        deleteCallback = new BackgroundExecutor.BackgroundTask<Boolean>() {
                            @Override
                            public void onCancelled() {
                                super.onCancelled();
                                deleteCallback = null;
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                deleteCallback = null;
                            }

                            @Override
                            public Boolean doInBackground() {
                                boolean isLastIndex = false;
                                try {
                                    // Recorded before removal, so the caller learns about the item
                                    // even if a later step in this block throws.
                                    deletedMedia.add(currentMedia);
                                    int index = mediaList.indexOf(currentMedia);
                                    String path = mediaList.get(index).getUri();
                                    mediaList.remove(index);
                                    // The scanner is given the removed item's URI string.
                                    new MediaScanner(getApplicationContext(), path);
                                    currentMedia = null;
                                    // Wraps to the first item when the deleted one was last. With
                                    // three items and index 2 shown, the list shrinks to two, 2 >=
                                    // 2, so the position becomes 0 and the reset flag is returned.
                                    if (positionHolder[0] >= mediaList.size()) {
                                        positionHolder[0] = 0;
                                        isLastIndex = true;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return isLastIndex;
                            }

                            private void refreshListAfterDelete(boolean resetIndex, int position) {
                                try {
                                    // The adapter gets the shortened list first, so the pager page
                                    // and the indicator count below reflect it.
                                    adapter.setItems(mediaList);
                                    // Pager positions are list indexes plus one, after the
                                    // looping adapter's first fake page.
                                    if (resetIndex) {
                                        // Only a wrap-around moves the pager explicitly. Otherwise
                                        // the adapter refresh leaves it on the same page number,
                                        // which now holds the next item.
                                        viewPager.setCurrentItem(position + 1);
                                    }
                                    pageIndicator.setCount(viewPager.getIndicatorCount());
                                    // When nothing is left, the activity closes and returns the
                                    // deleted list to its caller.
                                    if (mediaList.size() == 0) {
                                        finishWithDeletedList();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onPostExecute(Boolean result) {
                                try {
                                    deleteCallback = null;
                                    // Refresh the pager through the main looper.
                                    final int p = positionHolder[0];
                                    final boolean r = result;
                                    new Handler(Looper.getMainLooper()).post(() -> refreshListAfterDelete(r, p));
                                    Toast.makeText(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        };
                        BackgroundExecutor.execute(deleteCallback);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Share to Facebook.
     */
    private void shareToFacebook() {
        shareTarget = 1;
        performShare();
    }

    /**
     * Open Facebook
     *
     * @param view the view that was clicked.
     */
    private void onFacebookClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::shareToFacebook, 100);
    }

    /**
     * Share to WhatsApp.
     */
    private void shareToWhatsApp() {
        shareTarget = 2;
        performShare();
    }

    /**
     * Open WhatsApp
     *
     * @param view the view that was clicked.
     */
    private void onWhatsAppClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::shareToWhatsApp, 100);
    }

    /**
     * Share to Twitter.
     */
    private void shareToTwitter() {
        shareTarget = 3;
        performShare();
    }

    /**
     * Open Twitter.
     *
     * @param view the view that was clicked.
     */
    private void onTwitterClick(View view) {
        new Handler(Looper.getMainLooper()).postDelayed(this::shareToTwitter, 100);
    }

    /**
     * Finishing the activity with deleted list result to notify previous page
     * for update.
     */
    final void finishWithDeletedList() {
        try {
            Intent data = new Intent();
            // The caller receives every item deleted during this visit under the "deleted_list"
            // key.
            data.putExtra("deleted_list", deletedMedia);
            setResult(Activity.RESULT_OK, data);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Perform desired task based on {@link #shareTarget}.
     */
    private void performShare() {
        boolean installed;
        // Cases 1 to 4 target a single app by package name and first check that it is installed;
        // case 6 opens a general chooser; case 7 goes home; case 8 shows the delete dialog. Any
        // other value does nothing.
        switch (shareTarget) {
            case 1:
                installed = isPackageInstalled("com.facebook.katana");
                if (installed) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.facebook.katana");
                        // The intent is restricted to one package but still goes through a chooser
                        // titled with the share string.
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.facebook_not_exist), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                installed = isPackageInstalled("com.whatsapp");
                if (installed) {
                    try {
                        Uri imageUri = getCurrentImageUri();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        // Grants the target app read access to the content URI placed in
                        // EXTRA_STREAM.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.whatsapp_not_installed), Toast.LENGTH_LONG).show();
                }
                break;
            case 3:
                installed = isPackageInstalled("com.twitter.android");
                if (installed) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, getCurrentImageUri());
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.twitter.android");
                        // Started directly without a chooser; failures such as no matching
                        // activity are only logged.
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.twitter_not_exist), Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                installed = isPackageInstalled("com.instagram.android");
                if (installed) {
                    try {
                        Uri imageUri = getCurrentImageUri();
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.instagram_not_installed), Toast.LENGTH_LONG).show();
                }
                break;
            case 6:
                try {
                    Uri imageUri = this.getCurrentImageUri();
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // No package is set, so the chooser lists every app that accepts an image
                    // stream.
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 7:
                try {
                    Intent homeIntent = new Intent(getApplicationContext(), MainLauncherActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing launcher instance and
                    // removes the activities above it.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(homeIntent);
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 8:
                // The dialog is built once in onCreate and reused for every delete request.
                deleteDialog.show();
                break;
        }
    }

    /**
     * Resize preview layout based on the height and width of original media.
     *
     * @param position current item position.
     */
    private void resizePreview(int position) {
        try {
            // Also refreshes imageWidth and imageHeight, which the tall-image branch below reads.
            int calculateHeight = calculateScaledHeight(mediaList.get(position).getUri(), previewWidth);
            // Fits by height when the width-fitted height would overflow. With a 1080 x 1600 box
            // and a 1000 x 2000 image, the scaled height of 2160 is too tall, so the width becomes
            // 1000 * 1600 / 2000 = 800 and the height 1600.
            if (calculateHeight > previewHeight) {
                try {
                    int calculatedWidth = imageWidth * previewHeight / imageHeight;
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) previewLayout.getLayoutParams();
                    params.width = calculatedWidth;
                    params.height = previewHeight;
                    previewLayout.setLayoutParams(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                try {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) previewLayout.getLayoutParams();
                    params.width = previewWidth;
                    // When decoding failed, calculateHeight is 0 and the layout gets zero height.
                    params.height = calculateHeight;
                    previewLayout.setLayoutParams(params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (isGif) {
                expandLayout.setVisibility(View.GONE);
            } else {
                expandLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Open {@link ExpandImageFragment2} showing the media list in full screen.
     */
    private void openFullScreenFragment() {
        try {
            int position;
            // After recreation, the first open uses the saved fragment position instead of the
            // pager, then clears the flag so later opens follow the pager again.
            if (fullScreenFragmentExists) {
                position = fragmentPosition - 1;
                fullScreenFragmentExists = false;
            } else {
                position = viewPager.getCurrentItem() - 1;
            }
            if (position < 0) {
                position = 0;
            }
            // An empty list shows a toast instead of opening a fragment with nothing to display.
            if (mediaList.size() > 0) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fullScreenFragment = new ExpandImageFragment2();
                    fragmentTag = fullScreenFragment.getClass().getName();
                    fullScreenFragment.setImages(mediaList, position);
                    fullScreenFragment.setZoomEnabled(fromCreation);
                    // The listener is read through the weak reference and may be null once the
                    // activity is gone.
                    fullScreenFragment.closedListener = listenerRef.get();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Placed over the whole content view and pushed on the back stack under
                    // fragmentTag, so Back and onBackPressed can pop it by name.
                    fragmentTransaction.add(android.R.id.content, fullScreenFragment).addToBackStack(fragmentTag).commit();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.item_null), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Add/replace the ad view with a placeholder for {@link #loadedNativeAd}.
     */
    final void showLoadedNativeAd(View adView, FrameLayout adPlaceholder) {
        try {
            // Fills nativeAdView from loadedNativeAd. showPendingNativeAd does the same steps with
            // the pending ad.
            HappyNewYear2024Application.getInstance().getAdsManager().populateNativeAdView(loadedNativeAd, nativeAdView, false);
            // Clears the placeholder first so that only one ad view sits in it.
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);
            adPlaceholder.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Add/Replace the ad view with a placeholder.
     */
    private void showPendingNativeAd(View adView, FrameLayout adPlaceholder) {
        try {
            HappyNewYear2024Application.getInstance().getAdsManager().populateNativeAdView(pendingNativeAd, nativeAdView, false);
            adPlaceholder.removeAllViews();
            adPlaceholder.addView(adView);
            adPlaceholder.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Handle the result of the delete request started from {@link #onDeleteConfirmed(View)}.
     *
     * @param requestCode Specific request code for delete
     * @param resultCode  result code for pending request
     * @param data        Data bundle
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DELETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Asks ImageSaver again for the now-approved item; the local removal runs only
                    // when no further sender is returned.
                    IntentSender intentSender = ImageSaver.deleteImage(getApplicationContext(), currentMedia);
                    if (intentSender == null) {
                        try {
                            if (deleteCallback == null) {
                                deleteCallback = new BackgroundExecutor.BackgroundTask<Boolean>() {
                                    @Override
                                    public void onCancelled() {
                                        super.onCancelled();
                                        deleteCallback = null;
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        super.onError(error);
                                        deleteCallback = null;
                                    }

                                    @Override
                                    public Boolean doInBackground() {
                                        try {
                                            deletedMedia.add(currentMedia);
                                            int index = mediaList.indexOf(currentMedia);
                                            String path = mediaList.get(index).getUri();
                                            mediaList.remove(index);
                                            new MediaScanner(getApplicationContext(), path);
                                            currentMedia = null;
                                            // Unlike the direct delete path, the position is read
                                            // from the pager here. With three items and the last
                                            // one shown, it is 2, the list shrinks to two, and the
                                            // reset moves the pager back to the first item.
                                            int position = viewPager.getCurrentItem() - 1;
                                            if (position < 0) {
                                                position = 0;
                                            }
                                            boolean reset = false;
                                            if (position >= mediaList.size()) {
                                                position = 0;
                                                reset = true;
                                            }
                                            final boolean finalReset = reset;
                                            final int finalPosition = position;
                                            // The UI refresh is posted from the background step
                                            // itself, so it may run before or after the toast in
                                            // onPostExecute.
                                            new Handler(Looper.getMainLooper()).post(() -> refreshListAfterDelete(finalReset, finalPosition));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Returns null, so onPostExecute here must not unbox its
                                        // argument.
                                        return null;
                                    }

                                    /**
                                     * Method to refresh the UI after delete.
                                     *
                                     * @param isReset reset the preview card by setting first item.
                                     * @param position preview item position to select.
                                     */
                                    private void refreshListAfterDelete(boolean isReset, int position) {
                                        try {
                                            adapter.setItems(mediaList);
                                            if (isReset) {
                                                viewPager.setCurrentItem(position + 1);

                                            }
                                            pageIndicator.setCount(viewPager.getIndicatorCount());
                                            if (mediaList.size() == 0) {
                                                finishWithDeletedList();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPostExecute(Boolean result) {
                                        try {
                                            deleteCallback = null;
                                            Toast.makeText(getApplicationContext(), getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                BackgroundExecutor.execute(deleteCallback);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // While the full-screen fragment is on the back stack, Back pops to its named entry
            // and then lets the default handling run.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack(fragmentTag, 0);
                super.onBackPressed();
            } else {
                try {
                    // With no fragment open, Back returns the deleted items when there are any;
                    // otherwise it behaves normally.
                    if (deletedMedia.size() > 0) {
                        finishWithDeletedList();
                    } else {
                        super.onBackPressed();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title and fullscreen flags are applied before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.creation_share);
        try {
            contextRef = new WeakReference<>(this);
            listenerRef = new WeakReference<>(this);

            expandLayout = findViewById(R.id.expand_layout);
            previewLayout = findViewById(R.id.preview_layout);
            viewPager = findViewById(R.id.viewpager);
            pageIndicator = findViewById(R.id.indicator);
            // A fresh start reads intent extras; a recreation reads the keys written in
            // onSaveInstanceState, including the full-screen fragment state.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    try {
                    /* Position where image was selected for viewing. And could be any position, not
                    necessarily same from initial item.
                     */
                        initialPosition = extras.getInt("imagePosition", 0);

                        mediaList = extras.getParcelableArrayList("media_object");
                        isGif = extras.getBoolean("is_gif", false);
                    /*
                    Track where activity is called from for change.
                     */
                        fromCreation = extras.getBoolean("fromCreation", false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    initialPosition = savedInstanceState.getInt("position");

                    mediaList = savedInstanceState.getParcelableArrayList("media_object");
                    fromCreation = savedInstanceState.getBoolean("fromCreation");
                    isGif = savedInstanceState.getBoolean("is_gif", false);
                    fullScreenFragmentExists = savedInstanceState.getBoolean("isFullScreenFragmentExist");
                    fragmentPosition = savedInstanceState.getInt("fragmentCurrentPosition");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Without a list nothing can be shown, so the activity closes before any view setup.
            if (mediaList == null) {
                finish();
                return;
            }
            // Reused by onDestroy only to drop the reference.
            nativeAdManager = HappyNewYear2024Application.getInstance().getAdsManager().getNativeAdManager();
            adPlaceholder = findViewById(R.id.popup_ad_placeholder);
            if (nativeAdManager != null) {
                pendingNativeAd = nativeAdManager.getNativeAd();
            }
            try {
                // Prefers an ad the manager already holds. Without one, it requests a new ad only
                // when online, and loadNativeAd shows it later; offline, the placeholder is
                // hidden.
                if (pendingNativeAd != null) {
                    adView = getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    nativeAdView = adView.findViewById(R.id.ad);
                    showPendingNativeAd(adView, adPlaceholder);
                } else if (NetworkUtils.isConnected(getApplicationContext())) {
                    HappyNewYear2024Application.getInstance().getAdsManager().loadNativeAd(
                            getString(R.string.frames_native_id), this::loadNativeAd);
                } else {
                    adPlaceholder.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            deleteDialog = new Dialog(contextRef.get());
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Fails fast if the inflater service is missing; the outer catch only logs it.
            Objects.requireNonNull(inflater);
            View deletePopupView = inflater.inflate(R.layout.delete_conformation_dialog, null);
            deleteDialog.setContentView(deletePopupView);
            deleteDialog.setCancelable(true);
            if (deleteDialog.getWindow() != null) {
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                deleteDialog.getWindow().setGravity(Gravity.CENTER);
            }
            // Hides the delete_layout view so the dialog shows only its confirm and cancel
            // controls.
            deletePopupView.findViewById(R.id.delete_layout).setVisibility(View.GONE);
            ImageView cancelButton = deletePopupView.findViewById(R.id.cancel_conformationDialog);
            cancelButton.setOnClickListener(this::hideDeleteDialog);
            Button noButton = deletePopupView.findViewById(R.id.no);
            Button yesButton = deletePopupView.findViewById(R.id.yes);
            noButton.setOnClickListener(this::onDeleteCancelled);
            yesButton.setOnClickListener(this::onDeleteConfirmed);
            CardView faceBookLayout = findViewById(R.id.face_book_card);
            CardView whatsAppLayout = findViewById(R.id.whats_app_card);
            CardView instaLayout = findViewById(R.id.insta_card);
            CardView twitterLayout = findViewById(R.id.twitter_card);
            CardView moreLayout = findViewById(R.id.more_card);
            FrameLayout deleteLayout = findViewById(R.id.delete_frame_layout);
            FrameLayout homeLayout = findViewById(R.id.home_frame_layout);

            faceBookLayout.setOnClickListener(this::onFacebookClick);
            whatsAppLayout.setOnClickListener(this::onWhatsAppClick);
            twitterLayout.setOnClickListener(this::onTwitterClick);
            instaLayout.setOnClickListener(this::onInstagramClick);
            moreLayout.setOnClickListener(this::onMoreClick);
            homeLayout.setOnClickListener(this::onHomeClick);
            deleteLayout.setOnClickListener(this::onDeleteClick);
            expandLayout.setOnClickListener(this::onPreviewClick);
            adapter = new PreviewPagerAdapter(contextRef.get(), mediaList, true, true, fromCreation);
            viewPager.setAdapter(adapter);
            // The pager is offset by one and the indicator is not, so the indicator is selected
            // with the raw list index.
            viewPager.setCurrentItem(initialPosition + 1);
            pageIndicator.setCount(viewPager.getIndicatorCount());
            pageIndicator.setSelection(initialPosition);
            viewPager.setIndicatorPageChangeListener(new LoopingViewPager.IndicatorChangeListener() {
                @Override
                public void onIndicatorSelected(int i) {
                    pageIndicator.setSelection(i);
                    // Resizes the preview box for each newly selected list index, since items can
                    // have different proportions.
                    resizePreview(i);

                }

                @Override
                public void onIndicatorScrolled(int i, float v) {
                    pageIndicator.setScrollProgress(i, v);
                }
            });
            // Deferred until previewLayout has been measured; see updatePreviewSize.
            previewLayout.post(this::updatePreviewSize);
            // Reopen the full-screen fragment that was showing when the state was saved.
            if (fullScreenFragmentExists) {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The fragment restored by the system is popped, and openFullScreenFragment
                    // then adds a new one using the saved position.
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack(fragmentTag, 0);
                    }
                    openFullScreenFragment();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ImageView gifView = findViewById(R.id.gif_view);
            // GIF previews show the GIF marker view and hide the expand control.
            if (isGif) {
                gifView.setVisibility(View.VISIBLE);
                expandLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open the full-screen view of the current preview image.
     *
     * @param view the expand button that was clicked.
     */
    private void onPreviewClick(View view) {
        // The fragment opens 100 ms after the tap, as the share buttons do.
        new Handler(Looper.getMainLooper()).postDelayed(this::openFullScreenFragment, 100);
    }


    @Override
    protected void onDestroy() {
        try {
            // super.onDestroy runs first; the ad, its view and any pending hand-off task are
            // released afterwards.
            super.onDestroy();
            if (loadedNativeAd != null) {
                loadedNativeAd.destroy();
                loadedNativeAd = null;
            }
            if (nativeAdView != null) {
                nativeAdView.destroy();
                nativeAdView = null;
            }
            if (nativeAdCallback != null) {
                // Cancels a pending hand-off so its onPostExecute does not inflate views after the
                // activity is gone.
                nativeAdCallback.cancel();
            }
            if (nativeAdManager != null) {
                nativeAdManager = null;
            }
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves the starting index, not the page currently shown.
            outState.putInt("position", initialPosition);
            outState.putParcelableArrayList("media_object", mediaList);
            outState.putBoolean("fromCreation", fromCreation);
            outState.putBoolean("is_gif", isGif);

            // A non-empty back stack is taken to mean the full-screen fragment is open, so its
            // current position is saved for openFullScreenFragment to reuse.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                outState.putBoolean("isFullScreenFragmentExist", true);
                outState.putInt("fragmentCurrentPosition", fullScreenFragment.currentPosition);
            } else {
                outState.putBoolean("isFullScreenFragmentExist", false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClosed(int position) {
        try {
            if (viewPager != null) {
                // The position is passed to the pager as received, without the plus-one offset
                // used elsewhere.
                viewPager.setCurrentItem(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
