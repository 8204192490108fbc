/*
 * Checks that Ganalytics forwards its calls to the GameAnalytics class, whose static log keeps
 * each call in order. setUp clears that log first, because a static list keeps lines from earlier
 * tests, and then builds a new Form and component.
 */
package com.solvonex.Ganalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GanalyticsTest {

  private Form form;
  private Ganalytics analytics;

  @Before
  public void setUp() {
    GameAnalytics.log.clear();
    form = Robolectric.buildActivity(Form.class).setup().get();
    analytics = new Ganalytics(form);
  }

  @Test
  public void startConfiguresThenInitialisesWithTheFormAndBothKeys() {
    analytics.Start("game-key", "secret-key");

    // Configuration is logged before initialisation.
    assertEquals(Arrays.asList("configureAutoDetectAppVersion true",
        "initializeWithGameKey game-key secret-key"), GameAnalytics.log);
    // The Form itself is the Activity handed to the initialisation.
    assertSame(form, GameAnalytics.activity);
  }

  @Test
  public void eventNameIsTheDesignEventId() {
    analytics.Event("level:complete");

    assertEquals(Arrays.asList("addDesignEventWithEventId level:complete"), GameAnalytics.log);
  }
}
