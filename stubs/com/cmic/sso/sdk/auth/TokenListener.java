// Stands in for the China Mobile login SDK's TokenListener: receives each AuthnHelper answer.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    /** requestId numbers the AuthnHelper call being answered; result is the answer's JSON. */
    void onGetTokenComplete(int requestId, JSONObject result);
}
