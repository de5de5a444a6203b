package com.ralrodor.newyear2024;

public final class DownloadProgressRunnable implements Runnable {
   public final DownloadImageTask owner;
   public final long writtenBytes;
   public final int contentLength;
   public final int position;

   public DownloadProgressRunnable(DownloadImageTask owner, long writtenBytes, int contentLength, int position) {
      this.owner = owner;
      this.writtenBytes = writtenBytes;
      this.contentLength = contentLength;
      this.position = position;
   }

   @Override
   public final void run() {
      // Passes the owner and the three values exactly as captured at construction, whenever run()
      // is called.
      DownloadImageTask.publishProgress(this.owner, this.writtenBytes, this.contentLength, this.position);
   }
}
