package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Logger {

  public static void debug(String message) {

    debugWithTag(callerTag(), message);

  }

  public static class InvalidStateException extends RuntimeException {

    InvalidStateException(String message) {

      super(message);

    }

  }

  public static void debugWithTag(String tag, String message) {
  }

  public static void checkState(boolean valid, String message) {

    checkStateWithTag(valid, callerTag(), message);

  }

  public static void checkStateWithTag(boolean valid, String tag, String message) {

    if (!valid) {

      logAndThrow(tag, new InvalidStateException("Invalid state: " + message));

    }

  }

  /**
   * Records first, then throws the same instance, so Crashlytics holds it even if a caller later
   * catches it.
   */
  private static void logAndThrow(String tag, RuntimeException throwable) {

    logAndRecord(tag, throwable);

    throw throwable;

  }

  public static void error(String message) {

    errorWithTag(callerTag(), message);
  }

  public static void info(String message) {

    infoWithTag(callerTag(), message);

  }

  public static void errorWithTag(String tag, String message) {

    FirebaseCrashlytics.getInstance().log("E/" + tag + ": " + asMessage(message));

  }

  public static void infoWithTag(String tag, String message) {

    FirebaseCrashlytics.getInstance().log("I/" + tag + ": " + asMessage(message));

  }

  public static void logAndRecord(String tag, Throwable whatHappened) {

    // The tag becomes the message text here; error() derives its own tag from the first frame on
    // the stack outside this class.
    error(tag);

    recordNonFatal(whatHappened);

  }

  public static void recordMessage(String message) {

    recordNonFatal(new Exception(message));

  }

  public static void recordNonFatal(Throwable whatHappened) {

    error("Non fatal error: " + whatHappened.getMessage());

    // Besides the Crashlytics log line and recorded exception, the stack trace also goes to
    // standard error.
    whatHappened.printStackTrace();

    FirebaseCrashlytics.getInstance().recordException(whatHappened);

  }

  public static void errorWithStack(Throwable whatHappened) {

    errorWithStackTag(callerTag(), whatHappened);

  }

  public static void errorWithStackTag(String tag, Throwable whatHappened) {

    errorWithTag(tag, stackTraceOf(whatHappened));

  }

  private static String stackTraceOf(Throwable whatHappened) {

    // A null throwable still yields a log line instead of failing inside printStackTrace.
    if (whatHappened == null) {

      return "(logged exception was null)";

    }

    StringWriter str = new StringWriter();

    PrintWriter pw = new PrintWriter(str);

    whatHappened.printStackTrace(pw);

    pw.flush();

    return str.toString();

  }

  public static void warn(String message) {

    warnWithTag(callerTag(), message);

  }

  public static void warnWithTag(String tag, String message) {

    FirebaseCrashlytics.getInstance().log("W/" + tag + ": " + asMessage(message));

  }

  private static String asMessage(String message) {

    return message;
  }


  private static String callerTag() {

    StackTraceElement[] stack = Thread.currentThread().getStackTrace();

    // Walks the stack past frames of this class and of java.lang.Thread, then returns the simple
    // name of the first other class; for example, app.ui.MainActivity yields MainActivity. Returns
    // null when no such frame exists.
    for (int i = 1; i < stack.length; i++) {

      StackTraceElement frame = stack[i];

      // Skip frames of this class and of java.lang.Thread

      if (!frame.getClassName().equals(Logger.class.getName()) &&
              frame.getClassName().indexOf("java.lang.Thread") != 0) {

        return frame.getClassName().substring(
                frame.getClassName().lastIndexOf(".") + 1);

      }

    }

    return null;

  }

}
