// Stand-in for the APICloud WeChat module (host program): only the call context that a page left
// to hear the parameters a mini program hands to the app.
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx {

    public static UZModuleContext miniToApp;
}
