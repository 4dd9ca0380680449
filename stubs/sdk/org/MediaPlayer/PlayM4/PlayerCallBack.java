// Stand-in for the Hikvision PlayM4 player SDK (org.MediaPlayer.PlayM4): the player's callbacks.
package org.MediaPlayer.PlayM4;

public interface PlayerCallBack {

    interface PlayerDisplayCB {
        void onDisplay(int port, byte[] buffer, int size, int width, int height, int frameType, int timeStamp, int reserved);
    }

    interface PlayerPlayEndCB {
        void onPlayEnd(int port);
    }
}
