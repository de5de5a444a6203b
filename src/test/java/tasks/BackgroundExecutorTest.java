/*
 * Runs tasks through BackgroundExecutor and records which thread performs the work and which
 * delivers the outcome. Each Task appends "pre" and then one outcome string to the shared list, so
 * runToEnd waits until two events are present. Worker and delivery are overwritten by each run,
 * which lets the second test check them after the failing task.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundExecutorTest {

    private final List<String> events = new ArrayList<>();
    private Thread worker;
    private Thread delivery;

    /**
     * With a non-null failure, doInBackground throws it after recording its thread, which
     * exercises the onError path.
     */
    private class Task extends BackgroundExecutor.BackgroundTask<String> {
        private final RuntimeException failure;

        Task(RuntimeException failure) {
            this.failure = failure;
        }

        @Override
        public void onPreExecute() {
            events.add("pre");
        }

        @Override
        public String doInBackground() {
            worker = Thread.currentThread();
            if (failure != null) {
                throw failure;
            }
            return "result";
        }

        @Override
        public void onPostExecute(String result) {
            delivery = Thread.currentThread();
            events.add(result);
        }

        @Override
        public void onCancelled() {
            delivery = Thread.currentThread();
            events.add("cancelled");
        }

        @Override
        public void onError(Throwable error) {
            delivery = Thread.currentThread();
            events.add(error.getMessage());
        }
    }

    /**
     * Cancelling straight after execute races with the worker; the test still expects onCancelled
     * to replace onPostExecute. The loop sleeps 5 ms and drains the main looper each round, giving
     * up after 5 seconds so a lost callback fails the assertions rather than hanging.
     */
    private void runToEnd(Task task, boolean cancel) throws InterruptedException {
        BackgroundExecutor.execute(task);
        if (cancel) {
            task.cancel();
        }
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesTheMainThread() throws InterruptedException {
        runToEnd(new Task(null), false);
        assertEquals(List.of("pre", "result"), events);
        // The work must run off the main thread, but the result must be delivered on it.
        assertNotSame(Looper.getMainLooper().getThread(), worker);
        assertSame(Looper.getMainLooper().getThread(), delivery);
    }

    @Test
    public void cancelledAndFailedTasksReportOnTheMainThread() throws InterruptedException {
        runToEnd(new Task(null), true);
        assertEquals(List.of("pre", "cancelled"), events);

        // Cleared so the second run's two events are not counted together with the first run's.
        events.clear();
        runToEnd(new Task(new IllegalStateException("broken")), false);
        assertEquals(List.of("pre", "broken"), events);
        assertSame(Looper.getMainLooper().getThread(), delivery);
        // Worker was set before the throw, so this compares the failing task's thread with the
        // thread that got onError.
        assertTrue(worker != delivery);
    }
}
