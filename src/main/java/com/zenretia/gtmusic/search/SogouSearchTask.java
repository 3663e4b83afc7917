/*
 * Searches for songs by scraping result HTML with plain string searches instead of a parser, on an
 * AsyncTask background thread. runSearch fetches the page through NetUtils.fetchWithSession, cuts
 * out the song table and walks each row cell by cell with extractBetween. The parse helpers fill a
 * SongInfo, and a row is published only if every required cell parses. After the rows it publishes
 * one PageLinks built from the bottom navigation block. onProgressUpdate routes each object by
 * class, and onPostExecute maps the return code to the finished flag.
 */
package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.NetUtils;
import com.zenretia.gtmusic.util.SearchUrls;
import com.zenretia.gtmusic.util.text.TextEscaper;

public class SogouSearchTask extends AsyncTask<String, Object, Integer> {
	/**
	 * Cleared by onCancelled, so every callback checks it for null first.
	 */
	private SogouSearchListener listener = null;

	@Override
	protected Integer doInBackground(String... params) {
		return runSearch(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishSearch(result);
	}

	public SogouSearchTask(SogouSearchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// tell the delegate we're underway
		if (listener != null) {
			listener.onSogouStarted();
		}
	}

	/**
	 * params[0] selects the mode: "1" appends "#" to the keyword in params[1] and builds the
	 * search URL, "2" uses params[1] as the page URL, and anything else returns 0 at once. Returns
	 * 1 only after the table was found and walked, and 0 on every early exit.
	 */
	protected Integer runSearch(String... params) {
		// take the URL param passed in...
		String url = "";
		String type = params[0];
		if(type.equals("1")) {
			url = SearchUrls.sogouSearchUrl(params[1]+"#");
			Logger.logError("Music", "search...1 " + url);
		} else if(type.equals("2")) {
			url = params[1];
			Logger.logError("Music", "search...2 " + url);
		} else {
			return 0; //搜索类型错误
		}

		Logger.logError("Music", "search...3 ");
		String html = NetUtils.fetchWithSession(url);
		if (html == null) {
			return 0; // 网页没有获取到
		}
		Logger.logError("Music", "search...4 ");

		// table id="songlist"
		String mainTableHtml = extractBetween(html, "<table id=\"songlist\"",
				"</table>");
		// Without the song table, an empty SongInfo is published before returning 0, so the
		// listener gets one blank song and then finished set to true.
		if (mainTableHtml == null) { //没有抓去到文本？？所以错误了
			publishProgress(new SongInfo());
			return 0;
		}
		
		int curPos;

		String theadHtml = extractBetween(mainTableHtml, 0, "<th", "</tr>");
		if (theadHtml == null) {// 没有表头
			return 0;
		}

		// 从表头之后开始查找行
		int rowPos = theadHtml.length();

		// The row scan starts at an offset equal to the header text's length, counted from the
		// table's start. Each row is the text between a "<tr" and the next "</tr>".
		String trHtml = extractBetween(mainTableHtml, rowPos, "<tr", "</tr>");
		// 每个songinfo是一个tr标签
		while (trHtml != null) {
			SongInfo songInfo = new SongInfo();
			String tdHtml = null;

			// 任何一列解析失败时跳过这一行
			parseRow: {
				// td1
				tdHtml = extractBetween(trHtml, 0, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}

				// td2
				curPos = tdHtml.length() + "<td".length() + "</td>".length();
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				// Cell 2 must carry the title and player link, cell 3 the artist, and cell 4 the
				// album with its link. If any is missing, the row is dropped.
				if (!parseTitleAndUrl(tdHtml, songInfo)) {
					break parseRow;
				}

				// td3
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				if (!parseArtist(tdHtml, songInfo)) {
					break parseRow;
				}

				// td4
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				if (!parseAlbum(tdHtml, songInfo)) {
					break parseRow;
				}

				// td5
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				// td6
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				// td7
				tdHtml = extractBetween(trHtml, curPos, "<td", "</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				// The download link is searched for in the whole row rather than in cell 7, and it
				// overwrites the url set from cell 2.
				if (!parseDownloadUrl(trHtml, songInfo)) {
					break parseRow;
				}

				// td8
				tdHtml = extractBetween(trHtml, curPos, "<td",
						"</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				// The link column is optional. lyricUrl stays null when it has no anchor or href.
				parseLink(tdHtml, songInfo);

				// td9
				tdHtml = extractBetween(trHtml, curPos, "<td nowrap>", "<!--size");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td nowrap>".length()
						+ "<!--size".length();
				songInfo.size = tdHtml;

				// td10
				tdHtml = extractBetween(trHtml, curPos, "<td",
						"</td>");
				if (tdHtml == null) {
					break parseRow;
				}
				curPos += tdHtml.length() + "<td".length() + "</td>".length();

				publishProgress(songInfo);
			}

			// 下一首歌曲
			rowPos = mainTableHtml.indexOf(trHtml, rowPos) + trHtml.length();
			trHtml = extractBetween(mainTableHtml, rowPos, "<tr", "</tr>");
		}

		// 上一页和下一页的链接
		String bottomNavHtml = extractBetween(html, "<div class=\"p\"",
				"</div>");

		// Both links stay null when the navigation block is absent; the PageLinks is published
		// either way.
		PageLinks pageLinks = new PageLinks();
		if (bottomNavHtml != null) {
			pageLinks.nextUrl = findNextPageUrl(bottomNavHtml);
			pageLinks.prevUrl = findPrevPageUrl(bottomNavHtml);
		}

		publishProgress(pageLinks);
		return 1;
	}

	protected void finishSearch(Integer result) {
		// publish the outcome
		boolean finished = true;
		if (result == 1)
			finished = false;

		if (listener != null) {
			listener.onSogouFinished(finished);
		}
	}

	/**
	 * Only values[0] is examined, and objects of other classes are ignored.
	 */
	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			if (SongInfo.class.isInstance(values[0])) {
				listener.onSogouSongFound((SongInfo) values[0]);
				Logger.logError("Music", "search... update 1 ");
			} else if (PageLinks.class.isInstance(values[0])) {
				listener.onSogouPageLinks((PageLinks) values[0]);
				Logger.logError("Music", "search... update 2 ");
			}
		}
	}

	@Override
	protected void onCancelled() {
		// the download was cancelled, so kill the delegate
		// we are going
		this.listener = null;
	}

	public static String extractBetween(String source, String start,
			String end) {
		// 让程序从默认的位置0开始进行后面的操作
		return extractBetween(source, 0, start, end);
	}

	/**
	 * Returns the text strictly between the first start at or after from and the next end after
	 * it, or null if either is missing. Example: "x[ab]y" with start "[" and end "]" gives "ab",
	 * and "[]" gives an empty string.
	 */
	public static String extractBetween(String source, int from, String start,

			String end) {

		String result = null;
		int curPos = source.indexOf(start, from);// 查找start起始字符串在source字符串中的位置，指定从from开始
		if (curPos >= 0) {
			int posWantedStart = curPos + start.length(); // 准备开始截取跟的了
			int posWantedEnd = source.indexOf(end, posWantedStart);
			if (posWantedEnd >= 0) {
				result = source.substring(posWantedStart, posWantedEnd);
			}
		}

		return result;
	}

	/**
	 * The title comes from the cell's first title attribute, and the link from the o2 onClick
	 * argument prefixed with the listen page address. If either is missing, the method returns
	 * false. The title is then URL-decoded as GBK, stripped of tags and escaped. If GBK is
	 * unsupported, the raw title is kept and true is still returned.
	 */
	private static boolean parseTitleAndUrl(String tdHtml, SongInfo songInfo) {
		songInfo.title = extractBetween(tdHtml, "title=\"", "\"");
		if (songInfo.title == null) {
			return false;
		}
		songInfo.url = extractBetween(tdHtml, "onClick=\"o2('", "');");
		if (songInfo.url == null) {
			return false;
		}
		songInfo.url = "http://ting.mbox.sogou.com/listenV2.jsp?" + songInfo.url;

		try {
			songInfo.title = URLDecoder.decode(songInfo.title, "GBK");
			songInfo.title = songInfo.title.replaceAll("\\<.*?>", "");
			songInfo.title = TextEscaper.escape(songInfo.title);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Same steps as for the title, with trimming before the tags are removed.
	 */
	private static boolean parseArtist(String tdHtml, SongInfo songInfo) {
		songInfo.artist = extractBetween(tdHtml, "title=\"", "\"");
		if (songInfo.artist == null) {
			return false;
		}
		try {
			songInfo.artist = URLDecoder.decode(songInfo.artist, "GBK");
			songInfo.artist = songInfo.artist.trim();
			songInfo.artist = songInfo.artist.replaceAll("\\<.*?>", "");
			songInfo.artist = TextEscaper.escape(songInfo.artist);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Needs both the title and href attributes. The href is kept as found, without a host prefix.
	 */
	private static boolean parseAlbum(String tdHtml, SongInfo songInfo) {
		songInfo.album = extractBetween(tdHtml, "title=\"", "\"");
		if (songInfo.album == null) {
			return false;
		}
		songInfo.albumUrl = extractBetween(tdHtml, "href=\"", "\"");
		if (songInfo.albumUrl == null) {
			return false;
		}
		try {
			songInfo.album = URLDecoder.decode(songInfo.album, "GBK");
			songInfo.album = songInfo.album.trim();
			songInfo.album = songInfo.album.replaceAll("\\<.*?>", "");
			songInfo.album = TextEscaper.escape(songInfo.album);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Uses the first window.open(' argument in the row and prefixes the site's host.
	 */
	private static boolean parseDownloadUrl(String trHtml, SongInfo songInfo) {
		songInfo.url = extractBetween(trHtml, "window.open('", "','");
		if (songInfo.url == null) {
			return false;
		}
		songInfo.url = "http://mp3.sogou.com" + songInfo.url;
		return true;
	}

	/**
	 * Always returns true; a found href gets the site's host prefix.
	 */
	private static boolean parseLink(String tdHtml, SongInfo songInfo) {
		songInfo.lyricUrl = extractBetween(tdHtml, "<a", "</a>");
		if (songInfo.lyricUrl == null) {
			return true;
		}
		songInfo.lyricUrl = extractBetween(songInfo.lyricUrl, "href=\"", "\"");
		if (songInfo.lyricUrl == null) {
			return true;
		}
		songInfo.lyricUrl = "http://mp3.sogou.com" + songInfo.lyricUrl;

		return true;
	}

	// ///////////////////////////////////////////////////////////////////////////

	private static String findNextPageUrl(String bottomNavHtml) {
		// Finds the last "music_page_down" marker, then the last "href=" before it, and takes the
		// value up to the next space, so the href must be unquoted. For "href=?page=2
		// class=music_page_down" this gives "?page=2" appended to a fixed base. Returns null if
		// any step fails or the value is empty.
		String ret = null;

		// find next
		int pos = bottomNavHtml.lastIndexOf("music_page_down");
		if (pos != -1) {
			int posNext = bottomNavHtml.lastIndexOf("href=", pos);
			if (posNext != -1) {
				int posNextEnd = bottomNavHtml.indexOf(" ", posNext
						+ "href=".length());
				if (posNextEnd != -1) {
					String url = bottomNavHtml.substring(posNext
							+ "href=".length(), posNextEnd);
					if (url.length() > 0) {
						ret = "http://mp3.sogou.com/music.so" + url;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Same steps as findNextPageUrl, but anchored on the first previous-page label, so the href
	 * just before that label is used.
	 */
	private static String findPrevPageUrl(String bottomNavHtml) {
		String ret = null;

		// find prev
		int pos = bottomNavHtml.indexOf("上一页");
		if (pos != -1) {
			int posNext = bottomNavHtml.lastIndexOf("href=", pos);
			if (posNext != -1) {
				int posNextEnd = bottomNavHtml.indexOf(" ", posNext
						+ "href=".length());
				if (posNextEnd != -1) {
					String url = bottomNavHtml.substring(posNext
							+ "href=".length(), posNextEnd);
					if (url.length() > 0) {
						ret = "http://mp3.sogou.com/music.so" + url;
					}
				}
			}
		}
		return ret;
	}

}
