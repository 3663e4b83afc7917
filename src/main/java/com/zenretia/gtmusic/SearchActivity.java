/*
 * Searches for music through one of four engine tasks, chosen by the "engine" preference (0 to 3),
 * and lists the results in a SearchResultAdapter that is carried across configuration changes. A
 * search starts here when the activity is launched with a "kw" extra. The search button, pager
 * footers and dialogs get listener objects that hold this activity. Each engine's task reports
 * back through that engine's started, page-links, song-found and finished callbacks, which add
 * songs to the shared adapter and show or hide centerView and one of two footers. Tapping a result
 * stores it in selectedItem and opens the options dialog. onItemFound then either queues a
 * download row or streams the song and writes a history row, depending on saveToDatabase.
 */
package com.zenretia.gtmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretia.gtmusic.data.DownloadsContract;
import com.zenretia.gtmusic.data.HistoryContract;
import com.zenretia.gtmusic.search.Mp3BearSearchListener;
import com.zenretia.gtmusic.search.Mp3BearSearchTask;
import com.zenretia.gtmusic.search.Mp3PoiskSearchListener;
import com.zenretia.gtmusic.search.Mp3PoiskSearchTask;
import com.zenretia.gtmusic.search.PageLinks;
import com.zenretia.gtmusic.search.SearchCallback;
import com.zenretia.gtmusic.search.SearchTask;
import com.zenretia.gtmusic.search.SogouSearchListener;
import com.zenretia.gtmusic.search.SogouSearchTask;
import com.zenretia.gtmusic.search.SongInfo;
import com.zenretia.gtmusic.search.SongSearchListener;
import com.zenretia.gtmusic.search.SongSearchTask;
import com.zenretia.gtmusic.util.Logger;
import com.zenretia.gtmusic.util.NextButtonFooter;
import com.zenretia.gtmusic.util.PagerFooter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Implements one listener interface per engine plus SearchCallback, so every task can call back
 * into this activity; the adapter, both footers and centerView are shared by all engines.
 */
