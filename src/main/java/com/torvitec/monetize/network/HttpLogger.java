/*
 * Collects the logging interceptor's lines for one exchange in a buffer, pretty-printing lines
 * that look like JSON objects or arrays. When the end marker arrives it writes the whole block as
 * one log entry; outside test mode it drops every line.
 */
package com.torvitec.monetize.network;

import app.log.AppLogger;

import com.torvitec.monetize.mxads.util.AdManager;

import okhttp3.logging.HttpLoggingInterceptor;

class HttpLogger implements HttpLoggingInterceptor.Logger {

    private StringBuffer logBuffer = new StringBuffer();

    @Override
    public void log(String message) {
        if (!AdManager.getInstance().isTestMode()) {
            return;
        }
        if (message.startsWith("--> GET") || message.startsWith("--> POST")) {
            logBuffer.setLength(0);
        }
        if (message.startsWith("{") && message.endsWith("}") ||
                message.startsWith("[") && message.endsWith("]")) {
            message = JsonFormatter.formatJson(JsonFormatter.unescape(message));
        }
        logBuffer.append(message).append("\n");
        if (message.startsWith("<-- END HTTP")) {
            AppLogger.logInfo("HTTP", logBuffer.toString());
        }
    }
}
