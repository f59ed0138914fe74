package app.threads;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that creates named threads.
 *
 * <p>Threads come from {@link Executors#defaultThreadFactory()}. Each one is named with the given
 * prefix followed by an auto-incrementing thread ID in square brackets.
 */
public class NamedThreadFactory implements ThreadFactory {

  private final AtomicInteger threadCounter = new AtomicInteger();
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  private final String namePrefix;

  /**
   * Creates a new factory that generates threads with the given prefix.
   *
   * @param namePrefix prefix of each thread name, e.g. "prefix[0]"; must not be null
   */
  public NamedThreadFactory(final String namePrefix) {
    Preconditions.checkNotNull(namePrefix, "Name must not be null");
    this.namePrefix = namePrefix;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    // The task is wrapped before the default factory sees it, so each new thread runs the
    // DatabaseProvider wrapper rather than the bare runnable.
    runnable = new DatabaseProvider(runnable, 0);
    Thread thread = defaultFactory.newThread(runnable);
    // The counter starts at 0, so threads are named prefix[0], prefix[1] and so on;
    // getAndIncrement keeps IDs unique under concurrent calls.
    int threadId = threadCounter.getAndIncrement();
    thread.setName(namePrefix + "[" + threadId + "]");
    return thread;
  }
}
