/*
 * Shows a two-column grid of New Year greeting images, some bundled as drawables and others
 * fetched on demand, and opens a full view of a local one when tapped. onCreate runs loadGreetings
 * once on an io thread to fill the shared greetings list. It then builds the adapter, the grid and
 * the ads on the main thread, so the list is complete before the adapter reads it. Tapping a
 * remote tile runs a DownloadTask that saves the file in the greetings folder, reports progress to
 * the adapter and swaps the tile's image for the saved path. onDestroy releases the ads, the
 * adapter's holders and the pending load.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrodor.newyear2024.GreetingAssets;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.StorageUtils;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.layoutManager.GridLayoutManagerWrapper;

import app.adapters.MainMenuPagerAdapter;
import app.menu.NativeAdHolder;
import app.menu.OrientedMenuViewHolder;

import listener.FrameClickListener;

import network.NetworkUtils;

import media.MediaScanner;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ads.NativeAdManager;

import model.FrameItem;

import tasks.BackgroundExecutor;

/**
 * Acts as the adapter's FrameClickListener, so the adapter's taps and view-type queries come back
 * to the methods below.
 */
public class HappyNewYearGreetingsActivity extends AppCompatActivity implements FrameClickListener {
    MainMenuPagerAdapter adapter;
    /**
     * Holds every grid row. loadGreetings fills it off the main thread and addNativeAds inserts ad
     * placeholders at 12 and 23. The click, view-type and download code index it by adapter
     * position, so positions here and in the adapter must stay aligned.
     */
    final List<FrameItem> greetings = new ArrayList<>();
    private RecyclerView recyclerView;
    private GridLayoutManagerWrapper layoutManager;
    /**
     * Download target directory. prepareAndDownload sets it just before each DownloadTask starts,
     * and the task resolves its output file against it.
     */
    File folder;
    /**
     * Weak references to this activity, handed to the adapter as its context and listener.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<FrameClickListener> listenerRef;
    private NativeAdManager nativeAdManager;
    private AdView bannerView;
    /**
     * cachedNativeAd is the ad taken from the native ad manager while loading. nativeAd is the one
     * delivered later by loadNativeAd and placed into the ad slots.
     */
    private com.google.android.gms.ads.nativead.NativeAd cachedNativeAd, nativeAd;
    private FrameLayout adContainer;
    /**
     * Set by loadGreetings and read by prepareAndDownload. Taps can only arrive once the adapter
     * exists, which is after loadGreetings has run, so it is set by then.
     */
    private String folderPath;
    /**
     * Holds the load subscription so onDestroy can dispose it and keep onComplete from touching
     * the views of a destroyed screen.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaers);
        try {
            contextRef = new WeakReference<>(this);
            listenerRef = new WeakReference<>(this);
            recyclerView = findViewById(R.id.wallpapers_recycler_view);
            findViewById(R.id.back).setOnClickListener(this::onBackClicked);
            ((TextView)findViewById(R.id.title)).setText(getString(R.string.new_year_2024_greetings));
            // Observable.just emits one value, so loadGreetings runs once on the io scheduler. Its
            // return value is ignored because onNext is empty, and all UI work waits for
            // onComplete on the main thread. An error in loadGreetings goes to the empty onError,
            // and the grid never gets an adapter.
            disposables.add(createStringSource().map(this::loadGreetings)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Integer>() {
                        @Override
                        protected void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onComplete() {
                            adapter = new MainMenuPagerAdapter(contextRef.get(), listenerRef.get(),"SQUARE");
                            adapter.setItems(greetings);
                            recyclerView.setHasFixedSize(true);
                            if (recyclerView.getItemAnimator() != null) {
                                ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                            }
                            // A greeting tile takes one column and an ad row takes both. With ads
                            // present, positions 10 and 11 share a row, 12 fills the next row
                            // alone and 13 starts the row after; 13 to 22 make five rows before 23
                            // takes a full row.
                            layoutManager = new GridLayoutManagerWrapper(getApplicationContext(), 2);
                            // Falls back to one column when the adapter is not yet set or
                            // getItemViewType throws.
                            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    try {
                                        if(adapter != null)
                                        {
                                            int viewType = adapter.getItemViewType(position);
                                            if(viewType == R.layout.main_menu_item_layout)
                                            {
                                                return 1;
                                            }
                                            else if(viewType == R.layout.unified_ad_view)
                                            {
                                                return 2;
                                            }
                                            else
                                            {
                                                return -1;
                                            }
                                        }
                                    }catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    return 1;
                                }
                            });

                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            // Requests a fresh native ad. showNativeAd receives it later, possibly
                            // after the screen is gone, and checks for that first.
                            HappyNewYear2024Application.getInstance().getAdsManager()
                                    .loadNativeAd(getString(R.string.frames_native_id), nativeAd -> {
                                        showNativeAd(nativeAd);
                                    });
                            adContainer = findViewById(R.id.adContainerView);
                            // Posted so it runs after the container has been laid out. The banner
                            // is requested only when online, when consent permits ads and when the
                            // ads manager has an ad size; otherwise the container is hidden so it
                            // takes no space.
                            adContainer.post(() -> {
                                if (NetworkUtils.isConnected(getApplicationContext()) &&
                                        HappyNewYear2024Application.getInstance().getConsentManager().canRequestAds() &&
                                        HappyNewYear2024Application.getInstance().getAdsManager().getAdSize() != null) {
                                    // The container is sized to the ad's height in pixels before
                                    // the ad loads, reserving its space.
                                    ViewGroup.LayoutParams params = adContainer.getLayoutParams();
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
                                            // The ad may finish loading after the user has left;
                                            // it is then not attached. Otherwise the container is
                                            // cleared, the banner is added hidden and then made
                                            // visible with the slide-in animation.
                                            if (!isFinishing() && !isChangingConfigurations() && !isDestroyed()) {
                                                adContainer.removeAllViews();
                                                bannerView.setVisibility(View.GONE);
                                                adContainer.addView(bannerView);
                                                Animation popup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom_in);
                                                popup.setStartOffset(0);
                                                bannerView.startAnimation(popup);
                                                bannerView.setVisibility(View.VISIBLE);
                                            }


                                        }
                                    });
                                }
                                else
                                {
                                    adContainer.setVisibility(View.GONE);
                                }
                            });
                        }

                        // Puts a newly loaded native ad into the items at 12 and 23, where
                        // addNativeAds inserts its slots when online, and pushes them to the
                        // adapter so those rows rebind. If the screen is finishing or destroyed,
                        // the ad is destroyed instead. Any exception is printed, and the slots
                        // keep what they had.
                        private void showNativeAd(com.google.android.gms.ads.nativead.NativeAd nativeAd)
                        {
                            try {
                                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                    nativeAd.destroy();
                                    return;
                                }
                                // Kept on the activity so the ad outlives this callback.
                                HappyNewYearGreetingsActivity.this.nativeAd = nativeAd;
                                FrameItem value = greetings.get(12);
                                value.setNativeAd(HappyNewYearGreetingsActivity.this.nativeAd);
                                if(greetings.size() > 12)
                                {
                                    greetings.set(12, value);
                                }
                                if(adapter != null)
                                {
                                    adapter.setItemAt(12, value);
                                }
                                value = greetings.get(23);
                                value.setNativeAd(HappyNewYearGreetingsActivity.this.nativeAd);
                                if(greetings.size() > 23)
                                {
                                    greetings.set(23, value);
                                }
                                if(adapter != null)
                                {
                                    adapter.setItemAt(23, value);
                                }
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNext(Integer integer) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    }));

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A one-value source whose only job is to trigger the map step once; loadGreetings ignores the
     * value.
     */
    private static Observable<String> createStringSource() {
        return Observable.just("");
    }

