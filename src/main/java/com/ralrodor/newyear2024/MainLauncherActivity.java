/*
 * Runs the launcher screen. On an io thread it lists bundled drawable frames, frames already saved
 * in the .frames and .dual folders, and remote frames still to download; it shuffles them and adds
 * an empty header at index 0. On the main thread it then binds the list to a TripleMenuAdapter in
 * a two-column grid. A frame click either queues a DownloadImageTask for a remote frame or opens
 * the gallery, whose result leads through an interstitial to the single or dual editor with
 * selectedPath. items, adapter, saveDir and creationsCheckTask are package-visible because the two
 * task classes read or set them.
 */
package com.ralrodor.newyear2024;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapters.TripleMenuAdapter;
import ads.ConfigData;
import consent.ConsentManager;
import helpers.ActivityHelper;
import listener.FrameClickListener;
import model.FrameItem;
import network.NetworkUtils;
import preferences.PreferencesHelper;
import tasks.BackgroundExecutor;
import ui.ProgressTinter;

import app.consent.FormError;
import com.ralrodor.newyear2024.activities.HappyNewYearDualFrameEditActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearDualFramesActivity;
import com.ralrodor.newyear2024.activities.HappyNewYearGreetingsActivity;
import com.ralrodor.newyear2024.activities.NewYearCreationsActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameActivity;
import com.ralrodor.newyear2024.activities.NewYearFrameEditActivity;
import com.ralrodor.newyear2024.application.HappyNewYear2024Application;
import com.ralrodor.newyear2024.customgallery.GalleryActivity;
import com.ralrodor.newyear2024.exitpage.ExitActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter calls back into this activity through FrameClickListener for frame clicks, menu
 * choices and row view types.
 */
public class MainLauncherActivity extends AppCompatActivity implements FrameClickListener {
  /**
   * Both references point at this activity and are handed to the adapter when it is built in
   * onComplete.
   */
  private WeakReference<Context> contextRef;
  private WeakReference<FrameClickListener> listenerRef;

  private static final int REQUEST_DUAL = 10034; // Request code for dual frame gallery
  private static final int REQUEST_SINGLE = 10036; // Request code for single frame gallery
  private static final int REQUEST_EXIT = 40; // Request code for exit

  private CompositeDisposable disposables = new CompositeDisposable();
  private RecyclerView recyclerView;
  /**
   * Index 0 is the header row, and every position passed to onFrameClick, prepareDownload and the
   * tasks indexes this list as it stands after the shuffle.
   */
  final List<FrameItem> items = new ArrayList<>();
  TripleMenuAdapter adapter;
  private StaggeredGridLayoutManager layoutManager;

  private ImageView userConsentView;

  private LinearLayout moreButton;
  private LinearLayout rateUsButton;
  /**
   * Chosen for each download in prepareDownload and copied by each DownloadImageTask when it is
   * built.
   */
  File saveDir;

  private String framesDir;
  private String dualDir;

  /**
   * Non-null while a creations check is running; CreationsCheckTask sets it back to null when it
   * finishes.
   */
  BackgroundExecutor.BackgroundTask<Boolean> creationsCheckTask;
  private FrameLayout blockerLayout;

