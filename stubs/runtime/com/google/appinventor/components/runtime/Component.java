// Stand-in for App Inventor's Component interface (App Inventor is served by no registry).
package com.google.appinventor.components.runtime;

public interface Component {
  /** The Form that receives this component's events. */
  Form $form();
}
