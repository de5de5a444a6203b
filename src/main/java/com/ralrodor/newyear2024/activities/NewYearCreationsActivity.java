/*
 * Shows the app's saved pictures and GIFs in two ViewPager2 tabs, and swaps the header into a
 * delete mode while a tab's fragment reports selected items. onCreate finds the views and builds
 * the pager with both fragment instances. It then starts an RxJava query on an IO thread that
 * sorts MediaStore display names from the app folder into creationNames and gifNames. When the
 * query completes, the main thread picks the starting tab and, if either list has entries, loads a
 * banner ad. When recreated with saved state, the activity relaunches itself with the scroll and
 * tab state packed into intent extras, which the new instance reads under restartFlag.
 */
package com.ralrodor.newyear2024.activities;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import androidx.appcompat.app.AppCompatActivity;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.core.Observable;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ralrodor.newyear2024.R;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;


import app.creations.CreationsDisplayFragment;
import app.creations.GifCreationsFragment;

/**
 * Implements both fragment selection callbacks, and the two implementations drive the same header
 * views in the same way.
 */
public class NewYearCreationsActivity extends AppCompatActivity
        implements CreationsDisplayFragment.SelectionListener, GifCreationsFragment.SelectionListener {
    private AppCompatImageView backButton;
    private TextView titleView;
    private ProgressBar progressBar;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    /**
     * Holds the media query subscription so onDestroy can dispose it before the completion handler
     * touches views; it is set to null there.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private AdView bannerAd;
    private WeakReference<FragmentManager> fragmentManagerRef;
    /**
     * Kept in step by the tab listener and read only by onBackPressed to decide which fragment
     * gets the back event; it starts at 0, the images tab.
     */
    private int selectedTab = 0;
    /**
     * Both lists are filled on the IO thread by queryCreationFiles and read on the main thread in
     * onComplete after observeOn; onDestroy clears and nulls them.
     */
    private ArrayList<String> creationNames = new ArrayList<>();
    private ArrayList<String> gifNames = new ArrayList<>();
    /**
     * Set only from intent extras when restartFlag is true, otherwise null; setupPager hands them
     * to the fragments.
     */
    private Parcelable creationsScrollState, gifsScrollState;
    /**
     * True only when this instance was started by the self-relaunch in onCreate; the first
     * onComplete resets it to false.
     */
    private boolean restartFlag;
    private int savedTabPosition;
    private AppCompatImageView cancelButton, deleteButton;
    private TextView deleteCountView;
    private FrameLayout adContainer;
    /**
     * Both refer to this activity and are passed to the fragments in setupPager; onDestroy clears
     * them.
     */
    private WeakReference<CreationsDisplayFragment.SelectionListener> creationsListenerRef;
    private WeakReference<GifCreationsFragment.SelectionListener> gifsListenerRef;
    private CreationsDisplayFragment creationsFragment;
    private GifCreationsFragment gifsFragment;
    private CreationsPagerAdapter pagerAdapter;

    /**
     * Runs the query off the main thread and then chooses the starting tab. The single empty
     * string from createInitialSource only carries the work onto Schedulers.io(), and the string
     * returned by the map is ignored in onNext.
     */
    private void loadCreations(Bundle savedInstanceState) {
        try {
            disposables.add(
                    createInitialSource()
                            .map(data -> queryCreationFiles(data))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableObserver<String>() {
                                // With subscribeOn, onSubscribe reaches this observer on the
                                // subscribing thread, which is the main thread because onCreate
                                // calls loadCreations, so the progress bar is shown before the
                                // query starts.
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                    try {
                                        progressBar.setVisibility(View.VISIBLE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNext(String data) {
                                }

                                // Both lists are complete by the time this runs, since the map
                                // step finishes before onComplete is delivered on the main thread.
                                @Override
                                public void onComplete() {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        // On a relaunch the saved tab is restored whatever the
                                        // lists hold; the lists only decide whether a banner is
                                        // loaded.
                                        if (restartFlag) {
                                            try {
                                                restartFlag = false;
                                                pager.setCurrentItem(savedTabPosition);
                                                if (creationNames.size() > 0) {
                                                    // post runs loadBannerAd in a later main-thread
                                                    // message, after the current pass has finished.
                                                    adContainer.post(this::refreshBannerAfterImages);
                                                } else if (gifNames.size() > 0) {
                                                    adContainer.post(this::refreshBannerAfterGifs);
                                                } else {
                                                    adContainer.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // Images take priority over GIFs. For example, a
                                                // fresh launch with 0 images and 3 GIFs selects tab
                                                // 1 and loads a banner, while 0 of each selects tab
                                                // 0 and hides the ad container.
                                                if (creationNames.size() > 0) {
                                                    adContainer.post(this::refreshBannerWithImages);
                                                    // savedInstanceState is null only on a fresh launch;
                                                    // otherwise the pager's current page is left
                                                    // unchanged.
                                                    if (savedInstanceState == null) {
                                                        pager.setCurrentItem(0);
                                                    }
                                                } else if (gifNames.size() > 0) {
                                                    adContainer.post(this::refreshBannerWithGifs);
                                                    if (savedInstanceState == null) {
                                                        pager.setCurrentItem(1);
                                                    }
                                                } else {
                                                    if (savedInstanceState == null) {
                                                        pager.setCurrentItem(0);
                                                    }
                                                    adContainer.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                }

                                // The four helpers differ only in name; each calls loadBannerAd.
                                private void refreshBannerAfterImages() {
                                    loadBannerAd();
                                }

                                private void refreshBannerAfterGifs() {
                                    loadBannerAd();
                                }

                                private void refreshBannerWithImages() {
                                    loadBannerAd();
                                }

                                private void refreshBannerWithGifs() {
                                    loadBannerAd();
                                }
                            })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries external images whose bucket display name equals the app folder string, newest
     * DATE_TAKEN first, and reads only DISPLAY_NAME. The result goes into the two list fields, and
     * the return value is always the empty string. Every exception is caught here, so rows read
     * before a failure stay in the lists.
     */
    private String queryCreationFiles(String s) {
        try {
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? ";
            String folderName = getString(R.string.app_creations_folder_name);
            String[] selectionArgs = {folderName};
            String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
                    {MediaStore.Images.Media.DISPLAY_NAME}, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    // Each row is sorted by file suffix: .jpg, .jpeg and .png go to creationNames,
                    // .gif goes to gifNames, and any other name is dropped. The check is
                    // case-sensitive, so "photo.JPG" matches neither group.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                            creationNames.add(fileName);
                        } else if (fileName.endsWith(".gif")) {
                            gifNames.add(fileName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed even when reading a row throws.
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Emits one empty string and completes; the value itself is never used.
     */
    private static Observable<String> createInitialSource() {
        return Observable.just("");
    }

    /**
     * The title index follows the order of the addFragment calls in setupPager: 0 is images and 1
     * is GIFs.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        tab.setText(pagerAdapter.titles.get(position));
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Position 0 goes to the images fragment and any other position to the GIF fragment. Delete
     * passes false to toggleDeleteDialog, while cancel below passes true.
     */
    private void onDeleteButtonClicked(View view) {
        try {
            if (tabLayout.getSelectedTabPosition() == 0) {
                if (creationsFragment != null) {
                    creationsFragment.toggleDeleteDialog(false);
                }
            } else {
                if (gifsFragment != null) {
                    gifsFragment.toggleDeleteDialog(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCancelButtonClicked(View view) {
        try {
            if (tabLayout.getSelectedTabPosition() == 0) {
                if (creationsFragment != null) {
                    creationsFragment.toggleDeleteDialog(true);
                }
            } else {
                if (gifsFragment != null) {
                    gifsFragment.toggleDeleteDialog(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the container is visible. It hides the container when no ad size is
     * available or the consent manager refuses requests. Otherwise it sizes the container to the
     * ad height in pixels before loading, so the space is already reserved when the ad arrives.
     * Each call creates a new AdView and replaces the bannerAd field.
     */
    private void loadBannerAd() {
        try {
            if (adContainer.getVisibility() == View.VISIBLE) {
                AdSize adSize = HappyNewYear2024Application.getInstance().getAdsManager().getAdSize();
                if (adSize == null || !HappyNewYear2024Application.getInstance().getConsentManager().canRequestAds()) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    // The cast to ConstraintLayout.LayoutParams holds only while the container's
                    // parent in the layout is a ConstraintLayout; any other parent throws here,
                    // and the catch below swallows it.
                    ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
                    params.height = adSize.getHeightInPixels(getApplicationContext());
                    adContainer.setLayoutParams(params);
                    bannerAd = new AdView(getApplicationContext());
                    bannerAd.setAdUnitId(getString(R.string.banner_id));
                    bannerAd.setAdSize(adSize);
                    bannerAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The banner is not attached once the activity is finishing, being
                            // destroyed or changing configuration.
                            if (!isDestroyed() && !isChangingConfigurations() && !isFinishing()) {
                                // Removing any earlier views first leaves exactly one banner in
                                // the container.
                                adContainer.removeAllViews();
                                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.banner_slide_down);
                                // The banner is attached while invisible and made visible just
                                // before the slide-down animation starts, so it appears through
                                // the animation.
                                bannerAd.setVisibility(View.INVISIBLE);
                                adContainer.addView(bannerAd);
                                bannerAd.setVisibility(View.VISIBLE);
                                bannerAd.startAnimation(anim);
                            }
                        }

                    });
                    AdRequest request = new AdRequest.Builder().build();
                    bannerAd.loadAd(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs fragmentManagerRef to be set first. The order of addFragment fixes the page positions.
     * The listeners and saved scroll states are handed over after setAdapter, and the scroll
     * states are null on a fresh launch.
     */
    private void setupPager(ViewPager2 viewPager) {
        try {
            pagerAdapter = new CreationsPagerAdapter(fragmentManagerRef.get(), getLifecycle());
            creationsFragment = CreationsDisplayFragment.newInstance();
            gifsFragment = GifCreationsFragment.newInstance();
            pagerAdapter.addFragment(creationsFragment, getString(R.string.creation_image));
            pagerAdapter.addFragment(gifsFragment, getString(R.string.creation_gif));
            viewPager.setAdapter(pagerAdapter);
            creationsFragment.setSelectionListener(creationsListenerRef.get(), creationsScrollState);
            gifsFragment.setSelectionListener(gifsListenerRef.get(), gifsScrollState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default header: the title and back button are shown, and the delete controls are hidden;
     * showDeleteCount sets the opposite pattern.
     */
    private void showDefaultHeader() {
        try {
            deleteButton.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            deleteCountView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeleteCount() {
        try {
            deleteButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            deleteCountView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the images fragment. A count of 3 shows the delete header with "3", and 0 or less
     * restores the default header.
     */
    @Override
    public void onSelectionCountChanged(int count) {
        try {
            if (count > 0) {
                showDeleteCount();
                deleteCountView.setText(String.valueOf(count));
            } else {
                showDefaultHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the GIF fragment, with the same rule as onSelectionCountChanged.
     */
    @Override
    public void onImageSelectionCountChanged(int count) {
        try {
            if (count > 0) {
                showDeleteCount();
                deleteCountView.setText(String.valueOf(count));
            } else {
                showDefaultHeader();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity closes only when the fragment for selectedTab returns true from
     * handleBackPressed; otherwise the fragment keeps the back event, and back does nothing while
     * that fragment is null.
     */
    @Override
    public void onBackPressed() {
        boolean closeAllowed = false;
        try {
            if (selectedTab == 0) {
                if (creationsFragment != null) {
                    if(creationsFragment.handleBackPressed()){
                        closeAllowed = true;
                    }
                }
            } else {
                if (gifsFragment != null) {
                    if(gifsFragment.handleBackPressed()) {
                        closeAllowed = true;
                    }
                }
            }
            if (closeAllowed) {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creation_play);
        try {
            // Both references point to this activity, which implements both listener interfaces.
            creationsListenerRef = new WeakReference<>(this);
            gifsListenerRef = new WeakReference<>(this);
            // Fresh launch: the state extras are read only when the "restart" flag is set, and
            // getInt gives 0 when "selectedTabPosition" is missing.
            if (savedInstanceState == null) {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        restartFlag = bundle.getBoolean("restart", false);
                        if (restartFlag) {
                            creationsScrollState = bundle.getParcelable("creationRecyclerViewState");
                            gifsScrollState = bundle.getParcelable("gifRecyclerViewState");
                            savedTabPosition = bundle.getInt("selectedTabPosition");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } else {
                // Relaunch the activity, passing the saved scroll and tab state as extras
                try {
                    // These keys are the ones onSaveInstanceState writes; they are repacked under
                    // the intent extra names that the fresh-launch branch reads.
                    Parcelable creationsPosition = savedInstanceState.getParcelable("creationPosition");
                    Parcelable gifPosition = savedInstanceState.getParcelable("gifPosition");
                    int tabPosition = savedInstanceState.getInt("POSITION");
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("restart", true);
                    bundle.putParcelable("creationRecyclerViewState", creationsPosition);
                    bundle.putParcelable("gifRecyclerViewState", gifPosition);
                    bundle.putInt("selectedTabPosition", tabPosition);
                    // The no-animation flag together with overridePendingTransition(0, 0) around
                    // finish swaps the instances with no visible transition.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    overridePendingTransition(0, 0);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // setupPager reads this reference, so it has to be set before that call.
            fragmentManagerRef = new WeakReference<>(getSupportFragmentManager());
            adContainer = findViewById(R.id.adContainerView);
            pager = findViewById(R.id.viewpager);
            // Swiping is turned off, so pages change only through the tabs.
            pager.setUserInputEnabled(false);
            cancelButton = findViewById(R.id.cancel_image_view);
            deleteCountView = findViewById(R.id.delete_count);
            titleView = findViewById(R.id.textCreation);
            backButton = findViewById(R.id.back);
            progressBar = findViewById(R.id.creations_progress_bar);
            deleteButton = findViewById(R.id.delete);
            // The pager has to be set up before TabLayoutMediator attaches, because configureTab
            // reads pagerAdapter.titles.
            setupPager(pager);
            tabLayout = findViewById(R.id.tabs);
            new TabLayoutMediator(tabLayout, pager,
                    (tab, position) -> configureTab(tab, position)
            ).attach();
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }


                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    selectedTab = tab.getPosition();
                }
            });
            backButton.setOnClickListener(v -> onBackButtonClicked(v));
            // Called after progressBar and adContainer are found, because onStart and onComplete
            // use them.
            loadCreations(savedInstanceState);
            deleteButton.setOnClickListener(v -> onDeleteButtonClicked(v));
            cancelButton.setOnClickListener(v -> onCancelButtonClicked(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending onComplete from running against views that are being
        // released below.
        super.onDestroy();
        try {
            if (disposables != null) {
                disposables.dispose();
                disposables = null;
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }

            if (creationNames != null) {
                creationNames.clear();
                creationNames = null;
            }

            if (gifNames != null) {
                gifNames.clear();
                gifNames = null;
            }

            if (fragmentManagerRef != null) {
                fragmentManagerRef.clear();
                fragmentManagerRef = null;
            }

            pagerAdapter = null;
            // Detaching the adapter from the pager drops the pager's link to the fragment adapter.
            pager.setAdapter(null);
            pager = null;
            if (creationsListenerRef != null) {
                creationsListenerRef.clear();
                creationsListenerRef = null;
            }

            if (gifsListenerRef != null) {
                gifsListenerRef.clear();
                gifsListenerRef = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The keys written here are read in onCreate's relaunch branch. Each fragment's layout manager
     * state is saved only when the fragment's recyclerView has a layout manager, and super is
     * called last.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            outState.putInt("POSITION", tabLayout.getSelectedTabPosition());
            if (creationsFragment.recyclerView.getLayoutManager() != null) {
                outState.putParcelable("creationPosition", creationsFragment.recyclerView.getLayoutManager().onSaveInstanceState());
            }

            if (gifsFragment.recyclerView.getLayoutManager() != null) {
                outState.putParcelable("gifPosition", gifsFragment.recyclerView.getLayoutManager().onSaveInstanceState());
            }
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the fragment instances it was given and returns those same objects from
     * createFragment, so the activity's creationsFragment and gifsFragment fields refer to the
     * pages on screen. containsItem and getItemId keep the base behaviour.
     */
    public static class CreationsPagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        public List<String> titles = new ArrayList<>();

        public CreationsPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
            super(fm, lifecycle);
        }

        public void addFragment(Fragment fragment, String title) {
            try {
                fragments.add(fragment);
                titles.add(title);
                // The new index is the last one, so the first addFragment reports position 0 and
                // the second position 1.
                notifyItemInserted(fragments.size() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean containsItem(long itemId) {
            return super.containsItem(itemId);
        }


        @Override
        public int getItemCount() {
            // The count equals the number of addFragment calls, which is two after setupPager.
            return fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

    }
}
