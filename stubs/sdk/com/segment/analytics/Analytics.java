/*
 * Stand-in for Segment's analytics client, which comes only as an AAR and reports to a server that
 * can't be had here: it records every event it is given to android.util.Log under the tag "Segment".
 */
package com.segment.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics with(Context context) {
        return instance;
    }

    // track an event with its properties
    public void track(String event, Properties properties) {
        Log.i("Segment", "track " + event + " " + properties);
    }

    // track an event
    public void track(String event) {
        track(event, new Properties());
    }
}
