// Stand-in for the APICloud engine's module base class (host program): a module belongs to a
// page (UZWebView) shown by the entrance activity, whose content view is the window that
// insertViewToCurWindow and removeViewFromCurWindow work on.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Activity activity() {
        return webView.getActivity();
    }

    public Context context() {
        return webView.getActivity();
    }

    public AppInfo getWidgetInfo() {
        return new AppInfo(context());
    }

    public String makeRealPath(String path) {
        return getWidgetInfo().makeRealPath(path);
    }

    /** Adds the view to the current window; this host has one window, whatever fixedOn names. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn,
                                      boolean fixed, boolean needVerScroll) {
        ViewGroup content = activity().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
