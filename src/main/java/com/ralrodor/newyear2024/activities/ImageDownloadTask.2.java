package com.ralrodor.newyear2024.activities;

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
 * Downloads one frame into the activity's downloadDir. Progress and the result are written to the
 * activity's adapter and list on the main thread.
 */
class ImageDownloadTask extends BackgroundExecutor.BackgroundTask<String> {

    final HappyNewYearDualFramesActivity activity;
    final int position;
    final String url;

    ImageDownloadTask(HappyNewYearDualFramesActivity activity, int position, String url) {
        this.activity = activity;
        this.position = position;
        this.url = url;
    }

    public static void forwardProgress(ImageDownloadTask task, long processed, int length, int position) {
        task.publishProgress(processed, length, position);
    }

    private void resetProgress(int position) {
        activity.adapter.setSelection(0, position);
    }

    private void publishProgress(long processed, int length, int position) {
        // Integer percent; for example 4096 of 10240 bytes gives 40.
        int percentage = (int) (processed * 100 / (long) length);
        if (percentage > 0) {
            // Only multiples of 10 above zero reach the adapter, which limits redraws. The same
            // value can be sent on more than one chunk.
            if (percentage % 10 == 0) {
                activity.adapter.setSelection(percentage, position);
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground() {
        InputStream input = null;
        try {
            // Progress is cleared before the transfer starts. Adapter calls are posted to the UI
            // thread.
            activity.runOnUiThread(() -> resetProgress(position));

            File downloadedImage = null;

            URL mURL = new URL(url);
            String resource = mURL.getPath();
            String name = null;
            if (resource != null) {
                // The name keeps its leading slash. File(parent, child) still resolves it inside
                // downloadDir.
                name = resource.substring(resource.lastIndexOf('/'));
            }
            if (name != null) {
                downloadedImage = new File(activity.downloadDir, name);
            }

            HttpURLConnection connection = (HttpURLConnection) mURL.openConnection();
            connection.setDoInput(true);
            connection.connect();

            // getContentLength gives -1 when unknown; progress is then skipped, which also avoids
            // dividing by zero.
            int length = connection.getContentLength();

            // downloading the file
            input = connection.getInputStream();
            FileOutputStream output = null;
            if (downloadedImage != null) {
                output = new FileOutputStream(downloadedImage);
            }

            long total = 0;

            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                total += count;
                if (length > 0) {
                    // A copy is needed because the lambda can only capture an effectively final
                    // value.
                    long finalTotal = total;
                    activity.runOnUiThread(() -> forwardProgress(this, finalTotal, length, position));
                }
                output.write(buffer, 0, count);
            }

            if (output != null) {
                output.flush();
                output.close();
            }

            if (downloadedImage != null) {
                // Scanned only after the stream is flushed and closed, so the scanner sees the
                // complete file.
                new MediaScanner(activity.getApplicationContext(), downloadedImage.getAbsolutePath());
            }

            if (downloadedImage != null) {
                return downloadedImage.getAbsolutePath();
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // closing the download stream
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(String path) {
        if (path != null) {

            try {
                // The item's icon becomes the local path, so the next tap opens the gallery.
                activity.adapter.setShowLabels(true);
                FrameItem frameItem = activity.frameItems.get(position);
                frameItem.setIcon(path);
                frameItem.setLabel("New");
                activity.adapter.setItemAt(position, frameItem);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


}
