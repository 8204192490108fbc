// Stand-in for App Inventor's component categories (App Inventor is served by no registry).
package com.google.appinventor.components.common;

public enum ComponentCategory {
  /**
   * Only EXTENSION is defined here; App Inventor's enum also has other categories such as
   * USERINTERFACE and LAYOUT.
   */
  EXTENSION
}
