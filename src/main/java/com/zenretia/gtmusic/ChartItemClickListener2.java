/*
 * Maps each row position of the ChartsActivity list to a fixed page address and opens it.
 * Positions 0 to 4 launch Chartlist100 with a chart page, and positions 5 to 21 start SgTaglist
 * with a tag search whose query word is URL-encoded by activity.urlEncode. A click is acted on
 * only when the position is below activity.chartRows.size(), and positions of 22 and above match
 * no branch even when chartRows is larger. The pairing is fixed by position alone, so reordering
 * or inserting rows in chartRows changes which page each row opens.
 */
package com.zenretia.gtmusic;

import android.view.View;
import android.widget.AdapterView;

/**
* 点击整个list的事件处理
*/
class ChartItemClickListener2 implements AdapterView.OnItemClickListener {
    final ChartsActivity activity;

    ChartItemClickListener2(ChartsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parentView, View v, int position, long id) {
        // With 22 rows in chartRows, every handled position from 0 to 21 passes this test; with
        // fewer rows, the later branches can never be reached.
        if (position < activity.chartRows.size()) {
            // These are separate ifs rather than else-ifs, but each compares against a different
            // constant, so at most one branch runs per click.
            if (position == 0) {
                // Chart pages go to Chartlist100.launch with the address exactly as written here,
                // without any encoding.
                Chartlist100.launch(activity,
                        "http://music.sogou.com/song/enpop_1.html?w=02013000&dr=1");
            }
            if (position == 1) {
                Chartlist100.launch(activity,
                        "http://music.sogou.com/song/chinesep_1.html?w=02013000&dr=1");
            }
            if (position == 2) {
                Chartlist100.launch(activity,
                        "http://music.sogou.com/song/jkpop_1.html?w=02013000&dr=1");
            }
            if (position == 3) {
                Chartlist100.launch(activity,
                        "http://music.sogou.com/song/webbillboardp_1.html?w=02013000&dr=1");
            }
            if (position == 4) {
                Chartlist100.launch(activity,
                        "http://music.sogou.com/song/ukp_1.html?w=02013000&dr=1");
            }
            // From here on the targets are tag searches for SgTaglist; the tag word goes through
            // activity.urlEncode because its non-ASCII characters cannot appear raw in a query
            // string.
            if (position == 5) {
                // This address ends without the dr=1 parameter that positions 6 to 21 all carry.
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("乡村")
                                + "&w=02200000");
            }
            // Positions 6 to 21 share one address shape and differ only in the encoded tag word.
            // Adding a tag means adding a new position branch here, and chartRows must be long
            // enough for the guard above to let that position through.
            if (position == 6) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("拉丁")
                                + "&w=02200000&dr=1");
            }
            if (position == 7) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("爵士蓝调")
                                + "&w=02200000&dr=1");
            }
            if (position == 8) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("说唱")
                                + "&w=02200000&dr=1");
            }
            if (position == 9) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("摇滚")
                                + "&w=02200000&dr=1");
            }
            if (position == 10) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("电子音乐")
                                + "&w=02200000&dr=1");
            }
            if (position == 11) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("嘻哈")
                                + "&w=02200000&dr=1");
            }
            if (position == 12) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("古典音乐")
                                + "&w=02200000&dr=1");
            }
            if (position == 13) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("英语")
                                + "&w=02200000&dr=1");
            }
            if (position == 14) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("法语")
                                + "&w=02200000&dr=1");
            }
            if (position == 15) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("德语")
                                + "&w=02200000&dr=1");
            }
            if (position == 16) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("西班牙语")
                                + "&w=02200000&dr=1");
            }
            if (position == 17) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("意大利语")
                                + "&w=02200000&dr=1");
            }
            if (position == 18) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("日语")
                                + "&w=02200000&dr=1");
            }
            if (position == 19) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("韩语")
                                + "&w=02200000&dr=1");
            }
            if (position == 20) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("俄语")
                                + "&w=02200000&dr=1");
            }
            if (position == 21) {
                SgTaglist.start(activity,
                        "http://mp3.sogou.com/tag.so?query=" + activity.urlEncode("印度语")
                                + "&w=02200000&dr=1");
            }
        }
    }
}
