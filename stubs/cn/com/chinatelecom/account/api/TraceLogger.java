// Stands in for the China Telecom login SDK's TraceLogger: the app's sink for the SDK's trace lines.
package cn.com.chinatelecom.account.api;

public interface TraceLogger {
    void debug(String tag, String content);

    void info(String tag, String content);

    void warn(String tag, String content, Throwable throwable);
}
