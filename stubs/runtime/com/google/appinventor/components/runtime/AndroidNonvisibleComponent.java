// Stand-in for App Inventor's base class of non-visible components (App Inventor is served by no
// registry).
package com.google.appinventor.components.runtime;

public abstract class AndroidNonvisibleComponent implements Component {

  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }

  @Override
  public Form $form() {
    return form;
  }
}
