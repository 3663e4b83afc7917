/*
 * Holds one tag-list track's title and artist, both empty until set.
 */
package com.zenretia.gtmusic;

public class TopTrack {
    final SgTaglist taglist;
    public String title;
    public String artist;

    public TopTrack(SgTaglist taglist) {
        this.taglist = taglist;
        title = "";
        artist = "";
    }
}
