// Stands in for the China Telecom login SDK's ResultListener: receives CtAuth's answer as JSON text.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
