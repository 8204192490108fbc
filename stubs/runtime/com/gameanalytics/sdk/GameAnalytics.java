// Stand-in for the GameAnalytics SDK (game.jar, an analytics service's SDK served by no registry
// here): it sends nothing, and only keeps and logs what it is given.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class GameAnalytics {

  /** Each call received, in order, as one log line. */
  public static final List<String> log = new ArrayList<>();
  public static Activity activity;

  private GameAnalytics() {
  }

  public static void configureAutoDetectAppVersion(boolean flag) {
    log("configureAutoDetectAppVersion " + flag);
  }

  public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
    GameAnalytics.activity = activity;
    log("initializeWithGameKey " + gameKey + " " + secretKey);
  }

  public static void addDesignEventWithEventId(String eventId) {
    log("addDesignEventWithEventId " + eventId);
  }

  private static void log(String line) {
    log.add(line);
    System.out.println("GameAnalytics: " + line);
  }
}
