// Stand-in for the Baidu Location SDK (com.baidu.location): the listener LocationClient reports fixes to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
