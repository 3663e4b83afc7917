/*
 * Runs a song search off the UI thread by scraping an HTML results page that may use one of two
 * layouts. searchSongs first tries a table whose rows hold two songs side by side, walking the
 * cells by offset and publishing a left and a right SongInfo. Any exception there, including a
 * missing table marker, falls back to a second layout with one song per row. Each SongInfo reaches
 * onSongFound through publishProgress and onProgressUpdate on the UI thread, and the Integer
 * status reaches onSearchFinished through onPostExecute. Callbacks need the listener, which
 * onCancelled clears.
 */
package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import java.net.URLDecoder;

import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.NetUtils;
import com.zenretia.gtmusic.util.SearchUrls;
import com.zenretia.gtmusic.util.text.TextEscaper;

public class TableSearchTask extends AsyncTask<String, Object, Object> {
	/**
	 * Set by the constructor and cleared by onCancelled; each callback checks it for null first.
	 */
	private TableSearchListener listener = null;

	@Override
	protected Object doInBackground(String... args) {
		return searchSongs(args);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer) result);
	}

	public TableSearchTask(TableSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * keywords[0] "1" builds a search URL from keywords[1], "2" fetches keywords[1] as given, and
	 * any other value returns 0. A fetch that yields null also returns 0.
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

		try {
			String resultTableDiv; 			//整个table标签
			
			String displayWrapper; 			//<table style和<tbody>之间的内容，用来定位第一行
			
			String row;						//<tr>标签和</tr>之间的内容，里面有歌曲信息
			
			String column;					//跳过的列
			
			String oSongname;				//歌曲名
			
			String singerName;				//歌手名
			
			String oAlbumName;
			
			String songTime;

			String searchCount;
			
			String score;
			
			resultTableDiv = "<table style=\"border-bottom: medium none;\"";
			// Keeps the rest of the page from the marker on. If the marker is absent, indexOf
			// gives -1 and substring throws StringIndexOutOfBoundsException, which sends control
			// to the second layout in the catch block.
			resultTableDiv = html.substring(html
					.indexOf(resultTableDiv));

			if (resultTableDiv == null)
				return Integer.valueOf(0);
			
			// Takes the text from "<table style" to "<tbody>". Row searches begin at its length.
			displayWrapper = extractBetween(resultTableDiv, 0, "<table style", "<tbody>");

			if (displayWrapper == null)
				return Integer.valueOf(0);

			int rowOffset = displayWrapper.length();
			// The first row must open with "<tr >", while later rows only need "<tr ". The loop
			// ends when no further row closed by "</tr>" is found.
			for (row = extractBetween(resultTableDiv, rowOffset, "<tr >", "</tr>"); row != null;
					row = extractBetween(resultTableDiv, rowOffset, "<tr ", "</tr>")) {
				SongInfo leftSong = new SongInfo();
				SongInfo rightSong = new SongInfo();
				int columnOffset = 0;

				// 下一行从这一行之后开始找
				rowOffset = resultTableDiv.indexOf(row, rowOffset) + row.length();

				// Cell offsets are relative to row. Each step adds the content length plus the
				// delimiter characters that the content excludes, for example 8 for "<td" and
				// "</td>".
				column = extractBetween(row, columnOffset, "<td", "</td>");			//第一列，跳过
				if(column == null) continue;
				columnOffset += column.length() + 8;

				oSongname  = extractBetween(row, columnOffset, "<td class=\"songname\" width=\"45%\" height=\"30\">", "</td>");
				if(oSongname == null) continue;
				// +50 is the 45-character opening marker above plus 5 for "</td>".
				columnOffset += oSongname.length() + 50;

				// parseName's result is not checked. Whether leftSong is published depends only on
				// the remaining left-hand cells being found.
				parseName(oSongname,leftSong);

				singerName = extractBetween(row, columnOffset, "<td class=\"singger\"", "</td>");
				if(singerName == null) continue;
				// +24 is the 19 characters of the singger opening marker plus 5 for "</td>".
				columnOffset += singerName.length() + 24;

				parseArtist(singerName,leftSong);

				oAlbumName = extractBetween(row, columnOffset ,"<td", "</td>");
				if(oAlbumName == null) continue;
				columnOffset += oAlbumName.length() + 8;

				// The duration, count and score cells are parsed only to move the offset; their
				// content is unused.
				songTime = extractBetween(row, columnOffset ,"<td", "</td>");
				if(songTime == null) continue;
				columnOffset += songTime.length() + 8;

				searchCount = extractBetween(row, columnOffset ,"<td", "</td>");
				if(searchCount == null) continue;
				columnOffset += searchCount.length() + 8;

				score = extractBetween(row, columnOffset ,"<td", "</td>");
				if(score == null) continue;
				columnOffset += score.length() + 8;

				// A row that ends before its right half is complete still has its left song
				// published.
				publishProgress(leftSong);	


				column = extractBetween(row, columnOffset, "<td", "</td>");			//跳过
				if(column == null) continue;
				columnOffset += column.length() + 8;

				// This title marker has no height attribute. The +33 used next is the length of
				// this opening marker alone.
				oSongname  = extractBetween(row, columnOffset, "<td class=\"songname\" width=\"45%\">", "</td>");
				if(oSongname == null) continue;
				columnOffset += oSongname.length() + 33;

				parseName(oSongname,rightSong);

				singerName = extractBetween(row, columnOffset, "<td class=\"singger\"", "</td>");
				if(singerName == null) continue;
				columnOffset += singerName.length() + 24;

				parseArtist(singerName,rightSong);

				oAlbumName = extractBetween(row, columnOffset ,"<td", "</td>");
				if(oAlbumName == null) continue;
				columnOffset += oAlbumName.length() + 8;

				songTime = extractBetween(row, columnOffset ,"<td", "</td>");
				if(songTime == null) continue;
				columnOffset += songTime.length() + 8;

				searchCount = extractBetween(row, columnOffset ,"<td", "</td>");
				if(searchCount == null) continue;
				columnOffset += searchCount.length() + 8;

				score = extractBetween(row, columnOffset ,"<td", "</td>");
				if(score == null) continue;
				columnOffset += score.length() + 8;

				// Published only if all six right-hand cells were found.
				publishProgress(rightSong);	
			}				

		} catch (Exception e) {
			e.printStackTrace();

			Logger.logError("Music", "search...4 ");

			// The second layout, tried only after an exception in the first. If the page lacks
			// this table marker, the search fails with 0.
			String contains = "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\"";

			String row;						//<tr  onmouseover和</tr>之间的内容，里面有歌曲信息

			String resultTableDiv; 			//整个table标签

			String oSongname;				//歌曲名
			String oSingerName;				//歌手名

			if (!html.contains(contains)){
				return Integer.valueOf(0);
			}

			resultTableDiv = "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" " +
			"class=\"cmtable\"";
			resultTableDiv = html.substring(html.indexOf(resultTableDiv));

			if (resultTableDiv == null)
				return Integer.valueOf(0);

			row = extractBetween(resultTableDiv, 0, "<tr  onmouseover", "</tr>");
			if (row == null)
				return Integer.valueOf(0);

			int rowOffset = 0;
			while (row != null){
				SongInfo songInfo = new SongInfo();

				// All three cells are searched from the start of the row. A row without the width
				// 30 cell is skipped, and a song is published only if both the title cell and the
				// width 89 artist cell exist.
				if (extractBetween(row, 0, "<td width=\"30\"", "</td>") != null) {
					oSongname = extractBetween(row, 0, "<td width=\"153\" class=\"title\"", "</td>");
					if (oSongname != null) {
						parseName(oSongname,songInfo);

						oSingerName = extractBetween(row, 0, "<td width=\"89\"", "</td>");
						if (oSingerName != null) {
							parseArtist(oSingerName,songInfo);

							publishProgress(songInfo);
						}
					}
				}
				
				// Finds this row's content again from rowOffset and steps past it, so the next
				// search starts after it.
				rowOffset = resultTableDiv.indexOf(row, rowOffset) + row.length();
				row = extractBetween(resultTableDiv, rowOffset, "<tr  onmouseover", "</tr>");
			}				
			// Returns 1 whenever the first row was found, whatever number of songs was published.
			return Integer.valueOf(1);
		}
		// Reached when the first layout finished without an exception, even if no row matched.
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
			// This task publishes only SongInfo objects, so the cast holds.
			listener.onSongFound((SongInfo)songInfo[0]);
			Logger.logError("Music", "search... update 1 ");

		}

	}

	protected void showResult(Integer errors) {
		// Signal the listener that we are done
		if(listener != null)
			listener.onSearchFinished(errors.intValue() != 1);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	// Extracts a substring from a string, this in matching a certain pattern
	public static String extractBetween(String source, String start, String end) {
		return extractBetween(source, 0, start, end);
	}

	/**
	 * Returns the text strictly between the first start at or after offset and the next end after
	 * it, or null if either is missing.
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
	 * Parses an html fragment for a song's title
	 *
	 * @param match  the html fragment
	 * @param result destination SongInfo object
	 * @return true if successful
	 */
	private static boolean parseName(String match,SongInfo result) {
		// The title is the link text after "javascript:void(0);">" up to "</a>", trimmed, GBK
		// URL-decoded, stripped of tags and escaped. If decoding throws, the undecoded trimmed
		// text is stripped and escaped instead. No url is set here.
		result.title = extractBetween(match, "javascript:void(0);\">", "</a>");

		if (result.title== null)
			return false;

		result.title = result.title.trim();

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
	 * Reads the title attribute. Any exception during processing leaves artist partly processed,
	 * and the method still returns true.
	 */
	private static boolean parseArtist(String match, SongInfo songInfo) {
		songInfo.artist = extractBetween(match, "title=\"", "\"");
		if (songInfo.artist == null)
			return false;

		try {
			songInfo.artist = URLDecoder.decode(songInfo.artist, "GBK");
			songInfo.artist = songInfo.artist.trim();
			songInfo.artist = songInfo.artist.replaceAll("\\<.*?>", "");
			songInfo.artist = TextEscaper.escape(songInfo.artist);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
}
