/*
 * Downloads one remote frame image for the frame editor on a background thread, saves it in the
 * activity's frames directory and shows progress on the frame adapter row at the given position.
 * doInBackground first posts a zero-progress start, then copies the response to the file in 4 KB
 * chunks and posts progress when the server sends a length. On success it returns the saved file's
 * absolute path, and onPostExecute marks the row "New", records the download and shows the frame
 * in the editor. On failure it returns null, and onPostExecute resets the row and shows a toast.
 */
package com.ralrodor.newyear2024.activities;

import android.widget.Toast;

import com.ralrodor.newyear2024.R;

import model.FrameItem;

import tasks.BackgroundExecutor;

import utils.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import media.MediaScanner;

/**
 * Holds the editor activity, the adapter row position and the URL; all UI work goes through the
 * activity because doInBackground runs off the main thread.
 */
class EditImageDownloadTask extends BackgroundExecutor.BackgroundTask<String> {
    final int position;
    final String imageUrl;
    final NewYearFrameEditActivity activity;
    EditImageDownloadTask(NewYearFrameEditActivity activity, int pos, String imageUrl) {
        super();
        this.activity = activity;
        this.position = pos;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground() {
        String result = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = null;

        try {
            // Posted to the UI thread because this method runs on a background thread and the
            // adapter must only be touched from the main thread.
            activity.runOnUiThread(() -> showStartProgress(position));

            URL url = new URL(imageUrl);
            String fileName = null;
            if(url.getPath() != null) {
                // Keeps the last path segment with its leading slash, so a path ending in
                // "/12.png" gives "/12.png"; File(parent, child) treats an absolute child as
                // relative, so the file still lands inside framesDir.
                fileName = url.getPath().substring(url.getPath().lastIndexOf('/'));
            }
            if(fileName  != null) {
                file = new File(activity.framesDir, fileName);
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // getContentLength returns -1 when the server sends no length, and the check in the
            // loop then skips progress updates instead of dividing by it.
            int length = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            if (file != null) {
                outputStream = new FileOutputStream(file);
            } else {
                outputStream = null;
            }
            byte[] buffer = new byte[4096];
            int bytesRead;
            long total = 0;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                total += bytesRead;
                if(length > 0) {
                    // A runnable is posted for every 4 KB chunk; updateProgress filters these down
                    // to ten-percent steps.
                    activity.runOnUiThread(new EditDownloadProgressRunnable(this, total, length, position));
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            if(outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if(file != null) {
                // Runs only after the stream is flushed and closed, so the path handed to
                // MediaScanner names a complete file.
                new MediaScanner(activity.getApplicationContext(), file.getAbsolutePath());
            }
            if(file != null) {
                result = file.getAbsolutePath();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would pass for a downloaded frame.
            if (file != null) {
                file.delete();
            }
            return result;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        try {
            if(result != null) {
                activity.frameAdapter.setShowLabels(true);
                FrameItem item = activity.frameItems.get(position);
                item.setImagePath(result);
                item.setStatus("New");
                activity.frameAdapter.setItemAt(position, item);
                // Both lists are appended together, so a position and its path share the same
                // index.
                activity.downloadedItemPositionsArrayList.add(position);
                activity.downloadedItemPathsArrayList.add(result);

                activity.frameImageView.setImageBitmap(BitmapLoader.decodeFile(result));
                // The name before the first dot is parsed as an integer for setFramePadding, so a
                // downloaded file name must start with digits; otherwise parseInt throws and the
                // outer catch skips the layout and padding changes.
                String[] nameParts = (new File(item.getImagePath())).getName().split("\\.");
                activity.frameImageView.setImageBitmap(BitmapLoader.decodeFile(item.getImagePath()));
                if(item.getFrameType().equals("SQUARE")) {
                    activity.midLayout.setLayoutParams(activity.squareLayoutParams);
                    activity.setFramePadding(Integer.parseInt(nameParts[0]), activity.squareSize, 720);
                } else {
                    activity.midLayout.setLayoutParams(activity.verticalLayoutParams);
                    activity.setFramePadding(Integer.parseInt(nameParts[0]), activity.verticalSize, 614);
                }
            } else {
                // The row drops its progress and shows its badge again.
                activity.frameAdapter.setDownloadProgress(0, -1);
                activity.frameAdapter.notifyItemChanged(position);
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
    private void showStartProgress(int pos) {
        activity.frameAdapter.setDownloadProgress(0, pos);
    }

    // Only whole steps of ten percent reach the adapter
    private void updateProgress(long current, int length, int pos) {
        // Integer division: 8192 of 40960 bytes gives 20 and is sent, 12288 gives 30, while 4096
        // of 50000 gives 8 and is dropped. Several chunks can land on the same step, so a step may
        // be sent more than once.
        int value = (int)((current*100)/length);
        if(value > 0 && value % 10 == 0) {
            activity.frameAdapter.setDownloadProgress(value, pos);
        }
    }

    /**
     * Static entry point that forwards to the private updateProgress, so code outside this class
     * can report progress for a given task.
     */
    public static void reportProgress(EditImageDownloadTask task, long current, int length, int pos) {
        task.updateProgress(current, length, pos);
    }
}