  /**
   * Runs on an io thread and ignores its argument, and the returned 0 only feeds the observable
   * chain. Both folders are created first so that the listFiles calls below normally get an array,
   * even when nothing has been downloaded.
   */
  private int loadItems(String text) {
    framesDir = StorageUtils.getBasePath(getApplicationContext()) + "/" +
            getString(R.string.app_creations_folder_name) + "/" + ".frames";
    dualDir = StorageUtils.getBasePath(getApplicationContext()) + "/" +
            getString(R.string.app_creations_folder_name) + "/" + ".dual";
    File imageDir = new File(framesDir);

    if (!imageDir.exists()) {
      imageDir.mkdirs();
    }

    File dualDir = new File(this.dualDir);

    if (!dualDir.exists()) {
      dualDir.mkdirs();
    }

    // add ready frames from drawable first
    Integer[] singleFrameResourceIds = {
            R.drawable.happy_new_year_s_1,
            R.drawable.happy_new_year_v_21,
            R.drawable.happy_new_year_v_22,
            R.drawable.happy_new_year_s_2,
            R.drawable.happy_new_year_s_3,
            R.drawable.happy_new_year_v_23,
    };

    for (int i = 0; i < singleFrameResourceIds.length; i++) {
      FrameItem newFrame = new FrameItem();

      int frameResourceId = singleFrameResourceIds[i];
      // A bundled frame's path is its resource id written as a decimal string; it contains no
      // "https", so onFrameClick sends it straight to the gallery.
      newFrame.setImagePath(String.valueOf(frameResourceId));
      newFrame.setStatus("");

      // Array positions 0, 3 and 4 are square, and the other three are vertical.
      if (i == 0 || i == 3 || i == 4) {
        newFrame.setFrameType("SQUARE");
      } else {
        newFrame.setFrameType("VERTICAL");
      }

      items.add(newFrame);
    }

    // add downloaded frames from downloads folder
    File[] files = imageDir.listFiles();

    // A remote frame counts as downloaded when a file in the folder has the same name as the last
    // segment of its URL.
    if ((files != null) && (files.length > 0)) {
      // fileFound is shared by all URLs: the break stops the file scan after a match, and the else
      // below resets it before the next URL.
      boolean fileFound = false;

      for (int i = 0; i < GreetingAssets.frameUrls.length; i++) {
        String url = GreetingAssets.frameUrls[i];
        // For example, ".../21.png" gives "21.png".
        String framenameGuess = url.substring(url.lastIndexOf("/") + 1);

        for (File file : files) {
          if (fileFound) {
            break;
          }

          String name = file.getName();

          if (framenameGuess.equals(name)) {
            fileFound = true;

            // A downloaded frame's shape comes from the number before the first dot: "21.png"
            // gives 21, which is above 20, so the frame is VERTICAL.
            String numberGuess = name.split("\\.")[0];
            FrameItem existingFrame = new FrameItem();
            existingFrame.setImagePath(file.getAbsolutePath());
            existingFrame.setStatus("");

            if (Integer.parseInt(numberGuess) <= 20) {
              existingFrame.setFrameType("SQUARE");
            } else {
              existingFrame.setFrameType("VERTICAL");
            }

            items.add(existingFrame);
          }
        }

        // Not yet downloaded: the row shows the icon URL and keeps the full-size URL for
        // onFrameClick.
        if (!fileFound) {
          FrameItem frame = new FrameItem();
          frame.setImagePath(GreetingAssets.frameIconUrls[i]);
          frame.setDownloadUrl(GreetingAssets.frameUrls[i]);
          frame.setStatus("Download");

          // Frames still to download are classed by array index instead: indexes 0 to 16 are
          // SQUARE.
          if (i <= 16) {
            frame.setFrameType("SQUARE");
          } else {
            frame.setFrameType("VERTICAL");
          }

          items.add(frame);
        } else {
          fileFound = false;
        }
      }
    } else {
      // When the folder is empty or cannot be listed, every remote frame is offered for download;
      // frameUrls is read at the same index, so it must be at least as long as frameIconUrls.
      for (int i = 0; i < GreetingAssets.frameIconUrls.length; i++) {
        FrameItem frame = new FrameItem();
        frame.setImagePath(GreetingAssets.frameIconUrls[i]);
        frame.setDownloadUrl(GreetingAssets.frameUrls[i]);
        frame.setStatus("Download");

        if (i <= 16) {
          frame.setFrameType("SQUARE");
        } else {
          frame.setFrameType("VERTICAL");
        }

        items.add(frame);
      }
    }

    // add ready frames from drawable first
    Integer[] dualFrameResourceIds = {
            R.drawable.newyear_dual_1,
            R.drawable.newyear_dual_2,
            R.drawable.newyear_dual_3,
            R.drawable.newyear_dual_4,
            R.drawable.newyear_dual_5,
            R.drawable.newyear_dual_6,
    };

    for (int dualFrameResourceId : dualFrameResourceIds) {
      FrameItem newFrame = new FrameItem();

      String frameResourceId = String.valueOf(dualFrameResourceId);
      newFrame.setImagePath(frameResourceId);
      newFrame.setFrameType("LANDSCAPE");
      newFrame.setStatus("");
      items.add(newFrame);
    }

    // add downloaded dual frames from the dual folder
    File[] fileList = dualDir.listFiles();

    // Same matching as for single frames, except that every dual frame is LANDSCAPE whatever its
    // name.
    if ((fileList != null) && (fileList.length > 0)) {
      boolean fileFound = false;

      for (int i = 0; i < GreetingAssets.dualFrameUrls.length; i++) {
        String url = GreetingAssets.dualFrameUrls[i];
        String framenameGuess = url.substring(url.lastIndexOf("/") + 1);

        for (File file : fileList) {
          if (fileFound) {
            break;
          }

          if (framenameGuess.equals(file.getName())) {
            fileFound = true;

            FrameItem existingFrame = new FrameItem();
            existingFrame.setImagePath(file.getAbsolutePath());
            existingFrame.setFrameType("LANDSCAPE");
            existingFrame.setStatus("");
            items.add(existingFrame);
          }
        }

        if (!fileFound) {
          FrameItem frame = new FrameItem();
          frame.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
          frame.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
          frame.setFrameType("LANDSCAPE");
          frame.setStatus("Download");
          items.add(frame);
        } else {
          fileFound = false;
        }
      }
    } else {
      // dualFrameUrls is read at the same index, so it must be at least as long as
      // dualFrameIconUrls.
      for (int i = 0; i < GreetingAssets.dualFrameIconUrls.length; i++) {
        FrameItem frame = new FrameItem();
        frame.setImagePath(GreetingAssets.dualFrameIconUrls[i]);
        frame.setDownloadUrl(GreetingAssets.dualFrameUrls[i]);
        frame.setFrameType("LANDSCAPE");
        frame.setStatus("Download");
        items.add(frame);
      }
    }

    // The order changes on every launch, so a position is only valid for this list.
    Collections.shuffle(items);
    // Row 0 is the menu header, which shows no frame.
    items.add(0, new FrameItem());
    return 0;
  }

