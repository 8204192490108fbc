// Stand-in for App Inventor's Form (App Inventor is served by no registry): an Activity that is its
// own container and receives every event its components raise.
package com.google.appinventor.components.runtime;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Form extends Activity implements ComponentContainer {

  /** Each event received, as its name followed by its arguments. */
  public final List<List<Object>> events = new ArrayList<>();

  @Override
  public Activity $context() {
    return this;
  }

  @Override
  public Form $form() {
    return this;
  }

  public boolean dispatchEvent(Component component, String eventName, Object... args) {
    List<Object> event = new ArrayList<>();
    event.add(eventName);
    event.addAll(Arrays.asList(args));
    events.add(event);
    System.out.println(component.getClass().getSimpleName() + "." + eventName + " " + Arrays.toString(args));
    return true;
  }

  public void dispatchErrorOccurredEvent(Component component, String functionName, int errorNumber,
      Object... messageArgs) {
    // App Inventor passes the component and a formatted message to ErrorOccurred; here the event
    // holds only the function name, the number and the raw arguments.
    dispatchEvent(component, "ErrorOccurred", functionName, errorNumber, Arrays.toString(messageArgs));
  }
}
