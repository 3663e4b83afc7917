/*
 * Runs a song search off the UI thread by scraping an HTML results page. doInBackground fetches
 * the page, either for a keyword or from a ready page URL, and slices the songlist table into rows
 * and cells with plain substring searches, filling one SongInfo per row. Each complete row goes
 * through publishProgress to onProgressUpdate on the UI thread, which hands it to the listener. A
 * PageLinks with previous and next page URLs is published last but only logged. The Integer status
 * 1 or 0 reaches showResult through onPostExecute, and every callback first checks the listener,
 * which onCancelled clears.
 */
package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.NetUtils;
import com.zenretia.gtmusic.util.SearchUrls;
import com.zenretia.gtmusic.util.text.TextEscaper;

/**
 * Params are (mode, value) strings, progress items are SongInfo or PageLinks, and the result is
 * always an Integer, so onPostExecute can cast it.
 */
public class ListSearchTask extends AsyncTask<String, Object, Object> {
	/**
	 * Set by the constructor and cleared by onCancelled; every UI-thread callback checks it for
	 * null first.
	 */
	private ListSearchListener listener = null;

	@Override
	protected Object doInBackground(String... args) {
		return searchSongs(args);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer) result);
	}

	public ListSearchTask(ListSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * keywords[0] picks the mode: "1" builds a search URL from keywords[1], "2" uses keywords[1]
	 * as a ready page URL, and any other value fails with 0. Modes 1 and 2 need at least two
	 * entries. The method returns 1 once the table and its header are found, even if no row yields
	 * a song.
	 */
	protected Integer searchSongs(String... keywords) {
		String urlString;
		if (keywords[0].equals("1")) {
			String key = keywords[1];
			urlString = SearchUrls.sogouSearchUrl(key);

			Logger.logError("Music", "search...1 "+urlString);

		} else if (keywords[0].equals("2")) {
			urlString = keywords[1];

			Logger.logError("Music", "search...2 "+urlString);

		} else {
			return Integer.valueOf(0);
		}
		Logger.logError("Music", "search...3 ");

		// Try to fetch html
		String html = NetUtils.fetchWithSession(urlString);
		// Return error if fetch failed
		if (html == null) {
			return Integer.valueOf(0);
		}

		Logger.logError("Music", "search...4 ");

		String resultTableDiv,row,column,oSongname,oArtistName,oAlbumName,extralURL,songnameURL,oLyricURL,nextPageDiv;
		// Takes everything between the songlist table's opening tag and its first "</table>". A
		// page without this table counts as a failed search.
		resultTableDiv = extractBetween(html,"<table id=\"songlist\"","</table>");

		if (resultTableDiv == null)
			return Integer.valueOf(0);

		// Takes the header content from the first "<th" to "</tr>". Row searches start at its
		// length. A table with no header also fails the search.
		extralURL = extractBetween(resultTableDiv, 0, "<th", "</tr>");
		if(extralURL == null) return Integer.valueOf(0);
		int rowOffset = extralURL.length();

		// Each pass takes the content of the next "<tr" … "</tr>" pair at or after rowOffset. The
		// loop ends when no such pair is left.
		for (row = extractBetween(resultTableDiv, rowOffset, "<tr", "</tr>"); row != null;
				row = extractBetween(resultTableDiv, rowOffset, "<tr", "</tr>")) {
			SongInfo songInfo = new SongInfo();

			// 下一行从这一行之后开始找
			rowOffset += row.length();

			Logger.logError("Music", "row : "+ row);

			// Cell 0 is read only so that columnOffset can be moved past it; its content is not
			// used.
			column = extractBetween(row, 0, "<td", "</td>");		//取行信息

			if(column == null) {
				continue;
			}

			//第一列，跳过
			int columnOffset = 0;
			// +8 is the length of "<td" (3) plus "</td>" (5), which extractBetween strips from
			// what it returns. For example, a 20-character cell moves the offset by 28. The same
			// step follows every cell below.
			columnOffset += column.length() + 8;

			// Cell 1 is the name cell. parseName needs both a title attribute and an o2('...')
			// onClick argument, and a row that fails either is skipped without publishing.
			oSongname = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("Music", "songname : "+ oSongname);
			if(oSongname == null) continue;
			columnOffset += oSongname.length() + 8;

			if(!parseName(oSongname, songInfo)) continue;

			// Cell 2 must have a title attribute, which becomes the artist.
			oArtistName = extractBetween(row, columnOffset, "<td", "</td>");
			if(oArtistName == null) continue;
			columnOffset += oArtistName.length() + 8;

			if(!parseArtist(oArtistName,songInfo)) continue;

			// Cell 3 must have both a title and an href, giving the album and albumUrl.
			oAlbumName = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("Music", "album : "+ oAlbumName);
			if(oAlbumName == null) continue;
			columnOffset += oAlbumName.length() + 8;

			if(!parseAlbum(oAlbumName, songInfo)) continue;

			// Cells 4, 5 and 6 only have to exist; their content is logged, not stored.
			// oArtistName is reused below for cell 6.
			songnameURL = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("Music", "pre : "+ songnameURL);
			if(songnameURL == null) continue;
			columnOffset += songnameURL.length() + 8;

			oLyricURL = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("MusicZilla", "fav : "+ oLyricURL);
			if(oLyricURL == null) continue;
			columnOffset += oLyricURL.length() + 8;

			oArtistName = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("Music", "conn : "+ oArtistName);
			if(oArtistName == null) continue;
			columnOffset += oArtistName.length() + 8;

			// 播放地址在整行里找
			if(!parseSongUrl(row,songInfo)) continue;

			// The lyric cell must exist or the row is skipped, but parseLyricUrl never rejects its
			// content.
			oAlbumName = extractBetween(row, columnOffset ,"<td", "</td>");
			Logger.logError("Music", "lyric : "+ oAlbumName);
			if(oAlbumName == null) continue;
			columnOffset += oAlbumName.length() + 8;

			parseLyricUrl(oAlbumName,songInfo);

			// Only rows that passed every check above reach here. Each published SongInfo
			// therefore has non-null title, artist, album, albumUrl and a url taken from the row's
			// window.open call.
			publishProgress(songInfo);
		}

		// The pager block. PageLinks is published even when this block is missing, in which case
		// no URL is assigned to it.
		nextPageDiv = extractBetween(html, "<div class=\"p\"", "</div>");
		PageLinks pageLinks = new PageLinks();
		if (nextPageDiv != null) {
			pageLinks.nextUrl = findNextPageUrl(nextPageDiv);
			pageLinks.prevUrl = findPrevPageUrl(nextPageDiv);
		}
		publishProgress(pageLinks);

		// A return of 1 means the table was parsed, regardless of how many songs were published.
		return Integer.valueOf(1);
	}

	@Override
	protected void onPreExecute() {
		// Signal the listener that we started the search
		if(listener != null) listener.onSearchStarted();
	}

	@Override
	protected void onProgressUpdate(Object... songInfo) {
		// Pass a new song back to the listener
		if(listener != null){
			// Only songs reach the listener. Page links are just logged, because
			// ListSearchListener has no callback for them.
			if(SongInfo.class.isInstance(songInfo[0])) {
				listener.onSongFound((SongInfo)songInfo[0]);
				Logger.logError("Music", "search... update 1 ");

			}else if(PageLinks.class.isInstance(songInfo[0])){
				Logger.logError("Music", "search... update 2 ");
			}
		}

	}

	/**
	 * searchSongs returns only 0 or 1, and anything other than 1 is reported as failed.
	 */
	protected void showResult(Integer errors) {
		// Signal the listener that we are done
		if(listener != null)
			listener.onSearchFinished(errors.intValue() != 1);
	}

	@Override
	protected void onCancelled() {
		// After this, every guarded callback sees null and does nothing.
		listener = null;
	}

	// Extracts a substring from a string, this in matching a certain pattern
	public static String extractBetween(String source, String start, String end) {
		return extractBetween(source, 0, start, end);
	}

	/**
	 * Returns the text strictly between the first start at or after offset and the next end after
	 * it, or null if either is absent. For example, for source "a<td x>b</td>" with start "<td"
	 * and end "</td>", the result is " x>b".
	 */
	public static String extractBetween(String source, int offset, String start, String end) {
		String found = null;
		int from = source.indexOf(start, offset);
		if (from >= 0) {
			from += start.length();
			int to = source.indexOf(end, from);
			if (to >= 0)
				found = source.substring(from, to);
		}
		return found;
	}

	/**
	 * Parses a site's html for a song's title and listen url
	 *
	 * @param match  the html fragment
	 * @param result destination SongInfo object
	 * @return true if successful
	 */
	private static boolean parseName(String match, SongInfo result) {
		// Takes the title attribute's value. Tags are stripped and the text escaped further down.
		result.title = extractBetween(match, "title=\"", "\"");
		if (result.title == null)
			return false;

		// The quoted argument of o2(...) is a query string that is GBK URL-decoded and then
		// appended to the fixed listen URL. For rows that reach it, parseSongUrl later overwrites
		// this url.
		result.url = extractBetween(match, "onClick=\"o2('", "');");
		if (result.url == null)
			return false;

		try{
			result.url = URLDecoder.decode(result.url,"GBK");

		}catch(UnsupportedEncodingException e) {
			return false;
		}

		result.url = "http://ting.mbox.sogou.com/listenV2.jsp?"+result.url;

		// If decoding throws, for example on a malformed % escape, the catch still strips tags
		// from and escapes the undecoded title.
		try {
			result.title = URLDecoder.decode(result.title,"GBK");
			result.title = result.title.replaceAll("\\<.*?>", "");
			result.title= TextEscaper.escape(result.title);

		}catch (Exception s) {
			result.title = result.title;
			result.title = result.title.replaceAll("\\<.*?>", "");
			result.title = TextEscaper.escape(result.title);
			s.printStackTrace();
		}
		return true;

	}

	/**
	 * Parses a site's html for a song's artist
	 * @param match the html fragment
	 * @param songInfo destination SongInfo object
	 * @return true if successful
	 */
	private static boolean parseArtist(String match, SongInfo songInfo) {
		// Parse title and remove html tags
		songInfo.artist = extractBetween(match, "title=\"", "\"");
		if (songInfo.artist == null)
			return false;

		// An UnsupportedEncodingException leaves artist at whatever step it had reached, and the
		// method still returns true.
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

	private static boolean parseAlbum(String match, SongInfo songInfo) {
		songInfo.album = extractBetween(match, "title=\"", "\"");
		if (songInfo.album == null)
			return false;

		// albumUrl keeps the raw href value; unlike the song and lyric URLs, it gets no host
		// prefix.
		songInfo.albumUrl = extractBetween(match, "href=\"", "\"");
		if(songInfo.albumUrl == null)
			return false;

		try {
			songInfo.album = URLDecoder.decode(songInfo.album, "GBK");
			songInfo.album = songInfo.album.trim();
			songInfo.album = songInfo.album.replaceAll("\\<.*?>", "");
			songInfo.album= TextEscaper.escape(songInfo.album);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return true;
	}

	private static boolean parseSongUrl(String match, SongInfo songInfo) {
		// Searches the whole row, not one cell. The text between "window.open('" and the following
		// "','" is decoded and then prefixed with the fixed host.
		songInfo.url = extractBetween(match, "window.open('", "','");

		if (songInfo.url == null)
			return false;

		try {
			songInfo.url = URLDecoder.decode(songInfo.url,"GBK");

		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		songInfo.url = "http://mp3.sogou.com"+songInfo.url;

		return true;
	}

	/**
	 * Always returns true. A missing link or href leaves lyricUrl null.
	 */
	private static boolean parseLyricUrl(String match, SongInfo songInfo) {

		// Takes the first anchor's inner markup and then its href. The href is prefixed with the
		// fixed host.
		songInfo.lyricUrl = extractBetween(match, "<a", "</a>");
		if (songInfo.lyricUrl == null)
			return true;

		songInfo.lyricUrl = extractBetween(songInfo.lyricUrl, "href=\"", "\"");
		if(songInfo.lyricUrl == null)
			return true;

		songInfo.lyricUrl = "http://mp3.sogou.com"+songInfo.lyricUrl;

		return true;
	}

	/**
	 * Uses the last "music_page_down" marker and the last "href=" before it. The value runs up to
	 * the next space and is kept verbatim; for example, "href=?p=2 class=music_page_down" yields
	 * "?p=2" after the fixed path. An empty value gives null.
	 */
	private static String findNextPageUrl(String html){
		int pageButtonStart, hrefStart, hrefEnd;
		pageButtonStart = html.lastIndexOf("music_page_down");
		if (pageButtonStart == -1) return null;

		hrefStart = html.lastIndexOf("href=", pageButtonStart);
		if (hrefStart == -1) return null;

		hrefEnd = html.indexOf(" ", hrefStart + "href=".length());
		if (hrefEnd == -1) return null;

		String url = html.substring(hrefStart + "href=".length(), hrefEnd);
		if (url.length() > 0) {
			return "http://mp3.sogou.com/music.so"+ url;
		}
		return null;
	}
	/**
	 * Unlike findNextPageUrl, this uses the first occurrence of its marker text and ends the href
	 * value at ">" rather than at a space.
	 */
	private static String findPrevPageUrl(String html){
		int pageButtonStart, hrefStart, hrefEnd;
		pageButtonStart = html.indexOf("上一页");
		if (pageButtonStart == -1) return null;

		hrefStart = html.lastIndexOf("href=", pageButtonStart);
		if (hrefStart == -1) return null;

		hrefEnd = html.indexOf(">", hrefStart + "href=".length());
		if (hrefEnd == -1) return null;

		String url = html.substring(hrefStart + "href=".length(), hrefEnd);
		if (url.length() > 0) {
			return "http://mp3.sogou.com/music.so" + url;
		}
		return null;
	}

}
