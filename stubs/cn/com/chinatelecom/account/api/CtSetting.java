// Stands in for the China Telecom login SDK's CtSetting: the request timeouts in milliseconds.
package cn.com.chinatelecom.account.api;

public class CtSetting {
    public final int connTimeout, readTimeout, totalTimeout;

    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
        this.totalTimeout = totalTimeout;
    }
}
