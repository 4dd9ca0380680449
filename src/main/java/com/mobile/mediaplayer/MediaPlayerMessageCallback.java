package com.mobile.mediaplayer;

/**
 * Receives player messages. Live passes message types 1 (first frame shown) and 2 (stream header
 * failed to open) and the engine's own types; FilePlayer sends 1 when the file has finished.
 */
public interface MediaPlayerMessageCallback {

	void onMessageCallback(int messageType, int messageCode, int reserved);
}
