package com.zenretia.gtmusic.service;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor which throw an exception if the current
 * thread/asynctask/anything forbids http call
 *
 */
final class HttpForbidInterceptor implements HttpRequestInterceptor {
    public void process(final HttpRequest request, HttpContext ignored) {
        // A thread blocks HTTP by setting threadBlocked to true; unset or false lets the request
        // through. The unchecked exception aborts the request.
        if (HttpLogger.threadBlocked.get() != null &&
                HttpLogger.threadBlocked.get()) {
            throw new RuntimeException("This thread forbids HTTP requests");
        }
    }
}
