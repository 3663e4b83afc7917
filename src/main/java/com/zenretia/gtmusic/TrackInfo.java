/*
 * Holds the title and artist of one chart track, both starting empty, along with the Chartlist100
 * passed in.
 */
package com.zenretia.gtmusic;

public class TrackInfo {
  public TrackInfo(Chartlist100 c) {
    chart = c;
    title = "";
    artist = "";
  }
  final Chartlist100 chart;
  public String title;
  public String artist;
}
