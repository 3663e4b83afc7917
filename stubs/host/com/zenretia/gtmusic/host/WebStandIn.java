/*
 * Stand-in for the web sites the app calls. One HTTP server on this machine, reached through the
 * JVM's proxy settings (http.proxyHost and http.proxyPort), so no url in the app changes: each
 * request line carries the full url, and the server answers by host and path from a small
 * catalogue of songs. Media urls (http://media.example/<n>.mp3) give the song's MP3 bytes, silent
 * MPEG-1 layer III frames; the lyric search page gives the song's lyric (its title, artist and
 * album as lines); Last.fm's album.getinfo names the album's picture, a solid PNG at
 * http://img.example/<n>.png; the search engines' pages come from SearchPages. Unknown urls give
 * 404.
 */
package com.zenretia.gtmusic.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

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
	private static final Pattern IMAGE = Pattern.compile("/(\\d+)\\.png");
	/** MPEG-1 layer III, 128 kbit/s, 44100 Hz, mono: 417 bytes and 1152 samples a frame. */
	private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0 };
	private static final int FRAME_BYTES = 417;
	private static final int[] COLORS = { 0xE53935, 0x43A047, 0x1E88E5 };

	public final List<Song> catalogue;
	private final SearchPages search;
	/** Bytes a second for media bodies; 0 sends them at once. */
	public volatile int bytesPerSecond;
	/** Milliseconds each answer waits before it is sent: a slow network's latency. */
	public volatile int latencyMs;
	private HttpServer server;

	public WebStandIn(Song... songs) {
		catalogue = new ArrayList<Song>(Arrays.asList(songs));
		search = new SearchPages(catalogue);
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

	/** The length in milliseconds of an MP3 file made by mp3(). */
	public static int durationMs(long bytes) {
		return (int) (bytes / FRAME_BYTES * 1152 * 1000 / 44100);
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
		Map<String, String> query = query(uri.getRawQuery(), "UTF-8");
		try {
			Thread.sleep(latencyMs);
			Matcher image = IMAGE.matcher(path);
			int song = mediaIndex(host, path, query);
			if (song >= 0 && song < catalogue.size()) {
				sendMedia(exchange, mp3(catalogue.get(song)));
			} else if ("music.baidu.com".equals(host) && path.equals("/search/lrc")
					&& (song = find(s -> (s.title + " " + s.artist).toLowerCase().equals(query.get("key")))) >= 0) {
				Song found = catalogue.get(song);
				send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><div class=\"lrc-content\"><p>"
						+ html(found.title) + "<br />" + html(found.artist) + "<br />" + html(found.album)
						+ "</p></div></body></html>").getBytes("UTF-8"));
			} else if ("ws.audioscrobbler.com".equals(host) && "album.getinfo".equals(query.get("method"))
					&& (song = find(s -> s.artist.equals(query.get("artist")) && s.album.equals(query.get("album")))) >= 0) {
				// Only method, artist and album are read here; Last.fm also requires a valid
				// api_key and answers with an error without one.
				Song found = catalogue.get(song);
				send(exchange, 200, "text/xml; charset=UTF-8", ("<lfm status=\"ok\"><album><name>" + html(found.album)
						+ "</name><artist>" + html(found.artist) + "</artist><image size=\"small\"></image>"
						+ "<image size=\"large\">http://img.example/" + song + ".png</image></album></lfm>").getBytes("UTF-8"));
			} else if ("img.example".equals(host) && image.matches()
					&& Integer.parseInt(image.group(1)) < catalogue.size()) {
				send(exchange, 200, "image/png", png(Integer.parseInt(image.group(1))));
			} else if ("mp3.sogou.com".equals(host) && path.equals("/")) {
				// The home page sets the session cookies.
				exchange.getResponseHeaders().add("Set-Cookie", "SSUID=" + catalogue.size() + "; path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "SUV=" + System.nanoTime() + "; path=/");
				send(exchange, 200, "text/html; charset=gb2312", "<html></html>".getBytes("GBK"));
			} else if ("mp3.sogou.com".equals(host) && path.equals("/music.so")) {
				Map<String, String> gbk = query(uri.getRawQuery(), "GBK");
				send(exchange, 200, "text/html; charset=gb2312",
						search.sogou(gbk.get("query").replaceAll("#$", ""), page(gbk.get("page"))));
			} else if ("mp3.sogou.com".equals(host) && path.equals("/tag.so")) {
				send(exchange, 200, "text/html; charset=gb2312", search.sogouTag());
			} else if ("music.sogou.com".equals(host) && path.matches("/song/\\w+_1\\.html")) {
				send(exchange, 200, "text/html; charset=gb2312", search.sogouChart());
			} else if ("charts.example".equals(host) && path.matches("/(ringtone/hot|mp3)/\\w+/?")) {
				send(exchange, 200, "application/json", search.jsonChart());
			} else if ("mp3.sogou.com".equals(host) && path.equals("/down.so")) {
				send(exchange, 200, "text/html; charset=gb2312", search.sogouDownload(Integer.parseInt(query.get("n"))));
			} else if ("www.mp3poisk.net".equals(host) && path.length() > 1) {
				String[] parts = uri.getRawPath().substring(1).split("/");
				send(exchange, 200, "text/html; charset=UTF-8", search.mp3poisk(URLDecoder.decode(parts[0], "UTF-8"),
						parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
			} else if ("www.xiami.com".equals(host) && path.equals("/app/android/search-part")) {
				send(exchange, 200, "application/json", search.xiami(query.get("key"), page(query.get("page"))));
			} else if ("mp3bear.com".equals(host) && path.equals("/") && query.containsKey("q")) {
				send(exchange, 200, "text/html; charset=UTF-8", search.mp3bear(query.get("q"), page(query.get("p"))));
			} else if ("mp3bear.com".equals(host) && path.startsWith("/song/")) {
				send(exchange, 200, "text/html; charset=UTF-8", search.mp3bearSong(Integer.parseInt(path.substring(6))));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (InterruptedException e) {
			return;
		} finally {
			exchange.close();
		}
	}

	/** The catalogue index a media url names, or -1: the hosts' own shapes of one song's MP3. */
	private static int mediaIndex(String host, String path, Map<String, String> query) {
		Matcher media = MEDIA.matcher(path);
		if (("media.example".equals(host) || "dl.mp3poisk.net".equals(host)) && media.matches()) {
			return Integer.parseInt(media.group(1));
		}
		if ("mp3bear.com".equals(host) && path.equals("/inc/audio.php") && query.get("id") != null) {
			return Integer.parseInt(query.get("id").replace("_mp3", ""));
		}
		return -1;
	}

	private static int page(String page) {
		return page == null ? 1 : Integer.parseInt(page);
	}

	private int find(java.util.function.Predicate<Song> match) {
		for (int i = 0; i < catalogue.size(); i++) {
			if (match.test(catalogue.get(i))) {
				return i;
			}
		}
		return -1;
	}

	private static Map<String, String> query(String raw, String charset) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return params;
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** An 8 x 8 picture in one colour that the song's index picks. */
	static byte[] png(int index) throws IOException {
		int rgb = COLORS[index % COLORS.length];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] compressed = new byte[1024];
		int length = deflater.deflate(compressed);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0)
				.put((byte) 0).put((byte) 0).array());
		chunk(png, "IDAT", Arrays.copyOf(compressed, length));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] typed = type.getBytes("US-ASCII");
		out.write(typed);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typed);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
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
