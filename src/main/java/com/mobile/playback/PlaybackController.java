/*
 * Declares the controls for a stream player: a live session, a time-bounded playback session with
 * pause, resume, fast, slow and seek, recording of the incoming stream to a file, and a
 * PlayControl callback for data and messages. Most operations report failure by throwing
 * SdkException or ConversionException, while startRecording reports it through its boolean result.
 */
package com.mobile.playback;

import android.net.Uri;

import com.mobile.error.ConversionException;
import com.mobile.error.SdkException;

public abstract interface PlaybackController
{

	public abstract void setCallback(PlayControl play);

	public abstract void startLive(Uri uri) throws SdkException, ConversionException;

	public abstract void stopLive();

	public abstract boolean startRecording(String path, String filename);

	public abstract void stopRecording();

	public abstract void startPlayback(Uri uri) throws SdkException, ConversionException;

	public abstract void stopPlayback();

	public abstract void resumePlayback() throws SdkException, ConversionException;

	public abstract void pausePlayback() throws SdkException, ConversionException;

	public abstract void fastForward() throws SdkException, ConversionException;

	public abstract void slowPlayback() throws SdkException, ConversionException;

	public abstract void locate(long position) throws SdkException, ConversionException;

	public abstract void locateByUrl(long position, Uri uri) throws SdkException, ConversionException;

	public abstract int getProgress() throws SdkException, ConversionException;
}
