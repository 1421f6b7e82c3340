// Stands in for the China Unicom login SDK's ResultListener: receives UniAuthHelper's answer as JSON text.
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
