// Stands in for the China Mobile login SDK's OAuthActivity: a plain activity the SDK declares in the manifest.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

public class OAuthActivity extends Activity {
}
