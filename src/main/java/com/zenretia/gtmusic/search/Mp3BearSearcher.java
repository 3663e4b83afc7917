/*
 * Fetches a search results page over HTTP, turns its table rows into SongInfo entries with jsoup
 * and works out previous and next page URLs from the page number in the URL. search stores those
 * links in the pageLinks field, and getPageLinks only returns that field and ignores its argument,
 * so the links always belong to the latest search. getAudioUrl separately reads a song page and
 * builds a download address from a link's onclick handler. Failures are printed and give an empty
 * or partial list, or an empty string.
 */
package com.zenretia.gtmusic.search;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;

public class Mp3BearSearcher {
	private Context context;
	/**
	 * Replaced by each search call and null before the first one.
	 */
	PageLinks pageLinks = null;
	public Mp3BearSearcher(Context context) {
		this.context = context;
	}
	public Mp3BearSearcher() {}

	public List search(String url)
	{
		List result = new LinkedList();
        pageLinks = new PageLinks();
		try
		{
			// 这里是配置请求以后返回的一个结果流的东西，如果没有获取到就是下面的流为空的时候，一定要看一下这里是哪里出问题了
			long startTime = System.currentTimeMillis();
 	        HttpURLConnection con = (HttpURLConnection)(new URL(url).openConnection());

	 		con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
	 		con.setDoInput(true); 
 		    InputStream in = null;
 		    // Only a 200 response is parsed; any other code leaves in null, which gives an empty
 		    // list and a PageLinks with null fields.
 		    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
 		    	in = new BufferedInputStream(con.getInputStream(), 4096 * 1);	
 		    }
			long endTime = System.currentTimeMillis();
			SharedPreferences settings = context.getSharedPreferences("score", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = settings.edit();
	        long time= endTime-startTime;
	        
	        if(in != null)
	        {
	        	// 解析文档的内容
	            org.jsoup.nodes.Document doc = Jsoup.parse(in, "UTF-8", "网址");
	            org.jsoup.select.Elements links = doc.select("table").get(0).select("tr"); //搜索结果table
	            links.remove(0); //table中的第一行是标题,删除掉
	            
	            for(org.jsoup.nodes.Element link : links)
	            {
	                SongInfo info = new SongInfo();
	                // Rows without a link are skipped. Only the title and href are known, so the
	                // remaining fields are set to empty strings.
	                if(link.select("a[href]").size() > 0){
	                    String title = link.select("a[href]").get(0).text();  
	                    String href = link.select("a[href]").size() > 0 ? link.select("a[href]").get(0).attr("href") : "";  
	                    info.album = "";
	                    info.albumUrl = "";
	                    info.artist = "";
	                    info.lyricUrl = "";  
	                    info.size = "";
	                    info.title = title;
	                    info.url = href;
	                    result.add(info);
	                }
	            }
	            
	            org.jsoup.select.Elements pagination = doc.select("#pagination"); //解析连接，即上一页和下一页是什么？
	            
	            int pageNo = 1;
	            // The page number is everything after the last "p=", so p must be the final
	            // parameter. Otherwise parseInt throws, the catch keeps the songs already added,
	            // and both links stay null.
	            if(url.contains("p="))
	            	pageNo = Integer.parseInt(url.substring(url.lastIndexOf("p=") + 2)); //寻找url中的p，如果有的话pageno=p的值
	            int maxPage = pagination.get(0).children().size(); //获取当前页面所有的连接？
	            
	            // Example: p=3 with 5 pagination children gives prev p=2 and next p=4, and page 1
	            // with 5 children gives next as the URL plus "&p=2". Only the single-page case
	            // sets empty strings; any link not set here stays null.
	            if(pageNo > 1 && pageNo < maxPage){ //如果大于1并且小于最大的页数，那么就应该是前面和后面都有页面
	            	pageLinks.prevUrl = url.replace("p=" + pageNo, "p=" + (pageNo - 1)); //就吧页面变成pageno-1
	            	pageLinks.nextUrl = url.replace("p=" + pageNo, "p=" + (pageNo + 1));
	            }
	            else if(pageNo == 1 && maxPage > 1) //当前是第1页并且最大页数大于1，说明只有后面有页面
	            	pageLinks.nextUrl = url + "&p=" + (pageNo + 1);
	            else if(pageNo == 1 && maxPage == 1) //一面都没有
	            {
	            	pageLinks.prevUrl = "";
	            	pageLinks.nextUrl = "";
	            }
	            else if(pageNo > 1 && pageNo == maxPage) //在之后的页面里
	            	pageLinks.prevUrl = url.replace("p=" + pageNo, "p=" + (pageNo - 1));
	           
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
	
	public String getAudioUrl(String url) 
	{
		String downloadUrl = "";
		try
		{  
			HttpURLConnection con = (HttpURLConnection)(new URL(url).openConnection());

	 		con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
	 		con.setDoInput(true); 
 		    InputStream in = null;
 		    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
 		    	in = new BufferedInputStream(con.getInputStream(), 4096 * 1);	
 		    }
	        if(in != null)
	        {
	        	// 解析文档的内容
	            org.jsoup.nodes.Document doc = Jsoup.parse(in, "UTF-8", "网站");
	            String value = doc.select("div#tabmenu").get(0).select("div#t1").get(0).select("a[href]").get(0).attr("onclick");
	            // For an onclick of "f('123','abc')", the id runs from two past "(" to one before
	            // the first comma, giving 123. The type runs from two past the last comma to one
	            // before the last ")", giving abc.
	            String type = value.substring(value.lastIndexOf(",") + 2, value.lastIndexOf(")") - 1);
	            String id = value.substring(value.indexOf("(") + 2, value.indexOf(",") - 1);
	            downloadUrl = "http://mp3bear.com/inc/audio.php?id=" + id + "_" + type;
	        	in.close();
	        	con.disconnect();
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return downloadUrl;
	}
}
