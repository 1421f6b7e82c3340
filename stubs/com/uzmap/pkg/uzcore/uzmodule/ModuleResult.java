// Stand-in for the APICloud engine's synchronous module answer (host program).
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class ModuleResult {

    public final JSONObject value;

    public ModuleResult(JSONObject value) {
        this.value = value;
    }
}
