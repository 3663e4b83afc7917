/*
 * Builds Last.fm web service request URLs for an artist's images and for an album's details. A
 * null artist or album is replaced by a fixed placeholder name before encoding.
 */
package com.zenretia.gtmusic.util;

import java.net.URLEncoder;

/**
 * LastFM服务
 */
public class LastFmUrls {
	
	public static final String artistImagesUrl(String artist) {
		StringBuilder sb= new StringBuilder();
		sb.append("http://ws.audioscrobbler.com/2.0/?method=artist.getimages");
		sb.append("&artist=");
		if(artist == null){
			artist = "UnknowArtist";
		}
		// The one-argument encode uses the platform default charset; spaces become '+', e.g. "Daft
		// Punk" gives "Daft+Punk".
		sb.append(URLEncoder.encode(artist));
		sb.append("&api_key=YOUR_LASTFM_API_KEY");
		// limit=1 asks for a single image.
		sb.append("&limit=1");
		return sb.toString();
	}
	
	public static final String albumInfoUrl(String artist,String album){
		StringBuilder sb = new StringBuilder();
		sb.append("http://ws.audioscrobbler.com/2.0/?method=album.getinfo");
		sb.append("&api_key=YOUR_LASTFM_API_KEY");
		
		if(artist == null){
			artist = "UnknowArtist";
		}
		sb.append("&artist=");
		sb.append(URLEncoder.encode(artist));
		
		if(album == null){
			album = "UnknowAlbum";
		}
		sb.append("&album=");
		sb.append(URLEncoder.encode(album));
		
		return sb.toString();
	}
}
