/*
 * Runs a song search off the UI thread against a JSON API. searchSongs downloads a result page,
 * turns each entry of its data array into a SongInfo and publishes it. It then derives previous
 * and next page URLs from the page= number in the request URL and publishes them as a PageLinks.
 * On the UI thread, onProgressUpdate sends songs to onSongFound and page links to onPageLoaded,
 * and drops String messages. The Integer status reaches showResult via onPostExecute, and all
 * callbacks need the listener, which onCancelled clears.
 */
package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.SearchUrls;

public class SongSearchTask extends AsyncTask<String, Object, Object> {
	/**
	 * Set by the constructor and cleared by onCancelled; each UI-thread callback checks it for
	 * null first.
	 */
	private SongSearchListener listener = null;

	@Override
	protected Object doInBackground(String... args) {
		return searchSongs(args);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer) result);
	}

	public SongSearchTask(SongSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * If keywords[0] is "1", keywords[1] is a keyword turned into a search URL. If it is "2",
	 * keywords[1] is a full page URL. Any other value returns 0. Any exception in either branch
	 * returns 0, whether from the network, the JSON, or a URL without "page=" before "&key". Songs
	 * already published by then stay published.
	 */
	protected Integer searchSongs(String... keywords) {
		Logger.logInfo("CCC", "SearchSongTask.doInBackground");
		if (keywords[0].equals("1")) {
			String key = keywords[1];
			String urlString = SearchUrls.xiamiSearchUrl(key);
			Logger.logInfo("CCC", "keywords[0]:" + keywords[0]);
			Logger.logInfo("CCC", "keywords[1]:" + keywords[1]);
			try {
				URL url = new URL(urlString);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// 设置请求头
				con.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
				// 允许读入
				con.setDoInput(true);
				// The whole body is read into memory in 4096-byte chunks. new String(byte[]) names
				// no charset, so the bytes are decoded with the platform default.
				BufferedInputStream bis = new BufferedInputStream(con
						.getInputStream());
				String match;
				if (bis != null) {
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					while (true) {
						int nread = bis.read(buffer);
						if (nread == -1)
							break;
						os.write(buffer, 0, nread);
					}
					match = new String(os.toByteArray());
				} else {
					match = "";
				}
				// An empty body publishes a String message instead of songs. onProgressUpdate
				// ignores Strings, so the listener only sees the later PageLinks.
				if(!"".equals(match) && match != null){								
					// 获取返回结果
					JSONObject jsonobject = new JSONObject(match);
					// Each entry must have id, name, artist_name, location and album_name; a
					// missing key throws JSONException and the search returns 0. Fields that the
					// JSON lacks, such as albumUrl, lyricUrl and size, are set to empty strings.
					JSONArray data = jsonobject.getJSONArray("data");

					for (int i = 0; i < data.length(); i++) {
						SongInfo song = new SongInfo();
						JSONObject obj = (JSONObject) data.opt(i);
						Logger.logInfo("CCC", "id:" + obj.getString("id"));
						String name = obj.getString("name");
						String artist = obj.getString("artist_name");
						String location = obj.getString("location");
						String album = obj.getString("album_name");
						
						song.album = album;
						song.albumUrl = "";
						song.artist = artist;
						song.lyricUrl = "";
						song.size = "";
						song.title = name;
						song.url = location;
						Logger.logInfo(
								"BBB",
								"mAlbum:" + song.album + ",mAlbumURL:"
										+ song.albumUrl + ",mArtist:" + song.artist
										+ ",mLyricURL:" + song.lyricUrl + ",mSize:"
										+ song.size + ",mSong:" + song.title
										+ ",mSongURL:" + song.url);
						publishProgress(song);
					}
				} else {
					publishProgress("网络出现错误，请重试！");
				}
				// 分页
				String page = urlString.substring(urlString.lastIndexOf("page="),
						urlString.lastIndexOf("&key")).replace(
						"page=", "");
				// The page number is the text between the last "page=" and the last "&key" in the
				// URL. For example, "...page=3&key=abc" gives 3.
				int iPage = Integer.parseInt(page);
				PageLinks pageLinks = new PageLinks();
				// Past page 1, prevUrl is set to page-1, and page+1 is fetched so that nextUrl is
				// set only if its data array is non-empty. For page 3, prevUrl points to page=2
				// and page=4 is probed. On page 1, nextUrl is set to page 2 without a check and
				// prevUrl is left unset.
				if (iPage > 1) {
					pageLinks.prevUrl = urlString.replace("page=" + page,
							"page=" + (iPage - 1));
					int nextPage = (iPage + 1);
					// 查询下一页是否有数据，有，就加nextUrl
					URL nextPageUrl = new URL(urlString.replace("page=" + page,
							"page=" + nextPage));
					HttpURLConnection nextCon = (HttpURLConnection) nextPageUrl.openConnection();
					// 设置请求头
					nextCon.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
					// 允许读入
					nextCon.setDoInput(true);
					BufferedInputStream nextBis = new BufferedInputStream(
							nextCon.getInputStream());
					String nextMatch = "";
					if (nextBis != null) {
						byte[] buffer = new byte[4096];
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						while (true) {
							int nread = nextBis.read(buffer);
							if (nread == -1)
								break;
							os.write(buffer, 0, nread);
						}
						// If this probe request fails, the exception reaches the catch, and the
						// whole search returns 0 even though its songs were already published.
						nextMatch = new String(os.toByteArray());
					}
					// 获取返回结果
					JSONObject nextJson = new JSONObject(nextMatch);
					JSONArray data = nextJson.getJSONArray("data");
					if (data.length() != 0) {
						pageLinks.nextUrl = urlString.replace("page=" + page,
								"page=" + nextPage);
					}
				} else if (iPage <= 1) {
					pageLinks.nextUrl = urlString.replace("page=" + page,
							"page=" + (iPage + 1));
				}
				// Published after every song, so the listener always gets the page links last.
				publishProgress(pageLinks);					
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else if (keywords[0].equals("2")) {
			// Runs the same fetch, parse and paging steps on a URL taken as given. It must itself
			// contain "page=N" before "&key", or the paging step throws and the search returns 0.
			String urlString = keywords[1];
			Logger.logInfo("CCC", "keywords[1]2:" + keywords[1]);
			try {
				URL url = new URL(urlString);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				// 设置请求头
				con.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");							
				// 允许读入
				con.setDoInput(true);
				BufferedInputStream bis = new BufferedInputStream(con
						.getInputStream());
				String match;
				if (bis != null) {
					byte[] buffer = new byte[4096];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					while (true) {
						int nread = bis.read(buffer);
						if (nread == -1)
							break;
						os.write(buffer, 0, nread);
					}
					match = new String(os.toByteArray());
				} else {
					match = "";
				}
				if(!"".equals(match) && match != null){
					// 获取返回结果
					JSONObject jsonobject = new JSONObject(match);
					JSONArray data = jsonobject.getJSONArray("data");

					for (int i = 0; i < data.length(); i++) {
						SongInfo song = new SongInfo();
						JSONObject obj = (JSONObject) data.opt(i);
						Logger.logInfo("CCC", "id:" + obj.getString("id"));
						String name = obj.getString("name");
						String artist = obj.getString("artist_name");
						String location = obj.getString("location");
						String album = obj.getString("album_name");
						song.album = album;
						song.albumUrl = "";
						song.artist = artist;
						song.lyricUrl = "";
						song.size = "";
						song.title = name;
						song.url = location;
						Logger.logInfo("BBB","mAlbum:" + song.album + ",mAlbumURL:"
								+ song.albumUrl + ",mArtist:" + song.artist
								+ ",mLyricURL:" + song.lyricUrl + ",mSize:"
								+ song.size + ",mSong:" + song.title
								+ ",mSongURL:" + song.url);
						publishProgress(song);
					}
				} else {
					publishProgress("网络出现错误，请重试！");
				}
				// 分页
				String page = urlString.substring(
						urlString.lastIndexOf("page="), urlString
								.lastIndexOf("&key")).replace(
						"page=", "");
				// Same derivation as in mode 1. For example, a URL ending "page=1&key=x" only gets
				// nextUrl pointing to page=2.
				int iPage = Integer.parseInt(page);
				PageLinks pageLinks = new PageLinks();
				if (iPage > 1) {
					pageLinks.prevUrl = urlString.replace("page=" + page,
							"page=" + (iPage - 1));
					int nextPage = (iPage + 1);
					// 查询下一页是否有数据，有，就加nextUrl
					URL nextPageUrl = new URL(urlString.replace("page=" + page,
							"page=" + nextPage));
					HttpURLConnection nextCon = (HttpURLConnection) nextPageUrl
							.openConnection();
					// 设置请求头
					nextCon.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");												
					// 允许读入
					nextCon.setDoInput(true);
					BufferedInputStream nextBis = new BufferedInputStream(nextCon
							.getInputStream());
					String nextMatch = "";
					if (nextBis != null) {
						byte[] buffer = new byte[4096];
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						while (true) {
							int nread = nextBis.read(buffer);
							if (nread == -1)
								break;
							os.write(buffer, 0, nread);
						}
						nextMatch = new String(os.toByteArray());
					}
					// 获取返回结果
					JSONObject nextJson = new JSONObject(nextMatch);
					JSONArray data = nextJson.getJSONArray("data");
					if (data.length() != 0) {
						pageLinks.nextUrl = urlString.replace("page=" + page,
								"page=" + nextPage);
					}
				} else if (iPage <= 1) {
					pageLinks.nextUrl = urlString.replace("page=" + page,
							"page=" + (iPage + 1));
				}
				publishProgress(pageLinks);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			return 0;
		}
		// Reached only when the chosen branch ran without an exception.
		return 1;
	}

	@Override
	protected void onPreExecute() {
		// Signal the listener that we started the search
		if (listener != null) {
			listener.onSearchStarted();
		}
	}

	@Override
	protected void onProgressUpdate(Object... songInfo) {
		// Pass a new song or the page links back to the listener
		if (listener != null) {
			// The type of the single progress item decides the callback.
			if (SongInfo.class.isInstance(songInfo[0])) {
				listener.onSongFound((SongInfo) songInfo[0]);
			} else if (PageLinks.class.isInstance(songInfo[0])) {
				listener.onPageLoaded((PageLinks) songInfo[0]);
			} else if (String.class.isInstance(songInfo[0])) {
			}
		}
	}

	/**
	 * A status of 1 becomes failed=false, and 0 becomes failed=true.
	 */
	protected void showResult(Integer errors) {
		// Signal the listener that we are done
		if (listener != null) {
			listener.onSearchFinished(errors.intValue() != 1);
		}
	}

	@Override
	protected void onCancelled() {
		// Afterwards, every guarded callback sees null and does nothing.
		listener = null;
	}

	
}
