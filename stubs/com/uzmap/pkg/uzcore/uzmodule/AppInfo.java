// Stand-in for the APICloud engine's app/widget information (host program): maps the engine's
// path schemes onto the app's files folder.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;

public class AppInfo {

    private final Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    /** fs://a/b and widget://a/b become files under the app's files folder; other paths stay. */
    public String makeRealPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("fs://")) {
            return new File(context.getFilesDir(), path.substring(5)).getPath();
        }
        if (path.startsWith("widget://")) {
            return new File(context.getFilesDir(), "widget/" + path.substring(9)).getPath();
        }
        return path;
    }
}
