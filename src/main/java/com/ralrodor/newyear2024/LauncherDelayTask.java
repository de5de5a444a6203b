package com.ralrodor.newyear2024;

public final class LauncherDelayTask implements Runnable {
   public final DownloadImageTask owner;
   public final long startTime;
   public final int first;
   public final int second;

   public LauncherDelayTask(DownloadImageTask owner, long startTime, int first, int second) {
      this.owner = owner;
      this.startTime = startTime;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void run() {
      // Passes the owner and the three values exactly as captured at construction, whenever run()
      // is called.
      DownloadImageTask.publishProgress(this.owner, this.startTime, this.first, this.second);
   }
}
