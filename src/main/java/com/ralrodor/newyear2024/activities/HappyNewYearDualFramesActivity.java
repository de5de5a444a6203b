/*
 * Shows a two-column grid of dual photo frames and routes a tapped frame through a download, the
 * image gallery or the frame editor. The grid lists six bundled drawables first, then one entry
 * per remote frame: either a file already saved in the hidden ".dual" folder or a remote icon
 * marked "Download". When the device is online, an ad item is inserted at index 12. onCreate
 * builds frameItems on an io thread through a one-shot Rx chain, then onComplete wires the
 * adapter, span lookup, native ad and banner on the main thread. frameItems is the shared list
 * that the adapter, span lookup, click handler and result handlers all index into, and
 * selectedPosition carries the tapped index from onFrameClick to openEditor.
 */
package com.ralrodor.newyear2024.activities;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.ralrodor.newyear2024.GreetingAssets;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;
import com.ralrodor.newyear2024.layoutManager.GridLayoutManagerWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.adapters.MainMenuPagerAdapter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import listener.FrameClickListener;
import app.menu.NativeAdHolder;
import app.menu.OrientedMenuViewHolder;
import model.FrameItem;
import ads.NativeAdManager;
import network.NetworkUtils;
import tasks.BackgroundExecutor;

public class HappyNewYearDualFramesActivity extends AppCompatActivity implements FrameClickListener {

    /**
     * Both references point at this activity; onComplete passes their dereferenced values to the
     * adapter as its context and click listener.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FrameClickListener> listenerRef;
    private FrameLayout adContainer;
    private AdView bannerView;
    /**
     * Set in loadNativeAd from the application's ads manager and dropped in onDestroy.
     */
    private NativeAdManager adProvider;
    private NativeAd slotNativeAd;

    MainMenuPagerAdapter adapter;
    /**
     * Filled by the native-ad callback in onComplete and attached to the item at index 12.
     */
    private NativeAd loadedNativeAd;
    /**
     * Written in onFrameClick before the gallery opens and read in openEditor once the gallery
     * result arrives.
     */
    private int selectedPosition;
    /**
     * Holds the list-loading subscription; onDestroy disposes it and sets the field to null.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written on the io thread by loadFrames and only read on the main thread after onComplete, so
     * the adapter never sees a half-built list.
     */
    final List<FrameItem> frameItems = new ArrayList<>();
    private GridLayoutManagerWrapper frameLayoutManager;
    private RecyclerView recyclerView;
    /**
     * Assigned in loadFrames, so downloadFrame depends on the list having been loaded first.
     */
    private String framesFolderPath;
    File downloadDir;

