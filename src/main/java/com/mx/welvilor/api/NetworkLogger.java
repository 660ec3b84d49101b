/*
 * Collects OkHttp's log lines for one exchange in a buffer and writes them as one entry when the
 * response end line arrives, but only while net logging is enabled. A request start line clears
 * the buffer, and lines that look like a JSON object or array are unescaped and pretty-printed
 * first.
 */
package com.mx.welvilor.api;

import com.mx.welvilor.utils.JsonUtils;

import app.log.AppLogger;

import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkLogger implements HttpLoggingInterceptor.Logger {
    private StringBuffer logBuffer = new StringBuffer();

    @Override
    public void log(String message) {
        if (!DeviceParams.getInstance().isNetLogEnabled()) {
            return;
        }
        if (message.startsWith("--> ") && !message.startsWith("--> END")) {
            logBuffer.setLength(0);
        }
        if ((message.startsWith("{") && message.endsWith("}")) ||
                (message.startsWith("[") && message.endsWith("]"))) {
            message = JsonUtils.formatJson(JsonUtils.unescape(message));
        }
        logBuffer.append(message).append("\n");
        if (message.startsWith("<-- END HTTP")) {
            AppLogger.logInfo("HTTP", logBuffer.toString());
        }
    }
}
