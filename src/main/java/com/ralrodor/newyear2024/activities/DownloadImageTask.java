/*
 * Downloads one card image over HTTP into the activity's folderFile, then fills the matching row
 * of the greetings list with it. doInBackground streams the response to disk in 4096-byte chunks
 * and posts the row's progress through runOnUiThread. It returns the saved file's absolute path,
 * or null on any exception. onPostExecute takes that result: a path sets the item's image path and
 * "New" status and shows the decoded bitmap, while null clears the row's progress and shows a
 * failure toast. Every update targets the row at the index given to the constructor.
 */
package com.ralrodor.newyear2024.activities;

import android.widget.Toast;

import com.ralrodor.newyear2024.R;

import tasks.BackgroundExecutor;
import model.FrameItem;
import media.MediaScanner;
import utils.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadImageTask extends BackgroundExecutor.BackgroundTask<String> {
    final GreetingsActivity greetingsActivity;
    final int index;
    final String url;

    DownloadImageTask(GreetingsActivity greetingsActivity, int currentPos, String downloadUrl) {
        this.greetingsActivity = greetingsActivity;
        this.index = currentPos;
        this.url = downloadUrl;
    }

    /**
     * Turns bytes read into a whole percent and forwards only nonzero multiples of ten, so the
     * adapter is not updated for every chunk. With a total of 50000, 5000 bytes give 10 and are
     * sent, while 4096 bytes give 8 and are dropped. Because downloaded is a long, downloaded *
     * 100 is computed in long arithmetic.
     */
    private void reportProgress(long downloaded, int total, int position) {
        int percent = (int) ((downloaded * 100) / ((long) total));
        if (percent > 0 && percent % 10 == 0) {
            greetingsActivity.greetingAdapter.setDownloadProgress(percent, position);
        }
    }

    private void startProgress(int position) {
        greetingsActivity.greetingAdapter.setDownloadProgress(0, position);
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
            GreetingsActivity activity = greetingsActivity;
            int position = index;
            // The row is set to 0 percent before any network work starts.
            activity.runOnUiThread(() -> startProgress(position));
            URL imageUrl = new URL(url);
            String path = imageUrl.getPath();
            String filePath = null;
            // The name keeps its leading slash, so a path ending in /card.jpg becomes folderFile
            // joined with /card.jpg. A path with no slash, such as an empty one, makes
            // substring(-1) throw, and control ends in the catch.
            String substring = path != null ? path.substring(path.lastIndexOf('/')) : null;
            if (substring != null) {
                filePath = substring;
            }
            file = filePath != null ? new File(greetingsActivity.folderFile, filePath) : null;
            HttpURLConnection httpURLConnection = (HttpURLConnection) imageUrl.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // getContentLength is -1 when the server sends no length, and then no progress is
            // posted.
            int contentLength = httpURLConnection.getContentLength();
            inputStream = httpURLConnection.getInputStream();
            fileOutputStream = file != null ? new FileOutputStream(file) : null;
            byte[] buffer = new byte[4096];
            long totalRead = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                totalRead += read;
                if (contentLength > 0) {
                    // The running total is copied to a final local because the lambda runs later
                    // on the UI thread while totalRead keeps growing.
                    final long progress = totalRead;
                    greetingsActivity.runOnUiThread(() -> reportProgress(progress, contentLength, position));
                }
                fileOutputStream.write(buffer, 0, read);
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            if (file != null) {
                new MediaScanner(greetingsActivity.getApplicationContext(), file.getAbsolutePath());
            }
            if (file != null) {
                filePath = file.getAbsolutePath();
            } else {
                filePath = null;
            }
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file would pass for a downloaded card.
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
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

    /**
     * Receives what doInBackground returned. The constructor's index picks both the list item and
     * the adapter row to update.
     */
    @Override
    public void onPostExecute(String downloadedPath) {
        if (downloadedPath != null) {
            // A failure while updating the row or decoding the bitmap is only printed, and the
            // steps that already ran stay in place.
            try {
                greetingsActivity.greetingAdapter.setShowLabels(true);
                FrameItem frameItem = this.greetingsActivity.greetingItems.get(this.index);
                frameItem.setImagePath(downloadedPath);
                frameItem.setStatus("New");
                this.greetingsActivity.greetingAdapter.setItemAt(this.index, frameItem);
                this.greetingsActivity.greetingImageView.setImageBitmap(BitmapLoader.decodeFile(downloadedPath));
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            // The row drops its progress and shows its badge again.
            greetingsActivity.greetingAdapter.setDownloadProgress(0, -1);
            greetingsActivity.greetingAdapter.notifyItemChanged(index);
            Toast.makeText(greetingsActivity.getApplicationContext(), greetingsActivity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
