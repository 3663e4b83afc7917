/*
 * Builds search request URLs for four music sites by appending the URL-encoded query to a fixed
 * prefix. The first site gets GBK bytes and the others UTF-8, so one Chinese character becomes two
 * or three %XX groups, and a space becomes '+'. If the charset is unsupported, the raw query is
 * appended instead.
 */
package com.zenretia.gtmusic.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 搜索URL封装类 
 */
public class SearchUrls {

	public static final String sogouSearchUrl(String query) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://mp3.sogou.com/music.so?pf=mp3&ac=1&query=");
		try {
			sb.append(URLEncoder.encode(query, "GBK"));
		} catch (UnsupportedEncodingException e) {
			sb = new StringBuilder();
			sb.append("http://mp3.sogou.com/music.so?pf=mp3&ac=1&query=");
			sb.append(query);
		}

		return sb.toString();
	}
	
	public static final String xiamiSearchUrl(String query) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.xiami.com/app/android/search-part?type=songs&page=1&key=");
		try {
			sb.append(URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb = new StringBuilder();
			sb.append("http://www.xiami.com/app/android/search-part?type=songs&page=1&key=");
			sb.append(query);
		}
		String retval =  sb.toString();
		// The full URL is logged through Logger, which prints only when enabled.
		Logger.logInfo("retval---------->",retval);
		return retval;
	}
	
	public static String mp3PoiskSearchUrl(String query){
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.mp3poisk.net/");
		try {
			// The query is appended as a path segment rather than a parameter, and any exception,
			// not only an unsupported charset, triggers the raw fallback.
			sb.append(URLEncoder.encode(query, "UTF-8"));
		} catch (Exception e) {
			sb = new StringBuilder();
			sb.append("http://www.mp3poisk.net/");
			sb.append(query);
		}
		
		return sb.toString();
	}
	
	public static final String mp3BearSearchUrl(String query){
		StringBuilder sb = new StringBuilder();
		sb.append("http://mp3bear.com/?q=");
		try {
			sb.append(URLEncoder.encode(query, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb = new StringBuilder();
			sb.append("http://mp3bear.com/?q=");
			sb.append(query);
		}
		return sb.toString();
	}
}
