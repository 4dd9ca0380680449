// Stand-in for the Baidu Map SDK (com.baidu.mapapi): an icon for a marker, named by its drawable.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
