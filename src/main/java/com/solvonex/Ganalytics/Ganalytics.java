/*
 * Exposes two blocks that forward to the GameAnalytics SDK. Start turns on version auto-detection
 * and then initializes the SDK with the given game and secret keys and the hosting activity. Event
 * records a design event named by the caller. Event does not check that Start has run.
 */
package com.solvonex.Ganalytics;

import android.app.Activity;
import android.content.Context;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;

@DesignerComponent(
        version = 1,
        description = "GameAnalytics extension created by Sample Dev",
        iconName = "images/extension.png",
        category = ComponentCategory.EXTENSION,
        nonVisible = true)
@SimpleObject(external = true)
@UsesLibraries(libraries = "game.jar")
public final class Ganalytics extends AndroidNonvisibleComponent implements Component {

    private Context context;
    private ComponentContainer container;
    private Activity activity;



    public Ganalytics(ComponentContainer container) {
        super(container.$form());

        this.container = container;
        this.context = container.$context();
        // The same context object is kept as an Activity for the SDK's initialize call.
        this.activity = container.$context();
    }



    @SimpleFunction
    public void Event(String name){

        // The name goes through unchanged as the design event id.
        GameAnalytics.addDesignEventWithEventId(name);

    }


    @SimpleFunction
    public void Start(String gameKey, String secretKey){

        GameAnalytics.configureAutoDetectAppVersion(true);
        GameAnalytics.initializeWithGameKey(this.activity, gameKey, secretKey);

    }
}
