/*
 * Stand-in for the web sites the app calls. One HTTP server on this machine, reached through the
 * JVM's proxy settings (http.proxyHost and http.proxyPort), so no url in the app changes: each
 * request line carries the full url, and the server answers by host and path from a small
 * catalogue of songs. Media urls (http://media.example/<n>.mp3) give the song's MP3 bytes, silent
 * MPEG-1 layer III frames; unknown urls give 404.
 */
package com.zenretia.gtmusic.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStandIn {
	/** One catalogue entry. */
	public static final class Song {
		public final String title, artist, album;
		public final int seconds;

		public Song(String title, String artist, String album, int seconds) {
			this.title = title;
			this.artist = artist;
			this.album = album;
			this.seconds = seconds;
		}
	}

	private static final Pattern MEDIA = Pattern.compile("/(\\d+)\\.mp3");
	/** MPEG-1 layer III, 128 kbit/s, 44100 Hz, mono: 417 bytes and 1152 samples a frame. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0 };
	private static final int FRAME_BYTES = 417;

	public final List<Song> catalogue;
	/** Bytes a second for media bodies; 0 sends them at once. */
	public volatile int bytesPerSecond;
	private HttpServer server;

	public WebStandIn(Song... songs) {
		catalogue = new ArrayList<Song>(Arrays.asList(songs));
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	public static String mediaUrl(int index) {
		return "http://media.example/" + index + ".mp3";
	}

	/** The MP3 bytes of a song: whole silent frames for its length. */
	public static byte[] mp3(Song song) {
		int frames = (int) Math.ceil(song.seconds * 44100 / 1152.0);
		byte[] data = new byte[frames * FRAME_BYTES];
		for (int f = 0; f < frames; f++) {
			System.arraycopy(FRAME_HEADER, 0, data, f * FRAME_BYTES, FRAME_HEADER.length);
		}
		return data;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getPath();
		try {
			Matcher media = MEDIA.matcher(path);
			if ("media.example".equals(host) && media.matches()
					&& Integer.parseInt(media.group(1)) < catalogue.size()) {
				sendMedia(exchange, mp3(catalogue.get(Integer.parseInt(media.group(1)))));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} finally {
			exchange.close();
		}
	}

	private void sendMedia(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		int chunk = 4096;
		for (int offset = 0; offset < body.length; offset += chunk) {
			out.write(body, offset, Math.min(chunk, body.length - offset));
			out.flush();
			int pace = bytesPerSecond;
			if (pace > 0) {
				try {
					Thread.sleep(1000L * chunk / pace);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}
}
