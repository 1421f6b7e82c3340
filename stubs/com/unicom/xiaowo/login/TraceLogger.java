// Stands in for the China Unicom login SDK's TraceLogger: the app's sink for the SDK's trace lines.
package com.unicom.xiaowo.login;

public interface TraceLogger {
    void verbose(String tag, String content);

    void debug(String tag, String content);

    void info(String tag, String content);

    void warn(String tag, String content, Throwable throwable);

    void error(String tag, String content, Throwable throwable);
}
