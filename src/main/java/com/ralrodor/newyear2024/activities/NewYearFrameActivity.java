/*
 * Shows a two-column grid of New Year frames and routes each tap either into a background download
 * or into picking a photo to edit. loadFrameItems fills frameItems on an io thread with bundled
 * drawable frames and remote frames, then the observer builds the adapter and the banner on the
 * main thread. Tapping a remote icon starts ImageDownloadTask. Tapping a ready frame stores
 * selectedPosition and opens GalleryActivity with request 135. The picked image goes through the
 * ads manager to openEditor, which starts NewYearFrameEditActivity with request 143. Its result
 * lists frames downloaded inside the editor, and the grid updates those items to local files.
 */
package com.ralrodor.newyear2024.activities;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import androidx.appcompat.app.AppCompatActivity;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralrodor.newyear2024.GreetingAssets;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;

import model.FrameItem;


import tasks.BackgroundExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.menu.DualSizeMenuViewHolder;
import app.menu.NativeAdHolder;

import listener.FrameClickListener;

import app.adapters.MainMenuAdapter;

import network.NetworkUtils;

public class NewYearFrameActivity extends AppCompatActivity implements FrameClickListener {

    private RecyclerView recyclerView;
    /**
     * Filled only by loadFrameItems on the io thread before the adapter exists; it is shuffled, so
     * a grid position says nothing about which frame it holds.
     */
    final List<FrameItem> frameItems = new ArrayList<>();
    /**
     * loadFrameItems declares a local of the same name, so only prepareAndDownload sets this
     * field.
     */
    File framesFolder;
    MainMenuAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    /**
     * Set by loadFrameItems; the adapter, and so any tap, only exists after that method has run,
     * so prepareAndDownload always sees it set.
     */
    private String folderPath;

    private FrameLayout adContainer;
    @Nullable
    private AdView adView;

    /**
     * Written when a ready frame is tapped and read by openEditor after the gallery returns, tying
     * the picked photo to that frame.
     */
    private int selectedPosition;
    /**
     * Handed to the adapter through get(), so the adapter gets the activity without these fields
     * holding it strongly.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FrameClickListener> listenerRef;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Emits a single empty string so that map can run loadFrameItems once on the scheduler chosen
     * below.
     */
    private static Observable<String> emptyStringObservable() {
        return Observable.just("");
    }
    @Override
    public void onMenuSelected(int layoutPosition) {

    }

