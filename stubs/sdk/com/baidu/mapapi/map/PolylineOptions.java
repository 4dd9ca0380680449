// Stand-in for the Baidu Map SDK (com.baidu.mapapi): describes a line. Width and colour only change
// how a real map draws it, so they are accepted and not kept.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        // Copied, because the caller keeps adding to its list for the next redraw.
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(points);
    }
}
