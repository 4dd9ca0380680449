// Stand-in for the Baidu Map SDK (com.baidu.mapapi): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

    /** The map this overlay is on, or null once removed. */
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