    /**
     * Releases the banner, drops the ad references and detaches the holders and the adapter from
     * this activity. Each step is null-checked because onComplete may never have run.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            if(adContainer != null)
            {
                adContainer.removeAllViews();
            }
            if(bannerView != null)
            {
                bannerView.destroy();
                bannerView = null;
            }
            if(cachedNativeAd != null)
            {
                cachedNativeAd = null;
            }
            if(nativeAdManager != null)
            {
                nativeAdManager = null;
            }
            if(adapter != null)
            {
                // The holders and the adapter drop their context and listener, both of which point
                // back to this activity, before the adapter field is cleared.
                OrientedMenuViewHolder holder = adapter.getMenuHolder();
                if(holder != null)
                {
                    holder.clearContext();
                    holder.setListener(null);
                }
                NativeAdHolder adHolder = adapter.getAdHolder();
                if(adHolder != null)
                {
                    adHolder.releaseAd();
                    adHolder.releaseContext();
                    adHolder.setListener(null);

                }
                adapter.setListener(null);
                adapter.clearHolders();
                adapter.clearContext();

                adapter = null;
            }
            // Disposing cancels a load still in flight so onComplete cannot build views for a
            // destroyed activity. The field is nulled afterwards, so nothing may use it after this
            // point.
            disposables.dispose();
            disposables = null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v)
    {
        finish();
    }

    /**
     * Runs on the io thread. Builds the list in a fixed order: six bundled drawables, then the
     * downloadable greetings in GreetingAssets order, then the ad slots. Each downloadable
     * greeting is local if its file already exists in the greetings folder, or remote with status
     * "Download" otherwise. Returns 0, which nothing reads.
     */
    private int loadGreetings(String s)
    {
        // A hidden folder (leading dot) under the app's creations folder. Creating it here means
        // that on a first run listFiles below finds an empty directory rather than a missing one,
        // unless mkdirs fails.
        this.folderPath = StorageUtils.getBasePath(getApplicationContext())+"/"+getString(R.string.app_creations_folder_name)+"/.greetings";
        File folder = new File(this.folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The image path of a bundled greeting is its resource id as a decimal string. It has no
        // "https", so onFrameClick treats it as local and never downloads it.
        Integer[] samples = {R.drawable.new_greeting_1,R.drawable.new_greeting_2,R.drawable.new_greeting_3,R.drawable.new_greeting_4, R.drawable.new_greeting_5, R.drawable.new_greeting_6};

        for(int res : samples)
        {
            FrameItem item = new FrameItem();
            item.setImagePath(String.valueOf(res));
            item.setStatus("");
            greetings.add(item);
        }
        // listFiles returns null if folder is not a readable directory. Both null and an empty
        // array take the all-remote branch.
        File[] localFiles = folder.listFiles();
        boolean assigned = false;
        if(localFiles != null && localFiles.length > 0)
        {
            for(int i = 0; i < GreetingAssets.greetingUrls.length; i++)
            {
                // The local name is the last URL segment: a URL ending in "/greeting7.jpg" is
                // matched against a file named "greeting7.jpg", the same name DownloadTask saves
                // under.
                String fileName = GreetingAssets.greetingUrls[i].substring(GreetingAssets.greetingUrls[i].lastIndexOf("/") + 1);
                for(File localFile : localFiles)
                {
                    if(fileName.equals(localFile.getName()))
                    {
                        FrameItem frameItem = new FrameItem();
                        frameItem.setImagePath(localFile.getAbsolutePath());
                        frameItem.setStatus("");
                        greetings.add(frameItem);
                        assigned = true;
                        break;
                    }
                }
                // An unmatched URL is shown by its icon URL and can be downloaded later. The icon
                // and download arrays are read at the same index, so they must match in length and
                // order.
                if(!assigned)
                {
                    FrameItem frameItem = new FrameItem();
                    frameItem.setImagePath(GreetingAssets.greetingIconUrls[i]);
                    frameItem.setDownloadUrl(GreetingAssets.greetingUrls[i]);
                    frameItem.setStatus("Download");
                    greetings.add(frameItem);
                }
                else
                {
                    // Reset for the next URL; without it, every later unmatched URL would be
                    // treated as found and skipped.
                    assigned = false;
                }

            }
        }
        else {
            // No local files, so every greeting is remote. The loop is bounded by the icon array's
            // length but reads greetingUrls at the same index.
            for (int i = 0; i < GreetingAssets.greetingIconUrls.length; i++) {
                FrameItem item = new FrameItem();
                item.setImagePath(GreetingAssets.greetingIconUrls[i]);
                item.setDownloadUrl(GreetingAssets.greetingUrls[i]);
                item.setStatus("Download");
                greetings.add(item);
            }

        }
        // Ads are inserted after all greetings, so indices 12 and 23 count from the finished list.
        addNativeAds();
        return 0;

    }

    /**
     * When online, inserts two placeholder items whose image path is never set. That null path is
     * how getViewType, onFrameClick and the index shift recognise an ad slot. Offline, nothing is
     * inserted and the greetings keep their positions. Both slots share cachedNativeAd when the
     * manager has one.
     */
    private void addNativeAds()
    {
        try {
            nativeAdManager = HappyNewYear2024Application.getInstance().getAdsManager().getNativeAdManager();
            if (NetworkUtils.isConnected(getApplicationContext())) {
                FrameItem pagerItem1 = new FrameItem();
                FrameItem pagerItem2 = new FrameItem();
                if (nativeAdManager != null) {
                    cachedNativeAd = nativeAdManager.getNativeAd();
                    pagerItem1.setNativeAd(cachedNativeAd);
                    pagerItem2.setNativeAd(cachedNativeAd);
                }
                // Inserting at 12 shifts later items by one, so the second index counts from the
                // shifted list: a greeting first at 12 ends up at 13, and one first at 22 ends up
                // at 24.
                greetings.add(12, pagerItem1);
                greetings.add(23, pagerItem2);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An image path containing "https" is still a remote icon, so the tap starts a download.
     * Anything else is a bundled resource or a saved file and opens GreetingsActivity.
     */
    @Override
    public void onFrameClick(String image, String downloadUrl, int position) {
        if (image.contains("https")) {
            if (NetworkUtils.isConnected(getApplicationContext())) {
                try {
                    prepareAndDownload(downloadUrl, position);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Opening a just-downloaded item clears its "New" status and rebinds its row.
            FrameItem item = greetings.get(position);
            if(item.getStatus().equals("New"))
            {
                item.setStatus("");
                adapter.setItemAt(position, item);
            }
            // Skip the native ad slots at positions 12 and 23, which are there only when online
            if(position >= 12 && greetings.get(12).getImagePath() == null)
            {
                // With ads present, a tap at 13 becomes 12 and a tap at 24 becomes 22, so the
                // index passed on counts greetings only.
                if(position <= 22)
                {
                    position-=1;
                }
                else
                {
                    position-= 2;
                }
            }
            // GreetingsActivity receives that ad-free index as "greeting_position".
            Intent intent = new Intent(getApplicationContext(), GreetingsActivity.class);
            intent.putExtra("greeting_position", position);
            startActivityForResult(intent, 20045);
        }
    }

    /**
     * Recreates the folder if it was removed after loading, and sets the folder field that
     * DownloadTask writes into, so it must run before startDownload.
     */
    private void prepareAndDownload(final String fileUrl, final int position) {
        try {
            folder = new File(this.folderPath);
            if(!folder.exists())
            {
                folder.mkdirs();
            }
            startDownload(fileUrl, position);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onMenuSelected(int position)
    {

    }

    @Override
    public int getSingleViewType(int position, int layout)
    {
        return 0;
    }

    /**
     * The null image path check keeps a greeting that sits at 12 or 23 while offline from being
     * drawn as an ad.
     */
    @Override
    public int getViewType(int position, int layout, int adLayout)
    {
        // Only the two ad slots use the ad layout. Every other position uses the item layout.
        if((position == 12 || position == 23) && greetings.get(position).getImagePath() == null)
        {
            return adLayout;
        }
        return layout;
    }

    /**
     * BackgroundExecutor runs the task; its progress and its result go back to the adapter row at
     * this position.
     */
    private void startDownload(final String fileUrl, final int position) {
        BackgroundExecutor.execute(new DownloadTask(this, position, fileUrl));
    }

    /**
     * A non-static inner class, so besides activity it reads the enclosing folder, greetings and
     * adapter fields directly.
     */
    class DownloadTask extends BackgroundExecutor.BackgroundTask<String>
    {
        final HappyNewYearGreetingsActivity activity;
        final int position;
        final String fileUrl;

        DownloadTask(HappyNewYearGreetingsActivity activity, int position, String fileUrl)
        {
            super();
            this.activity = activity;
            this.position = position;
            this.fileUrl = fileUrl;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground() {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File file = null;
            try {
                // Clears any earlier progress for this row before the connection opens.
                runOnUiThread(() -> resetProgress(position));
                URL url = new URL(fileUrl);
                String path = url.getPath();
                // fileName keeps its leading slash, as in "/greeting7.jpg". File(folder, child)
                // still places it inside folder under the last segment that loadGreetings matches
                // by name.
                String fileName = path != null ? path.substring(path.lastIndexOf('/')) : null;
                file = fileName != null ? new File(folder, fileName) : null;
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoInput(true);
                urlConnection.connect();
                // -1 when the server sends no length, in which case no progress is reported.
                int length = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                fileOutputStream = file != null ? new FileOutputStream(file) : null;
                long total = 0;
                byte[] data = new byte[4096];
                int count;
                // Reads in 4096-byte chunks. When the length is known, each chunk posts the
                // running total to the UI thread, copied into the effectively final downloaded so
                // the lambda can capture it.
                while ((count = inputStream.read(data)) != -1) {
                    total += count;
                    if(length > 0)
                    {
                        long downloaded = total;
                        runOnUiThread(() -> updateProgress(downloaded, length, position));
                    }
                    fileOutputStream.write(data, 0, count);
                }
                if(fileOutputStream != null)
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
                // Hands the saved file's absolute path to MediaScanner.
                if (file != null) {
                    new MediaScanner(activity.getApplicationContext(), file.getAbsolutePath());
                }
                return file != null ? file.getAbsolutePath() : null;
            } catch (Exception e) {
                e.printStackTrace();
                // A partial file would pass for a downloaded greeting on the next start.
                if (file != null) {
                    file.delete();
                }
            }
            finally {
                // Runs on success and failure alike, so both streams are closed on failure too.
                closeStream(inputStream);
                closeStream(fileOutputStream);
            }
            return null;
        }

        private void closeStream(Closeable stream)
        {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * On success the adapter shows labels, and the item's image path becomes the local file
         * with status "New", so later taps open it instead of downloading it; with the adapter
         * gone after onDestroy, the exception is caught. On failure the row's progress is reset
         * and a toast reports it.
         */
        @Override
        public void onPostExecute(String result)
        {
            if(result != null)
            {
                try {
                    adapter.setShowLabels(true);
                    FrameItem item = greetings.get(position);
                    item.setImagePath(result);
                    // "New" marks a just-downloaded item. onFrameClick clears it on the first open.
                    item.setStatus("New");
                    adapter.setItemAt(position, item);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else if (adapter != null)
            {
                // The row drops its progress and shows its badge again.
                adapter.setDownloadProgress(0, -1);
                adapter.notifyItemChanged(position);
                Toast.makeText(getApplicationContext(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        }

        // The screen may have been left while the download runs: onDestroy has then dropped the
        // adapter.
        private void resetProgress(int position)
        {
            if (activity.adapter != null)
                activity.adapter.setDownloadProgress(0, position);
        }

        /**
         * Computes the percentage in long arithmetic, so bytes times 100 cannot overflow. For
         * example, 40960 of 102400 bytes gives 40 and is posted, while 45056 gives 44 and is
         * skipped. Only multiples of ten above zero reach the adapter, and only when a chunk ends
         * exactly on one.
         */
        private void updateProgress(long bytes, int length, int position)
        {
            int percentage = (int) ((bytes * 100) / length);
            if(percentage > 0 && activity.adapter != null)
            {
                if(percentage % 10 == 0)
                {
                    activity.adapter.setDownloadProgress(percentage, position);
                }
            }
        }
    }

}
