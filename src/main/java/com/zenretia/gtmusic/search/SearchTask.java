/*
 * Runs one music search off the UI thread and reports to a SearchCallback. execute must get at
 * least six strings, which search reads on the worker thread. search resolves one playable link
 * and hands it with the metadata to publishProgress, so deliverResults calls onItemFound on the UI
 * thread. The returned 1 or 0 reaches onFinished, which reports an error for anything but 1.
 * onPreExecute signals the start, and cancelling drops the listener so callbacks that run after it
 * do nothing.
 */
package com.zenretia.gtmusic.search;

import android.os.AsyncTask;

import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.NetUtils;

/**
 * 网络搜索异步任务
 */
public class SearchTask extends AsyncTask<String, String, Integer> {
	private SearchCallback listener = null;
	private String query;
	private String engine;
	private String title;
	private String artist;
	private String album;
	private String lyricUrl;

	public SearchTask(SearchCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return search(params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onSearchStart();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		deliverResults(values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		onFinished(result);
	}

	@Override
	protected void onCancelled() {
		// Clearing the listener silences deliverResults and onFinished, which both check for null.
		listener = null;
	}

	protected void deliverResults(String... values) {
		if (listener != null) {
			listener.onItemFound(values[0], values[1], values[2], values[3],
					values[4]);
		}
	}

	protected void onFinished(Integer result) {
		if (listener != null) {
			// A result of 1 gives error false; 0, or any other value, gives true.
			listener.onSearchDone(result != 1);
		}
	}

	/**
	 * params must hold at least six entries in order: query, engine, title, artist, album, lyricUrl.
	 * Fewer throws ArrayIndexOutOfBoundsException on the worker thread.
	 */
	protected Integer search(String... params) {
		query = params[0];
		engine = params[1];
		title = params[2];
		artist = params[3];
		album = params[4];
		lyricUrl = params[5];

		if (this.engine.equals("A")) {
			// Spaces become '+', e.g. "a b" gives "a+b", and the string is then fetched as a URL
			// with session cookies.
			String queryUrl = query.replace(" ", "+");
			String htmlContent = NetUtils.fetchWithSession(queryUrl);
			if (htmlContent == null) {
				return 0;
			}
			String linkBox = SogouSearchTask.extractBetween(htmlContent,
					"linkbox", "</a>");
			if (linkBox == null) {
				return 0;
			}
			String newQuery = SogouSearchTask.extractBetween(linkBox,
					"href=\"", "\" ");
			// A missing link, or one shorter than six characters, counts as not found and ends the
			// search with 0.
			if (newQuery == null || newQuery.length() < 6) {
				return 0;
			}
			this.publishProgress(newQuery, title, artist, album, lyricUrl);
			Logger.logInfo("AAA", "Task引擎sogou");
		} else {
			Logger.logInfo("AAA", "Task引擎soso+其他");
			if(query.startsWith("/")){
				query = "http://mp3bear.com" + query;
				Mp3BearSearcher bSearcher = new Mp3BearSearcher();
				query = bSearcher.getAudioUrl(query);
			}
			// Other queries are published as they are, with no fetch, so this branch has no
			// not-found case and goes on to return 1.
			this.publishProgress(query, title, artist, album, lyricUrl);
		}

		return 1;
	}

}
