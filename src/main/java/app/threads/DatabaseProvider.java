package app.threads;

import android.os.Process;

/**
 * Wraps a task so the thread running it first sets its own priority.
 */
final class DatabaseProvider implements Runnable {

  private final Runnable runnable;
  private final int priority;

  DatabaseProvider(Runnable runnable, int priority) {
    this.runnable = runnable;
    this.priority = priority;
  }

  @Override
  public void run() {
    Process.setThreadPriority(priority);
    runnable.run();
  }
}
