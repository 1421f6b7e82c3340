// Stand-in for the APICloud engine's entrance activity (host program): the app's main window, a
// full-screen RelativeLayout that modules put their views into.
package com.uzmap.pkg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class EntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new RelativeLayout(this));
    }
}
