// Stands in for the China Mobile login SDK's login page activity: a plain activity that AuthnHelper.loginAuth opens;
// the app builds its page into it and calls authorize() when the user taps login. Leaving it cancels the login.
package com.cmic.sso.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cmic.sso.sdk.auth.AuthnHelper;

public class LoginAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AuthnHelper.getInstance(this).showPage(this)) {
            finish();
        }
    }

    /** The user agreed to log in: the pending loginAuth gets its token (or the gateway's failure). */
    public void authorize() {
        AuthnHelper.getInstance(this).closePage(this, true);
    }

    @Override
    protected void onDestroy() {
        AuthnHelper.getInstance(this).closePage(this, false);
        super.onDestroy();
    }
}