public class SearchActivity extends ListActivity implements
        SogouSearchListener, Mp3BearSearchListener, Mp3PoiskSearchListener,
        SongSearchListener, SearchCallback {

    EditText keywordInput = null;
    private ImageButton searchButton;
    SearchResultAdapter resultAdapter = null;
    /**
     * engine0Task through engine3Task hold the running task for engine values 0 through 3;
     * cancelSearches cancels and clears each one that is set.
     */
    SogouSearchTask engine0Task = null;
    Mp3PoiskSearchTask engine1Task;
    SongSearchTask engine2Task;
    Mp3BearSearchTask engine3Task;
    /**
     * footerBar offers previous, next and a page number, while secondFooterBar only has a next
     * button, wired to SearchRefreshListener.
     */
    PagerFooter footerBar = null;
    NextButtonFooter secondFooterBar = null;
    Button engineButton;
    // currently selected search result item
    SongInfo selectedItem = null;
    SearchTask currentTask = null;
    // whether a found song is queued for download instead of streamed
    boolean saveToDatabase = false;

    private View progressView;
    private String keyword;

    /**
     * The "TS" preference file; its "engine" int picks both the button letter and the task that
     * onCreate starts.
     */
    SharedPreferences prefs;

    AdBannerManager adBannerManager;
    AdRefreshHandler adRefreshHandler;
    private View centerView = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    public static void startWithKeyword(Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);

        intent.putExtra("kw", keyword);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search);

        adBannerManager = new AdBannerManager(this);
        adRefreshHandler = new AdRefreshHandler(adBannerManager.getAdView());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        prefs = getSharedPreferences("TS", MODE_PRIVATE);
        centerView = findViewById(R.id.center_text);
        engineButton = (Button) findViewById(R.id.select_engine);
        // Engine 0 shows "A", 1 shows "B", 2 shows "C" and 3 shows "D"; any other stored value
        // leaves the button with its layout text.
        int engineInt = prefs.getInt("engine", 0);
        switch (engineInt) {
            case 0:
                engineButton.setText("A");
                break;
            case 1:
                engineButton.setText("B");
                break;
            case 2:
                engineButton.setText("C");
                break;
            case 3:
                engineButton.setText("D");
                break;
            default:
                break;

        }


        footerBar = new PagerFooter(findViewById(R.id.FooterBar), this);
        footerBar.hide();
        footerBar.setPrevClickListener(new SearchPrevPageListener(this));
        footerBar.setNextClickListener(new SearchNextPageListener(this));
        secondFooterBar = new NextButtonFooter(findViewById(R.id.FooterBar1), this);
        secondFooterBar.hide();
        secondFooterBar.setNextClickListener(new SearchRefreshListener(this));

        // The adapter handed out by onRetainNonConfigurationInstance before a configuration change
        // comes back here, and its activity field is pointed at this new instance. On a first
        // start this is null, and the list has no adapter until a search begins.
        resultAdapter = (SearchResultAdapter) getLastNonConfigurationInstance();

        if (resultAdapter != null) {
            resultAdapter.activity = this;
            setListAdapter(resultAdapter);
        }

        keywordInput = (EditText) findViewById(R.id.Keyword);
        searchButton = (ImageButton) findViewById(R.id.SearchBtn);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        Bundle bundle = getIntent().getExtras();
        // Only a launch through startWithKeyword carries "kw"; start() sends no extras, so no
        // search runs here.
        if (bundle != null) {
            keyword = bundle.getString("kw");
            if (keyword != null) {
                if (engine0Task != null) {
                    engine0Task.cancel(true);
                    engine0Task = null;
                }

                keywordInput.setText(keyword);
                Logger.logError("Music", "search...chart " + keyword);
                // Each case pairs a fresh adapter with its engine's task, started with the
                // arguments "1" and the keyword; an unknown engine value starts nothing.
                int engine = prefs.getInt("engine", 0);
                switch (engine) {
                    case 0:
                        Logger.logInfo("AAA", "chart....0");
                        resultAdapter = new SearchResultAdapter(this);
                        setListAdapter(resultAdapter);
                        engine0Task = new SogouSearchTask(this);
                        engine0Task.execute("1", keyword);
                        break;
                    case 1:
                        Logger.logInfo("AAA", "chart....1");
                        engine1Task = new Mp3PoiskSearchTask(this, this);
                        engine1Task.execute("1", keyword);
                        resultAdapter = new SearchResultAdapter(this);
                        setListAdapter(resultAdapter);
                        break;
                    case 2:
                        Logger.logInfo("AAA", "chart....2");
                        engine2Task = new SongSearchTask(this);
                        engine2Task.execute("1", keyword);
                        resultAdapter = new SearchResultAdapter(SearchActivity.this);
                        setListAdapter(resultAdapter);
                        break;
                    case 3:
                        Logger.logInfo("AAA", "chart....3");
                        engine3Task = new Mp3BearSearchTask(this, this);
                        engine3Task.execute("1", keyword);
                        resultAdapter = new SearchResultAdapter(SearchActivity.this);
                        setListAdapter(resultAdapter);
                        break;
                    default:
                        break;
                }

            }

        }

        engineButton.setOnClickListener(new SearchDialogOpenListener(this));

    }

    /**
     * Hands the current adapter, with its songs and page links, to the next instance after a
     * configuration change; onCreate takes it back.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return resultAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ad refreshing stops while the activity is paused and is requested again in onResume.
        if (adRefreshHandler != null) {
            adRefreshHandler.cancelRefresh();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adRefreshHandler != null) {
            adRefreshHandler.requestRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Running tasks are cancelled and cleared first, then the list is detached from the
        // adapter and the field dropped before the superclass teardown.
        cancelSearches();
        Logger.logError("OnDestroy:", "Ondestroy--------------");
        this.getListView().setAdapter(null);
        resultAdapter = null;
        super.onDestroy();
    }

    /** Cancels and forgets the running task of every engine. */
    final void cancelSearches() {
        if (engine0Task != null) {
            engine0Task.cancel(true);
            engine0Task = null;
        }
        if (engine1Task != null) {
            engine1Task.cancel(true);
            engine1Task = null;
        }

        if (engine2Task != null) {
            engine2Task.cancel(true);
            engine2Task = null;
        }

        if (engine3Task != null) {
            engine3Task.cancel(true);
            engine3Task = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        prefs = this.getSharedPreferences("TS", MODE_PRIVATE);
        if (resultAdapter != null) {
            // onItemFound's history row reads selectedItem, so a result must be picked here first;
            // a null song at this position opens no dialog.
            selectedItem = resultAdapter.getSongAt(position);
            if (selectedItem != null)
                showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        prefs = this.getSharedPreferences("TS", MODE_PRIVATE);

        AlertDialog dialog = null;
        switch (id) {
            // options for the selected search result
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Options")
                        .setItems(R.array.SEARCH_MENU,
                                new SearchDialogClickListener(this)
                        ).create();
                break;
            // search engine selection
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Select Engine")
                        .setItems(R.array.SELECT_ENGINE_ARRAY,
                                new EngineSelectListener(this)
                        ).create();
                break;
        }

        // Any id other than 1 or 2 returns null.
        return dialog;
    }

    @Override
    public void onSearchStart() {
    }

    @Override
    public void onSearchDone(boolean anyResults) {
    }

    /**
     * With saveToDatabase set, the song is queued as a download row. Otherwise it is streamed, the
     * search result goes into the history, and songLyric is stored as the application's lyric url.
     */
    @Override
    public void onItemFound(String songUrl, String songTitle, String songArtist,
                            String songAlbum, String songLyric) {
        if (saveToDatabase) {
            // Each field is decoded as gb2312 only when it holds no '%', so a string containing
            // '%' is kept as received; decoding still turns '+' into a space, e.g. "a+b" becomes
            // "a b". An unsupported charset leaves the field unchanged.
            try {
                // title
                if (!(songTitle.contains("%"))) {
                    songTitle = URLDecoder.decode(songTitle, "gb2312");
                }
            } catch (UnsupportedEncodingException e) {
            }
            try {
                // artist
                if (!(songArtist.contains("%"))) {
                    songArtist = URLDecoder.decode(songArtist, "gb2312");
                }
            } catch (UnsupportedEncodingException e) {
            }
            try {
                // songAlbum
                if (!(songAlbum.contains("%"))) {
                    songAlbum = URLDecoder.decode(songAlbum, "gb2312");
                }
            } catch (UnsupportedEncodingException e) {
            }
            // The row uses control 0, a fixed "audio/mp3" mimetype and a hint of title and artist
            // joined by '-', e.g. "Song-Singer". Unlike the player's downloadSong, the lyric is
            // stored as well.
            ContentValues values = new ContentValues();

            values.put("title", songTitle);
            values.put("artist", songArtist);
            values.put("album", songAlbum);
            values.put("lyric", songLyric);
            values.put("control", 0);
            values.put("uri", songUrl);
            values.put("mimetype", "audio/mp3");
            values.put("hint", songTitle + "-" + songArtist);

            // 把下载的歌曲插入到下载队列
            Uri uri = getContentResolver().insert(DownloadsContract.CONTENT_URI, values);
            // A null uri from insert means the provider did not create the row, and the user sees
            // a long error toast instead of the started message.
            if (uri == null) {
                Toast.makeText(this, R.string.ERR_DATABASE_FAILURE,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        getString(R.string.INFO_DOWNLOAD_STARTED, songTitle),
                        Toast.LENGTH_LONG).show();
            }

            Logger.logInfo("AAA", "songUrl:" + songUrl + ",songTitle:" + songTitle
                    + ",songArtist:" + songArtist + ",songAlbum:" + songAlbum
                    + ",songLyric:" + songLyric);
        } else {
            // Streams with the callback's values, but the history row is built from selectedItem,
            // so it records the list item's title, artist, album, song URL and album URL.
            NetStreamStarterActivity.startStreamNoNotify(this, songUrl, songTitle, songArtist, songAlbum);
            ContentValues history = new ContentValues();
            history.put("song", selectedItem.title);
            history.put("artist", selectedItem.artist);
            history.put("album", selectedItem.album);
            history.put("surl", selectedItem.url);
            history.put("aurl", selectedItem.albumUrl);
            getContentResolver().insert(HistoryContract.CONTENT_URI, history);
            // The lyric URL is stored on the Application object, cast to AppValues, which all
            // activities of the app share.
            AppValues appVa = (AppValues) this.getApplication();
            appVa.setLyricUrl(songLyric);
        }
    }

    // URL-encodes runs of CJK characters and replaces spaces with %20
    static public String encodeKeyword(String keyword) {
        // Walks the keyword once, collecting consecutive CJK characters in chunk and encoding the
        // chunk at the first non-CJK character. For X followed by " abc", where X is a CJK run,
        // the result is encoded X, then "%20", then "abc". Other non-CJK characters such as '&'
        // pass through unencoded, and an empty keyword gives an empty string.
        String encodedKeyword = "";
        String chunk = "";
        boolean lastWasCjk = false;

        for (int i = 0; i < keyword.length(); i++) {
            char ch = keyword.charAt(i);
            if (isCjkChar(ch)) {
                lastWasCjk = true;
                chunk += ch;
            } else {
                if (lastWasCjk) {
                    // The character that ends a CJK run is appended after the encoded chunk: a
                    // space as "%20" and anything else as is.
                    encodedKeyword += URLEncoder.encode(chunk)
                            + ((ch == ' ') ? "%20" : ch);
                    chunk = "";
                    lastWasCjk = false;
                } else {
                    encodedKeyword += (ch == ' ') ? "%20" : ch;
                }
            }
        }
        // A CJK run at the very end has no following character to flush it, so it is encoded here.
        if (lastWasCjk) {
            encodedKeyword += URLEncoder.encode(chunk);
        }

        return encodedKeyword;
    }

    static private boolean isCjkChar(char ch) {
        // Code points 0x4E00 through 0x9FBB, in the CJK Unified Ideographs block, count as CJK;
        // everything else, Latin included, is copied by encodeKeyword apart from spaces.
        return (ch >= 19968) && (ch <= 40891);
    }

    /**
     * The Mp3Poisk and Mp3Bear callbacks use the next-only secondFooterBar. From onSogouStarted on,
     * the callbacks use the pager footerBar instead.
     */
    @Override
    public void onMp3PoiskStarted() {
        // centerView is shown when a search starts and is hidden by the first song with a URL, or
        // by the finish callback.
        centerView.setVisibility(View.VISIBLE);
        secondFooterBar.hide();
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void onMp3PoiskPageLinks(PageLinks links) {
        // With no next link, the footer stays hidden as onMp3PoiskStarted left it.
        if (links.nextUrl != null) {
            secondFooterBar.show();
            secondFooterBar.showNext();
        }
        if (resultAdapter != null) {
            resultAdapter.pageLinks = links;
        }
    }

    @Override
    public void onMp3PoiskSongFound(SongInfo newSong) {
        // A song with a null url is not listed and only hides centerView; a song with a url is
        // also added to the adapter.
        if (newSong != null) {
            if (newSong.url == null)
                centerView.setVisibility(View.GONE);
            else {
                if (centerView.getVisibility() != View.GONE) {
                    centerView.setVisibility(View.GONE);
                }
                if (resultAdapter != null) {
                    resultAdapter.addSong(newSong);
                }
            }
        }
    }

    @Override
    public void onMp3PoiskFinished(boolean anyResults) {
        // centerView is hidden whether or not anything was found.
        if (centerView != null) {
            centerView.setVisibility(View.GONE);
        }
        if (resultAdapter != null) {
            // An empty list after finishing shows a short toast and hides the footer.
            if (resultAdapter.getCount() < 1) {
                Toast.makeText(this, "this engine no result", Toast.LENGTH_SHORT).show();
                secondFooterBar.hide();
            }
        }
    }

    @Override
    public void onMp3BearStarted() {
        // Same sequence as the Mp3Poisk callbacks: the next-only footer stays hidden until
        // onMp3BearPageLinks reports a next link.
        centerView.setVisibility(View.VISIBLE);
        secondFooterBar.hide();
        if (progressView != null)
            progressView.setVisibility(View.GONE);

    }

    @Override
    public void onMp3BearPageLinks(PageLinks links) {
        if (links.nextUrl != null) {
            secondFooterBar.show();
            secondFooterBar.showNext();
        }
        // Links stored on the adapter travel with it across configuration changes, because the
        // adapter is the retained object.
        if (resultAdapter != null) {
            resultAdapter.pageLinks = links;
        }

    }

    @Override
    public void onMp3BearSongFound(SongInfo newSong) {
        if (newSong != null) {
            if (newSong.url == null)
                centerView.setVisibility(View.GONE);
            else {
                if (centerView.getVisibility() != View.GONE) {
                    centerView.setVisibility(View.GONE);
                }
                if (resultAdapter != null) {
                    resultAdapter.addSong(newSong);
                }
            }
        }
    }

    @Override
    public void onMp3BearFinished(boolean anyResults) {
        if (centerView != null) {
            centerView.setVisibility(View.GONE);
        }
        if (resultAdapter != null) {
            if (resultAdapter.getCount() < 1) {
                Toast.makeText(this, "this engine no result", Toast.LENGTH_SHORT).show();
                secondFooterBar.hide();
            }
        }
    }


    @Override
    public void onSogouStarted() {
        // The pager footer stays hidden until onSogouPageLinks shows it.
        centerView.setVisibility(View.VISIBLE);
        footerBar.hide();
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }


    @Override
    public void onSogouSongFound(SongInfo newSong) {
        if (newSong != null) {
            if (newSong.url == null)
                centerView.setVisibility(View.GONE);
            else {
                if (centerView.getVisibility() != View.GONE) {
                    centerView.setVisibility(View.GONE);
                }
                if (resultAdapter != null) {
                    Logger.logError("Music", "mAdapter.add : " + newSong.artist);
                    resultAdapter.addSong(newSong);
                }
            }
        }
    }

    @Override
    public void onSogouFinished(boolean anyResults) {
        if (centerView != null) {
            centerView.setVisibility(View.GONE);
        }
        // Unlike onSearchFinished, an empty Sogou result only shows the toast and leaves footerBar
        // as the page-links callback set it.
        if (resultAdapter != null) {
            if (resultAdapter.getCount() < 1) {
                Toast.makeText(this, "this engine no result", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSogouPageLinks(PageLinks links) {
        // Each arrow is shown only when its link exists; on a first page with nextUrl set and
        // prevUrl null, only next is visible. The page number comes from the adapter, so without
        // an adapter the footer is shown but its number is not updated.
        if (links.nextUrl == null)
            footerBar.hideNext();
        else
            footerBar.showNext();
        if (links.prevUrl == null)
            footerBar.hidePrev();
        else
            footerBar.showPrev();
        footerBar.show();
        if (resultAdapter != null) {
            resultAdapter.pageLinks = links;
            footerBar.setPageNumber(resultAdapter.pageNumber);
        }
    }

    @Override
    public void onSearchStarted() {
        // onSearchStarted, onSongFound, onPageLoaded and onSearchFinished repeat the Sogou
        // handling on the same pager footer.
        centerView.setVisibility(View.VISIBLE);
        footerBar.hide();
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void onSongFound(SongInfo newSong) {
        if (newSong != null) {
            if (newSong.url == null)
                centerView.setVisibility(View.GONE);
            else {
                if (centerView.getVisibility() != View.GONE) {
                    centerView.setVisibility(View.GONE);
                }
                if (resultAdapter != null) {
                    Logger.logError("Music", "mAdapter.add : " + newSong.artist);
                    resultAdapter.addSong(newSong);
                }
            }
        }
    }

    @Override
    public void onPageLoaded(PageLinks links) {
        if (links.nextUrl == null)
            footerBar.hideNext();
        else
            footerBar.showNext();
        if (links.prevUrl == null)
            footerBar.hidePrev();
        else
            footerBar.showPrev();
        footerBar.show();
        if (resultAdapter != null) {
            resultAdapter.pageLinks = links;
            footerBar.setPageNumber(resultAdapter.pageNumber);
        }
    }

    @Override
    public void onSearchFinished(boolean anyResults) {
        if (centerView != null) {
            centerView.setVisibility(View.GONE);
        }
        // An empty result shows the toast and also hides the pager footer.
        if (resultAdapter != null) {
            if (resultAdapter.getCount() < 1) {
                Toast.makeText(this, "this engine no result", Toast.LENGTH_SHORT).show();
                footerBar.hide();
            }
        }
    }


}
