package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a worker thread and hands their results to the main thread.
 */
public class BackgroundExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A unit of work: onPreExecute on the caller's thread, doInBackground on a worker thread,
     * then onPostExecute (or onCancelled, or onError) on the main thread.
     */
    public abstract static class BackgroundTask<T> {
        private volatile boolean cancelled;

        public void onPreExecute() {
        }

        public abstract T doInBackground();

        public void onPostExecute(T result) {
        }

        public void onCancelled() {
        }

        public void onError(Throwable error) {
            error.printStackTrace();
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static <T> void execute(BackgroundTask<T> task) {
        task.onPreExecute();
        executor.execute(() -> {
            try {
                T result = task.doInBackground();
                mainHandler.post(() -> {
                    if (task.isCancelled()) {
                        task.onCancelled();
                    } else {
                        task.onPostExecute(result);
                    }
                });
            } catch (Throwable error) {
                mainHandler.post(() -> task.onError(error));
            }
        });
    }
}
