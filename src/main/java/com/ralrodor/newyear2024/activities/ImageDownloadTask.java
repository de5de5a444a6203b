/*
 * Streams one image for a row of a frame list on the background executor and updates that row on
 * the UI thread. The three package constructors take the adapter, item list and target folder from
 * their host and pass them to one private constructor. Only the dual-frame editor is also kept as
 * hostActivity. doInBackground returns the saved file's absolute path, or null on any exception.
 * onPostExecute either updates the item, and in the editor shows and applies the frame, or clears
 * the progress and shows a failure toast.
 */
package com.ralrodor.newyear2024.activities;

import android.app.Activity;
import android.widget.Toast;

import com.ralrodor.newyear2024.R;

import tasks.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.adapters.BaseMenuAdapter;
import media.MediaScanner;
import model.FrameItem;
import utils.BitmapLoader;

/**
 * Downloads one frame image into its host's frames folder: the dual-frame editor's, the dual
 * frames grid's or the frames grid's. It reports progress for adapter row `index`, marks the item
 * "New" at its local file, and in the dual-frame editor then applies the downloaded frame.
 */
class ImageDownloadTask
        extends BackgroundExecutor.BackgroundTask<String> {
    /**
     * Position in both the adapter and frameItems that this download updates.
     */
    final int index;
    final String imageUrl;
    final HappyNewYearDualFrameEditActivity hostActivity;
    /**
     * Used for posting to the UI thread, for the application context and for strings. For the
     * editor, hostActivity is the same object; for the grids it is null.
     */
    final Activity activity;
    final BaseMenuAdapter<FrameItem, ?, ?> adapter;
    final List<FrameItem> frameItems;
    final File folder;

    ImageDownloadTask(
            HappyNewYearDualFrameEditActivity parent, int position, String url) {
        this(parent, parent, parent.frameAdapter, parent.frameItems, parent.appFolderFile, position, url);
    }

    ImageDownloadTask(HappyNewYearDualFramesActivity activity, int position, String url) {
        this(activity, null, activity.adapter, activity.frameItems, activity.downloadDir, position, url);
    }

    ImageDownloadTask(NewYearFrameActivity activity, int position, String url) {
        this(activity, null, activity.adapter, activity.frameItems, activity.framesFolder, position, url);
    }

    private ImageDownloadTask(Activity activity, HappyNewYearDualFrameEditActivity hostActivity,
                              BaseMenuAdapter<FrameItem, ?, ?> adapter, List<FrameItem> frameItems,
                              File folder, int position, String url) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        this.adapter = adapter;
        this.frameItems = frameItems;
        this.folder = folder;
        this.index = position;
        this.imageUrl = url;
    }

    private void showStart(int index) {
        adapter.setDownloadProgress(0, index);
    }

    /**
     * Integer percentage: for example, 51200 of 102400 bytes gives 50. Only nonzero multiples of
     * ten are passed on, and the same value can repeat over several chunks.
     */
    private void reportProgress(long downloaded, int total, int index) {
        final int percentage = (int) ((downloaded * 100) / total);
        if (percentage > 0 && percentage % 10 == 0) {
            adapter.setDownloadProgress(percentage, index);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground() {
        String result = null;
        FileOutputStream output = null;
        InputStream input = null;
        File appFile = null;
        try {
            // Adapter calls are posted to the UI thread, while the network and file work stay on
            // this background thread.
            activity.runOnUiThread(() -> showStart(index));
            final URL url = new URL(imageUrl);
            String path = url.getPath();
            String fileName = null;
            if (path != null) {
                // The name keeps its leading slash, so the path /frames/12.png gives /12.png,
                // which File joins under folder. An empty URL path makes lastIndexOf return -1,
                // and this line then throws into the catch.
                fileName = path.substring(path.lastIndexOf('/'));
            }
            if (fileName != null) {
                appFile = new File(folder, fileName);
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // This is -1 when the server sends no length, and in that case no progress is posted.
            int lengthOfFile = connection.getContentLength();
            input = connection.getInputStream();
            if (appFile != null) {
                output = new FileOutputStream(appFile);
            }

            byte[] data = new byte[4096];
            int count;
            long downloadProgress = 0;
            while ((count = input.read(data)) != -1) {
                downloadProgress += count;
                if (lengthOfFile > 0) {
                    // An effectively final copy for the lambda.
                    long fDownload = downloadProgress;
                    activity.runOnUiThread(() -> {
                        reportProgress(fDownload, lengthOfFile, index);
                    });
                }
                output.write(data, 0, count);
            }

            if (output != null) {
                output.flush();
                output.close();
                // Set to null so the finally block does not close it a second time.
                output = null;
            }

            if (appFile != null) {
                // Hands the saved file's path to MediaScanner before the path is returned.
                new MediaScanner(activity.getApplicationContext(), appFile.getAbsolutePath());
            }
            if (appFile != null) {
                result = appFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would pass for a downloaded frame.
            if (appFile != null) {
                appFile.delete();
            }
        } finally {
            if (output != null) {
                try {
                    output.close();
                    output = null;
                } catch (IOException outputEx) {
                    outputEx.printStackTrace();
                }

            }
            if (input != null) {
                try {
                    input.close();
                    input = null;
                } catch (IOException inputEx) {
                    inputEx.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(String filePath) {
        // A null path means the download failed or threw.
        if (filePath != null) {
            try {
                adapter.setShowLabels(true);
                FrameItem item = frameItems.get(index);
                item.setImagePath(filePath);
                item.setStatus("New");
                adapter.setItemAt(index, item);
                // The grids stop here; a tap on the item now opens the gallery.
                if (hostActivity == null) {
                    return;
                }
                // Records the downloaded position and path in the editor's lists.
                hostActivity.downloadedItemPositionsArrayList.add(index);
                hostActivity.downloadedItemPathsArrayList.add(filePath);
                hostActivity.frameImageView.setImageBitmap(
                        BitmapLoader.decodeFile(filePath));
                // The name before the first dot must be a number: 12.png gives 12 for
                // applyPhotoLayout. Any other name throws NumberFormatException, which is printed
                // after the frame image is already shown.
                String[] parts = new File(item.getImagePath()).
                        getName().split("\\.");
                hostActivity.frameImageView.setImageBitmap(
                        BitmapLoader.decodeFile(item.getImagePath()));
                hostActivity.frameContainer.setLayoutParams(
                        hostActivity.frameLayoutParams);
                hostActivity.applyPhotoLayout(Integer.parseInt(
                        parts[0]), hostActivity.frameSize);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception innerEx) {
                    innerEx.printStackTrace();
                }
            }
        } else {
            // The row drops its progress and shows its badge again.
            adapter.setDownloadProgress(0, -1);
            adapter.notifyItemChanged(index);
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