  /**
   * LANDSCAPE frames are saved to the dual folder, all others to the single-frame folder. saveDir
   * is read by DownloadImageTask when it is queued, so a later download cannot move it.
   */
  private void prepareDownload(final String url, final int position) {
    try {
      // The clicked row's frame type picks the folder; loadItems already created both folders, so
      // mkdirs below only acts if one was removed since.
      if (items.get(position).getFrameType().equals("LANDSCAPE")) {
        saveDir = new File(dualDir);
      } else {
        saveDir = new File(framesDir);
      }

      if (!saveDir.exists()) {
        saveDir.mkdirs();
      }

      startDownload(url, position);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Converts the screen width to dp and hands it to the ads manager through ConfigData; for
   * example, 1080 px at density 2.625 gives 411.43, which truncates to 411.
   */
  private void applyAdsConfig() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;
    float dpWidth = outMetrics.widthPixels / density;
    int dpiWidth = (int) dpWidth;

    HappyNewYear2024Application.getInstance().getAdsManager().applyConfig(
            ConfigData.create(getApplicationContext(), dpiWidth)
    );
  }

  /**
   * Called by the adapter for a frame row with its image path, its download URL and its list
   * position.
   */
  @Override
  public void onFrameClick(String imageUrl, String downloadableLink, int position) {
    // Only a remote thumbnail URL contains "https"; local file paths and resource-id strings open
    // the gallery instead.
    if (imageUrl.contains("https")) {
      if (NetworkUtils.isConnected(getApplicationContext())) {
        try {
          prepareDownload(downloadableLink, position);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // When offline, no task is queued and the row is left as it is.
        Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
      } // End of if-else
    } else {
      FrameItem frame = items.get(position);

      // setItemAt lets the row redraw without the "New" status.
      if (frame.getStatus().equals("New")) {
        frame.setStatus("");
        adapter.setItemAt(position, frame);
      }

      Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
      int requestCode;

      // Dual frames need several photos. The frame keeps its path in selectedPath so the editor
      // can use it after the gallery returns.
      selectedPath = frame.getImagePath();
      if (frame.getFrameType().equals("LANDSCAPE")) {
        intent.putExtra("multiSelection", true);
        requestCode = REQUEST_DUAL;
      } else {
        requestCode = REQUEST_SINGLE;
        intent.putExtra("multiSelection", false);
      }

      // The request code tells onActivityResult which editor to open.
      startActivityForResult(intent, requestCode);
    }
  }

  @Override
  public void onMenuSelected(int index) {
    ActivityHelper.ActionCallback callback;
    // Index 1 opens the system live wallpaper screen for SunsetClock at once. Indexes 0, 2, 3 and
    // 4 wrap their action in a callback, and any other index does nothing.
    switch (index) {
      case 0: {
        callback = new ActivityHelper.ActionCallback() {
          @Override
          public void run() {
            Intent intent = new Intent(getApplicationContext(), NewYearFrameActivity.class);
            startActivity(intent);
          }
        };
        break;
      }
      case 1: {
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The package name and canonical class name of SunsetClock form the component that the
        // wallpaper screen is asked to show.
        String pn = SunsetClock.class.getPackage().getName();
        String cn = SunsetClock.class.getCanonicalName();
        ComponentName componentName = new ComponentName(pn, cn);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName);
        // Request code 0 matches none of the cases in onActivityResult, so its result is ignored.
        startActivityForResult(intent, 0);
        return;
      }
      case 2: {
        callback = new ActivityHelper.ActionCallback() {
          @Override
          public void run() {
            startActivity(new Intent(getApplicationContext(), HappyNewYearDualFramesActivity.class));
          }
        };
        break;
      }
      case 3: {
        callback = new ActivityHelper.ActionCallback() {
          @Override
          public void run() {
            Intent intent = new Intent(getApplicationContext(), HappyNewYearGreetingsActivity.class);
            startActivity(intent);
          }
        };
        break;
      }
      case 4: {
        callback = new ActivityHelper.ActionCallback() {
          @Override
          public void run() {
            checkCreations();
          }
        };
        break;
      }
      default:
        return;
    }

    // All other menu actions run only once the app may read the photos.
    ActivityHelper.runWithPhotoPermission(this, callback);
  }

  @Override
  public int getSingleViewType(int position, int layout) {
    return 0;
  }

  // the first position takes the second layout, every other one the first
  @Override
  public int getViewType(int position, int layout, int adLayout) {
    if (position == 0) {
      return adLayout;
    }
    return layout;
  }

  @Override
  public void onBackPressed() {
    // The exit screen answers RESULT_OK when the user confirms, which makes onActivityResult
    // finish this activity.
    startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    HappyNewYear2024Application.getInstance().getAdsManager().showExitAd(true);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful multi-photo pick takes the dual path; every other result falls through to
    // the else branch.
    boolean dual = ((resultCode == Activity.RESULT_OK)
            && (requestCode == REQUEST_DUAL));

    if (dual) {
      if (data == null) {
        return;
      }

      // The gallery returns the chosen photos under "image_list", and a missing or empty list
      // opens nothing.
      ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("image_list");

      if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
        try {
          // The editor opens from the interstitial's runnable, so it starts after the ad step
          // rather than straight away.
          HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(
                  new Runnable() {
                    @Override
                    public void run() {
                      openDualEditor(stringArrayListExtra);
                    }
                  }, 1
          );
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      try {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SINGLE) {
          // A single pick arrives as a Uri under "image_uri", and a null Uri opens nothing.
          final Uri uri = data.getParcelableExtra("image_uri");

          if (uri != null) {
            try {
              HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(
                      new Runnable() {
                        @Override
                        public void run() {
                          openFrameEditor(uri);
                        }
                      }, 1
              );
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EXIT) {
          // RESULT_OK from the exit screen closes the launcher.
          finish();
        }
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }

  /**
   * Set on a frame click, read when the editor opens after the gallery result.
   */
  private String selectedPath;

  /**
   * icon_resource is either a resource-id string or an absolute file path, depending on which
   * frame was clicked.
   */
  private void openFrameEditor(Uri uri) {
    Intent intent = new Intent(getApplicationContext(), NewYearFrameEditActivity.class);
    intent.putExtra("image_uri", uri);
    intent.putExtra("icon_resource", selectedPath);
    startActivity(intent);
  }

  /**
   * Works like openFrameEditor, with the list of picked photos in place of one Uri.
   */
  private void openDualEditor(ArrayList<String> imageList) {
    Intent intent = new Intent(getApplicationContext(), HappyNewYearDualFrameEditActivity.class);
    intent.putStringArrayListExtra("image_list", imageList);
    intent.putExtra("icon_resource", selectedPath);
    startActivity(intent);
  }

  /**
   * Called by CreationsCheckTask after its check, either directly or from the interstitial's
   * runnable.
   */
  final void openCreations() {
    startActivity(new Intent(this, NewYearCreationsActivity.class));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Every callback is empty, so this activity itself reacts to no permission outcome; any
    // handling happens inside ActivityHelper.
    ActivityHelper.handlePermissionResult(this, requestCode, permissions, grantResults, new ActivityHelper.PermissionCallback() {
      @Override
      public void onGranted() {
      }

      @Override
      public void onDenied() {
      }

      @Override
      public void onRationale() {
      }

      @Override
      public void onBlocked() {
      }

      @Override
      public void onResult(ActivityHelper.PermissionResult result) {
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before setContentView so the layout is shown in a fullscreen window.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    ActivityHelper.applyTitle(this, getString(R.string.app_name));
    setContentView(R.layout.launcher2);

    blockerLayout = findViewById(R.id.blocker_layout);

    // The ad config is applied before loadAd starts the consent request.
    applyAdsConfig();
    contextRef = new WeakReference<>(this);
    listenerRef = new WeakReference<>(this);

    recyclerView = findViewById(R.id.triple_recycler_view);
    moreButton = findViewById(R.id.img_btn_more);
    rateUsButton = findViewById(R.id.img_btn_rateus);
    userConsentView = findViewById(R.id.user_consent);

    rateUsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(getString(R.string.app_url)));
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });

    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(getString(R.string.more_apps)));
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });

    // loadItems runs on the io scheduler, and the adapter is built on the main thread in
    // onComplete; until then the grid has no adapter and no rows to click.
    disposables.add(
            emptyStringObservable()
                    .map(string -> loadItems(string))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Integer>() {
                      @Override
                      public void onNext(Integer result) {
                      }

                      @Override
                      protected void onStart() {
                        super.onStart();
                      }

                      @Override
                      public void onError(Throwable e) {
                      }

                      @Override
                      public void onComplete() {
                        // contextRef.get() is still this activity here, because disposal in
                        // onDestroy stops this observer.
                        adapter = new TripleMenuAdapter(contextRef.get(), listenerRef.get());
                        adapter.setItems(items);

                        recyclerView.setHasFixedSize(true);

                        // Without change animations, a row updated through the adapter, such as
                        // for a download progress step, is redrawn in place instead of
                        // crossfading.
                        if (recyclerView.getItemAnimator() != null) {
                          ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                        }

                        // Two columns, scrolling vertically.
                        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                      }
                    })
    );

    loadAd();

    userConsentView.setOnClickListener(view -> onConsentClicked(view));
  }

  private void loadAd() {
    try {
      // The blocker stays up until the consent callback hides it, whether or not that callback
      // carries a FormError.
      blockerLayout.setVisibility(View.VISIBLE);

      ProgressBar bar = findViewById(R.id.block_progress_bar);
      ProgressTinter.applyTint(bar.getIndeterminateDrawable(), getResources().getColor(R.color.White));

      HappyNewYear2024Application.getInstance().getConsentManager().requestConsentInfo(this, new ConsentManager.ConsentInfoListener() {
        @Override
        public void onConsentInfoUpdated(FormError formError) {
          blockerLayout.setVisibility(View.GONE);

          boolean enabled = HappyNewYear2024Application.getInstance()
                  .getConsentManager()
                  .canRequestAds();

          if (enabled) {
            SharedPreferences prefs = PreferencesHelper.getPreferences(getApplicationContext());
            // The stored flag makes enableAds run only when ads were not already marked as
            // enabled.
            boolean canRequestAds = prefs.getBoolean("can_request_ads", false);

            if (!canRequestAds) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean("can_request_ads", true);
              editor.apply();
              HappyNewYear2024Application.getInstance().getAdsManager().enableAds();
            }
          }

          boolean gdprApplies =
                  HappyNewYear2024Application.getInstance().isGdprApplies();

          // The privacy-options button shows only when GDPR applies and the consent manager asks
          // for privacy options.
          if (gdprApplies) {
            boolean isPrivacyOptionsRequired =
                    HappyNewYear2024Application.getInstance().getConsentManager().isPrivacyOptionsRequired();

            if (isPrivacyOptionsRequired) {
              userConsentView.setVisibility(View.VISIBLE);
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Emits one empty string, so loadItems runs exactly once through the map step.
   */
  private static Observable<String> emptyStringObservable() {
    return Observable.just("");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Disposing stops the load observer from building the adapter after the screen is gone; the
    // field is then nulled.
    if (disposables != null) {
      disposables.dispose();
      disposables = null;
    }

    HappyNewYear2024Application.getInstance().getAdsManager().release();
  }

  private void onConsentClicked(View view) {
    try {
      SharedPreferences prefs = PreferencesHelper.getPreferences(getApplicationContext());
      SharedPreferences.Editor editor = prefs.edit();
      // The flag is cleared before the form opens, so saveAdsConsent, run when the form closes,
      // enables ads again if consent still allows them.
      editor.putBoolean("can_request_ads", false);
      editor.apply();

      HappyNewYear2024Application.getInstance().getConsentManager().showPrivacyForm(this,
              formError -> saveAdsConsent(prefs, formError));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Applies the same rule as loadAd after the privacy form closes; the FormError is not read.
   */
  private static void saveAdsConsent(SharedPreferences prefs, FormError formError) {
    boolean enabled = HappyNewYear2024Application.getInstance()
            .getConsentManager()
            .canRequestAds();

    if (enabled) {
      boolean canRequestAds = prefs.getBoolean("can_request_ads", false);

      if (!canRequestAds) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("can_request_ads", true);
        editor.apply();
        HappyNewYear2024Application.getInstance().getAdsManager().enableAds();
      }
    }
  }

  private void startDownload(String fileUrl, int index) {
    BackgroundExecutor.execute(new DownloadImageTask(this, index, fileUrl));
  }

  private void checkCreations() {
    // The null guard ignores further taps until the running task clears the field.
    if (creationsCheckTask == null) {
      creationsCheckTask = new CreationsCheckTask(this);
      BackgroundExecutor.execute(creationsCheckTask);
    }
  }
}
