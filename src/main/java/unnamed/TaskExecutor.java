/*
 * Starts AsyncTasks on the shared thread pool executor instead of the default serial one.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask on the shared thread pool, so tasks run in parallel rather than one by one.
 */
public class TaskExecutor {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