    @Override
    public void onFrameClick(String image, String downloadUrl, int layoutPosition) {
        // An image containing "https" starts a download of the frame instead of opening the
        // gallery.
        if (image.contains("https")) {
            // Checks connectivity before downloading; without it the user gets a toast instead of
            // a silent failed download.
            if (NetworkUtils.isConnected(getApplicationContext())) {
                try {
                    prepareAndDownload(downloadUrl, layoutPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            FrameItem item = frameItems.get(layoutPosition);
            // A frame marked "New" after a download loses its badge once it is opened for editing.
            if (item.getStatus().equals("New")) {
                item.setStatus("");
                adapter.setItemAt(layoutPosition, item);
            }

            selectedPosition = layoutPosition;
            Intent i = new Intent(getApplicationContext(), GalleryActivity.class);
            i.putExtra("multiSelection", false);
            // Request code 135 is matched in onActivityResult to read the picked image's URI.
            startActivityForResult(i, 135);
        }
    }
    @Override
    public int getViewType(int position, int layout, int adLayout) {
        return layout;
    }

    @Override
    public int getSingleViewType(int position, int layout) {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 135 && resultCode == Activity.RESULT_OK) {
            try {
                // The gallery returns the picked image under "image_uri"; a null URI opens
                // nothing.
                final Uri uri = data.getParcelableExtra("image_uri");
                if (uri != null) {
                    try {
                        // The editor is opened through the ads manager's showInterstitial rather
                        // than directly.
                        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(() -> openEditor(uri), 1);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 143 && resultCode == Activity.RESULT_OK) {
            try {

                if (data != null) {
                    // The editor returns two lists whose matching indexes describe the same
                    // download: a position in its own frame strip and the saved file path.
                    ArrayList<Integer> downloadedItemPositionsArrayList = data.getIntegerArrayListExtra("downloadedItemPositionsArrayList");
                    ArrayList<String> downloadedItemPathsArrayList = data.getStringArrayListExtra("downloadedItemPathsArrayList");
                    if (downloadedItemPositionsArrayList != null && downloadedItemPositionsArrayList.size() > 0) {
                        if (downloadedItemPathsArrayList != null && downloadedItemPathsArrayList.size() > 0) {
                            try {
                                for (int i2 = 0; i2 < downloadedItemPositionsArrayList.size(); i2++) {
                                    // The editor's positions are in its own frame strip; the grid finds its item by file name.
                                    int posDownloadedItem = FrameItem.indexOfDownload(frameItems, downloadedItemPathsArrayList.get(i2));
                                    try {
                                        // An index outside the list makes get throw; the inner
                                        // catch then skips only this entry and the loop goes on.
                                        FrameItem item = frameItems.get(posDownloadedItem);
                                        // The path is copied only when both lists have the same
                                        // length, so a position is never paired with another
                                        // frame's path; the badge is cleared either way.
                                        if (downloadedItemPositionsArrayList.size() == downloadedItemPathsArrayList.size()) {
                                            item.setImagePath(downloadedItemPathsArrayList.get(i2));
                                        }
                                        item.setStatus("");
                                        adapter.setItemAt(posDownloadedItem, item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openEditor(Uri uri) {
        Intent i = new Intent(getApplicationContext(), NewYearFrameEditActivity.class);
        i.putExtra("position", selectedPosition);
        i.putExtra("image_uri", uri);
        // Passes the frame's image path, which is a drawable id as text for bundled frames or a
        // file path for downloaded ones.
        i.putExtra("icon_resource", frameItems.get(selectedPosition).getImagePath());

        // Request code 143 brings back the editor's download lists handled in onActivityResult.
        startActivityForResult(i, 143);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_wallpaers);

        try {
            contextRef = new WeakReference<>(this);
            listenerRef = new WeakReference<>(this);
            recyclerView = findViewById(R.id.wallpapers_recycler_view);


            ImageView back = findViewById(R.id.back);
            back.setOnClickListener(this::onBackClicked);

            TextView title = findViewById(R.id.title);
            title.setText(getString(R.string.new_year_frame));
            // Builds the frame list off the main thread, then sets up the grid and the banner
            disposables.add(emptyStringObservable()
                    .map(t -> loadFrameItems(t))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Integer>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onComplete() {
                            // The adapter gets the list only after loading has finished, so it
                            // never sees a half-built list.
                            adapter = new MainMenuAdapter(contextRef.get(), listenerRef.get(), "VERTICAL");
                            adapter.setItems(frameItems);

                            recyclerView.setHasFixedSize(true);
                            if (recyclerView.getItemAnimator() != null) {
                                ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                            }

                            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                            // GAP_HANDLING_NONE stops the staggered grid from shifting items
                            // between columns when row heights differ.
                            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);

                            adContainer = findViewById(R.id.adContainerView);
                            // Posted so the banner setup runs after the container has been laid
                            // out.
                            adContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A banner is requested only when there is a connection,
                                    // consent allows ads and the ads manager has a size; otherwise
                                    // the container is hidden.
                                    if (NetworkUtils.isConnected(getApplicationContext()) && HappyNewYear2024Application.getInstance().getConsentManager().canRequestAds()
                                            && HappyNewYear2024Application.getInstance().getAdsManager().getAdSize() != null) {
                                        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                                        // The container is sized to the banner's pixel height
                                        // before loading, so the grid does not jump when the ad
                                        // arrives.
                                        params.height = HappyNewYear2024Application.getInstance().getAdsManager().getAdSize().getHeightInPixels(getApplicationContext());
                                        adContainer.setLayoutParams(params);
                                        adContainer.setBackgroundColor(getResources().getColor(R.color.banner_color));
                                        adView = new AdView(getApplicationContext());
                                        adView.setAdUnitId(getString(R.string.banner_id));
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        adView.setAdSize(HappyNewYear2024Application.getInstance().getAdsManager().getAdSize());
                                        adView.loadAd(adRequest);
                                        adView.setAdListener(new AdListener() {
                                            @Override
                                            public void onAdLoaded() {
                                                super.onAdLoaded();
                                                // The ad can finish loading after the activity has
                                                // started closing; this check keeps it out of a
                                                // dying view tree.
                                                if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                    adContainer.removeAllViews();
                                                    // The view is hidden while it is attached and then
                                                    // shown as the slide-in animation starts.
                                                    adView.setVisibility(View.GONE);
                                                    adContainer.addView(adView);
                                                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
                                                    anim.setStartOffset(0);
                                                    adView.startAnimation(anim);
                                                    adView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } else {
                                        adContainer.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNext(Integer result) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Bundled frames first, then each remote frame either from its downloaded file or as a download entry
    private int loadFrameItems(@NonNull String t) {
        File framesFolder;
        File[] downloadedFrames;
        FrameItem item;

        // Downloaded frames are kept in a hidden ".frames" folder inside the app's creations
        // folder, created here if missing.
        folderPath = StorageUtils.getBasePath(getApplicationContext()) + "/" + getString(R.string.app_creations_folder_name) + "/.frames";
        framesFolder = new File(folderPath);
        if (!framesFolder.exists()) {
            framesFolder.mkdirs();
        }
        Integer[] assetFrameResources = {R.drawable.happy_new_year_s_1,
                R.drawable.happy_new_year_v_21,
                R.drawable.happy_new_year_v_22,
                R.drawable.happy_new_year_s_2,
                R.drawable.happy_new_year_s_3,
                R.drawable.happy_new_year_v_23};

        for (int i = 0; i < assetFrameResources.length; i++) {
            item = new FrameItem();
            item.setImagePath(String.valueOf(assetFrameResources[i]));
            item.setStatus("");

            // Indexes 0, 3 and 4 are the bundled square frames; the other three are vertical.
            if (i == 0 || i == 3 || i == 4) {
                item.setFrameType("SQUARE");
            } else {
                item.setFrameType("VERTICAL");
            }

            frameItems.add(item);
        }


        // listFiles returns null when the folder cannot be read; that case and an empty folder
        // both use the all-download branch.
        downloadedFrames = framesFolder.listFiles();
        if (downloadedFrames != null && downloadedFrames.length > 0) {
            boolean found = false;
            for (int i = 0; i < GreetingAssets.frameUrls.length; i++) {
                // The URL's last segment is the file name a finished download is expected to have,
                // so it is matched against the folder listing.
                String fileName = GreetingAssets.frameUrls[i].substring(GreetingAssets.frameUrls[i].lastIndexOf("/") + 1);
                for (File downloadedFrame : downloadedFrames) {
                    String name = downloadedFrame.getName();
                    if (fileName.equals(name)) {
                        String[] nameParts = name.split("\\.");
                        item = new FrameItem();
                        item.setImagePath(downloadedFrame.getAbsolutePath());
                        item.setStatus("");
                        // The name before the first dot must be an integer: a stem of 20 or less
                        // is square, anything higher is vertical. For example "5.png" gives 5 and
                        // a square frame, while "27.png" gives 27 and a vertical one.
                        if (Integer.parseInt(nameParts[0]) <= 20) {
                            item.setFrameType("SQUARE");
                        } else {
                            item.setFrameType("VERTICAL");
                        }
                        frameItems.add(item);
                        found = true;
                        break;
                    }
                }
                // With no matching file, the frame becomes a download entry that shows its remote
                // icon and keeps its URL for onFrameClick.
                if (!found) {
                    item = new FrameItem();
                    item.setImagePath(GreetingAssets.frameIconUrls[i]);
                    item.setDownloadUrl(GreetingAssets.frameUrls[i]);
                    item.setStatus("Download");
                    // For entries not yet downloaded, the type follows the array index: indexes 0
                    // to 16 are square and later ones are vertical.
                    if (i <= 16) {
                        item.setFrameType("SQUARE");
                    } else {
                        item.setFrameType("VERTICAL");
                    }
                    frameItems.add(item);
                } else {
                    // found is reset so the next URL starts unmatched.
                    found = false;
                }
            }
        } else {
            // Loops over frameIconUrls but reads frameUrls at the same index, so both arrays must
            // have the same length and order.
            for (int i = 0; i < GreetingAssets.frameIconUrls.length; i++) {
                item = new FrameItem();
                item.setImagePath(GreetingAssets.frameIconUrls[i]);
                item.setDownloadUrl(GreetingAssets.frameUrls[i]);
                item.setStatus("Download");
                if (i <= 16) {
                    item.setFrameType("SQUARE");
                } else {
                    item.setFrameType("VERTICAL");
                }
                frameItems.add(item);
            }
        }
        // The shuffle mixes bundled and remote frames, which is why later lookups go by path and
        // not by position.
        Collections.shuffle(frameItems);
        return 0;
    }


    private void onBackClicked(View view) {
        finish();
    }

    private void prepareAndDownload(String imageUrl, int pos) {
        try {
            // The folder is created again in case it was removed after the list was loaded.
            framesFolder = new File(folderPath);
            if (!framesFolder.exists()) {
                framesFolder.mkdirs();
            }
            downloadInBackground(imageUrl, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadInBackground(String imageUrl, int pos) {
        // The task gets this activity, the tapped position and the URL, and runs on
        // BackgroundExecutor instead of the main thread.
        BackgroundExecutor.execute(new ImageDownloadTask(this, pos, imageUrl));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Banner views are detached and the AdView destroyed, so it does not keep the activity
            // alive.
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            if (adapter != null) {
                // Holders and the adapter drop their context and listener references to this
                // activity before the adapter is released.
                DualSizeMenuViewHolder holder = adapter.getMainMenuHolder();

                if (holder != null) {
                    holder.clearContext();
                    holder.setListener(null);
                }



                NativeAdHolder adHolder = adapter.getAdHolder();

                if (adHolder != null) {
                    adHolder.releaseAd();
                    adHolder.releaseContext();
                    adHolder.setListener(null);
                }


                adapter.setListener(null);
                adapter.clearHolders();
                adapter.clearContext();
                adapter = null;
            }

            // Disposing cancels a list load that is still running, so onComplete cannot build
            // views on a destroyed activity.
            disposables.dispose();
            disposables = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
