/*
 * Receives a search's start, each found item's five fields, and completion with an error flag.
 */
package com.zenretia.gtmusic.search;

/***
 * 搜索结果回调接口
 */
public interface SearchCallback {
	public void onSearchStart();

	public void onSearchDone(boolean error);

	public void onItemFound(String url, String title, String artist,
			String album, String lyricUrl);
}
