/*
 * Counts, off the UI thread, the shared external images whose bucket name equals the app's
 * creations folder name. Then, on the UI thread, it opens the creations screen: behind an
 * interstitial when at least one image exists, and directly otherwise. The activity's
 * creationsCheckTask is cleared at the end of onPostExecute so that checkCreations can start a new
 * check.
 */
package com.ralrodor.newyear2024;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import com.ralrodor.newyear2024.application.HappyNewYear2024Application;

import tasks.BackgroundExecutor;

class CreationsCheckTask extends BackgroundExecutor.BackgroundTask<Boolean> {
  final MainLauncherActivity activity;

  CreationsCheckTask(final MainLauncherActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public Boolean doInBackground() {
    int size = 0;

    try {
      Uri imageUri = Images.Media.EXTERNAL_CONTENT_URI;

      String appName = activity.getString(R.string.app_creations_folder_name);
      String[] projection = {Images.Media.DISPLAY_NAME};
      // The bucket name must match exactly; the newest-first sort has no effect on the count.
      String selection = Images.Media.BUCKET_DISPLAY_NAME + "=? ";
      String[] selectionArgs = new String[]{appName};

      Cursor cursor = activity.getContentResolver()
              .query(imageUri, projection, selection, selectionArgs,
                      Images.Media.DATE_TAKEN + " DESC");

      if (cursor != null) {
        size = cursor.getCount();
        cursor.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A null cursor or any query exception leaves size at 0, so the result is false and the screen
    // opens without an ad.
    return size > 0;
  }

  @Override
  public void onPostExecute(Boolean isExist) {
    try {
      if (isExist) {
        HappyNewYear2024Application.getInstance().getAdsManager().showInterstitial(
                new Runnable() {
                  @Override
                  public void run() {
                    openCreationsScreen();
                  }
                }, 1
        );
      } else {
        activity.openCreations();
      }

      activity.creationsCheckTask = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void openCreationsScreen() {
    try {
      activity.openCreations();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
