/*
 * Blocking HTTP helpers that read a whole response into memory and turn it into a bitmap or a
 * string, so they must not run on the main thread. downloadBitmap and downloadText open the URL
 * directly, and fetchString adds a desktop User-Agent. fetchWithSession makes two requests, passes
 * cookies from the first into the second and decodes both as GB2312. Failures are swallowed:
 * callers get null, an empty string or earlier content instead of an exception. The byte-based
 * methods share copyStream, and every method closes its streams through closeQuietly.
 */
package com.zenretia.gtmusic.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具类
 */
public class NetUtils {
	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new URL(url)
					.openStream(), 4 * 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			bufferedOutputStream = new BufferedOutputStream(dataStream,
					4 * 1024);
			copyStream(bufferedInputStream, bufferedOutputStream);
			// The buffered stream may still hold up to 4 KiB; without this flush the tail of the
			// data would be missing from toByteArray.
			bufferedOutputStream.flush();
			final byte[] imageData = dataStream.toByteArray();
			// decodeByteArray returns null for data it cannot decode, so a non-image response also
			// yields null.
			bitmap = BitmapFactory
					.decodeByteArray(imageData, 0, imageData.length);

		} catch (IOException ioException) {
			// ignore, a null bitmap is returned
		} finally {
			closeQuietly(bufferedInputStream);
			closeQuietly(bufferedOutputStream);
		}

		return bitmap;
	}

	public static String downloadText(String url) {
		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new URL(url)
					.openStream(), 4 * 1024);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			bufferedOutputStream = new BufferedOutputStream(dataStream,
					4 * 1024);
			copyStream(bufferedInputStream, bufferedOutputStream);
			bufferedOutputStream.flush();
			final byte[] data = dataStream.toByteArray();
			// Bytes are decoded with the platform default charset; an IOException anywhere skips
			// this and returns the empty string below.
			return new String(data);
		} catch (IOException ioException) {
			// ignore, an empty string is returned
		} finally {
			closeQuietly(bufferedInputStream);
			closeQuietly(bufferedOutputStream);
		}
		return "";
	}

	public static String fetchString(String sUrl) {
		BufferedOutputStream dataStream = null;
		BufferedInputStream buff = null;
		InputStream ips = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(sUrl)
					.openConnection();
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			conn.setDoInput(true);
			// getInputStream connects; an HTTP error status makes it throw, and the catch turns
			// that into an empty string.
			ips = conn.getInputStream();
			buff = new BufferedInputStream(ips, 4 * 1024);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dataStream = new BufferedOutputStream(baos, 4 * 1024);
			copyStream(buff, dataStream);
			dataStream.flush();
			byte[] resp = baos.toByteArray();
			return new String(resp);
		} catch (Exception e) {
			// Any exception, not only IOException, is logged, silently unless logging is on, and
			// ends with the empty string.
			Logger.logErrorException("NetUtils", "loadStringAsPC", e);
		} finally {
			closeQuietly(buff);
			closeQuietly(dataStream);
		}

		return "";
	}

	/**
	 * Loads the sogou home page to obtain the SSUID and SUV cookies, then
	 * fetches the given url with them. If the second request fails, the home
	 * page content (or an empty string) is returned.
	 */
	public static String fetchWithSession(String url) {
		InputStreamReader inReader = null;
		String ssuid = "";
		String suv = "";
		String html;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"http://mp3.sogou.com/").openConnection();
			
			connection.setRequestProperty("Accept", "text/html, application/xhtml+xml, */*");
			connection.setRequestProperty("Accept-Language", "zh-CN");
			connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
			connection.setDoInput(true);
			// Only header positions 0 to 9 are checked, up to the last header. A cookie is kept
			// only when a ';' follows it, e.g. "SSUID=abc; path=/" gives "abc".
			for (int i = 0; i < 10; i++) {
				// getHeaderField(i) returns the value at position i and connects on first use; for
				// a cookie header that value begins with the cookie name.
				String tmpStr = connection.getHeaderField(i);
				if (tmpStr == null) {
					break;
				}
				if (tmpStr.startsWith("SSUID=")) {
					int index = tmpStr.indexOf(";");
					if (index > 0) {
						ssuid = tmpStr.substring("SSUID=".length(), index);
					}
				}else if(tmpStr.startsWith("SUV=")){
					int index = tmpStr.indexOf(";");
					if (index > 0) {
						suv = tmpStr.substring("SUV=".length(), index);
					}
				}

			}

			// The first page's body is read although only its cookies feed the second request; it
			// becomes the fallback result.
			inReader = new InputStreamReader(connection.getInputStream(),
					"GB2312");
			// 定义缓冲字符数组
			char[] cBuff = new char[4096];
			StringBuilder strBld = new StringBuilder(4096);
			int len = -1;
			while(true){
				len = inReader.read(cBuff, 0, 4096);
	            // read returns -1 at the end of the stream; stopping on 0 as well also ends the
	            // loop.
	            if (len <= 0) {
	                break;
	            }
	            strBld.append(cBuff, 0, len);
			}
			html = strBld.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The cookies keep whatever was found before the failure, empty by default, and the
			// second request still runs.
			html = "";
		} finally {
			closeQuietly(inReader);
			closeQuietly(null);
		}

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			connection.setRequestProperty(
					"Cookie", "SSUID=" + ssuid + "; SUV="+ suv);
			connection.setDoInput(true);
			inReader = new InputStreamReader(connection.getInputStream(),
					"GB2312");
			char[] cBuff = new char[4096];
			StringBuilder strBld = new StringBuilder(4096);
			int len = -1;
			while(true){
				len = inReader.read(cBuff, 0, 4096);
	            if (len <= 0) {
	                break;
	            }
	            strBld.append(cBuff, 0, len);
			}
			// The first page's text is replaced only when the whole second body was read.
			html = strBld.toString();
		} catch (Exception e) {
			Logger.logErrorException("NetUtils", "", e);
		} finally {
			closeQuietly(inReader);
			closeQuietly(null);
		}

		return html;
	}

	private static void copyStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		// Copies in 4 KiB chunks until read returns -1; it neither flushes nor closes, so callers
		// do both.
		final byte data[] = new byte[4 * 1024];
		int current = 0;

		while ((current = inputStream.read(data)) != -1) {
			outputStream.write(data, 0, current);
		}
	}

	/**
	 * Accepts null and swallows IOException, so one failed close cannot mask the method's result
	 * or stop the next close.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioException) {
			// ignore
		}
	}
}
