// Stand-in for App Inventor's ComponentContainer (App Inventor is served by no registry).
package com.google.appinventor.components.runtime;

import android.app.Activity;

/**
 * App Inventor's interface also has $add for placing child components; this one has only these two
 * accessors.
 */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}
