/*
 * Plain field holder; isVisible is kept as a String, while heartbeatGap and viewSeriesTime are
 * ints.
 */
package com.valrinia.intelligenceschool.entity;

public class VideoVisibleData {
    public String viewStart;
    public int heartbeatGap;
    public String viewEnd;
    public String isVisible;
    public int viewSeriesTime;
    public String currentTime;
}
