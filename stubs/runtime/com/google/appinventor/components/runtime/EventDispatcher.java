// Stand-in for App Inventor's EventDispatcher (App Inventor is served by no registry): hands each
// event to the component's Form.
package com.google.appinventor.components.runtime;

public final class EventDispatcher {

  private EventDispatcher() {
  }

  public static boolean dispatchEvent(Component component, String eventName, Object... args) {
    // Always true here, since the Form records every event; App Inventor's answers whether a
    // handler took the event.
    return component.$form().dispatchEvent(component, eventName, args);
  }
}
