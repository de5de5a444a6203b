package com.ralrodor.newyear2024.activities;

import model.FrameItem;

import tasks.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import media.MediaScanner;

/**
 * Downloads one frame into activity.framesFolder, reports progress to the adapter item at
 * position, and on success points the item at the local file marked "New".
 */
class ImageDownloadTask extends BackgroundExecutor.BackgroundTask<String> {
    final int position;
    final String imageUrl;
    final NewYearFrameActivity activity;
    ImageDownloadTask(NewYearFrameActivity activity, int pos, String imageUrl) {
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
        FileOutputStream outputStream;

        try {
            // Progress 0 is shown before connecting, so the item shows as started at once.
            activity.runOnUiThread(() -> showStartProgress(position));

            URL url = new URL(imageUrl);
            String fileName = null;
            if(url.getPath() != null) {
                // The name keeps its leading slash, e.g. "/12.png", and File(parent, child) places
                // it inside the folder.
                fileName = url.getPath().substring(url.getPath().lastIndexOf('/'));
            }
            File file = null;
            if(fileName  != null) {
                file = new File(activity.framesFolder, fileName);
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // This is -1 when the server sends no length; progress reports are then skipped.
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
                    // Posted for every chunk of up to 4096 bytes; updateProgress filters them.
                    activity.runOnUiThread(new DownloadProgressRunnable(this, total, length, position));
                }
                outputStream.write(buffer, 0, bytesRead);
            }
            if(outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if(file != null) {
                new MediaScanner(activity.getApplicationContext(), file.getAbsolutePath());
            }
            if(file != null) {
                result = file.getAbsolutePath();
            }
            // A null result leaves the item unchanged in onPostExecute.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        } finally {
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
                activity.adapter.setShowLabels(true);
                FrameItem item = activity.frameItems.get(position);
                item.setImagePath(result);
                item.setStatus("New");
                activity.adapter.setItemAt(position, item);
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
        activity.adapter.setSelection(0, pos);
    }

    // Only whole steps of ten percent reach the adapter
    private void updateProgress(long current, int length, int pos) {
        // The product is a long, so large files don't overflow. 40960 of 102400 bytes gives 40,
        // which is sent; 41 is dropped, and a chunk can jump past a step.
        int value = (int)((current*100)/length);
        if(value > 0 && value % 10 == 0) {
            activity.adapter.setSelection(value, pos);
        }
    }

    public static void reportProgress(ImageDownloadTask task, long current, int length, int pos) {
        task.updateProgress(current, length, pos);
    }
}
