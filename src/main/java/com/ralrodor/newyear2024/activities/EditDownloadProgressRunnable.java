/*
 * Carries one progress report of an EditImageDownloadTask: the task, the bytes so far, the total
 * length and the position are fixed at construction and passed unchanged to
 * EditImageDownloadTask.reportProgress when run.
 */
package com.ralrodor.newyear2024.activities;

/**
 * Hands one progress report of an EditImageDownloadTask to the main thread.
 */
final class EditDownloadProgressRunnable implements Runnable {
    final EditImageDownloadTask task;
    final long current;
    final int length;
    final int position;

    EditDownloadProgressRunnable(EditImageDownloadTask task, long current, int length, int position) {
        this.task = task;
        this.current = current;
        this.length = length;
        this.position = position;
    }

    @Override
    public void run() {
        EditImageDownloadTask.reportProgress(task, current, length, position);
    }
}
