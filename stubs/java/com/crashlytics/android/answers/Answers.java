// Stand-in for Crashlytics Answers (Fabric analytics service): events go to the Android log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "ContentView " + event);
    }

    public void logSearch(SearchEvent event) {
        Log.i("Answers", "Search " + event);
    }
}
