/*
 * Logs each outgoing HTTP request through the owning HttpLogger's current TagLogger before it is
 * sent. The logger is read once per request, so it may be swapped or set to null, and only
 * HttpUriRequest instances are described.
 */
package com.zenretia.gtmusic.service;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Interceptor for http calls
 *
 */
class HttpLogInterceptor implements HttpRequestInterceptor {
    final HttpLogger owner;
    
    HttpLogInterceptor(final HttpLogger httpLogger) {
        owner = httpLogger;
    }
    
    public void process(HttpRequest request, HttpContext context) {
        final TagLogger l = owner.logger;
        if (l != null && l.isLoggable() && request instanceof HttpUriRequest) {
            HttpUriRequest httpRequest = (HttpUriRequest) request;
            l.log(HttpLogger.describeRequest(httpRequest, l.isEnabled()));
        }
    }
}