    /**
     * Emits a single item and then completes, so the map step runs loadFrames exactly once per
     * onCreate.
     */
    private static Observable<String> createStartTrigger() {
        return Observable.just("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these calls
        // stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_wallpaers);
        try {
            contextRef = new WeakReference<>(HappyNewYearDualFramesActivity.this);
            listenerRef = new WeakReference<>(HappyNewYearDualFramesActivity.this);
            recyclerView = findViewById(R.id.wallpapers_recycler_view);
            ImageView backBtn = findViewById(R.id.back);
            backBtn.setOnClickListener(this::onBackClicked);
            TextView heading = findViewById(R.id.title);
            heading.setText(getString(R.string.new_year_2024_dual_frame));
            // loadFrames runs on an io thread and the results are delivered on the main thread;
            // the int it returns is ignored, and all UI work waits for onComplete.
            disposables.add(
                    createStartTrigger()
                            .map(this::loadFrames)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<Integer>() {

                                @Override
                                protected void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onNext(Integer integer) {

                                }

                                // If loadFrames throws, Rx calls this instead of onComplete, so
                                // the adapter, ads and banner are never set up.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {
                                    // The adapter shares frameItems directly, so later setItemAt
                                    // calls and list edits both refer to the same items.
                                    adapter = new MainMenuPagerAdapter(contextRef.get(), listenerRef.get(), "LANDSCAPE");
                                    adapter.setItems(frameItems);
                                    recyclerView.setHasFixedSize(true);
                                    // Turning off change animations stops each setItemAt refresh,
                                    // such as a status or ad update, from playing a cross-fade on
                                    // the cell.
                                    if (recyclerView.getItemAnimator() != null) {
                                        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                                                .setSupportsChangeAnimations(false);
                                    }

                                    // With two spans, a frame cell taking one span sits two per
                                    // row, while the ad layout taking two spans fills a whole row.
                                    frameLayoutManager = new GridLayoutManagerWrapper(getApplicationContext(), 2);
                                    frameLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                        @Override
                                        public int getSpanSize(int pos) {
                                            try {
                                                if (adapter != null) {
                                                    int viewType = adapter.getItemViewType(pos);
                                                    if (viewType == R.layout.main_menu_item_layout) {

                                                        return 1;
                                                    } else if (viewType == R.layout.unified_ad_view) {

                                                        return 2;

                                                    } else {
                                                        return -1;
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // This is the fallback used while the adapter is null
                                            // or after the view-type lookup threw.
                                            return 1;
                                        }
                                    });

                                    recyclerView.setLayoutManager(frameLayoutManager);
                                    recyclerView.setAdapter(adapter);

                                    // A second native ad is requested here. If it arrives after
                                    // the activity started finishing or is being recreated, it is
                                    // destroyed rather than kept.
                                    HappyNewYear2024Application.getInstance().getAdsManager().loadNativeAd(getString(R.string.frames_native_id), nativeAd -> {
                                        try {
                                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                                nativeAd.destroy();
                                                return;
                                            }

                                            loadedNativeAd = nativeAd;

                                            FrameItem frameItem = frameItems.get(12);

                                            frameItem.setNativeAd(loadedNativeAd);
                                            if (frameItems.size() > 12) {
                                                frameItems.set(12, frameItem);
                                            }
                                            if (adapter != null) {
                                                adapter.setItemAt(12, frameItem);
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    });

                                    adContainer = findViewById(R.id.adContainerView);


                                    // post runs the banner setup later on the main thread, after
                                    // the native-ad request has been made.
                                    adContainer.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The banner appears only when the device is online,
                                            // consent allows ad requests and the ads manager has a
                                            // size. Otherwise the container is hidden so it takes
                                            // no space.
                                            if (NetworkUtils.isConnected(getApplicationContext())
                                                    && HappyNewYear2024Application.getInstance().getConsentManager().canRequestAds()
                                                    && HappyNewYear2024Application.getInstance().getAdsManager().getAdSize() != null) {

                                                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                                                // The container is given the banner's pixel height
                                                // before the ad loads, so the space is already
                                                // reserved when the banner appears.
                                                params.height = HappyNewYear2024Application.getInstance().getAdsManager().getAdSize().getHeightInPixels(getApplicationContext());

                                                adContainer.setLayoutParams(params);
                                                adContainer.setBackgroundColor(getResources().getColor(R.color.banner_color));

                                                bannerView = new AdView(getApplicationContext());
                                                bannerView.setAdUnitId(getString(R.string.banner_id));
                                                AdRequest adRequest = new AdRequest.Builder().build();
                                                bannerView.setAdSize(HappyNewYear2024Application.getInstance().getAdsManager().getAdSize());
                                                bannerView.loadAd(adRequest);
                                                bannerView.setAdListener(new AdListener() {
                                                    @Override
                                                    public void onAdLoaded() {
                                                        super.onAdLoaded();
                                                        // Views are only touched while the activity is still
                                                        // live, since the load can finish after the user has
                                                        // left.
                                                        if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {

                                                            adContainer.removeAllViews();
                                                            // The banner is added hidden and then shown as the
                                                            // slide-in animation starts, so it appears by
                                                            // sliding in from the bottom.
                                                            bannerView.setVisibility(View.GONE);
                                                            adContainer.addView(bannerView);

                                                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
                                                            animation.setStartOffset(0);
                                                            bannerView.startAnimation(animation);
                                                            bannerView.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });

                                            } else {
                                                adContainer.setVisibility(View.GONE);
                                            }

                                        }
                                    });
                                }
                            }));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 20045 is the gallery request from onFrameClick; its result carries the picked image
        // paths under "image_list".
        if (requestCode == 20045) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                try {
                    ArrayList<String> imageList = data.getStringArrayListExtra("image_list");
                    if (imageList != null && imageList.size() > 0) {
                        try {
                            // openEditor is passed as the callback, so the editor opens after the
                            // interstitial step and only when at least one image was picked.
                            HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> openEditor(imageList),
                                    1);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 23456) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                try {
                    ArrayList<Integer> positions = data.getIntegerArrayListExtra("downloadedItemPositionsArrayList");
                    ArrayList<String> paths = data.getStringArrayListExtra("downloadedItemPathsArrayList");
                    if (positions != null && positions.size() > 0 && paths != null && paths.size() > 0) {
                        try {
                            for (int i = 0; i < positions.size(); i++) {
                                // The editor's positions are in its own frame strip; the grid finds its item by file name.
                                int pos = FrameItem.indexOfDownload(frameItems, paths.get(i));

                                try {
                                    FrameItem frameItem = frameItems.get(pos);
                                    // The path is applied only when both lists have the same
                                    // length, so entry i of paths is paired with entry i of
                                    // positions.
                                    if (positions.size() == paths.size()) {
                                        frameItem.setImagePath(paths.get(i));
                                    }
                                    // An empty status removes the "Download" or "New" label from
                                    // the cell when it is redrawn.
                                    frameItem.setStatus("");
                                    adapter.setItemAt(pos, frameItem);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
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

    /**
     * Creates the ".dual" folder again if it was removed since loadFrames ran, then hands the work
     * to the background executor.
     */
    private void downloadFrame(String templateUrl, int position) {

        try {
            downloadDir = new File(framesFolderPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            startDownload(templateUrl, position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void startDownload(String url, int position) {
        // The task receives this activity, the grid position and the remote file URL.
        BackgroundExecutor.execute(new ImageDownloadTask(HappyNewYearDualFramesActivity.this, position, url));
    }

    /**
     * Items are split by path. An https icon URL starts a download when the device is online,
     * while a drawable id string or a local file path opens the gallery for picking photos.
     */
    @Override
    public void onFrameClick(String path, String frameUrl, int position) {

        // items that still need downloading show a remote icon
        if (path.contains("https")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                try {
                    downloadFrame(frameUrl, position);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {

            FrameItem frameItem = frameItems.get(position);
            // A "New" label is cleared on the first tap, and the cell is refreshed through the
            // adapter.
            if (frameItem.getStatus().equals("New")) {
                frameItem.setStatus("");
                adapter.setItemAt(position, frameItem);
            }

            // The position indexes frameItems, the ad slot included.
            selectedPosition = position;

            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra("multiSelection", true);
            // Opens the gallery with multiple selection allowed; the answer comes back to
            // onActivityResult under 20045.
            startActivityForResult(intent, 20045);
        }
    }

    @Override
    public void onMenuSelected(int pos) {

    }

    /**
     * Every frame item from loadFrames gets an image path, so a null path at index 12 identifies
     * the inserted ad item.
     */
    @Override
    public int getViewType(int position, int layout, int adLayout) {
        // Only the ad slot at 12, there only when online, uses the ad layout.
        if (position == 12 && frameItems.get(12).getImagePath() == null) {
            return adLayout;
        }
        return layout;
    }

    @Override
    public int getSingleViewType(int position, int layout) {
        // Returns 0 for every position; the grid's view types come from getViewType.
        return 0;
    }

    /**
     * Releases the banner, drops the ad references, detaches the adapter's holders and listeners,
     * and stops the loading chain.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            if (bannerView != null) {
                bannerView.destroy();
                bannerView = null;
            }

            if (slotNativeAd != null) {
                slotNativeAd = null;
            }

            if (adProvider != null) {
                adProvider = null;
            }
            if (adapter != null) {

                // The holders are stripped of their context and listeners before the adapter
                // itself is cleared, since they hold references back to the activity.
                OrientedMenuViewHolder menuHolder = adapter.getMenuHolder();
                if (menuHolder != null) {
                    menuHolder.clearContext();
                    menuHolder.setListener(null);
                }

                NativeAdHolder nativeAdHolder = adapter.getAdHolder();

                if (nativeAdHolder != null) {
                    nativeAdHolder.releaseAd();
                    nativeAdHolder.releaseContext();
                    nativeAdHolder.setListener(null);
                }
                adapter.setListener(null);
                adapter.clearHolders();

                adapter.clearContext();
                adapter = null;
            }

            // Disposing stops a pending load, so onComplete does not run against views that are
            // being torn down.
            disposables.dispose();
            disposables = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bound to the back image in onCreate; it closes the screen.
     */
    private void onBackClicked(View view) {
        finish();
    }


    /**
     * Runs on the io thread, and its argument is unused. Bundled drawables are stored as the
     * string form of their resource id so they share the imagePath field with URLs and file paths.
     * The return value only feeds onNext.
     */
    private int loadFrames(String text) {
        framesFolderPath = StorageUtils.getBasePath(getApplicationContext()) + "/" + getString(R.string.app_creations_folder_name) + "/" + ".dual";
        File framesDir = new File(framesFolderPath);
        if (!framesDir.exists()) {
            framesDir.mkdirs();
        }
        Integer[] sampleItems = {R.drawable.newyear_dual_1, R.drawable.newyear_dual_2, R.drawable.newyear_dual_3,
                R.drawable.newyear_dual_4, R.drawable.newyear_dual_5, R.drawable.newyear_dual_6};
        for (Integer item : sampleItems) {
            FrameItem frameItem = new FrameItem();
            frameItem.setImagePath(String.valueOf(item));
            frameItem.setStatus("");
            frameItems.add(frameItem);
        }

        // listFiles returns null when the folder cannot be listed, and that case takes the same
        // branch as an empty folder, so every remote frame becomes a "Download" item.
        File[] downloadedFrames = framesDir.listFiles();

        if (downloadedFrames != null && downloadedFrames.length > 0) {
            // Entry i of dualFrameUrls and entry i of dualFrameIconUrls describe the same frame,
            // and the grid order follows these arrays.
            for (int i = 0; i < GreetingAssets.dualFrameUrls.length; i++) {
                String url = GreetingAssets.dualFrameUrls[i];
                // Matching is by the last URL segment. For example, ".../frame3.png" matches a
                // saved file named "frame3.png", and that item then shows the absolute path of the
                // local file instead of the remote icon.
                String name = url.substring(url.lastIndexOf("/") + 1);
                boolean found = false;
                for (File downloadedFrame : downloadedFrames) {
                    if (name.equals(downloadedFrame.getName())) {
                        FrameItem frameItem = new FrameItem();
                        String path = downloadedFrame.getAbsolutePath();
                        frameItem.setImagePath(path);
                        frameItem.setStatus("");
                        frameItems.add(frameItem);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    FrameItem frameItem = new FrameItem();
                    frameItem.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
                    frameItem.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
                    frameItem.setStatus("Download");
                    frameItems.add(frameItem);
                }
            }
        } else {
            for (int i = 0; i < GreetingAssets.dualFrameIconUrls.length; i++) {
                FrameItem frameItem = new FrameItem();
                frameItem.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
                frameItem.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
                frameItem.setStatus("Download");
                frameItems.add(frameItem);
            }
        }

        // The ad slot is inserted only after the whole list is built, so index 12 is counted over
        // the final list.
        loadNativeAd();

        return 0;
    }

    /**
     * Runs on the io thread from loadFrames. When the device is online, it inserts an ad item at
     * index 12 even if no ads manager is available; that item then simply carries no native ad.
     */
    private void loadNativeAd() {
        try {
            adProvider = HappyNewYear2024Application.getInstance().getAdsManager().getNativeAdManager();

            if (NetworkUtils.isConnected(getApplicationContext())) {
                FrameItem nativeItem = new FrameItem();
                if (adProvider != null) {
                    slotNativeAd = adProvider.getNativeAd();
                    nativeItem.setNativeAd(slotNativeAd);
                }
                // With six drawables first, index 12 is where the seventh remote frame was, and
                // that frame and every later one shift down by one. If fewer than 12 items exist,
                // add throws, the exception is caught here, and the list keeps no ad slot.
                frameItems.add(12, nativeItem);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the editor the tapped index, the picked photos and the tapped frame's image path,
     * which may be a drawable id string or a local file path. The editor's answer returns under
     * 23456.
     */
    private void openEditor(ArrayList<String> imageList) {

        Intent intent = new Intent(getApplicationContext(), HappyNewYearDualFrameEditActivity.class);
        intent.putExtra("position", selectedPosition);
        intent.putStringArrayListExtra("image_list", imageList);
        FrameItem frameItem = frameItems.get(selectedPosition);
        intent.putExtra("icon_resource", frameItem.getImagePath());
        startActivityForResult(intent, 23456);
    }
}
