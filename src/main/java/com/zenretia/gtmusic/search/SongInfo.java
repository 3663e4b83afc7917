/*
 * A plain holder with public, mutable fields and no checks. Every field stays null until whoever
 * builds it sets it.
 */
package com.zenretia.gtmusic.search;

/**
 * One song found by a search engine or a chart page: its title, play and download url, artist,
 * album, album page url, lyric url and size text.
 */
public class SongInfo {
	public String title;
	public String url;
	public String artist;
	public String album;
	public String albumUrl;
	public String lyricUrl;
	public String size;
}
