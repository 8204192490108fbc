// Stand-in for App Inventor's base class of visible components, such as an arrangement (App
// Inventor is served by no registry).
package com.google.appinventor.components.runtime;

import android.view.View;

/**
 * App Inventor's class is constructed with its container; this one takes no argument and leaves
 * $form to subclasses.
 */
public abstract class AndroidViewComponent implements Component {

  public abstract View getView();
}
