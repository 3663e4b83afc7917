/*
 * Part of the web stand-in: the result pages of the app's four search engines (Sogou, Mp3Poisk,
 * Xiami and Mp3Bear) and the pages their results lead to, computed from the catalogue and the
 * keyword: the songs whose title or artist holds it, any case, two to a page. Also the chart
 * pages (Sogou's ranked tables and tag lists, and the JSON charts), which list the catalogue.
 */
package com.zenretia.gtmusic.host;

import com.zenretia.gtmusic.host.WebStandIn.Song;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class SearchPages {
	/**
	 * Two results a page, fewer than the real engines give, so three matching songs already make
	 * two pages: pages() gives (3 + 1) / 2 = 2.
	 */
	static final int PAGE_SIZE = 2;
	private final List<Song> catalogue;

	SearchPages(List<Song> catalogue) {
		this.catalogue = catalogue;
	}

	private List<Integer> matches(String keyword) {
		List<Integer> found = new ArrayList<Integer>();
		String key = keyword.toLowerCase();
		for (int i = 0; i < catalogue.size(); i++) {
			Song song = catalogue.get(i);
			if (song.title.toLowerCase().contains(key) || song.artist.toLowerCase().contains(key)) {
				found.add(i);
			}
		}
		return found;
	}

	private static int pages(List<Integer> found) {
		return Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private static List<Integer> page(List<Integer> found, int page) {
		int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
		return found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
	}

	/** Engine A: a GB2312 page whose song table holds GBK-encoded names, and its pager. */
	byte[] sogou(String keyword, int page) throws UnsupportedEncodingException {
		List<Integer> found = matches(keyword);
		StringBuilder html = songTable(page(found, page));
		html.append("<div class=\"p\">");
		String link = "?pf=mp3&ac=1&query=" + URLEncoder.encode(keyword, "GBK") + "&page=";
		if (page > 1) {
			html.append("<a href=").append(link).append(page - 1).append(" >上一页</a> ");
		}
		if (page < pages(found)) {
			html.append("<a href=").append(link).append(page + 1).append(" class=\"music_page_down\">下一页</a>");
		}
		return html.append("</div></body></html>").toString().getBytes("GBK");
	}

	/** A Sogou tag page: the same song table, with the whole catalogue in order. */
	byte[] sogouTag() throws UnsupportedEncodingException {
		return songTable(all()).append("</body></html>").toString().getBytes("GBK");
	}

	private List<Integer> all() {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < catalogue.size(); i++) {
			all.add(i);
		}
		return all;
	}

	/** Sogou's song table: cells without space between them, names GBK-encoded in attributes. */
	private StringBuilder songTable(List<Integer> songs) throws UnsupportedEncodingException {
		StringBuilder html = new StringBuilder("<html><body><table id=\"songlist\"><tr><th>#</th><th>Song</th></tr>");
		for (int n : songs) {
			Song song = catalogue.get(n);
			html.append("<tr><td>").append(n).append("</td><td><a title=\"").append(URLEncoder.encode(song.title, "GBK"))
					.append("\" onClick=\"o2('id=").append(n).append("');\">play</a></td><td><a title=\"")
					.append(URLEncoder.encode(song.artist, "GBK")).append("\">a</a></td><td><a title=\"")
					.append(URLEncoder.encode(song.album, "GBK")).append("\" href=\"/album.so?n=").append(n)
					.append("\">b</a></td><td></td><td></td><td><a onclick=\"window.open('/down.so?n=").append(n)
					.append("','_blank')\">down</a></td><td><a href=\"/lrc.so?n=").append(n).append("\">lrc</a></td><td nowrap>")
					.append(WebStandIn.mp3(song).length / 1024).append("K<!--size--></td><td></td></tr>");
		}
		return html.append("</table>");
	}

	/** A music.sogou.com chart page: the catalogue ranked, two songs to a table row. */
	byte[] sogouChart() throws UnsupportedEncodingException {
		StringBuilder html = new StringBuilder("<html><body><table style=\"border-bottom: medium none;\"><tbody>");
		for (int n = 0; n < catalogue.size(); n += 2) {
			html.append("<tr >");
			for (int side = 0; side < 2 && n + side < catalogue.size(); side++) {
				Song song = catalogue.get(n + side);
				html.append("<td>").append(n + side + 1).append("</td><td class=\"songname\" width=\"45%\"")
						.append(side == 0 ? " height=\"30\">" : ">").append("<a href=\"javascript:void(0);\">")
						.append(URLEncoder.encode(song.title, "GBK")).append("</a></td><td class=\"singger\" title=\"")
						.append(URLEncoder.encode(song.artist, "GBK")).append("\">a</td><td>").append(WebStandIn.html(song.album))
						.append("</td><td>").append(song.seconds).append("</td><td>0</td><td>0</td>");
			}
			html.append("</tr>");
		}
		return html.append("</tbody></table></body></html>").toString().getBytes("GBK");
	}

	/** A JSON chart: the catalogue's songs and artists, in order. */
	byte[] jsonChart() throws UnsupportedEncodingException {
		StringBuilder json = new StringBuilder("[");
		for (Song song : catalogue) {
			json.append(json.length() > 1 ? "," : "").append("{\"song\":\"").append(song.title).append("\",\"artist\":\"")
					.append(song.artist).append("\"}");
		}
		return json.append("]").toString().getBytes("UTF-8");
	}

	/** The Sogou download page of a result, whose link box names the media url. */
	byte[] sogouDownload(int song) throws UnsupportedEncodingException {
		return ("<html><body><div class=\"linkbox\"><a href=\"" + WebStandIn.mediaUrl(song)
				+ "\" target=\"_blank\">download</a></div></body></html>").getBytes("GBK");
	}

	/** Engine B: a list of song holders with play links, and an inline pager. */
	byte[] mp3poisk(String keyword, int page) throws UnsupportedEncodingException {
		List<Integer> found = matches(keyword);
		StringBuilder html = new StringBuilder("<html><body><ul class=\"results\">");
		for (int n : page(found, page)) {
			Song song = catalogue.get(n);
			html.append("<li class=\"song-holder\"><div class=\"controls\"><a class=\"playlink\" href=\"http://www.mp3poisk.net/download/")
					.append(n).append(".mp3\">play</a></div><div class=\"track-info\"><div class=\"dots\"><span class=\"title\">")
					.append(WebStandIn.html(song.title)).append("</span><span class=\"artist\">").append(WebStandIn.html(song.artist))
					.append("</span><a class=\"album-link no-ajax\">").append(WebStandIn.html(song.album)).append("</a></div></div></li>");
		}
		html.append("</ul><div class=\"pagination\"><ul class=\"inline\">");
		for (int p = 1; p <= pages(found); p++) {
			html.append(p == page ? "<li><b>" + p + "</b></li>" : "<li><a href=\"#\">" + p + "</a></li>");
		}
		return html.append("</ul></div></body></html>").toString().getBytes("UTF-8");
	}

	/** Engine C: the JSON page of songs, with an empty data array past the last page. */
	byte[] xiami(String keyword, int page) throws UnsupportedEncodingException {
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int n : page(matches(keyword), page)) {
			Song song = catalogue.get(n);
			json.append(json.length() > 9 ? "," : "").append("{\"id\":\"").append(n).append("\",\"name\":\"")
					.append(song.title).append("\",\"artist_name\":\"").append(song.artist).append("\",\"album_name\":\"")
					.append(song.album).append("\",\"location\":\"").append(WebStandIn.mediaUrl(n)).append("\"}");
		}
		return json.append("]}").toString().getBytes("UTF-8");
	}

	/** Engine D: a table of song page links and a pager with one child a page. */
	byte[] mp3bear(String keyword, int page) throws UnsupportedEncodingException {
		List<Integer> found = matches(keyword);
		StringBuilder html = new StringBuilder("<html><body><table><tr><th>Song</th></tr>");
		for (int n : page(found, page)) {
			html.append("<tr><td><a href=\"/song/").append(n).append("\">").append(WebStandIn.html(catalogue.get(n).title))
					.append("</a></td></tr>");
		}
		html.append("</table><div id=\"pagination\">");
		for (int p = 1; p <= pages(found); p++) {
			html.append("<span>").append(p).append("</span>");
		}
		return html.append("</div></body></html>").toString().getBytes("UTF-8");
	}

	/** An Mp3Bear song page, whose download link names the audio id. */
	byte[] mp3bearSong(int song) throws UnsupportedEncodingException {
		return ("<html><body><div id=\"tabmenu\"><div id=\"t1\"><a href=\"#\" onclick=\"f('" + song
				+ "','mp3')\">download</a></div></div></body></html>").getBytes("UTF-8");
	}
}
