/*
 * Wraps one CloseableHttpClient per instance. DownloadThread creates one for each download and
 * closes it in its finally block, so connections do not outlive a transfer. addInterceptorFirst
 * and addInterceptorLast put the forbid check before any other request interceptor and the logger
 * after them.
 */
package com.zenretia.gtmusic.service;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * HTTP client for downloads. Every request passes HttpForbidInterceptor, which refuses it on a
 * thread that set threadBlocked, and HttpLogInterceptor, which logs it through logger when one is
 * set. The JVM's proxy settings apply.
 */
public final class HttpLogger {
	/**
	 * Each thread sees its own value, and a ThreadLocal starts out null on every thread.
	 */
	static final ThreadLocal<Boolean> threadBlocked = new ThreadLocal<Boolean>();

	/**
	 * The constructor leaves this null; it is set from outside when requests should be logged.
	 */
	TagLogger logger;

	/**
	 * BasicHttpClientConnectionManager keeps a single connection, so one instance serves one
	 * request at a time.
	 */
	private final CloseableHttpClient client;

	public HttpLogger() {
		// Android's own org.apache.http.conn.ssl classes hide the library's, so the client registers
		// plain http only: every url the app downloads is http.
		client = HttpClients.custom().useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build()))
				.addInterceptorFirst(new HttpForbidInterceptor())
				.addInterceptorLast(new HttpLogInterceptor(this)).build();
	}

	/**
	 * Network failures surface as IOException, which DownloadThread turns into a retry or a
	 * failure status.
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			// Closing also shuts the connection manager and its connection.
			client.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}

	/** The request line, for the log. */
	static String describeRequest(HttpUriRequest request, boolean logAuthToken) {
		// The method, uri and protocol version of the request line.
		return request.getRequestLine().toString();
	}
}
