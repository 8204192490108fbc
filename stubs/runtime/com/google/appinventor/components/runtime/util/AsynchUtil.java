// Stand-in for App Inventor's AsynchUtil (App Inventor is served by no registry).
package com.google.appinventor.components.runtime.util;

public final class AsynchUtil {

  private AsynchUtil() {
  }

  /** Runs the task on a new background thread. */
  public static void runAsynchronously(Runnable task) {
    new Thread(task).start();
  }
}
