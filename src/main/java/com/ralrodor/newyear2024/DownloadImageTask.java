/*
 * Fetches one frame over HTTP and streams it in 4096-byte chunks to a file named after the last
 * segment of the URL path. On the UI thread, byte counts become progress steps on the activity's
 * adapter. doInBackground first resets the row's progress, then posts a DownloadProgressRunnable
 * for each chunk when the length is known, and returns the saved path or null. onPostExecute uses
 * that result either to update the item in activity.items or to restore the row and show a failure
 * toast.
 */
package com.ralrodor.newyear2024;

import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import media.MediaScanner;
import model.FrameItem;
import tasks.BackgroundExecutor;

/**
 * Downloads one frame into the activity's saveDir as it was when the task was made, reports
 * progress on the UI thread and, on success, marks the item at position as "New".
 */
class DownloadImageTask extends BackgroundExecutor.BackgroundTask<String> {
  final MainLauncherActivity activity;
  final int position;
  final String sourceUrl;
  final File saveDir;

  DownloadImageTask(final MainLauncherActivity activity, final int position, final String sourceUrl) {
    this.activity = activity;
    this.position = position;
    this.sourceUrl = sourceUrl;
    this.saveDir = activity.saveDir;
  }

  public static void publishProgress(final DownloadImageTask downloadImageTask,
                                     final long writedBytes, final int contentLength, final int position) {
    downloadImageTask.updateProgress(writedBytes, contentLength, position);
  }

  private void resetProgress(final int position) {
    activity.adapter.setDownloadProgress(0, position);
  }

  private void updateProgress(final long writedBytes, final int contentLength, final int position) {
    // The product is computed as a long, so large files cannot overflow it; for example, 40960 of
    // 409600 bytes gives 4096000 / 409600 = 10.
    int percentage = (int) ((writedBytes * 100L) / contentLength);

    // Only whole tens are pushed, so a download posts at most ten adapter updates; a chunk that
    // jumps from 9% to 11% skips the 10% step.
    if (percentage > 0 && (percentage % 10) == 0) {
      activity.adapter.setDownloadProgress(percentage, position);
    }
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public String doInBackground() {
    File savePath = null;
    InputStream is = null;
    FileOutputStream output = null;

    try {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          resetProgress(position);
        }
      });

      URL url = new URL(sourceUrl);
      String path = url.getPath();
      String idStr = null;

      if (path != null) {
        // The segment keeps its leading slash, for example "/21.png", and the two-argument File
        // constructor still places it inside saveDir. An empty path has no slash, so substring(-1)
        // throws and the download ends as a failure.
        idStr = path.substring(path.lastIndexOf('/'));
      }

      if ((idStr != null)) {
        savePath = new File(saveDir, idStr);
      }

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      final int contentLength = connection.getContentLength();
      is = connection.getInputStream();

      if (savePath != null) {
        output = new FileOutputStream(savePath);
      }

      byte[] data = new byte[4096];
      long totalWriteBytes = 0;
      int nread;

      while ((nread = is.read(data)) != -1) {
        totalWriteBytes += nread;

        // getContentLength returns -1 when the server sends no length, so this guard also keeps
        // updateProgress from dividing by zero or by a negative total.
        if (contentLength > 0) {
          activity.runOnUiThread(new DownloadProgressRunnable(this, totalWriteBytes, contentLength, position));
        }

        output.write(data, 0, nread);
      }

      if (output != null) {
        output.flush();
        output.close();
      }

      if (savePath != null) {
        new MediaScanner(activity.getApplicationContext(), savePath.getAbsolutePath());
      }

      return savePath == null ? null : savePath.getAbsolutePath();
    } catch (Exception e) {
      e.printStackTrace();
      // A partial file would pass for a downloaded frame on the next start.
      if (savePath != null) {
        savePath.delete();
      }
    } finally {
      // This runs on success too; closing the output stream a second time has no effect, and the
      // input stream is closed only here.
      if (output != null) {
        try {
          output.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
      }
    }

    return null;
  }

  @Override
  public void onPostExecute(String downloadedPath) {
    if (downloadedPath != null) {
      try {
        activity.adapter.setShowLabels(true);

        // position is the clicked row index, used unchanged to index activity.items, the same list
        // the adapter was given with its header at index 0.
        FrameItem downloadedItem = activity.items.get(position);
        downloadedItem.setImagePath(downloadedPath);
        // onFrameClick clears "New" the first time the frame is opened.
        downloadedItem.setStatus("New");
        activity.adapter.setItemAt(position, downloadedItem);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // The row drops its progress and shows its badge again.
      activity.adapter.setDownloadProgress(0, -1);
      activity.adapter.notifyItemChanged(position);
      Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }
  }
}
