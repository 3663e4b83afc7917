/*
 * Holds one chart row's title and artist, both empty until set.
 */
package com.zenretia.gtmusic;

public class ChartEntry {
    public String title, artist;
    final BbChart100 chart;
    public ChartEntry(BbChart100 chart) {
        this.chart = chart;
        title = "";
        artist = "";
    }
}
