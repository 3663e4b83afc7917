package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;

import com.zenretia.gtmusic.util.Logger;

/**
 * Fetches lyric text in the background and hands it to the listener on the UI thread. Null means
 * the lyric could not be loaded.
 */
public class LyricLoadTask extends AsyncTask< String, Integer, String > {
    // The listener we are calling back
    private LyricCallback listener = null;

    // constructor
    public LyricLoadTask(LyricCallback listener) {
        // save the listener
        this.listener = listener;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        // tell the delegate we're underway
        if (listener != null)
            listener.onLoadStart();
    }

    @Override
    protected void onProgressUpdate(Integer ... values) {
        updateProgress(values);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverLyric(result);
    }

    @Override
    protected String doInBackground(String ... params) {
        return fetchLyric(params);
    }

    protected void updateProgress(Integer ... values) {
        // not doing anything yet...
    }

    protected void deliverLyric(String result) {
        if (listener != null)
            listener.onLyricLoaded(result);
    }

    /**
     * Only params[0], the lyric page url, is read.
     */
    protected String fetchLyric(String ... params) {
         String lyricUrl = params[0];
        String lyric = null;

        try {
            lyric = fetchLyricText(lyricUrl);
        } catch (Exception e) {
            Logger.logErrorException("ParseSsLRC", "Error is:", e);
        }

        return(lyric );
    }

    /**
     * Static so it can run outside the task. Returns null on a non-200 reply or any exception.
     */
    public static String  fetchLyricText(String lyricUrl ) {
        HttpURLConnection con = null;
        String lyric = null;
		try {
			 // configure the connection to go to the correct URL
			 con = (HttpURLConnection)(new URL(lyricUrl).openConnection());

	 		con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
	 		con.setDoInput(true); 
 		    InputStream in = null;
 		    if(con.getResponseCode()==HttpURLConnection.HTTP_OK) {
 		    	in = new BufferedInputStream(con.getInputStream(), 4096 * 1);	
 		    }
 		    
				if(in != null)
		        {
		        	// 解析文档的内容
		        	org.jsoup.nodes.Element div = Jsoup.parse(in, "UTF-8", "网址").select("div[class=lrc-content]").get(0);
				    // The p element's inner HTML rather than its text is taken so that line
				    // breaks survive. Only the exact "<br />" form becomes a newline, and em tags
				    // are dropped with their text kept.
				    String text = div.select("p").get(0).html();
				    text = text.replace("<br />", "\n");
				    text = text.replace("<em>", "");
				    text = text.replace("</em>", "");
				    lyric = text;
		    		
		        	in.close();
		        }
				else
				{
					lyric = null;
				}
		  }
		  catch ( Exception ex )  {
			  // 出错时返回已取得的结果
		  }
        
		  return( lyric );
		}
	}
