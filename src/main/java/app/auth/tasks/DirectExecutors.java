/*
 * Hands out the shared direct executor, which runs submitted work on the calling thread.
 */
package app.auth.tasks;

import androidx.concurrent.futures.DirectExecutor;
import java.util.concurrent.Executor;

public abstract class DirectExecutors {
  public static Executor directExecutor() {
    return DirectExecutor.INSTANCE;
  }
}
