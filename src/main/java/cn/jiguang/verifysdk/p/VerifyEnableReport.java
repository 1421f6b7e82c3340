/*
 * Holds what one checkVerifyEnable call saw, namely mobile data on, Wi-Fi connected, network type
 * and the answer, set through the setters before report, and writes them as mobile, wifi,
 * network_type and result.
 */
package cn.jiguang.verifysdk.p;

import org.json.JSONObject;

/** Report of one checkVerifyEnable call and the network state it saw. */
public class VerifyEnableReport extends ReportTask {
    /**
     * Fields never set report as false or 0, the Java defaults.
     */
    private boolean mobileEnabled;
    private boolean wifiConnected;
    private int networkType;
    private boolean result;

    public VerifyEnableReport(long time) {
        super(time, 0, 1);
    }

    public void setMobileEnabled(boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
    }

    public void setWifiConnected(boolean wifiConnected) {
        this.wifiConnected = wifiConnected;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    protected String getType() {
        return "verify_enable";
    }

    @Override
    protected void fill(JSONObject json) throws Exception {
        json.put("mobile", mobileEnabled);
        json.put("wifi", wifiConnected);
        json.put("network_type", networkType);
        json.put("result", result);
    }
}
