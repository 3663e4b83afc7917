package com.zenretia.gtmusic;

import android.app.Application;

/*
 * this class is used to store values for the whole applications to access
 */
public class AppValues extends Application {
	
	/*
	 * <b>refreshPending</b> controls reading the library data again from storage
	 * (artist, album and folder data); when set, the data is read again
	 */
	boolean refreshPending;
	String lyricUrl;
	
	/**
	 * CategoryActivity clears this right after starting a reload, so setting it causes exactly one
	 * reload.
	 */
	public void setRefreshPending(boolean refreshPending) {
		this.refreshPending = refreshPending;
	}
	
	public String getLyricUrl() {
		return this.lyricUrl;
	}
	public void setLyricUrl(String lyricUrl) {
		this.lyricUrl = lyricUrl;
	}
	
	
}
