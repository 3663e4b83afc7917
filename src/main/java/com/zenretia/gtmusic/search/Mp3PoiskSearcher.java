/*
 * Downloads a result page over HTTP and reads its song list with jsoup, making one SongInfo per
 * list entry with title, artist, album and a rewritten download link. After the songs it reads the
 * pager to set only the next-page URL. search keeps that URL in pageLinks, which getPageLinks
 * returns, so the two calls must come in that order. Any exception is printed, and the songs
 * gathered so far are returned.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;

public class Mp3PoiskSearcher {
	private Context context;
	
	PageLinks pageLinks = null;
	public Mp3PoiskSearcher(Context context) {
		this.context = context;
	}
	 
	public Mp3PoiskSearcher() {
	}
	

	public List search(String url)
	{
		List result = new LinkedList();
		pageLinks = new PageLinks();
		try
		{
	 		HttpURLConnection con = (HttpURLConnection)(new URL(url).openConnection());

	 		con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
	 		con.setDoInput(true); 
 		    InputStream in = null;
 		    // Only a 200 response provides a stream to parse.
 		    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
 		    	in = new BufferedInputStream(con.getInputStream(), 4096 * 1);	
 		    }
	        
	        // 解析文档的内容
	        org.jsoup.nodes.Document doc = Jsoup.parse(in, "UTF-8", "网址");
	        
	        org.jsoup.select.Elements songList = doc.select("ul.results"); // 歌曲列表
	        if(songList != null && songList.size() > 0)
	        {
	        	org.jsoup.nodes.Element dots = null;
	            org.jsoup.select.Elements links = songList.get(0).select("li.song-holder");
	            
                // Each entry needs div.controls, div.track-info, a.playlink and div.dots. If one
                // is missing, get(0) throws and the loop ends with the entries collected so far.
                for(org.jsoup.nodes.Element element : links) //for循环，获取li中的信息
                {
                	SongInfo songInfo = new SongInfo();
                	String title = "";
                	String artist = "";	
                	org.jsoup.nodes.Element controls = element.select("div.controls").get(0);
                	org.jsoup.nodes.Element trackInfo = element.select("div.track-info").get(0);
                	String downloadUrl = controls.select("a.playlink").get(0).attr("href");
                	// The download-page prefix of the link is swapped for a different host prefix
                	// to give the file address.
                	downloadUrl = downloadUrl.replace("http://www.mp3poisk.net/download", "http://dl.mp3poisk.net");
                	dots = trackInfo.select("div.dots").get(0);
                	
                	// Title, artist and album default to empty strings when their elements are
                	// absent.
                	if(dots.select("span.title").size() > 0)
                		title = dots.select("span.title").get(0).text();
                	if(dots.select("span.artist").size() > 0)
                		artist = dots.select("span.artist").get(0).text();
                	String album = dots.select("a[class=album-link no-ajax]").size() > 0 ? dots.select("a[class=album-link no-ajax]").get(0).text() : "";
                	songInfo.album = album;
                	songInfo.albumUrl = "";
                	songInfo.artist = artist;
                	songInfo.lyricUrl = "";
                	songInfo.size = "";
                	songInfo.title = title;
                	songInfo.url = downloadUrl;
                	result.add(songInfo);
                }
                
                // 分页
                org.jsoup.nodes.Element pagination = null; 
                if(doc.select("div.pagination") != null)
                {
	                if(doc.select("div.pagination").size() > 0)
	                	pagination = doc.select("div.pagination").get(0);
                }
                org.jsoup.nodes.Element pageList = null;
                if(pagination.select("ul.inline") != null)
                {
	                if(pagination.select("ul.inline").size() > 0)
	                	pageList = pagination.select("ul.inline").get(0);
                }
                if(pageList.select("b") != null)
                {
	                if(pageList.select("b").size() > 0)
	                {
		            	// The current page is the number in the first b element, and the page
		            	// count is the number of li items. Example: on page 1 of 5 the next URL is
		            	// the URL plus "/2"; on page 3 the last path segment is replaced, so
		            	// ".../3" becomes ".../4".
		            	int curPage = Integer.parseInt(pageList.select("b").get(0).text().trim());
		            	int pages = pageList.select("li").size();
		            	// Only nextUrl is set. prevUrl always stays null, and nextUrl stays null
		            	// on the last page.
		            	int nextPage = curPage + 1;
		            	// 构造分页
		            	if(curPage < pages) 
		            	{
		            		if(curPage == 1)
		            			pageLinks.nextUrl = url + "/" + nextPage;
		            		else
		            		{
		            			url = url.substring(0, url.lastIndexOf("/"));
		            			pageLinks.nextUrl = url + "/" + nextPage;
		            		}
		            	}
	                }
                }
	        	in.close();
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public PageLinks getPageLinks(String url)
	{
		return pageLinks;
	}
}
