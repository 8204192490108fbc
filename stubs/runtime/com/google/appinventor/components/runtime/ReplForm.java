// Stand-in for App Inventor's live-testing Form (App Inventor is served by no registry).
package com.google.appinventor.components.runtime;

/**
 * Adds nothing to Form, whereas App Inventor's ReplForm runs the companion's live testing.
 */
public class ReplForm extends Form {
}
