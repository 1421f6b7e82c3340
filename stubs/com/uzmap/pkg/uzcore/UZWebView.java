// Stand-in for the APICloud engine's web view (host program, not served by any registry): the
// page that a module belongs to. Here it only carries the activity that shows the page.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
