/*
 * Callbacks through which a MarkerView passes its touches, key moves and focus to the screen that
 * owns it. RingdroidEditActivity turns them into frame positions.
 */
package com.zenretia.gtmusic.editor;

/**
 * What a MarkerView reports to its screen: touches (raw screen x), focus, drawing and keys.
 */
public interface MarkerListener {
    public void markerTouchStart(MarkerView marker, float pos);
    public void markerTouchMove(MarkerView marker, float pos);
    public void markerTouchEnd(MarkerView marker);
    public void markerFocus(MarkerView marker);
    public void markerLeft(MarkerView marker, int velocity);
    public void markerRight(MarkerView marker, int velocity);
    public void markerEnter(MarkerView marker);
    public void markerKeyUp();
    public void markerDraw();
}
